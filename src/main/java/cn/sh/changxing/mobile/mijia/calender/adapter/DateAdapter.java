/*
 * Builds the cells of one month grid: blank cells up to the weekday of the month's first day, then
 * one cell per day with its lunar text from LunarCalendar. The month is chosen from a list
 * position offset against startDate with the same arithmetic as CalenderAdapter, so grid i matches
 * list row i there. getView picks one look per date cell by comparing it with startDate and today,
 * in a fixed order of checks. getStartPositon and getEndPosition give where the real days lie in
 * the list.
 */
package cn.sh.changxing.mobile.mijia.calender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.calender.CalenderItem;
import cn.sh.changxing.mobile.mijia.calender.LunarCalendar;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 以Gridview填充当前月所有的日期数据。
 */
public class DateAdapter extends BaseAdapter {
    private static MyLogger logger = MyLogger.getLogger(DateAdapter.class.getSimpleName());

    private Context context;
    private List<CalenderItem> dataList;
    private boolean isLeapyear = false;     //是否为闰年
    private int daysOfMonth = 0;            //某月的天数
    private int dayOfWeek = 0;              //某月第一天是星期几
    private LunarCalendar lc = null;
    private int showYear = -1;
    private int showMonth = -1;
    private String animalsYear = "";
    private String leapMonth = "";
    private String cyclical = "";
    private Calendar startDate;

    private boolean isEnd = false;

    public DateAdapter(Context context, int position, Calendar startDate, boolean isEnd){
        this.context = context;
        this.startDate = startDate;
        this.isEnd = isEnd;
        // startDate must be set and lc created before these three calls, since getYear and
        // getMonth read startDate and initData uses lc.
        lc = new LunarCalendar();
        this.showYear = this.getYear(position);
        this.showMonth = this.getMonth(position);
        this.initData(this.showYear, this.showMonth);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calender_grid, null);
            mHolder.day = (TextView)convertView.findViewById(R.id.item_calender_grid_day);
            mHolder.lunar = (TextView)convertView.findViewById(R.id.item_calender_grid_lunar);
            mHolder.holiday = (TextView)convertView.findViewById(R.id.item_calender_holiday);
            mHolder.dayLay = (RelativeLayout)convertView.findViewById(R.id.item_calender_grid_day_lay);
            mHolder.today = (TextView)convertView.findViewById(R.id.item_calender_today_bg);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)convertView.getTag();
        }

        //初始化数据
        mHolder.holiday.setVisibility(View.GONE);
        // Recycled views keep the state of the cell they last showed, so every optional view is
        // hidden first and each branch below turns on only what it needs.
        mHolder.dayLay.setVisibility(View.GONE);
        mHolder.today.setVisibility(View.GONE);

        CalenderItem item = dataList.get(position);
        // Title cells reuse the holiday text view to show the weekday name.
        if (item.type == CalenderItem.CalenderItemType.TYPE_WEEK_TITLE) {
            logger.d("--------标题数据：--------------:");
            mHolder.holiday.setVisibility(View.VISIBLE);
            mHolder.holiday.setText(item.weekTitle);
        } else if (item.type == CalenderItem.CalenderItemType.TYPE_DATA) {
            logger.d("--------正常数据：--------------:");
            // Rebuilt from the item's strings on top of the current time of day, so the
            // millisecond comparison with startDate below also depends on the clock.
            Calendar itemDate = Calendar.getInstance();
            itemDate.set(Calendar.YEAR,Integer.valueOf(item.year));
            itemDate.set(Calendar.MONTH,Integer.valueOf(item.month) -1);
            itemDate.set(Calendar.DATE, Integer.valueOf(item.dayOfMonth));

            mHolder.holiday.setVisibility(View.GONE);
            mHolder.dayLay.setVisibility(View.VISIBLE);
            mHolder.day.setText(item.dayOfMonth);
            mHolder.lunar.setText(item.lunar);
            // 判断日期是否小于开始日期(天)
            Calendar cDate = Calendar.getInstance();
            // Checks run in this order: startDate's own day when isEnd is set, then days before
            // startDate, then today, then all others; a date that matches an earlier check never
            // gets a later look. The first case shows the start colour and replaces the lunar text
            // with a string resource.
            if (isEnd && itemDate.get(Calendar.YEAR) == startDate.get(Calendar.YEAR) && itemDate.get(Calendar.MONTH) == startDate.get(Calendar.MONTH)
                    && itemDate.get(Calendar.DATE) == startDate.get(Calendar.DATE)) {
                mHolder.day.setTextColor(context.getResources().getColor(R.color.calendar_start_color));
                mHolder.lunar.setTextColor(context.getResources().getColor(R.color.calendar_start_color));
                mHolder.lunar.setText(context.getString(R.string.lbs_fragment_btn_map_popup_bar_menu_start_off));
            } else if (itemDate.getTimeInMillis() < startDate.getTimeInMillis()) {
                mHolder.day.setTextColor(context.getResources().getColor(R.color.common_sub_text_gray));
                mHolder.lunar.setTextColor(context.getResources().getColor(R.color.common_sub_text_gray));
            }  else if (itemDate.get(Calendar.YEAR) == cDate.get(Calendar.YEAR) && itemDate.get(Calendar.MONTH) == cDate.get(Calendar.MONTH)
                    && itemDate.get(Calendar.DATE) == cDate.get(Calendar.DATE)) {
                // Today hides the day and lunar layout and shows only the today view.
                mHolder.dayLay.setVisibility(View.GONE);
                mHolder.today.setVisibility(View.VISIBLE);
                mHolder.holiday.setVisibility(View.GONE);
            } else {
                mHolder.lunar.setTextColor(context.getResources().getColor(R.color.common_text_black));
                // Weekend means column 0 or 6, as set from the cell index in initData.
                if (item.isWeekend()){
                    mHolder.day.setTextColor(context.getResources().getColor(R.color.common_focus_color));
                }else{
                    mHolder.day.setTextColor(context.getResources().getColor(R.color.common_text_black));
                }
            }
        } else {
            // Blank cells leave every optional view hidden.
            logger.d("--------空数据：--------------:"+item.type);
        }
        return convertView;
    }

    /**
     * month is 1-based, as returned by getMonth. The leap-year flag, day count and first weekday
     * all come from LunarCalendar, and each call replaces dataList with a new list.
     */
    public void initData(int year, int month) {
        isLeapyear = lc.isLeapYear(year);
        daysOfMonth = lc.getDaysOfMonth(isLeapyear, month);
        dayOfWeek = lc.getWeekdayOfMonth(year, month);// 某月的第一天为星期几
        logger.d("isLeapyear:" + isLeapyear + "----daysOfMonth:" + daysOfMonth + " ---------dayOfWeek " + dayOfWeek);
        dataList = new ArrayList<CalenderItem>();
        // One blank per weekday before the first day, so day 1 lands in the right column.
        for (int i = 0; i < dayOfWeek; i++) {
            CalenderItem item = new CalenderItem();
            item.type = CalenderItem.CalenderItemType.TYPE_NULL;
            dataList.add(item);
        }
        for (int i = 1; i <= daysOfMonth; i++) {
            CalenderItem item = new CalenderItem();
            item.type = CalenderItem.CalenderItemType.TYPE_DATA;
            item.dayOfMonth = i + "";
            // The cell index modulo 7 is its column. Example: with 3 blanks, day 1 sits at index 3
            // and gets 3, and day 5 at index 7 gets 0.
            item.dayOfWeek = dataList.size() % 7;
            item.lunar = lc.getLunarDate(year, month, i, false);
            item.month = month + "";
            item.year = year + "";
            dataList.add(item);
        }
    }



    private class ViewHolder {
        TextView day;                   //日期
        RelativeLayout dayLay;          //日期背景
        TextView lunar;                 //农历日期
        TextView holiday;               //节日
        TextView today;
    }

    /**
     * The first day's index, right after the blanks.
     * dataList itself holds no week title row.
     */
    public int getStartPositon() {
        return dayOfWeek;
    }

    /**
     * The last day's index. For example, 3 blanks and 31 days give 3+31-1
     * = 33.
     */
    public int getEndPosition() {
        return (dayOfWeek + daysOfMonth - 1);
    }

    public int getShowYear() {
        return showYear;
    }

    /**
     * Only the stored field changes; dataList still holds the month built by the constructor
     * unless initData is called again.
     */
    public void setShowYear(int showYear) {
        this.showYear = showYear;
    }

    public int getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(int showMonth) {
        this.showMonth = showMonth;
    }

    /**
     * animalsYear, leapMonth and cyclical start empty and change only through these setters.
     */
    public String getAnimalsYear() {
        return animalsYear;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getCyclical() {
        return cyclical;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }


    /**
     * 获取年
     * @param position
     * @return
     */
    private int getYear(int position)
    {
        // Same arithmetic as CalenderAdapter.getYear: zero-based start month plus position,
        // carrying whole years. Example: starting in March (2), position 10 gives 12, so one year
        // is added.
        int year = startDate.get(Calendar.YEAR);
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
        // Example: starting in March, position 10 gives 3 + 10 = 13, then (13 - 12) % 12 = 1,
        // which is January of the next year; a remainder of 0 maps to 12.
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
}
