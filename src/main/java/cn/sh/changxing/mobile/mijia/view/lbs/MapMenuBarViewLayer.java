/*
 * Menu bar layer showing a grid of map menu entries; tapping an entry opens the matching fragment
 * in the host LbsActivity. initComponent must run after inflation to find the grid, attach its
 * adapter and register this class as its item-click listener. The favourites entry first checks
 * login and, when the user is not logged in, starts the login flow instead.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.MapMenuGridViewAdapter;

public class MapMenuBarViewLayer extends RelativeLayout implements IOperViewLayer, AdapterView.OnItemClickListener {
	private Context mContext;
	private LbsActivity mActivity;

	private GridView mMapMenuGridView;

	public MapMenuBarViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	public MapMenuBarViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MapMenuBarViewLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Returning true for every event consumes touches the grid leaves unhandled, so they stop at
	 * this bar and do not reach views beneath it.
	 */
	private void setInterceptTouchEvent(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void getControlObjects() {
		// Requires an LbsActivity context; any other context fails this cast.
		mActivity = (LbsActivity) mContext;

		mMapMenuGridView = (GridView) findViewById(R.id.gv_lbs_map_menu);
	}

	private void setControlObjects() {
		setInterceptTouchEvent(this);
		mMapMenuGridView.setAdapter(new MapMenuGridViewAdapter(mContext));
		mMapMenuGridView.setOnItemClickListener(this);
	}

	/**
	 * Maps a grid position from onItemClick to a fragment type: 0 is around POIs, 1 is destination
	 * search, 2 is favourites and 3 is map settings. The type's toString() result is passed as the
	 * second argument of showUIFragment.
	 */
	private void showFragment(int idx) {
		LbsActivity.UIFragmentType fragmentType = null;
		switch(idx) {
			case 0:
				fragmentType = LbsActivity.UIFragmentType.TYPE_AROUND_POI;
				break;
			case 1:
				fragmentType = LbsActivity.UIFragmentType.TYPE_NAVI_DEST_SEARCH;
				break;
			case 2:
				// Favourites need a signed-in user; when not logged in, the login flow starts and
				// the method returns without showing any fragment.
				if (!CXApplication.isLogin()) {
					CXApplication.goToLogin();
					return;
				}
				fragmentType = LbsActivity.UIFragmentType.TYPE_FAVORITE_POI;
				break;
			case 3:
				fragmentType = LbsActivity.UIFragmentType.TYPE_MAP_SETTING;
				break;
		}
		mActivity.showUIFragment(fragmentType, fragmentType.toString(), true);
	}

	@Override
	public void initComponent() {
		getControlObjects();
		setControlObjects();
	}

	@Override
	public boolean isHiding() {
		boolean result = true;
		result = (getVisibility() != View.VISIBLE ? true : false);
		return result;
	}

	@Override
	public void appearSelf() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelf() {
		setVisibility(View.GONE);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showFragment(position);
	}
}
