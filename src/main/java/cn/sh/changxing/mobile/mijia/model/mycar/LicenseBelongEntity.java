package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * A plate region: the city's name and the short name that starts its plates.
 */
public class LicenseBelongEntity {

	private String cityName; // 城市名称
	/**
	 * Both fields may be null until set.
	 */
	private String cityShortName; // 城市简称

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityShortName() {
		return cityShortName;
	}

	public void setCityShortName(String cityShortName) {
		this.cityShortName = cityShortName;
	}
}
