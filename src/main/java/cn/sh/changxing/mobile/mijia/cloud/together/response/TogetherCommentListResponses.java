/*
 * Holds a list of comment entries with a total count; the count is kept as a string, so callers
 * must parse it before using it as a number.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.TogetherCommentaryEntity;

import java.util.List;

public class TogetherCommentListResponses {

	private String total;
	
	private List<TogetherCommentaryEntity> commentList;

	public String getTotal() {
		return total;
	}

	public List<TogetherCommentaryEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<TogetherCommentaryEntity> commentList) {
		this.commentList = commentList;
	}

	public void setTotal(String total) {
		this.total = total;
	}
	
	
}
