package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body naming the file to download.
 */
public class CommDownLoadFileRequest {

	/**
	 * Id of the file on the server, not the uploader's temporary id.
	 */
	private String fileId; // 文件ID

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
