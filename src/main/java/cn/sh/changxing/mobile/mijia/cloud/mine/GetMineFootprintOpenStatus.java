/*
 * Asks the server whether the user's footprint is public, sending a caller-built request entity by
 * POST and returning the parsed status through a listener. Unlike the sibling request classes, it
 * takes no context argument and uses the CXApplication instance, so it can be created without an
 * Activity at hand. The listener must be set before start, since both callback paths use it
 * without a null check. The FootprintOpenStatusEntity it returns is the type
 * UpdateFootprintOpenStatus sends, so a value read here can be changed and written back.
 */
package cn.sh.changxing.mobile.mijia.cloud.mine;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.FootprintOpenStatusEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.FootprintOpenStatusReqEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class GetMineFootprintOpenStatus extends BaseLogic {

    /**
     * Login-type queue from RequestQueueFactory. start adds to it and cancel clears it by tag.
     */
    private RequestQueue mRequestQueue;
    private Context mContext;

    /**
     * Null until setReqResultListener runs, and both response paths dereference it.
     */
    private OnGetMineFootprintOpenStatusListener mOnGetMineFootprintOpenStatusListener;

    public GetMineFootprintOpenStatus() {
        // Assigned first because the queue lookup just below reads mContext. Resource and header
        // access in start use it later as well.
        mContext = CXApplication.getInstance();

        /** 获取请求队列实例 */
        mRequestQueue = RequestQueueFactory.getInstance(mContext)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);

    }

    public void setReqResultListener(OnGetMineFootprintOpenStatusListener listener) {
        mOnGetMineFootprintOpenStatusListener = listener;
    }

    /**
     * 获取足迹公开状态
     */
    public void start(FootprintOpenStatusReqEntity reqEntity) {

        /** 创建请求url */
        String url = mContext.getResources()
                .getString(R.string.url_tsp_local)
                + mContext.getResources().getString(
                R.string.url_route_tracepermissionget);

        // 封装Body到HttpEntityRequest中
        HttpEntityRequest<FootprintOpenStatusReqEntity> queryRequest = new HttpEntityRequest<FootprintOpenStatusReqEntity>();
        // The caller's entity goes into the envelope unchanged. This class adds no fields and
        // checks nothing.
        queryRequest.setBody(reqEntity);

        // 请求执行
        JacksonRequest<HttpEntityResponse<FootprintOpenStatusEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<FootprintOpenStatusEntity>>(
                Request.Method.POST,
                url,
                queryRequest,
                new TypeReference<HttpEntityResponse<FootprintOpenStatusEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<FootprintOpenStatusEntity>>() {
                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<FootprintOpenStatusEntity> routeList) {
                        Log.d(getClass().getSimpleName(), routeList.toString());
                        FootprintOpenStatusEntity result = new FootprintOpenStatusEntity();
                        // Only a result code equal to "0" counts as success, and then the parsed
                        // body goes to the listener. Any other code, or a null one, sends the head
                        // to the fail callback instead.
                        if ("0".equals(routeList.getHead().getResCode())) {
                            result = routeList.getBody();
                            mOnGetMineFootprintOpenStatusListener
                                    .onGetMineFootprintOpenStatusSuccess(result);
                        } else {
                            mOnGetMineFootprintOpenStatusListener
                                    .onGetMineFootprintOpenStatusFail(routeList
                                            .getHead());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(),
                        "onErrorResponse:" + error.toString());

                // With no server head available after a network or parse error, null is passed. A
                // null head marks a transport failure rather than a server refusal.
                mOnGetMineFootprintOpenStatusListener
                        .onGetMineFootprintOpenStatusFail(null);
            }
        });
        // The tag is this class's simple name, which is the key cancel uses.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        // Removes all requests on the queue tagged with this class name, including those started
        // by any other instance that shares the queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }

    /**
     * Success receives the status entity from a "0" reply. Fail receives the server head for
     * another code, or null after a Volley error.
     */
    public interface OnGetMineFootprintOpenStatusListener {
        void onGetMineFootprintOpenStatusSuccess(
                FootprintOpenStatusEntity routeList);

        void onGetMineFootprintOpenStatusFail(ResponseHead result);
    }

}
