/*
 * Carries a car's last known position and can be passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the four fields in the
 * same order (lat, lon, address, time), because a Parcel is read back in sequence. A new field has
 * to go at the same place in both.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car's last known position; coordinates are strings, time in the form "yyyyMMdd hhmmss".
 */
public class LocationInfoResponseBody implements Parcelable {

	private String lat; // 纬度
	private String lon; // 经度
	private String address; // 地址
	private String time; // 定位时间

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The public no-argument constructor lets an instance be built empty and filled through the
	 * setters.
	 */
	public LocationInfoResponseBody() {
	}

	private LocationInfoResponseBody(Parcel in) {
		lat = in.readString();
		lon = in.readString();
		address = in.readString();
		time = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(address);
		dest.writeString(time);
	}

	/**
	 * Android finds CREATOR by this exact name through reflection to rebuild the object, so it
	 * must stay public, static and final.
	 */
	public static final Parcelable.Creator<LocationInfoResponseBody> CREATOR = new Parcelable.Creator<LocationInfoResponseBody>() {
		@Override
		public LocationInfoResponseBody createFromParcel(Parcel in) {
			return new LocationInfoResponseBody(in);
		}

		@Override
		public LocationInfoResponseBody[] newArray(int size) {
			return new LocationInfoResponseBody[size];
		}
	};
}
