/*
 * Feeds a ListView with rows built from a list of destination history entries, showing each
 * entry's name and address in one reusable row view. The list is held by reference, so its current
 * size and contents are read on every getCount and getView call.
 */
package cn.sh.changxing.mobile.mijia.view.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.entity.DestHistoryEntity;

import java.util.List;

/**
 * 位置分享画面的足迹列表：每行显示去过的目的地名称和地址
 */
public class TrackHistoryAdapter extends BaseAdapter {

	private List<DestHistoryEntity> mList;
	private LayoutInflater mInflater;

	public TrackHistoryAdapter(Context context, List<DestHistoryEntity> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be created before any data arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has no view to recycle; the holder kept in the tag
		// saves repeated findViewById lookups on reused rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_share_track_history, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_track_history_name);
			holder.address = (TextView) convertView.findViewById(R.id.txt_track_history_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DestHistoryEntity item = mList.get(position);
		holder.name.setText(item.getDestName());
		holder.address.setText(item.getDestAddr());
		return convertView;
	}

	private final class ViewHolder {
		TextView name;
		TextView address;
	}
}
