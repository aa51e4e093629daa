/*
 * Feeds a ListView with account-info rows of three kinds: a head-picture row, an empty spacer row
 * and a normal label-and-detail row. getItemViewType picks the kind from each DataModel's flags.
 * getView inflates the matching layout once and caches its widgets in a ViewHolder tag. On every
 * bind it fills the label and the widget specific to that kind.
 */
package cn.sh.changxing.mobile.mijia.view.login.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoListviewAdapter extends BaseAdapter {

	/** 头像Item */
	private static final int VIEW_TYPE_PIC = 0;
	/** 空Item */
	private static final int VIEW_TYPE_EMPTY = 1;
	/** 正常的显示Item */
	private static final int VIEW_TYPE_NORMAL = 2;
	/**
	 * Written only when a new row view is inflated, to pick its layout; rebinding a recycled view
	 * never reads it.
	 */
	private int viewType = 0;

	private Context mContext;
	private List<DataModel> mListData = new ArrayList<DataModel>();

	public static class DataModel {

		/** 头像底图 */
		public Drawable headDraw;

		/** ListView左边描述的文字 资源ID */
		public int labelResId;

		/** ListView右边详细内容的文字 */
		public String detail;

		/** 头像Item */
		public boolean isHeadPicData = false;

		/** 是否是空Item */
		public boolean isEmpty = false;

	}

	/**
	 * Keeps the caller's list itself, so rows follow later edits to that list.
	 */
	public AccountInfoListviewAdapter(Context context, List<DataModel> listData) {
		mContext = context;
		mListData = listData;
	}

	@Override
	public int getViewTypeCount() {
		// Covers the three type values 0 to 2 from getItemViewType, so the list hands back only
		// recycled views of the same kind.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// isHeadPicData is checked first, so a row with both flags set is shown as the head
		// picture.
		DataModel model = mListData.get(position);
		return model.isHeadPicData ? VIEW_TYPE_PIC
				: (model.isEmpty ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL);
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			viewType = getItemViewType(position);

			holder = new ViewHolder();

			if (viewType == VIEW_TYPE_PIC) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_login_account_info_head_pic, parent,
						false);
				holder.tvLabel = (TextView) convertView
						.findViewById(R.id.tv_login_account_info_head_description);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_login_account_info_head_detail);
			} else if (viewType == VIEW_TYPE_EMPTY) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_login_account_info_empty, parent,
						false);
				holder.tvLabel = (TextView) convertView
						.findViewById(R.id.tv_login_account_info_empty_description);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_login_account_info_nomal, parent,
						false);
				holder.tvLabel = (TextView) convertView
						.findViewById(R.id.tv_login_account_info_description);
				holder.tvDetail = (TextView) convertView
						.findViewById(R.id.tv_login_account_info_detail);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// labelResId is a string resource ID, so every row, empty or not, needs a valid one.
		holder.tvLabel.setText(mListData.get(position).labelResId);

		if (mListData.get(position).isHeadPicData) {
			// imageView exists only in head holders and tvDetail only in normal holders, hence the
			// null checks.
			if (holder.imageView != null) {
				holder.imageView
						.setBackgroundDrawable(mListData.get(position).headDraw);
			}
		} else {
			if (!mListData.get(position).isEmpty) {
				if (holder.tvDetail != null) {
					holder.tvDetail.setText(mListData.get(position).detail);
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// The fourth row (index 3) is never clickable, whatever it holds; every other row defers
		// to BaseAdapter.
		if (position == 3) {
			return false;
		}
		return super.isEnabled(position);
	}

	final class ViewHolder {

		TextView tvLabel;
		TextView tvDetail;
		ImageView imageView;
	}

}
