package cn.sh.changxing.mobile.mijia.cloud.share.entity;

import java.util.List;

/**
 * Request body sharing an uploaded picture with users or groups, given by id.
 */
public class PictureShareRequest {

	/**
	 * Id of an already uploaded picture; nothing is uploaded with this request.
	 */
	private String pictureId; // 图片ID
	/**
	 * The list is stored as given, not copied, so later changes by the caller show up in the sent
	 * body.
	 */
	private List<String> userIdList; // 分享对象ID列表

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public List<String> getUserIdList() {
		return userIdList;
	}

	public void setUserIdList(List<String> userIdList) {
		this.userIdList = userIdList;
	}
}
