/*
 * Fetches the list of routes recently visited, as selected by the caller's route-list request
 * entity, and hands it to a listener. startGetRecentlyRouteList wraps the entity in the request
 * envelope and posts it to the route visit-log endpoint. The reply is parsed into a
 * GetRecentlyRouteListResBodyEntity inside a response head. A "0" result code gives
 * onGetRecentlyRouteListSuccess the body; any other code gives onGetRecentlyRouteListFail the
 * head, and Volley errors give it null. Call setReqResultListener before the request is queued,
 * and use cancel to drop any pending request by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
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

public class GetRecentlyRouteList extends BaseLogic {
    private static MyLogger logger = MyLogger
            .getLogger(GetRecentlyRouteList.class
                    .getSimpleName());
    /**
     * The context must be declared above mRequestQueue, whose initializer reads it; Java
     * initializes fields in declaration order.
     */
    private Context mContext = CXApplication.getInstance();
    /**
     * The self-driving queue type, which the other route requests here also use.
     */
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
            mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
    /**
     * Used by both callbacks with no null check, so it must be assigned before the reply can be
     * delivered.
     */
    private OnGetRecentlyRoutesListener mOnGetRecentlyRoutesListenerr;

    public void setReqResultListener(OnGetRecentlyRoutesListener listener) {
        this.mOnGetRecentlyRoutesListenerr = listener;
    }

    /**
     * The caller supplies the request body, which is sent as is inside the envelope.
     */
    public void startGetRecentlyRouteList(GetRouteListReqBodyEntity reqEntity) {
        // The endpoint is the base address resource concatenated with the visit-log path resource.
        String url = new StringBuilder(mContext.getResources().getString(
                R.string.url_tsp_local)).append(
                mContext.getResources().getString(
                        R.string.url_route_getroutevisitloginfo)).toString();
        HttpEntityRequest<GetRouteListReqBodyEntity> queryRequest = new HttpEntityRequest<GetRouteListReqBodyEntity>();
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
                        // Only the literal "0" counts as success, and a null code fails the check
                        // too. For example, "0" hands over the body, while "5" hands over the head
                        // instead.
                        if ("0".equals(getRouteBody.getHead().getResCode())) {
                            // 结果正常
                            mOnGetRecentlyRoutesListenerr
                                    .onGetRecentlyRouteListSuccess(getRouteBody.getBody());
                        } else {
                            mOnGetRecentlyRoutesListenerr
                                    .onGetRecentlyRouteListFail(getRouteBody.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getClass().getSimpleName(), "onErrorResponse:"
                                + error.toString());
                        // A null head marks a failure with no server reply to read, such as a
                        // timeout. Implementations must allow for it.
                        mOnGetRecentlyRoutesListenerr.onGetRecentlyRouteListFail(null);
                    }
                });

        // The same class-name tag is passed to cancelAll by cancel. Leaving it off would make the
        // request uncancellable that way.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * On success the parsed recent-route body is passed; on failure the server head is passed, or
     * null when no head was received.
     */
    public interface OnGetRecentlyRoutesListener {
        void onGetRecentlyRouteListSuccess(GetRecentlyRouteListResBodyEntity routeList);

        void onGetRecentlyRouteListFail(ResponseHead head);
    }

    @Override
    public void cancel() {
        // Every instance shares this class-name tag, so cancelling from one also stops the others'
        // pending requests in this queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
}
