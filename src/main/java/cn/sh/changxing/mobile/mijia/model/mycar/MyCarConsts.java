/*
 * String constants shared by the my-car code: keys for passing car data, the two bindFlg values
 * with their display labels, and keys for vehicle-type selection.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

public class MyCarConsts {
	
	public static final String ADDMYCAR_DETAIL = "addMyCar_Detail";
	public static final String DETAILINFO_KEY = "detailInfo";
	public static final String BASEINFO_KEY = "baseInfo";
	public static final String TRAVEL_INFO_KEY = "trabel_info";
	public static final String CARNUMBER_KEY = "carNumber";
	public static final String LICENSE_BELONG = "license_belong";
	public static final String ISBACK_KEY = "is_back";
	/**
	 * Matches the bindFlg strings in MyCarInfo and the response bodies; compare with equals, since
	 * the flag is a String.
	 */
	public static final String BIND_FLG_YES = "1";
	public static final String BIND_FLG_NO = "0";
	public static final String BIND_FLG_YES_VIEWSTR = "已绑定";
	public static final String BIND_FLG_NO_VIEWSTR = "未绑定";
	
	public static final String VEHICLE_TYPE_KEY = "VehicleType"; // 车型类别
	public static final String IS_VEHICLE_TYPE_ONLY = "is_vehicle_type_only"; // 用户选车型的逻辑标记
	
}
