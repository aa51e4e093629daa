/*
 * Starts a fresh image scan on media-scanner-finished and media-mounted broadcasts, and once
 * immediately on registration.
 */
package cn.sh.changxing.mobile.mijia.utils.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 媒体库扫描结束、存储卡挂载时重新扫描本地图片；注册时先扫描一次。
 */
public class UpdateMediaFilesReceiver extends BroadcastReceiver {

	private final Context mContext;

	public UpdateMediaFilesReceiver(Context context) {
		mContext = context;
	}

	/**
	 * 注册本接收者并开始扫描
	 */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// These broadcasts carry a file: data URI, and an intent with data only matches a filter
		// that names its scheme.
		filter.addDataScheme("file");
		mContext.registerReceiver(this, filter);
		UpdateMediaFilesLogic.getInstance().updateFiles(mContext);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UpdateMediaFilesLogic.getInstance().updateFiles(context);
	}
}
