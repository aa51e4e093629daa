/*
 * 替身：百度导航 SDK 的 com.baidu.navisdk.BaiduNaviManager（该 SDK 无法从任何仓库获得）。
 * 导航管理：初始化时在主线程报告鉴权通过和引擎初始化成功；launchNavigator 记下所要的路线（起终点、偏好、
 * 策略），并在主线程以含这条路线的 Bundle 调用 onJumpToNavigator。Bundle 的键：
 * start_name、start_latitude、start_longitude、end_name、
 * end_latitude、end_longitude、preference、strategy。
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

    private static final String KEY_START_NAME = "start_name";
    private static final String KEY_START_LATITUDE = "start_latitude";
    private static final String KEY_START_LONGITUDE = "start_longitude";
    private static final String KEY_END_NAME = "end_name";
    private static final String KEY_END_LATITUDE = "end_latitude";
    private static final String KEY_END_LONGITUDE = "end_longitude";
    private static final String KEY_PREFERENCE = "preference";
    private static final String KEY_STRATEGY = "strategy";

    private static BaiduNaviManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Bundle mRoute;

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }

    private BaiduNaviManager() {
    }

    public static synchronized BaiduNaviManager getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduNaviManager();
        }
        return sInstance;
    }

    /**
     * Reports auth status 0 and engine success without checking anything, while in the SDK either
     * can fail; activity and sdcardDir are ignored.
     */
    public void initEngine(Activity activity, String sdcardDir,
            final BNaviEngineManager.NaviEngineInitListener initListener,
            final LBSAuthManagerListener authListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (authListener != null) {
                    authListener.onAuthResult(0, "");
                }
                if (initListener != null) {
                    initListener.engineInitStart();
                    initListener.engineInitSuccess();
                }
            }
        });
    }

    public void destroyNMapView() {
    }

    /**
     * No navigation screen starts and isGPSNav is ignored; the listener only gets a copy of the
     * recorded route Bundle.
     */
    public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int preference,
            boolean isGPSNav, int strategy, final OnStartNavigationListener listener) {
        Bundle route = new Bundle();
        route.putString(KEY_START_NAME, start.name());
        route.putDouble(KEY_START_LATITUDE, start.latitude());
        route.putDouble(KEY_START_LONGITUDE, start.longitude());
        route.putString(KEY_END_NAME, end.name());
        route.putDouble(KEY_END_LATITUDE, end.latitude());
        route.putDouble(KEY_END_LONGITUDE, end.longitude());
        route.putInt(KEY_PREFERENCE, preference);
        route.putInt(KEY_STRATEGY, strategy);
        mRoute = route;
        final Bundle params = new Bundle(route);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJumpToNavigator(params);
                }
            }
        });
    }
}
