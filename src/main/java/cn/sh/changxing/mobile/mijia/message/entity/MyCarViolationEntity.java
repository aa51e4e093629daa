/*
 * Holds one car's number, name, licence plate and violation count as read from a car message. All
 * four are strings, and the class does not check or convert them.
 */
package cn.sh.changxing.mobile.mijia.message.entity;

/**
 * One car's violation count in a car message, parsed with Gson.
 */
public class MyCarViolationEntity {

	private String carNumber; // 车辆编号
	private String carName; // 车辆名称
	private String licenseNumber; // 车牌号
	/**
	 * The count is a String, so callers that need a number must parse it and handle null or text
	 * that is not a number.
	 */
	private String violationCount; // 违章次数

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getViolationCount() {
		return violationCount;
	}

	public void setViolationCount(String violationCount) {
		this.violationCount = violationCount;
	}
}
