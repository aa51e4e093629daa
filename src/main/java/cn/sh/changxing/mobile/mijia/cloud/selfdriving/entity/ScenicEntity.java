/*
 * Holds one scenic spot with its id, name, summary, location and images, and can travel either as
 * a Parcelable or through Java serialization. writeToParcel and the Parcel constructor must keep
 * the same field order, because a Parcel is read back by position with no field names; CREATOR is
 * what Android uses to rebuild single instances and arrays.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import java.io.Serializable;
import java.util.List;

public class ScenicEntity implements Parcelable,Serializable{
    private static final long serialVersionUID = -6803843543697897395L;
    /**
     * 景点id
     */
    private String scenicId;

    /**
     * 景点名称
     */
    private String scenicName;

    /**
     * 景点概述
     */
    private String scenicSummary;

    /**
     * 地理位置信息
     */
    private Location scenicLocation;

    /**
     * 景点图片列表
     */
    private List<ScenicImageEntity> scenicImageList;

    public String getScenicId() {
        return scenicId;
    }

    public void setScenicId(String scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getScenicSummary() {
        return scenicSummary;
    }

    public void setScenicSummary(String scenicSummary) {
        this.scenicSummary = scenicSummary;
    }

    public Location getScenicLocation() {
        return scenicLocation;
    }

    public void setScenicLocation(Location scenicLocation) {
        this.scenicLocation = scenicLocation;
    }

    public List<ScenicImageEntity> getScenicImageList() {
        return scenicImageList;
    }

    public void setScenicImageList(List<ScenicImageEntity> scenicImageList) {
        this.scenicImageList = scenicImageList;
    }

    @Override
    public int describeContents() {
        // 0 says the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scenicId);
        dest.writeString(scenicName);
        dest.writeString(scenicSummary);
        // Location goes through Java serialization inside the parcel, so it must be Serializable;
        // null is written and read back as null.
        dest.writeSerializable(scenicLocation);
        // Each image is written with Parcel.writeValue; a null list reads back as null.
        dest.writeList(scenicImageList);
    }

    public static final Creator<ScenicEntity> CREATOR = new Creator<ScenicEntity>() {
        @Override
        public ScenicEntity createFromParcel(Parcel source) {
            return new ScenicEntity(source);
        }

        @Override
        public ScenicEntity[] newArray(int size) {
            return new ScenicEntity[size];
        }
    };

    public ScenicEntity(Parcel source){
        this.scenicId = source.readString();
        this.scenicName = source.readString();
        this.scenicSummary = source.readString();
        this.scenicLocation = (Location) source.readSerializable();
        // The ScenicImageEntity class loader lets the parcel resolve the list items' class when
        // rebuilding them.
        this.scenicImageList = source.readArrayList(ScenicImageEntity.class.getClassLoader());
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-arg one, so this is written out
     * for code that builds an empty entity and fills it through setters.
     */
    public ScenicEntity(){}
}
