/*
 * 替身：百度定位 SDK 的 com.baidu.location.LocationClient（该 SDK 无法从任何仓库获得）。
 * 定位客户端：start 时和每次 requestLocation 时在主线程把一个 BDLocation 交给已注册的监听器。
 * 位置取自系统属性 baidu.location（“纬度,经度”，或 places.txt 中某地点的 uid 或名称），
 * 未设时为 places.txt 的第一个地点；
 * 地址与城市取自离该位置最近的地点。
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    public static final String PROPERTY = "baidu.location";

    /** 定位精度（米） */
    private static final float RADIUS = 30;
    /** 最近地点超过此距离（米）时不给地址 */
    private static final double MAX_ADDRESS_DISTANCE = 50000;

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    /**
     * The context is ignored and no location service is started, whereas the Baidu client starts
     * its own service from it.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        deliver();
    }

    public void stop() {
        mStarted = false;
    }

    /** 0：已发出；1：未 start；2：没有监听器 */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        if (mListeners.isEmpty()) {
            return 2;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        final BDLocation location = locate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted || location == null) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /**
     * When the setting matches neither a coordinate pair nor a place, or the place list is empty,
     * this gives null and no listener is called. The Baidu client would still call back, with an
     * error type in the location.
     */
    private static BDLocation locate() {
        LatLng point = position(System.getProperty(PROPERTY));
        if (point == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.mLatitude = point.latitude;
        location.mLongitude = point.longitude;
        location.mRadius = RADIUS;
        Places.Place nearest = Places.nearest(point);
        if (nearest != null && DistanceUtil.getDistance(point, nearest.point) <= MAX_ADDRESS_DISTANCE) {
            location.mAddrStr = nearest.address;
            location.mCity = nearest.city;
            location.mCityCode = Places.cityCode(nearest.city);
        }
        return location;
    }

    private static LatLng position(String setting) {
        List<Places.Place> places = Places.all();
        if (setting == null || setting.trim().length() == 0) {
            return places.isEmpty() ? null : places.get(0).point;
        }
        String[] parts = setting.split(",");
        if (parts.length == 2) {
            try {
                return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException e) {
                // 不是坐标：按地点查
            }
        }
        for (Places.Place p : places) {
            if (p.uid.equals(setting.trim()) || p.name.equals(setting.trim())) {
                return p.point;
            }
        }
        return null;
    }
}
