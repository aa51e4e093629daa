/*
 * Plain data holder for one team comment: each field is a string or a UserInfo behind a getter and
 * setter pair, with no checks or derived values.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.entity;

/**
 * One comment, or reply, on a team as the comment list returns it.
 */
public class TogetherCommentaryEntity {

	private String commentId; // 评论ID
	/**
	 * The UserInfo is kept by reference, so changes made through getUser show in this entity.
	 */
	private UserInfo user; // 评论用户
	/**
	 * Kept as text; nothing here converts it to or checks it against CommentTypeFlag, so any
	 * string can be set.
	 */
	private String commentFlg; // 评论标识，CommentTypeFlag的值
	/**
	 * commentAId and commentAName are set separately, and nothing keeps the id and name in step.
	 */
	private String commentAId; // 被回复用户ID
	private String commentAName; // 被回复用户名
	/**
	 * The time stays a string; no format is parsed or checked here.
	 */
	private String commentTime; // 评论时间
	private String commentInfo; // 评论内容
	private String status; // 状态

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getCommentFlg() {
		return commentFlg;
	}

	public void setCommentFlg(String commentFlg) {
		this.commentFlg = commentFlg;
	}

	public String getCommentAId() {
		return commentAId;
	}

	public void setCommentAId(String commentAId) {
		this.commentAId = commentAId;
	}

	public String getCommentAName() {
		return commentAName;
	}

	public void setCommentAName(String commentAName) {
		this.commentAName = commentAName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
