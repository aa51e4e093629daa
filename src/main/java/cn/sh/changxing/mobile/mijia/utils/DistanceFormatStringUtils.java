/*
 * Turns metres into display text: whole 米 below 1000, otherwise 公里 with one decimal, so 1999 gives
 * "2.0公里"; negatives show as "0米".
 */
package cn.sh.changxing.mobile.mijia.utils;

import java.util.Locale;

/**
 * 距离的显示格式
 */
public class DistanceFormatStringUtils {

	/**
	 * 1000米以下显示"N米"，以上显示一位小数的"N.N公里"。例：850 → "850米"，1234 → "1.2公里"
	 */
	public static String formatDistance(int meters) {
		if (meters < 0) {
			meters = 0;
		}
		if (meters < 1000) {
			return meters + "米";
		}
		return String.format(Locale.CHINA, "%.1f公里", meters / 1000.0);
	}
}
