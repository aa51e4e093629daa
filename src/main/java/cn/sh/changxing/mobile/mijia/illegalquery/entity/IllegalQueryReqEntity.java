/*
 * Carries the fields of an offence query request, a vehicle's car number, province, licence
 * number, engine number and licence type plus a type value, with only plain getters and setters.
 */
package cn.sh.changxing.mobile.mijia.illegalquery.entity;

public class IllegalQueryReqEntity {
	/**
	 * Two string codes declared with the class; setType does not check that type matches either
	 * one, so any string or null is accepted.
	 */
	public static final String TYPE_NO = "1";
	public static final String CAR_LICENSE_NO = "2";

	private String type;
	private String carNumber;
	private String province;
	private String carLicenseNo;
	private String carEngineNo;
	private String carLicenseType;

	public String getType() {
		return this.type;
	}

	public void setType(String p_type) {
		this.type = p_type;
	}

	public String getCarNumber() {
		return this.carNumber;
	}

	public void setCarNumber(String p_carNumber) {
		this.carNumber = p_carNumber;
	}

	public String getProvince() {
		return this.province;
	}

	public void setProvince(String p_province) {
		this.province = p_province;
	}

	public String getCarLicenseNo() {
		return this.carLicenseNo;
	}

	public void setCarLicenseNo(String p_carLicenseNo) {
		this.carLicenseNo = p_carLicenseNo;
	}

	public String getCarEngineNo() {
		return this.carEngineNo;
	}

	public void setCarEngineNo(String p_carEngineNo) {
		this.carEngineNo = p_carEngineNo;
	}

	public String getCarLicenseType() {
		return this.carLicenseType;
	}

	public void setCarLicenseType(String p_carLicenseType) {
		this.carLicenseType = p_carLicenseType;
	}
}
