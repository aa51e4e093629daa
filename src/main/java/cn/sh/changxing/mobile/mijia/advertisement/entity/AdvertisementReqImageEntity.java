/*
 * Carries one picture order string, set and read through a plain accessor pair.
 */
package cn.sh.changxing.mobile.mijia.advertisement.entity;

public class AdvertisementReqImageEntity {

	private String mPicOrder;
	
	public void setPicOrder(String picOrder) {
		this.mPicOrder = picOrder;
	}
	
	public String getPicOrder() {
		return mPicOrder;
	}
}
