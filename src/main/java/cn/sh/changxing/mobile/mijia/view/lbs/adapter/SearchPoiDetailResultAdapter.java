/*
 * Shows a numbered list of place-detail results, each row with name, address and distance from the
 * user's current map location. The activity supplies the row layout and the map. setDate swaps in
 * the data, and getView fills a recycled or newly inflated row through initViewItem, which calls
 * getDistance. A failed distance lookup leaves the distance text empty rather than stopping the
 * row from drawing.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiDetailResultAdapter extends BaseAdapter {
	private static String LOG_TAG = SearchPoiDetailResultAdapter.class.getSimpleName();
	List<PoiInfoDetailEx> mData;
	private LayoutInflater mInflater;
	int mresource;
	private LbsActivity mActivity;
	public SearchPoiDetailResultAdapter(LbsActivity activity, int resource) {
		mresource = resource;
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		// mData has no initializer, so this always creates an empty list, and getCount returns 0
		// until setDate is called.
		if(mData == null){
			mData = new ArrayList<PoiInfoDetailEx>();
		}
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		PoiDetailResult poiInfoDetailEx = (PoiDetailResult)getItem(index);
		View view;
        // A recycled row is reused when the list offers one, and the layout is inflated only for
        // new rows; initViewItem overwrites every field, so stale text from an earlier position
        // does not carry over.
        if (convertView == null) {
            view = mInflater.inflate(mresource, parent, false);
        } else {
            view = convertView;
        }
        initViewItem(view, poiInfoDetailEx, index);
		return view;
	}
	
	/**
	 * Only the list reference is replaced; callers need notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setDate(List<PoiInfoDetailEx> data){
		mData = data;
	}
	
	public void initViewItem(View view, PoiDetailResult poiInfoDetailEx, int index){
		TextView no = (TextView) view.findViewById(R.id.search_poi_result_no);
		TextView name = (TextView) view.findViewById(R.id.search_poi_result_name);
		TextView distance = (TextView) view.findViewById(R.id.search_poi_result_distance);
		TextView address = (TextView) view.findViewById(R.id.search_poi_result_address);
		// Numbering is 1-based, so position 0 shows "1.".
		no.setText(String.valueOf(index + 1) + ".");
		name.setText(poiInfoDetailEx.getName());
		distance.setText(String.valueOf(getDistance(poiInfoDetailEx.getLocation())));
		address.setText(poiInfoDetailEx.getAddress());

	}
	/**
	 * 计算距离
	 */
	public String getDistance(LatLng endLatlng) {
		String strResult = "";
		try {
			// The start point is the map's current location data; if no location is known this
			// throws, and the catch below handles it.
			LatLng startLatlng = new LatLng(
					mActivity.getMapViewFragment().getBaiduMap()
							.getLocationData().latitude, mActivity
							.getMapViewFragment().getBaiduMap()
							.getLocationData().longitude);
			double result = DistanceUtil.getDistance(startLatlng, endLatlng);
			// Converts metres to kilometres with one decimal: 12345 m gives round(123.45) = 123,
			// and the cast to double makes /10 yield 12.3, so "12.3km"; long division would drop
			// the decimal.
			strResult = new StringBuilder(String.valueOf((double) Math
					.round(result / 100) / 10)).append("km").toString();
		} catch (Exception e) {
			Log.i(LOG_TAG, "计算距离时异常...");
			// The toast appears only when the failure comes from a missing location, and the
			// method still returns the empty string.
			if (mActivity.getMapViewFragment().getBaiduMap()
					.getLocationData() == null) {
				Toast.makeText(
						mActivity,
						mActivity
								.getString(R.string.lbs_search_poi_getlocation_exception_text),
						Toast.LENGTH_SHORT).show();
			}
		}
		return strResult;
	}
}
