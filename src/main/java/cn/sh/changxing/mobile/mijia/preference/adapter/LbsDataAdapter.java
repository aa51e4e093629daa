/*
 * Stores map display settings in the LbsInfo preferences file, each under its own key with a
 * default for when it is unset. The listener list is static and shared by every instance, so a
 * listener added through one instance is notified of a change made through another. Of the
 * setters, only setMyCarSwitchFlag notifies listeners, and only after the new value has been
 * written.
 */
package cn.sh.changxing.mobile.mijia.preference.adapter;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter.LbsMapDispMode;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图显示设置(地图模式、路况、收藏点/我的车辆/全球眼标记开关)的保存。
 * 所有实例共用一个监听列表，任一实例的设置都会通知到所有监听者。
 */
public class LbsDataAdapter {
	public static final String LBS_SHARE_PREF_FILE_NAME = "LbsInfo";
	/**
	 * Static, so a listener stays referenced until removeOnDataSetListener is called, even after
	 * the instance that added it is gone.
	 */
	private static final List<OnDataSetListener> listeners = new ArrayList<OnDataSetListener>();
	private SharedPreferenceHelper mSharedPreferenceHelper;

	public LbsDataAdapter(Context context) {
		mSharedPreferenceHelper = new SharedPreferenceHelper(context, LBS_SHARE_PREF_FILE_NAME);
	}

	/**
	 * 取得地图显示模式(未设置时为2D地图)
	 */
	public LbsMapDispMode getLbsMapDispMode() {
		// The mode is stored as its enum constant name; a stored name that LbsMapDispMode no
		// longer has falls back to 2D instead of throwing.
		String mode = mSharedPreferenceHelper.getStringValue("LbsMapDispMode", LbsMapDispMode.MAP_DISP_2D.name());
		try {
			return LbsMapDispMode.valueOf(mode);
		} catch (IllegalArgumentException e) {
			return LbsMapDispMode.MAP_DISP_2D;
		}
	}

	public void setLbsMapDispMode(LbsMapDispMode mode) {
		mSharedPreferenceHelper.setStringValue("LbsMapDispMode", mode.name());
	}

	/**
	 * 路况图层是否打开(默认关闭)
	 */
	public boolean getLbsMapTrafficEnabledFlg() {
		return mSharedPreferenceHelper.getBooleanValue("LbsMapTrafficEnabled", false);
	}

	public void setLbsMapTrafficEnabledFlg(boolean enabled) {
		mSharedPreferenceHelper.setBooleanValue("LbsMapTrafficEnabled", enabled);
	}

	/**
	 * 地图上是否显示收藏点(默认显示)
	 */
	public boolean getFavoritedPoiSwitchFlag() {
		return mSharedPreferenceHelper.getBooleanValue("FavoritedPoiSwitch", true);
	}

	public void setFavoritedPoiSwitchFlag(boolean flag) {
		mSharedPreferenceHelper.setBooleanValue("FavoritedPoiSwitch", flag);
	}

	/**
	 * 地图上是否显示我的车辆(默认显示)
	 */
	public boolean getMyCarSwitchFlag() {
		return mSharedPreferenceHelper.getBooleanValue("MyCarSwitch", true);
	}

	public void setMyCarSwitchFlag(boolean flag) {
		mSharedPreferenceHelper.setBooleanValue("MyCarSwitch", flag);
		synchronized (listeners) {
			// Iterating over a copy lets a listener add or remove listeners during its callback
			// without a ConcurrentModificationException; the lock is still held while the
			// callbacks run.
			for (OnDataSetListener listener : new ArrayList<OnDataSetListener>(listeners)) {
				listener.onMyCarSwitchFlagSet(flag);
			}
		}
	}

	/**
	 * 地图上是否显示全球眼(默认不显示)
	 */
	public boolean getGlobalEyesSwitchFlag() {
		return mSharedPreferenceHelper.getBooleanValue("GlobalEyesSwitch", false);
	}

	public void setGlobalEyesSwitchFlag(boolean flag) {
		mSharedPreferenceHelper.setBooleanValue("GlobalEyesSwitch", flag);
	}

	public void addOnDataSetListener(OnDataSetListener listener) {
		synchronized (listeners) {
			// Repeated registrations are ignored, so each listener is called at most once per
			// change.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeOnDataSetListener(OnDataSetListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * 设置变更的监听
	 */
	public interface OnDataSetListener {
		public void onMyCarSwitchFlagSet(boolean setFlag);
	}
}
