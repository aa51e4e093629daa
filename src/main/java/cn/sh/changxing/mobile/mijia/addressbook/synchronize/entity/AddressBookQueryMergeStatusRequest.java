/*
 * Holds the sync type code sent with a merge status query, exposed through a getter and setter.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity;

/**
 * 收藏夹合并状态请求
 * 
 */
public class AddressBookQueryMergeStatusRequest {
	/**
	 * 同步类型:2：收藏夹
	 */
	private String syncType;

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

}
