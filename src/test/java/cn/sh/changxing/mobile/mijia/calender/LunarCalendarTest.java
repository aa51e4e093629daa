/*
 * Checks LunarCalendar against known dates. With the last argument false, getLunarDate is expected
 * to give a festival, solar term or leap-month name where the day has one, and the lunar day name
 * otherwise (2024-3-1 gives 廿一). With true, it gives the lunar day name even on such days. The
 * other methods give a solar month's length and the weekday of its first day.
 */
package cn.sh.changxing.mobile.mijia.calender;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarCalendarTest {
    private final LunarCalendar lc = new LunarCalendar();

    @Test
    public void festivalsAndTermsOfKnownDays() {
        assertEquals("春节", lc.getLunarDate(2024, 2, 10, false));
        assertEquals("除夕", lc.getLunarDate(2024, 2, 9, false));
        assertEquals("中秋节", lc.getLunarDate(2024, 9, 17, false));
        assertEquals("立春", lc.getLunarDate(2024, 2, 4, false));
        assertEquals("冬至", lc.getLunarDate(2023, 12, 22, false));
        assertEquals("冬至", lc.getLunarDate(2024, 12, 21, false));
    }

    @Test
    public void lunarDayAndLeapMonthNames() {
        // 2023年闰二月初一为公历3月22日
        assertEquals("闰二月", lc.getLunarDate(2023, 3, 22, false));
        // The same day with the flag true gives the lunar day name 初一 instead of the month name.
        assertEquals("初一", lc.getLunarDate(2023, 3, 22, true));
        assertEquals("廿一", lc.getLunarDate(2024, 3, 1, false));
        // 元旦的农历日：2024年1月1日为冬月二十
        assertEquals("元旦", lc.getLunarDate(2024, 1, 1, false));
        assertEquals("二十", lc.getLunarDate(2024, 1, 1, true));
    }

    @Test
    public void dateBeforeTableRangeGivesEmptyText() {
        // 1900-1-30 falls before the range the calendar covers, and the result is the empty
        // string.
        assertEquals("", lc.getLunarDate(1900, 1, 30, false));
    }

    @Test
    public void solarMonthLayout() {
        // 2024年2月：闰年29天，1日为星期四
        boolean leap = lc.isLeapYear(2024);
        assertEquals(29, lc.getDaysOfMonth(leap, 2));
        // 4 is Thursday, as the comment above says.
        assertEquals(4, lc.getWeekdayOfMonth(2024, 2));
        // 1900 is divisible by 100 but not by 400, so it is not a leap year and February has 28
        // days.
        assertEquals(28, lc.getDaysOfMonth(lc.isLeapYear(1900), 2));
    }

    @Test
    public void springFestivalAndItsEveOfYearsOnTheEdgeOfANewMoon() {
        // Each row is a year's Spring Festival date; every day listed is 3 or more, so day - 1
        // stays in the same month for the 除夕 check.
        int[][] days = {
            {1917, 1, 23}, {1922, 1, 28}, {1953, 2, 14}, {1954, 2, 3}, {1955, 1, 24}, {1987, 1, 29}, {1998, 1, 28},
            {2012, 1, 23}, {2018, 2, 16}, {2026, 2, 17}, {2027, 2, 6}, {2029, 2, 13}, {2030, 2, 3}, {2070, 2, 11},
        };
        for (int[] day : days) {
            // The message names the date, so a failing row shows which year broke.
            assertEquals(day[0] + "-" + day[1] + "-" + day[2], "春节", lc.getLunarDate(day[0], day[1], day[2], false));
            assertEquals(day[0] + "-" + day[1] + "-" + (day[2] - 1), "除夕", lc.getLunarDate(day[0], day[1], day[2] - 1, false));
        }
    }

    @Test
    public void leapAndSecondMonthsOfThoseYears() {
        assertEquals("闰二月", lc.getLunarDate(1917, 3, 23, false));
        assertEquals("闰五月", lc.getLunarDate(1922, 6, 25, false));
        assertEquals("闰三月", lc.getLunarDate(1955, 4, 22, false));
        assertEquals("闰六月", lc.getLunarDate(1987, 7, 26, false));
        assertEquals("闰五月", lc.getLunarDate(1998, 6, 24, false));
        assertEquals("闰四月", lc.getLunarDate(2012, 5, 21, false));
        // 正月 of 2027 has 30 days, of 2030 29
        assertEquals("初一", lc.getLunarDate(2027, 3, 8, true));
        assertEquals("初一", lc.getLunarDate(2030, 3, 4, true));
    }
}
