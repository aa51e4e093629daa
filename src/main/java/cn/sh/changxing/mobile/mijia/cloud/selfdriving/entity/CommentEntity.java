/*
 * A mutable holder for one comment: the commenting user as a UserInfo, its time and text, and a
 * flag and nickname that only matter for replies.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

/**
 * One comment on an opinion; commentFlg "1" marks a reply to commentAName.
 */
public class CommentEntity {

	/*评论会员信息*/
	private UserInfo user;

	/*评论时间*/
	private String commentTime;

	/*评论内容*/
	private String commentInfo;

	/*评论标识 0:评论; 1:回复*/
	private String commentFlg;

	/*被回复会员昵称*/
	private String commentAName;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getCommentTime() {
		return commentTime;
	}

	/**
	 * Time is kept as the string the server sends; no parsing or ordering happens here.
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

	public String getCommentFlg() {
		return commentFlg;
	}

	public void setCommentFlg(String commentFlg) {
		this.commentFlg = commentFlg;
	}

	public String getCommentAName() {
		return commentAName;
	}

	/**
	 * This is meaningful only when commentFlg is "1"; for a plain comment it can be left null.
	 */
	public void setCommentAName(String commentAName) {
		this.commentAName = commentAName;
	}
}
