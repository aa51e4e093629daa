/*
 * Submits a new opinion to the server and passes the server's reply to a listener. The caller
 * registers an OnReleaseOpinionListListener, then calls startReleaseOpinion. That method wraps the
 * caller's body in a request envelope, logs it and posts it to the opinion-add URL on the
 * self-driving queue. The anonymous Volley listeners forward either success with the parsed
 * ReleaseOpinionResBodyEntity or fail with a head or null. cancel drops pending requests by the
 * class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class ReleaseOpinion extends BaseLogic{
	private static MyLogger logger = MyLogger.getLogger(ReleaseOpinion.class.getSimpleName());
	private Context mContext = CXApplication.getInstance();
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING,1);

	/**
	 * Both callbacks dereference it directly, so it must be set before the response to
	 * startReleaseOpinion can arrive.
	 */
	private OnReleaseOpinionListListener mOnReleaseOpinionListListener;

	/**
	 * One of these runs for each request that is not cancelled; fail's argument is null only for a
	 * Volley error.
	 */
	public interface OnReleaseOpinionListListener {
		void onReleaseOpinionListSuccess(ReleaseOpinionResBodyEntity resBodyEntity);
		void onReleaseOpinionListFail(ResponseHead responseHead);
	}

	public void setReqResultListener(OnReleaseOpinionListListener onReleaseOpinionListListener) {
		this.mOnReleaseOpinionListListener = onReleaseOpinionListListener;
	}

	public void startReleaseOpinion(ReleaseOpinionReqBodyEntity reqBodyEntity) {
		String strUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
				mContext.getResources().getString(R.string.url_route_opinionadd)).toString();
		
		HttpEntityRequest<ReleaseOpinionReqBodyEntity> opinionUpvoteHttpEntityRequest = new HttpEntityRequest<ReleaseOpinionReqBodyEntity>();
		opinionUpvoteHttpEntityRequest.setBody(reqBodyEntity);
		// The envelope is logged before sending, so the submitted body appears in the log even
		// when the post fails.
		logger.d("----发布途说请求" + opinionUpvoteHttpEntityRequest.toString());
		JacksonRequest<HttpEntityResponse<ReleaseOpinionResBodyEntity>> opinionUpvoteRequest = new JacksonRequest<HttpEntityResponse<ReleaseOpinionResBodyEntity>>(
				Method.POST, strUrl, opinionUpvoteHttpEntityRequest,
				new TypeReference<HttpEntityResponse<ReleaseOpinionResBodyEntity>>() {
				}, HttpUtils.getCommHttpHeader(mContext) ,mContext,
				new BaseResponseListener<HttpEntityResponse<ReleaseOpinionResBodyEntity>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<ReleaseOpinionResBodyEntity> response) {
						logger.d(new StringBuilder(getClass().getSimpleName()).append("----")
								.append(response.toString()).toString());
						ReleaseOpinionResBodyEntity resBodyEntity = response.getBody();
						// A result code of "0" passes the parsed body on. A code such as "3" calls
						// fail with the head so the listener can read the code, and the body is
						// dropped.
						if ("0".equals(response.getHead().getResCode())) {
							mOnReleaseOpinionListListener.onReleaseOpinionListSuccess(resBodyEntity);
						} else {
							mOnReleaseOpinionListListener.onReleaseOpinionListFail(response.getHead());
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// The error detail goes only to the log; the listener sees null.
						mOnReleaseOpinionListListener.onReleaseOpinionListFail(null);
					}
				});
		// The tag is the class's simple name, shared by all instances, and is what cancel matches.
		opinionUpvoteRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(opinionUpvoteRequest);
	}

	@Override
	public void cancel() {
		// A cancelled request reaches neither callback.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());		
	}
}
