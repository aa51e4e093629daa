/*
 * Defines integer event codes grouped into HTTP, download, system, message and LBS ranges, each
 * range bounded by marker values. It also provides static tests that place a code in a group by
 * checking which range it falls in. The values are consecutive literals starting at 1000, so each
 * group's end marker sits right before the next group's begin marker.
 */
package cn.sh.changxing.mobile.mijia.dispatcher;

/**
 * LocalApplication::dispatcher事件使用的枚举
 * 新加入的枚举  必须添加在末尾
 * http request begin : 1000
 */
public class DispatcherEventEnum {
	/**
	 * The values are literals, so a code added to a group needs its own number, and the group's
	 * end marker must stay above it or the range test will miss the new code.
	 */
	public static final int HTTP_EVENT_BEGIN = 1000;
	public static final int HTTP_EVENT_ADD_MYCAR_SUCCESS = 1001;
	public static final int HTTP_EVENT_MODIF_MYCAR_FINISH = 1002;
	public static final int HTTP_EVENT_END = 1003;

	public static final int DOWNLOAD_EVENT_BEGIN = 1004;
	public static final int DOWNLOAD_ENENT_END = 1005;

	public static final int SYSTEM_EVENT_BEGIN = 1006;
	public static final int SYSTEM_EVENT_LOCATION_UPDATE = 1007;
	public static final int SYSTEM_EVENT_LOGIN = 1008;
	public static final int SYSTEM_EVENT_LOGOUT = 1009;
	public static final int SYSTEM_EVENT_VERSION_UPDATE_START = 1010;
	public static final int SYSTEM_EVENT_VERSION_UPDATE_PROGRESS = 1011;
	public static final int SYSTEM_EVENT_VERSION_UPDATE_FINISH = 1012;
	public static final int SYSTEM_ENENT_END = 1013;

	public static final int MESSAGE_EVENT_BEGIN = 1014;
	public static final int MESSAGE_EVENT_CHAT_UPDATE = 1015;
	public static final int MESSAGE_EVENT_EXTRA_DATA_UPDATE = 1016;
	public static final int MESSAGE_EVENT_SOCKET_MESSAGE_IN = 1017;
	public static final int MESSAGE_EVENT_GET_GROUP_INFO = 1018;
	public static final int MESSAGE_EVENT_GET_GROUP_MEMBER = 1019;
	public static final int MESSAGE_EVENT_GROUP_MEMBER_CHANGE = 1020;
	public static final int MESSAGE_EVENT_GROUP_LIST_UPDATE = 1021;
	public static final int MESSAGE_EVENT_UPLOAD_MY_LOCATION = 1022;
	public static final int MESSAGE_EVENT_STOP_UPLOAD_MY_LOCATION = 1023;
	public static final int MESSAGE_EVENT_SHOW_MORE_UNREADMSG = 1024;
	public static final int MESSAGE_EVENT_EXIT_GROUP = 1025;
	public static final int MESSAGE_EVENT_CLEAR_CHAT_HISTORY = 1026;
	public static final int MESSAGE_EVENT_READ_STATUS_CHANGE = 1027;
	public static final int MESSAGE_UPDATE_FRIEND_LIST = 1028;
	public static final int MESSAGE_ENENT_END = 1029;

	//LBS
	public static final int LBS_EVENT_POI_SEARCH_START = 1030;
	public static final int LBS_EVENT_POI_SEARCH_ON_LOAD_MORE = 1031;
	public static final int LBS_EVENT_POI_SEARCH_ON_REFRESH = 1032;
	public static final int LBS_EVENT_POI_SEARCH_POIINFO_DETAILEX = 1033;
	public static final int LBS_EVENT_POI_SEARCH_POIINFOEX_LIST = 1034;
	public static final int LBS_EVENT_POI_SEARCH_DETAILE_PIC_ADDRESS = 1035;
	public static final int LBS_EVENT_POI_SEARCH_NOTIFI_DATA_CHANGE = 1036;
	public static final int LBS_EVENT_POI_SEARCH_END = 1037;






	/************************************************************/

	/**
	 * 判断是否为HTTP类型
	 */
	public static boolean isHttpEvent(int event) {
		// Both bounds are exclusive, so the markers do not count as HTTP events: 1001 and 1002
		// return true, while 1000 and 1003 return false.
		return event > HTTP_EVENT_BEGIN && event < HTTP_EVENT_END;
	}

	public static boolean isDLEvent(int event) {
		return event > DOWNLOAD_EVENT_BEGIN && event < DOWNLOAD_ENENT_END;
	}

	public static boolean isSystemEvent(int event) {
		return event > SYSTEM_EVENT_BEGIN && event < SYSTEM_ENENT_END;
	}

	public static boolean isMessageEvent(int event) {
		return event > MESSAGE_EVENT_BEGIN && event < MESSAGE_ENENT_END;
	}

	public static boolean isLBSEvent(int event){
		// The lower bound is exclusive here too, so 1030 itself fails this test while 1031 through
		// 1036 pass and 1037 fails.
		return event > LBS_EVENT_POI_SEARCH_START && event < LBS_EVENT_POI_SEARCH_END;
	}
}
