package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CopyRightReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CopyRightResBodyEntity;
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

/**
 * @Description :版权信息
 * 
 */
public class CopyRight extends LoginEx{

    /**
     * Declared before mRequestQueue because field initializers run in textual order and the queue
     * lookup needs this context.
     */
    private Context mContext = CXApplication.getInstance();
    private OnCopyRightListener mOnCopyRightListener;
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
            mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
            1);

    /**
     * @param listener
     *            the listener to set
     */
    public void setReqResultListener(OnCopyRightListener listener) {
        // Must be set before the reply is delivered; the callbacks use it without a null check.
        mOnCopyRightListener = listener;
    }

    public void startCopyRightReq(String version) {
        copyRightReq(version);
    }


    public void cancelCopyRightReq() {
        mRequestQueue.cancelAll(getClass().getSimpleName()
                .toString());
    }

    /**
     * version
     */
    private void copyRightReq(String version) {

        //1.url
        StringBuilder builder = new StringBuilder(mContext.getResources()
                .getString(R.string.url_tsp_local));
        builder.append(mContext.getResources().getString(R.string.url_copyright));

        //2.body
        CopyRightReqBodyEntity copyRight = new CopyRightReqBodyEntity();
        copyRight.setVersion(version);

        //3.request
        HttpEntityRequest<CopyRightReqBodyEntity> copyRightRequest = new HttpEntityRequest<CopyRightReqBodyEntity>();
        copyRightRequest.setBody(copyRight);
        Log.d(getClass().getSimpleName(),
                copyRightRequest.toString());

        final JacksonRequest<HttpEntityResponse<CopyRightResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<CopyRightResBodyEntity>>(
                Request.Method.POST,
                builder.toString(),
                copyRightRequest,
                new TypeReference<HttpEntityResponse<CopyRightResBodyEntity>>() {

                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<CopyRightResBodyEntity>>() {

                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<CopyRightResBodyEntity> copyRightRes) {
                        Log.d(getClass().getSimpleName(),
                                copyRightRes.toString());
                        // Built before the result-code check but only used on success, where it
                        // receives just the content from the parsed body.
                        CopyRightResBodyEntity copyRightBodyEy = new CopyRightResBodyEntity();
                        // Only an exact "0" is success; any other code, e.g. "1", or a null code,
                        // passes the server head to onCopyRightFail.
                        if ("0".equals(copyRightRes.getHead().getResCode())) {
                            copyRightBodyEy.setContent(copyRightRes.getBody().getContent());
                            mOnCopyRightListener.onCopyRightSuccess(copyRightBodyEy);

                        } else {
                            mOnCopyRightListener.onCopyRightFail(copyRightRes.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(),
                        "onErrorResponse:" + error.toString());
                // A null head tells the listener the request failed in Volley rather than with a
                // server result code.
                mOnCopyRightListener.onCopyRightFail(null);
            }
        });
        // Set before add so that cancelCopyRightReq can find this request by tag.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

        mRequestQueue.add(jacksonRequest);
    }

    public interface OnCopyRightListener {
        public void onCopyRightSuccess(CopyRightResBodyEntity body);

        public void onCopyRightFail(ResponseHead head);
    }
}
