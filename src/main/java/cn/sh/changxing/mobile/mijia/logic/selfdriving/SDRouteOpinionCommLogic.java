/*
 * Fetches one page of comments on a route opinion and reports the outcome by broadcast. getData
 * builds a request from account, opinion id, page size and timestamp, and starts it with this
 * object as the result listener. The success callback stores the total and the list, and the
 * failure callback stores the response head. Both send the same action with a "SUCCESS" or "FAIL"
 * extra, after which receivers read the stored values through the getters.
 */
package cn.sh.changxing.mobile.mijia.logic.selfdriving;

import android.content.Context;
import android.content.Intent;

import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteOpinionCommentList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.CommentEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetOpinionCommListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetOpinionCommListResBodyEntity;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 自驾详情--评论 逻辑
 */
public class SDRouteOpinionCommLogic implements GetRouteOpinionCommentList.OnGetOpinionCommListListener {
    private static MyLogger logger = MyLogger.getLogger(SDRouteOpinionCommLogic.class.getSimpleName());

    /**
     * Kept from the last successful reply that had a body; a null body or a failure leaves it
     * unchanged.
     */
    private int mTotal = 0;
    private List<CommentEntity> mCommList;
    /**
     * Set only on failure and never cleared, so after a later success it still holds the old
     * failure head.
     */
    private ResponseHead mResponseHead;

    private GetRouteOpinionCommentList mGetComm;

    private static SDRouteOpinionCommLogic mInstance = null;
    /**
     * Replaced on every getInstance call, so broadcasts go through the context passed most
     * recently.
     */
    private static Context mContext = null;

    public static SDRouteOpinionCommLogic getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new SDRouteOpinionCommLogic();
        }
        return mInstance;
    }

    /**
     * 启动逻辑层
     */
    public void getData(String accountId, String opinionId, int pageSize, String timeStamp) {
        // A fresh request object each call, with this singleton as its listener, so overlapping
        // requests report to the same fields.
        mGetComm = new GetRouteOpinionCommentList();
        // add 接口返回监听
        mGetComm.setReqResultListener(this);

        // Gives getCommentList an empty list, not null, before the first reply arrives.
        if (mCommList == null) {
            mCommList = new ArrayList<CommentEntity>();
        }

        // add 请求体
        GetOpinionCommListReqBodyEntity reqEntity = new GetOpinionCommListReqBodyEntity();
        reqEntity.setAccountId(accountId);
        reqEntity.setOpinionId(opinionId);
        // The request body carries page size as a string, for example 20 becomes "20".
        reqEntity.setPageSize(String.valueOf(pageSize));
        reqEntity.setTimeStamp(timeStamp);

        // add 启动接口请求
        mGetComm.startGetOpinionComment(reqEntity);
    }

    /**
     * 获取总条数
     */
    public int getTotal() {
        return mTotal;
    }

    /**
     * 获取结果集
     */
    public List<CommentEntity> getCommentList() {
        return mCommList;
    }

    /**
     * 获取HttpHead
     */
    public ResponseHead getResponseHead() {
        return mResponseHead;
    }

    @Override
    public void onGetOpinionCommListSuccess(GetOpinionCommListResBodyEntity opinionCommListEntity) {
        // The log line handles a null entity; with none, the comment list is emptied rather than
        // left holding the comments of an earlier opinion.
        logger.i("onGetOpinionCommListSuccess..."
                + (opinionCommListEntity == null ? "result is null" : "get result size is "
                        + opinionCommListEntity.getCommentList().size()));

        // The total arrives as a string and is parsed here. A non-numeric value throws
        // NumberFormatException before the list is stored or the broadcast is sent.
        if (opinionCommListEntity != null) {
            // 获取总条数
            mTotal = Integer.valueOf(opinionCommListEntity.getTotal());
            // 获取内容列表
            mCommList = opinionCommListEntity.getCommentList();
        } else {
            mCommList = new ArrayList<CommentEntity>();
        }

        // 获取Comment成功广播
        Intent intent = new Intent("cn.sh.cx.mobile.getCommentList.result");
        intent.putExtra("GETCOMMENT_RESULT", "SUCCESS");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onGetOpinionCommListFail(ResponseHead resHead) {
        mResponseHead = resHead;
        logger.i("onGetOpinionCommListFail...");

        // 获取Comment失败广播
        Intent intent = new Intent("cn.sh.cx.mobile.getCommentList.result");
        intent.putExtra("GETCOMMENT_RESULT", "FAIL");
        mContext.sendBroadcast(intent);
    }
}
