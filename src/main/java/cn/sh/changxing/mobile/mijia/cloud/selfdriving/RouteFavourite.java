/*
 * Sends a request that saves a route as a favourite, then reports the result to one registered
 * listener. The constructor binds the application context and a self-driving request queue.
 * setReqResultListener must be called before start, because both response paths call the listener
 * directly. start builds the URL, wraps the caller's body in an HttpEntityRequest and queues a
 * JacksonRequest tagged with the class's simple name. cancel later uses that same tag to remove
 * pending requests.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteFavouriteReqBodyEntity;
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

/**
 * 收藏线路
 */
public class RouteFavourite extends BaseLogic {

    private final static MyLogger 		logger 			= MyLogger.getLogger(RouteFavourite.class.getSimpleName());
    private Context 					mContext;
    private RequestQueue 				mRequestQueue;
    /**
     * Receives the outcome of every request started here; it stays null until setReqResultListener
     * is called.
     */
    private OnRouteFavouriteListener 	mOnRouteFavouriteListener;

    /**
     * Success fires only when the response head's resCode equals "0". Failure receives the head
     * for any other code, or null when the request failed before a parsed response arrived.
     */
    public interface OnRouteFavouriteListener {
        public abstract void onRouteFavouriteSuccess();
        public abstract void onRouteFavouriteFail(ResponseHead resHead);
    }

    public RouteFavourite() {
        this.mContext = CXApplication.getInstance();
        this.mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
    }

    public void setReqResultListener(OnRouteFavouriteListener listener) {
        this.mOnRouteFavouriteListener = listener;
    }

    // 发送收藏线路请求
    public void start(RouteFavouriteReqBodyEntity bodyEntity) {

        // The final URL is the url_tsp_local base followed directly by the
        // url_route_routefavourite path, so the base must end where the path can be appended.
        String reqUrl = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local))
        .append(mContext.getResources().getString(R.string.url_route_routefavourite)).toString();
        HttpEntityRequest<RouteFavouriteReqBodyEntity> querySendRequest = new HttpEntityRequest<RouteFavouriteReqBodyEntity>();
        querySendRequest.setBody(bodyEntity);
         // The anonymous TypeReference keeps the full generic type, so the reply is parsed as
         // HttpEntityResponse with an EmptyBody; only the head is used.
         JacksonRequest<HttpEntityResponse<EmptyBody>> myReq = new JacksonRequest<HttpEntityResponse<EmptyBody>>(Request.Method.POST,
                 reqUrl, querySendRequest, new TypeReference<HttpEntityResponse<EmptyBody>>() {},
                 HttpUtils.getCommHttpHeader(mContext), mContext, new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
             @Override
             public void onBaseResponse(HttpEntityResponse<EmptyBody> resBody) {
                 logger.d(getClass().getSimpleName()+"----" + resBody.toString());
                 // Putting the literal first means a null resCode does not throw here. Any code
                 // other than "0", including null, goes to the fail path with the head.
                 if ("0".equals(resBody.getHead().getResCode())) {
                     mOnRouteFavouriteListener.onRouteFavouriteSuccess();
                 } else {
                     mOnRouteFavouriteListener.onRouteFavouriteFail(resBody.getHead());
                 }
             }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                // A null head tells the listener the error came from the request itself, such as
                // the network or parsing, not from a server result code.
                mOnRouteFavouriteListener.onRouteFavouriteFail(null);
            }
        });
         // In start, getClass() is RouteFavourite, so the tag equals the one cancel looks for.
         myReq.setTag(getClass().getSimpleName().toString());
         mRequestQueue.add(myReq);
    }

    @Override
    public void cancel() {
        // Removes every request with this class's tag from mRequestQueue. If other RouteFavourite
        // instances add to the same queue, their requests are dropped too.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
    
}
