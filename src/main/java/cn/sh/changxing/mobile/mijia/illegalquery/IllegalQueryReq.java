/*
 * Sends a violation-query POST through Volley. The IllegalQueryReqEntity is wrapped in an
 * HttpEntityRequest, and Jackson parses the reply into HttpEntityResponse<IllegalQueryResEntity>.
 * The result code in the reply head decides the outcome: the listener gets onSuccess with the body
 * or onFail with the code. Volley errors go to onFail with the error's text. Each request is
 * tagged with the class's simple name, so cancelRequestQueue can cancel pending requests by that
 * tag.
 */
package cn.sh.changxing.mobile.mijia.illegalquery;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryReqEntity;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryResEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class IllegalQueryReq {

    /**
     * Every instance has the same tag value, so cancelling by this tag on a queue also cancels
     * requests that other instances added to it.
     */
    private final String TAG = getClass().getSimpleName().toString();
    private static MyLogger logger = MyLogger.getLogger(IllegalQueryReq.class.getSimpleName());
    private OnIllegalQueryReqListener mOnListener;

    public interface OnIllegalQueryReqListener {
        public void onSuccess(IllegalQueryResEntity illegalQueryResEntity);

        public void onFail(String errMsg);
    }

    private Context mContext;

    private RequestQueue mRequestQueue; // 创建请求队列

    /**
     * With this constructor, replies are logged and dropped until setReqResultListener supplies a
     * listener.
     */
    public IllegalQueryReq(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
        mContext = context;
    }

    public IllegalQueryReq(Context context, OnIllegalQueryReqListener listener) {
        this.mOnListener = listener;
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
        mContext = context;
    }

    public void setReqResultListener(OnIllegalQueryReqListener l) {
        this.mOnListener = l;
    }

    private String getUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(mContext.getResources().getString(R.string.url_tsp_local));
        builder.append(mContext.getResources().getString(R.string.url_illegal_query));
        String requestUrl = builder.toString();

        return requestUrl;
    }
    
    public void startPackageServiceReq(){
        // Sends type "1" with every other field null.
        startPackageServiceReq("1",null,null , null, null, null);
    }
    
    public void startPackageServiceReq(String province, String carLicenseNo, String carEngineNo){
        // Sends type "2" with province, licence and engine numbers; car number and licence type
        // stay null.
        startPackageServiceReq("2",null,province, carLicenseNo, carEngineNo, null);
    }

    public void startPackageServiceReq(String type, String carNumber, String province, String carLicenseNo, String carEngineNo, String carLicenseType) {

        String url = getUrl();
        if (url == null) {
            return;
        }

        IllegalQueryReqEntity reqBody = new IllegalQueryReqEntity();
        reqBody.setType(type);
        reqBody.setCarNumber(carNumber);
        reqBody.setProvince(province);
        reqBody.setCarLicenseNo(carLicenseNo);
        reqBody.setCarEngineNo(carEngineNo);
        reqBody.setCarLicenseType(carLicenseType);

        HttpEntityRequest<IllegalQueryReqEntity> request = new HttpEntityRequest<IllegalQueryReqEntity>();
        request.setBody(reqBody);
        logger.d("违章查询请求：" + request.toString());

        // The anonymous TypeReference subclass keeps the full generic type, which erasure would
        // otherwise lose, so Jackson can build the nested response type.
        TypeReference<HttpEntityResponse<IllegalQueryResEntity>> typeReference 
            = new TypeReference<HttpEntityResponse<IllegalQueryResEntity>>() {};
        JacksonRequest<HttpEntityResponse<IllegalQueryResEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<IllegalQueryResEntity>>(
            Request.Method.POST, url, request, typeReference, HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<IllegalQueryResEntity>>() {

                    @Override
                    public void onBaseResponse(HttpEntityResponse<IllegalQueryResEntity> res) {
                        logger.d("违章查询应答：" + res.toString());
                        // The listener field is read when the reply arrives, so a listener set
                        // after sending still receives it.
                        if (mOnListener == null) {
                            logger.e("mOnListener == null");
                            return;
                        }
                        String errCode = res.getHead().getResCode();
                        // Only the result code "0" counts as success. Any other code, including
                        // null, is passed to onFail as the message.
                        if ("0".equals(errCode)) {
                            mOnListener.onSuccess(res.getBody());
                        } else {
                            mOnListener.onFail(errCode);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (mOnListener != null) {
                            // Volley failures report the error's toString text, whereas
                            // server-side failures report the bare result code.
                            mOnListener.onFail(error.toString());
                        }
                    }
                });
        // The tag must be set before the request is queued, so that cancelAll(TAG) can find it.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

    public void cancelRequestQueue() {
        mRequestQueue.cancelAll(TAG);
    }
}
