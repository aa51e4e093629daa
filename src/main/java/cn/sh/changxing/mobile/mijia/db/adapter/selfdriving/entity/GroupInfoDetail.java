package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A group with its owner and members, for the message list and the share targets.
 */
public class GroupInfoDetail implements Serializable {

	/**
	 * Keep this value when fields change, or instances serialized earlier can no longer be read.
	 */
	private static final long serialVersionUID = -6170493361409012553L;

	private String groupId; // 群组ID
	private String groupName; // 群名称
	private UserInfo groupOwner; // 群主
	private List<UserInfo> groupMemberList; // 群成员

	/**
	 * The member list is stored as passed, not copied, and there are no setters, so the group
	 * changes only through that list.
	 */
	public GroupInfoDetail(String groupId, String groupName, UserInfo groupOwner,
			List<UserInfo> groupMemberList) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupOwner = groupOwner;
		this.groupMemberList = groupMemberList;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public UserInfo getGroupOwner() {
		return groupOwner;
	}

	public List<UserInfo> getGroupMemberList() {
		return groupMemberList;
	}
}
