/*
 * Picks the user-facing error text for a response in three steps: a configured message matched by
 * result code, then the server's own message, then a generic unknown-error string. A null head
 * returns the network-error string before any resource is read.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

/**
 * 把服务器的结果代码转换成给用户看的错误信息。
 * 代码和信息按顺序配置在 common_define_code 和 common_define 两个数组中。
 */
public class ErrorMessageUtil {

	/**
	 * @param context 上下文
	 * @param head 应答头部，为null时表示未取得应答(网络异常)
	 * @return 错误信息：配置了该代码时为配置的信息，否则为服务器返回的信息，都没有时为未知错误
	 */
	public static String getErrorMsg(Context context, ResponseHead head) {
		if (head == null) {
			return context.getString(R.string.mycar_network_error);
		}
		String resCode = head.getResCode();
		String[] codes = context.getResources().getStringArray(R.array.common_define_code);
		String[] messages = context.getResources().getStringArray(R.array.common_define);
		if (resCode != null) {
			// The two arrays pair by index and the loop stops at the shorter one; e.g. codes
			// {"1001","1002"} with messages {"A","B"} turn "1002" into "B".
			for (int i = 0; i < codes.length && i < messages.length; i++) {
				if (resCode.equals(codes[i])) {
					return messages[i];
				}
			}
		}
		if (!TextUtils.isEmpty(head.getResMessage())) {
			return head.getResMessage();
		}
		return context.getString(R.string.common_unknown_error);
	}
}
