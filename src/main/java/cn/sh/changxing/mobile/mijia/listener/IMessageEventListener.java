/*
 * One-method callback, handleMessageEvent, receiving each event as an Android Message.
 */
package cn.sh.changxing.mobile.mijia.listener;

import android.os.Message;

public interface IMessageEventListener {
    public void handleMessageEvent(Message msg);
}
