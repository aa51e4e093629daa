/*
 * Message describing a shared route: a command type, a route message id, a time and the sharer,
 * all kept as unparsed strings.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.entity;

public class ShareRouteLine {
	private String commandType;
	private String roadMsgId;
	private String time;
	private String promoter;
	
	/**
	 * The only constructor, taking the four values in this order; with no no-argument constructor,
	 * every instance is built with all four supplied, though any may be null.
	 */
	public ShareRouteLine(String commandType, String roadMsgId, String time, String promoter){
		this.commandType  =  commandType;
		this.roadMsgId = roadMsgId;
		this.time = time;	
		this.promoter =  promoter;
	}
	public String getCommandType() {
		return commandType;
	}
	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
	public String getRoadMsgId() {
		return roadMsgId;
	}
	public void setRoadMsgId(String roadMsgId) {
		this.roadMsgId = roadMsgId;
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
}
