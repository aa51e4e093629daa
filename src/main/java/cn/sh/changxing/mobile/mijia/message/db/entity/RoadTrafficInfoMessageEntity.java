/*
 * Represents one road traffic message. The six-argument constructor fills only the header fields:
 * command type, message id, time, promoter, reader flag and owner. The location, road type, flags,
 * picture id and picture list keep their defaults until the matching setters are called. Getters
 * return stored values without checks, so a reader must handle nulls and zeros for anything not
 * yet set.
 */
package cn.sh.changxing.mobile.mijia.message.db.entity;

import java.util.List;

public class RoadTrafficInfoMessageEntity {

	private int commandType;
	private String roadMsgId;
	private String time;
	private String promoter;
	private int readerFlag;
	private String sendMobile ;
	
	private String currentPosition;
	private double longitude;
	private double latitude;
	private String roadType;
	private int roadMessageFlag ;
	/**
	 * Here the picture fields are ints, while RoadTrafficInfoDetailEntity stores its picture id as
	 * a String, so values copied between the two need converting.
	 */
	private int roadPicFlag;
	private int roadPicImageId;
	/**
	 * The list is stored and returned by reference, so changing a list that was passed in or
	 * handed out also changes what this entity holds.
	 */
	private List<String> roadPicList;
	
	private String owner;

	public RoadTrafficInfoMessageEntity() {
		super();
	}
	
	/**
	 * sendMobile, currentPosition, roadType and roadPicList stay null, and the coordinates, flags
	 * and roadPicImageId stay 0, after this constructor.
	 */
	public RoadTrafficInfoMessageEntity(int commandType, String roadMsgId,
			String time, String promoter, int readerFlag, String owner) {
		super();
		this.commandType = commandType;
		this.roadMsgId = roadMsgId;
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

	public int getReaderFlag() {
		return readerFlag;
	}

	public void setReaderFlag(int readerFlag) {
		this.readerFlag = readerFlag;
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

	public String getRoadType() {
		return roadType;
	}

	public void setRoadType(String roadType) {
		this.roadType = roadType;
	}

	public int getRoadMessageFlag() {
		return roadMessageFlag;
	}

	public void setRoadMessageFlag(int roadMessageFlag) {
		this.roadMessageFlag = roadMessageFlag;
	}

	public int getRoadPicFlag() {
		return roadPicFlag;
	}

	public void setRoadPicFlag(int roadPicFlag) {
		this.roadPicFlag = roadPicFlag;
	}

	public int getRoadPicImageId() {
		return roadPicImageId;
	}

	public void setRoadPicImageId(int roadPicImageId) {
		this.roadPicImageId = roadPicImageId;
	}

	/**
	 * Returns null until setRoadPicList has been called, because the field has no initializer.
	 */
	public List<String> getRoadPicList() {
		return roadPicList;
	}

	public void setRoadPicList(List<String> roadPicList) {
		this.roadPicList = roadPicList;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	
}
