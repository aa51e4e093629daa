/*
 * Response body for adding a vehicle binding. It has eight string fields describing the car, each
 * with a plain getter and setter and no logic. The field set is the same as DetailInfoResponseBody
 * without mdn and without JSON annotations, so Jackson binds by the bean property names.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

public class AddBindVehicleResponseBody {

	private String carNumber; // 车牌号码	
	private String licenseBelong; // 车牌号码对应的所属
	private String licenseNumber;
	private String carName; // 车辆名称
	private String engineNumber; // 发动机号码
	/**
	 * Compare with MyCarConsts.BIND_FLG_YES or BIND_FLG_NO using equals. Any other value, or null
	 * when unset, matches neither.
	 */
	private String bindFlg; // 绑定运营商标识 0:未绑定; 1:绑定
	private String modelCode; // 车型代码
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

	
}
