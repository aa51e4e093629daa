package cn.sh.changxing.mobile.mijia.cloud.comm.entity;

/**
 * Request body for downloading an image file by its file id.
 */
public class DownloadReqEntity {

	/*文件ID*/
	private String fileId;

	public String getFileId() {
		return fileId;
	}

	/**
	 * Stored as given, with no check; null until set.
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
