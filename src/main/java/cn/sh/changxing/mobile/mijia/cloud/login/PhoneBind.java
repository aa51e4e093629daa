/*
 * Binds a mobile number to the current account by posting the number together with the code
 * already sent to it, then reports the outcome to a listener. The reply goes through a
 * BaseResponseListener, and its onBaseResponse is where the result code is checked. Callers set
 * the listener first, since both reply paths call it unchecked. Pending binds can be cancelled
 * through the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.PhoneBindReqBodyEntity;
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
 * 函数说明：手机绑定操作
 * 功能说明：将手机号码绑定到当前账户。
 **/

public class PhoneBind extends LoginEx {
    // 应用程序上下文
    private Context mContext = null;

    // 请求任务队列
    private RequestQueue mRequestQueue;

    // 手机绑定请求应答状态反馈接口
    private OnPhoneBindListener mOnPhoneBindListener;

    /***
     * 
     * 函数名称 : setReqResultListener
     * 功能描述 : 设置手机绑定请求应答状态反馈接口
     * 参数说明 : @param listener 手机绑定请求应答状态反馈接口
     * 返回说明 : 无
     * 
     ***/

    public void setReqResultListener(OnPhoneBindListener listener) {
        mOnPhoneBindListener = listener;
    }

    /***
     * 
     * 函数名称 : startPhoneBinding
     * 功能描述 : 手机绑定请求
     * 参数说明 : @param strMobile 绑定手机号码
     *         @param strMobileVcode 已发送到绑定手机号码的操作验证码
     * 返回说明 : 无
     * 
     ***/

    public void startPhoneBinding(String strMobile, String strMobileVcode) {
        phoneBindingReq(strMobile, strMobileVcode);
    }

    /***
     * 
     * 函数名称 : cancelPhoneBinding
     * 功能描述 : 取消手机绑定请求
     * 参数说明 : 无
     * 返回说明 : 无
     * 
     ***/

    public void cancelPhoneBinding() {
        // Cancels every queued request tagged with this class's simple name, including those of
        // other PhoneBind objects on the same queue.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /***
     * 
     * 函数名称 : phoneBindingReq
     * 功能描述 : 手机绑定请求
     * 参数说明 : @param strMobile 绑定手机号码
     *         @param strMobileVcode 已发送到绑定手机号码的操作验证码
     * 返回说明 : 无
     * 
     ***/

    private void phoneBindingReq(String strMobile, String strMobileVcode) {
        // The endpoint resource is appended straight after the base resource, with no separator,
        // so "B/" plus "p" gives "B/p".
        String strBaseUrl = mContext.getResources().getString(R.string.url_tsp_local);
        String strUrl = mContext.getResources().getString(R.string.url_account_bind_phone);
        String strTotalUrl = strBaseUrl + strUrl;

        // 手机绑定请求体对象设定
        PhoneBindReqBodyEntity bindReqBody = new PhoneBindReqBodyEntity();
        // Both values are copied into the body as given, with no null or format check before
        // posting.
        bindReqBody.setMobile(strMobile);
        bindReqBody.seMobileVcode(strMobileVcode);

        // 手机绑定请求消息对象设定
        HttpEntityRequest<PhoneBindReqBodyEntity> bindRequest = new HttpEntityRequest<PhoneBindReqBodyEntity>();
        bindRequest.setBody(bindReqBody);

        Log.d(this.getClass().getSimpleName(), bindRequest.toString());

        // The reply is typed with EmptyBody, since the outcome is read from the head only.
        JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest =

        new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                JacksonRequest.Method.POST,
                strTotalUrl,
                bindRequest,
                new TypeReference<HttpEntityResponse<EmptyBody>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

                    @Override
                    public void onBaseResponse(HttpEntityResponse<EmptyBody> emptyBody) {
                        Log.d(this.getClass().getSimpleName(), emptyBody.toString());
                        // Success is only a result code equal to "0". A null code fails this
                        // equals instead of throwing, and so counts as a refusal.
                        if (LoginCodeConstants.COMMON_SUCCESS.equals(emptyBody.getHead().getResCode())) {
                            mOnPhoneBindListener.onPhoneBindSuccess();
                        } else {
                            // A refusal hands over the head carrying the server's code, while a
                            // transport error below hands over null.
                            mOnPhoneBindListener.onPhoneBindFail(emptyBody.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                        // No Volley error message is looked up here; every transport failure
                        // reaches the listener as null.
                        mOnPhoneBindListener.onPhoneBindFail(null);
                    }
                });
        // The tag must be set before adding, so the cancel method can match this request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    // ---------------------------------------------------------
    // 手机绑定请求应答状态反馈接口定义
    // ---------------------------------------------------------

    public interface OnPhoneBindListener {

        /* 手机绑定请求成功反馈回调函数 */

        void onPhoneBindSuccess();

        /* 手机绑定请求失败反馈回调函数 */

        void onPhoneBindFail(ResponseHead head);
    }

    // ---------------------------------------------------------
    // 构造函数
    // ---------------------------------------------------------

    public PhoneBind() {
        // Takes the application context and the factory's login-type queue with argument 1.
        mContext = CXApplication.getInstance();

        mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
    }

}
