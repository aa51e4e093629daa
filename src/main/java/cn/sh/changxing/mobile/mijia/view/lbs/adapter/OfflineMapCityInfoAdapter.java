/*
 * Drives an expandable list of offline map cities from a list of DataModel groups. Each group's
 * type decides its row. A title row has its own layout, while province and city rows share one
 * layout and differ only in which views bindProvinceView or bindCityView show. A province's
 * children are city rows. The static helpers for status text, size, city binding and broadcasts
 * are reused by the local list and search result adapters, so changes here affect those lists too.
 * Buttons never start a download themselves; they send a broadcast to the offline map screen.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.lbs.OfflineMapDownloadFragment.DataModel;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.MapDownloadCityInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 离线地图城市列表：分组为标题行(type 1)、城市行(type 0)和省份行(type 2)，省份展开后为其下的城市。
 * <p/>
 * 城市行未下载时显示“下载”按钮，点击后以广播通知离线地图画面开始下载；已在下载列表中的城市显示下载状态。
 */
public class OfflineMapCityInfoAdapter extends BaseExpandableListAdapter {

    /** 离线地图画面接收的广播 */
    static final String ACTION_START_DOWNLOAD = "cn.sh.sis.bdnavi.map.startdownload";

    /** 下载状态：1 下载中，2 等待下载，3 已暂停，4 已完成，其他为出错 */
    static final int STATUS_DOWNLOADING = 1;
    /**
     * Only these four values and STATUS_DOWNLOADING get their own text; any other status shows the
     * error text in getStatusText.
     */
    static final int STATUS_WAITING = 2;
    static final int STATUS_SUSPENDED = 3;
    static final int STATUS_FINISHED = 4;

    /**
     * Group types as stored in DataModel.type; any other value, such as 0, is bound as a city row.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_PROVINCE = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced, not copied, by setData, so the adapter reads the caller's list directly.
     */
    private List<DataModel> mData = new ArrayList<DataModel>();

    public OfflineMapCityInfoAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<DataModel> data) {
        // A null list becomes empty so the count methods need no null checks; setData does not
        // notify the list, so the caller must call notifyDataSetChanged.
        mData = (data == null) ? new ArrayList<DataModel>() : data;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a child list, such as a title row or a city row, reports zero children.
        List<MapDownloadCityInfoEntity> childList = mData.get(groupPosition).childList;
        return childList == null ? 0 : childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check here, unlike getChildrenCount; the list only asks for children it was told
        // exist.
        return mData.get(groupPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as IDs, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        // One view type for title rows and one for the layout shared by province and city rows, so
        // the convertView given to getGroupView always has the matching layout.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Maps the title type to 0 and every other type to 1; the result must stay below
        // getGroupTypeCount.
        return mData.get(groupPosition).type == TYPE_TITLE ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        DataModel model = mData.get(groupPosition);
        if (model.type == TYPE_TITLE) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_lbs_offline_map_city_title,
                        parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.offline_map_city_title);
            // A title row shows the title field of the group's parent entity.
            title.setText(model.parent.title);
            return convertView;
        }
        // Province and city rows share this layout, so a recycled view may come from either kind
        // and each binder has to set every view it uses again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_lbs_offline_map_city_info, parent,
                    false);
        }
        if (model.type == TYPE_PROVINCE) {
            // isExpanded chooses between the collapse and expand labels.
            bindProvinceView(convertView, model.parent, isExpanded);
        } else {
            bindCityView(mContext, convertView, model.parent);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_lbs_offline_map_city_info, parent,
                    false);
        }
        // Children are always cities and are bound with the same helper as top-level city rows.
        bindCityView(mContext, convertView,
                mData.get(groupPosition).childList.get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows react only through their own buttons, not by being selected.
        return false;
    }

    /**
     * 省份行：显示已下载的城市数，没有下载按钮，右侧为展开/收起
     */
    private void bindProvinceView(View view, MapDownloadCityInfoEntity province,
            boolean isExpanded) {
        TextView name = (TextView) view.findViewById(R.id.offline_map_city_name);
        TextView size = (TextView) view.findViewById(R.id.offline_map_city_size);
        TextView status = (TextView) view.findViewById(R.id.offline_map_city_status);
        TextView download = (TextView) view.findViewById(R.id.offline_map_city_download);
        TextView expand = (TextView) view.findViewById(R.id.offline_map_city_expand);

        name.setText(province.cityName);
        size.setText(formatSize(province.size));
        // The downloaded count is shown only when it is positive; otherwise the status view is
        // hidden, which also clears text left over from a recycled row.
        if (province.childDownloadedCount > 0) {
            status.setVisibility(View.VISIBLE);
            status.setText(mContext.getString(R.string.lbs_offline_map_province_downloaded,
                    province.childDownloadedCount));
        } else {
            status.setVisibility(View.GONE);
        }
        // A province row never shows the download button.
        download.setVisibility(View.GONE);
        expand.setVisibility(View.VISIBLE);
        expand.setText(isExpanded ? R.string.lbs_offline_map_collapse : R.string.lbs_offline_map_expand);
    }

    /**
     * 城市行：未下载的城市显示“下载”按钮，已在下载列表中的城市显示状态
     */
    static void bindCityView(final Context context, View view,
            final MapDownloadCityInfoEntity entity) {
        // Static so that the search result adapter can reuse it; it needs only a view that
        // contains the ids looked up below.
        TextView name = (TextView) view.findViewById(R.id.offline_map_city_name);
        TextView size = (TextView) view.findViewById(R.id.offline_map_city_size);
        final TextView status = (TextView) view.findViewById(R.id.offline_map_city_status);
        final TextView download = (TextView) view.findViewById(R.id.offline_map_city_download);
        TextView expand = (TextView) view.findViewById(R.id.offline_map_city_expand);

        name.setText(entity.cityName);
        size.setText(formatSize(entity.size));
        expand.setVisibility(View.GONE);
        // isInUpdate means the city is already in the download list, so the status text takes the
        // place of the button.
        if (entity.isInUpdate) {
            status.setVisibility(View.VISIBLE);
            status.setText(getStatusText(context, entity));
            download.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so a recycled view always acts on the entity it
            // currently shows.
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen starts the download in response to this broadcast; the changes
                    // below only update this row.
                    sendOfflineBroadcast(context, ACTION_START_DOWNLOAD, entity);
                    // 下载由画面开始，这里先显示为等待下载，避免重复点击
                    entity.isInUpdate = true;
                    // Marking the entity, not just the view, keeps the waiting state if the row is
                    // rebound before the screen reports progress.
                    entity.status = STATUS_WAITING;
                    download.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    status.setText(getStatusText(context, entity));
                }
            });
        }
    }

    /**
     * 下载状态的显示文字
     */
    static String getStatusText(Context context, MapDownloadCityInfoEntity entity) {
        // An available update takes precedence over every download status.
        if (entity.update) {
            return context.getString(R.string.lbs_offline_map_status_update);
        }
        switch (entity.status) {
        case STATUS_DOWNLOADING:
            // The downloading and suspended texts format entity.ratio into the string; the other
            // texts take no argument.
            return context.getString(R.string.lbs_offline_map_status_downloading, entity.ratio);
        case STATUS_WAITING:
            return context.getString(R.string.lbs_offline_map_status_waiting);
        case STATUS_SUSPENDED:
            return context.getString(R.string.lbs_offline_map_status_suspended, entity.ratio);
        case STATUS_FINISHED:
            return context.getString(R.string.lbs_offline_map_status_finished);
        default:
            return context.getString(R.string.lbs_offline_map_status_error);
        }
    }

    /**
     * 字节数显示为兆字节，如 "12.3M"
     */
    static String formatSize(int size) {
        // Divides bytes by 1048576 and keeps one decimal in the device locale; for example,
        // 12897484 becomes 12.3M.
        return String.format(Locale.getDefault(), "%.1fM", size / (1024f * 1024f));
    }

    /**
     * 以本应用内的广播通知离线地图画面，附带城市id和名称
     */
    static void sendOfflineBroadcast(Context context, String action, MapDownloadCityInfoEntity entity) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        // Receivers read the city from the extras cityID and cityName.
        intent.putExtra("cityID", entity.cityId);
        intent.putExtra("cityName", entity.cityName);
        context.sendBroadcast(intent);
    }
}
