/*
 * Loads the list of companion teams the user has published. It follows the same flow as
 * GetMineJoinMateList and takes the same MyPublishMateRequest, but it calls the
 * url_get_my_publish_team_list resource and parses into MineMateListResponse. The caller sets the
 * listener, calls startGetMineMateList and may call cancel, which removes requests by the
 * class-name tag. Outgoing envelopes and successful responses are logged through a shared
 * MyLogger, while the error path logs through android.util.Log.
 */
package cn.sh.changxing.mobile.mijia.cloud.mine;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MyPublishMateRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MineMateListResponse;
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

public class GetMineReleaseMateList extends BaseLogic {
    /**
     * Static, so a single logger named after this class serves every instance.
     */
    private static MyLogger logger = MyLogger.getLogger(GetMineReleaseMateList.class.getSimpleName());
    /**
     * Login-type queue from RequestQueueFactory. The request is added to it, and cancel clears it
     * by tag.
     */
    private RequestQueue mRequestQueue;
    private Context mContext;

    /**
     * Must be set through setReqResultListener before a response comes back, as both callbacks use
     * it unchecked.
     */
    private OnGetMineReleaseMateListListener mOnMineReleaseMateListListener;

    public GetMineReleaseMateList(Context context) {

        /** 获取请求队列实例 */
        mRequestQueue = RequestQueueFactory.getInstance(context)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
        mContext = context;
    }

    public void setReqResultListener(OnGetMineReleaseMateListListener listener) {
        mOnMineReleaseMateListListener = listener;
    }

    /**
     * 获取我发布的结伴列表
     */
    public void startGetMineMateList(MyPublishMateRequest request) {

        /** 创建请求url */
        String url = mContext.getResources()
                .getString(R.string.url_tsp_local)
                + mContext.getResources().getString(
                R.string.url_get_my_publish_team_list);

        // 封装Body到HttpEntityRequest中
        HttpEntityRequest<MyPublishMateRequest> queryRequest = new HttpEntityRequest<MyPublishMateRequest>();
        queryRequest.setBody(request);
        // Logs the envelope before the request is queued, so the parameters sent are recorded even
        // when the call later fails.
        logger.i(queryRequest.toString());
        // 请求执行
        JacksonRequest<HttpEntityResponse<MineMateListResponse>> jacksonRequest = new JacksonRequest<HttpEntityResponse<MineMateListResponse>>(
                Request.Method.POST,
                url,
                queryRequest,
                new TypeReference<HttpEntityResponse<MineMateListResponse>>() {
                },
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<MineMateListResponse>>() {
                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<MineMateListResponse> mineMate) {
                        logger.i(mineMate.toString());
                        // Only a result code of "0" passes the body to the success callback. Any
                        // other code, null included, hands over the response head.
                        if ("0".equals(mineMate.getHead().getResCode())) {
                            mOnMineReleaseMateListListener
                                    .onGetMineReleaseMateListSuccess(mineMate
                                            .getBody());
                        } else {
                            mOnMineReleaseMateListListener
                                    .onGetMineReleaseMateListFail(mineMate
                                            .getHead());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(),
                        "onErrorResponse:" + error.toString());

                // After a network or parse error there is no server head, so the fail callback
                // gets null.
                mOnMineReleaseMateListListener
                        .onGetMineReleaseMateListFail(null);
            }
        });
        // The class's simple name is the tag, and cancel uses it to find this request.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        // Drops all queued requests with this tag, including requests from other instances of this
        // class on the same queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }

    /**
     * Success gets the parsed published-team list. Fail gets the server head for a non-"0" code,
     * or null for a Volley error.
     */
    public interface OnGetMineReleaseMateListListener {
        void onGetMineReleaseMateListSuccess(
                MineMateListResponse busHistory);

        void onGetMineReleaseMateListFail(ResponseHead result);
    }

}
