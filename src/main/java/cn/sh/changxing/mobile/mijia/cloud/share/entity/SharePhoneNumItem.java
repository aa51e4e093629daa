package cn.sh.changxing.mobile.mijia.cloud.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone number the server could not reach, left to the app to send by SMS; Parcelable so the
 * list survives in the saved instance state.
 */
public class SharePhoneNumItem implements Parcelable {

	/*手机号码*/
	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The only field written. createFromParcel must read back exactly this one string, so a
		// new field goes into both methods in the same order.
		dest.writeString(phoneNumber);
	}

	public static final Parcelable.Creator<SharePhoneNumItem> CREATOR = new Parcelable.Creator<SharePhoneNumItem>() {

		@Override
		public SharePhoneNumItem createFromParcel(Parcel source) {
			SharePhoneNumItem item = new SharePhoneNumItem();
			item.phoneNumber = source.readString();
			return item;
		}

		@Override
		public SharePhoneNumItem[] newArray(int size) {
			return new SharePhoneNumItem[size];
		}
	};
}
