/*
 * Ties one route list image to its position, its id, the RouteEntity it belongs to and the
 * Drawable built from it.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import android.graphics.drawable.Drawable;

/**
 * Fields are public as well as wrapped in accessors, so code may write them directly; both ways
 * touch the same field.
 */
public class RouteListImageInfo {
    public int index;//第几张图片
    public String imagId;//图片ID
    public RouteEntity routeEntity;//该图片所归属的路线信息
    public Drawable drawable;//该图片转换而来的drawable

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImagId() {
        return imagId;
    }

    public void setImagId(String imagId) {
        this.imagId = imagId;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public RouteEntity getRouteEntity() {
        return routeEntity;
    }

    public void setRouteEntity(RouteEntity routeEntity) {
        this.routeEntity = routeEntity;
    }
}
