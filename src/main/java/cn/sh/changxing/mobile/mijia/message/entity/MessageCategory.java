package cn.sh.changxing.mobile.mijia.message.entity;

/**
 * Identifies which list a summary row in MessageEntity belongs to.
 */
public enum MessageCategory {
	CATEGORY_MYCAR,  //车辆消息	
	CATEGORY_SYSTEM,  //系统消息	
	CATEGORY_CHAT,  //聊天消息	
}
