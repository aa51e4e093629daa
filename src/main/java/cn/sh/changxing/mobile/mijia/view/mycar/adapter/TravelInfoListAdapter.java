/*
 * Binds MyCarTravelInfo items to trip rows showing a time range and the start and end addresses.
 * Raw times are parsed, formatted with a pattern from the string resources, and then shortened.
 * The end time loses its date when both ends share the same first ten formatted characters. The
 * begin time loses its first five characters when it falls in the current year. Row views are
 * reused through a ViewHolder stored as the view's tag, and setData both replaces the list and
 * refreshes it.
 */
package cn.sh.changxing.mobile.mijia.view.mycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarTravelInfo;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;

import com.baidu.navisdk.util.common.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * “我的行程”列表的适配器类
 */
public class TravelInfoListAdapter extends BaseAdapter {
    
    private Context mContext = null;
    
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<MyCarTravelInfo> mDataList = null;
    
    public TravelInfoListAdapter(Context context,
            List<MyCarTravelInfo> list) {
        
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
        
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder mViewHolder = null;
        // Child views are looked up once per inflated row and cached in the tag's ViewHolder for
        // reuse.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mycar_travel, parent, false);
            mViewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_mycar_travel_time);
            mViewHolder.mBeginAddrTv = (TextView) convertView.findViewById(R.id.tv_mycar_travel_frag_start_addr);
            mViewHolder.mEndAddrTv = (TextView) convertView.findViewById(R.id.tv_mycar_travel_frag_end_addr);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        
        MyCarTravelInfo info = mDataList.get(position);
        
        // Times are parsed from the raw form yyyyMMdd HHmmss; when parsing gives null the
        // formatted text stays empty instead of being filled.
        Date beginTimeDate = DateUtils.getDateFromString(info.getBeginTime(), "yyyyMMdd HHmmss");
        String beginTimeStr = "";
        if (beginTimeDate != null) {
            beginTimeStr = DateUtils.getStringFromDate(beginTimeDate, mContext.getResources().getString(R.string.mycar_time_date));
        }

        Date endTimeDate = DateUtils.getDateFromString(info.getEndTime(), "yyyyMMdd HHmmss");
        String endTimeStr = "";
        if (endTimeDate != null) {
            endTimeStr = DateUtils.getStringFromDate(endTimeDate, mContext.getResources().getString(R.string.mycar_time_date));
        }
        
        // Both formatted times must be non-empty before their first ten characters are compared;
        // when those match, the end time is cut down to HH:mm so a trip within one day does not
        // repeat its date, and with a pattern such as yyyy-MM-dd HH:mm those ten characters are
        // exactly the date.
        if (StringUtils.isNotEmpty(beginTimeStr) && StringUtils.isNotEmpty(endTimeStr)
                && beginTimeStr.substring(0, 10).equals(endTimeStr.substring(0, 10))) {
            endTimeStr = DateUtils.getStringFromDate(endTimeDate, "HH:mm");
        }
        
        StringBuffer sb = new StringBuffer();
        String curent = DateUtils.getStringFromDate(new Date(), "yyyy");
        // The year test matches the raw begin string, whose first four characters are the year,
        // against the current year; a match drops the first five formatted characters, which for a
        // pattern starting with yyyy- removes the year and its separator. When the begin time did
        // not parse, the else branch appends an empty string, so the text starts with ~.
        if (StringUtils.isNotEmpty(beginTimeStr) && info.getBeginTime().startsWith(curent)) {
            sb.append(beginTimeStr.substring(5));
            sb.append("~");
        } else {
            sb.append(beginTimeStr);
            sb.append("~");
        }
        sb.append(endTimeStr);
        
        mViewHolder.mTimeTv.setText(sb);
        mViewHolder.mBeginAddrTv.setText(info.getBeginAddress());
        mViewHolder.mEndAddrTv.setText(info.getEndAddress());
        
        return convertView;
    }
    
    /**
     * 设置数据。
     * @param list
     */
    public void setData(List<MyCarTravelInfo> list) {
        
        mDataList = list;
        // Unlike the car list adapter, replacing the data here refreshes the list at once.
        notifyDataSetChanged();
    }
    
    /**
     * 为了提高效率，列表项的可视组件保存在ViewHolder内。
     */
    class ViewHolder {
        
        /** 行程的时间 **/
        TextView mTimeTv;
        
        /** 起点地址 **/
        TextView mBeginAddrTv;

        /** 终点地址 **/
        TextView mEndAddrTv;
    }

}
