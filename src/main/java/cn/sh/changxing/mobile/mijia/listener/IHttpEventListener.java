/*
 * One-method callback, handleHttpEvent, receiving each event as an Android Message.
 */
package cn.sh.changxing.mobile.mijia.listener;

import android.os.Message;

public interface IHttpEventListener {
    public void handleHttpEvent(Message msg);
}
