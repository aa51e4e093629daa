package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Plain holder for a group's id, owner and name; no field is checked or required. It is also a row
 * of the group table and travels in Intents and Bundles, as a Parcelable or a Serializable.
 */
public class GroupInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 4632094475309126408L;

	private String groupId; // 群组ID
	private String groupOwnerID; // 群主
	private String groupName; // 车队名
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupOwnerID() {
		return groupOwnerID;
	}
	public void setGroupOwnerID(String groupOwnerID) {
		this.groupOwnerID = groupOwnerID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		dest.writeString(groupOwnerID);
		dest.writeString(groupName);
	}

	public static final Parcelable.Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
		@Override
		public GroupInfo[] newArray(int size) {
			return new GroupInfo[size];
		}

		@Override
		public GroupInfo createFromParcel(Parcel source) {
			// Read in the order writeToParcel writes.
			GroupInfo item = new GroupInfo();
			item.groupId = source.readString();
			item.groupOwnerID = source.readString();
			item.groupName = source.readString();
			return item;
		}
	};
}
