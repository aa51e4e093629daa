/*
 * A top action bar laid over the map. Once initComponent has looked up its back button and search
 * text and set itself as their click listener, the back button finishes the hosting LbsActivity
 * and the search text opens the POI search fragment. The bar also consumes touches on itself so
 * they do not reach the views underneath. Show and hide for the layer interface are done by
 * toggling visibility.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;

/**
 * 地图上部操作栏视图
 */

public class MapSearchActionBarViewLayer extends LinearLayout implements IOperViewLayer, View.OnClickListener {

    /**
     * Kept from whichever constructor ran and later cast to LbsActivity, so the bar must be
     * inflated with that activity as its context, or getControlObjects throws ClassCastException.
     */
    private Context mContext;
    private ImageButton mBtnBack;
    private TextView mTvSearch;
    private LbsActivity mActivity;

	public MapSearchActionBarViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	public MapSearchActionBarViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MapSearchActionBarViewLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 处理滑动冲突。
	 * 
	 * @param view
	 */
	private void setInterceptTouchEvent(View view) {
		// Returning true consumes every touch that no child button takes, so drags and taps on the
		// bar's area are not passed on to the map beneath.
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
	}

	private void getControlObjects() {
        mBtnBack = (ImageButton) this.findViewById(R.id.btn_map_search_action_bar_back);
        mTvSearch = (TextView) this.findViewById(R.id.tv_map_search_action_bar_search);
        mActivity = (LbsActivity) mContext;
	}

	private void setControlObjects() {
		setInterceptTouchEvent(this);
        mBtnBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
	}

	@Override
	public void initComponent() {
		// Lookup must run before setControlObjects, which attaches listeners to the fields it
		// fills; calling this before the layout is inflated leaves those fields null.
		getControlObjects();
		setControlObjects();
	}

	@Override
	public boolean isHiding() {
        return getVisibility() != View.VISIBLE;
	}

	@Override
	public void appearSelf() {
        setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelf() {
        // GONE also frees the bar's layout space, and isHiding counts both GONE and INVISIBLE as
        // hidden.
        setVisibility(View.GONE);
	}

	@Override
	public void dispose() {
		// do nothing
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_map_search_action_bar_back: {
                mActivity.finish();
                break;
            }
            //标题搜索入口
            case R.id.tv_map_search_action_bar_search: {
                // The enum constant's string form is reused as the fragment tag.
                mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_SEARCH_POI, LbsActivity.UIFragmentType.TYPE_SEARCH_POI.toString(), true);
                break;
            }
        }
    }

}
