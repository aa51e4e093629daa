/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOfflineMap（该 SDK 无法从任何仓库获得）。
 * 离线地图管理：一张固定的城市表；start 后每 0.5 秒下载 20%，pause 暂停，remove 删除，
 * 每次变化以 TYPE_DOWNLOAD_UPDATE 报给 init 时给的监听器。下载状态在进程内各实例间共用。
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    /**
     * This stub never sends this type, while the SDK uses it for newly installed offline packages.
     */
    public static final int TYPE_NEW_OFFLINE = 6;

    private static final int STEP_PERCENT = 20;
    private static final long STEP_MILLIS = 500;

    /** 离线数据所含的最大比例尺级别 */
    private static final int LEVEL = 18;

    /** id、名称、类型、大小（字节）、上级 id（0 为无）、中心纬度、中心经度 */
    private static final Object[][] CITIES = {
        { 1, "全国概略图", 0, 4194304, 0, 35.0, 105.0 },
        { 289, "上海市", 2, 71303168, 0, 31.2363, 121.4803 },
        { 131, "北京市", 2, 82837504, 0, 39.9110, 116.4136 },
        { 29, "浙江省", 1, 167772160, 0, 30.2738, 120.1591 },
        { 179, "杭州市", 2, 48234496, 29, 30.2799, 120.1679 },
        { 180, "宁波市", 2, 35651584, 29, 29.8810, 121.5570 },
        { 178, "温州市", 2, 30408704, 29, 28.0011, 120.7058 },
    };
    private static final int[] HOT_CITIES = { 289, 131, 179 };

    /** 已开始下载的城市，按开始的先后 */
    private static final Map<Integer, MKOLUpdateElement> sElements =
            new LinkedHashMap<Integer, MKOLUpdateElement>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private MKOfflineMapListener mListener;

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (Object[] c : CITIES) {
            if ((Integer) c[4] == 0) {
                MKOLSearchRecord record = record(c);
                if (record.cityType == 1) {
                    record.childCities = new ArrayList<MKOLSearchRecord>();
                    for (Object[] child : CITIES) {
                        if (child[4].equals(c[0])) {
                            record.childCities.add(record(child));
                        }
                    }
                }
                list.add(record);
            }
        }
        return list;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (int id : HOT_CITIES) {
            list.add(record(find(id)));
        }
        return list;
    }

    /** 没有开始过下载的城市时为 null */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (sElements) {
            if (sElements.isEmpty()) {
                return null;
            }
            ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
            for (MKOLUpdateElement e : sElements.values()) {
                list.add(copy(e));
            }
            return list;
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        synchronized (sElements) {
            MKOLUpdateElement e = sElements.get(cityId);
            return e == null ? null : copy(e);
        }
    }

    public boolean start(final int cityId) {
        Object[] city = find(cityId);
        if (city == null) {
            return false;
        }
        synchronized (sElements) {
            MKOLUpdateElement e = sElements.get(cityId);
            if (e == null) {
                e = new MKOLUpdateElement();
                e.cityID = cityId;
                e.cityName = (String) city[1];
                e.serversize = (Integer) city[3];
                e.geoPt = new LatLng((Double) city[5], (Double) city[6]);
                e.level = LEVEL;
                sElements.put(cityId, e);
            } else if (e.status == MKOLUpdateElement.FINISHED || e.status == MKOLUpdateElement.DOWNLOADING) {
                return false;
            }
            e.status = MKOLUpdateElement.DOWNLOADING;
        }
        report(cityId);
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (sElements) {
                    MKOLUpdateElement e = sElements.get(cityId);
                    if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
                        return;
                    }
                    e.ratio = Math.min(100, e.ratio + STEP_PERCENT);
                    e.size = (int) ((long) e.serversize * e.ratio / 100);
                    if (e.ratio == 100) {
                        e.status = MKOLUpdateElement.FINISHED;
                    } else {
                        sHandler.postDelayed(this, STEP_MILLIS);
                    }
                }
                report(cityId);
            }
        }, STEP_MILLIS);
        return true;
    }

    public boolean pause(int cityId) {
        synchronized (sElements) {
            MKOLUpdateElement e = sElements.get(cityId);
            if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
                return false;
            }
            e.status = MKOLUpdateElement.SUSPENDED;
        }
        report(cityId);
        return true;
    }

    public boolean remove(int cityId) {
        synchronized (sElements) {
            if (sElements.remove(cityId) == null) {
                return false;
            }
        }
        report(cityId);
        return true;
    }

    /** 不再向监听器报告；已开始的下载照常进行 */
    public void destroy() {
        mListener = null;
    }

    private void report(final int cityId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
                }
            }
        });
    }

    private static Object[] find(int cityId) {
        for (Object[] c : CITIES) {
            if ((Integer) c[0] == cityId) {
                return c;
            }
        }
        return null;
    }

    private static MKOLSearchRecord record(Object[] c) {
        MKOLSearchRecord record = new MKOLSearchRecord();
        record.cityID = (Integer) c[0];
        record.cityName = (String) c[1];
        record.cityType = (Integer) c[2];
        record.size = (Integer) c[3];
        return record;
    }

    private static MKOLUpdateElement copy(MKOLUpdateElement e) {
        MKOLUpdateElement c = new MKOLUpdateElement();
        c.cityID = e.cityID;
        c.cityName = e.cityName;
        c.ratio = e.ratio;
        c.size = e.size;
        c.serversize = e.serversize;
        c.status = e.status;
        c.update = e.update;
        c.geoPt = e.geoPt;
        c.level = e.level;
        return c;
    }
}
