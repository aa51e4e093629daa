/*
 * Fetches one comment record with a POST and passes it to a single registered listener as an
 * OpinionEntity. startGetRouteOpinionItem joins two string resources into the URL, wraps the
 * caller's entity, and queues a JacksonRequest. The reply is logged, its body extracted, and then
 * the head's result code selects the callback: "0" delivers the entity, and any other code
 * delivers the head. Volley errors deliver a null head. cancel() drops pending requests by the
 * class-name tag attached at submission.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 点评信息
 */
public class GetRouteOpinionItem extends BaseLogic {

	private static MyLogger logger = MyLogger.getLogger(GetRouteOpinionItem.class.getSimpleName());

	private Context mContext = CXApplication.getInstance();

	/**
	 * Uses mContext, which must be declared above this line so it is already set when this
	 * initializer runs.
	 */
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);

	/**
	 * The single callback target; it is replaced on every set and called without a null check, so
	 * it must be registered before starting a request.
	 */
	private OnGetRouteOpinionItemListener mOnGetRouteOpinionItemListener;

	public void setReqResultListener(OnGetRouteOpinionItemListener onGetRouteOpinionItemListener) {
		this.mOnGetRouteOpinionItemListener = onGetRouteOpinionItemListener;
	}

	/**
	 * 获取点评信息接口
	 */

	public void startGetRouteOpinionItem(GetRouteOpinionItemReqBodyEntity reqEntity) {

		// Base address followed directly by the endpoint path; no separator is added between them.
		StringBuilder url = new StringBuilder();
		url.append(mContext.getResources().getString(R.string.url_tsp_local));
		url.append(mContext.getResources().getString(R.string.url_route_opinioninfoget));

		// 封装请求头与请求体
		HttpEntityRequest<GetRouteOpinionItemReqBodyEntity> queryRequest = new HttpEntityRequest<GetRouteOpinionItemReqBodyEntity>();
		// The request body is exactly the caller's entity, with no fields filled in here.
		queryRequest.setBody(reqEntity);

		// The TypeReference makes Jackson decode the body as OpinionEntity inside the common
		// response wrapper.
		JacksonRequest<HttpEntityResponse<OpinionEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<OpinionEntity>>(
				Request.Method.POST,
				url.toString(),
				queryRequest,
				new TypeReference<HttpEntityResponse<OpinionEntity>>() {
				},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<OpinionEntity>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<OpinionEntity> getRouteBody) {

						logger.d(getClass().getSimpleName() + "----" + getRouteBody.toString());
						// Taken before the result check and forwarded only on success.
						OpinionEntity routeOpinion = getRouteBody.getBody();

						// Success requires resCode equal to "0". A null resCode lands in the else
						// branch rather than throwing, because equals is called on the literal.
						if ("0".equals(getRouteBody.getHead().getResCode())) {
							mOnGetRouteOpinionItemListener.onGetRouteOpinionItemSuccess(routeOpinion);
						} else {
							mOnGetRouteOpinionItemListener.onGetRouteOpinionItemFail(getRouteBody.getHead());
						}

					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// A null head signals a Volley-level failure instead of a server error
						// code.
						mOnGetRouteOpinionItemListener.onGetRouteOpinionItemFail(null);
					}
				}
		);

		// Tag is the outer class's simple name, matching cancel().
		jacksonRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(jacksonRequest);
	}

	// 获取点评信息回调
	public interface OnGetRouteOpinionItemListener {
		public void onGetRouteOpinionItemSuccess(OpinionEntity opinion);

		public void onGetRouteOpinionItemFail(ResponseHead head);
	}

	@Override
	public void cancel() {
		// Cancels all requests in this queue carrying the tag, whichever instance of this class
		// queued them.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}

}
