package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;

import java.util.List;

/**
 * Response body with one page of the teams the user joined; total counts all pages.
 */
public class MyMineJoinMateListResponse {

	/**
	 * Count across all pages, kept as the string the server sends; teamList holds only this page.
	 */
	private String total; // 总数
	private List<Team> teamList; // 结伴列表

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<Team> getTeamList() {
		return teamList;
	}

	public void setTeamList(List<Team> teamList) {
		this.teamList = teamList;
	}
}
