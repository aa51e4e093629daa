/*
 * Wraps a single scenic image id so it can travel in a Parcel, for example inside ScenicEntity's
 * image list, or through Java serialization.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ScenicImageEntity implements Parcelable,Serializable{
    private static final long serialVersionUID = 3992783362934487233L;
    /**
     * 景点图片id
     */
    private String scenicImageID;

    public String getScenicImageID() {
        return scenicImageID;
    }

    public void setScenicImageID(String scenicImageID) {
        this.scenicImageID = scenicImageID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written; the Parcel constructor reads this one string back, and a null id
        // round-trips as null.
        dest.writeString(scenicImageID);
    }

    public static final Creator<ScenicImageEntity> CREATOR = new Creator<ScenicImageEntity>() {
        @Override
        public ScenicImageEntity createFromParcel(Parcel source) {
            return new ScenicImageEntity(source);
        }

        @Override
        public ScenicImageEntity[] newArray(int size) {
            return new ScenicImageEntity[size];
        }
    };

    public ScenicImageEntity(Parcel parcel){
        this.scenicImageID = parcel.readString();
    }

    /**
     * Needed because the Parcel constructor replaces the implicit no-arg one.
     */
    public ScenicImageEntity(){}
}
