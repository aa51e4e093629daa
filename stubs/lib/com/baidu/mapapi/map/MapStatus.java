/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapStatus（该 SDK 无法从任何仓库获得）。
 * 地图状态：中心点、缩放级别、旋转角、俯视角。Builder 中未设的项在 newMapStatus 时沿用地图当前的值。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    /**
     * Only center, zoom, rotation and overlook are kept, while Baidu's MapStatus also holds a
     * screen target point and the visible bounds.
     */
    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;

    MapStatus(LatLng target, float zoom, float rotate, float overlook) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom = Float.NaN;
        private float mRotate = Float.NaN;
        private float mOverlook = Float.NaN;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder rotate(float rotate) {
            mRotate = rotate;
            return this;
        }

        public Builder overlook(float overlook) {
            mOverlook = overlook;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget, mZoom, mRotate, mOverlook);
        }
    }

    /** 以 current 补全未设的项 */
    MapStatus mergeInto(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom,
                Float.isNaN(rotate) ? current.rotate : rotate,
                Float.isNaN(overlook) ? current.overlook : overlook);
    }
}
