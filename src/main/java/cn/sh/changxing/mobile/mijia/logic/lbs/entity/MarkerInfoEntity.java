/*
 * Holds what a map marker carries: the handler whose onMarkerClick runs on a tap, the POI it
 * shows, and an optional free-form tag that a handler can cast back to its own type.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.entity;

import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.BaseMarkerType;

public class MarkerInfoEntity {
    private BaseMarkerType mMarkerType;
    private PoiInfoEx mPoiInfoEx;
    private Object mTag;

    /**
     * The tag starts as null, so set it after construction whenever the handler needs more than
     * the POI.
     */
    public MarkerInfoEntity(BaseMarkerType markerType, PoiInfoEx poiInfo) {
        mMarkerType = markerType;
        mPoiInfoEx = poiInfo;
    }

    public BaseMarkerType getUserMarkerType() {
        return mMarkerType;
    }

    public PoiInfoEx getPoiInfoEx() {
        return mPoiInfoEx;
    }

    /**
     * 可以保存关联Object
     * @param tag
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
