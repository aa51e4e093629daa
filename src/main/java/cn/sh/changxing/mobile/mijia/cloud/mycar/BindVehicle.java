/*
 * Sends one POST request that binds a vehicle given a car number, model code, mdn and mdnVcode,
 * and passes the outcome to an OnRespReceiveListener. Both constructors take the context and
 * request queue from the application instance. start() builds the request body and queues a tagged
 * JacksonRequest, then returns. When a response is decoded, result code "0" leads to onSuccess and
 * any other code to onFail(head); a Volley error leads to onFail(null). cancel() drops queued
 * requests that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.BindVehicleRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.BindVehicleResponseBody;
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

public class BindVehicle extends BaseLogic {

    /**
     * The runtime simple class name, the same for every instance, so cancel() removes all requests
     * in the queue tagged with it.
     */
    private final String             TAG = getClass().getSimpleName().toString();
    /**
     * Both constructors set this from CXApplication, so it never holds a caller's screen context.
     */
    private Context                  mContext;
    private RequestQueue             mRequestQueue;
    private OnRespReceiveListener    mOnRespReceiveListener;

    /**
     * onFail receives the server head for a non-"0" code, or null when no response could be
     * decoded.
     */
    public interface OnRespReceiveListener {
        void onSuccess();
        void onFail(ResponseHead resHead);
    }



    /**
     * Sets no listener; setReqResultListener must be called before the response arrives, because
     * the callbacks call the listener without a null check.
     */
    public BindVehicle(Context context) {
        mContext = CXApplication.getInstance();
        mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
    }

    public BindVehicle(OnRespReceiveListener l) {
        mContext = CXApplication.getInstance();
        mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
        mOnRespReceiveListener = l;
    }

    /**
     * Replaces any earlier listener; a request already in flight reports to whichever listener is
     * set when its callback runs.
     */
    public void setReqResultListener(OnRespReceiveListener l) {
        this.mOnRespReceiveListener = l;
    }

    /**
     * Only enqueues the request; the result comes back later through the listener.
     */
    public void start(String carNumber, String modelCode, String mdn, String mdnVcode) {
        bindVehicleReq(carNumber, modelCode, mdn, mdnVcode);
    }

    @Override
    public void  cancel() {
        mRequestQueue.cancelAll(TAG);
    }

    private void bindVehicleReq(String carNumber, String modelCode, String mdn, String mdnVcode) {
        // Joins base and path with no separator, so "X" plus "Y" gives "XY".
        String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_mycar_bind_vehicle)).toString();

        // Carries the same three fields as the add-bind body plus the car number.
        BindVehicleRequestBody  reqBody = new BindVehicleRequestBody();
        reqBody.setCarNumber(carNumber);
        reqBody.setModelCode(modelCode);
        reqBody.setMdn(mdn);
        reqBody.setMdnVcode(mdnVcode);
        HttpEntityRequest<BindVehicleRequestBody> requestEntity = new HttpEntityRequest<BindVehicleRequestBody>();
        requestEntity.setBody(reqBody);

        Log.d(TAG, requestEntity.toString());
        // The anonymous TypeReference keeps the generic type at runtime so Jackson can decode the
        // body into BindVehicleResponseBody.
        JacksonRequest<HttpEntityResponse<BindVehicleResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<BindVehicleResponseBody>>(Request.Method.POST, uri, requestEntity,
                new TypeReference<HttpEntityResponse<BindVehicleResponseBody>>() {},
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<BindVehicleResponseBody>>(){
                    @Override
                    public void onBaseResponse(HttpEntityResponse<BindVehicleResponseBody> resp) {
                        Log.d(TAG, resp.toString());
                        ResponseHead resHead = resp.getHead();
                        // A null result code does not throw here; it goes to onFail like any other
                        // non-"0" code.
                        if ("0".equals(resHead.getResCode())) {
                            mOnRespReceiveListener.onSuccess();
                        } else {
                            mOnRespReceiveListener.onFail(resHead);
                        }
                    }
                },


                        new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse:" + error.toString());
                        // A null head tells the listener the failure happened before a server
                        // result existed.
                        mOnRespReceiveListener.onFail(null);
                    }
                });
        // Must come before add() so that cancel() can match this request by tag.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

}
