/*
 * Supplies list rows for recommended routes. setDataList stores the caller's list and triggers a
 * redraw, and getCount sizes the list from it. getView inflates or reuses a row, then fills its
 * cover image, name and flag label from the route at that position.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.List;

public class RecommendRouteAdapter extends BaseAdapter
{

	private Context mContext;

	private List<RouteEntity> mDataList;

	public RecommendRouteAdapter(Context context)
	{
		mContext = context;
	}

	/**
	 * Keeps a reference to the given list and notifies observers, so the list view asks again for
	 * getCount and getView.
	 */
	public void setDataList(List<RouteEntity> dataList)
	{
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A recycled row carries its ViewHolder in its tag, so findViewById runs only once for
		// each inflated row.
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater mInfalter = LayoutInflater.from(mContext);
			convertView = mInfalter.inflate(R.layout.item_home_recommend_route, null);
			holder.mImage = (LazyImageView) convertView.findViewById(R.id.item_home_recommend_route_image);
			holder.mName = (TextView) convertView.findViewById(R.id.item_home_recommend_route_name);
			holder.mFlag = (TextView) convertView.findViewById(R.id.item_home_recommend_route_flag);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		RouteEntity data = mDataList.get(position);
		holder.mImage.loadImageById(data.getRouteCoverId(), R.drawable.pic_default, false);
		holder.mName.setText(data.getRouteName());
		// "1" shows the new label, "0" hot and "2" cold. Any other value, null included, clears
		// and hides the label so a recycled row does not keep the previous route's flag.
		if ("1".equals(data.getRouteNewFlag()))
		{
			holder.mFlag.setVisibility(View.VISIBLE);
			holder.mFlag.setText(mContext.getResources().getString(R.string.txt_route_flag_new));
		}
		else if ("0".equals(data.getRouteNewFlag()))
		{
			holder.mFlag.setVisibility(View.VISIBLE);
			holder.mFlag.setText(mContext.getResources().getString(R.string.txt_route_flag_hot));
		}
		else if ("2".equals(data.getRouteNewFlag()))
		{
			holder.mFlag.setVisibility(View.VISIBLE);
			holder.mFlag.setText(mContext.getResources().getString(R.string.txt_route_flag_cold));
		}
		else
		{
			holder.mFlag.setText("");
			holder.mFlag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the three child views of one row between binds.
	 */
	private class ViewHolder
	{
		LazyImageView mImage;

		TextView mName;

		TextView mFlag;
	}
}
