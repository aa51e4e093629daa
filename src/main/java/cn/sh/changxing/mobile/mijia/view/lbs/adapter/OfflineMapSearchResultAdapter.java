/*
 * Shows city search results as plain list rows. Each row is bound through
 * OfflineMapCityInfoAdapter.bindCityView, so name, size, status and the download button behave
 * exactly like the city rows of the full city list, including the start-download broadcast.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sh.changxing.mobile.mijia.view.lbs.entity.MapDownloadCityInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图城市检索结果：每行一个城市，与城市列表中的城市行相同
 */
public class OfflineMapSearchResultAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private List<MapDownloadCityInfoEntity> mData = new ArrayList<MapDownloadCityInfoEntity>();

	public OfflineMapSearchResultAdapter(Context context, int resource) {
		mContext = context;
		mResource = resource;
		mInflater = LayoutInflater.from(context);
	}

	public void setDate(List<MapDownloadCityInfoEntity> data) {
		// A null list becomes empty; the caller's list is kept as given, and new data shows only
		// after notifyDataSetChanged.
		mData = (data == null) ? new ArrayList<MapDownloadCityInfoEntity>() : data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// The layout passed in must contain every city row view id that bindCityView looks up.
			view = mInflater.inflate(mResource, parent, false);
		} else {
			view = convertView;
		}
		// The binder sets the visibility of both the status text and the download button each
		// time, so a recycled row does not keep the previous city's state.
		OfflineMapCityInfoAdapter.bindCityView(mContext, view, mData.get(position));
		return view;
	}
}
