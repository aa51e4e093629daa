/*
 * Requests the list of vehicle-unit types from the server. start builds an empty request body and
 * posts it as JSON to a URL made of two string resources. It reports the result through the
 * listener given to the constructor. A reply whose head code equals the first entry of the common
 * code array goes to onSuccess with the whole response, any other code goes to onFail with the
 * head, and a Volley error goes to onFail with null. Requests carry the class tag so that cancel
 * can drop them from the my-car queue.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleTypeRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleTypeResponseBody;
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

public class GetVehicelType extends BaseLogic {
	
	/**
	 * Static, so every instance tags its requests with the same String object, and cancel on any
	 * instance removes the pending requests of all instances from that queue.
	 */
	private static final String TAG = GetVehicelType.class.getSimpleName();
    private static MyLogger logger = MyLogger.getLogger(TAG);
	private Context mContext = CXApplication.getInstance();
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
	private OnRespReceiveListener mOnRespReceiveListener;
	
	public GetVehicelType(OnRespReceiveListener l) {
		mOnRespReceiveListener = l;
	}
	
	public void start(){
		// The server base from url_tsp_local is joined directly to the path for this call, with no
		// separator added between them.
		String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local)).append(mContext.getResources().getString(R.string.url_mycar_get_navitype_list)).toString();
		
		VehicleTypeRequestBody reqBody = new VehicleTypeRequestBody();
		
		HttpEntityRequest<VehicleTypeRequestBody> reqEntity = new HttpEntityRequest<VehicleTypeRequestBody>();
		reqEntity.setBody(reqBody);
		logger.d("取得车机类型列表" + reqEntity.toString());
		
		RequestQueue requestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
		JacksonRequest<HttpEntityResponse<VehicleTypeResponseBody>> jacksonRequest;
		jacksonRequest = new JacksonRequest<HttpEntityResponse<VehicleTypeResponseBody>>(Request.Method.POST, uri, reqEntity, new TypeReference<HttpEntityResponse<VehicleTypeResponseBody>>(){},
				HttpUtils.getCommHttpHeader(mContext), mContext, new BaseResponseListener<HttpEntityResponse<VehicleTypeResponseBody>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<VehicleTypeResponseBody> response) {
						ResponseHead resHead = response.getHead();
						String resCode = resHead.getResCode();
						logger.d("取得车机类型列表" + response.toString());
						
						// The success code is read from resources on each reply, and only index 0
						// of common_define_code counts as success. Calling equals on the resource
						// value means a null resCode falls to onFail instead of throwing.
						final String OK_CODE = mContext.getResources().getStringArray(R.array.common_define_code)[0];
						if(OK_CODE.equals(resCode)) {
							mOnRespReceiveListener.onSuccess(response);
						} else {
							mOnRespReceiveListener.onFail(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// A null head tells the listener that the failure was a Volley error with
						// no server head to report, not a non-success result code.
						mOnRespReceiveListener.onFail(null);
					}
				});
		jacksonRequest.setTag(TAG);
		requestQueue.add(jacksonRequest);
	}

	@Override
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
	
	public interface OnRespReceiveListener{
		void onSuccess(HttpEntityResponse<VehicleTypeResponseBody> resp);
		void onFail(ResponseHead resHead);
	}
}
