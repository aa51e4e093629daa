/*
 * Holds one comment on an opinion: the opinion it belongs to, the comment it replies to, a comment
 * flag, its time, its text and the commenting user. All are strings except the UserInfo, and the
 * setters store values unparsed, so the time keeps whatever text form it was given.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

public class SetOpinionCommentBodyEntity {
    private String opinionId;//意见ID
    private String replyCommentId;//回复的评论id
    private String commentFlg;//评论标识
    private String commentTime;//评论时间
    private String commentInfo;//回复的评论信息
    private UserInfo user;// 用户信息

    public String getOpinionId() {
        return opinionId;
    }

    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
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

    public UserInfo getUser() {
        return user;
    }

    /**
     * Keeps the caller's UserInfo reference, so later changes to that object show up here.
     */
    public void setUser(UserInfo user) {
        this.user = user;
    }
}
