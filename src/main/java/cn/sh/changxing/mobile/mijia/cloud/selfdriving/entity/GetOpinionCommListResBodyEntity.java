package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import java.util.List;

/**
 * One page of comments on an opinion; the total is sent as a string.
 */
public class GetOpinionCommListResBodyEntity {

	/*总条数*/
	private String total;

	/*评论列表*/
	private List<CommentEntity> commentList;

	/**
	 * Total across all pages as a string, not the size of this page's commentList; null until set.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<CommentEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentEntity> commentList) {
		this.commentList = commentList;
	}
}
