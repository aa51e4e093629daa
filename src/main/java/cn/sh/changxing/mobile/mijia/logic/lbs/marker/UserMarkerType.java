/*
 * Holds one shared instance per marker handler kind, so markers reference these constants instead
 * of creating handler objects. None of the handlers keeps fields, so one instance serves every
 * marker of its kind.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.marker;

public final class UserMarkerType {

    /**
     * 地图POI搜索找到的地图点用户处理实例
     */
    public static final MapPoiMarkerType MARKER_MAP_POI = new MapPoiMarkerType();

    /**
     * 常用POI展现处理实例
     */
    public static final FavoritedPoiMarkerType MARKER_FAVORITED_POI = new FavoritedPoiMarkerType();

    /**
     * 全局眼展现处理实例
     */
    public static final GlobalEyeMarkerType MARKER_GLOBAL_EYE = new GlobalEyeMarkerType();

    /**
     * POI结果展现处理实例
     */
    public static final IndexMarkerType MARKER_INDEX_POI = new IndexMarkerType();

    /**
     * 我的车辆展现处理实例
     */
    public static final MyCarMarkerType MARKER_MY_CAR = new MyCarMarkerType();
}
