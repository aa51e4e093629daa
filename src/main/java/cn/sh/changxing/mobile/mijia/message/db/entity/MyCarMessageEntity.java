/*
 * Holds one car message in a reduced form: two int type codes, the content as plain text, a time,
 * a promoter and a reader flag. Unlike the class of the same name in the entity package,
 * msgContent here is a String rather than a structured content object. Each field has a getter and
 * setter, and the class contains no other logic.
 */
package cn.sh.changxing.mobile.mijia.message.db.entity;

public class MyCarMessageEntity {

	private int commandType;
	private int msgType;
	private String msgContent ;
	private String time;
	private String promoter;
	private int readerFlag;

	/**
	 * With this constructor, commandType, msgType and readerFlag start at 0 and the String fields
	 * start null.
	 */
	public MyCarMessageEntity() {
		super();
	}
	
	/**
	 * Arguments map one to one onto fields in declaration order, so the three String parameters
	 * can be swapped without a compile error.
	 */
	public MyCarMessageEntity(int commandType, int msgType, String msgContent,
			String time, String promoter, int readerFlag) {
		super();
		this.commandType = commandType;
		this.msgType = msgType;
		this.msgContent = msgContent;
		this.time = time;
		this.promoter = promoter;
		this.readerFlag = readerFlag;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPromoter() {
		return promoter;
	}

	public void setPromoter(String promoter) {
		this.promoter = promoter;
	}

	public int getReaderFlag() {
		return readerFlag;
	}

	public void setReaderFlag(int readerFlag) {
		this.readerFlag = readerFlag;
	}
	
}
