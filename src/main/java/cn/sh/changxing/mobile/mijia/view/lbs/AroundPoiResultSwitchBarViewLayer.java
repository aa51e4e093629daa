/*
 * Bar shown over the around-POI search results on the map. It displays the search keyword and
 * sends each of its three controls to the hosting LbsActivity: one pops the top fragment, one
 * reopens the POI search and one opens the result list. setSearchKeyWord supplies the activity,
 * keyword, position and paging state, and it also looks up the child views and attaches the
 * listeners, so it has to run before any click can reach onClick.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;

import com.baidu.mapapi.model.LatLng;

public class AroundPoiResultSwitchBarViewLayer extends LinearLayout implements IOperViewLayer, View.OnClickListener {
    private TextView mPoiInfoName;
    private ImageButton mPoiInfoLists,mBack;
    private LatLng mLatLng;
    private String mKeyWord;
    /**
     * The paging flags and mLoadIndex are only carried through to the result-list bundle; this bar
     * never reads them itself.
     */
    private boolean mIsFirstPage, mIsLastPage;
    private LbsActivity mActivity;
    int mLoadIndex;
    /**
     * Starts at 1 until setSearchKeyWord overwrites it, and is passed on under the key
     * search_type.
     */
    private int searchType = 1;

	public AroundPoiResultSwitchBarViewLayer(Context context) {
        super(context);
    }

    public AroundPoiResultSwitchBarViewLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AroundPoiResultSwitchBarViewLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取组件对象
     */
    private void getControlObject() {

    }

    /**
     * 设置组件对象
     */
    private void setControlObject() {

    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_around_poi_result_switch_bar_view_back:
        	mActivity.closePopFragmentOnTop();
            break;
        case R.id.tv_around_poi_result_switch_bar_view_poi_name:
        	mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_SEARCH_POI, LbsActivity.UIFragmentType.TYPE_SEARCH_POI.toString(), true);
            break;
        case R.id.tv_around_poi_result_switch_bar_view_poi_list:
            // The list fragment receives the same keyword, centre point and page position that
            // this bar was given.
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", mKeyWord);
            // mLatLng comes only from setSearchKeyWord; a null position there throws a
            // NullPointerException at this line.
            bundle.putDouble("lat", mLatLng.latitude);
            bundle.putDouble("lng", mLatLng.longitude);
            bundle.putBoolean("isFirstPage", mIsFirstPage);
            bundle.putBoolean("isLastPage", mIsLastPage);
            bundle.putInt("mLoadIndex", mLoadIndex);
            bundle.putInt("search_type", searchType);
            mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_LIST, LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_LIST.toString(), bundle, true);
            Log.i("tag", "map to list");
            break;

        default:
            break;
        }
    }

    public void initComponent() {
        this.getControlObject();    // 获取组件对象
        this.setControlObject();   // 设置组件对象
    }

    public boolean isHiding() {
        return this.getVisibility() != View.VISIBLE;
    }

    public void appearSelf() {
        this.setVisibility(View.VISIBLE);
    }

    public void hideSelf() {
        // INVISIBLE, unlike the GONE used by the other bars, keeps this bar's layout space, so
        // neighbouring views do not shift when it hides.
        this.setVisibility(View.INVISIBLE);
    }

    public void dispose()
    {
    }
    
    public void setSearchKeyWord(LbsActivity activity, String keyWord, int loadIndex, LatLng latLng, boolean isFirstPage, boolean isLastPage, int searchType) {
    	mActivity = activity;
    	mIsFirstPage = isFirstPage;
    	mIsLastPage = isLastPage;
    	mKeyWord = keyWord;
    	mLatLng = latLng;
    	mLoadIndex = loadIndex;
    	this.searchType = searchType;
        // Views are looked up again on every call, so repeated calls only reset the text and
        // re-attach this same listener.
        mPoiInfoName = (TextView)findViewById(R.id.tv_around_poi_result_switch_bar_view_poi_name);
        mPoiInfoLists = (ImageButton)findViewById(R.id.tv_around_poi_result_switch_bar_view_poi_list);
        mBack=(ImageButton)findViewById(R.id.bt_around_poi_result_switch_bar_view_back);
    	mPoiInfoName.setText(mKeyWord);
        mPoiInfoName.setOnClickListener(this);
        mPoiInfoLists.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }
}
