/*
 * Callback that DialogEx fires from onDismiss before clearing its listener.
 */
package cn.sh.changxing.ct.mobile.comm;

/**
 * Dialog触发外部事件接口
 *
 */
public interface IDialogExListener {

    public void onDialogClose();

}
