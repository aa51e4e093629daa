/*
 * Sends a request to change the account's mobile number, using the new number and its verification
 * code, and reports the outcome through a listener. A caller sets the listener and then calls
 * startResetMobile. That call builds the POST body, wraps it in an HttpEntityRequest and adds a
 * JacksonRequest to a login-type Volley queue. The response head's result code chooses between the
 * success and failure callbacks, and on success the body's account fields are copied into a new
 * AccountLoginResBodyEntity. A transport error is reported as a failure with a null head, and
 * cancelResetMobile drops pending requests that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ResetAccountMobileReqBodyEntity;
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
 * 重新设置账号手机号码
 *
 */
public class ResetAccountMobile {
    private Context mContext = CXApplication.getInstance();
    /**
     * Set through setReqResultListener. Both response callbacks call it with no null check, so it
     * must be set before startResetMobile is called.
     */
    private OnResetMobileListener mOnResetMobileListener;
    /**
     * Requests go to the queue for login calls. The tag each request gets at the end of
     * resetAccountMobile is what cancelResetMobile matches in this queue.
     */
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,1);

    /**
     * 设置请求结果监听
     * 
     * @param listener
     */
    public void setReqResultListener(OnResetMobileListener listener) {
        this.mOnResetMobileListener = listener;
    }

    public void startResetMobile(String mobile,String mobileVcode) {
        resetAccountMobile(mobile, mobileVcode);
    }

    public void cancelResetMobile() {
        // Volley cancels every request in this queue whose tag equals the simple class name. That
        // covers all pending reset-mobile requests in the queue, not only the latest one, and a
        // cancelled request gets no callback.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /**
     * 设置账号手机号码
     * 
     * @param mobile
     * @param mobileVcode
     */
    private void resetAccountMobile(String mobile, String mobileVcode) {
        // The full address is the base URL resource followed by the reset-mobile path resource.
        String url = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
                mContext.getResources().getString(R.string.url_account_reset_mobile)).toString();
        ResetAccountMobileReqBodyEntity resetMobileReqBody = new ResetAccountMobileReqBodyEntity();
        resetMobileReqBody.setMobile(mobile);
        resetMobileReqBody.setMobileVcode(mobileVcode);
        HttpEntityRequest<ResetAccountMobileReqBodyEntity> resetMobileRequest = new HttpEntityRequest<ResetAccountMobileReqBodyEntity>();
        resetMobileRequest.setBody(resetMobileReqBody);
        Log.d(this.getClass().getSimpleName(), resetMobileRequest.toString());
        JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>>(
                Request.Method.POST, url, resetMobileRequest,
                new TypeReference<HttpEntityResponse<AccountLoginResBodyEntity>>() {
                }, HttpUtils.getCommHttpHeader(mContext), mContext, new Response.Listener<HttpEntityResponse<AccountLoginResBodyEntity>>() {

                    @Override
                    public void onResponse(HttpEntityResponse<AccountLoginResBodyEntity> resBody) {
                        // only the head is logged, the body carries the access token
                        Log.d(this.getClass().getSimpleName(), String.valueOf(resBody.getHead()));
                        AccountLoginResBodyEntity loginResBodyEy = new AccountLoginResBodyEntity();
                        // Only the result code "0" counts as success. Any other code, including a
                        // missing one, goes to onResetMobileFail with the server's head so the
                        // caller can read the code.
                        if ("0".equals(resBody.getHead().getResCode())) {
                            // The listener gets a new entity holding only the account id, access
                            // token, account status and last login time. Any other field in the
                            // server body is not passed on.
                            loginResBodyEy.setAccountId(resBody.getBody().getAccountId());
                            loginResBodyEy.setAccessToken(resBody.getBody().getAccessToken());
                            loginResBodyEy.setAccountStatus(resBody.getBody().getAccountStatus());
                            loginResBodyEy.setLastloginTime(resBody.getBody().getLastloginTime());
                            mOnResetMobileListener.onResetMobileSuccess(loginResBodyEy);
                        } else {
                            mOnResetMobileListener.onResetMobileFail(resBody.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                        // Network, timeout or parse failures arrive here with no response head. A
                        // null argument therefore tells the listener that the server returned no
                        // result code.
                        mOnResetMobileListener.onResetMobileFail(null);
                    }
                });
        // This tag must match the one used in cancelResetMobile, or cancelling will miss this
        // request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * 请求结果监听接口
     * 
     */
    public interface OnResetMobileListener {

        /**
         * 成功
         * 
         * @param loginResBody
         */
        public void onResetMobileSuccess(AccountLoginResBodyEntity loginResBody);

        /**
         * 失败
         * 
         * @param res
         */
        public void onResetMobileFail(ResponseHead res);
    }
}
