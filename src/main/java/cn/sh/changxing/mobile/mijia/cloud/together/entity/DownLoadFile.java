package cn.sh.changxing.mobile.mijia.cloud.together.entity;

/**
 * Names the team and the user a team image is fetched for; GetTeamImageListHttp hands both back
 * with the result.
 */
public class DownLoadFile {

	/**
	 * Both ids ride along only so the result can be matched to its team and user.
	 */
	private String teamId; // 团队ID
	private String userId; // 用户ID

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
