/*
 * Carries the latest package's version details as strings with plain accessors. Nothing is parsed
 * here, so converting version or fileSize to numbers, and handling values that are missing or not
 * numeric, is left to the caller.
 */
package cn.sh.changxing.mobile.mijia.settings.entity;

/**
 * 最新安装包版本信息; version is the version code as a string, compared as a number.
 */
public class UpdateVersionResBodyEntity {

	/*版本号*/
	private String version;

	/*版本名称*/
	private String versionName;

	/*更新内容*/
	private String updateContent;

	/*下载地址*/
	private String downloadUrl;

	/*安装包大小*/
	private String fileSize;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
