/*
 * Logs in through a third-party account by posting a prepared ThirdPartyLoginReqEntity and
 * reporting the resulting account data to a listener. The caller sets the listener and then calls
 * startAccountLogin. That call wraps the given entity unchanged in an HttpEntityRequest, logs it
 * and adds a JacksonRequest to a login-type Volley queue. A result code of "0" copies four account
 * fields into a new AccountLoginResBodyEntity for onAccountLoginSuccess. Other codes pass the head
 * to onAccountLoginFail, and a transport error passes null. cancelAccountLogin drops pending
 * requests by their class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ThirdPartyLoginReqEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class ThirdPartyLogin extends LoginEx {
    /**
     * A single static logger shared by all instances, used for the request and response trace
     * lines.
     */
    private static MyLogger logger = MyLogger.getLogger("ThirdPartyLogin");
    private Context mContext = CXApplication.getInstance();
    /**
     * Both callbacks call this listener with no null check, so it must be set before
     * startAccountLogin.
     */
    private OnAccountLoginListener mOnAccountLoginListener;
    /**
     * Login queue, which holds the tagged requests that cancelAccountLogin removes.
     */
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
                    1);

    /**
     * 设置请求结果监听
     * 
     * @param listener
     */
    public void setReqResultListener(OnAccountLoginListener listener) {
        this.mOnAccountLoginListener = listener;
    }

    /**
     * The caller fills in the request entity, and this method only wraps it. No fields are checked
     * or added here before sending.
     */
    public void startAccountLogin(ThirdPartyLoginReqEntity request) {
        // The full address is the base URL resource followed by the third-party login path
        // resource.
        String url = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(
                        mContext.getResources().getString(R.string.url_third_party_login)).toString();
        HttpEntityRequest<ThirdPartyLoginReqEntity> accountRequest = new HttpEntityRequest<ThirdPartyLoginReqEntity>();
        accountRequest.setBody(request);
        // Logs the whole wrapped request, so everything in the caller's entity appears in the
        // debug log.
        logger.d("--thrid party login req:" + accountRequest.toString());
        JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>>(
                        Request.Method.POST, url, accountRequest,
                        new TypeReference<HttpEntityResponse<AccountLoginResBodyEntity>>() {
                        }, HttpUtils.getCommHttpHeader(mContext), mContext,
                        new Response.Listener<HttpEntityResponse<AccountLoginResBodyEntity>>() {
                            @Override
                            public void onResponse(
                                            HttpEntityResponse<AccountLoginResBodyEntity> loginRes) {
                                // only the head is logged, the body carries the access token
                                logger.d("--thrid party login res:" + String.valueOf(loginRes.getHead()));
                                AccountLoginResBodyEntity loginResBodyEy = new AccountLoginResBodyEntity();
                                // Only the result code "0" is a successful login. Any other code
                                // sends the server's head to onAccountLoginFail.
                                if ("0".equals(loginRes.getHead().getResCode())) {
                                    // The listener receives a new entity holding only the account
                                    // id, access token, account status and last login time taken
                                    // from the server body.
                                    loginResBodyEy.setAccountId(loginRes.getBody().getAccountId());
                                    loginResBodyEy.setAccessToken(loginRes.getBody().getAccessToken());
                                    loginResBodyEy.setAccountStatus(loginRes.getBody().getAccountStatus());
                                    loginResBodyEy.setLastloginTime(loginRes.getBody().getLastloginTime());
                                    mOnAccountLoginListener.onAccountLoginSuccess(loginResBodyEy);
                                } else {
                                    mOnAccountLoginListener.onAccountLoginFail(loginRes.getHead());
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Unlike the other account calls, the error is neither logged nor
                                // passed to LoginCodeUtils here. The listener just gets null to
                                // mark that no server head exists.
                                mOnAccountLoginListener.onAccountLoginFail(null);
                            }
                        });
        // The tag is the simple class name, which must match the one used in cancelAccountLogin.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    public void cancelAccountLogin() {
        // Cancels every request in this queue carrying the class-name tag, so all pending
        // third-party logins are dropped and none of them calls the listener.
        mRequestQueue.cancelAll(this.getClass().getSimpleName().toString());
    }

    /**
     * 请求结果监听接口
     * 
     */
    public interface OnAccountLoginListener {

        /**
         * 成功
         * 
         * @param loginResBody
         */
        public void onAccountLoginSuccess(AccountLoginResBodyEntity loginResBody);

        /**
         * 失败
         * 
         * @param res
         */
        public void onAccountLoginFail(ResponseHead res);
    }
}
