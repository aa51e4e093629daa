/*
 * Registers a new account by posting a user name, password, mobile number and the code sent to
 * that number, then reports the outcome to a listener. As in the other account requests, the
 * listener must be set before a reply arrives, because both reply paths call it unchecked.
 * Requests are tagged with the class's simple name so cancelRegisterAccount can drop them. The
 * reply is judged only by its head's result code.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.RegisterAccountReqBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 函数说明：账户注册
 * 功能说明：注册车联空间账户。
 **/

public class RegisterAccount extends LoginEx {
    // 应用程序上下文
    private Context mContext = null;

    // 请求任务队列
    private RequestQueue mRequestQueue;

    // 账户注册请求应答状态反馈接口
    private OnRegisterAccountListener mOnRegisterListener;

    /***
     * 
     * 函数名称 : setReqResultListener
     * 功能描述 : 设置账户注册请求应答状态反馈接口
     * 参数说明 : @param listener 账户注册请求应答状态反馈接口
     * 返回说明 : 无
     * 
     ***/

    public void setReqResultListener(OnRegisterAccountListener listener) {
        // The callbacks read this field when the reply arrives, so the listener in place at that
        // moment is the one called.
        mOnRegisterListener = listener;
    }

    /***
     * 
     * 函数名称 : startRegisterAccount
     * 功能描述 : 用户注册
     * 参数说明 : @param strUserName       用户登录名称
     *         @param strUserPassword   登录密码
     *         @param strMobile         手机号码
     *         @param strMobileVcode    已发送到手机号码的操作验证码
     * 返回说明 : 无
     * 
     ***/

    public void startRegisterAccount(String strUserName, String strUserPassword, String strMobile, String strMobileVcode) {
        registerAccount(strUserName, strUserPassword, strMobile, strMobileVcode);
    }

    /***
     * 
     * 函数名称 : cancelRegisterAccount
     * 功能描述 : 取消注册请求
     * 参数说明 : 无
     * 返回说明 : 无
     * 
     ***/

    public void cancelRegisterAccount() {
        // Cancels every queued request tagged with this class's simple name. This includes any
        // from another RegisterAccount sharing the queue, not just this object's.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /***
     * 
     * 函数名称 : registerAccount
     * 功能描述 : 注册请求
     * 参数说明 : @param strUserName       用户登录名称
     *         @param strUserPassword   登录密码
     *         @param strMobile         手机号码
     *         @param strMobileVcode    已发送到手机号码的操作验证码
     * 返回说明 : 无
     * 
     ***/

    private void registerAccount(String strUserName, String strUserPassword, String strMobile, String strMobileVcode) {
        // The endpoint resource is appended to the base with no separator: "B/" plus "p" gives
        // "B/p".
        String strBaseUrl = mContext.getResources().getString(R.string.url_tsp_local);
        String strUrl = mContext.getResources().getString(R.string.url_account_register);
        String strTotalUrl = strBaseUrl + strUrl;

        // 账户注册请求体对象设定

        RegisterAccountReqBodyEntity registerRequestBody = new RegisterAccountReqBodyEntity();
        // All four values go into the body as given, with no null or format check.
        registerRequestBody.setUserName(strUserName);
        registerRequestBody.setUserPassword(strUserPassword);
        registerRequestBody.setMobile(strMobile);
        registerRequestBody.setMobileVcode(strMobileVcode);

        // 账户注册请求消息对象设定

        HttpEntityRequest<RegisterAccountReqBodyEntity> registerRequest = new HttpEntityRequest<RegisterAccountReqBodyEntity>();

        // 账户注册请求基本设定
        registerRequest.setBody(registerRequestBody);

        // Writes the registration request URL to the debug log.
        Log.d(this.getClass().getSimpleName(), "registerAccount:" + strTotalUrl);

        // The reply is typed with EmptyBody, since success depends on the head alone.
        JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest =

        new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                JacksonRequest.Method.POST,
                strTotalUrl,
                registerRequest,
                new TypeReference<HttpEntityResponse<EmptyBody>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new Response.Listener<HttpEntityResponse<EmptyBody>>() {

                    @Override
                    public void onResponse(HttpEntityResponse<EmptyBody> emptyBody) {
                        Log.d(this.getClass().getSimpleName(), emptyBody.toString());
                        // A null result code fails the equals against "0" and is reported as a
                        // refusal instead of throwing.
                        if (LoginCodeConstants.COMMON_SUCCESS.equals(emptyBody.getHead().getResCode())) {
                            mOnRegisterListener.onRegisterSuccess();
                        } else {
                            // A refusal passes the head with the server's code, while a transport
                            // error below passes null.
                            mOnRegisterListener.onRegisterFail(emptyBody.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());

                        LoginCodeUtils.getInstance(mContext).getVolleyError(error);
                        // Every Volley error reports failure with a null head, so the listener
                        // cannot tell a timeout from a network loss through this call.
                        mOnRegisterListener.onRegisterFail(null);
                    }
                });
        // The tag must be set before adding, or the cancel method cannot match this request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    // ---------------------------------------------------------
    // 账户注册请求应答状态反馈接口定义
    // ---------------------------------------------------------

    public interface OnRegisterAccountListener {

        /* 账户注册请求成功反馈回调函数 */

        void onRegisterSuccess();

        /* 账户注册请求失败反馈回调函数 */

        void onRegisterFail(ResponseHead head);
    }

    // ---------------------------------------------------------
    // 构造函数
    // ---------------------------------------------------------

    public RegisterAccount() {
        // Uses the application-wide context and the factory's login-type queue with argument 1,
        // like the other account requests in this package.
        mContext = CXApplication.getInstance();

        mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
    }
}
