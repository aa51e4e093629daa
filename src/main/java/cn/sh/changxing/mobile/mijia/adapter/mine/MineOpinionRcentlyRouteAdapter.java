/*
 * Feeds the recent-routes list on the feedback route picker with the same row layout and behaviour
 * as the nearby list. updateList swaps in a new list and selected route ID and redraws. getView
 * fills each row with the route name and its "+"-joined scenic points, and marks the row whose ID
 * matches. A tap marks the row and broadcasts the route's ID and name so the feedback screen can
 * take the choice.
 */
package cn.sh.changxing.mobile.mijia.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RecentlyRouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ScenicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈选择近期线路列表adapter
 */
public class MineOpinionRcentlyRouteAdapter extends BaseAdapter{
	// 内容
	private Context mContex;
	// 列表信息
	private List<RecentlyRouteEntity> mList;
	// 线路ID
	private String mSelectedRouteId;
	
	public MineOpinionRcentlyRouteAdapter(Context context) {
		this.mSelectedRouteId = "";
		this.mContex = context;
		// The list starts empty, so the adapter shows no rows until updateList supplies data.
		this.mList = new ArrayList<RecentlyRouteEntity>();
	}

	/**
	 * 更新列表
	 * @param List
	 */
	public void updateList(String routeId, List<RecentlyRouteEntity> List) {
		// The list is stored by reference. routeId must be non-null because getView compares it
		// with equals, and the list must be non-null because getCount calls size on it.
		this.mList = List;
		this.mSelectedRouteId = routeId;
		notifyDataSetChanged();
	}
 	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the item ID, so IDs change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a row only when none is recycled. The views are looked up again on every call
		// rather than cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContex).inflate(R.layout.item_mine_opinion_route_list, parent, false);
		}

		// 整个条目
		LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.mine_opinion_route_layout_1);
		// 线路名称
		TextView routeNameTv = (TextView) convertView.findViewById(R.id.mine_opinion_route_name);
		// 途经景点
		TextView routePointTv = (TextView) convertView.findViewById(R.id.mine_opinion_route_point);
		// 已选标志
		final ImageView selectedIv = (ImageView) convertView.findViewById(R.id.mine_opinion_route_selected);
		
		// 线路名称
		routeNameTv.setText(mList.get(position).getRouteName());
		// 点
		if (mList != null && mList.get(position) != null && mList.get(position).getScenicList() !=  null) {
			// Example: scenic names X and Y give "X+Y+", and removing the last character gives
			// "X+Y". With no scenic entries the string stays empty and is left as is.
			String strPoint = "";
			for (ScenicEntity temp : mList.get(position).getScenicList()) {
				strPoint += temp.getScenicName() + "+";
			}
			if (strPoint.length() > 0) {
				strPoint = strPoint.substring(0, strPoint.length() - 1);
			}
			routePointTv.setText(strPoint);
		}
		// 整个部分点击事件
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The mark is set directly on this row's view. Any earlier selection stays shown
				// until the list is redrawn with the new ID.
				selectedIv.setVisibility(View.VISIBLE);
				// 通知反馈界面线路选择完了，发个广播过去
				Intent intent = new Intent("cn.sh.cx.mijia.mine.selected.route.finish");
				intent.putExtra("SELECTED_ROUTEID", mList.get(position).getRouteId());
				intent.putExtra("SELECTED_ROUTENAME", mList.get(position).getRouteName());
				mContex.sendBroadcast(intent);
			}
		});
		
		// 初始化状态
		// 如果路线ID一致则显示已选标志
		if (mSelectedRouteId.equals(mList.get(position).getRouteId())) {
			selectedIv.setVisibility(View.VISIBLE);
		} else {
			selectedIv.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
