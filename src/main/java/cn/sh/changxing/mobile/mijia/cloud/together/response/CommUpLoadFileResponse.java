package cn.sh.changxing.mobile.mijia.cloud.together.response;

/**
 * Response body of a file upload: the id the server gave the file.
 */
public class CommUpLoadFileResponse {

	/**
	 * The server's id for the upload; the request's temId is only the caller's.
	 */
	private String fileId; // 文件ID

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
