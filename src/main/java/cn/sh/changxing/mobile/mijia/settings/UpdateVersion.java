/*
 * Asks a version-update endpoint whether a newer build exists and reports the outcome through
 * OnUpdateVersionListener. startUpdateVersion first checks connectivity. It then builds a POST
 * body with app type "1" and this app's package name, and queues a JacksonRequest on the settings
 * RequestQueue. Volley calls back with either a parsed response or a VolleyError, and each outcome
 * maps to onSuccess or onFail. The queued request carries the tag TAG, which lets
 * cancelUpdateVersion drop pending checks.
 */
package cn.sh.changxing.mobile.mijia.settings;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionRequest;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.mobile.mijia.utils.NetworkUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class UpdateVersion {
	private static MyLogger logger = MyLogger.getLogger(UpdateVersion.class
			.getSimpleName());
	/**
	 * The runtime class's simple name, "UpdateVersion" for this class, used both as the request
	 * tag and as the cancel key.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private Context mContext;
	private OnUpdateVersionListener mOnUpdateVersionListener;

	public UpdateVersion(Context context,
			OnUpdateVersionListener onUpdateVersionListener) {
		// The queue of type TYPE_SETTING from RequestQueueFactory; updateVersionReq adds to it and
		// cancelUpdateVersion cancels from it.
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SETTING, 1);
		mContext = context;
		mOnUpdateVersionListener = onUpdateVersionListener;
	}

	public void cancelUpdateVersion() {
		if (mRequestQueue != null) {
			// Cancels every request in this queue that carries the TAG string.
			mRequestQueue.cancelAll(TAG);
		}
	}

	public void startUpdateVersion() {
		// When offline nothing is sent and neither listener method is called, so callers get no
		// callback in that case.
		if (NetworkUtils.isConnect(mContext)) {
			updateVersionReq("1", mContext.getPackageName());
		}
	}

	private String getUrl() {
		// Joins the base address resource with the version-update path resource to form the full
		// endpoint.
		String url = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_version_update);
		return url;
	}

	private void updateVersionReq(String appType, String packageName) {
		String url = getUrl();
		if (url == null) {
			return;
		}
		UpdateVersionRequest requestEntity = new UpdateVersionRequest();
		requestEntity.setAppType(appType);
		requestEntity.setPackageName(packageName);

		HttpEntityRequest<UpdateVersionRequest> request = new HttpEntityRequest<UpdateVersionRequest>();
		request.setBody(requestEntity);
		logger.d("版本检查请求：" + request.toString());
		JacksonRequest<HttpEntityResponse<UpdateVersionResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<UpdateVersionResBodyEntity>>(
				Request.Method.POST,
				url,
				request,
				new TypeReference<HttpEntityResponse<UpdateVersionResBodyEntity>>() {
				}, HttpUtils.getCommHttpHeader(mContext),
				mContext,
				new BaseResponseListener<HttpEntityResponse<UpdateVersionResBodyEntity>>() {
			
			@Override
			public void onBaseResponse(HttpEntityResponse<UpdateVersionResBodyEntity> resBody) {
				logger.d("版本检查应答：" + resBody.toString());
				// A resCode of "0" counts as success and hands the body entity to onSuccess; any
				// other code reports the fixed message "error", so the server's code is not passed
				// on.
				if ("0".equals(resBody.getHead().getResCode())) {
					if (mOnUpdateVersionListener != null) {
						mOnUpdateVersionListener.onSuccess(resBody.getBody());
					}
				} else {
					if (mOnUpdateVersionListener != null) {
						mOnUpdateVersionListener.onFail("error");
					}
				}

			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network, timeout and parse failures arrive here, and the listener receives the
				// VolleyError's toString as its message.
				error.printStackTrace();
				if (mOnUpdateVersionListener != null) {
					mOnUpdateVersionListener.onFail(error.toString());
				}
			}
		});

		// The tag must be set before the request is added so that cancelAll(TAG) can match it.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	public interface OnUpdateVersionListener {
		public void onSuccess(UpdateVersionResBodyEntity entity);

		public void onFail(String messasge);
	}
}
