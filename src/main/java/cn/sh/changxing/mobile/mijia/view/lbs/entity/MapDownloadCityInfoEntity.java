/*
 * Describes one city's offline map download: identity, sizes, map center, scale, download progress
 * and update flags. It can travel by Java serialization or as a Parcelable. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and CREATOR delegates to that
 * constructor. Only checked is left out of the parcel.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class MapDownloadCityInfoEntity
		implements Serializable, Parcelable {
	private static final long serialVersionUID = -2763428980087049116L;
	public int cityId; // ID
	public String cityName;
	/**
	 * 城市类型
	 */
	public int cityType;
	public int size; // 城市离线地图尺寸
	public LatLng geoPt; // 城市地理中心点
	public int level; // 城市离线地图比例尺等级
	public int ratio; // 城市离线地图比例尺
	public int serversize; // 从服务器拿到的大小
	public int downloadSize; // 已下载大小
	public int status; // 下载状态
	/**
	 * 是否需要更新
	 */
	public boolean update;
	public String title; // 下载标题
	public boolean isInUpdate = false;// 是否处于更新状态
	/** 下载的子城市的个数 */
	public int childDownloadedCount;
	/**
	 * Not written to the parcel, so an unparceled copy always has checked false.
	 */
	public boolean checked;

	public MapDownloadCityInfoEntity() {
	}

	/**
	 * Mirrors writeToParcel; adding or reordering a field in one method without the other shifts
	 * every later value read.
	 */
	public MapDownloadCityInfoEntity(Parcel in) {
		cityId = in.readInt();
		cityName = in.readString();
		cityType = in.readInt();
		size = in.readInt();
		// The map center travels as two doubles, latitude then longitude, and is rebuilt here into
		// a new LatLng.
		double latitude = in.readDouble();
		double longitude = in.readDouble();
		geoPt = new LatLng(latitude, longitude);
		level = in.readInt();
		ratio = in.readInt();
		serversize = in.readInt();
		downloadSize = in.readInt();
		status = in.readInt();
		title = in.readString();
		childDownloadedCount = in.readInt();
		// update and isInUpdate arrive packed in one boolean array, so this array must have the
		// written length of 2.
		boolean[] val = new boolean[2];
		in.readBooleanArray(val);
		update = val[0];
		isInUpdate = val[1];
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCityType() {
		return cityType;
	}

	public void setCityType(int cityType) {
		this.cityType = cityType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public LatLng getGeoPt() {
		return geoPt;
	}

	public void setGeoPt(LatLng geoPt) {
		this.geoPt = geoPt;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getServersize() {
		return serversize;
	}

	public void setServersize(int serversize) {
		this.serversize = serversize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getIsInUpdate() {
		return isInUpdate;
	}

	public void setIsInUpdate(boolean isInUpdate) {
		this.isInUpdate = isInUpdate;
	}

	public int getChildDownloadedCount() {
		return childDownloadedCount;
	}

	public void setChildDownloadedCount(int childDownloadedCount) {
		this.childDownloadedCount = childDownloadedCount;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(cityId);
		parcel.writeString(cityName);
		parcel.writeInt(cityType);
		parcel.writeInt(size);
		parcel.writeDouble(geoPt.latitude);
		parcel.writeDouble(geoPt.longitude);
		parcel.writeInt(level);
		parcel.writeInt(ratio);
		parcel.writeInt(serversize);
		parcel.writeInt(downloadSize);
		parcel.writeInt(status);
		parcel.writeString(title);
		parcel.writeInt(childDownloadedCount);
		// Index 0 holds update and index 1 holds isInUpdate, matching the order the Parcel
		// constructor unpacks them.
		boolean[] val = { update, isInUpdate };
		parcel.writeBooleanArray(val);
	}

	 /**
	  * Delegates to the Parcel constructor so there is a single read path.
	  */
	 public static final Parcelable.Creator<MapDownloadCityInfoEntity> CREATOR
	 = new Parcelable.Creator<MapDownloadCityInfoEntity>() {
	 @Override
	 public MapDownloadCityInfoEntity createFromParcel(Parcel in) {
	 return new MapDownloadCityInfoEntity(in);
	 }
	
	 @Override
	 public MapDownloadCityInfoEntity[] newArray(int size) {
	 return new MapDownloadCityInfoEntity[size];
	 }
	 };
}
