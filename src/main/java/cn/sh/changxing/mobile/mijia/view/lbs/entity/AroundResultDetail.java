/*
 * Holds the display fields of one point-of-interest result: name, address, rating, price,
 * distance, image, phone, uid, tag and a picture string. The constructor fills every field except
 * pic, which only setPic assigns. Any field can be replaced through its setter afterwards.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.entity;

import android.media.Image;

public class AroundResultDetail {
	private String mPoiName;
	private String mPoiAddres;
	private String mOverallRating;
	private String mPrice;
	private String mDistance;
	private Image  mPoiImage;
	private String  mTel;
	private String  mUid;
	/**
	 * The "" default is overwritten by the constructor, so passing null for tag leaves mTag null.
	 */
	private String mTag = "";
	/**
	 * Not set by the constructor; it stays null until setPic is called.
	 */
	private String  pic;

	public AroundResultDetail(String poiName, String poiAddres,
			String overallRating, String price, String distance,
			Image poiImage, String tel, String uid,String tag) {
		super();
		mPoiName = poiName;
		mPoiAddres = poiAddres;
		mOverallRating = overallRating;
		mPrice = price;
		mDistance = distance;
		mPoiImage = poiImage;
		mTel  = tel;
		mUid = uid;
		mTag = tag;
	}
	public String getPoiAddres() {
		return mPoiAddres;
	}
	public void setPoiAddres(String addres) {
		mPoiAddres = addres;
	}
	public String getUid() {
		return mUid;
	}
	public void setUid(String uid) {
		 mUid = uid;
	}
	public String  getTel() {
		return mTel;
	}
	public void setTel( String tel) {
		mTel = tel;
	}
	public String getPoiName() {
		return mPoiName;
	}
	/**
	 * Assigns mPoiName despite the get prefix; it is the only way to change the name after
	 * construction.
	 */
	public void getPoiName(String poiName) {
		mPoiName = poiName;
	}
	public String getOverallRating() {
		return mOverallRating;
	}
	public void setOverallRating(String overallRating) {
		mOverallRating = overallRating;
	}
	public String getPrice() {
		return mPrice;
	}
	public void setPrice(String price) {
		mPrice = price;
	}
	public String getDistance() {
		return mDistance;
	}
	public void setDistance(String distance) {
		mDistance = distance;
	}
	public Image getPoiImage() {
		return mPoiImage;
	}
	public void setPoiImage(Image poiImage) {
		mPoiImage = poiImage;
	}
	/**
	 * Returns true only when a phone number is present, meaning non-null and non-empty; for
	 * example "" gives false.
	 */
	public boolean isTelIsNull(){
		return (this.mTel != null && !this.mTel.isEmpty());
	}
	public String getmTag() {
		return mTag;
	}
	public void setmTag(String mTag) {
		this.mTag = mTag;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
