/*
 * Writes the user's footprint visibility setting to the server. start sends the given
 * FootprintOpenStatusEntity, the same type GetMineFootprintOpenStatus returns, by POST to the
 * url_route_tracepermissionset endpoint. The reply body is parsed as EmptyBody, so success carries
 * no data and only the result code decides the outcome. setReqResultListener must be called before
 * start, because both callbacks use the listener without a null check.
 */
package cn.sh.changxing.mobile.mijia.cloud.mine;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.FootprintOpenStatusEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class UpdateFootprintOpenStatus extends BaseLogic {
	/**
	 * Static logger named after this class and shared by all instances. It logs successful
	 * responses only.
	 */
	private static MyLogger logger = MyLogger.getLogger(UpdateFootprintOpenStatus.class.getSimpleName());
	private RequestQueue mRequestQueue;
	private Context mContext;

	/**
	 * Null until setReqResultListener is called, and it is dereferenced on every response.
	 */
	private OnUpdateFootprintOpenStatusListener mOnUpdateFootprintOpenStatusListener;

	public UpdateFootprintOpenStatus(Context context) {
		/** 获取请求队列实例 */
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
		mContext = context;
	}

	public void setReqResultListener(OnUpdateFootprintOpenStatusListener listener) {
		mOnUpdateFootprintOpenStatusListener = listener;
	}

	/**
	 * 设置足迹公开状态
	 */
	public void start(FootprintOpenStatusEntity reqEntity) {

		/** 创建请求url */
		String url = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_route_tracepermissionset);

		// 封装Body到HttpEntityRequest中
		HttpEntityRequest<FootprintOpenStatusEntity> queryRequest = new HttpEntityRequest<FootprintOpenStatusEntity>();
		// The entity is sent exactly as passed in, with no checks or added fields.
		queryRequest.setBody(reqEntity);

		// 请求执行
		JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Request.Method.POST, url, queryRequest,
				new TypeReference<HttpEntityResponse<EmptyBody>>() {
				},
				HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<EmptyBody> resBody) {
						logger.d(getClass().getSimpleName() + "----" + resBody.toString());
						// A result code of "0" is the only success case. Since the reply has an
						// empty body, the success callback takes no argument.
						if ("0".equals(resBody.getHead().getResCode())) {

							mOnUpdateFootprintOpenStatusListener.onUpdateFootprintOpenStatusSuccess();
						} else {
							// Any other code passes the server's head so the caller can read the
							// reason.
							mOnUpdateFootprintOpenStatusListener.onUpdateFootprintOpenStatusFail(resBody.getHead());
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());

						// A network or parse error has no head, so null is passed to mark a
						// transport failure.
						mOnUpdateFootprintOpenStatusListener.onUpdateFootprintOpenStatusFail(null);
					}
				});
		// Tagged with the class's simple name, which is the key cancel matches.
		jacksonRequest.setTag(getClass().getSimpleName().toString());

		mRequestQueue.add(jacksonRequest);
	}

	@Override
	public void cancel() {
		// Cancels all requests on the queue with this tag, so other instances of this class
		// sharing the queue lose theirs too.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}

	/**
	 * Success has no payload. Fail gets the server head, or null after a Volley error.
	 */
	public interface OnUpdateFootprintOpenStatusListener {
		void onUpdateFootprintOpenStatusSuccess();

		void onUpdateFootprintOpenStatusFail(ResponseHead result);
	}
}
