/*
 * Asks the account service whether a user name is available and reports the answer through
 * OnCheckAccountListener. startCheckAccountNameReq posts the name in a CheckAccountReqBodyEntity
 * to the base URL plus the account-check path. The reply is parsed into an HttpEntityResponse with
 * an EmptyBody, so only its head decides the outcome. A "0" result code calls
 * onCheckAccountSuccess; any other code passes the head to onCheckAccountFail, and a Volley error
 * passes null.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CheckAccountReqBodyEntity;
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
 * @Description :验证用户名,是否可用
 */
public class CheckAccountName extends LoginEx {

	/**
	 * Declared before mRequestQueue because the queue's initializer reads it and field
	 * initializers run in textual order.
	 */
	private Context mContext = CXApplication.getInstance();
	private OnCheckAccountListener mOnCheckAccountListener;
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
			mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
			1);

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setReqResultListener(OnCheckAccountListener listener) {
		// Must be set before the reply comes back, since both callbacks use it without a null
		// check.
		mOnCheckAccountListener = listener;
	}

	public void startCheckAccountNameReq(String accountName) {
		checkAccountName(accountName);
	}

	public void cancelCheckAccountNameReq() {
		// Drops every request on mRequestQueue carrying this class's simple name as its tag, which
		// is the tag checkAccountName sets.
		mRequestQueue.cancelAll(getClass().getSimpleName()
				.toString());
	}

	/**
	 * accountName
	 */
	private void checkAccountName(String accountName) {

		//1.url
		StringBuilder builder = new StringBuilder(mContext.getResources()
				.getString(R.string.url_tsp_local));
		builder.append(mContext.getResources().getString(
				R.string.url_account_check));

		//2.body
		CheckAccountReqBodyEntity checkRequestBody = new CheckAccountReqBodyEntity();
		// The name is sent as given; any trimming or format check has to happen before
		// startCheckAccountNameReq.
		checkRequestBody.setUserName(accountName);
		
		//3.request
		HttpEntityRequest<CheckAccountReqBodyEntity> checkRequest = new HttpEntityRequest<CheckAccountReqBodyEntity>();
		checkRequest.setBody(checkRequestBody);
		Log.d(getClass().getSimpleName(),
				checkRequest.toString());

		final JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Request.Method.POST,
				builder.toString(),
				checkRequest,
				new TypeReference<HttpEntityResponse<EmptyBody>>() {

				},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new Response.Listener<HttpEntityResponse<EmptyBody>>() {
					@Override
					public void onResponse(
							HttpEntityResponse<EmptyBody> emptyBody) {
						Log.d(getClass().getSimpleName(),
								emptyBody.toString());
						// An exact "0" means the name passed the check; any other code, such as
						// "1", or a null code, goes to onCheckAccountFail with the head.
						if ("0".equals(emptyBody.getHead().getResCode())) {
							mOnCheckAccountListener.onCheckAccountSuccess();
						} else {
							mOnCheckAccountListener.onCheckAccountFail(emptyBody.getHead());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(),
								"onErrorResponse:" + error.toString());
						// The error is only logged before the listener receives a null head, which
						// separates a Volley failure from a server-reported one.
						mOnCheckAccountListener.onCheckAccountFail(null);
					}
                });
        // The tag must be in place before add, or cancelCheckAccountNameReq would not find this
        // request.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

		mRequestQueue.add(jacksonRequest);
	}

	public interface OnCheckAccountListener {
		public void onCheckAccountSuccess();

		public void onCheckAccountFail(ResponseHead head);
	}
}
