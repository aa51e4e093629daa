/*
 * Holds one cell of a month grid: a blank, a week title or a date with its lunar text, weekday
 * column and optional holiday label, plus two checks used to pick how the cell is shown.
 */
package cn.sh.changxing.mobile.mijia.calender;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 日历数据的项目
 * 日期、星期、节假日、农历
 */
public class CalenderItem implements Serializable{

    private static final long serialVersionUID = 7533521560876157154L;
    public String lunar;            //农历日期
    public int dayOfWeek;           //星期几：0-6，0和6为周末
    public String dayOfMonth;       //1到31
    public String month;            //1-12
    public String holiday;          //节假日
    public String year;             //年份
    public String weekTitle;        //标题：星期
    public CalenderItemType type;   //类型：标题、数据、空白

    public enum CalenderItemType {
        TYPE_DATA,          //数据
        TYPE_NULL,          //空白数据
        TYPE_WEEK_TITLE     //标题：周
    }

    /**
     * 是否是周末，下面代码主要是为了区分周末的日期，与工作日的日期区别开显示，颜色
     */
    public boolean isWeekend() {
        if (dayOfWeek == 6 || dayOfWeek == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * True for any non-empty holiday text; both null and an empty string count as no holiday.
     */
    public boolean isHoliday() {
        if (TextUtils.isEmpty(holiday)) {
            return false;
        } else {
            return true;
        }
    }
}
