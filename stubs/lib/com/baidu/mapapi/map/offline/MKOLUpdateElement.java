/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOLUpdateElement（该 SDK 无法从任何仓库获得）。
 * 一个城市的下载状态：进度百分比、已下载与总大小（字节）、状态、是否有更新、城市中心点、比例尺级别。
 */
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {

    /**
     * Only four codes here; the SDK also defines error states.
     */
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int ratio;
    public int size;
    public int serversize;
    public int status;
    public boolean update;
    public LatLng geoPt;
    public int level;
}
