/*
 * Fetches the detail of one route with a single POST and reports the outcome to one registered
 * listener. startGetRouteDetail wraps the route id in a request entity and builds the URL from two
 * string resources. It then queues a JacksonRequest whose response handler chooses between success
 * and failure by the head's result code. Volley errors take a separate path that reports failure
 * with a null head. The listener must be set before a response arrives, and cancel() drops queued
 * requests by the same tag that startGetRouteDetail attaches.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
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

public class GetRouteDetail extends BaseLogic {

    private static MyLogger logger = MyLogger.getLogger(GetRouteDetail.class.getSimpleName());

    /**
     * Must stay above mRequestQueue: field initializers run top to bottom, so the queue lookup
     * below relies on this context already being assigned.
     */
    private Context mContext = CXApplication.getInstance();

    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);

    /**
     * Single listener slot; each setReqResultListener call replaces it. Both response paths call
     * it without a null check, so it must be set before a response to startGetRouteDetail comes
     * back.
     */
    private OnGetRouteDetailListener mOnGetRouteDetailListenerr;

    public void setReqResultListener(OnGetRouteDetailListener onGetRouteDetailListener) {
        this.mOnGetRouteDetailListenerr = onGetRouteDetailListener;
    }

    /**
     * 获取线路详情接口
     */

    public void startGetRouteDetail(String routeId) {

        // Joins the base address and the endpoint path with nothing in between, so base "X/" and
        // path "Y" give "X/Y"; any separator has to be in the resources themselves.
        StringBuilder url = new StringBuilder();
        url.append(mContext.getResources().getString(R.string.url_tsp_local));
        url.append(mContext.getResources().getString(R.string.url_route_getroutedetailinfo));

        // 封装请求头与请求体
        GetRouteDetailReqBodyEntity reqEntity = new GetRouteDetailReqBodyEntity();
        // The caller supplies only the id; every other field of the request entity is left at its
        // default.
        reqEntity.setRouteId(routeId);
        HttpEntityRequest<GetRouteDetailReqBodyEntity> queryRequest = new HttpEntityRequest<GetRouteDetailReqBodyEntity>();
        queryRequest.setBody(reqEntity);

        JacksonRequest<HttpEntityResponse<GetRouteDetailResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<GetRouteDetailResBodyEntity>>(
                Request.Method.POST,
                url.toString(),
                queryRequest,
                new TypeReference<HttpEntityResponse<GetRouteDetailResBodyEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<GetRouteDetailResBodyEntity>>() {
                    @Override
                    public void onBaseResponse(HttpEntityResponse<GetRouteDetailResBodyEntity> getRouteBody) {

                        // Inside this anonymous listener, getClass() refers to the listener's
                        // class, not GetRouteDetail.
                        logger.d(getClass().getSimpleName() + "----" + getRouteBody.toString());

                        // Only the exact string "0" counts as success, and comparing from the
                        // literal side sends a null resCode to the failure branch instead of
                        // throwing. For example, resCode "0" forwards the body, while resCode "1"
                        // forwards the head.
                        if ("0".equals(getRouteBody.getHead().getResCode())) {
                            mOnGetRouteDetailListenerr.onGetRouteDetailSuccess(getRouteBody.getBody());
                        } else {
                            mOnGetRouteDetailListenerr.onGetRouteDetailFail(getRouteBody.getHead());
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                        // A null head tells the caller that the request failed inside Volley
                        // before any server result code could be read, unlike a server rejection,
                        // which passes the head.
                        mOnGetRouteDetailListenerr.onGetRouteDetailFail(null);
                    }
                }
        );

        // Computed in the outer method, so the tag is this class's simple name; cancel() builds
        // the same string, and the two must match for cancellation to reach these requests.
        jacksonRequest.setTag(getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    // 获取线路详情回调
    public interface OnGetRouteDetailListener {
        public void onGetRouteDetailSuccess(GetRouteDetailResBodyEntity getRouteBody);

        public void onGetRouteDetailFail(ResponseHead head);
    }

    @Override
    public void cancel() {
        // Volley's cancelAll drops every request in this queue that carries the tag, including
        // requests from other GetRouteDetail instances if they share the queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
}
