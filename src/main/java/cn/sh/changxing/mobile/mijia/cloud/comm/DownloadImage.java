/*
 * Downloads an image from the file-download address and decodes it to a Bitmap with a
 * TspImageRequest on the TYPE_LOGIN queue. Both startDownLoadFile overloads build the same URL and
 * request body. One carries row, index and fileId through to the success callback and decodes as
 * ARGB_8888; the other reports -1, -1 and an empty fileId and decodes as RGB_565. Both turn off
 * caching, tag the request with the class name, and send any Volley error to onDownLoadFileFail;
 * cancel removes all requests with that tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.comm;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.entity.DownloadReqEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.TspImageRequest;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/***
 * 向Tsp请求下载图片
 */
public class DownloadImage extends BaseLogic {
	private static MyLogger logger = MyLogger.getLogger(DownloadImage.class.getSimpleName());
	private RequestQueue mRequestQueue;
	private Context mContext;
	private OnDownLoadFileListener mOnDownLoadFileListenerr;

	public DownloadImage(Context context) {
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
	 * 车邻好友时传此方法
	 **/
	public void startDownLoadFile(final int row, final int index,
			final String fileId, DownloadReqEntity reqEntity) {
		// 构造URL地址
		StringBuilder sb = new StringBuilder();
		sb.append(mContext.getResources().getString(R.string.url_tsp_local));
		sb.append(mContext.getResources().getString(R.string.url_file_download));
		String url = sb.toString();

		// 构造报文体
		HttpEntityRequest<DownloadReqEntity> requestEntity = new HttpEntityRequest<DownloadReqEntity>();
		requestEntity.setBody(reqEntity);

		// 构造异步请求对象
		TspImageRequest irequest = new TspImageRequest(url, requestEntity,
				HttpUtils.getCommHttpHeader(mContext),
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						logger.d("获取图片成功");
						mOnDownLoadFileListenerr.onDownLoadFileSuccess(row,
								index, fileId, bitmap);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("获取图片失败:" + error.toString());
						mOnDownLoadFileListenerr.onDownLoadFileFail();
					}
				});
		irequest.setShouldCache(false);
		irequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(irequest);
	}

	/***
	 * 发送获取图片请求
	 **/
	public void startDownLoadFile(DownloadReqEntity reqEntity) {
		// 构造URL地址
		StringBuilder sb = new StringBuilder();
		sb.append(mContext.getResources().getString(R.string.url_tsp_local));
		sb.append(mContext.getResources().getString(R.string.url_file_download));
		String url = sb.toString();

		// 构造报文体
		HttpEntityRequest<DownloadReqEntity> requestEntity = new HttpEntityRequest<DownloadReqEntity>();
		requestEntity.setBody(reqEntity);

		logger.d("发送获取图片请求：" + requestEntity.toString());

		// 构造异步请求对象
		TspImageRequest irequest = new TspImageRequest(url, requestEntity,
				HttpUtils.getCommHttpHeader(mContext),
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						logger.d("获取图片成功");
						// The values -1, -1 and an empty fileId let a listener shared with the
						// row/index overload tell which form produced the bitmap.
						mOnDownLoadFileListenerr.onDownLoadFileSuccess(-1, -1,
								"", bitmap);
					}
				}, 0, 0,Bitmap.Config.RGB_565 , new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("获取图片失败:" + error.toString());
						mOnDownLoadFileListenerr.onDownLoadFileFail();
					}
				});
		irequest.setShouldCache(false);
		irequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(irequest);
	}

	/**
	 * 取消网络请求
	 **/
	@Override
	public void cancel() {
		// Both overloads tag their requests with the same outer class name, so this cancels
		// requests from either one.
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}

	/**
	 * 图片下载监听接口
	 **/
	public interface OnDownLoadFileListener {

		/**
		 * 车邻好友时传入
		 * @param row
		 * 
		 * @param index
		 *
		 * @param fileId
		 **/
		public void onDownLoadFileSuccess(int row, int index, String fileId,
				Bitmap bitmap);

		public void onDownLoadFileFail();

	}
}
