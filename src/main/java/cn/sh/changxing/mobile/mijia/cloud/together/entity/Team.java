package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import java.util.List;

/**
 * A team (a published call for travel mates) as the server lists it. The route-mate lists name
 * the publisher "publisher", the lists of joined teams name it "user"; whichever the server
 * leaves out stays null.
 */
public class Team {

	private String teamId; // 团队ID
	/**
	 * Filled by the route-mate lists. The joined-team lists send "user" instead, so a reader must
	 * check both fields.
	 */
	private UserInfo publisher; // 发布人
	/**
	 * The same publisher under the key the joined-team lists use; null in the route-mate lists.
	 */
	private UserInfo user; // 发布人（已加入的结伴列表）
	private String startTime; // 出发时间
	private String endTime; // 结束时间
	private String publishTime; // 发布时间
	private String teamInfo; // 结伴说明
	/**
	 * Image ids only, not image data; each image is fetched by its id.
	 */
	private List<String> teamImageList; // 图片ID列表
	private Location location; // 位置
	/**
	 * The count arrives as a string; parse it before doing arithmetic.
	 */
	private String commentCount; // 评论数
	/**
	 * UserInfo compares by user id only, so members can be found in this list with equals.
	 */
	private List<UserInfo> memberList; // 结伴成员
	private String status; // 状态

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public UserInfo getPublisher() {
		return publisher;
	}

	public void setPublisher(UserInfo publisher) {
		this.publisher = publisher;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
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

	public List<String> getTeamImageList() {
		return teamImageList;
	}

	public void setTeamImageList(List<String> teamImageList) {
		this.teamImageList = teamImageList;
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
