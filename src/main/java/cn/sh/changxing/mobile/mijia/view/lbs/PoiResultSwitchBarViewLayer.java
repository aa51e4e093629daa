/*
 * Top bar over the map results that shows the search key and offers three actions. Tapping the key
 * text reopens the search screen with that key, and the list button opens the result list with the
 * key, the POI list and the paging flags. The return button closes the fragment on top. All
 * lookups and listeners are set in initControlObject, because initComponent finds no controls.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;

import java.util.ArrayList;

/**
 * Description:搜索POI结果显示层
 */
public class PoiResultSwitchBarViewLayer extends LinearLayout implements
		IOperViewLayer, View.OnClickListener {

	private final String LOG_TAG = this.getClass().getSimpleName();
	private LbsActivity mActivity;
	// 滚动条布局
	private RelativeLayout mScrollLayout;
	private ImageButton mReturnButton;
	private ImageButton mListButton;
	private TextView mKeyTextView;

	public PoiResultSwitchBarViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	public PoiResultSwitchBarViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PoiResultSwitchBarViewLayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	private Context mContext;

	private void getControlObject() {
	}

	private void setControlObject() {
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
	
	}

	@Override
	public void initComponent() {
		getControlObject();
		setControlObject();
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
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void dispose() {

	}
	
	/**
	 * 设置控件对象
	 * @param activity 控件加载的Activity对象
	 */
	public void initControlObject(LbsActivity activity, final String key, final ArrayList<PoiInfoEx> pelList, boolean isFirstPage, boolean isLastPage, int pageIndex) {

		mActivity = activity;
		// Views are found through the whole activity, so the bar's layout must already be in the
		// activity's view tree.
		mKeyTextView = (TextView) mActivity.findViewById(R.id.poi_result_in_map_view_switch_bar_layout_keyTextView);
		mKeyTextView.setText(key);
		
		mListButton = (ImageButton) mActivity.findViewById(R.id.poi_result_in_map_view_switch_bar_layout_listButton);
		mReturnButton = (ImageButton) mActivity.findViewById(R.id.poi_result_in_map_view_switch_bar_layout_returnButton);
		
		// Built once and captured by the list button, so the list shows the results, page flags
		// and page index from the latest initControlObject call.
		final Bundle bundle = new Bundle();
		bundle.putString("searchKey", key);
		bundle.putParcelableArrayList("PoiInfoExlList", pelList);
		bundle.putBoolean("isFirstPage", isFirstPage);
		bundle.putBoolean("isLastPage", isLastPage);
		bundle.putInt("pageIndex", pageIndex);
		
		mKeyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen gets only the key, not the results or the paging state.
				Bundle b = new Bundle();
				b.putString("searchKey", key);

					mActivity.showUIFragment(
					LbsActivity.UIFragmentType.TYPE_SEARCH_POI,
					LbsActivity.UIFragmentType.TYPE_SEARCH_POI.toString(), b,
					true);
			}
		});
		
		mListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showUIFragment(
						LbsActivity.UIFragmentType.TYPE_POI_RESULT_LIST,
						LbsActivity.UIFragmentType.TYPE_POI_RESULT_LIST.toString(),
						bundle, true);

			}
		});
		
		mReturnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the top fragment of the activity instead of just hiding this layer.
				mActivity.closePopFragmentOnTop();
			}
		});
	}
}
