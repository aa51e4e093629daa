/*
 * Sends a request to set a group's owner as a JSON POST through a Volley queue and hands the
 * result to one listener. An instance gets a context and a listener, by constructor or
 * setReqResultListener, before start is called. A head code of "0" reaches onSuccessSetGroupOwner,
 * while other codes and Volley errors reach onFailSetGroupOwner. cancel removes pending requests
 * that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SetGroupOwerRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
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

public class SetGroupOwnerHttp {
	/**
	 * The tag is the simple class name, shared by every instance, so cancel clears this class's
	 * requests from the queue no matter which instance queued them.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	private static MyLogger logger = MyLogger.getLogger(SetGroupOwnerHttp.class.getSimpleName());

	private RequestQueue mRequestQueue;

	private Context mContext;

	// 通知结果处理的接口
	public interface IOnRespReceiveSetGroupOwnerListener {
		public void onSuccessSetGroupOwner(String resCode);

		public void onFailSetGroupOwner(ResponseHead head);
	}

	private IOnRespReceiveSetGroupOwnerListener mOnRespReceiveListener;

	/**
	 * No listener is set here; setReqResultListener is required before a reply, because the
	 * callbacks dereference the listener directly.
	 */
	public SetGroupOwnerHttp(Context context) {
		mContext = context;
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
	}

	public SetGroupOwnerHttp(Context context, IOnRespReceiveSetGroupOwnerListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		this.mOnRespReceiveListener = listener;
	}

	public void setReqResultListener(IOnRespReceiveSetGroupOwnerListener listener) {
		this.mOnRespReceiveListener = listener;
	}

	
	public void start(SetGroupOwerRequest ro) {

		// The endpoint is the base URL resource followed by the owner-set path resource.
		String uri = mContext.getString(R.string.url_tsp_local)
				+ mContext.getString(R.string.url_group_owner_set);

		// 封装request的body部分
		HttpEntityRequest<SetGroupOwerRequest> br = new HttpEntityRequest<SetGroupOwerRequest>();
		br.setBody(ro);
		logger.d(br.toString());
		JacksonRequest<HttpEntityResponse<EmptyBody>> req = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Request.Method.POST, uri, br,
				new TypeReference<HttpEntityResponse<EmptyBody>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<EmptyBody> respData) {
						ResponseHead resHead = respData.getHead();
						String resCode = resHead.getResCode();

						logger.d("receive response：" + respData.toString());

						// Success means exactly "0": a head with code "0" calls
						// onSuccessSetGroupOwner("0"), while any other code is logged as an error
						// and the head is handed to onFailSetGroupOwner.
						if (resCode.equals("0")) {
							mOnRespReceiveListener.onSuccessSetGroupOwner(resCode);
						} else {
							logger.e("---------------------------receive error code:" + resCode);
							mOnRespReceiveListener.onFailSetGroupOwner(resHead);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// A null head marks a Volley-level failure, as distinct from a server
						// error, which carries a head.
						mOnRespReceiveListener.onFailSetGroupOwner(null);
					}
				});

		// Setting the tag before add lets cancel match this request.
		req.setTag(TAG);
		mRequestQueue.add(req);
	}
	
	public void cancel(){
		mRequestQueue.cancelAll(TAG);
	}
}
