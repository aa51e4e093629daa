/*
 * Downloads a user's portrait image from the file-download endpoint and passes the decoded Bitmap
 * to a listener. start() wraps the request in an HttpEntityRequest and enqueues a TspImageRequest
 * on the message-type queue. The success callback passes the bitmap, the error callback passes the
 * error's text, and both pass the request's account ID so the listener can tell which download
 * finished. cancel() drops queued requests by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserPortraitRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.TspImageRequest;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GetUserPortraitHttp {

    private final String TAG = this.getClass().getSimpleName().toString();

    private RequestQueue mRequestQueue;

    private Context mContext;

    /**
     * Called from both callbacks without a null check, so it must be set before a response arrives
     * when the one-argument constructor is used.
     */
    private IOnRespReceiveUserPortraitPicListener mOnRespReceiveListener;



    /**
     * 响应监听接口
     * 
     */
    public interface IOnRespReceiveUserPortraitPicListener {
        
        /**
         * accountIds is the value request.getAccountId() returns when the callback runs.
         */
        public void onSuccessUserPortraitPic(Bitmap bitmap, String accountIds);
        
        public void onFailUserPortraitPic(String msg, String accountIds);

    }

    /**
     * Constructor
     * 
     * @param context
     */
    public GetUserPortraitHttp(Context context) {

        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);

        mContext = context;
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public GetUserPortraitHttp(Context context, IOnRespReceiveUserPortraitPicListener listener) {

        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);

        mContext = context;

        mOnRespReceiveListener = listener;
    }

    /**
     * 设置请求响应监听
     * 
     * MethodName: setReqResultListener
     * 
     * @param listener
     */
    public void setReqResultListener(IOnRespReceiveUserPortraitPicListener listener) {

        mOnRespReceiveListener = listener;

    }

    /**
     * 请求服务器数据
     * 
     * MethodName: start
     * 
     * @param request GetUserPortraitRequest
     */
    public void start(GetUserPortraitRequest request) {

        
        // The same base-plus-download path is used as for other file downloads, so the request
        // body alone identifies which image is fetched.
        String uri = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_file_download);

        // 设置请求
        HttpEntityRequest<GetUserPortraitRequest> httpEntityRequest = new HttpEntityRequest<GetUserPortraitRequest>();
        httpEntityRequest.setBody(request);

        Log.d(TAG, httpEntityRequest.toString());
        Log.i(TAG, "uri==" + uri);
        // ARGB_8888 stores four bytes per pixel, so a 200x200 portrait takes 160,000 bytes in
        // memory.
        TspImageRequest jsonRequest = new TspImageRequest(uri, httpEntityRequest, HttpUtils.getCommHttpHeader(mContext),
                new BaseResponseListener<Bitmap>() {
                    @Override
                    public void onBaseResponse(Bitmap bitmap) {
                        Log.d(TAG,"get image sucssce");
                        // The account ID is read from the request object at callback time, not
                        // copied in start(). Changing that object's account ID before the reply
                        // arrives changes the ID reported here.
                        mOnRespReceiveListener.onSuccessUserPortraitPic(bitmap,request.getAccountId());
                    }

                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse:" + error.toString());
                        // The failure message is the VolleyError's toString() text. Unlike the
                        // JSON request classes, no response head is available here.
                        mOnRespReceiveListener.onFailUserPortraitPic(error.toString(),request.getAccountId());
                    }
                });

        // 为上面请求设置一个tag
        jsonRequest.setTag(TAG);

        mRequestQueue.add(jsonRequest);

    }

    /**
     * 关闭接口请求
     * 
     * MethodName: cancel
     * 
     */
    public void cancel() {

        // Cancels every request on this queue tagged with this class's simple name. Volley then
        // delivers no callback for them.
        mRequestQueue.cancelAll(TAG);

    }


}
