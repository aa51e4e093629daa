/*
 * Uploads one file to the server's upload address through a Volley queue obtained from
 * RequestQueueFactory. start wraps the request in an HttpEntityRequest and sends it with the file
 * as a FileUploadRequest. Its response listener runs after BaseResponseListener's sign-in check,
 * reports result code "0" as success along with the request's type and temId, and reports anything
 * else as failure. All callbacks share one listener field, which must be set by the constructor or
 * setReqResultListener before a response arrives. cancel drops the queued requests carrying the
 * class-name tag that start sets.
 */
package cn.sh.changxing.mobile.mijia.cloud.comm;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommUPLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CommUpLoadFileResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.FileUploadRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

import org.codehaus.jackson.type.TypeReference;

/***
 * file 文件上传通用
 */
public class CommUPLoadFileHttp {

	private static MyLogger logger = MyLogger.getLogger("CommUPLoadFileHttp");
	/**
	 * Used by cancel; it equals the simple class name that start sets on each request, so the two
	 * must stay in step.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private Context mContext;
	private IOnRespReceiveCommUPLoadFileListener mOnRespReceiveListener;

	public CommUPLoadFileHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(
						RequestQueueFactory.RequestQueueType.TYPE_SHARE,
						1);
		mContext = context;
	}

	public CommUPLoadFileHttp(Context context,
			IOnRespReceiveCommUPLoadFileListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(
						RequestQueueFactory.RequestQueueType.TYPE_SHARE,
						1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}

	/**
	 * 设置接收数据监听器
	 **/
	public void setReqResultListener(IOnRespReceiveCommUPLoadFileListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * 上传文件
	 **/
	public void start(final CommUPLoadFileRequest request, File file) {
		// 构造URL地址
		StringBuilder sb = new StringBuilder(mContext.getResources().getString(
				R.string.url_tsp_local));
		sb.append(mContext.getResources().getString(R.string.url_file_upload));
		String url = sb.toString();
		// The file must be non-null, since file.getPath() is called here before the request is
		// built.
		logger.i("-------------文件上传地址------:" + url + "======filePath===="
				+ file.getPath());

		// 构造报文体
		HttpEntityRequest<CommUPLoadFileRequest> reqEntity = new HttpEntityRequest<CommUPLoadFileRequest>();
		reqEntity.setBody(request);
		Log.d(TAG, reqEntity.toString());

		// 构造异步请求对象
		FileUploadRequest<HttpEntityResponse<CommUpLoadFileResponse>> jacksonRequest = new FileUploadRequest<HttpEntityResponse<CommUpLoadFileResponse>>(
				Request.Method.POST, url, reqEntity, file,
				new TypeReference<HttpEntityResponse<CommUpLoadFileResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<CommUpLoadFileResponse>>() {
					@Override
					public void onBaseResponse(
							HttpEntityResponse<CommUpLoadFileResponse> resp) {
						Log.d(TAG, resp.toString());
						ResponseHead resHead = (ResponseHead) resp.getHead();
						// Only the exact string "0" counts as success; the success callback also
						// gets type and temId from the original request, which is captured as
						// final for this purpose.
						if ("0".equals(resHead.getResCode())) {
							mOnRespReceiveListener.onUPLoadFileSuccess(
									resp.getBody(), request.getType(),
									request.getTemId());
						} else {
							mOnRespReceiveListener.onUPLoadFileFail(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// A Volley error carries no response head, so the failure callback
						// receives null and must handle that case.
						mOnRespReceiveListener.onUPLoadFileFail(null);
					}
				});
		jacksonRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(jacksonRequest);
	}

	/**
	 * 取消网络请求
	 **/
	public void cancel() {
		// Matches every request this class has added under its tag, not only the latest one.
		mRequestQueue.cancelAll(TAG);
	}

	/**
	 * 文件上传结果监听接口
	 **/
	public interface IOnRespReceiveCommUPLoadFileListener {
		/**
		 * 文件上传成功
		 * @param model
		 **/
		public void onUPLoadFileSuccess(CommUpLoadFileResponse model,
				String type, String temId);

		/**
		 * 文件上传失败
		 * @param head
		 **/
		public void onUPLoadFileFail(ResponseHead head);
	}
}
