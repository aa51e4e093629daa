/*
 * Fetches the friend list with a POST on the together queue and passes the decoded
 * GetFriendsListResponse, or a failure, to OnRespReceiveGetFriendsListListener. The only
 * constructor takes the listener, so it is set before start can run. start wraps the entity in an
 * HttpEntityRequest, and the tagged Volley request leads to one of two callbacks. The response
 * callback branches on the head's result code, and the error callback passes a null head. cancel
 * overrides the BaseLogic method and removes queued requests by tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GetFriendsListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GetFriendsListResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 获取车友列表Http请求
 *
 */
public class GetFriendsListHttp extends BaseLogic {
    /**
     * A static tag built from this class literal, so start and cancel use the same name even in a
     * subclass.
     */
    private static final String TAG = GetFriendsListHttp.class.getSimpleName();
    private Context mContext;
    private OnRespReceiveGetFriendsListListener mOnRespReceiveListener;
    private RequestQueue mRequestQueue;

    public GetFriendsListHttp(Context context, OnRespReceiveGetFriendsListListener listener) {
        this.mContext = context;
        this.mOnRespReceiveListener = listener;
        // The queue is looked up through the stored context after it has been assigned.
        this.mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_TOGETHER, 1);
    }

    @SuppressWarnings("unchecked")
	public void start(GetFriendsListRequest requestEntity) {
        // The base URL resource and the friend list path resource are joined with no separator
        // added.
        StringBuilder uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_get_friend_list));
        HttpEntityRequest<GetFriendsListRequest> httpEntityRequest = new HttpEntityRequest<GetFriendsListRequest>();
        httpEntityRequest.setBody(requestEntity);
        Log.d(TAG, httpEntityRequest.toString());
        JacksonRequest<HttpEntityResponse<GetFriendsListResponse>> fileUploadRequest = new JacksonRequest<HttpEntityResponse<GetFriendsListResponse>>(Method.POST, uri.toString(),
                httpEntityRequest,
                new TypeReference<HttpEntityResponse<GetFriendsListResponse>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<GetFriendsListResponse>>() {

                    @Override
                    public void onBaseResponse(HttpEntityResponse<GetFriendsListResponse> resp) {
                        Log.d(TAG, resp.toString());
                        ResponseHead head = resp.getHead();
                        String errorCode = head.getResCode();
                        // With the constant first, a null result code takes the failure branch
                        // instead of throwing. For example, resCode null calls onFail(head).
                        if ("0".equals(errorCode)) {
                            mOnRespReceiveListener.onSuccess(resp.getBody());
                        } else {
                            mOnRespReceiveListener.onFail(head);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse:"
                        + error.toString());
                // A null head marks a network or HTTP-level error rather than a code returned by
                // the server.
                mOnRespReceiveListener.onFail(null);
            }
        });
        fileUploadRequest.setTag(TAG);
        mRequestQueue.add(fileUploadRequest);
    }

    /**
     * Overrides BaseLogic's cancel, so code that holds this object as a BaseLogic can stop its
     * pending requests.
     */
    @Override
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * onSuccess receives only the response body. onFail receives the head, or null for a transport
     * failure.
     */
    public interface OnRespReceiveGetFriendsListListener {
        void onSuccess(GetFriendsListResponse getFriendsListResponse);

        void onFail(ResponseHead head);
    }
}
