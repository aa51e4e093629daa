/*
 * Callback through which the dispatcher hands on each message it receives.
 */
package cn.sh.changxing.mobile.mijia.dispatcher;

import android.os.Message;

/**
 * 消息处理中心事件监听
 */
public interface DispatcherListener {
	public void handleMessage(Message msg);
}
