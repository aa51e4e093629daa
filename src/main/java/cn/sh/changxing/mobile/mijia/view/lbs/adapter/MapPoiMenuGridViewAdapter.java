/*
 * Supplies the menu grid for a selected point of interest. Items are built from three index-paired
 * resource arrays: normal icons, icons for an already favorited point, and labels. One flag
 * chooses which icon set every cell shows, and a per-item enabled flag lets the AdapterView refuse
 * clicks on disabled cells. setIsFavoritedPoiValue and setMenuEnabled only change state; the grid
 * shows the change the next time getView runs.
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
 * 地图POI菜单栏Adapter
 */
public class MapPoiMenuGridViewAdapter extends BaseAdapter {

    private List<MapPoiMenuDataModel> mListMapPoiMenuItem;

    private Context mContext;

    public static final int INDEX_OF_AROUND_POI_ITEM_OF_MAP_POI_MENU = 0;

    public static final int INDEX_OF_SHARE_ITEM_OF_MAP_POI_MENU = 1;

    public static final int INDEX_OF_FAVORITE_POI_ITEM_OF_MAP_POI_MENU = 2;

    public static final int INDEX_OF_MAP_START_OFF_ITEM_OF_MAP_POI_MENU = 3;

    /**
     * Starts false, set from the constructor, so normal icons show until a caller changes it.
     */
    private boolean mIsFavoritedPoi;

    public MapPoiMenuGridViewAdapter(Context context) {
        mContext = context;
        initMapPoiMenuItemData();
        setIsFavoritedPoiValue(false);
    }

    private void initMapPoiMenuItemData() {
        int[] mapMenuIconIds = ResourceUtils.getIntArrayRescId(mContext,
                R.array.lbs_map_poi_menu_bar_icons);

        int[] mapFavoritedMenuIconIds = ResourceUtils.getIntArrayRescId(mContext,
                R.array.lbs_map_favorited_poi_menu_bar_icons);

        String[] mapMenuLabels = ResourceUtils.getStringArrayRescId(mContext,
                R.array.lbs_map_poi_menu_bar_labels);
        mListMapPoiMenuItem = new ArrayList<MapPoiMenuGridViewAdapter.MapPoiMenuDataModel>(
                mapMenuIconIds.length);

        MapPoiMenuDataModel model = null;
        // Icons, favorited icons and labels are read at the same idx. The last two arrays need at
        // least as many entries as the icon array, and every item starts enabled.
        for (int idx = 0; idx < mapMenuIconIds.length; idx++) {
            model = new MapPoiMenuDataModel();
            model.picId = mapMenuIconIds[idx];
            model.favoritedPicId = mapFavoritedMenuIconIds[idx];
            model.label = mapMenuLabels[idx];
            model.enabled = true;
            mListMapPoiMenuItem.add(model);
        }
    }

    @Override
    public int getCount() {
        return mListMapPoiMenuItem.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Reports each item's own flag, so a disabled cell does not respond to clicks.
        return mListMapPoiMenuItem.get(position).enabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the AdapterView call isEnabled for each position instead of
        // assuming every item is enabled.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return mListMapPoiMenuItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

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

        // A single flag covers the whole grid, so every cell switches icon set together.
        if (!isFavoritedPoi()) {
            holder.img.setBackgroundResource(mListMapPoiMenuItem.get(position).picId);
        } else {
            holder.img.setBackgroundResource(mListMapPoiMenuItem.get(position).favoritedPicId);
        }
        holder.tv.setText(mListMapPoiMenuItem.get(position).label);

        // The flag is applied to the icon, the label and the cell, so the whole cell takes its
        // disabled state.
        boolean itemEnabled = mListMapPoiMenuItem.get(position).enabled;
        holder.img.setEnabled(itemEnabled);
        holder.tv.setEnabled(itemEnabled);

        convertView.setEnabled(itemEnabled);
        return convertView;
    }

    /**
     * Ignores indexes outside the list and changes the flag while holding a lock on the list. The
     * grid is not refreshed here.
     */
    public void setMenuEnabled(int index, boolean enabled) {
        if (mListMapPoiMenuItem != null) {
            synchronized (mListMapPoiMenuItem) {
                if (index >= 0 && index < mListMapPoiMenuItem.size()) {
                    MapPoiMenuDataModel model = mListMapPoiMenuItem.get(index);
                    model.enabled = enabled;
                }
            }
        }
    }

    public void setIsFavoritedPoiValue(boolean flag) {
        mIsFavoritedPoi = flag;
    }

    public boolean isFavoritedPoi() {
        return mIsFavoritedPoi;
    }

    /**
     * 菜单项数据
     */
    private class MapPoiMenuDataModel {

        int picId;

        int favoritedPicId;

        String label;

        boolean enabled;
    }

    final class ViewHolder {

        ImageView img;

        TextView tv;
    }
}
