/*
 * Holds one system message: a command type code, content text, a link, a time, a promoter, a
 * reader flag and an owner. Values come in through the all-fields constructor or through setters
 * and are returned unchanged by getters, with no validation.
 */
package cn.sh.changxing.mobile.mijia.message.db.entity;

public class SystemMessageEntity {

	private int commandType;
	private String msgContent;
	/**
	 * linkUrl is kept as a plain String, and its format is not checked.
	 */
	private String linkUrl;
	private String time;
	private String promoter;
	private int readerFlag;
	
	private String owner;
	
	/**
	 * The ints start at 0 and the Strings start null until they are set.
	 */
	public SystemMessageEntity() {
		super();
	}

	/**
	 * Arguments are assigned in parameter order. Because the four String parameters after
	 * msgContent sit next to one another, swapped arguments still compile.
	 */
	public SystemMessageEntity(int commandType, String msgContent,
			String linkUrl, String time, String promoter, int readerFlag, String owner) {
		super();
		this.commandType = commandType;
		this.msgContent = msgContent;
		this.linkUrl = linkUrl;
		this.time = time;
		this.promoter = promoter;
		this.readerFlag = readerFlag;
		this.owner = owner;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

}
