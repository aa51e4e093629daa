/*
 * Parcelable holder for a single image id. The only field is written and read as one string, so
 * writeToParcel and the Parcel constructor stay in step, and CREATOR rebuilds instances from a
 * Parcel.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态图片信息
 */
public class OpinionImageEntity implements Parcelable {

	/** 动 态 图 片 ID */
	private String opinionImageID;

	public String getOpinionImageID() {
		return opinionImageID;
	}

	public void setOpinionImageID(String opinionImageID) {
		this.opinionImageID = opinionImageID;
	}

	/**
	 * Returns 0 because the object carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(opinionImageID);
	}

	/**
	 * Reads the single string written by writeToParcel; adding a field needs matching changes in
	 * both places, in the same order.
	 */
	public OpinionImageEntity(Parcel source) {
		this.opinionImageID = source.readString();
	}
	
	/**
	 * Leaves the id null, for creation through setters or a JSON mapper.
	 */
	public OpinionImageEntity() {
		
	}

	/**
	 * Android calls this creator to rebuild single instances and typed arrays when unparcelling.
	 */
	public static final Parcelable.Creator<OpinionImageEntity> CREATOR = new Parcelable.Creator<OpinionImageEntity>() {

		@Override
		public OpinionImageEntity createFromParcel(Parcel source) {
			return new OpinionImageEntity(source);
		}

		@Override
		public OpinionImageEntity[] newArray(int size) {
			return new OpinionImageEntity[size];
		}
	};

}
