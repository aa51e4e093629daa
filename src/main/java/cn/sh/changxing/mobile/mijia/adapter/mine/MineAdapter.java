/*
 * Backs the "mine" menu list from two parallel lists matched by position: drawable ids for the
 * icons and names for the labels. The row count follows the name list, so the icon list must be at
 * least as long. Rows reuse inflated views through a ViewHolder. The divider under each row is
 * resized according to where the row sits.
 */
package cn.sh.changxing.mobile.mijia.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

import java.util.List;

public class MineAdapter extends BaseAdapter {

	private Context mContex;
	private List<Integer> mIconList;
	private List<String> mNameList;

	public MineAdapter(Context context, List<Integer> iconList,
			List<String> nameList) {
		this.mContex = context;
		this.mIconList = iconList;
		this.mNameList = nameList;
	}

	@Override
	public int getCount() {
		return mNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContex).inflate(
					R.layout.item_mine_app_list, parent, false);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.mine_app_icon);
			holder.mDivider = (ImageView) convertView
					.findViewById(R.id.mine_app_divider);
			holder.mLabel = (TextView) convertView
					.findViewById(R.id.mine_app_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The divider's params are changed in place and then set back on the view. Recycled rows
		// carry the previous row's values, so each branch below sets what it needs.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.mDivider
				.getLayoutParams();
		int count = getCount();

		// Example with 5 rows: row 4 gets a zero-height divider, row 3 a full-width gap of
		// common_top_margin height, and rows 0–2 a thin divider indented by common_left_margin.
		if (position == count - 1) {
			param.height = 0;
		} else if (position == count - 2) {
			param.height = mContex.getResources().getDimensionPixelSize(
					R.dimen.common_top_margin);
			param.leftMargin = 0;
		} else {
			param.leftMargin = mContex.getResources().getDimensionPixelSize(
					R.dimen.common_left_margin);
			param.height = mContex.getResources().getDimensionPixelSize(
					R.dimen.common_divider_height);
		}

		holder.mDivider.setLayoutParams(param);
		// Icon ids are applied as the background resource, not as the image source.
		holder.mIcon.setBackgroundResource(mIconList.get(position));
		holder.mLabel.setText(mNameList.get(position));

		return convertView;
	}

	private final class ViewHolder {
		ImageView mIcon;
		ImageView mDivider;
		TextView mLabel;
	}

}
