/*
 * Sends one POST request that adds a car, built from a MyCarInfo, and reports success or failure
 * to the listener given at construction. start() copies four fields into the request body, wraps
 * it in an HttpEntityRequest and queues a JacksonRequest on the my-car queue. When a response is
 * decoded, its result code is compared with the first entry of the common code array to choose
 * onSuccess or onFail(head). A Volley error becomes onFail(null). cancel() removes queued requests
 * that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.AddMyCarRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.AddMyCarResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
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

public class AddMyCar extends BaseLogic {
    /**
     * Static, so every AddMyCar shares it; cancel() therefore drops every request with this tag in
     * the queue, not just those from this instance.
     */
    private static final String                 TAG                     = AddMyCar.class.getSimpleName();
    private static MyLogger                     logger                  = MyLogger.getLogger(TAG);
    private Context                             mContext                = CXApplication.getInstance();
    private OnRespReceiveListener               mOnRespReceiveListener;
    /**
     * Assigned in the constructor after mContext has been set by its field initialiser.
     */
    private RequestQueue                        mRequestQueue;


    /**
     * The response body is not handed on; onSuccess only signals that the server accepted the car.
     */
    public interface OnRespReceiveListener {
        void onSuccess();
        void onFail(ResponseHead resHead);
    }


    /**
     * The listener is called without a null check in both callbacks, so it must be non-null.
     */
    public AddMyCar(OnRespReceiveListener l) {
        this.mOnRespReceiveListener = l;
        this.mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
    }


    /**
     * 添加爱车.
     * @param mDetailInfo   包含了所有的车辆信息的Model
     */
    public void start(MyCarInfo mDetailInfo){
        // Reads the application instance again on each call; the URL, headers and result-code
        // lookup all use this context.
        mContext = CXApplication.getInstance();
        //添加爱车URL
        String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_mycar_add_car))
                .toString();
        logger.d("uri>>>"+uri);

        // Only licence region, licence number, name and engine number are sent; MyCarInfo's
        // getCarName feeds the request's vehicleName field.
        AddMyCarRequestBody reqBody = new AddMyCarRequestBody();
        reqBody.setLicenseBelong(mDetailInfo.getLicenseBelong());
        reqBody.setLicenseNumber(mDetailInfo.getLicenseNumber());
        reqBody.setVehicleName(mDetailInfo.getCarName());
        reqBody.setEngineNumber(mDetailInfo.getEngineNumber());

        HttpEntityRequest<AddMyCarRequestBody> reqEntity = new HttpEntityRequest<AddMyCarRequestBody>();
        reqEntity.setBody(reqBody);
        logger.d("添加爱车"+reqEntity.toString());

        // The anonymous TypeReference keeps the generic response type at runtime so Jackson can
        // decode the body into AddMyCarResponseBody.
        JacksonRequest<HttpEntityResponse<AddMyCarResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<AddMyCarResponseBody>>(
                Request.Method.POST,
                uri,
                reqEntity,
                new TypeReference<HttpEntityResponse<AddMyCarResponseBody>>() {},
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<AddMyCarResponseBody>>() {
                    @Override
                    public void onBaseResponse(
                        HttpEntityResponse<AddMyCarResponseBody> response) {
                        ResponseHead resHead = response.getHead();

                        String resCode = response.getHead().getResCode();
                        Log.d(TAG, "添加爱车"+response.toString());

                        // The success code comes from index 0 of a string-array resource, so that
                        // array must have at least one entry; it is read again on each response.
                        final String OK_CODE = mContext.getResources().getStringArray(R.array.common_define_code)[0];
                        // Called on the constant, so a null result code does not throw and falls
                        // through to onFail.
                        if (OK_CODE.equals(resCode)) {
                            // 操作成功
                            mOnRespReceiveListener.onSuccess();
                        } else {
                            // 操作失败
                            mOnRespReceiveListener.onFail(resHead);
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A null head means no server result was decoded, unlike the
                        // onFail(resHead) branch above.
                        mOnRespReceiveListener.onFail(null);
                    }
                }
        );

        // Tagged before it is queued so that cancel() can find it.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);

    }


    @Override
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }


}
