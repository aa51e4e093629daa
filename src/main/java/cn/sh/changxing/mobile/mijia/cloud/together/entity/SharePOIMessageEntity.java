/*
 * Message describing a shared POI: a command type, the POI id, the sharer and the share time, all
 * plain strings with no parsing or checks. Only the implicit no-argument constructor exists, so
 * every field starts null until its setter is called.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.entity;

/**
 * 分享POI消息实体
 *
 */
public class SharePOIMessageEntity {
	// 消息指令
	private String commandType;
	// 分享POI点的唯一标识编号
	private String poiID;
	// 分享者
	private String promoter;
	// 分享发生的时刻
	private String time;

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public String getPoiID() {
		return poiID;
	}

	public void setPoiID(String poiID) {
		this.poiID = poiID;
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
