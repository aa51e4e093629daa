/*
 * Fetches the ad route list from the self-driving route service for a listener.
 * startGetADRouteList wraps a fresh BaseInfoRequestBody in the request envelope, logs it and
 * queues a POST whose reply is parsed into a GetRouteListResBodyEntity under a response head.
 * Result code "0" hands the parsed body to onGetRouteListSuccess. Other codes pass the head to
 * onGetRouteListFail, and Volley errors pass null. The listener is read only when a reply is
 * delivered, and cancel drops queued requests by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.BaseInfoRequestBody;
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

public class GetADRouteList extends BaseLogic {
    private static MyLogger logger = MyLogger.getLogger(GetADRouteList.class
            .getSimpleName());
    /**
     * This field must stay above mRequestQueue, since that initializer reads it and Java
     * initializes fields top to bottom.
     */
    private Context mContext = CXApplication.getInstance();
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
            mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
    /**
     * Set through setReqResultListener before startGetADRouteList. Both callbacks use it directly.
     */
    private OnGetRoutesListener mOnGetRoutesListenerr;

    public void setReqResultListener(OnGetRoutesListener listener) {
        this.mOnGetRoutesListenerr = listener;
    }

    public void startGetADRouteList() {
        // The URL is the base address resource plus the ad-route path resource.
        String url = new StringBuilder(mContext.getResources().getString(
                R.string.url_tsp_local)).append(
                mContext.getResources().getString(R.string.url_route_ad))
                .toString();
        HttpEntityRequest<BaseInfoRequestBody> queryRequest = new HttpEntityRequest<BaseInfoRequestBody>();
        // The body is a new BaseInfoRequestBody with nothing set by this method, so the call takes
        // no input from the caller.
        queryRequest.setBody(new BaseInfoRequestBody());
        // The request is logged before it is queued, so its content appears in the log even if no
        // reply ever comes.
        logger.d("获取广告路线列表请求" + queryRequest.toString());
        JacksonRequest<HttpEntityResponse<GetRouteListResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<GetRouteListResBodyEntity>>(
                Method.POST,
                url,
                queryRequest,
                new TypeReference<HttpEntityResponse<GetRouteListResBodyEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<GetRouteListResBodyEntity>>() {

                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<GetRouteListResBodyEntity> getRouteBody) {
                        logger.d(new StringBuilder(
                                getClass().getSimpleName()).append("---")
                                .append(getRouteBody.toString()).toString());
                        // A result code of "0" sends only the body to the listener. Any other
                        // code, for example "2", sends only the head, so the listener gets one or
                        // the other.
                        if ("0".equals(getRouteBody.getHead().getResCode())) {
                            // 结果正常
                            mOnGetRoutesListenerr.onGetRouteListSuccess(getRouteBody.getBody());
                        } else {
                            mOnGetRoutesListenerr.onGetRouteListFail(getRouteBody.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.d("onErrorResponse:" + error.toString());
                        // null stands for "no head available" on transport or Volley-level
                        // failures. onGetRouteListFail must tolerate it.
                        mOnGetRoutesListenerr.onGetRouteListFail(null);
                    }
                });

        // The tag matches what cancel passes to cancelAll. Without it, cancel would leave this
        // request running.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * Success carries the parsed route list body. Failure carries the server head, or null when
     * the request itself failed.
     */
    public interface OnGetRoutesListener {
        void onGetRouteListSuccess(GetRouteListResBodyEntity routeList);

        void onGetRouteListFail(ResponseHead head);
    }


    @Override
    public void cancel() {
        // The tag is shared by every GetADRouteList, so one instance's cancel also removes the
        // other instances' pending requests in this queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
}
