/*
 * Holds one shared-point message with eight fields: the command type, place name and address,
 * coordinates, share time, sharer and read flag. The setters store the values as given, without
 * checks or conversion.
 */
package cn.sh.changxing.mobile.mijia.message.db.entity;

/**
 * Row of the shared-point message table. The SQL layer fills it by field name through the
 * setters.
 */
public class PointMessageEntity {

	private int commandType; // 命令类型
	private String addressName; // 地点名称
	/**
	 * Latitude and longitude are stored as doubles, and no range is enforced here.
	 */
	private double latitude; // 纬度
	private double longitude; // 经度
	private String address; // 地址
	/**
	 * The time is kept as text, and its format is whatever the setter receives.
	 */
	private String time; // 分享时间
	private String promoter; // 分享者
	/**
	 * The read flag is a plain int, and the class gives no meaning to its values.
	 */
	private int readerFlag; // 阅读标志

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
