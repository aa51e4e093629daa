/*
 * Stand-in for the SlidingMenu library's content holder (com.slidingmenu.lib), written for this
 * project from its callers. Its first child is the content. A horizontal drag scrolls the content
 * aside to show the menu behind it; on release it settles open or shut, whichever is nearer, and
 * reports the page it settled on: 0 menu left, 1 content, 2 menu right.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class CustomViewAbove extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}

	private static final int PAGE_MENU_LEFT = 0;
	private static final int PAGE_CONTENT = 1;
	private static final int PAGE_MENU_RIGHT = 2;
	private static final int SETTLE_DURATION = 250;

	private CustomViewBehind mViewBehind;
	private OnPageChangeListener mListener;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownScrollX;
	private boolean mDragging;
	private int mPage = PAGE_CONTENT;

	public CustomViewAbove(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCustomViewBehind(CustomViewBehind cvb) {
		mViewBehind = cvb;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/** The content view: the first child. */
	public View getContent() {
		return getChildAt(0);
	}

	private int getMode() {
		return mViewBehind != null ? mViewBehind.mMode : SlidingMenu.LEFT;
	}

	private int getMenuWidth() {
		return mViewBehind != null ? mViewBehind.getMenuWidth(getWidth()) : 0;
	}

	/** Scroll position with the menu fully open. */
	private int getOpenScrollX() {
		return getMode() == SlidingMenu.LEFT ? -getMenuWidth() : getMenuWidth();
	}

	private boolean isMenuOpen() {
		return getScrollX() != 0;
	}

	/** Whether a point lies on the part of the view the content covers now. */
	private boolean isOnContent(float x) {
		return x + getScrollX() >= 0 && x + getScrollX() < getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mViewBehind != null) {
			mViewBehind.setVisibility(l == 0 ? INVISIBLE : VISIBLE);
		}
		int menuWidth = getMenuWidth();
		if (mListener != null && menuWidth > 0) {
			if (l < 0) {
				int pixels = l + menuWidth;
				mListener.onPageScrolled(PAGE_MENU_LEFT, pixels / (float) menuWidth, pixels);
			} else {
				mListener.onPageScrolled(PAGE_CONTENT, l / (float) menuWidth, l);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// With the menu open a touch on the content is for closing the menu.
			return isMenuOpen() && isOnContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isMenuOpen() && !isOnContent(ev.getX())) {
				// Left to the menu behind.
				return false;
			}
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || checkDrag(ev)) {
				int target = mDownScrollX - (int) (ev.getX() - mDownX);
				int open = getOpenScrollX();
				scrollTo(Math.max(Math.min(target, Math.max(0, open)), Math.min(0, open)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				int open = getOpenScrollX();
				settle(Math.abs(getScrollX()) * 2 > Math.abs(open));
			} else if (isMenuOpen()) {
				settle(false);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private void startTouch(MotionEvent ev) {
		mScroller.abortAnimation();
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownScrollX = getScrollX();
		mDragging = false;
	}

	private boolean checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY) && getMenuWidth() > 0) {
			mDragging = true;
		}
		return mDragging;
	}

	/** Slides to fully open or shut and reports the page when it gets there. */
	private void settle(boolean open) {
		int target = open ? getOpenScrollX() : 0;
		mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_DURATION);
		invalidate();
		if (mScroller.isFinished() || target == getScrollX()) {
			pageSettled();
		}
	}

	@Override
	public void computeScroll() {
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			if (mScroller.isFinished()) {
				pageSettled();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	private void pageSettled() {
		int page = getScrollX() == 0 ? PAGE_CONTENT
				: getScrollX() < 0 ? PAGE_MENU_LEFT : PAGE_MENU_RIGHT;
		if (page != mPage) {
			mPage = page;
			if (mListener != null) {
				mListener.onPageSelected(page);
			}
		}
	}
}
