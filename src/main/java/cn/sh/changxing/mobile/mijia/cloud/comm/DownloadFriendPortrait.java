/*
 * Fetches a friend's portrait as raw bytes from the server on the TYPE_LOGIN queue.
 * startDownLoadFile wraps the request entity, then queues an uncached JacksonFileRequest tagged
 * with the class name. Results go to the single listener: a null or empty body and any Volley
 * error both go to onDownLoadFileFail, and a non-empty body goes to onDownLoadFileSuccess. cancel,
 * the BaseLogic override, removes queued requests carrying that same tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.comm;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.DownloadFriendPortraitReq;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonFileRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 向Tsp请求下载好友头像
 */
public class DownloadFriendPortrait extends BaseLogic {
	private static MyLogger logger = MyLogger.getLogger(DownloadFriendPortrait.class.getSimpleName());
	private RequestQueue mRequestQueue;
	private Context mContext;
	/**
	 * No constructor takes this listener, so setReqResultListener must be called before a response
	 * to startDownLoadFile arrives.
	 */
	private OnDownLoadFileListener mOnDownLoadFileListenerr;

	public DownloadFriendPortrait(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(
						RequestQueueFactory.RequestQueueType.TYPE_LOGIN,
						1);
		mContext = context;
	}

	/**
	 * 设置接收数据监听器
	 **/
	public void setReqResultListener(OnDownLoadFileListener listener) {
		mOnDownLoadFileListenerr = listener;
	}

	/***
	 * 发送获取好友头像请求（异步）
	 **/
	public void startDownLoadFile(final DownloadFriendPortraitReq reqEntity) {
		// 构造URL地址
		StringBuilder sb;
		sb = new StringBuilder(mContext.getResources().getString(
				R.string.url_tsp_local));
		sb.append(mContext.getResources().getString(
				R.string.url_down_friend_portrait));
		String url = sb.toString();

		// 构造报文体
		HttpEntityRequest<DownloadFriendPortraitReq> requestEntity = new HttpEntityRequest<DownloadFriendPortraitReq>();
		requestEntity.setBody(reqEntity);
		logger.d("获取好友头像请求：" + requestEntity.toString());

		// 构造异步请求对象
		JacksonFileRequest jacksonRequest = new JacksonFileRequest(url,
				requestEntity, HttpUtils.getCommHttpHeader(mContext),
				new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						logger.d(reqEntity.getAccountId()+"   获取好友像应答：" + response);
						// A null or zero-length body is logged as needing no update, yet it is
						// reported through the same onDownLoadFileFail as a network error, so the
						// listener cannot tell the two apart.
						if(response == null || response.length <= 0){
							logger.d(reqEntity.getAccountId()+"   获取好友头像不需要更新");
							mOnDownLoadFileListenerr.onDownLoadFileFail();
						} else{
							mOnDownLoadFileListenerr.onDownLoadFileSuccess(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:"
								+ error.toString());
						mOnDownLoadFileListenerr.onDownLoadFileFail();
					}
				});
		// Caching is turned off, so each call goes to the server instead of being answered from
		// Volley's cache.
		jacksonRequest.setShouldCache(false);
		// getClass() here is the outer class, so this tag is the same string that cancel uses; the
		// two must change together.
		jacksonRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(jacksonRequest);
	}

	/**
	 * 取消网络请求
	 **/
	@Override
	public void cancel() {
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}

	/**
	 * 头像下载监听接口
	 **/
	public interface OnDownLoadFileListener {

		/**
		 * 头像下载失败
		 **/
		public void onDownLoadFileFail();

		/**
		 * 头像下载成功
		 * @param response
		 **/
		public void onDownLoadFileSuccess(byte[] response);
	}
}
