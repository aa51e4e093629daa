/*
 * Asks the server to send a verification code, either to a given mobile number or to the number
 * bound to a login name, and reports the outcome to a listener. The body also names the module the
 * code is for. The reply has no body, so only the head's result code decides the outcome. The
 * listener must be set before a reply arrives, since both paths call it unchecked. Requests are
 * tagged with the class's simple name so that cancelGetVerifCode can drop them.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.GetVerifyCodeReqBody;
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
 * 函数说明：获取验证码发送
 * 功能说明：获取验证码发送到指定手机。
 **/

public class GetVerifyCode extends LoginEx {
    // 应用程序上下文
    private Context mContext = null;

    // 请求任务队列
    private RequestQueue mRequestQueue;

    // 获取验证码发送请求应答状态反馈接口
    private OnGetVerifyCodeListener mOnGetVerifyCodeListener;

    /***
     * 
     * 函数名称 : setReqResultListener
     * 功能描述 : 设置获取验证码发送请求应答状态反馈接口
     * 参数说明 : @param listener 验证码发送请求应答状态反馈接口
     * 返回说明 : 无
     * 
     ***/

    public void setReqResultListener(OnGetVerifyCodeListener listener) {
        mOnGetVerifyCodeListener = listener;
    }

    /***
     * 
     * 函数名称 : startGetVerifCode
     * 功能描述 : 验证码发送请求
     * 参数说明 : @param strMobile     绑定手机号码
     *         @param strModuleType     验证码使用模块定义
     *         @param strLoginName     已登录的第三方用户登录名
     *         @param nullzableLoginName     true：按手机号码发送，false：按登录名发送
     * 返回说明 : 无
     * 
     ***/

    public void startGetVerifCode(String strMobile, String strModuleType, String strLoginName,
            boolean nullzableLoginName) {
        // The primitive flag is boxed into the private method's Boolean parameter here, so on this
        // path it is never null.
        getVerifCodeReq(strMobile, strModuleType, strLoginName, nullzableLoginName);
    }

    /***
     * 
     * 函数名称 : cancelGetVerifCode
     * 功能描述 : 取消验证码发送请求
     * 参数说明 : 无
     * 返回说明 : 无
     * 
     ***/

    public void cancelGetVerifCode() {
        // Cancels every queued request tagged with this class's simple name, including any from
        // another GetVerifyCode that shares the queue.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /***
     * 
     * 函数名称 : getVerifCodeReq
     * 功能描述 : 验证码发送请求
     * 参数说明 : @param strMobile     绑定手机号码
     *         @param strModuleType     验证码使用模块定义
     *         @param strLoginName     已登录的第三方用户登录名
     *         @param nullzableLoginName     true：按手机号码发送，false：按登录名发送
     * 返回说明 : 无
     * 
     ***/

    private void getVerifCodeReq(String strMobile, String strModuleType, String strLoginName, Boolean nullzableLoginName) {
        // Base and endpoint resources are joined with no separator, so "B/" plus "p" gives "B/p".
        String strBaseUrl = mContext.getResources().getString(R.string.url_tsp_local);
        String strUrl = mContext.getResources().getString(R.string.url_account_send_mobile_vcode);
        String strTotalUrl = strBaseUrl + strUrl;

        // 获取验证码请求体对象设定
        GetVerifyCodeReqBody getVerifyReqBody = new GetVerifyCodeReqBody();
        // Exactly one identifier goes into the body. When the flag is true, only the mobile is set
        // and the login name stays unset. When it is false, only the login name is set and
        // strMobile is ignored. For example, (number, type, name, true) sends the number and the
        // type but no name.
        if (nullzableLoginName) {
            getVerifyReqBody.setMobile(strMobile);
        } else {
            getVerifyReqBody.setLoginName(strLoginName);
        }
        // The module type is set in both cases.
        getVerifyReqBody.setModuleType(strModuleType);

        // 验证码发送请求消息对象设定
        HttpEntityRequest<GetVerifyCodeReqBody> getVerifyReq = new HttpEntityRequest<GetVerifyCodeReqBody>();
        getVerifyReq.setBody(getVerifyReqBody);

        Log.d(this.getClass().getSimpleName(), getVerifyReq.toString());

        // The reply is typed with EmptyBody because success is judged from the head alone.
        JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest =

        new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                JacksonRequest.Method.POST,
                strTotalUrl,
                getVerifyReq,
                new TypeReference<HttpEntityResponse<EmptyBody>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new Response.Listener<HttpEntityResponse<EmptyBody>>() {

                    @Override
                    public void onResponse(HttpEntityResponse<EmptyBody> emptyBody) {
                        Log.d(this.getClass().getSimpleName(), emptyBody.toString());
                        ResponseHead resHead = emptyBody.getHead();

                        String strResCode = emptyBody.getHead().getResCode();
                        // A null result code fails the equals against "0" and goes to the failure
                        // branch instead of throwing.
                        if (LoginCodeConstants.COMMON_SUCCESS.equals(strResCode)) {
                            mOnGetVerifyCodeListener.onGetVerifyCodeSuccess();
                        } else {
                            // A refusal passes the head with the server's code, and a transport
                            // error below passes null.
                            mOnGetVerifyCodeListener.onGetVerifyCodeFail(resHead);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                        // No Volley error message is looked up on this path; the listener only
                        // receives null.
                        mOnGetVerifyCodeListener.onGetVerifyCodeFail(null);
                    }
                });
        // The tag must be set before adding, or the cancel method cannot find this request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    // ---------------------------------------------------------
    // 获取验证码请求应答状态反馈接口定义
    // ---------------------------------------------------------

    public interface OnGetVerifyCodeListener {

        /* 验证码发送请求成功反馈回调函数 */

        void onGetVerifyCodeSuccess();

        /* 验证码发送请求失败反馈回调函数 */

        void onGetVerifyCodeFail(ResponseHead head);
    }

    // ---------------------------------------------------------
    // 构造函数
    // ---------------------------------------------------------

    public GetVerifyCode() {
        // Uses the application context and the factory's login-type queue with argument 1.
        mContext = CXApplication.getInstance();

        mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
    }
}
