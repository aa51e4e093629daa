/*
 * Asks the self-driving route service for routes near a position described by the caller's request
 * entity and hands the result to a listener. startGetRecentlyRouteList wraps that entity in the
 * request envelope and posts it to the near-route endpoint. The reply is decoded as a
 * GetRecentlyRouteListResBodyEntity under a response head, the same body type GetRecentlyRouteList
 * uses. Result code "0" passes the body to onGetNearbyRouteListSuccess. Any other code passes the
 * head to onGetNearbyRouteListFail, and a Volley error passes null. The listener must be set
 * before the call, and cancel drops pending requests by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetNearbyRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class GetNearbyRouteList extends BaseLogic {
    private static MyLogger logger = MyLogger
            .getLogger(GetNearbyRouteList.class
                    .getSimpleName());
    /**
     * This field is initialized before mRequestQueue because that initializer reads it, and Java
     * initializes fields in declaration order.
     */
    private Context mContext = CXApplication.getInstance();
    /**
     * The queue is taken from the factory with the self-driving type, the same type the other
     * route classes request.
     */
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
            mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
    /**
     * Both callbacks dereference it, so setReqResultListener has to run before a reply is
     * delivered.
     */
    private OnGetNearbyRoutesListener mOnGetNearbyRoutesListenerr;

    public void setReqResultListener(OnGetNearbyRoutesListener listener) {
        this.mOnGetNearbyRoutesListenerr = listener;
    }

    /**
     * The caller fills reqEntity; this method only wraps it and sends it unchanged.
     */
    public void startGetRecentlyRouteList(GetNearbyRouteListReqBodyEntity reqEntity) {
        // The URL is the base address resource plus the near-route path resource, joined without a
        // separator.
        String url = new StringBuilder(mContext.getResources().getString(
                R.string.url_tsp_local)).append(
                mContext.getResources().getString(
                        R.string.url_route_getnearrouteinfo)).toString();
        HttpEntityRequest<GetNearbyRouteListReqBodyEntity> queryRequest = new HttpEntityRequest<GetNearbyRouteListReqBodyEntity>();
        queryRequest.setBody(reqEntity);
        JacksonRequest<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>>(
                Method.POST,
                url,
                queryRequest,
                new TypeReference<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<GetRecentlyRouteListResBodyEntity>>() {

                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<GetRecentlyRouteListResBodyEntity> getRouteBody) {
                        logger.d(new StringBuilder(
                                getClass().getSimpleName()).append("---")
                                .append(getRouteBody.toString()).toString());
                        // "0" is the only success code. For example, a head with code "0" yields
                        // the body, while "3" or a null code yields the head on the failure path.
                        if ("0".equals(getRouteBody.getHead().getResCode())) {
                            // 结果正常
                            mOnGetNearbyRoutesListenerr
                                    .onGetNearbyRouteListSuccess(getRouteBody.getBody());
                        } else {
                            mOnGetNearbyRoutesListenerr
                                    .onGetNearbyRouteListFail(getRouteBody.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getClass().getSimpleName(), "onErrorResponse:"
                                + error.toString());
                        // There is no server head after a transport failure, so null is sent. The
                        // listener must handle a null argument.
                        mOnGetNearbyRoutesListenerr.onGetNearbyRouteListFail(null);
                    }
                });

        // The tag is the class's simple name. cancel depends on it to find this request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * The success argument holds the parsed nearby route list. The failure argument is the server
     * head, or null on transport errors.
     */
    public interface OnGetNearbyRoutesListener {
        void onGetNearbyRouteListSuccess(GetRecentlyRouteListResBodyEntity zhiboList);

        void onGetNearbyRouteListFail(ResponseHead head);
    }

    @Override
    public void cancel() {
        // The tag is per class, not per instance. Calling cancel on one GetNearbyRouteList drops
        // pending requests from every instance in this queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
}
