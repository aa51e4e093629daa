/*
 * Holds the fields of one team comment: team ID, comment flag, the ID of the comment replied to,
 * the commenting user, the time and the text. All are strings except the user, which is a UserInfo
 * object.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

public class TogetherCommentRequest {
	
	/**
	 * 所属团队
	 */
    private String teamId;

    /**
     * 评论标识
     */
    private String commentFlg;

    /**
     * 所回复的评论ID 
     */
    private String replyCommentId;

    /**
     * 评论用户信息
     */
    private UserInfo user;

    /**
     * 评论时间 
     */
    private String commentTime;

    /**
     * 评论信息 
     */
    private String commentInfo;

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getCommentFlg() {
		return commentFlg;
	}

	public void setCommentFlg(String commentFlg) {
		this.commentFlg = commentFlg;
	}

	public String getReplyCommentId() {
		return replyCommentId;
	}

	public void setReplyCommentId(String replyCommentId) {
		this.replyCommentId = replyCommentId;
	}

	public UserInfo getUser() {
		return user;
	}

	/**
	 * Keeps the passed UserInfo reference itself, so later edits to that object show in this
	 * request.
	 */
	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getCommentTime() {
		return commentTime;
	}

	/**
	 * The time is kept as a string, and no format is checked here.
	 */
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}

    
}
