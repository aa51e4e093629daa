package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.DownLoadFile;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetTeamImageListRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.TspImageRequest;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GetTeamImageListHttp {

    /**
     * Cancel tag is the class name, shared by all instances.
     */
    private final String TAG = this.getClass().getSimpleName().toString();

    private RequestQueue mRequestQueue;

    private Context mContext;

    private IOnRespReceiveTeamImageListListener mOnRespReceiveListener;

    /**
     * Only the latest download descriptor is kept. Each request's callbacks use the descriptor
     * passed to its own start() call.
     */
    private DownLoadFile mDownLoadFile;

    /**
     * 响应监听接口
     * 
     */
    public interface IOnRespReceiveTeamImageListListener {
        
        public void onSuccessTeamImageList(Bitmap bitmap, String teamId, String accountId);
        
        public void onFailTeamImageList(String msg, String teamId, String accountId);

    }

    /**
     * Constructor
     * 
     * @param context
     */
    public GetTeamImageListHttp(Context context) {

        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);

        mContext = context;
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public GetTeamImageListHttp(Context context, IOnRespReceiveTeamImageListListener listener) {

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
    public void setReqResultListener(IOnRespReceiveTeamImageListListener listener) {

        mOnRespReceiveListener = listener;

    }

    /**
     * 请求服务器数据
     * 
     * MethodName: start
     * 
     * @param request GetTeamImageListRequest
     */
    public void start(GetTeamImageListRequest request, DownLoadFile downLoadFile) {

    	// Stored in a field and also captured per request for the callbacks.
    	this.mDownLoadFile = downLoadFile;
    	final DownLoadFile reqDownLoadFile = downLoadFile;
    	
        String uri = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_file_download);

        // 设置请求
        HttpEntityRequest<GetTeamImageListRequest> httpEntityRequest = new HttpEntityRequest<GetTeamImageListRequest>();
        httpEntityRequest.setBody(request);

        Log.d(TAG, httpEntityRequest.toString());
        Log.i(TAG, "uri==" + uri);
        // Image download over the common headers. A max width and height of 0 and 0 are passed,
        // and bitmaps decode as ARGB_8888, four bytes per pixel, so a 1000x1000 image takes about
        // 4 MB.
        TspImageRequest jsonRequest = new TspImageRequest(uri, httpEntityRequest, HttpUtils.getCommHttpHeader(mContext),
                new BaseResponseListener<Bitmap>() {
                    @Override
                    public void onBaseResponse(Bitmap bitmap) {
                        Log.d(TAG,"get image sucssce");
                        // The IDs are read from the descriptor captured for this request.
                        mOnRespReceiveListener.onSuccessTeamImageList(bitmap,reqDownLoadFile.getTeamId(),reqDownLoadFile.getUserId());
                    }

                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse:" + error.toString());
                        // The failure message is the error's text; the team and user IDs come from
                        // the same captured descriptor as on success.
                        mOnRespReceiveListener.onFailTeamImageList(error.toString(),reqDownLoadFile.getTeamId(),reqDownLoadFile.getUserId());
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

        // Drops every pending request tagged with this class name on the queue.
        mRequestQueue.cancelAll(TAG);

    }

}
