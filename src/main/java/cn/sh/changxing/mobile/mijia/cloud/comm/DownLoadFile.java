/*
 * Downloads a file as raw bytes. start builds the URL from two string resources, wraps the request
 * in an HttpEntityRequest and queues a JacksonFileRequest on the TYPE_SHARE queue. On success the
 * byte array goes straight to the listener; on any Volley error failure is reported with an empty
 * result code. The listener must be set before a response arrives, and cancel removes queued
 * requests by the TAG that start also sets.
 */
package cn.sh.changxing.mobile.mijia.cloud.comm;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommDownLoadFileRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonFileRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 文件下载
 */
public class DownLoadFile {
	private static MyLogger logger = MyLogger.getLogger("DownLoadFile");
	/**
	 * Used as the request tag by both start and cancel, so cancel finds the requests this class
	 * queued.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private Context mContext;
	private IDownLoadFileListener mDownLoadFileListener;

	public DownLoadFile(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE,
						1);
		mContext = context;
	}

	public DownLoadFile(Context context, IDownLoadFileListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE,
						1);
		mContext = context;
		mDownLoadFileListener = listener;
	}

	/**
	 * 设置接收数据监听器
	 **/
	public void setReqResultListener(IDownLoadFileListener listener) {
		mDownLoadFileListener = listener;
	}

	/**
	 * 文件下载
	 **/
	public void start(final CommDownLoadFileRequest req) {
		// 构造URL地址
		StringBuilder sb = new StringBuilder(mContext.getString(R.string.url_tsp_local));
		sb.append(mContext.getString(R.string.url_file_download));
		String url = sb.toString();

		// 构造报文体
		HttpEntityRequest<CommDownLoadFileRequest> reqEntity;
		reqEntity = new HttpEntityRequest<CommDownLoadFileRequest>();
		reqEntity.setBody(req);
		logger.d(reqEntity.toString());

		// 构造异步请求对象
		JacksonFileRequest jacksonRequest = new JacksonFileRequest(
				url,
				reqEntity,
				HttpUtils.getCommHttpHeader(mContext),
				new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						// The byte array is passed on without any length check, so an empty body
						// still reaches onDownLoadFileSuccess.
						logger.d("startDownLoadFile is called");
						mDownLoadFileListener
								.onDownLoadFileSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(getClass().getSimpleName(), "onErrorResponse:"
								+ error.toString());
						// A Volley error supplies no result code, so "" is passed and callers
						// cannot tell one kind of error from another.
						mDownLoadFileListener
								.onDownLoadFileFail("");
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	/**
	 * 取消网络请求
	 **/
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}

	/**
	 * 文件下载监听接口
	 **/
	public interface IDownLoadFileListener {
		/**
		 * 文件下载成功
		 **/
		public void onDownLoadFileSuccess(byte[] model);

		/**
		 * 文件下载失败
		 **/
		public void onDownLoadFileFail(String reslutCode);
	}
}
