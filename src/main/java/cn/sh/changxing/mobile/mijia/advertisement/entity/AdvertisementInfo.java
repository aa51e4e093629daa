package cn.sh.changxing.mobile.mijia.advertisement.entity;

import android.graphics.Bitmap;

/**
 * 广告图片和链接持有
 */
public class AdvertisementInfo {

	// 图片
	public Bitmap mBmp;
	// 链接
	public String mLinkUrl;
}
