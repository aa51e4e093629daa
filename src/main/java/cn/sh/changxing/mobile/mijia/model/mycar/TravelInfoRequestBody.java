/*
 * Holds a paged trip query for one car: car number, coordinate system, date range, page size and
 * page index. All six fields are strings with plain accessors. pageSize and pageIndex are not
 * checked here for being numbers or positive, and the dates are not parsed, so the caller decides
 * their format and values.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * Request body for a car's trips, paged; empty dates ask for the latest trips.
 */
public class TravelInfoRequestBody {

	private String carNumber; // 车牌号码
	private String coordinateFormat; // 坐标系
	private String beginDate; // 开始日期
	private String endDate; // 结束日期
	private String pageSize; // 每页条数
	private String pageIndex; // 当前页号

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

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}
}
