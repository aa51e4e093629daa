package cn.sh.changxing.mobile.mijia.model.mycar;

import java.util.List;

/**
 * Request body deleting cars, each named by its carNumber.
 */
public class DeleteMyCarRequestBody {

	/**
	 * One request can name several cars. The list is null until set.
	 */
	private List<CarInfo> carList; // 删除车辆列表

	public List<CarInfo> getCarList() {
		return carList;
	}

	public void setCarList(List<CarInfo> carList) {
		this.carList = carList;
	}

	public static class CarInfo {

		/**
		 * Identifies one car to delete.
		 */
		private String carNumber; // 车牌号码

		public String getCarNumber() {
			return carNumber;
		}

		public void setCarNumber(String carNumber) {
			this.carNumber = carNumber;
		}
	}
}
