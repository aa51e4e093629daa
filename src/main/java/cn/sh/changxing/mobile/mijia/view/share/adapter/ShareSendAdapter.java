/*
 * Shows phone numbers, one per row, taken from SharePhoneNumItem objects in the list given at
 * construction.
 */
package cn.sh.changxing.mobile.mijia.view.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.SharePhoneNumItem;

import java.util.List;

/**
 * 分享未送达时，改发短信对话框中的号码列表：每行一个手机号码
 */
public class ShareSendAdapter extends BaseAdapter {

	private List<SharePhoneNumItem> mList;
	private LayoutInflater mInflater;

	public ShareSendAdapter(Context context, List<SharePhoneNumItem> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; the other methods are only asked about counted rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is only one row layout, so any recycled view can be rebound directly; the text
			// view is looked up again on every bind.
			convertView = mInflater.inflate(R.layout.list_item_share_send_msg, parent, false);
		}
		TextView phone = (TextView) convertView.findViewById(R.id.txt_share_send_phone_number);
		// Only the phone number of the item is shown.
		phone.setText(mList.get(position).getPhoneNumber());
		return convertView;
	}
}
