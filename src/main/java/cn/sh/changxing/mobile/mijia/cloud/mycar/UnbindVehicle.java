/*
 * Asks the server to unbind the car with a given car number. start hands the number to
 * bindVehicleReq, which posts it as JSON on the my-car queue held in a field and tags it with the
 * class's simple name. The listener comes from the two-argument constructor or from
 * setReqResultListener. It hears onSuccess only when the head's result code is the literal "0",
 * onFail with the head for any other code, and onFail with null on a Volley error. cancel drops
 * requests carrying that tag from the same queue.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.UnbindVehicleRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.UnbindVehicleResponseBody;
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

public class UnbindVehicle extends BaseLogic {

	private final String TAG = getClass().getSimpleName().toString();
	
	private Context mContext = CXApplication.getInstance();
	private OnRespReceiveListener mOnRespReceiveListener;
	private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);

	/**
	 * This constructor leaves the listener unset. setReqResultListener must be called before a
	 * reply arrives, because the callbacks call the listener without a null check.
	 */
	public UnbindVehicle() {
		
	}

	public UnbindVehicle(Context context, OnRespReceiveListener l) {
		mOnRespReceiveListener = l;
	}
	
	/**
	 * Replaces the listener. Any reply still pending is delivered to whichever listener is set
	 * when it arrives.
	 */
	public void setReqResultListener(OnRespReceiveListener l){
		this.mOnRespReceiveListener = l;
	}
	
	public void start(String carNumber){
		bindVehicleReq(carNumber);
	}

	@Override
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}

	private void bindVehicleReq(String carNumber) {
		// 解绑车辆URL
		String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
				.append(mContext.getResources().getString(R.string.url_mycar_unbind_vehicle)).toString();
		
		UnbindVehicleRequestBody reqBody = new UnbindVehicleRequestBody();
		// The car number is sent as given, with no check for null or empty.
		reqBody.setCarNumber(carNumber);
		HttpEntityRequest<UnbindVehicleRequestBody> requestEntity = new HttpEntityRequest<UnbindVehicleRequestBody>();
		requestEntity.setBody(reqBody);
		Log.d(TAG, requestEntity.toString());
		
		// 请求
		JacksonRequest<HttpEntityResponse<UnbindVehicleResponseBody>> jacksonRequest;
		jacksonRequest = new JacksonRequest<HttpEntityResponse<UnbindVehicleResponseBody>>(Request.Method.POST, uri,
				requestEntity, new TypeReference<HttpEntityResponse<UnbindVehicleResponseBody>>() {},
				HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<UnbindVehicleResponseBody>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<UnbindVehicleResponseBody> resp) {
						ResponseHead resHead = resp.getHead();
						Log.d(TAG, resp.toString());
						String resCode = resHead.getResCode();
						// Success is matched against the literal "0" rather than read from
						// resources. A null code falls to onFail.
						if ("0".equals(resCode)) {
							mOnRespReceiveListener.onSuccess();
						} else {
							mOnRespReceiveListener.onFail(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// A null head marks a Volley error with no server head to report, as
						// distinct from a non-"0" code.
						mOnRespReceiveListener.onFail(null);
					}
				});
		jacksonRequest.setTag(TAG);
		// Tagging the request before queueing it is what lets cancel find it by TAG.
		mRequestQueue.add(jacksonRequest);
	}

	public interface OnRespReceiveListener {
		void onSuccess();

		void onFail(ResponseHead resHead);
	}
}
