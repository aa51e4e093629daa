/*
 * Sends a POST that takes the user out of a group and reports the outcome through
 * IOnRespReceiveExitGroupListener. start wraps the caller's ExitGroupRequest in an
 * HttpEntityRequest and adds a tagged Jackson request to the message queue. Volley then calls one
 * of two callbacks: the response callback branches on the head's result code, and the error
 * callback reports a null head. Both callbacks read the listener field, so it must be set before a
 * response arrives, and cancel removes queued requests by tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.ExitGroupRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class ExitGroupHttp {
	private static MyLogger logger = MyLogger.getLogger(ExitGroupHttp.class.getSimpleName());
	/**
	 * The tag is the runtime class's simple name. start and cancel both use it, so cancel can find
	 * the requests that start queued.
	 */
	private final String TAG = getClass().getSimpleName().toString(); 
	private IOnRespReceiveExitGroupListener mOnRespReceiveListener;
	private RequestQueue mRequestQueue;
	private Context mContext;
	/**
	 * This constructor leaves the listener null, so setReqResultListener must be called before
	 * start, because both callbacks call the listener without a null check.
	 */
	public ExitGroupHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE,1);
		mContext = context; 
	}
	
	public ExitGroupHttp(Context context,IOnRespReceiveExitGroupListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE,1);
		mContext = context; 
		mOnRespReceiveListener = listener;
	}
	/**
	 * 设置回调接口
	 * @param listener
	 */
	public void setReqResultListener(IOnRespReceiveExitGroupListener listener){
		mOnRespReceiveListener = listener;
	}
	/**
	 * 退出车队
	 * 
	 */
	public void start(ExitGroupRequest requestEntity){		
		// The endpoint is the base URL resource followed directly by the exit path resource.
		// Nothing is put between them, so any separator has to come from the resources themselves.
		StringBuilder uri = new StringBuilder().append(mContext.getString(R.string.url_tsp_local))
				.append(mContext.getString(R.string.url_group_exit));
		HttpEntityRequest<ExitGroupRequest> httpEntityRequest = new HttpEntityRequest<ExitGroupRequest>();
		httpEntityRequest.setBody(requestEntity);
		logger.d(httpEntityRequest.toString());
   	 	JacksonRequest<HttpEntityResponse<EmptyBody>> fileUploadRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(Method.POST ,uri.toString() , 
   	 			httpEntityRequest,
   	 			new TypeReference<HttpEntityResponse<EmptyBody>>() {},
   	 			HttpUtils.getCommHttpHeader(mContext),
   	 			mContext,
				new BaseResponseListener<HttpEntityResponse<EmptyBody>>(){

					@Override
					public void onBaseResponse(
							HttpEntityResponse<EmptyBody> response) {
						
						ResponseHead head = response.getHead();
						String errorCode = head.getResCode();
						logger.d("receive response："+ response.toString());
						// Only the result code "0" counts as success. That same code is passed on,
						// so onSuccessExitGroup always receives "0", and the EmptyBody is never
						// read.
						if(errorCode.equals("0")){//无错误
							mOnRespReceiveListener.onSuccessExitGroup(errorCode);							
						}else{
							logger.e("---------------------------receive error code:" + errorCode);
							//获取具体错误码
							mOnRespReceiveListener.onFailExitGroup(head);
						}			
					}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				logger.d("onErrorResponse:"
						+ error.toString());
				// A network or HTTP-level failure reports a null head, which lets the listener
				// tell it apart from a server error that comes with a head.
				mOnRespReceiveListener.onFailExitGroup(null);
			}
		});
   	 	fileUploadRequest.setTag(TAG);
   	 	mRequestQueue.add(fileUploadRequest);
	}
	/**
	 * 取消请求
	 */
	public void cancel(){
		// Cancels every request in this queue tagged with this class's simple name, not only the
		// ones this instance started.
		mRequestQueue.cancelAll(TAG);
	}
	
	public interface IOnRespReceiveExitGroupListener{
		
		void onSuccessExitGroup(String errorMsg);
		
		void onFailExitGroup(ResponseHead head);
	}
}
