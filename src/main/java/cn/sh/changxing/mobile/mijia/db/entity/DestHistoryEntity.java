/*
 * Plain holder for one destination-history row, filled either field by field through the setters
 * or in one step from a map POI.
 */
package cn.sh.changxing.mobile.mijia.db.entity;

import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;

/**
 * Row of the dest_history table. Field names are the column names the DAO maps.
 */
public class DestHistoryEntity {
    private String destName; // 目的地名称
    private String destAddr; // 目的地地址
    private Double longitude; // 经度
    private Double latitude; // 纬度

    /**
     * No-argument constructor for code that fills the row through the setters.
     */
    public DestHistoryEntity() {
        super();
    }

    /**
     * Copies name, address and coordinates out of the POI; data and data.location must both be
     * non-null, since each is dereferenced without a check.
     */
    public DestHistoryEntity(PoiInfoEx data) {
        this.destName = data.name;
        this.destAddr = data.address;
        this.longitude = data.location.longitude;
        this.latitude = data.location.latitude;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getDestAddr() {
        return destAddr;
    }

    public void setDestAddr(String destAddr) {
        this.destAddr = destAddr;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
