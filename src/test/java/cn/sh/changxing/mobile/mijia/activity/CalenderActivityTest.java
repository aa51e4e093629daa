/*
 * Drives the calendar screen under Robolectric at a fixed 480x800 mdpi size. The activity is
 * started with a start date in its intent, and its month list is read through the adapter. Each
 * row is measured and laid out by hand before any height or text is checked. layOut must run
 * first, because an adapter row built off-screen has no size until it is measured. lunarOf then
 * scans the laid-out grid of one row for the visible cell that shows a given day number.
 */
package cn.sh.changxing.mobile.mijia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The calendar: each month's day grid with the lunar dates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CalenderActivityTest {

    @Test
    public void everyMonthShowsItsDayGridWithLunarDates() {
        Calendar start = Calendar.getInstance();
        // Only year, month and day are set; the time-of-day fields keep the current time taken by
        // getInstance.
        start.set(2027, Calendar.JANUARY, 1);
        // Calendar is Serializable, so it can travel as a plain intent extra under the startDate
        // key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalenderActivity.class)
                .putExtra("startDate", start);
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class, intent).setup().get();
        ListView months = (ListView) calendar.findViewById(R.id.ac_calender_list);
        ListAdapter adapter = months.getAdapter();
        // One row per month from the start month, so 120 rows cover ten years; position 1 is then
        // the month after the start month.
        assertEquals(120, adapter.getCount());

        for (int month = 0; month < adapter.getCount(); month++) {
            // A null convertView makes the adapter inflate a fresh row, so no recycled row carries
            // state from an earlier month.
            View row = layOut(adapter.getView(month, null, months));
            // at least four weeks of 52dp cells
            assertTrue("month " + month, row.findViewById(R.id.item_calender_grid).getHeight() >= 4 * 52);
        }
        // February 2027 begins on a Monday; 春节 falls on the 6th, the 7th is 初二
        View february = layOut(adapter.getView(1, null, months));
        assertEquals("2027年2月", ((TextView) february.findViewById(R.id.item_calender_title)).getText().toString());
        assertEquals("春节", lunarOf(february, "6"));
        assertEquals("初二", lunarOf(february, "7"));
        assertEquals("除夕", lunarOf(february, "5"));
    }

    /**
     * Measures at an exact 480px width, which matches the configured 480dp at mdpi, and with
     * unbounded height so the row takes the height its weeks need. It then lays the row out at
     * that size; getHeight stays 0 until layout has run.
     */
    private static View layOut(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    /** The lunar text under the day of the month in the month's grid. */
    private static String lunarOf(View month, String day) {
        ViewGroup grid = (ViewGroup) month.findViewById(R.id.item_calender_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView dayView = (TextView) cell.findViewById(R.id.item_calender_grid_day);
            // A cell counts only when its day layout is visible, so a hidden cell that still holds
            // a number cannot match.
            if (cell.findViewById(R.id.item_calender_grid_day_lay).getVisibility() == View.VISIBLE
                    && day.equals(dayView.getText().toString())) {
                return ((TextView) cell.findViewById(R.id.item_calender_grid_lunar)).getText().toString();
            }
        }
        // null when no visible cell shows that day; the caller's assertEquals then fails, showing
        // null as the actual value.
        return null;
    }
}
