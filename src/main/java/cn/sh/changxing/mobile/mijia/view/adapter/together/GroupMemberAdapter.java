/*
 * Lists group members as rows of a nickname and a check box, and keeps each row's checked state on
 * its UserInfo object rather than in the view. The owner supplies the row layout id and the list,
 * can swap the list with setDataList, and calls OnItemClicked with a row position to flip that
 * member's flag and redraw.
 */
package cn.sh.changxing.mobile.mijia.view.adapter.together;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserInfo> innerDataList;
	private LayoutInflater mInflater;
	private int mResId;

	public GroupMemberAdapter(Context context, List<UserInfo> list, int res) {
		this.mContext = context;
		this.innerDataList = list;
		this.mResId = res;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setDataList(List<UserInfo> list) {
		this.innerDataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of failing.
		return innerDataList != null ? innerDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View new_view = convertView;
		ViewHolder mHolder;
		// A new row is inflated once and its two child views are cached in a ViewHolder tag, so a
		// recycled row skips the findViewById lookups.
		if (convertView == null) {
			mHolder = new ViewHolder();
			new_view = mInflater.inflate(mResId, parent, false);
			mHolder.mCheck = (CheckBox) new_view
					.findViewById(R.id.item_group_member_list_check);
			mHolder.mName = (TextView) new_view
					.findViewById(R.id.item_group_member_list_name);
			new_view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) new_view.getTag();
		}

		UserInfo dataItem = innerDataList.get(position);
		mHolder.mName.setText(dataItem.getNickName());
		mHolder.mCheck.setChecked(dataItem.isChecked());

		return new_view;
	}

	private class ViewHolder {
		TextView mName;
		CheckBox mCheck;
	}

	public void OnItemClicked(int position) {
		// The flag is flipped in the data and then the adapter is notified, so a recycled row
		// shows the new state when it is redrawn.
		UserInfo item = innerDataList.get(position);
		item.setChecked(!item.isChecked());
		notifyDataSetChanged();
	}
}
