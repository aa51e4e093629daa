/*
 * Sends a local file by POST to a given URL and fetches a bitmap from a URL, both through one
 * Volley request queue taken from RequestQueueFactory for the login queue type. Each outcome goes
 * to the single OnUploadImageListener set by setReqResultListener. Both kinds of request carry the
 * class's simple name as their tag, so cancelUploadImage drops pending uploads and image fetches
 * alike. The listener must be set before any request finishes, because every callback calls it
 * without a check.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.FileUploadRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.TspImageRequest;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

import org.codehaus.jackson.type.TypeReference;

public class UploadImage {
	
	/**
	 * Log tag for the success callbacks; the error callbacks log under the anonymous listener's
	 * own class name instead.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * The application instance, so this object holds no Activity; it is used for the common
	 * headers and is handed to the upload request.
	 */
	private Context mContext;
	private RequestQueue mRequestQueue;
	private OnUploadImageListener mOnUploadImageListener;
	
	public UploadImage() {
		mContext = CXApplication.getInstance();
		// The queue comes from the shared factory rather than being created here, so other users
		// of the same queue type share it with these requests.
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
	}
	
	public void setReqResultListener(OnUploadImageListener listener) {
		mOnUploadImageListener = listener;
	}
	
	/**
	 * Upload results and image-fetch results arrive through separate method pairs on the same
	 * listener, so one implementation must handle both flows.
	 */
	public interface OnUploadImageListener {
		void onUploadImageSuccess();
		void onUploadImageFail(ResponseHead responseHead);
		void onGetImageSuccess(Bitmap bitmap);
		void onGetImageFail();
	}
	
	public void startUploadImage(String url, String path) {
		UploadImageReq(url, path);
	}
	
	public void startGetImage(String urlStr) {
		getImageReq(urlStr);
	}
	
	/**
	 * Cancels by the shared class-name tag, so image fetches queued by startGetImage are cancelled
	 * too; Volley does not deliver responses for cancelled requests.
	 */
	public void cancelUploadImage() {
		mRequestQueue.cancelAll(getClass().getSimpleName().toString());
	}
	
	private void UploadImageReq(String url, String path) {
		HttpEntityRequest<EmptyBody> httpEntityRequest = new HttpEntityRequest<EmptyBody>();
		
		File file = new File(path);
		
		// When the file does not exist, nothing is queued and no listener method is called, so the
		// caller gets no result at all.
		if(file.exists()) {
		FileUploadRequest<HttpEntityResponse<EmptyBody>> mPostRequest = new FileUploadRequest<HttpEntityResponse<EmptyBody>>(Method.POST, 
					url,
					httpEntityRequest, 
					file, 
					new TypeReference<HttpEntityResponse<EmptyBody> >(){},
					HttpUtils.getCommHttpHeader(mContext),
					mContext,
					new BaseResponseListener<HttpEntityResponse<EmptyBody>> () {

						@Override
						public void onBaseResponse(
								HttpEntityResponse<EmptyBody> response) {
							Log.d(TAG, "uploadImageTest" + response.toString());
							// Success is judged only by the response head's result code being the
							// string "0"; any other code, including null, is reported as failure
							// with the head attached.
							if("0".equals(response.getHead().getResCode())) {
								mOnUploadImageListener.onUploadImageSuccess();
							}else {
								mOnUploadImageListener.onUploadImageFail(response.getHead());
							}
								
							
						}
						
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());
							// Transport or parse errors pass a null head, so onUploadImageFail
							// must handle both a real head and null.
							mOnUploadImageListener.onUploadImageFail(null);
						}
				
			});
		// The tag must match the one cancelUploadImage uses, or this request could not be
		// cancelled.
		mPostRequest.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(mPostRequest);
		}
	}
	
	private void getImageReq(String urlStr) {
		HttpEntityRequest<EmptyBody> httpEntityRequest = new HttpEntityRequest<EmptyBody>();
		
		TspImageRequest request = new TspImageRequest(urlStr,
				httpEntityRequest,
				HttpUtils.getCommHttpHeader(mContext), 
				 new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						Log.d(TAG, "getImageTest is called");
						mOnUploadImageListener.onGetImageSuccess(bitmap);
					}
				}, 
				0,
				0,
				Config.ARGB_8888,
				new Response.ErrorListener()     
	             {  
	                 @Override  
	                 public void onErrorResponse(VolleyError error) 
	                 {  
	                	 Log.d(this.getClass().getSimpleName(), "onErrorResponse:" + error.toString());  
	                	 mOnUploadImageListener.onGetImageFail();
	                 }  
	             }
		);
		// With caching off, every startGetImage call goes to the network and never returns a
		// cached bitmap.
		request.setShouldCache(false);
		request.setTag(getClass().getSimpleName().toString());
		mRequestQueue.add(request);
	}

}
