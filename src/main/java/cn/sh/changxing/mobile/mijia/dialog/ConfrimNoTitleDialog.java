/*
 * Untitled confirm/cancel dialog with editable content and button texts. It also stores an integer
 * action type that the caller sets and reads back, so one dialog instance can serve several
 * actions.
 */
package cn.sh.changxing.mobile.mijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

public class ConfrimNoTitleDialog extends Dialog {
    private TextView mContent;
    private Button mCancel, mConfirm;
    /**
     * The dialog never reads this itself; it only carries the caller's tag between setActionType
     * and getActionType.
     */
    private int actionType;

    public ConfrimNoTitleDialog(Context context) {
        // The style is applied at construction, before the content view is inflated.
        super(context, R.style.Translucent_NoTitle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_confrim_no_title);
        initView();
    }

    private void initView() {
        mContent = (TextView) findViewById(R.id.dialog_confrim_no_title_content);
        mCancel = (Button) findViewById(R.id.dialog_confrim_no_title_cancel);
        mConfirm = (Button) findViewById(R.id.dialog_confrim_no_title_confirm);
    }

    public void setActionType(int action) {
        actionType = action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setContent(int id) {
        mContent.setText(id);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * The argument is a string resource ID, not literal text.
     */
    public void setConfirmText(int resId) {
        mConfirm.setText(resId);
    }

    public void setCancelText(int resId) {
        mCancel.setText(resId);
    }

    /**
     * Neither button dismisses the dialog by itself; the listener decides.
     */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        mConfirm.setOnClickListener(listener);
    }
}
