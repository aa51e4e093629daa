/*
 * 替身：百度移动统计 SDK 的 com.baidu.mobstat.StatService（该 SDK 无法从任何仓库获得）。
 * 接受页面进出的调用，不上报任何数据。
 */
package com.baidu.mobstat;

import android.app.Fragment;

public class StatService {

    /**
     * Empty in this stub, so nothing is recorded or sent, whereas the Baidu Mobile Statistics SDK
     * records the page visit.
     */
    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
