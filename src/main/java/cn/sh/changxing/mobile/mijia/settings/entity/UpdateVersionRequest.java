package cn.sh.changxing.mobile.mijia.settings.entity;

/**
 * 版本检查请求体: the app type and the package name of the installed app.
 */
public class UpdateVersionRequest {

	/*应用类型*/
	private String appType;

	/*应用包名*/
	private String packageName;

	/**
	 * Both fields stay null until set; nothing here checks or fills them.
	 */
	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
