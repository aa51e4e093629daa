/*
 * 替身：百度导航 SDK 的 com.baidu.navisdk.util.common.StringUtils（该 SDK 无法从任何仓库获得）。
 * 字符串判空。
 */
package com.baidu.navisdk.util.common;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
