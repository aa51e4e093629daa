/*
 * Shows license plate regions, one row each, with the short name and the region name taken from a
 * LicenseBelongEntity. Rows are recycled through a view holder stored in the view's tag, so each
 * text view is looked up only once per inflated row.
 */
package cn.sh.changxing.mobile.mijia.view.mycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.model.mycar.LicenseBelongEntity;

import java.util.List;

/**
 * 车牌归属地列表的适配器类：每行显示简称和地区名。
 * 
 */
public class LicenseBelongListAdapter extends BaseAdapter {

    private Context mContext = null;

    /**
     * Kept as given; a null list gives a count of 0, and getItem and getView are only called for
     * counted rows.
     */
    private List<LicenseBelongEntity> mDataList = null;

    public LicenseBelongListAdapter(Context context, List<LicenseBelongEntity> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // The parent is passed for layout parameters but the row is not attached, because the
            // list adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_mycar_license_belong, parent, false);
            mViewHolder.shortName = (TextView) convertView
                    .findViewById(R.id.txt_mycar_license_belong_short_name);
            mViewHolder.cityName = (TextView) convertView
                    .findViewById(R.id.txt_mycar_license_belong_city_name);
            // Storing the holder in the tag lets a recycled view skip findViewById.
            convertView.setTag(mViewHolder);
        } else {
            // Every convertView here was created above with a ViewHolder tag, which is what makes
            // this cast hold.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        LicenseBelongEntity info = mDataList.get(position);
        mViewHolder.shortName.setText(info.getCityShortName());
        mViewHolder.cityName.setText(info.getCityName());
        return convertView;
    }

    /**
     * Caches the two text views of one row.
     */
    private final class ViewHolder {
        TextView shortName;
        TextView cityName;
    }
}
