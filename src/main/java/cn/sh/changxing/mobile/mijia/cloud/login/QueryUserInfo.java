/*
 * Fetches the account name, nickname, mobile number and gender by a POST whose body is empty, and
 * hands them to a listener. No user identifier goes into the body itself; the common headers and
 * the context are passed along with the request. As with the other account requests, the listener
 * must be set before a reply arrives. Requests are tagged with the class's simple name so that
 * cancelQueryUserInfo can drop them.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.QueryUserInfoResBodyEntity;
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
 * 函数说明：查询用户信息
 * 功能说明：查询账户名、昵称、手机号码及性别。
 **/

public class QueryUserInfo extends LoginEx {
    // 应用程序上下文
    private Context mContext = null;

    // 请求任务队列
    private RequestQueue mRequestQueue;

    // 查询用户信息请求应答状态反馈接口
    private OnQueryUserInfoListener mOnQueryUserInfoListenerr;

    /***
     * 
     * 函数名称 : setReqResultListener
     * 功能描述 : 设置查询用户信息请求应答状态反馈接口
     * 参数说明 : @param listener 查询用户信息请求应答状态反馈接口
     * 返回说明 : 无
     * 
     ***/

    public void setReqResultListener(OnQueryUserInfoListener listener) {
        mOnQueryUserInfoListenerr = listener;
    }

    /***
     * 
     * 函数名称 : startQueryUserInfo
     * 功能描述 : 查询请求
     * 参数说明 : 无
     * 返回说明 : 无
     * 
     ***/

    public void startQueryUserInfo() {
        queryUserInfoReq();
    }

    /***
     * 
     * 函数名称 : cancelQueryUserInfo
     * 功能描述 : 取消查询用户信息
     * 参数说明 : 无
     * 返回说明 : 无
     * 
     ***/

    public void cancelQueryUserInfo() {
        // Cancels every queued request tagged with this class's simple name, which covers all
        // queries this object started.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /***
     * 
     * 函数名称 : queryUserInfoReq
     * 功能描述 : 查询请求
     * 参数说明 : 无
     * 返回说明 : 无
     * 
     ***/

    private void queryUserInfoReq() {
        // The base and endpoint resources are joined with no separator, so "B/" plus "p" gives
        // "B/p".
        String strBaseUrl = mContext.getResources().getString(R.string.url_tsp_local);
        String strUrl = mContext.getResources().getString(R.string.url_account_get_user_info);
        String strTotalUrl = strBaseUrl + strUrl;

        // 查询请求体采用空白请求体对象
        EmptyBody emptyBody = new EmptyBody();

        // 查询用户信息请求消息对象设定
        HttpEntityRequest<EmptyBody> queryRequest = new HttpEntityRequest<EmptyBody>();
        // The envelope gets an EmptyBody instead of null, so the request always has a body object
        // set.
        queryRequest.setBody(emptyBody);

        // The anonymous TypeReference keeps the generic type at run time, so the reply can be read
        // into a response wrapping the user-info body.
        JacksonRequest<HttpEntityResponse<QueryUserInfoResBodyEntity>> jacksonRequest =

        new JacksonRequest<HttpEntityResponse<QueryUserInfoResBodyEntity>>(
                JacksonRequest.Method.POST,
                strTotalUrl,
                queryRequest,
                new TypeReference<HttpEntityResponse<QueryUserInfoResBodyEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<QueryUserInfoResBodyEntity>>() {

                    @Override
                    public void onBaseResponse(HttpEntityResponse<QueryUserInfoResBodyEntity> queryBody) {
                        Log.d(this.getClass().getSimpleName(), "--用户信息查询请求应答--" + queryBody.toString());

                        QueryUserInfoResBodyEntity queryUserInfo = new QueryUserInfoResBodyEntity();

                        // Only a result code equal to "0" counts as success; a null code falls to
                        // the else branch instead of throwing. On success, the four fields are
                        // copied into a fresh entity, so any further reply fields are not passed
                        // on. The body is read only on this branch.
                        if (LoginCodeConstants.COMMON_SUCCESS.equals(queryBody.getHead().getResCode())) {
                            queryUserInfo.setAccountName(queryBody.getBody().getAccountName());
                            queryUserInfo.setNickName(queryBody.getBody().getNickName());
                            queryUserInfo.setMobile(queryBody.getBody().getMobile());
                            queryUserInfo.setGender(queryBody.getBody().getGender());
                            mOnQueryUserInfoListenerr.onQueryUserInfoSuccess(queryUserInfo);
                        } else {
                            // A refusal passes the head with the server's code.
                            mOnQueryUserInfoListenerr.onQueryUserInfoFail(queryBody.getHead());
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());

                        // A transport error passes null, and no Volley error message is looked up
                        // on this path.
                        mOnQueryUserInfoListenerr.onQueryUserInfoFail(null);
                    }
                });
        // The tag must be set before adding, or cancelQueryUserInfo cannot find this request.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    // ---------------------------------------------------------
    // 查询用户信息请求应答状态反馈接口定义
    // ---------------------------------------------------------

    public interface OnQueryUserInfoListener {

        /* 查询用户信息请求成功反馈回调函数 */

        void onQueryUserInfoSuccess(QueryUserInfoResBodyEntity entityResBody);

        /* 查询用户信息请求失败反馈回调函数 */

        void onQueryUserInfoFail(ResponseHead head);
    }

    // ---------------------------------------------------------
    // 构造函数
    // ---------------------------------------------------------

    public QueryUserInfo() {
        // Uses the application context and the factory's login-type queue with argument 1.
        mContext = CXApplication.getInstance();

        mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
    }

}
