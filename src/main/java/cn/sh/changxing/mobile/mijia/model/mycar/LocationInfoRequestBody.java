/*
 * Request body for a car's location. It names the car by plate number and carries a
 * coordinateFormat string whose allowed values are not set here.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

public class LocationInfoRequestBody {

	private String carNumber; // 车牌号
	private String coordinateFormat;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCoordinateFormat() {
		return coordinateFormat;
	}

	public void setCoordinateFormat(String coordinateFormat) {
		this.coordinateFormat = coordinateFormat;
	}

}
