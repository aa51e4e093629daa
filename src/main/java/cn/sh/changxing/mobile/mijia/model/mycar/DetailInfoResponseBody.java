/*
 * Response body for one car's details: nine string fields, each bound to a JSON key by Jackson 1.x
 * @JsonProperty, and each key spelled the same as its field. It also implements Serializable, so
 * instances can go through Java object serialization. The fixed serialVersionUID must stay
 * unchanged for previously serialized instances to read back.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class DetailInfoResponseBody implements Serializable{

	@JsonIgnore
	private static final long serialVersionUID = -7675405418653415304L;

	@JsonProperty(value = "mdn")
	private String mdn; // 车载终端号码	
	
	@JsonProperty(value = "carNumber")
	private String carNumber; // 车牌号码	

	@JsonProperty(value = "licenseBelong")
	private String licenseBelong; // 车牌号码对应的所属

	@JsonProperty(value = "licenseNumber")
	private String licenseNumber;

	@JsonProperty(value = "carName")
	private String carName; // 车辆名称

	@JsonProperty(value = "engineNumber")
	private String engineNumber; // 发动机号码

	/**
	 * Kept as a string; compare with MyCarConsts.BIND_FLG_NO ("0") and BIND_FLG_YES ("1") via
	 * equals.
	 */
	@JsonProperty(value = "bindFlg")
	private String bindFlg; // 绑定运营商标识 0:未绑定; 1:绑定
	
	@JsonProperty(value = "modelCode")
	private String modelCode; // 车型代码

	@JsonProperty(value = "modelName")
	private String modelName; // 车辆型号


	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getLicenseBelong() {
		return licenseBelong;
	}

	public void setLicenseBelong(String licenseBelong) {
		this.licenseBelong = licenseBelong;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	public String getBindFlg() {
		return bindFlg;
	}

	public void setBindFlg(String bindFlg) {
		this.bindFlg = bindFlg;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * Static accessor for the class-wide serial version id. It is not tied to any instance and is
	 * not one of the JSON fields.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}
	
}
