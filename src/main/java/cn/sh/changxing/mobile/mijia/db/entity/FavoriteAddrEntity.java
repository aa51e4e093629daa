/*
 * Favorite address record that is filled from a map POI, exchanged as JSON, and passed between
 * Android components as a Parcelable. The constructors copy name, address, coordinates, phone and
 * uid from a PoiInfoEx and stamp the time in epoch seconds. writeToParcel and the Parcel
 * constructor must keep the same field order. equals and hashCode both use name, address and
 * coordinates, so two records for the same place match.
 */
package cn.sh.changxing.mobile.mijia.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;

import org.codehaus.jackson.annotate.JsonProperty;

public class FavoriteAddrEntity implements Parcelable {
    private String poiName; // 名字
    /**
     * Jackson maps the JSON keys "address", "lon", "lat" and "saveName" onto these fields; the
     * other fields use their getter and setter names.
     */
    @JsonProperty("address")
    private String addr; // 地址
    @JsonProperty("lon")
    private Double longitude; // 经度
    @JsonProperty("lat")
    private Double latitude; // 纬度
    @JsonProperty("saveName")
    private String favoriteName; // 收藏名称
    /**
     * Holds seconds, not milliseconds, as an int.
     */
    private Integer lastUpdateTime; // 最后更新时间
    private String lastUpdateTimeStrFmt; // 最后更新时间格式化后字符串
    private boolean selected; // 选择状态
    private String telephone; // 电话号码
    private String coordinateFormat; // 坐标系
    private String owner; // 收藏所属用户
    private String uid; // poi唯一标识

    public FavoriteAddrEntity() {
        super();
    }

    /**
     * data.location must be non-null. favoriteName, coordinateFormat and owner stay null, and
     * selected stays false.
     */
    public FavoriteAddrEntity(PoiInfoEx data) {
        this.poiName = data.name;
        this.addr = data.address;
        this.longitude = data.location.longitude;
        this.latitude = data.location.latitude;
        this.telephone = data.phoneNum;
        // Milliseconds are divided by 1000 before the int cast, so 12,345,678 ms becomes 12,345 s.
        this.lastUpdateTime = (int) (System.currentTimeMillis() / 1000);
        this.uid = data.uid;
    }

    /**
     * Same copy as the single-argument constructor, but it also sets favoriteName.
     */
    public FavoriteAddrEntity(PoiInfoEx data, String favoriteName) {
        this.favoriteName = favoriteName;
        this.poiName = data.name;
        this.addr = data.address;
        this.longitude = data.location.longitude;
        this.latitude = data.location.latitude;
        this.telephone = data.phoneNum;
        this.lastUpdateTime = (int) (System.currentTimeMillis() / 1000);
        this.uid = data.uid;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longtitude) {
        this.longitude = longtitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        this.favoriteName = favoriteName;
    }

    public Integer getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Integer lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastUpdateTimeStrFmt() {
        return lastUpdateTimeStrFmt;
    }

    public void setLastUpdateTimeStrFmt(String lastUpdateTimeStrFmt) {
        this.lastUpdateTimeStrFmt = lastUpdateTimeStrFmt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads the clock on each call and leaves lastUpdateTime unchanged; it uses the same seconds
     * formula as the constructors.
     */
    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCoordinateFormat() {
        return coordinateFormat;
    }

    public void setCoordinateFormat(String coordinateFormat) {
        this.coordinateFormat = coordinateFormat;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeDouble and writeInt unbox the fields, so longitude, latitude and lastUpdateTime must be
     * non-null here. selected is not written, so a copy rebuilt from the parcel has it false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiName);
        dest.writeString(addr);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(favoriteName);
        dest.writeInt(lastUpdateTime);
        dest.writeString(lastUpdateTimeStrFmt);
        dest.writeString(telephone);
        dest.writeString(coordinateFormat);
        dest.writeString(owner);
        dest.writeString(uid);
    }

    /**
     * Android uses this creator to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<FavoriteAddrEntity> CREATOR = new Parcelable.Creator<FavoriteAddrEntity>() {

        @Override
        public FavoriteAddrEntity[] newArray(int size) {
            return new FavoriteAddrEntity[size];
        }

        @Override
        public FavoriteAddrEntity createFromParcel(Parcel source) {
            return new FavoriteAddrEntity(source);
        }
    };

    /**
     * The reads must follow writeToParcel's order exactly; reordering either side shifts every
     * later field.
     */
    public FavoriteAddrEntity(Parcel in) {
        this.poiName = in.readString();
        this.addr = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.favoriteName = in.readString();
        this.lastUpdateTime = in.readInt();
        this.lastUpdateTimeStrFmt = in.readString();
        this.telephone = in.readString();
        this.coordinateFormat = in.readString();
        this.owner = in.readString();
        this.uid = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof FavoriteAddrEntity) {
            FavoriteAddrEntity tem = (FavoriteAddrEntity) o;
            // This object's poiName, addr and latitude must be non-null. If the name, address and
            // latitude match but the longitudes differ, the result is false here.
            if (this.poiName.equals(tem.getPoiName()) && this.addr.equals(tem.getAddr()) && latitude.equals(tem.getLatitude())) {
                return longitude.equals(tem.getLongitude());
            }
        }
        // Otherwise the result comes from Object.equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // It hashes the same four fields equals compares, so equal records get equal hashes. A
        // null field counts as 0, and each step multiplies by 31 before adding the next field.
        int result = poiName != null ? poiName.hashCode() : 0;
        result = 31 * result + (addr != null ? addr.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }
}
