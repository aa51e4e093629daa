/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * serves. Written for this project from its callers: one button of a row's swipe menu, shown as
 * its title on its background, the given width in pixels.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private int mWidth;
	private int mTitleColor;
	private String mTitle;
	private int mTitleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		mWidth = width;
	}

	int getWidth() {
		return mWidth;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Text size in pixels. */
	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	TextView createView() {
		TextView view = new TextView(mContext);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundDrawable(mBackground);
		view.setText(mTitle);
		view.setTextColor(mTitleColor);
		if (mTitleSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
		}
		return view;
	}
}
