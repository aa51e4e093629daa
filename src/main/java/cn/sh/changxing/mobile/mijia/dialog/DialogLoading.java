/*
 * Loading dialog with a replaceable message. The back key can cancel it, but a touch outside
 * cannot.
 */
package cn.sh.changxing.mobile.mijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

public class DialogLoading extends Dialog {
    private TextView mMessage;

    /**
     * The message resource is applied at once; the no-argument constructor leaves the layout's
     * default text.
     */
    public DialogLoading(Context context, int messageId) {
        super(context, R.style.LbsLoadDialog);
        setContentView(R.layout.dialog_play_error);
        initView(messageId);

        // Cancelable is true, so the back key closes the dialog; touches outside are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public DialogLoading(Context context) {
        super(context, R.style.LbsLoadDialog);
        setContentView(R.layout.dialog_play_error);
        initView();

        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mMessage = (TextView) findViewById(R.id.dialog_loading_message);
    }

    /**
     * Looks up the view first, because setText needs the found TextView.
     */
    private void initView(int messageId) {
        mMessage = (TextView) findViewById(R.id.dialog_loading_message);
        mMessage.setText(messageId);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setMessage(int id) {
        mMessage.setText(id);
    }
}
