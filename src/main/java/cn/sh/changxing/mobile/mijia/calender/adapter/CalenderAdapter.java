/*
 * Backs a list of month rows starting at the month of startDate, where each row shows a year-month
 * title and a grid filled by a new DateAdapter for that month. Row position is an offset in months
 * from startDate, turned into a year and a 1-based month by getYear and getMonth. Taps on grid
 * cells go through one shared listener. It passes date cells not earlier than startDate to the
 * OnCalenderSelectListener given to the constructor.
 */
package cn.sh.changxing.mobile.mijia.calender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.calender.CalenderItem;

import java.util.Calendar;

/**
 * 最外层日历列表的单项数据
 * 以Gridview填充当前月所有的日期数据。
 */
public class CalenderAdapter extends BaseAdapter{

    private Context mContext;

    private OnCalenderSelectListener mCalenderSelectListener;

    private Calendar startDate;
    /**
     * Passed unchanged to every DateAdapter, where it makes the cell for startDate's own day show
     * the start label.
     */
    private boolean isEnd = false;

    public CalenderAdapter(Context context, OnCalenderSelectListener calenderSelectListener, Calendar time, boolean isEnd){
        this.mContext = context;
        this.mCalenderSelectListener = calenderSelectListener;
        this.startDate = time;
        this.isEnd = isEnd;
    }

    //加载多少个月的日历数据
    public int getCount() {
        // Fixed at 120 rows, so the list covers ten years of months counted from startDate's
        // month.
        return 10 * 12;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    //加载相应月份的日历视图
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aclender_list, null);
            mHolder.mTitle = (TextView)convertView.findViewById(R.id.item_calender_title);
            mHolder.mGrid = (GridView)convertView.findViewById(R.id.item_calender_grid);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)convertView.getTag();
        }

        mHolder.mTitle.setText(this.getTitle(position));
        // A new DateAdapter is built on every bind, so a recycled row never keeps the previous
        // month's cells.
        mHolder.mGrid.setAdapter(new DateAdapter(mContext, position, startDate, isEnd));
        mHolder.mGrid.setOnItemClickListener(mGridOnItemClickListener);
        return convertView;
    }

    /**
     * 获取年月形式标题
     * @param position
     * @return
     */
    private String getTitle(int position)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getYear(position));
        builder.append("年");
        builder.append(this.getMonth(position));
        builder.append("月");
        return builder.toString();
    }

    /**
     * 获取年
     * @param position
     * @return
     */
    private int getYear(int position)
    {
        int year = startDate.get(Calendar.YEAR);
        // Zero-based month plus offset, divided by 12, gives the years to carry. Example: starting
        // in November (10), position 14 gives 24, so the year goes up by 2.
        int monthAdd = startDate.get(Calendar.MONTH) + position;
        if (monthAdd >= 12)
        {
            year = year + monthAdd / 12;
        }
        return year;
    }

    /**
     * 获取月
     * @param position
     * @return
     */
    private int getMonth(int position)
    {
        int month = startDate.get(Calendar.MONTH) + 1;
        // Example: starting in November, position 3 gives 11 + 3 = 14, then (14 - 12) % 12 = 2,
        // which is February; a remainder of 0 stands for December.
        int shouldThisMonth = position + month;
        if (shouldThisMonth < 13)
        {
            month = shouldThisMonth;
        }
        else
        {
            int theMonth = (shouldThisMonth - 12) % 12;
            if (theMonth == 0)
            {
                theMonth = 12;
            }
            month = theMonth;
        }
        return month;
    }

    private class ViewHolder {
        TextView mTitle;
        GridView mGrid;
    }

    //相应日历数据的点击监听，早于开始日期的日期不可选
    AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only date cells have year, month and day set, so the type check must come before the
            // parsing below.
            CalenderItem item = (CalenderItem)parent.getItemAtPosition(position);
            if (item.type == CalenderItem.CalenderItemType.TYPE_DATA) {
                // getInstance keeps the current clock time, so for startDate's own day the
                // comparison below depends on that time against startDate's time.
                Calendar itemDate = Calendar.getInstance();
                itemDate.set(Calendar.YEAR, Integer.valueOf(item.year));
                itemDate.set(Calendar.MONTH, Integer.valueOf(item.month) - 1);
                itemDate.set(Calendar.DATE, Integer.valueOf(item.dayOfMonth));

                if (itemDate.getTimeInMillis() >= startDate.getTimeInMillis()) {
                    mCalenderSelectListener.onCalenderSelected(item);
                }
            }
        }
    };

    public interface OnCalenderSelectListener {
        void onCalenderSelected(CalenderItem item);
    }
}
