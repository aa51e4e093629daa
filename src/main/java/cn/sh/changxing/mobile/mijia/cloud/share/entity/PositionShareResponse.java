/*
 * Result of a position share: the pushed message content and the list of phone-number items that
 * could not be sent to. Both fields are protected, so subclasses can reach them without the
 * accessors.
 */
package cn.sh.changxing.mobile.mijia.cloud.share.entity;

import java.util.List;

public class PositionShareResponse {
	/** 推送内容 */
	protected String messageContent;
	/** 发送失败的用户号码列表 */
	protected List<SharePhoneNumItem> unSendPhonList;
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public List<SharePhoneNumItem> getUnSendPhonList() {
		return unSendPhonList;
	}
	public void setUnSendPhonList(List<SharePhoneNumItem> unSendPhonList) {
		this.unSendPhonList = unSendPhonList;
	}
	
	
}
