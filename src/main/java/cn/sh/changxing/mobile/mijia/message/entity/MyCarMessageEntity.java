/*
 * Holds one car message whose content is structured: msgContent is a MyCarMsgContentEntity
 * carrying violation and bill lists rather than plain text. The other fields (two int type codes,
 * the time, the promoter and the reader flag) are passed through the constructor, setters and
 * getters unchanged.
 */
package cn.sh.changxing.mobile.mijia.message.entity;

public class MyCarMessageEntity {

	private int commandType;
	private int msgType;
	/**
	 * The content object is held by reference, so changes made to it elsewhere show through
	 * getMsgContent.
	 */
	private MyCarMsgContentEntity msgContent ;
	private String time;
	private String promoter;
	private int readerFlag;

	/**
	 * With this constructor, msgContent and the Strings start null and the ints start at 0.
	 */
	public MyCarMessageEntity() {
		super();
	}
	

	public MyCarMessageEntity(int commandType, int msgType,
			MyCarMsgContentEntity msgContent, String time, String promoter,
			int readerFlag) {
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

	/**
	 * Returns null when neither the full constructor nor setMsgContent supplied a content object.
	 */
	public MyCarMsgContentEntity getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(MyCarMsgContentEntity msgContent) {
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
