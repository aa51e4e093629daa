/*
 * Confirm/cancel dialog built on a fixed layout; it exposes setters for the title, message and the
 * two button listeners.
 */
package cn.sh.changxing.mobile.mijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

/**
 * 带有标题和内容以及确认和取消按钮按钮的提示对话框
 *
 */
public class ConfirmDialog extends Dialog {
	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mConfirmBtn;
	private TextView mCancelBtn;
	
	/**
	 * setContentView must run before initView, because findViewById finds nothing until the layout
	 * is inflated.
	 */
	public ConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_music_confrim);

		initView();
	}

	/**
	 * The text goes into the layout's own title view, not the window title, which is hidden by
	 * FEATURE_NO_TITLE.
	 */
	@Override
	public void setTitle(int id) {
		mTitleTv.setText(id);
	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	public void setMsg(int msgId) {
		mMsgTv.setText(msgId);
	}

	public void setMsg(String msg) {
		mMsgTv.setText(msg);
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.dialog_confirm_common_title);
		mMsgTv = (TextView) findViewById(R.id.dialog_confirm_common_msg);
		mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_common_confirm);
		mCancelBtn = (TextView) findViewById(R.id.dialog_confirm_common_cancel);
	}

	/**
	 * The dialog does not dismiss itself; the listener has to call dismiss if needed.
	 */
	public void setOnCancelClickListener(View.OnClickListener listener) {
		this.mCancelBtn.setOnClickListener(listener);
	}
	public void setOnConfirmClickListener(View.OnClickListener listener) {
		this.mConfirmBtn.setOnClickListener(listener);
	}
}
