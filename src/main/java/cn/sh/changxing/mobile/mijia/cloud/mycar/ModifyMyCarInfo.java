/*
 * Sends the user's edited car details to the server. start copies five fields from a MyCarInfo
 * into an update request body, posts it as JSON on the my-car queue, and reports only whether the
 * update took. The constructor binds the listener and fetches the queue once, and both start and
 * cancel use that queue, so cancel reaches the requests this object added. A reply whose head code
 * matches the first entry of the common code array calls onSuccess with no data. Other codes call
 * onFail with the head, and Volley errors call onFail with null.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.ModifyMyCarRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.ModifyMyCarResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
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

public class ModifyMyCarInfo extends BaseLogic {
	
	private static final String TAG = ModifyMyCarInfo.class.getSimpleName();
    private static MyLogger logger = MyLogger.getLogger(TAG);
    // 上下文
    private Context mContext = CXApplication.getInstance();
    // 请求队列
    private RequestQueue mRequestQueue;
    // 响应监听
    private OnRespReceiveListener mOnRespReceiveListener;
    
    public ModifyMyCarInfo(OnRespReceiveListener l) {
    	mOnRespReceiveListener = l;
    	// The queue is fetched once here rather than in start, so cancel removes requests from the
    	// same queue that start added them to.
    	mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
    }
    
	public void start(MyCarInfo mDetailInfo){
		mContext = CXApplication.getInstance();
		String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local)).append(mContext.getResources().getString(R.string.url_mycar_update_mycar)).toString();
		
		// 组装请求
		ModifyMyCarRequestBody reqBody = new ModifyMyCarRequestBody();
		// mDetailInfo must not be null. Each value is copied as it is, with no check on empty or
		// null fields.
		reqBody.setCarNumber(mDetailInfo.getCarNumber());
		reqBody.setLicenseBelong(mDetailInfo.getLicenseBelong());
		reqBody.setLicenseNumber(mDetailInfo.getLicenseNumber());
		// The car name is sent under the vehicleName field of the request body.
		reqBody.setVehicleName(mDetailInfo.getCarName());
		reqBody.setEngineNumber(mDetailInfo.getEngineNumber());
		
		HttpEntityRequest<ModifyMyCarRequestBody> reqEntity = new HttpEntityRequest<ModifyMyCarRequestBody>();
		reqEntity.setBody(reqBody);
		logger.d("修改爱车信息" + reqEntity.toString());
		JacksonRequest<HttpEntityResponse<ModifyMyCarResponseBody>> jacksonRequest;
		jacksonRequest = new JacksonRequest<HttpEntityResponse<ModifyMyCarResponseBody>>(Request.Method.POST, uri, reqEntity, new TypeReference<HttpEntityResponse<ModifyMyCarResponseBody>>(){},
				HttpUtils.getCommHttpHeader(mContext), mContext, new BaseResponseListener<HttpEntityResponse<ModifyMyCarResponseBody>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<ModifyMyCarResponseBody> response) {
						ResponseHead resHead = response.getHead();
						String resCode = resHead.getResCode();
						logger.d("修改爱车信息" + response.toString());
						
						final String OK_CODE = mContext.getResources().getStringArray(R.array.common_define_code)[0];
						if(OK_CODE.equals(resCode)) {
							// The response body is dropped here, so the listener learns only that
							// the code matched.
							mOnRespReceiveListener.onSuccess();
						} else {
							mOnRespReceiveListener.onFail(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// A null head marks a Volley error where no server head is available, as
						// opposed to a server-reported non-success code.
						mOnRespReceiveListener.onFail(null);
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	
	/**
	 * 取消任务
	 */
	@Override
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
	
	public interface OnRespReceiveListener{
		void onSuccess();
		void onFail(ResponseHead resHead);
	}
}
