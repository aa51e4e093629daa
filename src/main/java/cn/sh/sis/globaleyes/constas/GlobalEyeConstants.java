/*
 * Shared constants for video streaming: network stream type codes, server port, login result
 * values, data path strings and enums that carry integer codes. Several fields are public static
 * but not final, so any code can change them at runtime.
 */
package cn.sh.sis.globaleyes.constas;

public class GlobalEyeConstants {
	public static  final int STREAMINGTYPE_NORMAL = 0;//常规
	public static  final int STREAMINGTYPE_CDMA1x = 1;
	public static  final int STREAMINGTYPE_EVDO = 2;
	/**
	 * Unlike the three codes above, this one is not final.
	 */
	public static int  STREAMINGTYPE_RESERVED = 3;
	/**
	 * 服务器的端口号
	 */
	public static int PORT = 5060;

	/**
	 * 返回用户的登录状态
	 */
	public static int LOGIN_SUCCESS = 1;
	public static int LOGIN_FAIL = 0;

	public static String PROVINCE_PATH = "";

	public static String CITY_PATH = "";

	public static String GEYE_PATH = "";

	public static String URL_PATH = "";

	/**
	 * These codes, 2 and 3, are separate from the STREAMINGTYPE_ values above.
	 */
	public enum StreamingType {
		NOMAL(2), HEIGH(3);

		private int streamingType;

		private StreamingType(int streamingType) {
			this.streamingType = streamingType;
		}

		public int getOriginal() {
			return streamingType;
		}
	}

	public enum DeviceType {
		/**
		 * Android类型
		 */
		ANDROID(1), 
		/**
		 * IPHONE类型
		 */
		IPHONE(2);

		private int deviceType;

		private DeviceType(int deviceType) {
			this.deviceType = deviceType;
		}

		public int getOriginal() {
			return deviceType;
		}
	}

	public enum Plid {
		DIAL_PLID(0), CHINATEL_CLIENT(1), WISDOM_CITY(2), CHINATEL_CAR_PHONE(
				3), CHINATEL_CAR_WEB(6), CHINATEL_CAR_MACHINE(7);

		private int plid;

		private Plid(int platForm) {
			this.plid = platForm;
		}

		public int getOriginal() {
			return plid;
		}
	}
	/**
	 * 码流类型名称及对应的值
	 */
	public static  String[] STREAM_TYPE = {"NORMAL","CDMA 1x","EVDO"};
	/**
	 * Read by index together with STREAM_TYPE, e.g. index 1 pairs "CDMA 1x" with 1.
	 */
	public static  int[] STREAM_TYPE_VALUE = {0,1,2};
	public static  int nettype = 0;


}
