/*
 * Stand-in for the SlidingMenu library's menu holder (com.slidingmenu.lib), written for this
 * project from its callers. Its children are the menu; they are laid out on the side the mode
 * names, as wide as the menu (the whole width less the behind offset).
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CustomViewBehind extends ViewGroup {

	int mMode = SlidingMenu.LEFT;
	int mOffset;

	public CustomViewBehind(Context context) {
		super(context);
		setVisibility(INVISIBLE);
	}

	/** Width of the menu for a given width of the whole view. */
	int getMenuWidth(int width) {
		return Math.max(0, width - mOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(getMenuWidth(width), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int menuWidth = getMenuWidth(width);
		int left = mMode == SlidingMenu.LEFT ? 0 : width - menuWidth;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + menuWidth, b - t);
		}
	}
}
