package cn.sh.changxing.mobile.mijia.view.lbs.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A share target in the contact pick list: a phone contact, a bound car (its car number as id and
 * phone) or a title row (name only).
 */
public class ContactEntity implements Parcelable {

	/** 联系人ID */
	private int id;

	/** 名称 */
	private String name;

	/** 电话号码 */
	private String phone;

	public ContactEntity() {
	}

	public ContactEntity(int id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, name, phone) must match the read order in createFromParcel, or
		// fields come back swapped.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(phone);
	}

	public static final Parcelable.Creator<ContactEntity> CREATOR = new Parcelable.Creator<ContactEntity>() {
		@Override
		public ContactEntity createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so this reads id, then name, then phone,
			// matching writeToParcel.
			return new ContactEntity(in.readInt(), in.readString(), in.readString());
		}

		@Override
		public ContactEntity[] newArray(int size) {
			return new ContactEntity[size];
		}
	};
}
