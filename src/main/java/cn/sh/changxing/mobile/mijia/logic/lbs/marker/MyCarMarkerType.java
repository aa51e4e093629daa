/*
 * Click handler for the my-car marker; a tap on it does nothing.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.marker;

import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MarkerInfoEntity;

public class MyCarMarkerType extends BaseMarkerType {

    @Override
    public void onMarkerClick(MarkerInfoEntity markInfo) {
    }

}
