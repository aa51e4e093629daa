/*
 * A tap on a POI result marker does nothing, yet these markers still take part in the same click
 * dispatch as the others.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.marker;

import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MarkerInfoEntity;

/**
 * POI结果地图点，点击不做处理
 */
public class IndexMarkerType extends BaseMarkerType {

    @Override
    public void onMarkerClick(MarkerInfoEntity markInfo) {
    }
}
