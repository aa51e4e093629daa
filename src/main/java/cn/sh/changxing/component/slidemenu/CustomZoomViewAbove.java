/*
 * Content pane for a sliding menu that shrinks the content view as the menu opens, scaling it
 * between 0.8 and 1.0 from the scroll position in onScrollChanged. SlidingZoomMenu installs it and
 * feeds it the behind offset and the side mode, which together fix the scroll range used for the
 * scale. Page-change events are rewrapped so listeners see open or closed instead of raw page
 * indexes.
 */
package cn.sh.changxing.component.slidemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.slidingmenu.lib.CustomViewAbove;
import com.slidingmenu.lib.CustomViewBehind;
import com.slidingmenu.lib.SlidingMenu;

public class CustomZoomViewAbove extends CustomViewAbove {

	protected int mMode;
	protected int mWidthOffset;
	protected CustomViewBehind mViewBehind;

	public CustomZoomViewAbove(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		float scale;
		float scaleRange = 0.2f;
		float baseScale = 1.0f - scaleRange;
		// Scroll span of the menu is the full width less the behind offset. In left mode, l =
		// -menuWidth gives 0.8 + 0 × 0.2 = 0.8 and l = 0 gives 1.0. In right mode, l = 0 gives 1.0
		// and l = menuWidth gives 0.8.
		final int menuWidth = getMeasuredWidth() - mWidthOffset;

		if (mMode == SlidingMenu.LEFT) {
			scale = baseScale + (l * 1.0f / menuWidth + 1.0f) * scaleRange;
		} else {
			scale = baseScale + (1.0f - l * 1.0f / menuWidth) * scaleRange;
		}

		View content = getContent();
		// With the pivot at the right edge and vertical middle, that edge and the centre line stay
		// fixed while the content shrinks.
		ViewHelper.setPivotX(content, getMeasuredWidth());
		ViewHelper.setPivotY(content, content.getHeight() / 2);
		ViewHelper.setScaleX(content, scale);
		ViewHelper.setScaleY(content, scale);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Move events are never intercepted here, so they stay with child views; every other
		// action goes through the base logic.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCustomViewBehind(CustomViewBehind cvb) {
		super.setCustomViewBehind(cvb);
		mViewBehind = cvb;
	}

	public void setWidthOffset(int offset) {
		this.mWidthOffset = offset;
	}

	public void setMode(int mode) {
		if (mode == SlidingMenu.LEFT || mode == SlidingMenu.RIGHT) {
			this.mMode = mode;
		} else {
			throw new UnsupportedOperationException(
					"only left / right supported");
		}
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new OnPageChangeListener() {

			private static final int POSITION_MENU_LEFT = 0;
			private static final int POSITION_CONTENT = 1;
			private static final int POSITION_MENU_RIGHT = 2;
			private static final int POSITION_OPEN = 0;
			private static final int POSITION_CLOSE = 1;

			@Override
			public void onPageSelected(int position) {
				// Pages 0 and 2 (either menu) report 0, meaning open. Page 1 reports 1, meaning
				// closed. Any other index is dropped.
				switch (position) {
				case POSITION_MENU_LEFT:
				case POSITION_MENU_RIGHT:
					listener.onPageSelected(POSITION_OPEN);
					break;

				case POSITION_CONTENT:
					listener.onPageSelected(POSITION_CLOSE);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		});
	}
}
