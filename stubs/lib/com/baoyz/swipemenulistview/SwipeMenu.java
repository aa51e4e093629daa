/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * serves. Written for this project from its callers: the items of one row's swipe menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu(Context context) {
		mContext = context;
	}

	Context getContext() {
		return mContext;
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
