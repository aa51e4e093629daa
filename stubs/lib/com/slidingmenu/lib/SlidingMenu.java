/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves. Written
 * for this project from its callers: a menu view behind a content view; dragging the content
 * aside shows the menu, dragging it back (or tapping the content) hides it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies left of the content. */
	public static final int LEFT = 0;
	/** The menu lies right of the content. */
	public static final int RIGHT = 1;

	private CustomViewAbove mViewAbove;
	private CustomViewBehind mViewBehind;

	public SlidingMenu(Context context) {
		super(context);
		mViewBehind = new CustomViewBehind(context);
		addView(mViewBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A subclass may put its own content view in place while it is added, so the field is
		// read again afterwards.
		mViewAbove = new CustomViewAbove(context);
		addView(mViewAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mViewAbove.setCustomViewBehind(mViewBehind);
	}

	/** Width in pixels of the content that stays visible while the menu is open. */
	public void setBehindOffset(int i) {
		mViewBehind.mOffset = i;
		mViewBehind.requestLayout();
	}

	/** {@link #LEFT} or {@link #RIGHT}: the side the menu lies on. */
	public void setMode(int mode) {
		mViewBehind.mMode = mode;
		mViewAbove.scrollTo(0, 0);
		mViewBehind.requestLayout();
	}
}
