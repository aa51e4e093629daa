package cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity;

/**
 * 地址薄常量类
 */
public class AddressBookSyncConstants {
	/**
	 * 同步类型:2收藏夹
	 */
	public static final String SYNCTYPE_ADDRESSBOOK = "2";
	/**
	 * 坐标系统:1百度地图
	 */
	public static final String COORDINATEFORMAT_BAIDU = "1";
	/**
	 * 合并状态:1空闲
	 */
	public static final String MERGE_STATUS_FREE = "1";
	/**
	 * 合并状态:2忙碌
	 */
	public static final String MERGE_STATUS_BUSY = "2";
	/**
	 * 版本状态:1一致
	 */
	public static final String VERSION_STATUS_AGREEMENT = "1";
	/**
	 * 版本状态:2不一致
	 */
	public static final String VERSION_STATUS_DISAGREEMENT = "2";

	/**
	 * 开始同步通知
	 */
	public static final String ADDRESS_SYNC_START = "cn.sh.changxing.mobile.mijia.addressbook.synchronize.start";

	/**
	 * 接受同步通知,从地图界面进
	 */
	public static final String SYNC_START_FROM_IN_MAP = "SYNC_IN_MAP";

	/**
	 * 接受同步通知,从地图界面外进
	 */
	public static final String SYNC_START_FROM_OUT_MAP = "SYNC_OUT_MAP";

}
