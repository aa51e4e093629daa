/*
 * Caches the last weather report in a preference store named WeatherInfo. The report holds city id
 * and name, weather code and text, temperature, release time and index content, all as strings.
 * saveWeatherData writes all seven entries in one call, each getter reads one back with "" as its
 * default, and clearData delegates to the helper to empty the store.
 */
package cn.sh.changxing.mobile.mijia.preference.adapter;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

public class WeatherDataAdapter {
	public static final String WEATHER_SHARE_PREF_FILE_NAME = "WeatherInfo";
	/**
	 * Each instance builds its own helper, unlike the shared static one in LoginDataAdapter.
	 */
	private SharedPreferenceHelper mSharedPreferenceHelper;
	
	public WeatherDataAdapter(Context context) {
		mSharedPreferenceHelper = new SharedPreferenceHelper(context, WEATHER_SHARE_PREF_FILE_NAME);
	}
	
	/**
	 * No argument is checked; each value is passed to the helper under its own key, in the order
	 * listed.
	 */
	public void saveWeatherData(String cityId, String cityName, String weatherCode, String weather, String temperature, String releaseTime, String indexContent) {
		mSharedPreferenceHelper.setStringValue("CityId", cityId);
		mSharedPreferenceHelper.setStringValue("CityName", cityName);
		mSharedPreferenceHelper.setStringValue("WeatherCode", weatherCode);
		mSharedPreferenceHelper.setStringValue("Weather", weather);
		mSharedPreferenceHelper.setStringValue("Temperature", temperature);
		mSharedPreferenceHelper.setStringValue("ReleaseTime", releaseTime);
		mSharedPreferenceHelper.setStringValue("IndexContent", indexContent);
	}
	
	public void clearData() {
		mSharedPreferenceHelper.clearData();
	}
	
	public String getIndexContent() {
		return mSharedPreferenceHelper.getStringValue("IndexContent", "");
	}
	
	public String getCityId() {
		return mSharedPreferenceHelper.getStringValue("CityId", "");
	}
	
	public String getCityName() {
		return mSharedPreferenceHelper.getStringValue("CityName", "");
	}
	
	public String getWeatherCode() {
		return mSharedPreferenceHelper.getStringValue("WeatherCode", "");
	}

	public String getWeather() {
		return mSharedPreferenceHelper.getStringValue("Weather", "");
	}
	
	public String getTemperature() {
		return mSharedPreferenceHelper.getStringValue("Temperature", "");
	}
	
	public String getReleaseTime() {
		return mSharedPreferenceHelper.getStringValue("ReleaseTime", "");
	}
}
