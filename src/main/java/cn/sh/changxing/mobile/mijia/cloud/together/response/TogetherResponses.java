package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;

import java.util.List;

/**
 * Response body with one page of the teams on a route; remainder counts the teams still to come.
 */
public class TogetherResponses {

	/**
	 * Number of teams left after this page, kept as the server's string; teamList holds only this
	 * page.
	 */
	private String remainder; // 剩余条数
	private List<Team> teamList; // 结伴列表

	public String getRemainder() {
		return remainder;
	}

	public void setRemainder(String remainder) {
		this.remainder = remainder;
	}

	public List<Team> getTeamList() {
		return teamList;
	}

	public void setTeamList(List<Team> teamList) {
		this.teamList = teamList;
	}
}
