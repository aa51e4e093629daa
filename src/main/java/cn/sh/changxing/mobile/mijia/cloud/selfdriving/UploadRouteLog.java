/*
 * Records a visit to one route on the server and reports the outcome to a listener. The caller
 * gives only a route id; startUploadRouteLog wraps it in a RouteEntity inside an HttpEntityRequest
 * and posts it through a self-driving request queue. A listener must be set with
 * setReqResultListener before starting, since both response paths call it directly. Requests are
 * tagged with the class's simple name, and cancel removes every pending one with that tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class UploadRouteLog extends BaseLogic {

    private final static MyLogger logger = MyLogger.getLogger(UploadRouteLog.class.getSimpleName());

    private Context mContext;
    private RequestQueue mRequestQueue;
    /**
     * Stays null until setReqResultListener runs; the response callbacks use it unguarded.
     */
    private UploadRouteLog.OnUploadRouteLogListListener mOnUploadRouteLogListener;

    /**
     * Success fires only for resCode "0". Failure receives the response head, or null when the
     * request itself failed.
     */
    public interface OnUploadRouteLogListListener {
        public abstract void onUploadRouteLogListSuccess();

        public abstract void onUploadRouteLogListFail(ResponseHead response);
    }

    /**
     * Binds the application context and the self-driving queue. The listener is not set here, so
     * setReqResultListener must follow before startUploadRouteLog.
     */
    public UploadRouteLog(Context context) {
        this.mContext = CXApplication.getInstance();
        this.mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
    }

    public void setReqResultListener(UploadRouteLog.OnUploadRouteLogListListener listener) {
        this.mOnUploadRouteLogListener = listener;
    }

    // 上传线路访问记录
    public void startUploadRouteLog(String routeId) {

        // The URL is the url_tsp_local base followed by the url_route_routevisitelogadd path.
        String reqUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_route_routevisitelogadd)).toString();
        HttpEntityRequest<RouteEntity> queryRouteLogListRequest = new HttpEntityRequest<RouteEntity>();
        // Only routeId is set on the RouteEntity, so every other field of that entity is left at
        // its default in the request.
        RouteEntity routeEntity = new RouteEntity();
        routeEntity.setRouteId(routeId);
        queryRouteLogListRequest.setBody(routeEntity);
        // The response carries an EmptyBody, so the head's result code is all the caller learns.
        JacksonRequest<HttpEntityResponse<EmptyBody>> myReq = new JacksonRequest<HttpEntityResponse<EmptyBody>>(Request.Method.POST,
                reqUrl, queryRouteLogListRequest, new TypeReference<HttpEntityResponse<EmptyBody>>() {},
                HttpUtils.getCommHttpHeader(mContext), mContext, new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
            @Override
            public void onBaseResponse(HttpEntityResponse<EmptyBody> resBody) {
                logger.d(getClass().getSimpleName()+"----" + resBody.toString());
                // A null resCode falls to the fail path instead of throwing, because the literal
                // is on the left.
                if ("0".equals(resBody.getHead().getResCode())) {
                    mOnUploadRouteLogListener.onUploadRouteLogListSuccess();
                } else {
                    mOnUploadRouteLogListener.onUploadRouteLogListFail(resBody.getHead());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                // A null head distinguishes transport or parse errors from server-reported
                // failures.
                mOnUploadRouteLogListener.onUploadRouteLogListFail(null);
            }
        });
        // In this method getClass() is UploadRouteLog, which is the same tag that cancel passes to
        // cancelAll.
        myReq.setTag(getClass().getSimpleName().toString());
        mRequestQueue.add(myReq);
    }

    @Override
    public void cancel() {
        // Cancels all requests in mRequestQueue with this class's tag, including any added by
        // other instances that use the same queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }

}
