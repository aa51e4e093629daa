/*
 * Fetches a page of a car's trip records for a date range from the server. start copies the car
 * number, coordinate format, dates, page size and page index into the request body unchanged and
 * queues the request. A result code of "0" delivers the response body to onSuccess. Any other code
 * delivers the head to onFail, and a network error delivers null to onFail. cancel drops queued
 * requests carrying the class tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.TravelInfoRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.TravelInfoResponseBody;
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

public class GetMyCarTravelInfo extends BaseLogic{

	/**
	 * The tag is built from getClass(), so a subclass would use its own name. cancel and setTag
	 * must see the same value.
	 */
	private final String TAG = getClass().getSimpleName().toString();

	private RequestQueue mRequestQueue;

	private OnRespReceiveListener mOnRespReceiveListener;
	
	/**
	 * Initialized before the constructors run; it supplies the queue, URL strings and headers for
	 * every request.
	 */
	private Context mContext = CXApplication.getInstance();

	public GetMyCarTravelInfo() {
		mRequestQueue = RequestQueueFactory.getInstance(
				mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR,
                1);
	}

	public GetMyCarTravelInfo(OnRespReceiveListener listener) {
		// Chains to the no-argument constructor so the queue exists before the listener is stored.
		this();
		this.mOnRespReceiveListener = listener;
	}
	
	public void setReqResultListener(OnRespReceiveListener listener) {
		// A listener must be set by one of these routes before a reply arrives, because the
		// callbacks call it without a null check.
		this.mOnRespReceiveListener = listener;
	}

	/**
	 * All six arguments are strings passed through without parsing or validation here. Paging
	 * values such as pageSize "10" with pageIndex "1" go to the server exactly as given.
	 */
	public void start(String carNumber, String coordinateFormat, String beginDate, String endDate, String pageSize, String pageIndex) {
		getTravelInfoReq(carNumber, coordinateFormat, beginDate, endDate, pageSize, pageIndex);
	}

	/**
	 * 取消请求
	 */
	@Override
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}

	private void getTravelInfoReq(String carNumber, String coordinateFormat,
			String beginDate, String endDate, String pageSize, String pageIndex) {

		// The endpoint is the base server string followed by the trip path from resources.
		String url = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_mycar_get_car_trip);

		// 请求实体类
		TravelInfoRequestBody reqBody = new TravelInfoRequestBody();
		reqBody.setCarNumber(carNumber);
		reqBody.setCoordinateFormat(coordinateFormat);
		reqBody.setBeginDate(beginDate);
		reqBody.setEndDate(endDate);
		reqBody.setPageSize(pageSize);
		reqBody.setPageIndex(pageIndex);
		
		HttpEntityRequest<TravelInfoRequestBody> request = new HttpEntityRequest<TravelInfoRequestBody>();
		request.setBody(reqBody);
		Log.d(TAG, request.toString());
		
		JacksonRequest<HttpEntityResponse<TravelInfoResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<TravelInfoResponseBody>>(
				1, url, request,
				new TypeReference<HttpEntityResponse<TravelInfoResponseBody>>() {},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<TravelInfoResponseBody>>() {

					@Override
					public void onBaseResponse(
							HttpEntityResponse<TravelInfoResponseBody> resp) {
						ResponseHead resHead = resp.getHead();
						Log.d(TAG, resp.toString());
						// Only the exact code "0" counts as success. A null code or any other
						// value goes to onFail with the head.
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
				// A transport or parse error provides no head, so listeners receive null and must
				// handle it.
				mOnRespReceiveListener.onFail(null);
			}
		});
		// The tag must be set before the add so that cancel can match this request.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	public interface OnRespReceiveListener {
		public void onSuccess(TravelInfoResponseBody result);
		public void onFail(ResponseHead resHead);
	}
}
