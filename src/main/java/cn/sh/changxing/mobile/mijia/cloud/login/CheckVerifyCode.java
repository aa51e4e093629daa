/*
 * Checks a verification code with the account service, identifying the user by either a mobile
 * number or a login name, and reports the outcome through OnCheckVerifyCodeListener.
 * startCheckVerifyCode forwards to checkVerifyCodeReq, which posts the code, the module type and
 * one identifier to the base URL plus the code-validation path. A "0" result code calls
 * onCheckVerifCodeSuccess; other codes pass the server head to onChecVerifCodeFail, and a Volley
 * error passes null. The request is tagged with the class's simple name so cancelCheckVerify can
 * drop it.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CheckVerifyCodeReqBodyEntity;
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

/**
 * @Description :验证码验证
 *
 */
public class CheckVerifyCode {

	/**
	 * Declared before mRequestQueue because field initializers run in textual order and the queue
	 * lookup reads this context.
	 */
	private Context mContext = CXApplication.getInstance();
	private OnCheckVerifyCodeListener mOnCheckVerifyCodeListener;
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
			mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
			1);

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setReqResultListener(OnCheckVerifyCodeListener listener) {
		// Must be set before a reply arrives, because both callbacks call it without checking for
		// null.
		mOnCheckVerifyCodeListener = listener;
	}

	/**
	 * isMobile is a Boolean here but a boolean in checkVerifyCodeReq, so passing null throws
	 * NullPointerException on unboxing before any request is built.
	 */
	public void startCheckVerifyCode(String mobile, String loginName,
			String moduleType, String mobileVcode, Boolean isMobile) {
		checkVerifyCodeReq(mobile, loginName, moduleType, mobileVcode, isMobile);
	}

	public void cancelCheckVerify() {
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}

	/**
	 * mobile,loginName,moduleType,mobileVcode,isMobile
	 */
	private void checkVerifyCodeReq(String mobile, String loginName,
			String moduleType, String mobileVcode, boolean isMobile) {
		// 1.url
		StringBuilder builder = new StringBuilder(mContext.getResources()
				.getString(R.string.url_tsp_local));
		builder.append(mContext.getResources().getString(
				R.string.url_account_valid_mobile_vcode));

		// 2.body
		CheckVerifyCodeReqBodyEntity verifyReqBody = new CheckVerifyCodeReqBodyEntity();
		// Only one identifier is sent. When isMobile is true only mobile goes out and loginName is
		// ignored, and when it is false only loginName goes out, so the unused argument may be
		// null.
		if (isMobile) {
			verifyReqBody.setMobile(mobile);
		} else {
			verifyReqBody.setLoginName(loginName);
		}
		// moduleType and mobileVcode are sent unchanged in both branches.
		verifyReqBody.setModuleType(moduleType);
		verifyReqBody.setMobileVcode(mobileVcode);

		// 3.request
		HttpEntityRequest<CheckVerifyCodeReqBodyEntity> checkVerifRequest = new HttpEntityRequest<CheckVerifyCodeReqBodyEntity>();
		checkVerifRequest.setBody(verifyReqBody);
		Log.d(getClass().getSimpleName(), checkVerifRequest.toString());

		final JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Request.Method.POST,
				builder.toString(),
				checkVerifRequest,
				new TypeReference<HttpEntityResponse<EmptyBody>>() {

				},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new Response.Listener<HttpEntityResponse<EmptyBody>>() {
					@Override
					public void onResponse(
							HttpEntityResponse<EmptyBody> emptyBody) {
						Log.d(getClass().getSimpleName(), emptyBody.toString());
						// Only an exact "0" passes; for example a code of "1" or a null code hands
						// the head to onChecVerifCodeFail.
						if ("0".equals(emptyBody.getHead().getResCode())) {
							mOnCheckVerifyCodeListener.onCheckVerifCodeSuccess();
						} else {
							mOnCheckVerifyCodeListener.onChecVerifCodeFail(emptyBody
									.getHead());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(),
								"onErrorResponse:" + error.toString());
						// A null head marks a Volley-level failure, as opposed to a server head
						// carrying a non-"0" code.
						mOnCheckVerifyCodeListener.onChecVerifCodeFail(null);
					}
                });
        // Tagged before queuing so that cancelCheckVerify's cancelAll can match this request.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

		mRequestQueue.add(jacksonRequest);
	}

	public interface OnCheckVerifyCodeListener {
		public void onCheckVerifCodeSuccess();

		public void onChecVerifCodeFail(ResponseHead head);
	}
}
