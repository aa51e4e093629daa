/*
 * Fetches a car's historical track from the server. A caller sets a listener, then calls start
 * with the car number, time range, coordinate format and interval. The request is then built and
 * added to the my-car request queue. A reply goes to onSuccess only when the response head's
 * result code is the string "0". Any other code, or a network-level error, goes to onFail. cancel
 * drops every queued request that carries this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitResponseBody;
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

public class GetMyCarHisOrbit extends BaseLogic{

	/**
	 * This is an instance field built from getClass(), so a subclass would tag its requests with
	 * its own name. cancel depends on this exact value matching the one passed to setTag.
	 */
	private final String TAG = getClass().getSimpleName().toString();

	private RequestQueue mRequestQueue;

	private OnRespReceiveListener mOnRespReceiveListener;
	
	/**
	 * This field is initialized before any constructor body runs. URL strings and common headers
	 * therefore always come from this application context, even when the two-argument constructor
	 * receives a different context.
	 */
	private Context mContext = CXApplication.getInstance();

	public GetMyCarHisOrbit() {
		// The listener stays null with this constructor, so setReqResultListener must be called
		// before a response arrives; otherwise the callbacks dereference null.
		mRequestQueue = RequestQueueFactory.getInstance(
				mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR,
                1);
	}

	public GetMyCarHisOrbit(Context cxt, OnRespReceiveListener listener) {
		// The context passed in here only selects the request queue. Resources and headers still
		// come from mContext.
		mRequestQueue = RequestQueueFactory.getInstance(
				cxt).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR,
                1);
		this.mOnRespReceiveListener = listener;
	}
	
	public void setReqResultListener(OnRespReceiveListener listener) {
		this.mOnRespReceiveListener = listener;
	}

	public void start(
		String carNumber, String beginTime, String endTime, String coordinateFormat, String timeInterval) {
		getHisOrbitReq(carNumber, beginTime, endTime, coordinateFormat, timeInterval);
	}

	/**
	 * 取消请求
	 */
	@Override
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}

	private void getHisOrbitReq(String carNumber, String beginTime, String endTime, String coordinateFormat, String timeInterval) {

		// The full endpoint is the base server string followed by the track path string, both read
		// from resources.
		String url = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_mycar_get_car_track);

		// 请求实体类
		HisOrbitRequestBody reqBody = new HisOrbitRequestBody();
		reqBody.setCarNumber(carNumber);
		reqBody.setBeginTime(beginTime);
		reqBody.setEndTime(endTime);
		reqBody.setCoordinateFormat(coordinateFormat);
		reqBody.setTimeInterval(timeInterval);

		HttpEntityRequest<HisOrbitRequestBody> requestEntity = new HttpEntityRequest<HisOrbitRequestBody>();
		requestEntity.setBody(reqBody);
		Log.d(TAG, requestEntity.toString());

		JacksonRequest<HttpEntityResponse<HisOrbitResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<HisOrbitResponseBody>>(
				1, url, requestEntity,
				new TypeReference<HttpEntityResponse<HisOrbitResponseBody>>() {},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<HisOrbitResponseBody>>() {

					public void onBaseResponse(HttpEntityResponse<HisOrbitResponseBody> resp) {
						ResponseHead resHead = resp.getHead();
						Log.d(TAG, resp.toString());
						// Calling equals on the "0" literal keeps a null result code out of the
						// success branch. For example, a head with code "0" yields
						// onSuccess(body), while code "1" or a null code yields onFail(head).
						if ("0".equals(resHead.getResCode())) {
							mOnRespReceiveListener.onSuccess(resp.getBody());
						} else {
							mOnRespReceiveListener.onFail(resHead);
						}
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// A transport or parse error carries no response head, so listeners
						// receive null here and must check for it.
						mOnRespReceiveListener.onFail(null);
					}
				});
		// The tag has to be set before the request is added so that cancel can find it.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	public interface OnRespReceiveListener {
		public void onSuccess(HisOrbitResponseBody result);
		public void onFail(ResponseHead resHead);
	}
}
