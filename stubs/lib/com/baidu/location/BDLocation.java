/*
 * 替身：百度定位 SDK 的 com.baidu.location.BDLocation（该 SDK 无法从任何仓库获得）。
 * 一次定位的结果：坐标、精度、方向、地址、城市及城市编码。
 */
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {

    double mLatitude;
    double mLongitude;
    float mRadius;
    float mDirection;
    String mAddrStr;
    String mCity;
    String mCityCode;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public float getDirection() {
        return mDirection;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these seven values go into a parcel, while the Baidu class also carries values such as
     * the location type and time.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(mLatitude);
        out.writeDouble(mLongitude);
        out.writeFloat(mRadius);
        out.writeFloat(mDirection);
        out.writeString(mAddrStr);
        out.writeString(mCity);
        out.writeString(mCityCode);
    }

    public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            BDLocation location = new BDLocation();
            location.mLatitude = in.readDouble();
            location.mLongitude = in.readDouble();
            location.mRadius = in.readFloat();
            location.mDirection = in.readFloat();
            location.mAddrStr = in.readString();
            location.mCity = in.readString();
            location.mCityCode = in.readString();
            return location;
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };
}
