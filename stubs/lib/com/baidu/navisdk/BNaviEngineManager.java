/*
 * 替身：百度导航 SDK 的 com.baidu.navisdk.BNaviEngineManager（该 SDK 无法从任何仓库获得）。
 * 导航引擎初始化的监听器。
 */
package com.baidu.navisdk;

public class BNaviEngineManager {

    public interface NaviEngineInitListener {
        void engineInitStart();

        void engineInitSuccess();

        void engineInitFail();
    }
}
