/*
 * One-method callback, handleDLEvent, receiving each event as an Android Message.
 */
package cn.sh.changxing.mobile.mijia.listener;

import android.os.Message;

public interface IDownloadEventListener {
    public void handleDLEvent(Message msg);
}
