/*
 * Sets the account's user name by posting it to the server and reporting the result to a listener.
 * The caller sets the listener and then calls startSetUserName. That call builds the body, wraps
 * and logs it, and adds a JacksonRequest to a login-type Volley queue. The response comes through
 * a BaseResponseListener, and its head's result code selects the success or failure callback. A
 * transport error goes to LoginCodeUtils and is reported as a failure with a null head.
 * cancelSetUserName drops pending requests by their class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ReseUserNameReqBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class SetUserName extends LoginEx {
    private Context mContext = CXApplication.getInstance();
    /**
     * Callbacks call this listener without checking for null, so setReqResultListener must be
     * called before startSetUserName.
     */
    private OnSetUserNameListener mOnSetUserNameListener;
    /**
     * Uses the login queue. Each request is tagged in setUserNameReq so that cancelSetUserName can
     * find it in this queue.
     */
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
                1);

    /**
     * 设置请求结果监听
     * 
     * @param listener
     */
    public void setReqResultListener(OnSetUserNameListener listener) {
        this.mOnSetUserNameListener = listener;
    }

    public void startSetUserName(String userName) {
        setUserNameReq(userName);
    }

    public void cancelSetUserName() {
        // Cancels every request in this queue tagged with the simple class name, not only the
        // latest one. Cancelled requests never reach the listener.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /**
     * 设置用户名
     * 
     * @param userName
     */
    private void setUserNameReq(String userName) {
        // The full address is the base URL resource followed by the user-name path resource.
        String url = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
                mContext.getResources().getString(R.string.url_account_reset_username)).toString();
        ReseUserNameReqBodyEntity infoReqBody = new ReseUserNameReqBodyEntity();
        infoReqBody.setUserName(userName);
        HttpEntityRequest<ReseUserNameReqBodyEntity> accountInfoRequest = new HttpEntityRequest<ReseUserNameReqBodyEntity>();
        accountInfoRequest.setBody(infoReqBody);
        // The whole wrapped request, including the requested user name, is logged before sending.
        Log.d(this.getClass().getSimpleName(), accountInfoRequest.toString());
        JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                        Request.Method.POST, url, accountInfoRequest, new TypeReference<HttpEntityResponse<EmptyBody>>() {
                        }, HttpUtils.getCommHttpHeader(mContext), mContext, new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
                            @Override
                            public void onBaseResponse(
                                            HttpEntityResponse<EmptyBody> emptyBody) {
                                Log.d(this.getClass().getSimpleName(), emptyBody.toString());
                                // The response body is empty, so the head's result code alone
                                // decides the outcome.
                                if ("0".equals(emptyBody.getHead().getResCode())) {
                                    // The code passed here has just been checked, so the success
                                    // callback always receives the string "0".
                                    mOnSetUserNameListener.onSetUserNameSuccess(emptyBody.getHead().getResCode());
                                } else {
                                    // Any code other than "0" passes the full head, so the caller
                                    // can read the server's code for the rejection.
                                    mOnSetUserNameListener.onSetUserNameFail(emptyBody.getHead());
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                                // The error is given to LoginCodeUtils before the listener is
                                // told. A null head marks a failure with no server response.
                                LoginCodeUtils.getInstance(mContext).getVolleyError(error);
                                mOnSetUserNameListener.onSetUserNameFail(null);
                            }
                        });
        // Must match the tag in cancelSetUserName, or cancelling will not reach this request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * 请求结果监听接口
     * 
     */
    public interface OnSetUserNameListener {

        /**
         * 成功
         * 
         * @param resCode
         */
        public void onSetUserNameSuccess(String resCode);

        /**
         * 失败
         * 
         * @param res
         */
        public void onSetUserNameFail(ResponseHead res);
    }
}
