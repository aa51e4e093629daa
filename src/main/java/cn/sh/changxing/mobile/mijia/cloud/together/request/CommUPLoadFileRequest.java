package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body sent with an uploaded file: its kind (an UpLoadFileType value or another upload
 * code) and the caller's temporary id, which the listener gets back to match the result.
 */
public class CommUPLoadFileRequest {

	private String type; // 上传文件类型
	/**
	 * Chosen by the caller and only echoed back so the listener can tell which upload finished.
	 */
	private String temId; // 临时文件ID

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTemId() {
		return temId;
	}

	public void setTemId(String temId) {
		this.temId = temId;
	}
}
