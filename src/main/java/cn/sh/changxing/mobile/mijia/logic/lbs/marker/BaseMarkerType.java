/*
 * Base for per-kind marker click handlers: each subclass decides what a tap on a marker of its
 * kind does.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.marker;

import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MarkerInfoEntity;

public abstract class BaseMarkerType {
    public abstract void onMarkerClick(MarkerInfoEntity markInfo);
}
