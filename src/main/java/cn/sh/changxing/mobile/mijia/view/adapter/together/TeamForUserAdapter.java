/*
 * Adapts a list of together entries to rows inflated from a layout that the caller chooses, and
 * fills each row's start and end times and route description. getView inflates a row only when no
 * recycled view is passed, then always rebinds it through initViewItem, which looks up each child
 * view again on every bind. A listener for row controls can be stored through
 * setReqResultListener. Its interface declares callbacks for the together button, comments,
 * details, the avatar and an image strip.
 */
package cn.sh.changxing.mobile.mijia.view.adapter.together;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;

import java.util.List;

public class TeamForUserAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private IOnClickListViewControlsListener mIOnClickListViewControlsListener;
	private Context mContext;
	private List<TogetherUIEntity> mTogetherList;
	private int mResId;

	/**
	 * ListView事件监听
	 */
	public interface IOnClickListViewControlsListener {

		void onClickTogetherBtn(TogetherUIEntity togetherUIEntity);

		// 评论按钮
		void onClickTogetherCommentsBtn(TogetherUIEntity togetherUIEntity);

		// 查看详情
		void onClickDetail(TogetherUIEntity togetherUIEntity);

		// 点击头像
		void onClickUserInfoIco(TogetherUIEntity togetherUIEntity);

		// 需要替换的图片地址hsv
		void onClickTogetherHSV(String path);
	}

	/**
	 * Stores the listener for row-control events, and a later call replaces the earlier one.
	 */
	public void setReqResultListener(
			IOnClickListViewControlsListener mIOnClickListener) {
		this.mIOnClickListViewControlsListener = mIOnClickListener;
	}

	public TeamForUserAdapter(Context context,
			List<TogetherUIEntity> list_data, int resource) {
		this.mContext = context;
		this.mTogetherList = list_data;
		this.mResId = resource;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, because size() is called on it
		// directly.
		return mTogetherList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTogetherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TogetherUIEntity together = mTogetherList.get(position);

		View new_view = convertView;

		// A recycled view is reused as it is, with no holder. There is a single view type, so
		// every row shares the same layout.
		if (convertView == null) {

			new_view = mInflater.inflate(mResId, parent, false);
		}

		initViewItem(new_view, together, position);

		return new_view;
	}

	private void initViewItem(View itemView, TogetherUIEntity t,
			final int position) {

		final LinearLayout llListItemLayout = (LinearLayout) itemView
				.findViewById(R.id.together_list_user_view_item);
		TextView mTimeBegin = (TextView) itemView
				.findViewById(R.id.txt_begin_user_team_time);// 起始时间
		TextView mTimeEnd = (TextView) itemView
				.findViewById(R.id.txt_end_user_team_time);// 结束时间
		TextView mRouteComment = (TextView) itemView
				.findViewById(R.id.txt_user_team_line_description);// 旅程描述

		ImageView isHsvDetail = (ImageView) itemView
				.findViewById(R.id.imb_user_team_detail);// 是否有hsv的ImageView

		HorizontalScrollView mFragmentDiscusshsv = (HorizontalScrollView) itemView
				.findViewById(R.id.hsv_discuss_user_team_image_list);// 需要替换的hsv
		LinearLayout mFragmentDiscusshsvLayout = (LinearLayout) itemView
				.findViewById(R.id.ll_discuss_user_team_image);// 需要替换的hsv的布局
		// A missing publisher gives an empty nickname instead of a null.
		final String account;
		if (t.getPublisher() != null) {
			account = t.getPublisher().getNickName();
		} else {
			account = "";
		}
		// Both route times go through DateUtils.getMateTime before display, while the description
		// is set unchanged.
		mTimeBegin.setText(DateUtils.getMateTime(t.getRouteStartTime()));
		mTimeEnd.setText(DateUtils.getMateTime(t.getRouteEndTime()));
		mRouteComment.setText(t.getRouteDescription());
		// The address is taken as it is, without being used as a format pattern.
		// getMyLoaction() must not return null.
		final String address = t.getMyLoaction().getAddress();

		if (t.getRouteDescriptionImage() != null) {
			t.getRouteDescriptionImage().isEmpty();// 旅程是否有图片
		}

	}

}
