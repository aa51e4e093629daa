package cn.sh.changxing.mobile.mijia.cloud.mine.entity;

/**
 * Row of the change_username table: whether the account with this key has changed its user name
 * (changeFlag 1) or not yet (0). Field names are the column names the DAO maps.
 */
public class ChangeUserNameEntity {

	private String userkey; // 账号KEY
	/**
	 * An int, so it can never be null; a new entity holds 0, meaning not changed.
	 */
	private int changeFlag; // 用户名修改标识 0:未修改; 1:已修改

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public int getChangeFlag() {
		return changeFlag;
	}

	public void setChangeFlag(int changeFlag) {
		this.changeFlag = changeFlag;
	}
}
