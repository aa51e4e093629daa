/*
 * Sends a user's mobile, nickname and gender to the account service as one POST and reports the
 * outcome through OnAccountInfoListener. A caller sets the listener, then calls startAccountInfo.
 * accountInfoReq builds the URL from two string resources, wraps the body in an HttpEntityRequest
 * and queues a JacksonRequest tagged with the class's simple name, which is the tag
 * cancelAccountLogin uses to drop it. A reply with result code "0" counts as success; any other
 * reply, or a Volley error, goes to the failure callback.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountInfoReqBodyEntity;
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
 * @Description :设置用户信息
 */
public class AccountInfo extends LoginEx {

	/**
	 * Declared before mRequestQueue because field initializers run in textual order and the queue
	 * lookup reads this context; swapping them would pass null to RequestQueueFactory.
	 */
	private Context mContext = CXApplication.getInstance();
	private OnAccountInfoListener mOnAccountInfoListener;
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
			mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
			1);

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setReqResultListener(OnAccountInfoListener listener) {
		// Must be set before the reply arrives, because both callbacks call the listener without a
		// null check.
		mOnAccountInfoListener = listener;
	}

	public void startAccountInfo(String mobile, String nickName, String gender) {
		accountInfoReq(mobile, nickName, gender);
	}

	public void cancelAccountLogin() {
		// Cancels every request on mRequestQueue tagged with this class's simple name, which is
		// the same tag accountInfoReq sets.
		mRequestQueue.cancelAll(getClass().getSimpleName()
				.toString());
	}

	/**
	 * mobile,nickName,gender
	 */
	private void accountInfoReq(String mobile, String nickName, String gender) {
		// 1.url
		StringBuilder builder = new StringBuilder(mContext.getResources()
				.getString(R.string.url_tsp_local));
		builder.append(mContext.getResources().getString(
				R.string.url_account_set_user_info));

		// 2.body
		AccountInfoReqBodyEntity infoReqBody = new AccountInfoReqBodyEntity();
		// The mobile argument goes into the body's name field; nickName and gender are passed
		// through unchanged.
		infoReqBody.setName(mobile);
		infoReqBody.setNickName(nickName);
		infoReqBody.setGender(gender);

		// 3.request
		HttpEntityRequest<AccountInfoReqBodyEntity> accountInfoRequest = new HttpEntityRequest<AccountInfoReqBodyEntity>();
		accountInfoRequest.setBody(infoReqBody);
		Log.d(getClass().getSimpleName(),
				accountInfoRequest.toString());

		final JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Request.Method.POST,
				builder.toString(),
				accountInfoRequest,
				new TypeReference<HttpEntityResponse<EmptyBody>>() {

				},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

					@Override
					public void onBaseResponse(
							HttpEntityResponse<EmptyBody> emptyBody) {
						Log.d(getClass().getSimpleName(),
								emptyBody.toString());
						// Only an exact "0" is success; a null or any other code takes the failure
						// branch with the server's head, e.g. a code of "1" calls
						// onAccountInfoFail(head).
						if ("0".equals(emptyBody.getHead().getResCode())) {
							mOnAccountInfoListener
									.onAccountInfoSuccess(emptyBody.getHead()
											.getResCode());

						} else {
							mOnAccountInfoListener.onAccountInfoFail(emptyBody
									.getHead());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(),
								"onErrorResponse:" + error.toString());
						LoginCodeUtils.getInstance(mContext).getVolleyError(
								error);
						// A null head tells the listener the failure came from Volley rather than
						// from a server result code.
						mOnAccountInfoListener.onAccountInfoFail(null);
					}
                });
        // The tag must be set before the request is queued, or cancelAccountLogin could not match
        // it.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

		mRequestQueue.add(jacksonRequest);
	}

	public interface OnAccountInfoListener {
		public void onAccountInfoSuccess(String resCode);

		public void onAccountInfoFail(ResponseHead head);
	}

}
