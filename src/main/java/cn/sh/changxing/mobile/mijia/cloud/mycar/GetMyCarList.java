/*
 * Loads the user's car list and reports both the full list and the subset whose bind flag is "1".
 * It uses the application-wide cache unless a refresh is requested. start either answers at once
 * from that cache or builds a request and queues it. When a reply carries result code "0", its
 * list is stored back into the application cache before the listener is told, so the next
 * start(false) can skip the network. Any other code reaches onFail with the head, and a network
 * error reaches onFail with null. cancel removes queued requests by the class tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.BaseInfoRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarListResponseBody;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class GetMyCarList extends BaseLogic{

	/**
	 * This tag is static, unlike the tags in the sibling request classes. Every instance shares
	 * it, so cancel on one instance also removes requests started by the others on the same queue.
	 */
	private static final String TAG = GetMyCarList.class.getSimpleName();

	private RequestQueue mRequestQueue;

	private OnRespReceiveListener mOnRespReceiveListener;
	
	private Context mContext = CXApplication.getInstance();

	public GetMyCarList() {
		mRequestQueue = RequestQueueFactory.getInstance(
				mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR,
                1);
	}

	public GetMyCarList(OnRespReceiveListener listener) {
		// Delegates to the no-argument constructor so the queue is obtained before the listener is
		// stored.
		this();
		this.mOnRespReceiveListener = listener;
	}
	
	public void setReqResultListener(OnRespReceiveListener listener) {
		this.mOnRespReceiveListener = listener;
	}

	public void start(boolean isUpdate) {

		List<MyCarInfo> carList = null;
		// 将缓存中的车列表取出绑定
		if (!isUpdate) {
            carList = CXApplication.getInstance().getCacheCarist();
			// A null or empty cache falls through to a network fetch, as does any call with
			// isUpdate true.
			if(carList != null && carList.size() > 0) {
				// Clears the checked flag on every cached entry before delivery, so a selection
				// left over from earlier use does not reappear. The entries are modified in place
				// in the list the cache returned.
				for (int i = 0; i < carList.size(); i++) {
					carList.get(i).setChecked(false);
				}
				// In both the cache path and the network path, onSuccess is called before
				// onSuccessBindList.
				mOnRespReceiveListener.onSuccess(carList);
				mOnRespReceiveListener.onSuccessBindList(getBindCarList(carList));
				// Returning here skips building and sending the request entirely.
				return;
			}
		}

		String url = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_mycar_get_car_list);

		// 请求实体类
		BaseInfoRequestBody reqBody = new BaseInfoRequestBody();

		HttpEntityRequest<BaseInfoRequestBody> reqEntity = new HttpEntityRequest<BaseInfoRequestBody>();
		reqEntity.setBody(reqBody);
		// The endpoint is the base server string plus the car-list path, and the request body has
		// no fields set here.
		Log.d(TAG, "请求地址：" + url);
		Log.d(TAG, "GetMyCarList>>" + reqEntity.toString());
		
		JacksonRequest<HttpEntityResponse<MyCarListResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<MyCarListResponseBody>>(
				1, url, reqEntity,
				new TypeReference<HttpEntityResponse<MyCarListResponseBody>>() {},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<MyCarListResponseBody>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<MyCarListResponseBody> response) {
						Log.d(TAG, "取得爱车列表>>" + response.toString());

						if ("0".equals(response.getHead().getResCode())) {
							List<MyCarInfo> baseInfoList = response.getBody().getCarList();
							// Caching happens before the callbacks, so a listener that calls
							// start(false) from inside onSuccess already sees the new list.
							CXApplication.getInstance().cacheCarList(baseInfoList);
							mOnRespReceiveListener.onSuccess(baseInfoList);
							mOnRespReceiveListener.onSuccessBindList(getBindCarList(baseInfoList));
						} else {
							// A non-"0" result code leaves the cache untouched.
							mOnRespReceiveListener.onFail(response.getHead());
						}
					}
				}, new Response.ErrorListener() {		

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse:" + error.toString());
				// On a network error onFail is called with a null response head.
				mOnRespReceiveListener.onFail(null);
			}

		});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	/**
	 * 取消请求
	 */
	@Override
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}

	public interface OnRespReceiveListener {
		public void onSuccess(List<MyCarInfo> result);
		public void onSuccessBindList(List<MyCarInfo> bindList);
		public void onFail(ResponseHead resHead);
	}

	/**
	 * 获得已绑定的车列表
	 */
	private List<MyCarInfo> getBindCarList(List<MyCarInfo> baseInfoList) {
		// Always returns a new list and never null; a null input gives an empty list.
		List<MyCarInfo> bindList = new ArrayList<MyCarInfo>();
		if (null != baseInfoList) {
			for (MyCarInfo info : baseInfoList) {
				// Only the exact string "1" counts as bound. For example, cars with flags "1", "0"
				// and null produce a list holding just the first car, in the original order.
				if ("1".equals(info.getBindFlg())) {
					bindList.add(info);
				}
			}
			return bindList;
		} else {
			return bindList;
		}
	}
	
	/**
	 * Builds a fixed list of five cars, numbered 1001 to 1005.
	 */
	private List<MyCarInfo> getData() {
		List<MyCarInfo> carList = new ArrayList<MyCarInfo>();
		
		MyCarInfo car1 = new MyCarInfo();
		car1.setCarNumber("1001");
		car1.setLicenseBelong("津");
		car1.setLicenseNumber("A12345");
		car1.setCarName("迈巴赫");
		carList.add(car1);
		
		MyCarInfo car2 = new MyCarInfo();
		car2.setCarNumber("1002");
		car2.setLicenseBelong("津");
		car2.setLicenseNumber("E25465");
		car2.setCarName("凯美瑞");
		carList.add(car2);
		
		MyCarInfo car3 = new MyCarInfo();
		car3.setCarNumber("1003");
		car3.setLicenseBelong("津");
		car3.setLicenseNumber("E25466");
		car3.setCarName("凯美瑞B");
		carList.add(car3);
		
		MyCarInfo car4 = new MyCarInfo();
		car4.setCarNumber("1004");
		car4.setLicenseBelong("津");
		car4.setLicenseNumber("E25467");
		car4.setCarName("凯美瑞C");
		carList.add(car4);
		
		MyCarInfo car5 = new MyCarInfo();
		car5.setCarNumber("1005");
		car5.setLicenseBelong("津");
		car5.setLicenseNumber("E25468");
		car5.setCarName("凯美瑞D");
		carList.add(car5);
		
		return carList;
	}
}
