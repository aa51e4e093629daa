package cn.sh.changxing.mobile.mijia.entity.comm;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * 位置信息: coordinates are kept as strings, as the server and the chat messages (Gson) carry them;
 * coordinateType "1" marks coordinates taken from the Baidu location. Parcelable for Intents and
 * Bundles, Serializable for the entities that write it with writeSerializable.
 */
public class Location implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name; // 名称
	private String address; // 地址
	private String lat; // 纬度
	private String lon; // 经度
	private String coordinateType; // 坐标系类型

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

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

	public String getCoordinateType() {
		return coordinateType;
	}

	public void setCoordinateType(String coordinateType) {
		this.coordinateType = coordinateType;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match createFromParcel field for field; writeString takes null, so unset
		// fields come back null.
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(coordinateType);
	}

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

		@Override
		public Location createFromParcel(Parcel source) {
			// Reads in the order writeToParcel wrote; any mismatch shifts every later field.
			Location item = new Location();
			item.name = source.readString();
			item.address = source.readString();
			item.lat = source.readString();
			item.lon = source.readString();
			item.coordinateType = source.readString();
			return item;
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
