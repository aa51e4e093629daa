/*
 * Supplies a grid menu built at construction from two resource arrays, one of icon ids and one of
 * labels, paired by index. Each cell shows its icon as a background and its label. The static
 * index constants name positions in those arrays, so they hold only while the array order matches.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图菜单栏Adapter
 */
public class MapMenuGridViewAdapter extends BaseAdapter {

    private List<MapMenuDataModel> mListMapMenuItem;

    private Context mContext;

    /**
     * These positions follow the entry order of the lbs_map_menu_bar arrays.
     */
    public static final int INDEX_OF_AROUND_POI_ITEM_OF_MAP_MENU = 0;

    public static final int INDEX_OF_GUIDE_ITEM_OF_MAP_MENU = 1;

    public static final int INDEX_OF_FAVORITE_POI_ITEM_OF_MAP_MENU = 2;

    public static final int INDEX_OF_MAP_SETTING_ITEM_OF_MAP_MENU = 3;

    public MapMenuGridViewAdapter(Context context) {
        mContext = context;
        initMapMenuItemData();
    }

    private void initMapMenuItemData() {
        int[] mapMenuIconIds = ResourceUtils.getIntArrayRescId(mContext,
                R.array.lbs_map_menu_bar_icons);
        String[] mapMenuLabels = ResourceUtils.getStringArrayRescId(mContext,
                R.array.lbs_map_menu_bar_labels);
        mListMapMenuItem = new ArrayList<MapMenuGridViewAdapter.MapMenuDataModel>(
                mapMenuIconIds.length);

        MapMenuDataModel model = null;
        // The loop runs over the icon array's length, so the label array needs at least as many
        // entries.
        for (int idx = 0; idx < mapMenuIconIds.length; idx++) {
            model = new MapMenuDataModel();
            model.picId = mapMenuIconIds[idx];
            model.label = mapMenuLabels[idx];
            mListMapMenuItem.add(model);
        }
    }

    @Override
    public int getCount() {
        return mListMapMenuItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListMapMenuItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflates only when no view is being recycled and keeps the child lookups in a holder in
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_item_lbs_map_menu_info, parent, false);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.img_lbs_map_menu_icon);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.tv_lbs_map_menu_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is applied as the view's background resource, not as its image source.
        holder.img.setBackgroundResource(mListMapMenuItem.get(position).picId);
        holder.tv.setText(mListMapMenuItem.get(position).label);

        return convertView;
    }

    /**
     * 菜单项数据
     */
    private class MapMenuDataModel {

        int picId;

        String label;
    }

    final class ViewHolder {

        ImageView img;

        TextView tv;
    }
}
