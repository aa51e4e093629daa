/*
 * Fetches the user's favourite route list from the server with a POST that carries no parameters,
 * and reports the outcome through a listener. The constructor gets a request queue and keeps the
 * context. setReqResultListener must be called before startGetMineCollectList, because both
 * response paths call the listener without a null check. startGetMineCollectList builds the URL
 * from two string resources and queues a Jackson-parsed request. cancel drops that request by its
 * tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mine;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteFavouriteResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class GetMineCollectList extends BaseLogic {

    /**
     * Queue from RequestQueueFactory for the login queue type. startGetMineCollectList adds to
     * this same queue, and cancel calls cancelAll on it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Read on every start to resolve the URL resources and build the common HTTP headers, so it
     * must stay usable for as long as requests are made.
     */
    private Context mContext;

    /**
     * Stays null until setReqResultListener is called, and a response that arrives in that state
     * reaches a null reference.
     */
    private OnGetMineCollectListListener mOnMineCollectListListener;

    public GetMineCollectList(Context context) {

        /** 获取请求队列实例 */
        mRequestQueue = RequestQueueFactory.getInstance(context)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
        mContext = context;
    }

    public void setReqResultListener(OnGetMineCollectListListener listener) {
        mOnMineCollectListListener = listener;
    }

    /**
     * 获取我的收藏列表
     */
    public void startGetMineCollectList() {

        /** 创建请求url */
        String url = mContext.getResources()
                .getString(R.string.url_tsp_local)
                + mContext.getResources().getString(
                R.string.url_route_getroutefavourite);

        // The endpoint needs no parameters, so the request envelope carries an EmptyBody instead
        // of a payload.
        EmptyBody emptyBody = new EmptyBody();
        // 封装EmptyBody到HttpEntityRequest中
        HttpEntityRequest<EmptyBody> queryRequest = new HttpEntityRequest<EmptyBody>();
        queryRequest.setBody(emptyBody);

        // 请求执行
        JacksonRequest<HttpEntityResponse<GetRouteFavouriteResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<GetRouteFavouriteResBodyEntity>>(
                Request.Method.POST,
                url,
                queryRequest,
                new TypeReference<HttpEntityResponse<GetRouteFavouriteResBodyEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<GetRouteFavouriteResBodyEntity>>() {
                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<GetRouteFavouriteResBodyEntity> routeList) {
                        Log.d(getClass().getSimpleName(), routeList.toString());
                        GetRouteFavouriteResBodyEntity result = new GetRouteFavouriteResBodyEntity();
                        // Success means a result code equal to the string "0". Because the literal
                        // is on the left of equals, a null code does not throw and simply takes
                        // the fail branch.
                        if ("0".equals(routeList.getHead().getResCode())) {
                            result = routeList.getBody();
                            mOnMineCollectListListener
                                    .onGetMineCollectListSuccess(result);
                        } else {
                            // Any non-"0" code passes the server's response head, so the caller
                            // can read the code the server returned.
                            mOnMineCollectListListener
                                    .onGetMineCollectListFail(routeList
                                            .getHead());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(),
                        "onErrorResponse:" + error.toString());

                // A Volley error has no server head, so null is passed. A null argument is how
                // callers tell a network or parse failure from a rejection by the server.
                mOnMineCollectListListener
                        .onGetMineCollectListFail(null);
            }
        });
        // The tag is the outer class's simple name, and cancel looks requests up by it. Every
        // instance of this class tags its requests identically.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        // Cancels every request on this queue that carries the class-name tag. If other instances
        // of this class share the queue, their requests are dropped too.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }

    /**
     * Success gets the parsed body when the code is "0". Fail gets the response head for any other
     * code, or null after a Volley error.
     */
    public interface OnGetMineCollectListListener {
        void onGetMineCollectListSuccess(
                GetRouteFavouriteResBodyEntity routeList);

        void onGetMineCollectListFail(ResponseHead result);
    }

}
