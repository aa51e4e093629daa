/*
 * Hides the soft keyboard for a view's window, doing nothing when the context, view or input
 * method service is missing.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘操作
 */
public class KeyBoardUtils {

	/**
	 * 关闭输入框的软键盘
	 */
	public static void hideKeyBoard(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
