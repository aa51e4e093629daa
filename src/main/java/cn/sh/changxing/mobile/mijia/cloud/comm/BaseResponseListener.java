/*
 * Every Volley success callback passes through here first: the response is cast to an
 * HttpEntityResponse, and when HttpUtils.isLoadError accepts the head's result code the sign-in
 * screen is opened with TOKEN_OVERDUE set. Whether or not that happens, the response is then
 * handed to the subclass's onBaseResponse.
 */
package cn.sh.changxing.mobile.mijia.cloud.comm;

import android.content.Context;
import android.content.Intent;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Response;

/**
 * 通信响应监听基类，为所有请求的响应拦截（登录失效时跳转登录画面）
 *
 * @param <T>
 */
public abstract class BaseResponseListener<T> implements Response.Listener<T> {

	@Override
	public final void onResponse(T response) {
		HttpEntityResponse<?> httpEntityResponse = (HttpEntityResponse<?>)response;
		ResponseHead head = (ResponseHead)httpEntityResponse.getHead();
		// 拦截登录失效
		if (head != null) {
			if (HttpUtils.isLoadError(head.getResCode())) {
				Context context = CXApplication.getInstance();
				Intent intent = new Intent(context, SignInActivity.class);
				// The activity is started from the application context rather than an activity, so
				// FLAG_ACTIVITY_NEW_TASK is required.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("TOKEN_OVERDUE", true);
				context.startActivity(intent);
			}
			head.getResCode();
		}
		onBaseResponse(response);
	}
	
	protected abstract void onBaseResponse(T response);
}
