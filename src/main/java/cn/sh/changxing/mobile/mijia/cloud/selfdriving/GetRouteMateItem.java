/*
 * Posts a caller-built request entity to the url_mate_teaminfoget endpoint and decodes the reply
 * as a Team, handing it to one registered listener. startGetRouteMateItem joins two string
 * resources into the URL, wraps the entity, and queues a JacksonRequest. The response handler
 * reads the body first, then forwards it only if the head's result code is "0"; otherwise it
 * forwards the head. Volley errors report failure with a null head. cancel() uses the same
 * class-name tag as submission to drop pending requests.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteMateItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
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

public class GetRouteMateItem extends BaseLogic {

    private static MyLogger logger = MyLogger.getLogger(GetRouteMateItem.class.getSimpleName());

    private Context mContext = CXApplication.getInstance();

    /**
     * Built from mContext, which is why that field is declared, and therefore initialized, first.
     */
    private RequestQueue mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SELFDRIVING, 1);

    /**
     * One listener per instance; it is replaced on each set, and both callbacks call it without a
     * null check, so it must be registered before starting.
     */
    private OnGetRouteMateItemListener mOnGetRouteMateItemListener;

    public void setReqResultListener(OnGetRouteMateItemListener onGetRouteMateItemListener) {
        this.mOnGetRouteMateItemListener = onGetRouteMateItemListener;
    }

    /**
     * 获取车友信息接口
     */

    public void startGetRouteMateItem(GetRouteMateItemReqBodyEntity reqEntity) {

        // The base address and the endpoint path are appended back to back, so the resources must
        // supply any slash between them.
        StringBuilder url = new StringBuilder();
        url.append(mContext.getResources().getString(R.string.url_tsp_local));
        url.append(mContext.getResources().getString(R.string.url_mate_teaminfoget));

        // 封装请求头与请求体
        HttpEntityRequest<GetRouteMateItemReqBodyEntity> queryRequest = new HttpEntityRequest<GetRouteMateItemReqBodyEntity>();
        // The caller's entity becomes the request body as is; this class adds no fields of its
        // own.
        queryRequest.setBody(reqEntity);

        // The TypeReference tells Jackson to decode the payload as HttpEntityResponse of Team, the
        // same type the success callback receives.
        JacksonRequest<HttpEntityResponse<Team>> jacksonRequest = new JacksonRequest<HttpEntityResponse<Team>>(
                Request.Method.POST,
                url.toString(),
                queryRequest,
                new TypeReference<HttpEntityResponse<Team>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<Team>>() {
                    @Override
                    public void onBaseResponse(HttpEntityResponse<Team> getRouteBody) {

                        logger.d(getClass().getSimpleName() + "----" + getRouteBody.toString());
                        // Read before the result code is checked, but passed on only in the
                        // success branch; on failure the body is ignored.
                        Team routeMate = getRouteBody.getBody();

                        // Exactly "0" means success, and the literal-first equals keeps a null
                        // resCode out of a NullPointerException by sending it to the failure
                        // branch.
                        if ("0".equals(getRouteBody.getHead().getResCode())) {
                            mOnGetRouteMateItemListener.onGetRouteMateItemSuccess(routeMate);
                        } else {
                            mOnGetRouteMateItemListener.onGetRouteMateItemFail(getRouteBody.getHead());
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getClass().getSimpleName(), "onErrorResponse:" + error.toString());
                        // A null head distinguishes a Volley failure, where no server reply was
                        // read, from a server error code, where the head is passed.
                        mOnGetRouteMateItemListener.onGetRouteMateItemFail(null);
                    }
                }
        );

        // Tag is the outer class's simple name, the same value that cancel() uses.
        jacksonRequest.setTag(getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    // 获取车友信息回调
    public interface OnGetRouteMateItemListener {
        public void onGetRouteMateItemSuccess(Team body);

        public void onGetRouteMateItemFail(ResponseHead head);
    }

    @Override
    public void cancel() {
        // Removes all requests in this queue that carry the tag, not only the latest one.
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
}
