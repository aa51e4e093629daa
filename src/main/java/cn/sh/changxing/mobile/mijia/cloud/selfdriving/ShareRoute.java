/*
 * Posts a share-route request and passes the server's ShareRouteResponseEntity body to a listener.
 * Unlike setter-based callers, this class takes the listener in its constructor, so callbacks have
 * a target from the start. start builds the URL from two string resources, wraps the caller's
 * entity, and queues a POST JacksonRequest tagged with TAG. A result code of "0" counts as success
 * and anything else as failure. cancel removes every queued request carrying TAG.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ShareRouteRequestEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ShareRouteResponseEntity;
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

public class ShareRoute extends BaseLogic {

    /**
     * One constant serves as both the log tag and the request tag, so start and cancel always
     * agree.
     */
    private static final String         TAG = ShareRoute.class.getSimpleName();
    private Context                     mContext;
    private RequestQueue                mRequestQueue;
    /**
     * Set once in the constructor and called from both response paths without a null check.
     */
    private OnShareRouteListener        mResponseListener;

    /**
     * onShareRouteSuccess receives the parsed body, which may be whatever the server returned
     * under a "0" code. onShareRouteFail receives the head, or null for transport-level errors.
     */
    public interface OnShareRouteListener {
        public abstract void onShareRouteSuccess(ShareRouteResponseEntity body);
        public abstract void onShareRouteFail(ResponseHead resHead);

    }

    /**
     * The listener is stored as given, so passing null makes the first response callback throw.
     */
    public ShareRoute(OnShareRouteListener listener) {
        super();
        this.mContext = CXApplication.getInstance();
        this.mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
        mResponseListener = listener;
    }

    public void start(ShareRouteRequestEntity request) {

        // The URL is the url_tsp_local base with the url_route_share path appended.
        String reqURL = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local))
        .append(mContext.getResources().getString(R.string.url_route_share)).toString();

        HttpEntityRequest<ShareRouteRequestEntity> queryRequest = new HttpEntityRequest<ShareRouteRequestEntity>();
        queryRequest.setBody(request);

        // Logs the wrapped request before sending, which helps compare what was queued with what
        // the server answered.
        Log.d(TAG, queryRequest.toString());
        // The TypeReference preserves the generic response type, so the body is parsed as
        // ShareRouteResponseEntity rather than an untyped map.
        JacksonRequest<HttpEntityResponse<ShareRouteResponseEntity>> myReq = new JacksonRequest<HttpEntityResponse<ShareRouteResponseEntity>>(
                Request.Method.POST, reqURL, queryRequest, new TypeReference<HttpEntityResponse<ShareRouteResponseEntity>>() {},
                HttpUtils.getCommHttpHeader(mContext), mContext, new BaseResponseListener<HttpEntityResponse<ShareRouteResponseEntity>>() {
                    @Override
                    public void onBaseResponse(HttpEntityResponse<ShareRouteResponseEntity> getRouteBody) {
                        Log.d(TAG, getRouteBody.toString());

                        // The comparison is against the string "0", not a number, so a code such
                        // as "00" would take the fail path.
                        if ("0".equals(getRouteBody.getHead().getResCode())) {
                            mResponseListener.onShareRouteSuccess(getRouteBody.getBody());
                         } else {
                             mResponseListener.onShareRouteFail(getRouteBody.getHead());
                         }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyLogger.getLogger(TAG).d("onErrorResponse:" + error.toString());
                        // Null marks a Volley-level error, such as a network, timeout or parse
                        // failure, as opposed to a server result code.
                        mResponseListener.onShareRouteFail(null);

                    }
                });
        // Without this tag, cancel could not find the request in the queue.
        myReq.setTag(TAG);
        mRequestQueue.add(myReq);
    }

    @Override
    public void cancel() {
        // Drops every request in mRequestQueue tagged with TAG, including ones from other
        // ShareRoute instances if they share the queue.
        mRequestQueue.cancelAll(TAG);

    }

}
