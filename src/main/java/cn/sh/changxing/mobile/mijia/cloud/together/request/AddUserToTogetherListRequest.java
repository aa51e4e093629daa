package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for joining a team.
 */
public class AddUserToTogetherListRequest {

	/**
	 * The team to join; no user id is sent with it.
	 */
	private String teamId; // 团队ID

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
}
