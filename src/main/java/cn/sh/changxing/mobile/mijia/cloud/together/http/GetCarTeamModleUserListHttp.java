/*
 * Posts a GetCarTeamModleUserListRequest to the endpoint named by url_get_fleet_members and
 * delivers the decoded GetCarTeamModleUserListResponse through
 * IOnRespReceiveGetCarTeamModelUserListListener. start builds the URL from two resources, wraps
 * the entity in an HttpEntityRequest and adds a tagged request to the message queue. The response
 * callback checks the head's result code, and the error callback reports a null head. The listener
 * must be set before a callback runs, and cancel removes pending requests that carry the class's
 * tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetCarTeamModleUserListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetCarTeamModleUserListResponse;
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

public class GetCarTeamModleUserListHttp {
	private static MyLogger logger = MyLogger.getLogger(GetCarTeamModleUserListHttp.class.getSimpleName());
	/**
	 * The tag is the runtime class's simple name, which cancel passes to cancelAll.
	 */
	private final String TAG = getClass().getSimpleName().toString(); 
	private IOnRespReceiveGetCarTeamModelUserListListener mOnRespReceiveListener;
	private RequestQueue mRequestQueue;
	private Context mContext;
	/**
	 * This constructor leaves the listener null, so call setReqResultListener before start, or a
	 * callback will dereference null.
	 */
	public GetCarTeamModleUserListHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE,1);
		mContext = context; 
	}
	
	public GetCarTeamModleUserListHttp(Context context,IOnRespReceiveGetCarTeamModelUserListListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE,1);
		mContext = context; 
		mOnRespReceiveListener = listener;
	}
	/**
	 * 设置回调接口
	 * @param listener
	 */
	public void setReqResultListener(IOnRespReceiveGetCarTeamModelUserListListener listener){
		mOnRespReceiveListener = listener;
	}
	/**
	 * 获取车队成员列表
	 * 
	 */
	public void start(GetCarTeamModleUserListRequest requestEntity){		
		// The endpoint is the base URL resource directly followed by the member list path
		// resource, with no separator inserted.
		StringBuilder uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
				.append(mContext.getResources().getString(R.string.url_get_fleet_members));
		logger.i("uri=="+uri);
		HttpEntityRequest<GetCarTeamModleUserListRequest> httpEntityRequest = new HttpEntityRequest<GetCarTeamModleUserListRequest>();
		httpEntityRequest.setBody(requestEntity);
		logger.d(httpEntityRequest.toString());
   	 	// Volley decodes the reply into HttpEntityResponse<GetCarTeamModleUserListResponse> using
   	 	// the TypeReference and sends the common headers from HttpUtils.
   	 	JacksonRequest<HttpEntityResponse<GetCarTeamModleUserListResponse>> fileUploadRequest = new JacksonRequest<HttpEntityResponse<GetCarTeamModleUserListResponse>>(Method.POST ,uri.toString() , 
   	 			httpEntityRequest,
   	 			new TypeReference<HttpEntityResponse<GetCarTeamModleUserListResponse>>() {}, 
   	 			HttpUtils.getCommHttpHeader(mContext),
				mContext,
			    new BaseResponseListener<HttpEntityResponse<GetCarTeamModleUserListResponse>>() {		
						
						@Override
						public void onBaseResponse(
								HttpEntityResponse<GetCarTeamModleUserListResponse> response) {
							
							ResponseHead head = response.getHead();
							String errorCode = head.getResCode();
							logger.d("receive response："+ response.toString());
							// Only "0" is success, and then just the body is passed on. Other
							// codes pass the full head, and a null code would make equals throw.
							if(errorCode.equals("0")){//无错误
								mOnRespReceiveListener.onSuccessModeUserList(response.getBody());							
							}else{
								logger.e("---------------------------receive error code:" + errorCode);
								//获取具体错误码
								mOnRespReceiveListener.onFailModeUserList(head);
							}			
						}
			     }, new Response.ErrorListener() {
			    	 
			    	 @Override
			    	 public void onErrorResponse(VolleyError error) {
			    		 logger.d("onErrorResponse:"
			    				 + error.toString());
			    		 // A transport-level failure reaches the listener as onFailModeUserList
			    		 // with a null head.
			    		 mOnRespReceiveListener.onFailModeUserList(null);
			    	 }
			     });
   	 	fileUploadRequest.setTag(TAG);
   	 	mRequestQueue.add(fileUploadRequest);
	}
	
	/**
	 * 取消请求
	 */
	public void cancel(){
		// Removes every request in this queue that carries this class's simple name.
		mRequestQueue.cancelAll(TAG);
	}
	
	/**
	 * Failure receives the server's head, or null when the request did not produce a parsed
	 * response.
	 */
	public interface IOnRespReceiveGetCarTeamModelUserListListener{
		void onSuccessModeUserList(GetCarTeamModleUserListResponse response);

		void onFailModeUserList(ResponseHead head);
	}
}
