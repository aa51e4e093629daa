/*
 * One-method callback, handleSystemEvent, receiving each event as an Android Message.
 */
package cn.sh.changxing.mobile.mijia.listener;

import android.os.Message;

public interface ISystemEventListener {
    public void handleSystemEvent(Message msg);
}
