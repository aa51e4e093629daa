/*
 * Sends one POST request that binds a vehicle, identified by model code, mdn and mdnVcode, and
 * reports the result to an OnRespReceiveListener. start() builds the request body, wraps it in an
 * HttpEntityRequest and adds a JacksonRequest to the shared my-car queue, then returns at once.
 * The result arrives later through one of two callbacks: a decoded response whose head's result
 * code picks onSuccess or onFail, or a Volley error that becomes onFail(null). cancel() drops
 * queued requests that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.AddBindVehicleRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.AddBindVehicleResponseBody;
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

public class AddBindVehicle extends BaseLogic {

    /**
     * Built from the runtime class name, so every instance has the same value; cancel() on any
     * instance removes all requests in mRequestQueue tagged with it, including ones started by
     * other instances.
     */
    private final String             TAG = getClass().getSimpleName().toString();
    private Context                  mContext = CXApplication.getInstance();
    /**
     * Field initialisers run in order, so mContext is already set when the queue is fetched here.
     */
    private RequestQueue             mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
    private OnRespReceiveListener    mOnRespReceiveListener;

    /**
     * onSuccess receives the decoded body only when the head's result code is "0"; onFail receives
     * the server's head on any other code, or null when the request failed before a response could
     * be decoded.
     */
    public interface OnRespReceiveListener {
        void onSuccess(AddBindVehicleResponseBody body);
        void onFail(ResponseHead resHead);
    }


    /**
     * Leaves the listener unset; setReqResultListener must be called before the response arrives,
     * because the callbacks below call it without a null check.
     */
    public AddBindVehicle() {

    }

    public AddBindVehicle(OnRespReceiveListener l) {
        mOnRespReceiveListener = l;
    }

    public void setReqResultListener(OnRespReceiveListener l) {
        mOnRespReceiveListener = l;
    }

    /**
     * Asynchronous: the request is only enqueued here, and the outcome is delivered later through
     * the listener.
     */
    public void start(String modelCode, String mdn, String mdnVcode) {
        addbindVehicleReq(modelCode, mdn, mdnVcode);
    }

    @Override
    public void  cancel() {
        mRequestQueue.cancelAll(TAG);
    }

    private void addbindVehicleReq(String modelCode, String mdn, String mdnVcode) {
        // Plain concatenation with no separator added: a base of "X" and a path of "Y" give "XY",
        // so the two resources must join correctly on their own.
        String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_mycar_add_bind_vehicle)).toString();

        AddBindVehicleRequestBody  reqBody = new AddBindVehicleRequestBody();
        reqBody.setModelCode(modelCode);
        reqBody.setMdn(mdn);
        reqBody.setMdnVcode(mdnVcode);
        HttpEntityRequest<AddBindVehicleRequestBody> requestEntity = new HttpEntityRequest<AddBindVehicleRequestBody>();
        requestEntity.setBody(reqBody);
        Log.d(TAG, requestEntity.toString());
        // The anonymous TypeReference keeps the full generic type at runtime, which Jackson needs
        // in order to decode the body into AddBindVehicleResponseBody rather than an untyped map.
        JacksonRequest<HttpEntityResponse<AddBindVehicleResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<AddBindVehicleResponseBody>>(Request.Method.POST, uri, requestEntity,
                new TypeReference<HttpEntityResponse<AddBindVehicleResponseBody>>() {},
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<AddBindVehicleResponseBody>>(){
                    @Override
                    public void onBaseResponse(HttpEntityResponse<AddBindVehicleResponseBody> resp) {
                        Log.d(TAG, resp.toString());
                        ResponseHead resHead = resp.getHead();
                        // Comparing from the literal side means a null result code does not throw;
                        // it simply goes to onFail.
                        if ("0".equals(resHead.getResCode())) {
                            mOnRespReceiveListener.onSuccess(resp.getBody());
                        } else {
                            mOnRespReceiveListener.onFail(resHead);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse:" + error.toString());
                        // A null head tells the listener that no server result exists, unlike
                        // onFail(resHead) above.
                        mOnRespReceiveListener.onFail(null);
                    }
                });
        // The tag must be set before the request is queued so that cancel() can find it.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

}
