/*
 * Fetches a route's message list from the server, either the current user's own messages or other
 * users' messages, and reports the result to a listener. The caller registers a listener, then
 * calls startGetRouteOpinion, which builds the URL, wraps the body in a request envelope and adds
 * a POST to the self-driving queue. Volley then calls one of two anonymous listeners, which
 * forward to the registered one. cancel removes queued requests by the tag set before queuing.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListResBodyEntity;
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

/**
 * 如果isMine为true，则是获得我自己对某路线的留言列表，否则是获得某路线的其他用户留言列表
 * 
 * @describe 获得某路线的留言列表
 */
public class GetRouteOpinionList extends BaseLogic {
	private static MyLogger logger = MyLogger.getLogger(GetRouteOpinionList.class.getSimpleName());
	private Context mContext = CXApplication.getInstance();
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
			RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
	/**
	 * Must be set before any response arrives: both callbacks call it without a null check, so an
	 * unset listener throws NullPointerException.
	 */
	private OnGetRouteOpinionListListener mOnGetRouteOpinionListListener;

	public interface OnGetRouteOpinionListListener {
		void onGetRouteOpinionListSuccess(GetRouteOpinionListResBodyEntity resBodyEntity);

		void onGetRouteOpinionListFail(ResponseHead responseHead);
	}

	/**
	 * 设置当取得留言列表的监听回调
	 * 
	 * @param onGetRouteOpinionListListener
	 */
	public void setReqResultListener(OnGetRouteOpinionListListener onGetRouteOpinionListListener) {
		this.mOnGetRouteOpinionListListener = onGetRouteOpinionListListener;
	}

	/**
	 * isMine为true时为获得我的留言，否则为其他用户对该路线的其他留言
	 * 
	 * @param reqBodyEntity
	 */
	public void startGetRouteOpinion(boolean isMine, GetRouteOpinionListReqBodyEntity reqBodyEntity) {
		String strUrl = null;
		// The branches differ only in the path resource appended to the shared base URL;
		// everything after them is the same for both cases.
		if (isMine) {
			strUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
					mContext.getResources().getString(R.string.url_route_myopinionlistget)).toString();
		} else {
			strUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
					mContext.getResources().getString(R.string.url_route_opinionlistget)).toString();
		}

		HttpEntityRequest<GetRouteOpinionListReqBodyEntity> routeOpinionListHttpEntityRequest = new HttpEntityRequest<GetRouteOpinionListReqBodyEntity>();
		routeOpinionListHttpEntityRequest.setBody(reqBodyEntity);
		// The anonymous TypeReference keeps the full generic response type at runtime, so Jackson
		// can build the typed body despite erasure.
		JacksonRequest<HttpEntityResponse<GetRouteOpinionListResBodyEntity>> routeOpinionListRequest = new JacksonRequest<HttpEntityResponse<GetRouteOpinionListResBodyEntity>>(
				Method.POST, strUrl, routeOpinionListHttpEntityRequest,
				new TypeReference<HttpEntityResponse<GetRouteOpinionListResBodyEntity>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<GetRouteOpinionListResBodyEntity>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<GetRouteOpinionListResBodyEntity> response) {
						logger.d(new StringBuilder(getClass().getSimpleName()).append("----")
								.append(response.toString()).toString());
						GetRouteOpinionListResBodyEntity opinionListResBodyEntity = response.getBody();
						// Only the exact code "0" counts as success; "1", any other string or a
						// null code goes to the fail callback with the head, so the listener can
						// read the server's code. The body reaches the listener only on success.
						if ("0".equals(response.getHead().getResCode())) {
							mOnGetRouteOpinionListListener.onGetRouteOpinionListSuccess(opinionListResBodyEntity);
						} else {
							mOnGetRouteOpinionListListener.onGetRouteOpinionListFail(response.getHead());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// A null head lets the listener tell a Volley-level failure from one the
						// server reported.
						mOnGetRouteOpinionListListener.onGetRouteOpinionListFail(null);
					}
				});
		routeOpinionListRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(routeOpinionListRequest);
	}

	@Override
	public void cancel() {
		// Cancels every request in this queue tagged with the class name, including ones from
		// other instances sharing the queue; Volley delivers no callback for a cancelled request.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}
}
