/*
 * Pins "now" to a fixed parsed instant so that computeTime's relative labels are deterministic.
 * The tiers are checked from under a minute, through minutes, hours and the previous day with its
 * time, to month-and-day within the year and a two-digit year for earlier years. Unparsable input
 * is returned unchanged, and null input gives an empty string.
 */
package cn.sh.changxing.mobile.mijia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

public class DateUtilsTest {
    private final Date now = DateUtils.getDateFromString("20240315120000", "yyyyMMddHHmmss");

    @Test
    public void publishTimeIsShownRelativeToNow() {
        assertEquals("刚刚", DateUtils.computeTime("20240315115930", now));
        assertEquals("5分钟前", DateUtils.computeTime("20240315115500", now));
        assertEquals("3小时前", DateUtils.computeTime("20240315090000", now));
        assertEquals("昨天 22:10", DateUtils.computeTime("20240314221000", now));
        assertEquals("1月2日", DateUtils.computeTime("20240102080000", now));
        assertEquals("23年12月31日", DateUtils.computeTime("20231231080000", now));
    }

    @Test
    public void unparsableTimeIsReturnedAsGiven() {
        assertEquals("abc", DateUtils.computeTime("abc", now));
        assertEquals("", DateUtils.getMateTime(null));
        // A month field of 13 yields null, so the parse rejects out-of-range fields instead of
        // rolling them over.
        assertNull(DateUtils.getDateFromString("20241301 000000", "yyyyMMdd HHmmss"));
    }

    @Test
    public void mateTimeAndFormats() {
        assertEquals("2024-05-01 08:30", DateUtils.getMateTime("20240501083000"));
        Date date = DateUtils.getDateFromString("20240501 083000", "yyyyMMdd HHmmss");
        assertEquals("05-01 08:30", DateUtils.getStringFromDate(date, "MM-dd HH:mm"));
        assertEquals("", DateUtils.getStringFromDate(null, "HH:mm"));
    }
}
