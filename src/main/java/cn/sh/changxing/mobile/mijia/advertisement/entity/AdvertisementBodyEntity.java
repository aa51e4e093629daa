/*
 * Holds an advertisement response: an update flag compared against the two constants below, a
 * version string, and a list of picture entries, each giving a picture name, link URL and display
 * order. Plain getters and setters; the list is stored by reference.
 */
package cn.sh.changxing.mobile.mijia.advertisement.entity;

import java.util.ArrayList;

public class AdvertisementBodyEntity {

	// 更新标志_未更新
	public static final int UPDATE_FLG_NOT_UPDATE = 0;
	// 更新标志_更新
	public static final int UPDATE_FLG_UPDATE = 1;

	// 更新标志
	private int mUpdateFlg;
	// 信息版本
	private String mVersion;
	// 图片信息列表
	private ArrayList<PicInfo> mPicList;

	public int getUpdateFlg() {
		return mUpdateFlg;
	}

	public void setUpdateFlg(int flg) {
		this.mUpdateFlg = flg;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	public ArrayList<PicInfo> getPicList() {
		return mPicList;
	}

	public void setPicList(ArrayList<PicInfo> listInfo) {
		this.mPicList = listInfo;
	}

	public static class PicInfo {

		// 图片名称
		public String picName;
		// 链接url
		public String linkUrl;
		// 显示顺序
		public String picOrder;
	}
}
