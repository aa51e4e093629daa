package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * Request body for one car's detail.
 */
public class DetailInfoRequestBody {

	/**
	 * The only field; it names the car whose detail is requested.
	 */
	private String carNumber; // 车牌号码

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
}
