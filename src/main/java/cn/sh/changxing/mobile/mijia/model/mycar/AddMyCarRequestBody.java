package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * Request body for adding a car: plate region, plate number, car name and engine number.
 */
public class AddMyCarRequestBody {

	/**
	 * Nothing is validated here; unset fields stay null.
	 */
	private String licenseBelong; // 车牌号码对应的所属
	/**
	 * The plate number; its region travels separately in licenseBelong.
	 */
	private String licenseNumber;
	private String vehicleName; // 车辆名称
	private String engineNumber; // 发动机号码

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

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}
}
