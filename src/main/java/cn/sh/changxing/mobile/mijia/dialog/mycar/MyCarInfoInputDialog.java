/*
 * Shows a one-line input dialog with a title, a length-limited field and Cancel/OK buttons; the
 * caller builds it with its text settings, attaches an OK listener through the chained setter,
 * then shows it. Any button press dismisses it, and only OK with a listener set passes the current
 * text on.
 */
package cn.sh.changxing.mobile.mijia.dialog.mycar;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

/**
 * 爱车信息输入对话框：标题、一个限长的输入框和取消/确定按钮；确定时把输入交给监听者并关闭。
 */
public class MyCarInfoInputDialog extends Dialog implements View.OnClickListener {

    /**
     * 输入类型：只能输入数字
     */
    private static final int INPUT_TYPE_NUMBER = 1;

    /**
     * 确定按钮监听
     */
    public interface OnBtnOkClickListener {
        void onOkClicked(String input);
    }

    private TextView mTitle;
    private EditText mInput;
    private Button mCancel, mOk;
    private OnBtnOkClickListener mListener;

    /**
     * @param inputType INPUT_TYPE_NUMBER时只能输入数字，其他值为普通文字
     * @param titleId 标题
     * @param hintId 输入框的提示文字
     * @param input 输入框的初始内容，可为null
     * @param maxLength 最多可输入的字数
     */
    public MyCarInfoInputDialog(Context context, int inputType, int titleId, int hintId,
            String input, int maxLength) {
        super(context, R.style.Translucent_NoTitle);
        // Called before setContentView, because Android requires window features to be requested
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_mycar_info_input);
        // initView must run after setContentView, since findViewById only finds views once the
        // layout is inflated; the setters below depend on the fields it fills.
        initView();
        mTitle.setText(titleId);
        mInput.setHint(hintId);
        mInput.setInputType(inputType == INPUT_TYPE_NUMBER ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT);
        mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        if (input != null) {
            mInput.setText(input);
            // Moves the cursor to the end of the prefilled text so typing appends to it.
            mInput.setSelection(mInput.getText().length());
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.dialog_mycar_info_input_title);
        mInput = (EditText) findViewById(R.id.dialog_mycar_info_input_edit);
        mCancel = (Button) findViewById(R.id.dialog_mycar_info_input_cancel);
        mOk = (Button) findViewById(R.id.dialog_mycar_info_input_ok);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }

    public MyCarInfoInputDialog setOnBtnOkClickListener(OnBtnOkClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 输入框当前的内容
     */
    public String getInputString() {
        return mInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Cancel, and OK with no listener set, just close the dialog.
        if (v.getId() == R.id.dialog_mycar_info_input_ok && mListener != null) {
            mListener.onOkClicked(getInputString());
        }
        dismiss();
    }
}
