/*
 * Passes every message this Handler receives to one settable listener. Messages that arrive while
 * no listener is set are dropped.
 */
package cn.sh.changxing.mobile.mijia.dispatcher;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理中心 {重写  handleMessage}，就是截获所有的消息进行处理。
 */
public class Dispatcher extends Handler {
    private DispatcherListener mListener;

    @Override
    public void handleMessage(Message msg) {
        if (mListener != null) {
            mListener.handleMessage(msg);
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops forwarding.
     */
    public void setListener(DispatcherListener mListener) {
        this.mListener = mListener;
    }
}
