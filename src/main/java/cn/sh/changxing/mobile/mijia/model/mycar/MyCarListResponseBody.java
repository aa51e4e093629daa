/*
 * Response body holding the user's cars, read from the JSON key "carList", each entry a MyCarInfo.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class MyCarListResponseBody {

	@JsonProperty("carList")
	private List<MyCarInfo> carList; // mycar info

	public List<MyCarInfo> getCarList() {
		return carList;
	}

	public void setCarList(List<MyCarInfo> carList) {
		this.carList = carList;
	}

}
