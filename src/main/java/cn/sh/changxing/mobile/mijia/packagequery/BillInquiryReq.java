/*
 * Sends a bill query for one number and billing date to the server, then passes the parsed reply
 * to a listener supplied by the caller. The caller builds the object with a Context, may set the
 * listener, and then calls startBillInquiryReq. That method posts the query through a Volley queue
 * obtained from RequestQueueFactory. The callbacks read the listener field only when the reply
 * arrives: result code "0" gives onSuccess with the body, any other code gives onFail with the
 * head, and a Volley error gives onFail(null). cancelRequestQueue drops any requests still pending
 * under this class's tag.
 */
package cn.sh.changxing.mobile.mijia.packagequery;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryReqEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResEntity;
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

public class BillInquiryReq {

    /**
     * Volley tag for every request sent here. All instances share this value, so cancelling by it
     * cannot tell one instance's requests from another's.
     */
    private final String TAG = this.getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    /**
     * Read when a reply arrives, not when the query is sent, so a listener set after starting
     * still gets the result. If it is still null at that point, the reply is only logged.
     */
    private OnBillInquiryReqListener mOnListener;

    private Context mContext;

    /**
     * Leaves the listener null, so setReqResultListener must be called before the reply arrives or
     * the result is lost.
     */
    public BillInquiryReq(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);

        mContext = context;
    }

    public BillInquiryReq(Context context, OnBillInquiryReqListener l) {
        this.mOnListener = l;
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);

        mContext = context;
    }

    public void setReqResultListener(OnBillInquiryReqListener l) {
        this.mOnListener = l;
    }

    private String getUrl() {
        String url;
        url = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_packagequery_querybill);

        return url;
    }

    /**
     * Returns at once and reports later through the listener. A null or empty number returns
     * without sending and without any callback, while date is sent unchecked, even when null.
     */
    public void startBillInquiryReq(String number, String date) {
        if (number == null || number.isEmpty()) {
            return;
        }

        String url = getUrl();

        if (url == null) {
            return;
        }

        BillInquiryReqEntity item = new BillInquiryReqEntity();
        item.setNumber(number);
        item.setType("1");
        item.setBillDate(date);

        HttpEntityRequest<BillInquiryReqEntity> httpEntityReq = new HttpEntityRequest<BillInquiryReqEntity>();
        httpEntityReq.setBody(item);
        MyLogger.getLogger("TEST").d("startBillInquiryReq："+item.toString());
        // The TypeReference keeps the full generic reply type, so Jackson can build the body as
        // BillInquiryResEntity despite type erasure.
        JacksonRequest<HttpEntityResponse<BillInquiryResEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<BillInquiryResEntity>>(
                Method.POST, url, httpEntityReq,
                new TypeReference<HttpEntityResponse<BillInquiryResEntity>>() {
                },

                HttpUtils.getCommHttpHeader(mContext),

                mContext, new BaseResponseListener<HttpEntityResponse<BillInquiryResEntity>>() {

            @Override
            public void onBaseResponse(HttpEntityResponse<BillInquiryResEntity> response) {
                MyLogger.getLogger("TEST").d("startBillInquiry Res："+response.toString());
                if (mOnListener == null) {
                    Log.e(TAG, "mOnListener == null");
                } else {
                    String resCode = response.getHead().getResCode();
                    // Only the exact string "0" counts as success; a code of "00" or null goes to
                    // onFail with the head.
                    if ("0".equals(resCode)) {
                        MyLogger.getLogger("TEST").d("response："+ response.toString());
                        mOnListener.onSuccess(response.getBody());
                    } else {

                        mOnListener.onFail(response.getHead());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error carries no server head, so the listener gets null, which lets it
                // tell these errors apart from server-reported failures.
                error.printStackTrace();
                if (mOnListener != null) {
                    mOnListener.onFail(null);
                }
            }
        });

        // The tag must be set before add so that cancelRequestQueue can match this request.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);

    }

    public void cancelRequestQueue() {
        mRequestQueue.cancelAll(TAG);
    }

    public interface OnBillInquiryReqListener {

        /**
         * 请求失败
         *
         * @param head
         */
        void onFail(ResponseHead head);

        /**
         * 请求成功
         *
         * @param res
         */
        void onSuccess(BillInquiryResEntity res);
    }
}
