/*
 * Reads array resources into plain Java arrays, resolving element references where needed.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * 数组资源的读取
 */
public class ResourceUtils {

	/**
	 * 字符串数组
	 */
	public static String[] getStringArray(Context context, int arrayId) {
		return context.getResources().getStringArray(arrayId);
	}

	/**
	 * 元素为字符串资源引用的数组，取出各字符串
	 */
	public static String[] getStringArrayRescId(Context context, int arrayId) {
		// The TypedArray resolves each element's reference to its string and must be recycled
		// after reading; an undefined element becomes null.
		TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);
		String[] result = new String[typedArray.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = typedArray.getString(i);
		}
		typedArray.recycle();
		return result;
	}

	/**
	 * 元素为资源引用(图片等)的数组，取出各资源ID
	 */
	public static int[] getIntArrayRescId(Context context, int arrayId) {
		TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);
		int[] result = new int[typedArray.length()];
		for (int i = 0; i < result.length; i++) {
			// Elements that are not resource references give 0 instead of an ID.
			result[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		return result;
	}
}
