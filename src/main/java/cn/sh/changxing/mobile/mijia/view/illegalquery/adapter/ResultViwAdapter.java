/*
 * Adapts a list of traffic offence records to list rows, filling four formatted text fields per
 * row. setDataAdapter swaps in the data and asks the list to redraw; getView inflates a row only
 * when no recycled view is offered and caches its text views in a tag holder.
 */
package cn.sh.changxing.mobile.mijia.view.illegalquery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryResOffenceDetailList;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询结果列表：每行一条违章记录的时间、地点、内容和处理机关
 */
public class ResultViwAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<IllegalQueryResOffenceDetailList> mData = new ArrayList<IllegalQueryResOffenceDetailList>();

	public ResultViwAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 替换显示的违章记录并刷新列表
	 */
	public void setDataAdapter(ArrayList<IllegalQueryResOffenceDetailList> data) {
		// The passed list is kept, not copied, so later changes to it show after the next
		// notifyDataSetChanged; null becomes an empty list so getCount returns 0.
		mData = (data == null) ? new ArrayList<IllegalQueryResOffenceDetailList>() : data;
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids change when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_illegal_query_result, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.txt_illegal_result_time);
			holder.position = (TextView) convertView.findViewById(R.id.txt_illegal_result_position);
			holder.content = (TextView) convertView.findViewById(R.id.txt_illegal_result_content);
			holder.organs = (TextView) convertView.findViewById(R.id.txt_illegal_result_organs);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder from inflation, so the view lookups are
			// skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		IllegalQueryResOffenceDetailList detail = mData.get(position);
		holder.time.setText(mContext.getString(R.string.illegal_query_result_time, nonNull(detail.getTime())));
		holder.position.setText(mContext.getString(R.string.illegal_query_result_position,
				nonNull(detail.getPosition())));
		holder.content.setText(mContext.getString(R.string.illegal_query_result_content,
				nonNull(detail.getContent())));
		holder.organs.setText(mContext.getString(R.string.illegal_query_result_organs,
				nonNull(detail.getOrgans())));
		return convertView;
	}

	private String nonNull(String value) {
		// Formatting a null argument would print the text "null"; an empty string leaves the label
		// with an empty value.
		return value == null ? "" : value;
	}

	private final class ViewHolder {
		TextView time;
		TextView position;
		TextView content;
		TextView organs;
	}
}
