/*
 * Posts one opinion comment to the self-driving route service and reports the outcome through a
 * single listener. start wraps the caller's entity in a request envelope, builds the endpoint from
 * two string resources and queues a POST whose reply is parsed as a response head with an empty
 * body. A head result code of "0" becomes onCommentAddSuccess, any other code becomes
 * onCommentAddFail with that head, and a Volley error becomes onCommentAddFail(null).
 * setReqResultListener has to come before start, and cancel removes pending requests through the
 * class-name tag that start sets.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.SetOpinionCommentBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class CommentAdd extends BaseLogic {
    private static MyLogger logger = MyLogger.getLogger(CommentAdd.class
            .getSimpleName());
    /**
     * The application context is used for resources and headers. It is declared before
     * mRequestQueue because Java runs field initializers in textual order and the queue lookup
     * reads it.
     */
    private Context mContext = CXApplication.getInstance();
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(
            mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);
    /**
     * Both response paths call this without a null check, so it must be set before a reply can
     * arrive.
     */
    private OnCommentAddListener mOnCommentAddListener;

    public void setReqResultListener(OnCommentAddListener listener) {
        this.mOnCommentAddListener = listener;
    }

    public void start(SetOpinionCommentBodyEntity reqEntity) {
        // The endpoint is the base address resource followed by the comment-add path resource,
        // joined with no separator added here.
        final String url = new StringBuilder(mContext.getResources()
                .getString(R.string.url_tsp_local)).append(
                mContext.getResources().getString(
                        R.string.url_route_opinioncommentadd)).toString();
        HttpEntityRequest<SetOpinionCommentBodyEntity> queryRequest = new HttpEntityRequest<SetOpinionCommentBodyEntity>();
        queryRequest.setBody(reqEntity);

        JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                Method.POST, url,
                queryRequest,
                new TypeReference<HttpEntityResponse<EmptyBody>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<EmptyBody> resBody) {
                        logger.d(new StringBuilder(
                                getClass().getSimpleName()).append("----")
                                .append(resBody.toString()).toString());
                        // Comparing from the literal side sends a null result code to the failure
                        // branch. For example, "0" reports success, while "1" passes the whole
                        // head on to the listener.
                        if ("0".equals(resBody.getHead().getResCode())) {
                            // 结果正常
                            mOnCommentAddListener.onCommentAddSuccess();
                        } else {
                            mOnCommentAddListener.onCommentAddFail(resBody
                                    .getHead());
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getClass().getSimpleName(), "onErrorResponse:"
                                + error.toString());
                        // A null head means no server head was parsed, for example after a timeout
                        // or a connection failure, so implementations must accept null.
                        mOnCommentAddListener.onCommentAddFail(null);
                    }
                });

        // The tag is the class's simple name, not a per-instance value. As a result, cancel on any
        // CommentAdd drops every pending request carrying that tag in this queue.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * onCommentAddFail receives the server head for a non-zero result code, or null when the
     * request failed before any head existed.
     */
    public interface OnCommentAddListener {
        void onCommentAddSuccess();

        void onCommentAddFail(ResponseHead head);
    }

    @Override
    public void cancel() {
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
}
