/*
 * Logs in with a login name and password and hands the caller the account id, access token,
 * account status and last login time. setReqResultListener registers the receiver, and
 * startAccountLogin builds a POST to the base URL plus the logon path. The queued JacksonRequest
 * parses the reply into HttpEntityResponse<AccountLoginResBodyEntity>. On result code "0" the four
 * fields are copied into a fresh entity for onAccountLoginSuccess; other codes go to
 * onAccountLoginFail with the server head, and Volley errors go there with null. The request is
 * tagged with the class's simple name so cancelAccountLogin can drop it.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;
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
 * @Description :账户登入
 */
public class AccountLogin extends LoginEx{

    /**
     * Declared before mRequestQueue because field initializers run in textual order and the queue
     * lookup needs this context to be set already.
     */
    private Context mContext = CXApplication.getInstance();
    private OnAccountLoginListener mOnAccountLoginListener;
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
            mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
            1);

    /**
     * @param listener
     *            the listener to set
     */
    public void setReqResultListener(OnAccountLoginListener listener) {
        // Must be set before a reply arrives; neither callback checks the listener for null.
        mOnAccountLoginListener = listener;
    }

    public void startAccountLogin(String loginName, String passWord) {
        accountLoginReq(loginName,passWord);
    }

    public void cancelAccountLogin() {
        // Cancels every request on mRequestQueue tagged with this class's simple name, the tag
        // accountLoginReq gives its request.
        mRequestQueue.cancelAll(getClass().getSimpleName()
                .toString());
    }

    /**
     * loginName,password
     */
    private void accountLoginReq(String loginName, String passWord) {

        //1.url
        StringBuilder builder = new StringBuilder(mContext.getResources()
                .getString(R.string.url_tsp_local));
        // The endpoint is the url_tsp_local base with the logon path appended, so changing the
        // base resource moves every request built this way.
        builder.append(mContext.getResources().getString(R.string.url_account_logon));

        //2.body
        AccountLoginReqBodyEntity loginReqBody = new AccountLoginReqBodyEntity();
        loginReqBody.setLoginName(loginName);
        loginReqBody.setPassword(passWord);

        //3.request
        HttpEntityRequest<AccountLoginReqBodyEntity> accountRequest = new HttpEntityRequest<AccountLoginReqBodyEntity>();
        accountRequest.setBody(loginReqBody);
        // Only the request URL is logged, since the body includes the password.
        Log.d(getClass().getSimpleName(),
                builder.toString());

        final JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>>(
                Request.Method.POST,
                builder.toString(),
                accountRequest,
                new TypeReference<HttpEntityResponse<AccountLoginResBodyEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new Response.Listener<HttpEntityResponse<AccountLoginResBodyEntity>>() {
                    @Override
                    public void onResponse(
                            HttpEntityResponse<AccountLoginResBodyEntity> loginRes) {
                        Log.d(getClass().getSimpleName(),
                                loginRes.toString());
                        // A new entity is filled rather than passing loginRes.getBody() on, so the
                        // listener gets only the four fields copied below and nothing else from
                        // the parsed body.
                        AccountLoginResBodyEntity loginResBodyEy = new AccountLoginResBodyEntity();
                        // Only an exact "0" means success; a null or any other code, e.g. "1",
                        // sends the server head to onAccountLoginFail instead.
                        if ("0".equals(loginRes.getHead().getResCode())) {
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
                Log.d(getClass().getSimpleName(),
                        "onErrorResponse:" + error.toString());
                // The error is first handed to LoginCodeUtils, then the listener is told with a
                // null head, which marks a Volley-level failure rather than a server result code.
                LoginCodeUtils.getInstance(mContext).getVolleyError(
                        error);
                mOnAccountLoginListener.onAccountLoginFail(null);
            }
        });
        // Set before the request is queued so that cancelAccountLogin's cancelAll can match it by
        // tag.
        jacksonRequest.setTag(getClass().getSimpleName().toString());

        mRequestQueue.add(jacksonRequest);
    }

    public interface OnAccountLoginListener {
        public void onAccountLoginSuccess(AccountLoginResBodyEntity body);

        public void onAccountLoginFail(ResponseHead head);
    }

}
