/*
 * Requests a car's current position from the server, sending only the car number and the
 * coordinate format. A result code of "0" hands the response body to onSuccess. Any other code
 * hands the head to onFail, and a network error hands null to onFail. The listener is supplied
 * either through a constructor or later through setReqResultListener. cancel drops queued requests
 * by the class tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.LocationInfoRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.LocationInfoResponseBody;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class GetMyCarLocation extends BaseLogic{

	/**
	 * The tag comes from the runtime class, and cancel matches requests by this same value.
	 */
	private final String TAG = getClass().getSimpleName().toString();

	private RequestQueue mRequestQueue;

	private OnRespReceiveListener mOnRespReceiveListener;
	
	/**
	 * This field is set before either constructor body runs. The URL and common headers always
	 * come from it.
	 */
	private Context mContext = CXApplication.getInstance();

	public GetMyCarLocation(Context cxt) {
		// This constructor leaves the listener unset, so setReqResultListener must be called
		// before a reply arrives. The context passed in only selects the request queue.
		mRequestQueue = RequestQueueFactory.getInstance(
				cxt).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR,
                1);
	}

	public GetMyCarLocation(OnRespReceiveListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(
				mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR,
                1);
		this.mOnRespReceiveListener = listener;
	}
	
	public void setReqResultListener(OnRespReceiveListener listener) {
		this.mOnRespReceiveListener = listener;
	}

	public void start(String carNumber, String coordinateFormat) {
		// Each call queues a new request; earlier ones are not cancelled automatically.
		getLocationReq(carNumber, coordinateFormat);
	}

	/**
	 * 取消请求
	 */
	@Override
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}

	private void getLocationReq(String carNumber, String coordinateFormat) {

		// The endpoint is the base server string followed by the position path from resources.
		String url = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_mycar_get_car_pos);

		// 请求实体类
		LocationInfoRequestBody reqBody = new LocationInfoRequestBody();
		reqBody.setCarNumber(carNumber);
		reqBody.setCoordinateFormat(coordinateFormat);
		
		HttpEntityRequest<LocationInfoRequestBody> requestEntity = new HttpEntityRequest<LocationInfoRequestBody>();
		requestEntity.setBody(reqBody);
		Log.d(TAG, requestEntity.toString());
		
		JacksonRequest<HttpEntityResponse<LocationInfoResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<LocationInfoResponseBody>>(
				1, url, requestEntity,
				new TypeReference<HttpEntityResponse<LocationInfoResponseBody>>() {},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<LocationInfoResponseBody>>() {

					public void onBaseResponse(HttpEntityResponse<LocationInfoResponseBody> resp) {
						ResponseHead resHead = resp.getHead();
						Log.d(TAG, resp.toString());
						// A null result code fails the equals check and takes the onFail branch,
						// as does any code other than "0".
						if ("0".equals(resHead.getResCode())) {
							mOnRespReceiveListener.onSuccess(resp.getBody());
						} else {
							mOnRespReceiveListener.onFail(resHead);
						}
					}

				}, new Response.ErrorListener() {		

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse:" + error.toString());
				// Network and parse errors have no response head, so the listener receives null.
				mOnRespReceiveListener.onFail(null);
			}
		});
		// Tagging before the add is what lets cancel remove this request.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	public interface OnRespReceiveListener {
		public void onSuccess(LocationInfoResponseBody result);
		public void onFail(ResponseHead resHead);
	}
}
