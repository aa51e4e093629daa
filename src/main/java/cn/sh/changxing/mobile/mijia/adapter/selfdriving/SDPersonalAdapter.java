/*
 * Backs a list whose first row is a custom-trip form, with a destination field and four
 * travel-duration choices. Each later row shows two routes side by side. getDataCount derives the
 * number of route rows from mList and must run whenever the list changes, which updateData does
 * before notifying. The form's input lives in mDestinations and mDay, so it survives the form row
 * being recycled and rebound. Confirm broadcasts the destination and a min/max day range, clear
 * resets the form and broadcasts a cancel, and tapping a route tile opens SDRouteActivity with
 * that route's id and name.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteListImageInfo;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

import java.util.List;

/**
 *@注释:个人定制adapter
 */
public class SDPersonalAdapter extends BaseAdapter {
	/**
	 * Two view types, the form row and the route row, matching the values returned by
	 * getItemViewType.
	 */
	private static int TYPE_COUNT = 2;
	private static int CONDITIONS = 0;
	private static int ROUTE = 1;
	/**
	 * Number of two-route rows, that is the list size divided by two and rounded up.
	 */
	private int mIndex;
	private Context mContext;
	private List<RouteListImageInfo> mList;
	private static MyLogger logger = MyLogger.getLogger(SDPersonalAdapter.class.getSimpleName());
	// 缓存目的地
	private String mDestinations = "";
	// 保存出行时间
	private String mDay = "";
	// 决定路线列表标题的显示内容
	private boolean mInitFlag;

	/**
	 * The list must be non-null, since getDataCount reads its size at once.
	 */
	public SDPersonalAdapter(Context context, List<RouteListImageInfo> list, boolean initFlag) {
		mContext = context;
		mList = list;
		mInitFlag = initFlag;
		getDataCount();
	}

	/**
	 * 计算路线行数（每行两项）
	 */
	private void getDataCount() {
		int line = mList.size() / 2;
		int mod = mList.size() % 2;
		if (mod != 0) {
			mIndex = line + 1;
		} else {
			mIndex = line;
		}
	}

	@Override
	public int getCount() {
		// One extra row for the form at position 0, so an empty list still shows the form.
		return mIndex + 1;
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
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the form, so a recycled view passed back always has the layout its
		// position needs.
		return position == 0 ? CONDITIONS : ROUTE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only route rows store their image views as tags keyed by view id. For a recycled form
		// row getTag returns null, but the form branch never uses imag1 or imag2.
		LazyImageView imag1 = null, imag2 = null;
		if (convertView == null) {
			int viewType = getItemViewType(position);
			if (viewType == CONDITIONS) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sd_personal_conditions, parent, false);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sd_personal_route, parent, false);
				imag1 = (LazyImageView) convertView.findViewById(R.id.personal_img_1);
				imag2 = (LazyImageView) convertView.findViewById(R.id.personal_img_2);
				convertView.setTag(R.id.personal_img_1, imag1);
				convertView.setTag(R.id.personal_img_2, imag2);
			}
		} else {
			imag1 = (LazyImageView) convertView.getTag(R.id.personal_img_1);
			imag2 = (LazyImageView) convertView.getTag(R.id.personal_img_2);
		}
		// Form row: its views are looked up again on every bind, and its listeners are attached
		// anew, replacing those from earlier binds.
		if (position == 0) {
			final EditText destinations = (EditText) convertView.findViewById(R.id.sd_personal_destinations_value);
			// 出行时间选项
			final TextView day1 = (TextView) convertView.findViewById(R.id.day_select_1);
			final TextView day2 = (TextView) convertView.findViewById(R.id.day_select_2);
			final TextView day3 = (TextView) convertView.findViewById(R.id.day_select_3);
			final TextView day4 = (TextView) convertView.findViewById(R.id.day_select_4);
			// 提交和清除
			Button confirmButton = (Button) convertView.findViewById(R.id.sd_personal_confirm_button);
			Button clearButton = (Button) convertView.findViewById(R.id.sd_personal_clear_button);

			// 显示已经编辑的数据
			destinations.setText(mDestinations);
			// Restores the highlight of the chosen duration by comparing mDay with the four option
			// strings. mDay holds the trimmed text of the tapped option, so the match depends on
			// that text equalling the resource strings.
			if (!StringUtils.isEmpty(mDay)) {
				if (mContext.getResources().getString(R.string.txt_personal_time_1).equals(mDay)) {
					day1.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
				} else if (mContext.getResources().getString(R.string.txt_personal_time_2).equals(mDay)) {
					day2.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
				} else if (mContext.getResources().getString(R.string.txt_personal_time_3).equals(mDay)) {
					day3.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
				} else if (mContext.getResources().getString(R.string.txt_personal_time_4).equals(mDay)) {
					day4.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
				}
			}

			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 隐蔽软键盘
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(destinations.getWindowToken(), 0); // 强制隐藏键盘

					// 广播目的地和出行时间
					Intent intent = new Intent("cn.sh.cx.mijia.personal.confirm");
					String strWhere = destinations.getText().toString();
					String minDay = "";
					String maxDay = "";
					// The destination is saved even when validation then fails, so it reappears
					// when the row is rebound.
					mDestinations = strWhere;
					// An empty destination is reported first, then a missing duration. The
					// broadcast is sent only when both are present.
					if (StringUtils.isEmpty(strWhere)) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_persona_destination_is_null), Toast.LENGTH_SHORT).show();
					} else if (StringUtils.isEmpty(mDay)) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_persona_time_is_null), Toast.LENGTH_SHORT).show();
					} else {
						// Option 1 sends empty min and max values. Options 2 to 4 send 1-3, 4-7
						// and 8-9999. If mDay matches no option, both stay empty.
						if (mContext.getResources().getString(R.string.txt_personal_time_1).equals(mDay)) {
							// 动态定制。就是没有时间
							minDay = "";
							maxDay = "";
						} else if (mContext.getResources().getString(R.string.txt_personal_time_2).equals(mDay)) {
							// 1-3day
							minDay = "1";
							maxDay = "3";
						} else if (mContext.getResources().getString(R.string.txt_personal_time_3).equals(mDay)) {
							// 4-7day
							minDay = "4";
							maxDay = "7";
						} else if (mContext.getResources().getString(R.string.txt_personal_time_4).equals(mDay)) {
							// 8-9999day
							minDay = "8";
							maxDay = "9999";
						}
						intent.putExtra("GO_WHERE", strWhere);
						intent.putExtra("GO_MIN_TIME", minDay);
						intent.putExtra("GO_MAX_TIME", maxDay);
						mContext.sendBroadcast(intent);
					}
				}
			});

			clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 清除屏幕上的数据；/隐藏键盘
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(destinations.getWindowToken(), 0); // 强制隐藏键盘
					// Clears the saved state as well as the views; otherwise a later rebind would
					// restore the old input.
					mDestinations = "";
					mDay = "";

					destinations.setText("");
					day1.setTextColor(mContext.getResources().getColor(R.color.black));
					day2.setTextColor(mContext.getResources().getColor(R.color.black));
					day3.setTextColor(mContext.getResources().getColor(R.color.black));
					day4.setTextColor(mContext.getResources().getColor(R.color.black));

					// 广播取消定制
					Intent intent = new Intent("cn.sh.cx.mijia.personal.cancel");
					mContext.sendBroadcast(intent);
				}
			});

			day1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores this option's trimmed text as the selection, highlights it and turns
					// the other three black. The listeners for day2 to day4 follow the same
					// pattern.
					mDay = day1.getText().toString().trim();
					day1.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
					day2.setTextColor(mContext.getResources().getColor(R.color.black));
					day3.setTextColor(mContext.getResources().getColor(R.color.black));
					day4.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			});
			day2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDay = day2.getText().toString().trim();
					day2.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
					day1.setTextColor(mContext.getResources().getColor(R.color.black));
					day3.setTextColor(mContext.getResources().getColor(R.color.black));
					day4.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			});
			day3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDay = day3.getText().toString().trim();
					day3.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
					day1.setTextColor(mContext.getResources().getColor(R.color.black));
					day2.setTextColor(mContext.getResources().getColor(R.color.black));
					day4.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			});
			day4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDay = day4.getText().toString().trim();
					day4.setTextColor(mContext.getResources().getColor(R.color.common_focus_color));
					day1.setTextColor(mContext.getResources().getColor(R.color.black));
					day2.setTextColor(mContext.getResources().getColor(R.color.black));
					day3.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			});
		} else {

			// Route row r (position 1 or more) shows list items (r-1)*2 on the left and (r-1)*2+1
			// on the right. For example, position 3 shows indexes 4 and 5.
			TextView title = (TextView) convertView.findViewById(R.id.sd_personal_route_title);
			LinearLayout titleLayout = (LinearLayout) convertView.findViewById(R.id.sd_oersibak_riyte_title_layout);
			TextView flag1 = (TextView) convertView.findViewById(R.id.personal_flag_1);
			TextView flag2 = (TextView) convertView.findViewById(R.id.personal_flag_2);
			TextView routeName1 = (TextView) convertView.findViewById(R.id.sd_personal_route_name_1);
			TextView routeName2 = (TextView) convertView.findViewById(R.id.sd_personal_route_name_2);
			final RelativeLayout image1Layout = (RelativeLayout) convertView.findViewById(R.id.sd_personal_module_layout_1);
			final RelativeLayout image2Layout = (RelativeLayout) convertView.findViewById(R.id.sd_personal_module_layout_2);
			// The section title appears only above the first route row.
			if (position == 1) {
				titleLayout.setVisibility(View.VISIBLE);
			} else {
				titleLayout.setVisibility(View.GONE);
			}
			// Both flags are hidden first and shown again below only when the route has a known
			// flag value.
			flag1.setVisibility(View.GONE);
			flag2.setVisibility(View.GONE);
			// mInitFlag picks which title string is shown.
			if (mInitFlag) {
				title.setText(mContext.getResources().getString(R.string.txt_personal_all_person));
			} else {
				title.setText(mContext.getResources().getString(R.string.txt_personal_route));
			}

			// mIndex + 1 - 1 is the last position. With an odd count that row has only a left
			// item: 5 routes give mIndex 3, and at position 3 the left index is 4 while index 5
			// does not exist.
			if (position == mIndex + 1 - 1 && mList.size() % 2 != 0) {
				// 奇数项时最后一行只有一项，隐藏右边的
				imag2.setVisibility(View.GONE);
				flag2.setVisibility(View.GONE);
				routeName2.setVisibility(View.GONE);
				// The empty right slot is disabled so it does not react to taps.
				image2Layout.setEnabled(false);
			} else {
				// The right-hand views are shown again because a recycled row may have had them
				// hidden as a last odd row.
				imag2.setVisibility(View.VISIBLE);
				flag2.setVisibility(View.VISIBLE);
				routeName2.setVisibility(View.VISIBLE);
				image2Layout.setEnabled(true);
				// The label is the route name followed by its duration and a fixed suffix.
				routeName2.setText(mList.get((position - 1) * 2 + 1).getRouteEntity().getRouteName() + mList.get((position - 1) * 2 + 1).getRouteEntity().getRouteDuration() + "\u5929");
				if (mList.size() > (position - 1) * 2 + 1) {
					// 获取资源
					imag2.loadImageById(mList.get((position - 1) * 2 + 1).getRouteEntity().getRouteCoverId(), R.drawable.pic_default, false);
				}
				// Uses the same flag mapping as the other adapter: "1" new, "0" hot, "2" cold,
				// otherwise hidden.
				if ("1".equals(mList.get((position - 1) * 2 + 1).getRouteEntity().getRouteNewFlag())) {
					flag2.setVisibility(View.VISIBLE);
					flag2.setText(mContext.getResources().getString(R.string.txt_route_flag_new));
				} else if ("0".equals(mList.get((position - 1) * 2 + 1).getRouteEntity().getRouteNewFlag())) {
					flag2.setVisibility(View.VISIBLE);
					flag2.setText(mContext.getResources().getString(R.string.txt_route_flag_hot));
				} else if ("2".equals(mList.get((position - 1) * 2 + 1).getRouteEntity().getRouteNewFlag())) {
					flag2.setVisibility(View.VISIBLE);
					flag2.setText(mContext.getResources().getString(R.string.txt_route_flag_cold));
				} else {
					flag2.setText("");
					flag2.setVisibility(View.GONE);
				}

			}

			// 设置位置，为了进入下级页面提供数据
			image1Layout.setTag(position);
			// Both tiles store the row position, and the click handlers read it back to work out
			// which list index was tapped.
			image2Layout.setTag(position);
			routeName1.setText(mList.get((position - 1) * 2).getRouteEntity().getRouteName() + mList.get((position - 1) * 2).getRouteEntity().getRouteDuration() + "\u5929");
			if (mList.size() > (position - 1) * 2) {
				// 获取资源
				imag1.loadImageById(mList.get((position - 1) * 2).getRouteEntity().getRouteCoverId(), R.drawable.pic_default, false);
			}
			if ("1".equals(mList.get((position - 1) * 2).getRouteEntity().getRouteNewFlag())) {
				flag1.setVisibility(View.VISIBLE);
				flag1.setText(mContext.getResources().getString(R.string.txt_route_flag_new));
			} else if ("0".equals(mList.get((position - 1) * 2).getRouteEntity().getRouteNewFlag())) {
				flag1.setVisibility(View.VISIBLE);
				flag1.setText(mContext.getResources().getString(R.string.txt_route_flag_hot));
			} else if ("2".equals(mList.get((position - 1) * 2).getRouteEntity().getRouteNewFlag())) {
				flag1.setVisibility(View.VISIBLE);
				flag1.setText(mContext.getResources().getString(R.string.txt_route_flag_cold));
			} else {
				flag1.setText("");
				flag1.setVisibility(View.GONE);
			}
			// The left tile opens the route screen for the even index (position-1)*2.
			image1Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 获取位置
					int position = (Integer) image1Layout.getTag();
					RouteEntity entity = mList.get((position - 1) * 2).getRouteEntity();
					Intent intent = new Intent(mContext, SDRouteActivity.class);
					intent.putExtra("ROUTEID", entity.getRouteId());
					intent.putExtra("ROUTENAME", entity.getRouteName());
					mContext.startActivity(intent);
				}
			});
			// The right tile uses the odd index (position-1)*2+1.
			image2Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 获取位置
					int position = (Integer) image2Layout.getTag();
					RouteEntity entity = mList.get((position - 1) * 2 + 1).getRouteEntity();
					Intent intent = new Intent(mContext, SDRouteActivity.class);
					intent.putExtra("ROUTEID", entity.getRouteId());
					intent.putExtra("ROUTENAME", entity.getRouteName());
					mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * 更新数据并刷新显示
	 * @param list
	 * @param initFlag
	 */
	public void updateData(List<RouteListImageInfo> list, boolean initFlag) {
		// Replaces the list and the title choice, then recomputes mIndex before notifying so the
		// new row count is used. The form input in mDestinations and mDay is kept.
		mList = list;
		mInitFlag = initFlag;
		getDataCount();
		getCount();
		notifyDataSetChanged();
	}

}
