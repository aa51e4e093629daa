/*
 * Loads the list of companion teams the user has joined. startGetMineMateList wraps the caller's
 * MyPublishMateRequest in the request envelope, POSTs it to the url_get_my_attend_team_list
 * endpoint and parses the reply into MyMineJoinMateListResponse. A "0" result code sends the body
 * to the success callback. Any other code, or a Volley error, goes to the fail callback.
 * GetMineReleaseMateList uses the same request type with a different endpoint, so one request
 * object can drive both lists.
 */
package cn.sh.changxing.mobile.mijia.cloud.mine;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MyPublishMateRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MyMineJoinMateListResponse;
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

public class GetMineJoinMateList extends BaseLogic {

    /**
     * Login-type queue that both startGetMineMateList and cancel operate on.
     */
    private RequestQueue mRequestQueue;
    /**
     * Read at request time for the URL resources and the common headers.
     */
    private Context mContext;

    /**
     * Set through setReqResultListener, and it must be set before a response arrives, because the
     * callbacks do not check it for null.
     */
    private OnGetMineJoinMateListListener mOnMineJoinMateListListener;

    public GetMineJoinMateList(Context context) {

        /** 获取请求队列实例 */
        mRequestQueue = RequestQueueFactory.getInstance(context)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
        mContext = context;
    }

    public void setReqResultListener(OnGetMineJoinMateListListener listener) {
        mOnMineJoinMateListListener = listener;
    }

    /**
     * 获取我参与的结伴列表
     */
    public void startGetMineMateList(MyPublishMateRequest request) {

        /** 创建请求url */
        String url = mContext.getResources()
                .getString(R.string.url_tsp_local)
                + mContext.getResources().getString(
                R.string.url_get_my_attend_team_list);

        // 封装Body到HttpEntityRequest中
        HttpEntityRequest<MyPublishMateRequest> queryRequest = new HttpEntityRequest<MyPublishMateRequest>();
        // The request object is sent as given, with no validation or defaults added here.
        queryRequest.setBody(request);

        // 请求执行
        JacksonRequest<HttpEntityResponse<MyMineJoinMateListResponse>> jacksonRequest = new JacksonRequest<HttpEntityResponse<MyMineJoinMateListResponse>>(
                Request.Method.POST,
                url,
                queryRequest,
                new TypeReference<HttpEntityResponse<MyMineJoinMateListResponse>>() {
                },
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<MyMineJoinMateListResponse>>() {
                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<MyMineJoinMateListResponse> mineMate) {
                        Log.d(getClass().getSimpleName(), mineMate.toString());
                        // The string "0" is the only success code. The literal-first equals keeps
                        // a null code from throwing and routes it to the fail branch.
                        if ("0".equals(mineMate.getHead().getResCode())) {
                            mOnMineJoinMateListListener
                                    .onGetMineJoinMateListSuccess(mineMate
                                            .getBody());
                        } else {
                            // For a non-"0" code the whole response head is passed on, so the
                            // caller can inspect the server's code.
                            mOnMineJoinMateListListener
                                    .onGetMineJoinMateListFail(mineMate
                                            .getHead());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(),
                        "onErrorResponse:" + error.toString());

                // A network or parse error has no head, so null is passed. Callers can tell this
                // apart from a server-side failure.
                mOnMineJoinMateListListener
                        .onGetMineJoinMateListFail(null);
            }
        });
        // The outer class's simple name serves as the tag that cancel matches on.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        // Cancels every request on the queue with this class-name tag, which covers all instances
        // of this class that share the queue.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }

    /**
     * Success carries the parsed joined-team list. Fail carries the server head, or null when the
     * request itself failed.
     */
    public interface OnGetMineJoinMateListListener {
        void onGetMineJoinMateListSuccess(
                MyMineJoinMateListResponse jionMate);

        void onGetMineJoinMateListFail(ResponseHead result);
    }

}
