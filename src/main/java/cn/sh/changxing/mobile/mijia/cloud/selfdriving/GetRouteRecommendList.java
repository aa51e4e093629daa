/*
 * Requests the recommended route list from the server and passes the result to a registered
 * listener. startGetRecommendRouteList takes no input: it posts a fresh BaseInfoRequestBody,
 * holding only what its constructor sets, to a URL built from two string resources on the
 * self-driving queue. The anonymous response and error listeners forward to the listener set
 * through setReqResultListener. cancel removes pending requests by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.BaseInfoRequestBody;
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
 * 獲得線路推薦列表
 */
public class GetRouteRecommendList extends BaseLogic{

	private static MyLogger logger = MyLogger.getLogger(GetRouteRecommendList.class.getSimpleName());
	private Context mContext = CXApplication.getInstance();
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING,1);
	/**
	 * Called from both Volley callbacks without a null check, so setReqResultListener must be
	 * called before the request is started.
	 */
	private OnGetRoutesListener mOnGetRoutesListenerr;

	/**
	 * Success gets the parsed body; fail gets the response head when the server answered with a
	 * code other than "0", or null on a Volley error.
	 */
	public interface OnGetRoutesListener {
		void onGetRouteListSuccess(GetRouteListResBodyEntity recommendRouteListEntity);

		void onGetRouteListFail(ResponseHead responseHead);
	}

	/**
	 * 设置当取得Route列表的监听回调
	 * @param onGetRoutesListenerr
	 */
	public void setReqResultListener(OnGetRoutesListener onGetRoutesListenerr) {
		this.mOnGetRoutesListenerr = onGetRoutesListenerr;
	}

	public void startGetRecommendRouteList() {
		String strUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
				mContext.getResources().getString(R.string.url_route_recommend)).toString();

		HttpEntityRequest<BaseInfoRequestBody> recommendRouteListHttpEntityRequest = new HttpEntityRequest<BaseInfoRequestBody>();
		recommendRouteListHttpEntityRequest.setBody(new BaseInfoRequestBody());
		
		// Logged before queuing, so the log shows what was sent even if the request later fails.
		logger.d("获取推荐路线列表请求" + recommendRouteListHttpEntityRequest.toString());
		JacksonRequest<HttpEntityResponse<GetRouteListResBodyEntity>> recommendRouteListRequest = new JacksonRequest<HttpEntityResponse<GetRouteListResBodyEntity>>(
				Method.POST, strUrl, recommendRouteListHttpEntityRequest,
				new TypeReference<HttpEntityResponse<GetRouteListResBodyEntity>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<GetRouteListResBodyEntity>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<GetRouteListResBodyEntity> response) {
						logger.d(new StringBuilder(getClass().getSimpleName()).append("---")
								.append(response.toString()).toString());
						GetRouteListResBodyEntity getRouteListResBodyEntity = response.getBody();
						// For example, a code of "0" calls success, while "2" or a missing code
						// calls fail with that head.
						if ("0".equals(response.getHead().getResCode())) {
							mOnGetRoutesListenerr.onGetRouteListSuccess(getRouteListResBodyEntity);
						} else {
							mOnGetRoutesListenerr.onGetRouteListFail(response.getHead());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						mOnGetRoutesListenerr.onGetRouteListFail(null);
					}
				});
		// Every instance uses the same tag, the class's simple name, so cancel cannot pick out a
		// single request.
		recommendRouteListRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(recommendRouteListRequest);
	}

	@Override
	public void cancel() {
		// Responses already delivered are unaffected; pending requests with this tag get no
		// callback.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}
}
