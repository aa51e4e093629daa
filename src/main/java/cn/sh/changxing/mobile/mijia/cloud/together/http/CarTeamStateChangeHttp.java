/*
 * Sends a fleet-mode state change request to the server and reports the outcome to an optional
 * listener. start wraps the CarTeamStateChangeRequest in an HttpEntityRequest, POSTs it through
 * Volley to the url_enter_fleet_model path and tags it so cancel can drop it. On resCode "0" the
 * success callback receives the request's operate type, so the listener learns which change
 * succeeded; any other code passes the response head, and a Volley error passes null. Each
 * callback checks that a listener is set, so a null listener simply drops the result.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CarTeamStateChangeRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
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

public class CarTeamStateChangeHttp {
    /**
     * The tag is the simple class name, shared by every instance, so cancel() also drops requests
     * from other instances on the same queue.
     */
    private final String TAG = getClass().getSimpleName().toString();
    private static MyLogger logger = MyLogger.getLogger(CarTeamStateChangeHttp.class
	    .getSimpleName());
    private RequestQueue mRequestQueue;
    private IOnRespReceiveCarTeamStateChangeListener mOnRespReceiveListener;
    private Context mContext;

    /** 回调接口 */
    public interface IOnRespReceiveCarTeamStateChangeListener {

	void onSuccessCarTeamStateChange(String resCode);

	void onFailCarTeamStateChange(ResponseHead resHead);
    }

    // ---------------------------構造/注册---------------------------

    public CarTeamStateChangeHttp(Context context) {

	mContext = context;
	// No listener here; results are dropped silently until setReqResultListener is called.
	mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
    }

    public CarTeamStateChangeHttp(Context context, IOnRespReceiveCarTeamStateChangeListener l) {
	mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
	mContext = context;
	mOnRespReceiveListener = l;

    }

    public void setReqResultListener(IOnRespReceiveCarTeamStateChangeListener l) {
	mOnRespReceiveListener = l;
    }

    // ---------------------------發送 CarTeamStateChangeRequest()---------------------------
    public void start(final CarTeamStateChangeRequest request) {

	// Full URL is the url_tsp_local base followed by the url_enter_fleet_model path.
	String uri = mContext.getString(R.string.url_tsp_local) + mContext.getString(R.string.url_enter_fleet_model);
	HttpEntityRequest<CarTeamStateChangeRequest> requestEntity = new HttpEntityRequest<CarTeamStateChangeRequest>();
	requestEntity.setBody(request);

	logger.d("车队模式请求：" + requestEntity.toString());
	JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
		Method.POST, uri, requestEntity, new TypeReference<HttpEntityResponse<EmptyBody>>() {
		}, HttpUtils.getCommHttpHeader(mContext), mContext,
		new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

		    @Override
		    public void onBaseResponse(HttpEntityResponse<EmptyBody> response) {
			ResponseHead resHead = response.getHead();
			String resCode = resHead.getResCode();
			logger.d("车队模应答：" + response.toString());
			if (resCode.equals("0")) {
			    if (mOnRespReceiveListener != null) {
				// Passes the request's operate type, not resCode; the request parameter is final
				// so this anonymous listener can capture it.
				mOnRespReceiveListener.onSuccessCarTeamStateChange(request.getOperateType());
			    }
			} else {
			    if (mOnRespReceiveListener != null) {
				// The server head goes to the listener so it can read the error code; unlike the
				// success path, nothing is logged here.
				mOnRespReceiveListener.onFailCarTeamStateChange(resHead);
			    }
			}

		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
			logger.d("onErrorResponse:" + error.toString());
			if (mOnRespReceiveListener != null) {
			    // A null head marks a Volley-level failure rather than a server error code.
			    mOnRespReceiveListener.onFailCarTeamStateChange(null);
			}
		    }
		});
	jacksonRequest.setTag(TAG);
	// Queued asynchronously; the listener, if set by then, hears the result through one of the
	// callbacks above.
	mRequestQueue.add(jacksonRequest);
    }

    public void cancel() {
	// Cancels every request on this queue tagged with TAG, pending or in flight.
	mRequestQueue.cancelAll(TAG);
    }
}
