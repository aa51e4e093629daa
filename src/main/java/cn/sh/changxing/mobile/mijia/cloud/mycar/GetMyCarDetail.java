/*
 * Fetches the details of one car by its number with a single POST request and hands the decoded
 * body to the listener given at construction. Context and request queue are set by field
 * initialisers when the object is created. start() builds the request body and queues a tagged
 * JacksonRequest. When a response is decoded, its result code is compared with the first entry of
 * the common code array to choose onSuccess(body) or onFail(head). A Volley error becomes
 * onFail(null), and cancel() removes queued requests that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.model.mycar.DetailInfoRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.DetailInfoResponseBody;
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

public class GetMyCarDetail extends BaseLogic {
    /**
     * Static, so all instances share one tag, and cancel() drops every request with this tag in
     * the queue.
     */
    private static final String                 TAG                     = GetMyCarDetail.class.getSimpleName();
    private static MyLogger                     logger                  = MyLogger.getLogger(TAG);
    private Context                             mContext                = CXApplication.getInstance();
    private OnRespReceiveListener               mOnRespReceiveListener;
    /**
     * Initialised after mContext because field initialisers run top to bottom; reordering them
     * would pass a null context to the factory.
     */
    private RequestQueue                        mRequestQueue           = RequestQueueFactory.getInstance(mContext)
                                                                        .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR,
                                                                            1);


    /**
     * onSuccess gets the decoded detail body; onFail gets the server head on a non-success code,
     * or null when no response was decoded.
     */
    public interface OnRespReceiveListener {
        void onSuccess(DetailInfoResponseBody bean);
        void onFail(ResponseHead resHead);
    }


    /**
     * Both callbacks call the listener without a null check, so it must be non-null.
     */
    public GetMyCarDetail(OnRespReceiveListener l) {
        this.mOnRespReceiveListener = l;
    }


    /**
     * Returns once the request is queued; the details arrive later through the listener.
     */
    public void start(String carNumber) {

        // Plain concatenation with no separator: a base of "X" and a path of "Y" give "XY".
        String uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_mycar_get_car_info))
                .toString();
        DetailInfoRequestBody reqBody = new DetailInfoRequestBody();
        reqBody.setCarNumber(carNumber);

        HttpEntityRequest<DetailInfoRequestBody> reqEntity = new HttpEntityRequest<DetailInfoRequestBody>();
        reqEntity.setBody(reqBody);
        logger.d("取得爱车详情"+reqEntity.toString());

        // The anonymous TypeReference keeps the generic type at runtime so Jackson can decode the
        // body into DetailInfoResponseBody.
        JacksonRequest<HttpEntityResponse<DetailInfoResponseBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<DetailInfoResponseBody>>(
                Request.Method.POST,
                uri,
                reqEntity,
                new TypeReference<HttpEntityResponse<DetailInfoResponseBody>>() {},
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<DetailInfoResponseBody>>() {
                    @Override
                    public void onBaseResponse(
                        HttpEntityResponse<DetailInfoResponseBody> response) {
                        ResponseHead resHead = response.getHead();

                        // Reads the same head object as resHead above.
                        String resCode = response.getHead().getResCode();
                        logger.d("取得爱车详情"+response.toString());

                        // The success code is index 0 of a string-array resource, so the array
                        // must hold at least one entry; it is read again for each response.
                        final String OK_CODE = mContext.getResources().getStringArray(R.array.common_define_code)[0];
                        // Called on the constant, so a null result code falls through to onFail
                        // instead of throwing.
                        if (OK_CODE.equals(resCode)) {
                            // 操作成功
                            mOnRespReceiveListener.onSuccess(response.getBody());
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
                        // A null head distinguishes a transport or decode failure from a
                        // server-reported one.
                        mOnRespReceiveListener.onFail(null);
                    }
                }
        );

        // Tagged before queueing so that cancel() can match it.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }


    @Override
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }


}
