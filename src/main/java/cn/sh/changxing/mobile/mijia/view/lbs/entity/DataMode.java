/*
 * Parcelable list row that marks an entry as car, contact or title through type, with a selection
 * flag and an optional ContactEntity. It is written as type, then the boxed selection flag, then
 * the contact, and both createFromParcel and readFromParcel depend on that order.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DataMode implements Parcelable {

	/** 车辆分组标识 */
	public static final int TYPE_CAR = 1;

	/** 联系人分组标识 */
	public static final int TYPE_CONTACT = 2;

	/** 标题标识 */
	public static final int TYPE_TITLE = 3;

	public int type;
	public boolean isSelected = false;
	public ContactEntity contact = null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeValue(isSelected);
		dest.writeParcelable(contact, flags);
	}

	public static final Parcelable.Creator<DataMode> CREATOR = new Parcelable.Creator<DataMode>() {
		@Override
		public DataMode createFromParcel(Parcel in) {
			DataMode item = new DataMode();
			item.type = in.readInt();
			item.isSelected = (Boolean) in.readValue(Boolean.class
					.getClassLoader());
			item.contact = in.readParcelable(ContactEntity.class
					.getClassLoader());
			return item;
		}

		@Override
		public DataMode[] newArray(int size) {
			return new DataMode[size];
		}
	};

	/**
	 * Refills this existing instance in the same order writeToParcel uses, whereas CREATOR builds
	 * a new one.
	 */
	public void readFromParcel(Parcel parcel) {
		type = parcel.readInt();
		isSelected = (Boolean) parcel.readValue(Boolean.class
				.getClassLoader());
		contact = parcel.readParcelable(ContactEntity.class
				.getClassLoader());
	}
}
