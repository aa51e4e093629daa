/*
 * Searches routes by keyword and hands the server's list to a listener.
 * startGetSearchRouteListByKey wraps the caller-built request body in an envelope and posts it to
 * the keyword-search URL on the self-driving queue. The response is parsed into
 * GetRecentlyRouteListResBodyEntity. Anonymous Volley listeners route the outcome to the
 * registered listener, and cancel drops pending requests by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetSearchRouteListByKeyReqBodyEntity;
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
 * 中文字符串を指定して路線リストを取得する
 * 
 * @describe 中文字符串を指定して路線リストを取得する
 */
public class GetSearchRouteListByKey extends BaseLogic{

	private static MyLogger logger = MyLogger.getLogger(GetSearchRouteListByKey.class.getSimpleName());
	private Context mContext = CXApplication.getInstance();
	/**
	 * Taken from the factory at construction with the self-driving queue type; start and cancel
	 * both use this field, so cancel only sees requests added here.
	 */
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING,1);
	/**
	 * No null check happens before use in either callback, so the listener has to be registered
	 * before start.
	 */
	private OnGetSearchRouteListByKeyListener mOnGetSearchRouteListByKeyListenerr;

	/**
	 * Fail receives either the server's head, whose result code is not "0", or null when Volley
	 * reports an error.
	 */
	public interface OnGetSearchRouteListByKeyListener {
		void onGetSearchRouteListByKeySuccess(GetRecentlyRouteListResBodyEntity resBodyEntity);

		void onGetSearchRouteListByKeyFail(ResponseHead responseHead);
	}

	/**
	 * 设置当取得Route列表的监听回调
	 * 
	 * @param onGetSearchRouteListByKeyListenerr
	 */
	public void setReqResultListener(OnGetSearchRouteListByKeyListener onGetSearchRouteListByKeyListenerr) {
		this.mOnGetSearchRouteListByKeyListenerr = onGetSearchRouteListByKeyListenerr;
	}

	public void startGetSearchRouteListByKey(GetSearchRouteListByKeyReqBodyEntity reqBodyEntity) {
		// The endpoint is the base URL resource followed by the keyword-search path resource, read
		// from resources again on each call.
		String strUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
				mContext.getResources().getString(R.string.url_route_getrouteinfobykeyword)).toString();
		
		HttpEntityRequest<GetSearchRouteListByKeyReqBodyEntity> searchRouteListByKeyHttpEntityRequest = new HttpEntityRequest<GetSearchRouteListByKeyReqBodyEntity>();
		searchRouteListByKeyHttpEntityRequest.setBody(reqBodyEntity);
		// The TypeReference subclass carries the generic type
		// HttpEntityResponse<GetRecentlyRouteListResBodyEntity>, so Jackson can bind the body
		// field to that class.
		JacksonRequest<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>> searchRouteListByKeyRequest = new JacksonRequest<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>>(
				Method.POST, strUrl, searchRouteListByKeyHttpEntityRequest,
				new TypeReference<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>>() {
				}, HttpUtils.getCommHttpHeader(mContext) ,mContext,
				new BaseResponseListener<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<GetRecentlyRouteListResBodyEntity> response) {
						logger.d(new StringBuilder(getClass().getSimpleName()).append("---")
								.append(response.toString()).toString());
						GetRecentlyRouteListResBodyEntity resBodyEntity = response.getBody();
						// Because the comparison puts the constant first, a null result code fails
						// the check and takes the fail path instead of throwing.
						if ("0".equals(response.getHead().getResCode())) {
							mOnGetSearchRouteListByKeyListenerr.onGetSearchRouteListByKeySuccess(resBodyEntity);
						} else {
							mOnGetSearchRouteListByKeyListenerr.onGetSearchRouteListByKeyFail(response.getHead());
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// The VolleyError itself is only logged; the listener gets null and no
						// error detail.
						mOnGetSearchRouteListByKeyListenerr.onGetSearchRouteListByKeyFail(null);
					}
				});
		searchRouteListByKeyRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(searchRouteListByKeyRequest);
	}

	@Override
	public void cancel() {
		// Cancelled requests get neither callback, so the listener hears nothing for them.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}
}
