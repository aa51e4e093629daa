/*
 * Holds the sync type and MD5 value for a version check request as plain strings with getters and
 * setters.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity;

/**
 * 检查收藏夹版本请求
 */
public class AddressBookCheckMergeVersionRequest {
	private String syncType;
	private String md5;

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

}
