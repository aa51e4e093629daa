/*
 * Lists past search keywords from a list passed in at construction, showing each keyword as text
 * in the row layout given by resource.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索历史列表：每行一个检索过的关键字
 */
public class SearchPoiHistoryAdapter extends BaseAdapter {
	private List<String> mData;
	private LayoutInflater mInflater;
	private int mResource;

	public SearchPoiHistoryAdapter(Context context, int resource, List<String> historyList) {
		mResource = resource;
		mInflater = LayoutInflater.from(context);
		// The caller's list is used directly, so changes to it appear after notifyDataSetChanged.
		mData = historyList;
		// A null history becomes an empty list, so getCount returns 0 instead of failing.
		if (mData == null) {
			mData = new ArrayList<String>();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
		} else {
			view = convertView;
		}
		TextView key = (TextView) view.findViewById(R.id.search_poi_history_key);
		// The row layout must contain search_poi_history_key.
		key.setText(mData.get(position));
		return view;
	}
}
