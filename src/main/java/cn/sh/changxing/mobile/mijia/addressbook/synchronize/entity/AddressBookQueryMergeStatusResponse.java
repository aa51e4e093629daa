/*
 * Holds the merge state string returned by a merge status query, exposed through a getter and
 * setter.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity;

/**
 * 收藏夹合并状态返回实体
 */
public class AddressBookQueryMergeStatusResponse {
	/**
	 * 合并状态:1：空闲,2：忙碌
	 */
	private String mergeState;

	public String getMergeState() {
		return mergeState;
	}

	public void setMergeState(String mergeState) {
		this.mergeState = mergeState;
	}

}
