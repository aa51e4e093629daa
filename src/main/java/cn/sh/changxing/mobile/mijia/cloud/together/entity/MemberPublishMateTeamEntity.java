/*
 * Holds one joined team as the member-publish list delivers it, with every scalar, even the
 * comment count and the times, kept as a string. Setters store references as given and check
 * nothing, so the end time need not follow the start, and the publisher need not appear in the
 * member list.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import java.util.List;

/**
 * A team a member has joined, as the member-publish list returns it; the publisher comes
 * as a user object under the name publisherId.
 */
public class MemberPublishMateTeamEntity {

	private String teamId; // 团队ID
	/**
	 * Despite its name, this field is a whole UserInfo object, not an id string.
	 */
	private UserInfo publisherId; // 发布人
	private String startTime; // 出发时间
	private String endTime; // 结束时间
	private String publishTime; // 发布时间
	private String teamInfo; // 结伴说明
	private Location location; // 位置
	/**
	 * This is a string, so it must be parsed before any arithmetic, for example "3" to 3.
	 */
	private String commentCount; // 评论数
	/**
	 * Compared with Team, this entity has no image id list.
	 */
	private List<UserInfo> memberList; // 结伴成员
	/**
	 * Status codes are not defined here; the raw string is passed through.
	 */
	private String status; // 状态

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public UserInfo getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(UserInfo publisherId) {
		this.publisherId = publisherId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTeamInfo() {
		return teamInfo;
	}

	public void setTeamInfo(String teamInfo) {
		this.teamInfo = teamInfo;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public List<UserInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<UserInfo> memberList) {
		this.memberList = memberList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
