/*
 * Dialog base that starts non-cancelable, logs its lifecycle under the subclass's simple name, and
 * catches lifecycle exceptions and prints them. In onCreate it registers itself as its own cancel
 * and dismiss listener, replacing any set earlier. Dismissal then notifies the IDialogExListener
 * once and clears it, so callers must set a listener again before each showing.
 */
package cn.sh.changxing.ct.mobile.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

/**
 * 封装基类对象Dialog,扩展功能按照规范,拼装各种组件
 * 
 */
public class DialogEx extends Dialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener {

	protected final String LOG_TAG = getClass().getSimpleName();
	protected static final boolean isLog = true; // 日志开关
	protected Context mContext;
	protected IDialogExListener mDialogExListener;
	/**
	 * Mirror of the cancelable flag, kept in step by the setCancelable override and read by
	 * onBackPressed.
	 */
	private boolean mCancelable;

	public DialogEx(Context context) {
		super(context);
		this.mContext = context;
		// This runs the override below, so mCancelable also starts false.
		this.setCancelable(false);
	}

	public DialogEx(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		this.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A failure in setup is caught and printed here, so it does not propagate out of the call
		// that created the dialog.
		try {
			super.onCreate(savedInstanceState);

			this.setOnCancelListener(this);
			this.setOnDismissListener(this);

			if (isLog) {
				Log.i(LOG_TAG, "onCreate()");
			}

		} catch (Exception e) {
			System.err.println(LOG_TAG + " Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();

			if (isLog) {
				Log.i(LOG_TAG, "onStart()");
			}

		} catch (Exception e) {
			System.err.println(LOG_TAG + " Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();

			if (isLog) {
				Log.i(LOG_TAG, "onStop()");
			}

		} catch (Exception e) {
			System.err.println(LOG_TAG + " Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			// Cancel is called explicitly after the parent handler, only when the dialog is
			// cancelable, which runs the cancel listener below.
			if (mCancelable) {
				this.cancel();
			}
			if (isLog) {
				Log.i(LOG_TAG, "onBackPressed()");
			}

		} catch (Exception e) {
			System.err.println(LOG_TAG + " Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			dialog.cancel();
			if (isLog) {
				Log.i(LOG_TAG, "onCancel()");
			}

		} catch (Exception e) {
			System.err.println(LOG_TAG + " Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			dialog.dismiss();
			if (mDialogExListener != null) {
				mDialogExListener.onDialogClose();
			}
			// The listener is cleared after the call, so one registered listener hears at most one
			// close.
			this.setDialogExListener(null);
			if (isLog) {
				Log.i(LOG_TAG, "onDismiss()");
			}

		} catch (Exception e) {
			System.err.println(LOG_TAG + " Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Pass null to stop notification; a listener is kept only until the next dismissal.
	 */
	public void setDialogExListener(IDialogExListener listener) {
		mDialogExListener = listener;
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		mCancelable = flag;
	}
}
