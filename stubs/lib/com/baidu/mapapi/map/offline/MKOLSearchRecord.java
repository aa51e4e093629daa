/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOLSearchRecord（该 SDK 无法从任何仓库获得）。
 * 离线城市列表中的一项：id、名称、类型（0 全国，1 省及其下属城市，2 城市）、数据大小（字节）。
 */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    public int cityType;
    public int size;
    public ArrayList<MKOLSearchRecord> childCities;
}
