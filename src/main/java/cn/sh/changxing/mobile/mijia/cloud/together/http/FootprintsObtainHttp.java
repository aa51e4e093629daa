/*
 * Fetches friend footprints with a POST on the share queue and hands either the decoded
 * FootprintsObtainResponse or a failure to IOnRespReceiveFootprintsObtainListener. start joins two
 * string resources into the URL, wraps the request entity in an HttpEntityRequest envelope and
 * adds a Jackson-decoded Volley request tagged with the class's simple name. Volley then calls
 * exactly one of the two anonymous callbacks: the response callback branches on the head's result
 * code, and the error callback passes a null head. The listener must be set before a response
 * comes back, because neither callback checks it for null.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.FootprintsObtainRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.FootprintsObtainResponse;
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

/**
 * 获取车友足迹http请求
 *
 */
public class FootprintsObtainHttp {
    private static MyLogger logger = MyLogger.getLogger(FootprintsObtainHttp.class.getSimpleName());
    /**
     * The instance tag equals the runtime class's simple name, and cancel uses it to find this
     * class's queued requests.
     */
    private final String TAG = getClass().getSimpleName().toString();;
    private IOnRespReceiveFootprintsObtainListener mOnRespReceiveListener;
    private RequestQueue mRequestQueue;
    private Context mContext;

    /**
     * This constructor leaves the listener null, so setReqResultListener must run before any
     * response or error is delivered.
     */
    public FootprintsObtainHttp(Context context) {
        this.mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE, 1);
        this.mContext = context;
    }

    public FootprintsObtainHttp(Context context, IOnRespReceiveFootprintsObtainListener listener) {
        this.mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE, 1);
        this.mContext = context;
        this.mOnRespReceiveListener = listener;
    }

    /**
     * 设置回调接口
     * @param listener
     */
    public void setReqResultListener(IOnRespReceiveFootprintsObtainListener listener) {
        this.mOnRespReceiveListener = listener;
    }

    /**
     * 请求
     * @param requestEntity
     */
    @SuppressWarnings("unchecked")
	public void start(FootprintsObtainRequest requestEntity) {
        // The URL is the base resource followed by the footprint path resource, joined with no
        // separator added.
        StringBuilder uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_get_friend_foot_print));
        logger.i("-------------图片上传地址------:"+uri);
        HttpEntityRequest<FootprintsObtainRequest> httpEntityRequest = new HttpEntityRequest<FootprintsObtainRequest>();
        httpEntityRequest.setBody(requestEntity);
        Log.d(TAG, httpEntityRequest.toString());
        // The anonymous TypeReference keeps the full generic type
        // HttpEntityResponse<FootprintsObtainResponse> at run time, so Jackson can decode both the
        // head and the typed body.
        JacksonRequest<HttpEntityResponse<FootprintsObtainResponse>> fileUploadRequest = new JacksonRequest<HttpEntityResponse<FootprintsObtainResponse>>(Method.POST, uri.toString(),
                httpEntityRequest,
                new TypeReference<HttpEntityResponse<FootprintsObtainResponse>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<FootprintsObtainResponse>>() {

                    @Override
                    public void onBaseResponse(HttpEntityResponse<FootprintsObtainResponse> resp) {
                        Log.d(TAG, resp.toString());
                        ResponseHead head = resp.getHead();
                        String errorCode = head.getResCode();
                        // Because the constant comes first, a missing result code goes to the
                        // failure branch instead of throwing. For example, a head whose resCode is
                        // null reaches onFootprintsObtainFail(head).
                        if ("0".equals(errorCode)) {
                            mOnRespReceiveListener.onFootprintsObtainSuccess(resp.getBody());
                        } else {
                            mOnRespReceiveListener.onFootprintsObtainFail(head);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse:"
                        + error.toString());
                // A null head marks a network or HTTP-level error rather than a result code sent
                // by the server.
                mOnRespReceiveListener.onFootprintsObtainFail(null);
            }
        });
        // This tag is computed the same way as TAG, so cancel still matches it.
        fileUploadRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(fileUploadRequest);

    }

    /**
     * 取消请求
     */
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * Success receives only the response body. Failure receives the head carrying the server's
     * code, or null when no parsed response was available.
     */
    public interface IOnRespReceiveFootprintsObtainListener {
        void onFootprintsObtainSuccess(FootprintsObtainResponse response);

        void onFootprintsObtainFail(ResponseHead head);
    }
}
