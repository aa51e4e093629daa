/*
 * Maps a fixed set of Chinese city names to six-digit district codes. The table is copied into a
 * hash map once, when the single shared instance is first built, and lookups then only read that
 * map. Callers may pass a name with or without a trailing 市.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市名与行政区划代码(GB/T 2260)的对应：直辖市、省会城市和计划单列市
 */
public class DistrictCodeUtils {
	private static DistrictCodeUtils mInstance;

	/**
	 * Each row is a name and its code; names are stored without 市, because lookups strip that
	 * suffix before searching.
	 */
	private static final String[][] CITY_CODES = {
		{"北京", "110000"}, {"天津", "120000"}, {"上海", "310000"}, {"重庆", "500000"},
		{"石家庄", "130100"}, {"太原", "140100"}, {"呼和浩特", "150100"}, {"沈阳", "210100"},
		{"大连", "210200"}, {"长春", "220100"}, {"哈尔滨", "230100"}, {"南京", "320100"},
		{"杭州", "330100"}, {"宁波", "330200"}, {"合肥", "340100"}, {"福州", "350100"},
		{"厦门", "350200"}, {"南昌", "360100"}, {"济南", "370100"}, {"青岛", "370200"},
		{"郑州", "410100"}, {"武汉", "420100"}, {"长沙", "430100"}, {"广州", "440100"},
		{"深圳", "440300"}, {"南宁", "450100"}, {"海口", "460100"}, {"成都", "510100"},
		{"贵阳", "520100"}, {"昆明", "530100"}, {"拉萨", "540100"}, {"西安", "610100"},
		{"兰州", "620100"}, {"西宁", "630100"}, {"银川", "640100"}, {"乌鲁木齐", "650100"},
	};

	private final Map<String, String> mCityCodeMap = new HashMap<String, String>();

	private DistrictCodeUtils(Context context) {
		for (String[] cityCode : CITY_CODES) {
			mCityCodeMap.put(cityCode[0], cityCode[1]);
		}
	}

	/**
	 * Synchronized so that concurrent first calls still build only one instance and one map.
	 */
	public static synchronized DistrictCodeUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DistrictCodeUtils(context);
		}
		return mInstance;
	}

	/**
	 * 城市名(可带"市")对应的区划代码，未知的城市为null
	 */
	public String getCityCode(String cityName) {
		if (cityName == null) {
			return null;
		}
		// Example: " 上海市 " trims to "上海市", loses one trailing 市 and finds "310000"; a name absent
		// from the table, such as a county, gives null.
		String name = cityName.trim();
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		return mCityCodeMap.get(name);
	}
}
