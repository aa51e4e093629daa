/*
 * Posts a flag-setting request for a message to the server and tells a listener whether it was
 * accepted. start wraps the caller's body and posts it to the flag-set URL on the self-driving
 * queue. The response carries an EmptyBody, so success reports only the list position and isPraise
 * value the caller passed in, unchanged. cancel drops pending requests by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionUpvoteReqBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 呼び出して留言を点赞する
 */
public class OpinionUpvote extends BaseLogic{
	private static MyLogger logger = MyLogger.getLogger(OpinionUpvote.class.getSimpleName());
	private Context mContext = CXApplication.getInstance();
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING,1);

	/**
	 * Used in both callbacks with no null check, so register it before start is called.
	 */
	private OnOpinionUpvoteListener mOnOpinionUpvoteListener;

	public interface OnOpinionUpvoteListener {
		/**
		 * position and isPraise are the caller's own values echoed back; the server response adds
		 * nothing to them, which lets the caller update the matching row.
		 */
		void onOpinionUpvoteSuccess(int position, boolean isPraise);

		void onOpinionUpvoteFail(ResponseHead responseHead);
	}

	public void setReqResultListener(OnOpinionUpvoteListener onOpinionUpvoteListener) {
		this.mOnOpinionUpvoteListener = onOpinionUpvoteListener;
	}

	/**
	 * position and isPraise are final so the anonymous listener can capture them. isPraise is not
	 * placed into the body here; only reqBodyEntity is sent.
	 */
	public void start(final int position, OpinionUpvoteReqBodyEntity reqBodyEntity, final boolean isPraise) {
		String strUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
				mContext.getResources().getString(R.string.url_route_opinionflgset)).toString();

		HttpEntityRequest<OpinionUpvoteReqBodyEntity> opinionUpvoteHttpEntityRequest = new HttpEntityRequest<OpinionUpvoteReqBodyEntity>();
		opinionUpvoteHttpEntityRequest.setBody(reqBodyEntity);
		JacksonRequest<HttpEntityResponse<EmptyBody>> opinionUpvoteRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Method.POST, strUrl, opinionUpvoteHttpEntityRequest, new TypeReference<HttpEntityResponse<EmptyBody>>() {
				}, HttpUtils.getCommHttpHeader(mContext),mContext, new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<EmptyBody> response) {
						logger.d(new StringBuilder(getClass().getSimpleName()).append("----")
								.append(response.toString()).toString());
						// Example: start(3, body, true) with code "0" calls
						// onOpinionUpvoteSuccess(3, true); any other code calls fail with the
						// head.
						if ("0".equals(response.getHead().getResCode())) {
							mOnOpinionUpvoteListener.onOpinionUpvoteSuccess(position, isPraise);
						} else {
							mOnOpinionUpvoteListener.onOpinionUpvoteFail(response.getHead());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// null marks a Volley-level failure, as opposed to a code reported by the
						// server.
						mOnOpinionUpvoteListener.onOpinionUpvoteFail(null);
					}
				});
		opinionUpvoteRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(opinionUpvoteRequest);

	}

	@Override
	public void cancel() {
		// Cancels all pending requests in this queue tagged with this class name.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());		
	}
}
