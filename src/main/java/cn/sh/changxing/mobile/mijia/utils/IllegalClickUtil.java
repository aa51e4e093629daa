/*
 * Debounces clicks with one app-wide timestamp, so a click on any view counts against every other.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class IllegalClickUtil {
	/** 两次有效点击的最小间隔(毫秒) */
	private static final long CLICK_INTERVAL = 800;
	private static long sLastClickTime = 0;

	/**
	 * 距上次有效点击不足间隔时为连续点击(返回true，应忽略)
	 */
	public static synchronized boolean isIllegalClick() {
		long now = SystemClock.elapsedRealtime();
		// Zero means no accepted click yet; rejected clicks leave the timestamp unchanged.
		if (sLastClickTime != 0 && now - sLastClickTime < CLICK_INTERVAL) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}
}
