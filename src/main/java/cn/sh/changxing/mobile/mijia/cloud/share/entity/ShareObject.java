/*
 * One recipient of a position share: a share number plus an optional object type, both plain
 * strings.
 */
package cn.sh.changxing.mobile.mijia.cloud.share.entity;

/**
 * 位置分享分享对象
 * 
 */

public class ShareObject {
	/** 分享对象类型 */
	private String objectType;
	/** 分享号码 */
	private String shareNumber;
	
	public ShareObject(String type, String num){
		objectType = type;
		shareNumber = num;
	}
	/**
	 * Leaves objectType null; use the two-argument constructor or setObjectType when a type is
	 * needed.
	 */
	public ShareObject(String num){
		shareNumber = num;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getShareNumber() {
		return shareNumber;
	}
	public void setShareNumber(String shareNumber) {
		this.shareNumber = shareNumber;
	}
	
	
}
