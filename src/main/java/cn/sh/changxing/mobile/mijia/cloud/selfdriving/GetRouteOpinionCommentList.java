/*
 * Fetches a list of comments with one POST and delivers it to a single registered listener.
 * startGetOpinionComment wraps the caller's request entity, builds the URL from two string
 * resources, and queues a JacksonRequest. The reply's head result code decides the path: "0"
 * passes the decoded body to the success callback, and anything else passes the head to the
 * failure callback. Volley errors call the failure callback with null. Logging here uses
 * android.util.Log directly, and cancel() drops pending requests by the class-name tag set at
 * submission.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetOpinionCommListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetOpinionCommListResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 点评列表
 */
public class GetRouteOpinionCommentList extends BaseLogic {

	/**
	 * Kept above mRequestQueue because that initializer reads this field, and initializers run in
	 * order.
	 */
	private Context mContext = CXApplication.getInstance();

	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);

	/**
	 * Replaced by each setReqResultListener call and used unchecked in both callbacks, so it must
	 * be set before the call starts.
	 */
	private OnGetOpinionCommListListener mOnGetOpinionCommListListener;

	public void setReqResultListener(OnGetOpinionCommListListener onGetOpinionCommListListener) {
		this.mOnGetOpinionCommListListener = onGetOpinionCommListListener;
	}

	/**
	 * 点评列表接口
	 */
	public void startGetOpinionComment(GetOpinionCommListReqBodyEntity reqEntity) {
		
		// Concatenates the base address and the endpoint path with no separator inserted between
		// them.
		StringBuilder url = new StringBuilder() ;
		url.append(mContext.getResources().getString(R.string.url_tsp_local)) ;
		url.append(mContext.getResources().getString(R.string.url_route_opinioncommentget)) ;

		// 封装请求头与请求体
		HttpEntityRequest<GetOpinionCommListReqBodyEntity> queryRequest = new HttpEntityRequest<GetOpinionCommListReqBodyEntity>() ;
		// The entity goes into the body unchanged; this class adds nothing of its own.
		queryRequest.setBody(reqEntity) ;
		
		JacksonRequest<HttpEntityResponse<GetOpinionCommListResBodyEntity>> jacksonRequest =
				new JacksonRequest<HttpEntityResponse<GetOpinionCommListResBodyEntity>>(
				Request.Method.POST,
				url.toString(),
				queryRequest,
				new TypeReference<HttpEntityResponse<GetOpinionCommListResBodyEntity>>() {},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<GetOpinionCommListResBodyEntity>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<GetOpinionCommListResBodyEntity> getCommBody) {

						// Inside the anonymous listener, getClass() gives the listener class
						// rather than GetRouteOpinionCommentList, so the log tag differs from the
						// one used for cancellation.
						Log.d(getClass().getSimpleName(), getCommBody.toString()) ;
						// Extracted before the code check; it reaches the listener only when
						// resCode is "0".
						GetOpinionCommListResBodyEntity opinionComm = getCommBody.getBody() ;

						// Only "0" succeeds. A null or other resCode, for example "5", goes to the
						// failure callback with the head.
						if ("0".equals(getCommBody.getHead().getResCode())) {
							mOnGetOpinionCommListListener.onGetOpinionCommListSuccess(opinionComm) ;
						} else {
							mOnGetOpinionCommListListener.onGetOpinionCommListFail(getCommBody.getHead()) ;
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
						// Null head: the failure came from Volley, with no server result code
						// available.
						mOnGetOpinionCommListListener.onGetOpinionCommListFail(null);
					}
				}
		);

		// Tag is this class's simple name, computed the same way as in cancel(), so cancellation
		// matches these requests.
		jacksonRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(jacksonRequest);
	}
	
	// 点评列表回调
	public interface OnGetOpinionCommListListener {
		public void onGetOpinionCommListSuccess(GetOpinionCommListResBodyEntity opinionComm);

		public void onGetOpinionCommListFail(ResponseHead head);
	}

	@Override
	public void cancel() {
		// Drops every request in this queue with the tag, including ones queued by other instances
		// of this class.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}

}
