package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberPublishMateTeamEntity;

import java.util.List;

/**
 * Response body with one page of the teams a member has joined.
 */
public class MemberPublishMateResponse {

	/**
	 * Entries carry the publisher under publisherId, not the publisher or user fields of Team.
	 */
	private List<MemberPublishMateTeamEntity> teamList; // 结伴列表

	public List<MemberPublishMateTeamEntity> getTeamList() {
		return teamList;
	}

	public void setTeamList(List<MemberPublishMateTeamEntity> teamList) {
		this.teamList = teamList;
	}
}
