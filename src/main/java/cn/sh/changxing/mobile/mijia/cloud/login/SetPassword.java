/*
 * Changes the password of the current account by posting the old and new passwords, then reports
 * success or failure to a listener. The caller sets the listener and then calls startSetPassword.
 * That call builds the request body, wraps it in an HttpEntityRequest and adds a JacksonRequest to
 * a login-type Volley queue. Responses go through a BaseResponseListener whose onBaseResponse
 * checks the head's result code. Transport errors are passed to LoginCodeUtils and then reported
 * as a failure with a null head. cancelSetPassword removes pending requests by their class-name
 * tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.SetPwdReqBodyEntity;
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

public class SetPassword {
    private Context mContext = CXApplication.getInstance();
    /**
     * Callbacks call this listener with no null check, so it has to be set before startSetPassword
     * sends a request.
     */
    private OnSetPasswordListener mOnSetPasswordListener;
    /**
     * Uses the login queue. The tag set in setPassword is what cancelSetPassword matches here.
     */
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
                    1);

    /**
     * 设置请求结果监听
     * 
     * @param listener
     */
    public void setReqResultListener(OnSetPasswordListener listener) {
        this.mOnSetPasswordListener = listener;
    }

    public void startSetPassword(String oldPassword, String newPassword) {
        setPassword(oldPassword, newPassword);
    }

    public void cancelSetPassword() {
        // Cancels every request in this queue whose tag is the simple class name, so all pending
        // set-password requests are dropped and none of them calls the listener.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /**
     * 设置密码
     * 
     * @param oldPassword
     * @param newPassword
     */
    private void setPassword(String oldPassword, String newPassword) {
        // The full address is the base URL resource followed by the set-password path resource.
        String url = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
                        mContext.getResources().getString(R.string.url_account_set_pwd)).toString();
        SetPwdReqBodyEntity setPwd = new SetPwdReqBodyEntity();
        setPwd.setOldPassword(oldPassword);
        setPwd.setNewPassword(newPassword);
        HttpEntityRequest<SetPwdReqBodyEntity> setPwdRequest = new HttpEntityRequest<SetPwdReqBodyEntity>();
        setPwdRequest.setBody(setPwd);
        JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                        Request.Method.POST, url, setPwdRequest, new TypeReference<HttpEntityResponse<EmptyBody>>() {
                        }, HttpUtils.getCommHttpHeader(mContext), mContext, new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
                            // The parsed response envelope arrives through BaseResponseListener's
                            // onBaseResponse rather than directly through a Volley
                            // Response.Listener.
                            @Override
                            public void onBaseResponse(
                                            HttpEntityResponse<EmptyBody> emptyBody) {
                                Log.d(this.getClass().getSimpleName(), emptyBody.toString());
                                // The response body is empty, so only the head's result code
                                // decides the outcome. Exactly "0" is success, and any other value
                                // hands the whole head to onSetPasswordFail.
                                if ("0".equals(emptyBody.getHead().getResCode())) {
                                    mOnSetPasswordListener.onSetPasswordSuccess();
                                } else {
                                    mOnSetPasswordListener.onSetPasswordFail(emptyBody.getHead());
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                                // The Volley error goes to LoginCodeUtils first. The listener then
                                // gets null, which separates a transport failure from a
                                // server-side rejection that carries a head.
                                LoginCodeUtils.getInstance(mContext).getVolleyError(error);
                                mOnSetPasswordListener.onSetPasswordFail(null);
                            }
                        });
        // This tag ties the request to cancelSetPassword, so the two must stay the same.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * 请求结果监听接口
     * 
     */
    public interface OnSetPasswordListener {

        /**
         * 成功
         */
        public void onSetPasswordSuccess();

        /**
         * 失败
         * 
         * @param res
         */
        public void onSetPasswordFail(ResponseHead res);
    }
}
