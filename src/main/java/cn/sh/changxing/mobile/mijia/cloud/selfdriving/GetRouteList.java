/*
 * Requests the route list with one POST built from a caller-prepared request entity and reports
 * the result to one registered listener. startGetRouteList wraps the entity, joins two string
 * resources into the URL, and queues a JacksonRequest. A result code of "0" routes the body to the
 * success callback, and any other code routes the head to the failure callback. Volley errors
 * report failure with a null head. cancel() removes requests by the class-name tag set at
 * submission.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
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

public class GetRouteList extends BaseLogic {

	private static MyLogger logger = MyLogger.getLogger(GetRouteList.class.getSimpleName());

	private Context mContext = CXApplication.getInstance();

	/**
	 * Depends on mContext above having been initialized first, because field initializers run in
	 * declaration order.
	 */
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);

	/**
	 * Overwritten by each setReqResultListener call and dereferenced unguarded in both callbacks,
	 * so it must be set before the request completes.
	 */
	private OnGetRoutesListener mOnGetRoutesListenerr;

	public void setReqResultListener(OnGetRoutesListener onGetRoutesListener) {
		this.mOnGetRoutesListenerr = onGetRoutesListener;
	}

	/**
	 * 获取线路列表接口
	 */

	public void startGetRouteList(GetRouteListReqBodyEntity reqEntity) {

		// Base address plus endpoint path, joined directly with no separator added.
		StringBuilder url = new StringBuilder();
		url.append(mContext.getResources().getString(R.string.url_tsp_local));
		url.append(mContext.getResources().getString(R.string.url_route_getrouteinfo));

		// 封装请求头与请求体
		HttpEntityRequest<GetRouteListReqBodyEntity> queryRequest = new HttpEntityRequest<GetRouteListReqBodyEntity>();
		// The entity is placed in the body unchanged, so the caller decides every field that is
		// sent.
		queryRequest.setBody(reqEntity);

		JacksonRequest<HttpEntityResponse<GetRouteListResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<GetRouteListResBodyEntity>>(
				Request.Method.POST,
				url.toString(),
				queryRequest,
				new TypeReference<HttpEntityResponse<GetRouteListResBodyEntity>>() {
				},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<GetRouteListResBodyEntity>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<GetRouteListResBodyEntity> getRouteBody) {

						logger.d(getClass().getSimpleName() + "---" + getRouteBody.toString());

						// Success requires resCode to equal "0" exactly. A null or any other code,
						// such as "2", goes to onGetRouteListFail with the full head.
						if ("0".equals(getRouteBody.getHead().getResCode())) {
							mOnGetRoutesListenerr.onGetRouteListSuccess(getRouteBody.getBody());
						} else {
							mOnGetRoutesListenerr.onGetRouteListFail(getRouteBody.getHead());
						}

					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// A null head marks a failure raised by Volley rather than one reported by
						// the server.
						mOnGetRoutesListenerr.onGetRouteListFail(null);
					}
				}
		);

		// Tag equals the outer class's simple name, matching the string that cancel() passes to
		// cancelAll.
		jacksonRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(jacksonRequest);
	}

	// 获取线路列表回调
	public interface OnGetRoutesListener {
		public void onGetRouteListSuccess(GetRouteListResBodyEntity body);

		public void onGetRouteListFail(ResponseHead head);
	}

	@Override
	public void cancel() {
		// Cancels every request in this queue that carries the tag, whichever GetRouteList
		// instance queued it.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}

}
