/*
 * Shows numbered point-of-interest search results. Each row has a name, address and distance, plus
 * four actions: search nearby, share, toggle favourite and navigate. getView reuses or inflates a
 * row, and initViewItem fills it and binds fresh click listeners that capture that row's POI. The
 * favourite state is read from the local favourite-address database each time a row is bound and
 * again on each click, with a FavoriteAddrDbAdapter opened and closed around every use. Distance
 * and navigation both start from the current location data of the activity's map fragment.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.share.POIShareActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiInfoResultAdapter extends BaseAdapter {
	private static String LOG_TAG = SearchPoiInfoResultAdapter.class.getSimpleName();
	List<PoiInfoEx> mData;
	private LayoutInflater mInflater;
	int mresource;
	private LbsActivity mActivity;

	public SearchPoiInfoResultAdapter(LbsActivity activity, int resource) {
		mresource = resource;
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		// mData has no initializer, so this always creates an empty list, and the list shows
		// nothing until setDate supplies data.
		if (mData == null) {
			mData = new ArrayList<PoiInfoEx>();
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
		PoiInfoEx poiInfoDetailEx = (PoiInfoEx) getItem(index);
		View view;
		// A recycled row is reused when offered; initViewItem rewrites its text and replaces all
		// four listeners, so a reused row never acts on its previous POI.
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
	public void setDate(List<PoiInfoEx> data) {
		mData = data;
	}

	public void initViewItem(View view, final PoiInfoEx poiInfoDetailEx,
			int index) {
		TextView no = (TextView) view.findViewById(R.id.search_poi_result_no);
		TextView name = (TextView) view
				.findViewById(R.id.search_poi_result_name);
		TextView distance = (TextView) view
				.findViewById(R.id.search_poi_result_distance);
		TextView address = (TextView) view
				.findViewById(R.id.search_poi_result_address);
		Button nearbyButton = (Button) view
				.findViewById(R.id.search_poi_result_nearButton);
		Button shareButton = (Button) view
				.findViewById(R.id.search_poi_result_shareButton);
		final Button collectButton = (Button) view
				.findViewById(R.id.search_poi_result_collectButton);
		Button goButton = (Button) view
				.findViewById(R.id.search_poi_result_goButton);
		// Numbering is 1-based with a "、" separator, so position 0 shows "1、".
		no.setText(String.valueOf(index + 1) + "、");
		name.setText(poiInfoDetailEx.name);
		distance.setText(String.valueOf(getDistance(poiInfoDetailEx.location)));
		address.setText(poiInfoDetailEx.address);

		// The POI is parcelled under the key "PoiInfoEx" for the nearby-search fragment; the
		// bundle is built on every bind, so it always holds this row's current POI.
		final Bundle bundle = new Bundle();
		bundle.putParcelable("PoiInfoEx", poiInfoDetailEx);

		nearbyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the around-POI fragment, using the enum's string form as its tag.
				mActivity.showUIFragment(
						LbsActivity.UIFragmentType.TYPE_AROUND_POI,
						LbsActivity.UIFragmentType.TYPE_AROUND_POI.toString(),
						bundle, true);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						POIShareActivity.class);
				Bundle data = new Bundle();
				// The share screen receives action type 1 and the POI as a Serializable under
				// "share_info".
				data.putInt("action_type", 1);
				data.putSerializable("share_info", poiInfoDetailEx);
				intent.putExtras(data);
				mActivity.startActivity(intent);
			}
		});
		
		// This adapter is opened only to set the initial button state and is closed right after
		// the check.
		final FavoriteAddrDbAdapter favoriteAddrAdapter = new FavoriteAddrDbAdapter(mActivity);
		if(favoriteAddrAdapter.checkPoiIsFavorited(poiInfoDetailEx)){
			Log.i(LOG_TAG, "该结果已经收藏：" + poiInfoDetailEx.name);
			// Favourited rows use the blue pressed colour and others the gray sub-text colour; the
			// drawable is the same in both branches, so only the text colour marks the state.
			collectButton.setTextColor(mActivity.getResources().getColor(R.color.button_blue_press));
			collectButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0, 0);
		}else{
			collectButton.setTextColor(mActivity.getResources().getColor(R.color.common_sub_text_gray));
			collectButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0, 0);
		}
		favoriteAddrAdapter.dbClose();
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing favourites requires a logged-in user; otherwise the login flow starts
				// and nothing is changed.
				if(!CXApplication.isLogin()){
					CXApplication.goToLogin();
					return;
				}
				FavoriteAddrDbAdapter favoriteAdapter = new FavoriteAddrDbAdapter(mActivity);
				FavoriteAddrEntity entity = new FavoriteAddrEntity(poiInfoDetailEx);
				// The database is checked again on click instead of relying on the button colour,
				// so each click toggles the state: a favourited POI is deleted, the button turns
				// gray, and the handler returns before any insert.
				if(favoriteAdapter.checkPoiIsFavorited(poiInfoDetailEx)){
					favoriteAdapter.deleteFavoriteAddr(entity);
					favoriteAdapter.dbClose();
					collectButton.setTextColor(mActivity.getResources().getColor(R.color.common_sub_text_gray));
					collectButton.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0, 0);
					Log.i(LOG_TAG, "取消收藏！");
					return;
				}

				// The finally block closes the database even when the catch returns; a failed
				// insert leaves the colour unchanged and shows the failure toast instead of the
				// success one.
				try {
					favoriteAdapter.insertFavoriteAddr(entity);
				} catch (Exception e) {
					Log.i(LOG_TAG, "收藏失败！");
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.lbs_search_poi_collect_fail_text),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;
				} finally {
					favoriteAdapter.dbClose();
				}
				Log.i(LOG_TAG, "收藏成功！");
				collectButton.setTextColor(mActivity.getResources().getColor(R.color.button_blue_press));
				collectButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0, 0);
				Toast.makeText(
						mActivity,
						mActivity
								.getString(R.string.lbs_search_poi_collect_success_text),
						Toast.LENGTH_SHORT).show();
			}
		});

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation runs from the map's current location data to this POI.
				BdNaviManagerAdapter.getInstance().launchDefaultNavigator(
						mActivity,
						mActivity.getMapViewFragment().getBaiduMap()
								.getLocationData(), poiInfoDetailEx);
			}
		});
	}

	/**
	 * 计算距离
	 */
	public String getDistance(LatLng endLatlng) {
		String strResult = "";
		try {
			LatLng startLatlng = new LatLng(
					mActivity.getMapViewFragment().getBaiduMap()
							.getLocationData().latitude, mActivity
							.getMapViewFragment().getBaiduMap()
							.getLocationData().longitude);
			double result = DistanceUtil.getDistance(startLatlng, endLatlng);
			String sAgeFormat1 = mActivity
					.getString(R.string.lbs_search_poi_distance_text);
			// Kilometres with one decimal are passed into a string-resource format, so 12345 m
			// becomes 12.3 before formatting; on any failure an empty string is returned, with a
			// toast only when no location is available.
			strResult = String.format(sAgeFormat1,
					(double) Math.round(result / 100) / 10);
		} catch (Exception e) {
			Log.i(LOG_TAG, "计算距离时异常...");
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
