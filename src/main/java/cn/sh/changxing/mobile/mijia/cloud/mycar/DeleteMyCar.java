/*
 * Sends one POST request that deletes a single car, identified by its number, and reports the
 * outcome to an optional listener. start() wraps the number in a one-item car list, builds the
 * request body and queues a tagged JacksonRequest on the my-car queue. When a response is decoded,
 * result code "0" leads to onSuccess and any other code to onFail(head). A Volley error leads to
 * onFail(null), and each callback is skipped when no listener is set. cancel() removes queued
 * requests that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.model.mycar.DeleteMyCarRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.DeleteMyCarResponseBody;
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

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class DeleteMyCar extends BaseLogic {
    /**
     * Static and shared by all instances, so cancel() on one instance also drops requests from
     * others in the same queue.
     */
    private static final String                 TAG                     = DeleteMyCar.class.getSimpleName();
    private static MyLogger                     logger                  = MyLogger.getLogger(TAG);
    private Context                             mContext                = CXApplication.getInstance();
    /**
     * Depends on the field order: mContext, initialised on the line above, must already be set
     * when the queue is fetched.
     */
    private RequestQueue                        mRequestQueue           = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
    private OnRespReceiveListener               mOnRespReceiveListener;


    /**
     * onFail receives the server head for a non-"0" code, or null when no response was decoded.
     */
    public interface OnRespReceiveListener {
        void onSuccess();
        void onFail(ResponseHead resHead);

    }

    /**
     * The listener may be null; results are then dropped without notice.
     */
    public DeleteMyCar(OnRespReceiveListener l) {
        this.mOnRespReceiveListener = l;
    }

    /**
     * The lock covers only building and queueing; the network call and its callbacks run later,
     * outside it.
     */
    public synchronized void start(String carNo) {


        // Re-reads the application instance on each call before using it for the URL and headers.
        mContext = CXApplication.getInstance();
        // The request format takes a list, but this method always sends exactly one CarInfo, for
        // example carNo "A1" becomes a one-item list holding "A1".
        List<DeleteMyCarRequestBody.CarInfo> deleteList = new ArrayList<DeleteMyCarRequestBody.CarInfo>();
        DeleteMyCarRequestBody.CarInfo carInfo = new DeleteMyCarRequestBody.CarInfo();
        carInfo.setCarNumber(carNo);
        deleteList.add(carInfo);

        // Base and path are joined with no separator, so "X" plus "Y" gives "XY".
        String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local)).append(mContext.getResources().getString(R.string.url_mycar_delete_car)).toString();
        DeleteMyCarRequestBody reqBody = new DeleteMyCarRequestBody();
        reqBody.setCarList(deleteList);

        HttpEntityRequest<DeleteMyCarRequestBody> reqEntity = new HttpEntityRequest<DeleteMyCarRequestBody>();
        reqEntity.setBody(reqBody);
        logger.d("删除爱车>>"+reqEntity.toString());
        // Uses Volley's plain Response.Listener where the other my-car requests use
        // BaseResponseListener, so any handling that class adds does not apply here.
        JacksonRequest<HttpEntityResponse<DeleteMyCarResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<DeleteMyCarResponseBody>>(
                Request.Method.POST, uri,
                reqEntity,
                new TypeReference<HttpEntityResponse<DeleteMyCarResponseBody>>() {},
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new Response.Listener<HttpEntityResponse<DeleteMyCarResponseBody>>() {
                    @Override
                    public void onResponse(HttpEntityResponse<DeleteMyCarResponseBody> response) {
                        ResponseHead resHead = response.getHead();
                        String resCode = resHead.getResCode();
                        logger.d("删除爱车>>"+response.toString());

                        // Called on the literal, so a null result code does not throw and goes to
                        // the failure branch.
                        if ("0".equals(resCode)) {
                            if (mOnRespReceiveListener != null)
                                mOnRespReceiveListener.onSuccess();

                        } else {
                            if (mOnRespReceiveListener != null)
                                mOnRespReceiveListener
                                .onFail(resHead);

                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The trace goes to standard error; the listener learns only that no
                        // server head exists.
                        error.printStackTrace();
                        if (mOnRespReceiveListener != null)
                            mOnRespReceiveListener.onFail(null);
                    }
                });

        // Set before queueing so that cancel() can find the request by tag.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }

}
