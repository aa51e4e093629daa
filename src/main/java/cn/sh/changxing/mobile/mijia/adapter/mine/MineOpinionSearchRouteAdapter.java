/*
 * Lists route search results on the feedback route picker. It uses the same row layout, selection
 * mark and selection broadcast as the other route lists, and also highlights the search key inside
 * the route name and inside the scenic points. setInputKey stores the key that getView highlights.
 * updateList supplies the results and the selected route ID, then redraws. A tap marks the row and
 * broadcasts the route's ID and name.
 */
package cn.sh.changxing.mobile.mijia.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
 * 意见反馈选择搜索线路列表adapter
 */
public class MineOpinionSearchRouteAdapter extends BaseAdapter{
	// 内容
	private Context mContex;
	// 列表信息
	private List<RecentlyRouteEntity> mList;
	// 线路ID
	private String mSelectedRouteId;
	// 检索Key
	private String mStrInputKey;

	public MineOpinionSearchRouteAdapter(Context context) {
		this.mSelectedRouteId = "";
		this.mContex = context;
		this.mList = new ArrayList<RecentlyRouteEntity>();
		// The key starts empty. indexOf then returns 0 with a zero-length range, so nothing is
		// highlighted until a key is set.
		this.mStrInputKey = "";
	}
	
	/**
	 * 更新列表
	 * @param List
	 */
	public void updateList(String routeId, List<RecentlyRouteEntity> List) {
		// The list is held by reference. Both arguments must be non-null, since getCount uses the
		// list's size and getView calls equals on routeId.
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
		// Position is the item ID, valid only until the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		String strShowText = "";
		// 检索关键字高亮处理
		String strName = mList.get(position).getRouteName();
		// Only the first occurrence of the key is highlighted. Each character in the range from
		// start to start plus the key length is wrapped in a bold font tag of a fixed colour; the
		// other characters are copied unchanged. Example: name "ABCD" with key "BC" gives start 1,
		// so characters 1 and 2 are wrapped. A missing key gives start -1, and nothing is wrapped.
		int start = strName.indexOf(mStrInputKey);
		for (int i=0; i<strName.length(); i++) {
			if (start >= 0 && i >= start && i < start + mStrInputKey.length()) {
				strShowText += "<font color='#54ce8b'><b>" + strName.substring(i, i + 1) + "</b></font>";
			} else {
				strShowText += strName.substring(i, i + 1);
			}
		}
		// The built string is parsed as HTML, so the font and bold tags take effect as styling
		// rather than showing as text.
		routeNameTv.setText(Html.fromHtml(strShowText));
		// 点
		if (mList != null && mList.get(position) != null && mList.get(position).getScenicList() !=  null) {
			String strPoint = "";
			for (ScenicEntity temp : mList.get(position).getScenicList()) {
				strPoint += temp.getScenicName() + "+";
			}
			if (strPoint.length() > 0) {
				strPoint = strPoint.substring(0, strPoint.length() - 1);
			}
			// The same highlighting runs on the "+"-joined scenic text, so a key can match across
			// the separator between two point names.
			int start1 = strPoint.indexOf(mStrInputKey);
			String strShowText1 = "";
			for (int i=0; i<strPoint.length(); i++) {
				if (start1 >= 0 && i >= start1 && i < start1 + mStrInputKey.length()) {
					strShowText1 += "<font color='#54ce8b'><b>" + strPoint.substring(i, i + 1) + "</b></font>";
				} else {
					strShowText1 += strPoint.substring(i, i + 1);
				}
			}

			routePointTv.setText(Html.fromHtml(strShowText1));
		}
		// 整个部分点击事件
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Shows this row's mark at once; other rows update only on the next redraw with a
				// new selected ID.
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
			// Setting the mark on every bind clears a stale mark left on a recycled row.
			selectedIv.setVisibility(View.VISIBLE);
		} else {
			selectedIv.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Stores the key for the next getView calls but does not redraw, so call it before updateList,
	 * which does. The key must be non-null because getView passes it to indexOf.
	 */
	public void setInputKey(String strKey) {
		mStrInputKey = strKey;
	}
}
