/*
 * Lists gesture-password setting rows, some plain labels and some with an on/off CheckBox. Each
 * DataModel's isHeadSwitchData flag chooses the layout through getItemViewType, and the inflated
 * widgets are kept in a ViewHolder tag. Each bind sets the label and, for switch rows, the checked
 * state. User toggles are forwarded with the row position to the GestureManageSwitchClickListener
 * given at construction.
 */
package cn.sh.changxing.mobile.mijia.view.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.logic.login.GestureManageSwitchClickListener;

import java.util.ArrayList;
import java.util.List;

public class GestureManageListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<DataModel> mListData = new ArrayList<DataModel>();

	/** 手势密码管理开关监听器 */
	private GestureManageSwitchClickListener mGmSwitchListener;

	public static class DataModel {

		/** ListView左边描述的文字 资源ID */
		public int labelResId;

		/** 是否是带开关的Item */
		public boolean isHeadSwitchData = false;

		/** 开关状态 */
		public boolean switchStatus = false;
	}

	public GestureManageListViewAdapter(Context context,
			List<DataModel> listData, GestureManageSwitchClickListener l) {
		mContext = context;
		mListData = listData;
		mGmSwitchListener = l;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// There are two kinds, 1 for switch rows and 0 for plain rows, matching getItemViewType so
		// a recycled switch view always brings a CheckBox in its holder.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mListData.get(position).isHeadSwitchData ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			if (mListData.get(position).isHeadSwitchData) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_login_gesture_manage_switch, parent,
						false);
				holder.tvLabel = (TextView) convertView
						.findViewById(R.id.tv_login_gesture_manage_switch_description);
				holder.cbSwitch = (CheckBox) convertView
						.findViewById(R.id.cb_login_gesture_manage_switch);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_login_gesture_manage, parent, false);
				holder.tvLabel = (TextView) convertView
						.findViewById(R.id.tv_login_gesture_manage_description);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The status is applied on every bind, and the listener is rebound with this position;
		// every check change goes to mGmSwitchListener, which must not be null.
		if (holder.cbSwitch != null) {
			// Clearing the listener first stops setChecked from firing the handler left by the row
			// this view showed before, which would report a change the user never made.
			holder.cbSwitch.setOnCheckedChangeListener(null);
			holder.cbSwitch.setChecked(mListData.get(position).switchStatus);
			holder.cbSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {

							// The adapter never writes switchStatus back; unless the listener's
							// code updates the model, the next bind resets the CheckBox to the old
							// status.
							mGmSwitchListener.click(buttonView, position,
									isChecked);
						}
					});
		}

		holder.tvLabel.setText(mListData.get(position).labelResId);

		return convertView;
	}

	final class ViewHolder {

		TextView tvLabel;

		CheckBox cbSwitch;
	}

}
