/*
 * Sends a password reset request built from a login name, a verification-code type, the entered
 * code and the new password, and reports the outcome through a listener. The caller sets the
 * listener and then calls startResetPassword. That call posts the wrapped body through a
 * JacksonRequest on a login-type Volley queue and expects a response with an empty body. The
 * result code "0" triggers onResetPasswordSuccess; any other code or a transport error triggers
 * onResetPasswordFail. cancelResetPassword removes pending requests by their class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ResetPwdReqBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class ResetPassword extends LoginEx{
	private Context mContext = CXApplication.getInstance();
	/**
	 * Both callbacks call this listener without a null check, so setReqResultListener must run
	 * before startResetPassword.
	 */
	private OnResetPasswordListener mOnResetPasswordListener;
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,1);

	/**
	 * 设置请求结果监听
	 * 
	 * @param listener
	 */
	public void setReqResultListener(OnResetPasswordListener listener) {
		this.mOnResetPasswordListener = listener;
	}

	public void startResetPassword(String userName, String vcodeType, String inputVcode, String newPwd) {
		resetPassword(userName, vcodeType, inputVcode, newPwd);
	}

	public void cancelResetPassword() {
		// Cancels every request in this queue tagged with the simple class name, including earlier
		// reset requests still pending. Cancelled requests deliver no callback.
		mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
	}

	/**
	 * 重置密码
	 * 
	 * @param loginName
	 * @param vcodeType
	 * @param inputVcode
	 * @param password
	 */
	private void resetPassword(String loginName, String vcodeType, String inputVcode, String password) {
		// The full address is the base URL resource followed by the password-reset path resource.
		String url = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
				mContext.getResources().getString(R.string.url_account_reset_pwd)).toString();
		ResetPwdReqBodyEntity resetPwd = new ResetPwdReqBodyEntity();
		resetPwd.setLoginName(loginName);
		resetPwd.setVcodeType(vcodeType);
		resetPwd.setInputVcode(inputVcode);
		resetPwd.setPassword(password);
		HttpEntityRequest<ResetPwdReqBodyEntity> resetPwdRequest = new HttpEntityRequest<ResetPwdReqBodyEntity>();
		resetPwdRequest.setBody(resetPwd);
		JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Request.Method.POST, url, resetPwdRequest, new TypeReference<HttpEntityResponse<EmptyBody>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext, new Response.Listener<HttpEntityResponse<EmptyBody>>() {

					@Override
					public void onResponse(HttpEntityResponse<EmptyBody> emptyBody) {
						Log.d(this.getClass().getSimpleName(), emptyBody.toString());
						// The response body is empty, so the result code in the head is the only
						// signal. A code of "0" means success, and anything else passes the head
						// on so the caller can show the server's code.
						if ("0".equals(emptyBody.getHead().getResCode())) {
							mOnResetPasswordListener.onResetPasswordSuccess();
						} else {
							mOnResetPasswordListener.onResetPasswordFail(emptyBody.getHead());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// The error is passed to LoginCodeUtils before the listener is told. The
						// listener then receives null, because no server head exists for a
						// transport failure.
						LoginCodeUtils.getInstance(mContext).getVolleyError(error);
						mOnResetPasswordListener.onResetPasswordFail(null);
					}
				});
		// Must match the tag used in cancelResetPassword.
		jacksonRequest.setTag(this.getClass().getSimpleName().toString());
		mRequestQueue.add(jacksonRequest);
	}

	/**
	 * 请求结果监听接口
	 * 
	 */
	public interface OnResetPasswordListener {

		/**
		 * 成功
		 */
		public void onResetPasswordSuccess();

		/**
		 * 失败
		 * 
		 * @param res
		 */
		public void onResetPasswordFail(ResponseHead res);
	}

}
