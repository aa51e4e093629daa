/*
 * Plain holder for a downloaded Bitmap, with no base class.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import android.graphics.Bitmap;

public class DownImageResBodyEntity {

	private Bitmap mBitmap;

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
		 
	
	
}
