/*
 * Looks up, by an HTTP POST, the email and mobile number bound to a third-party login name, and
 * hands the outcome to a listener. The constructor takes the application context and a login-type
 * request queue. setReqResultListener must run before a reply can arrive, because both reply paths
 * call the listener without a null check. startGetUserBindInfo builds the URL and body, tags the
 * request with the class's simple name and queues it. canceltGetUserBindInfo uses that same tag to
 * drop pending requests.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.GetUserBindInfoReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.GetUserBindInfoResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 函数说明：获取用户绑定信息
 * 功能说明：根据第三方用户登录名，从服务器获取其绑定的手机号码等信息
 **/

public class GetUserBindInfo extends LoginEx {
    // 应用程序上下文
    private Context mContext = null;

    // 请求任务队列
    private RequestQueue mRequestQueue;

    // 获取用户绑定信息请求应答状态反馈接口
    private OnGetUserBindInfo mOnGetUserBindInfo;

    /***
     * 
     * 函数名称 : setReqResultListener
     * 功能描述 : 设置获取用户绑定信息请求应答状态反馈接口
     * 参数说明 : @param listener 获取用户绑定信息请求应答状态反馈接口
     * 返回说明 : 无
     * 
     ***/

    public void setReqResultListener(OnGetUserBindInfo listener) {
        // The callbacks read this field when the reply arrives, so a listener set after starting
        // but before the reply still receives it.
        mOnGetUserBindInfo = listener;
    }

    /***
     * 
     * 函数名称 : startGetUserBindInfo
     * 功能描述 : 获取用户绑定信息。
     *         本函数不会改变当前用户信息。
     * 参数说明 : @param strLoginName 第三方用户登录名
     * 返回说明 : 无
     * 
     ***/

    public void startGetUserBindInfo(String strLoginName) {
        getUserBindInfo(strLoginName);
    }

    /***
     * 
     * 函数名称 : canceltGetUserBindInfo
     * 功能描述 : 取消获取用户绑定信息
     * 参数说明 : 无
     * 返回说明 : 无
     * 
     ***/

    public void canceltGetUserBindInfo() {
        // Cancels every request on the queue tagged with this class's simple name. That covers
        // each request this object queued, and also those of any other GetUserBindInfo sharing the
        // same queue.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /***
     * 
     * 函数名称 : getUserBindInfo
     * 功能描述 : 获取用户绑定信息
     * 参数说明 : @param strLoginName 第三方用户登录名
     * 返回说明 : 无
     * 
     ***/

    private void getUserBindInfo(String strLoginName) {
        // The full URL is the base resource followed directly by the endpoint resource, with no
        // separator added between them: a base "B/" and a path "p" give "B/p".
        String strBaseUrl = mContext.getResources().getString(R.string.url_tsp_local);
        String strUrl = mContext.getResources().getString(R.string.url_account_get_user_bind_info);
        String strTotalUrl = strBaseUrl + strUrl;

        // 获取用户绑定信息请求体对象设定
        GetUserBindInfoReqBodyEntity userBindReqBody = new GetUserBindInfoReqBodyEntity();
        userBindReqBody.setLoginName(strLoginName);

        // 获取用户绑定信息请求消息对象设定
        HttpEntityRequest<GetUserBindInfoReqBodyEntity> userBindRequest = new HttpEntityRequest<GetUserBindInfoReqBodyEntity>();
        userBindRequest.setBody(userBindReqBody);

        Log.d(this.getClass().getSimpleName(), userBindRequest.toString());

        // The anonymous TypeReference keeps the full generic type at run time, so the JSON reply
        // can be read into a response wrapping the bind-info body.
        JacksonRequest<HttpEntityResponse<GetUserBindInfoResBodyEntity>> jacksonRequest =

        new JacksonRequest<HttpEntityResponse<GetUserBindInfoResBodyEntity>>(
                JacksonRequest.Method.POST,
                strTotalUrl,
                userBindRequest,
                new TypeReference<HttpEntityResponse<GetUserBindInfoResBodyEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new Response.Listener<HttpEntityResponse<GetUserBindInfoResBodyEntity>>() {

                    @Override
                    public void onResponse(HttpEntityResponse<GetUserBindInfoResBodyEntity> userBindRes) {
                        Log.d(this.getClass().getSimpleName(), userBindRes.toString());

                        GetUserBindInfoResBodyEntity userBindBodyEy = new GetUserBindInfoResBodyEntity();

                        // Success means only a result code equal to "0". Because equals is called
                        // on the constant, a null code takes the failure branch instead of
                        // throwing. On success, a fresh entity receives just the email and mobile,
                        // so any other reply fields are not passed on.
                        if (LoginCodeConstants.COMMON_SUCCESS.equals(userBindRes.getHead().getResCode())) {
                            userBindBodyEy.setEmail(userBindRes.getBody().getEmail());
                            userBindBodyEy.setMobile(userBindRes.getBody().getMobile());
                            mOnGetUserBindInfo.onGetUserBindInfoSuccess(userBindBodyEy);
                        } else {
                            // A server-side refusal passes the reply head, while a transport error
                            // passes null, which lets the listener tell the two apart.
                            mOnGetUserBindInfo.onGetUserBindInfoFail(userBindRes.getHead());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());

                        LoginCodeUtils.getInstance(mContext).getVolleyError(error);
                        // Every Volley error, whatever its type, ends here as a failure with a
                        // null head.
                        mOnGetUserBindInfo.onGetUserBindInfoFail(null);
                    }
                });
        // The tag must be set before adding, or the cancel method cannot match this request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    // ---------------------------------------------------------
    // 获取用户绑定信息请求应答状态反馈接口定义
    // ---------------------------------------------------------

    public interface OnGetUserBindInfo {

        /* 获取用户绑定信息请求成功反馈回调函数 */

        void onGetUserBindInfoSuccess(GetUserBindInfoResBodyEntity entityResBody);

        /* 获取用户绑定信息请求失败反馈回调函数 */

        void onGetUserBindInfoFail(ResponseHead head);
    }

    // ---------------------------------------------------------
    // 构造函数
    // ---------------------------------------------------------

    public GetUserBindInfo() {
        // The queue comes from the factory's login type with argument 1, using the
        // application-wide context.
        mContext = CXApplication.getInstance();

        mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
    }
}
