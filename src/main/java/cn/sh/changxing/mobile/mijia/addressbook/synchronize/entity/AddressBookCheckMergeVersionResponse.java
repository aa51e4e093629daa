/*
 * Holds the version status string returned by a version check, exposed through a getter and
 * setter.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity;

/**
 * 收藏夹版本返回实体
 * 
 */
public class AddressBookCheckMergeVersionResponse {
	/**
	 * 版本确认标志:1：服务器与客户端数据一致，2：不一致
	 */
	private String verStatus;

	public String getVerStatus() {
		return verStatus;
	}

	public void setVerStatus(String verStatus) {
		this.verStatus = verStatus;
	}

}
