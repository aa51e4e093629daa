/*
 * Carries the details of one road traffic message: its id, two int flags, a picture id and picture
 * name text, a coordinate pair with a position text, the sending mobile, a road type and one
 * further picture id. The class has only the implicit constructor, so every value stays null or 0
 * until its setter runs.
 */
package cn.sh.changxing.mobile.mijia.message.db.entity;

public class RoadTrafficInfoDetailEntity  {
	
	private String roadMsgId;
	private int roadMessageFlag ;
	private int roadMessagePicFlag ;
	private String roadPicId;
	/**
	 * roadPicNameArrsy is a single String, not an array or list; splitting it into several names
	 * is left to whoever reads it.
	 */
	private String roadPicNameArrsy;
	
	/**
	 * Coordinates that are never set stay 0.0, which cannot be told apart from a real coordinate
	 * of zero.
	 */
	private double longitude;
	private double latitude;
	private String currentPosition;
	
	private String sendMobile ;
	private String roadType;
	
	public String getRoadMsgId() {
		return roadMsgId;
	}
	public void setRoadMsgId(String roadMsgId) {
		this.roadMsgId = roadMsgId;
	}
	public String getSendMobile() {
		return sendMobile;
	}
	public void setSendMobile(String sendMobile) {
		this.sendMobile = sendMobile;
	}
	public String getCurrentPosition() {
		return currentPosition;
	}
	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}
	public String getRoadType() {
		return roadType;
	}
	public void setRoadType(String roadType) {
		this.roadType = roadType;
	}
	public String getRoadPicNameArrsy() {
		return roadPicNameArrsy;
	}
	public void setRoadPicNameArrsy(String roadPicNameArrsy) {
		this.roadPicNameArrsy = roadPicNameArrsy;
	}
	public String getRoadPicId() {
		return roadPicId;
	}
	public void setRoadPicId(String roadPicId) {
		this.roadPicId = roadPicId;
	}
	public int getRoadMessageFlag() {
		return roadMessageFlag;
	}
	public void setRoadMessageFlag(int roadMessageFlag) {
		this.roadMessageFlag = roadMessageFlag;
	}
	public int getRoadMessagePicFlag() {
		return roadMessagePicFlag;
	}
	public void setRoadMessagePicFlag(int roadMessagePicFlag) {
		this.roadMessagePicFlag = roadMessagePicFlag;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * Although this field is declared after the accessors rather than with the other fields, it
	 * behaves like them: it starts null and changes only through its setter.
	 */
	private String fialroadMessagePicId;
	public String getFialroadMessagePicId() {
		return fialroadMessagePicId;
	}
	public void setFialroadMessagePicId(String fialroadMessagePicId) {
		this.fialroadMessagePicId = fialroadMessagePicId;
	}
	
}
