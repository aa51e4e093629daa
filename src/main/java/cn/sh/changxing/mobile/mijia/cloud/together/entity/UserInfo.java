package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A user as the together services, the member tables and the screens pass it around. Two
 * UserInfo are equal when their user ids are: lists of members are searched and pruned with
 * equals. The checked flag is only list-selection state; it is neither sent nor parcelled.
 */
public class UserInfo implements Parcelable, Serializable {

	/**
	 * Fixed, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 3315604218306525211L;

	private String userId; // 用户ID
	private String nickName; // 昵称
	private String userSex; // 性别
	private boolean checked; // 列表中是否选中

	public UserInfo() {
	}

	public UserInfo(String userId, String nickName, String userSex) {
		this.userId = userId;
		this.nickName = nickName;
		this.userSex = userSex;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	@JsonIgnore
	public boolean isChecked() {
		return checked;
	}

	@JsonIgnore
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserInfo)) {
			return false;
		}
		// Only the user id counts: two users with null ids are equal, and nickname and sex are
		// ignored.
		String otherId = ((UserInfo) o).userId;
		return userId == null ? otherId == null : userId.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so UserInfo works as a HashSet or HashMap key.
		return userId == null ? 0 : userId.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write in the constructor's argument order, userId, nickName, userSex, because
		// createFromParcel passes the reads straight to it.
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(userSex);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			// Read in the order writeToParcel writes.
			return new UserInfo(source.readString(), source.readString(), source.readString());
		}
	};
}
