/*
 * Base fragment that keeps a reference to its host when the host is a BaseActivity. It names
 * itself by class name, the tag BaseActivity uses both to add it and to name its back stack entry.
 */
package cn.sh.changxing.mobile.mijia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment基类，由BaseActivity显示和管理
 */
public class BaseFragment extends Fragment {
	protected final String LOG_TAG = getClass().getSimpleName();
	/** 所在的画面 */
	protected BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity stays null when the host activity is not a BaseActivity.
		if (activity instanceof BaseActivity) {
			mActivity = (BaseActivity) activity;
		}
	}

	/**
	 * Fragment的标签，用类名区分
	 */
	public String getTAG() {
		return getClass().getName();
	}

	/**
	 * 已添加的Fragment不能再setArguments，通过此方法传入新的参数。
	 * 子类覆盖此方法以刷新画面。
	 */
	public void updateArguments(Bundle data) {
		// The new data is merged into the existing arguments, overwriting any equal keys; nothing
		// happens when either bundle is null.
		Bundle args = getArguments();
		if (data != null && args != null) {
			args.putAll(data);
		}
	}

	public void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
