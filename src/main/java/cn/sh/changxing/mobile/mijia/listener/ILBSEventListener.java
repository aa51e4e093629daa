/*
 * One-method callback, handleLBSEvent, receiving each event as an Android Message.
 */
package cn.sh.changxing.mobile.mijia.listener;

import android.os.Message;

public interface ILBSEventListener {
    public void handleLBSEvent(Message msg);
}
