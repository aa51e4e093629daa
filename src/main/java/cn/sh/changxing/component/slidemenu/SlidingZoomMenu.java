/*
 * Sliding menu that swaps its content pane for a CustomZoomViewAbove when the base class adds its
 * CustomViewAbove. The replacement is written into the private mViewAbove field by reflection so
 * base-class calls reach it. Behind offset and mode changes are forwarded only once the
 * replacement exists, and calls made before that are not replayed.
 */
package cn.sh.changxing.component.slidemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.CustomViewAbove;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;

public class SlidingZoomMenu extends SlidingMenu {

	protected CustomZoomViewAbove mZoomViewAbove;

	public SlidingZoomMenu(Context context) {
		super(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof CustomViewAbove) {
			mZoomViewAbove = new CustomZoomViewAbove(getContext());

			try {
				Field field = SlidingMenu.class
						.getDeclaredField("mViewAbove");
				field.setAccessible(true);
				field.set(this, mZoomViewAbove);
				field.setAccessible(false);
			} catch (Exception ex) {
				// A missing or inaccessible field makes the add fail outright instead of leaving
				// the base class pointing at a different view.
				throw new RuntimeException(ex);
			}

			super.addView(mZoomViewAbove, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public void setBehindOffset(int i) {
		super.setBehindOffset(i);
		if (mZoomViewAbove != null) {
			mZoomViewAbove.setWidthOffset(i);
		}
	}

	@Override
	public void setMode(int mode) {
		super.setMode(mode);
		if (mZoomViewAbove != null) {
			mZoomViewAbove.setMode(mode);
		}
	}
}
