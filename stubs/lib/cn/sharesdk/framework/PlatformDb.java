/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which no registry serves.
 * Written for this project from its callers: the signed-in account of a platform. The stand-in
 * knows only the user id that a run or a test sets (see Platform.showUser); token, gender, icon
 * and name stay unknown (null).
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String mUserId;

	void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getToken() {
		return null;
	}

	public String getUserGender() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public String getUserName() {
		return null;
	}
}
