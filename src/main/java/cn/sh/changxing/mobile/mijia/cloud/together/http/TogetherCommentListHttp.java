/*
 * Fetches a team's comment list with a JSON POST through a Volley queue and hands either the
 * decoded body or an error message to one listener. After construction with a context and a
 * listener, start builds the URL from two resources, wraps the caller's request and queues it. A
 * head code of "0" delivers the TogetherCommentListResponses body, and anything else delivers a
 * message string. cancel removes queued requests by tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherCommentListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.TogetherCommentListResponses;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class TogetherCommentListHttp {
	/**
	 * Using the class name as the tag makes cancel drop every request of this class on the queue,
	 * not just this instance's requests.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	private static MyLogger logger = MyLogger.getLogger(TogetherCommentListHttp.class.getSimpleName());

	private RequestQueue mRequestQueue;

	private Context mContext;

	// 通知结果处理的接口
	public interface IOnRespReceiveTogetherCommentaryListListener {
		public void onSuccessTogetherCommentaryList(TogetherCommentListResponses commentary);

		public void onFailTogetherCommentaryList(String mssage);
	}

	private IOnRespReceiveTogetherCommentaryListListener mOnRespReceiveListener;

	/**
	 * The listener starts null here and must be set before a response arrives, since the callbacks
	 * call it unchecked.
	 */
	public TogetherCommentListHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}

	public TogetherCommentListHttp(Context context,
			IOnRespReceiveTogetherCommentaryListListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}

	public void setReqResultListener(IOnRespReceiveTogetherCommentaryListListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * 获取结伴评论列表
	 */
	public void start(final TogetherCommentListRequest request) {

		String uri = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_get_team_comment);
		logger.i("uri==" + uri);
		// 封装request的body部分
		HttpEntityRequest<TogetherCommentListRequest> br = new HttpEntityRequest<TogetherCommentListRequest>();
		br.setBody(request);
		logger.d(br.toString());
		// The TypeReference lets Jackson decode the reply, body included, into
		// HttpEntityResponse<TogetherCommentListResponses> despite type erasure.
		JacksonRequest<HttpEntityResponse<TogetherCommentListResponses>> req = new JacksonRequest<HttpEntityResponse<TogetherCommentListResponses>>(
				Request.Method.POST, uri, br,
				new TypeReference<HttpEntityResponse<TogetherCommentListResponses>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<TogetherCommentListResponses>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<TogetherCommentListResponses> resp) {
						logger.d(resp.toString());
						// Comparing from the literal means a null code falls to the failure branch
						// instead of throwing; on "0" the decoded body is passed on, and on any
						// other code the server's resMessage is passed.
						if ("0".equals(resp.getHead().getResCode())) {
							mOnRespReceiveListener.onSuccessTogetherCommentaryList(resp.getBody());
						} else {
							mOnRespReceiveListener.onFailTogetherCommentaryList(resp.getHead()
									.getResMessage());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// Unlike the code-failure path, a Volley error sends error.toString(), so
						// the fail callback receives text in both cases and cannot tell them apart
						// by a null check.
						mOnRespReceiveListener.onFailTogetherCommentaryList(error.toString());
					}
				});

		req.setTag(TAG);
		mRequestQueue.add(req);
	}

	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
}
