/*
 * Fetches advertisement data for either the startup or the home-page slot, downloads each listed
 * picture into the app's files directory, and serves saved pictures back with their click-through
 * links. startAdvertisementInfoReq posts the locally stored version. A successful response with an
 * update flag of 1 starts one image request per listed picture order. Each saved image stores its
 * link and bumps a shared counter; when the counter reaches the list size, the new version is
 * stored and the listener fires. File names and preference keys both carry the slot name, so the
 * two slots keep separate pictures and settings.
 */
package cn.sh.changxing.mobile.mijia.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementBodyEntity;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementInfo;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementReqImageEntity;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementReqInfoEntity;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.logic.login.ImageFileLogic;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.mobile.mijia.utils.image.ImageLoader;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.TspImageRequest;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class Advertisement {
	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private AdvPreference mAdvPreference;
	private Advertisement.ADV_TYPE mType;
	private RequestQueue mRequestQueue;
	private AdvertisementBodyEntity mAdvBodyEntity;

	private DownloadCompleteListener mDownloadComplete;
	/**
	 * Counts images saved on this instance and is only ever incremented; updateAdvPreference
	 * compares it with the picture-list size to spot the end of a batch.
	 */
	private int mDownImageCount = 0;

	public Advertisement(Context cx, Advertisement.ADV_TYPE type) {
		mType = type;
		mContext = cx;
		mAdvPreference = new AdvPreference(cx);
		mRequestQueue = RequestQueueFactory.getInstance(cx).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SETTING, 1);
	}

	public void setOnDownloadCompleteListener(DownloadCompleteListener l) {
		mDownloadComplete = l;
	}

	/**
	 * Reads the saved file for the index and its stored link; indexes 0 to 2 without a saved file
	 * return bundled images with a fixed link. Returns null when there is no context, the file is
	 * missing or it cannot be decoded.
	 */
	public AdvertisementInfo getAdvertisementInfo(int index, int width, int height) {
		AdvertisementInfo info = null;
		if (mContext != null) {
			// Whether a file is saved for this index decides the fallback: indexes 0 to 2 with no
			// file use drawables, and indexes 1 and 2 share the same drawable.
			boolean saved = FileUtils.isFileExists(getPicSavePathName(index));
			if (index == 0 && !saved) {
				info = new AdvertisementInfo();
				Bitmap data = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_main_viewpager_demo1);
				info.mBmp = data;
				info.mLinkUrl = "http://www.baidu.com";
			} else if (index == 1 && !saved) {
				info = new AdvertisementInfo();
				Bitmap data = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_main_viewpager_demo2);

				info.mBmp = data;
				info.mLinkUrl = "http://www.baidu.com";
			} else if (index == 2 && !saved) {
				info = new AdvertisementInfo();
				Bitmap data = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_main_viewpager_demo2);
				info.mBmp = data;
				info.mLinkUrl = "http://www.baidu.com";
			} else {
				// Reached for any index above 2, or for any index whose file exists, so the
				// existence check is repeated here.
				String path = getPicSavePathName(index);
				if (FileUtils.isFileExists(path)) {
					Bitmap bmp = null;
					// Both sizes must be nonzero to get a thumbnail decode; for example, width 720
					// with height 0 decodes the file at full size.
					if (width != 0 && height != 0) {
						bmp = ImageLoader.getInstance().decodeThumbBitmapForFile(path, width, height, true);
					} else {
						bmp = BitmapFactory.decodeFile(path);
					}

					if (bmp != null) {
						// The link comes from preferences and is null if none was stored for this
						// index.
						String linkUrl = mAdvPreference.getUrl(index);
						info = new AdvertisementInfo();
						info.mBmp = bmp;
						info.mLinkUrl = linkUrl;
					}

				}
			}
		}
		return info;
	}

	/**
	 * If there is no context the address is null, and the overload below returns without sending
	 * anything.
	 */
	public void startAdvertisementInfoReq() {
		String url = getAdvAddr();
		startAdvertisementInfoReq(url);
	}

	public void startAdvertisementInfoReq(final String url) {
		if (url == null || url.isEmpty())
			return;
		AdvertisementReqInfoEntity advInfo = new AdvertisementReqInfoEntity();
		// The stored version goes in the body, or "0.0.0" when none has been saved yet.
		advInfo.setVersion(mAdvPreference.getVersion());

		HttpEntityRequest<AdvertisementReqInfoEntity> advInfoRequest = new HttpEntityRequest<AdvertisementReqInfoEntity>();
		advInfoRequest.setBody(advInfo);

		JacksonRequest<HttpEntityResponse<AdvertisementBodyEntity>> advertisementRequest = new JacksonRequest<HttpEntityResponse<AdvertisementBodyEntity>>(
				Request.Method.POST, url, advInfoRequest,
				new TypeReference<HttpEntityResponse<AdvertisementBodyEntity>>() {
					// a empty override for get TypeReference sub class
					// name
				}, HttpUtils.getCommHttpHeader(mContext), mContext, //
				new BaseResponseListener<HttpEntityResponse<AdvertisementBodyEntity>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<AdvertisementBodyEntity> queryBody) {
						// A fresh entity replaces the previous one on every response, even a
						// failed one. updateAdvPreference later reads the picture list from
						// whichever response came last.
						mAdvBodyEntity = new AdvertisementBodyEntity();
						if ("0".equals(queryBody.getHead().getResCode())) {
							mAdvBodyEntity.setUpdateFlg(queryBody.getBody().getUpdateFlg());
							mAdvBodyEntity.setVersion(queryBody.getBody().getVersion());
							mAdvBodyEntity.setPicList(queryBody.getBody().getPicList());
							downLoadImage(mAdvBodyEntity);
						} else {
							Log.d(TAG, "startAdvertisementInfoReq onResponse:" + queryBody.getHead().getResMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "startAdvertisementInfoReq onErrorResponse");
						error.printStackTrace();
					}
				});

		// The tag combines the class name and the slot, and cancelAdvertisement matches on it.
		advertisementRequest.setTag(TAG + mType.toString());

		mRequestQueue.add(advertisementRequest);
	}

	private void downLoadImage(AdvertisementBodyEntity body) {
		if (body != null) {
			// Only a flag of exactly 1 starts downloads; any other value only logs.
			if (body.getUpdateFlg() != 1) {
				// not to do anything
				Log.i(TAG, "UPDATE_FLG_NOT_UPDATE");
			} else {
				String advImageUrl = getPicDownAddr();
				ArrayList<AdvertisementBodyEntity.PicInfo> list = body.getPicList();
				for (AdvertisementBodyEntity.PicInfo picInfo : list) {
					// Every download uses the same image address, and the picture order in the
					// body selects which picture comes back.
					startDownloadAdvImage(advImageUrl, picInfo.picOrder);
				}
			}
		}
	}

	private String getAdvAddr() {
		if (mContext == null) {
			return null;
		}

		String url_tsp_local = mContext.getResources().getString(R.string.url_tsp_local);
		String url = null;
		// The address is a shared base string plus a slot path. The home-page type gets the home
		// path, and every other type gets the startup path.
		if (mType == ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE) {
			url = url_tsp_local
					+ mContext.getResources().getString(R.string.url_advertisement_home_info);
		} else {
			url = url_tsp_local
					+ mContext.getResources().getString(R.string.url_advertisement_startup_info);
		}

		return url;
	}

	private String getPicDownAddr() {
		if (mContext == null) {
			return null;
		}

		String url_tsp_local = mContext.getResources().getString(R.string.url_tsp_local);
		String url = null;
		// Same choice as getAdvAddr, but with the image paths.
		if (mType == ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE) {
			url = url_tsp_local
					+ mContext.getResources().getString(R.string.url_advertisement_home_img);
		} else {
			url = url_tsp_local
					+ mContext.getResources().getString(R.string.url_advertisement_startup_img);
		}

		return url;
	}

	/**
	 * picOrder must parse as an integer, because Integer.valueOf throws NumberFormatException on
	 * any other text in both the callback and setSequence.
	 */
	private void startDownloadAdvImage(String url, final String picOrder) {
		AdvertisementReqImageEntity advReqEntity = new AdvertisementReqImageEntity();
		advReqEntity.setPicOrder(picOrder);

		HttpEntityRequest<AdvertisementReqImageEntity> imageRequest = new HttpEntityRequest<AdvertisementReqImageEntity>();
		imageRequest.setBody(advReqEntity);

		TspImageRequest irequest = new TspImageRequest(url, //
				imageRequest, //
				HttpUtils.getCommHttpHeader(mContext), //
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						// The picture order doubles as the file index, so order "2" in the startup
						// slot saves to Advertisement/ADVERTISEMENT_TYPE_STARTUP2.jpg, which
						// getAdvertisementInfo(2) reads back.
						String picPath = getPicSavePathName(Integer.valueOf(picOrder));
						// Only a successful save records the link and counts toward completion.
						if (ImageFileLogic.saveBitmapEx(bitmap, picPath)) {
							updateAdvPreference(picOrder);
						} else {
							Log.d(TAG, "saveBitmapEx error");
						}
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "startDownloadAdvImage error");
						error.printStackTrace();
					}
				});

		// Caching is off, and the request sequence is set to the picture order.
		irequest.setShouldCache(false);
		irequest.setSequence(Integer.valueOf(picOrder));
		mRequestQueue.add(irequest);
	}

	private void updateAdvPreference(String picOrder) {
		int index = Integer.valueOf(picOrder);
		String strLinkUrl = null;
		// The link is looked up at the list position equal to the picture order, and an order
		// outside the list stores a null link.
		if (index >= 0 && index < mAdvBodyEntity.getPicList().size()) {
			strLinkUrl = mAdvBodyEntity.getPicList().get(index).linkUrl;
		}
		mAdvPreference.setUrl(index, strLinkUrl);
		mDownImageCount++;
		// With a three-picture list, the third successful save makes the count 3, which equals the
		// size. The version is then saved and the listener receives 3.
		if (mDownImageCount == mAdvBodyEntity.getPicList().size()) {
			Log.d(TAG, "updateAdvPreference count" + mDownImageCount + "size:"
					+ mAdvBodyEntity.getPicList().size());
			// The version is written only after the full batch is saved, so a partly failed batch
			// keeps the old version for the next request.
			mAdvPreference.setVersion(mAdvBodyEntity.getVersion());
			if (mDownloadComplete != null) {
				mDownloadComplete.onDownloadComplete(mDownImageCount);
			}
		}
	}

	  private String getPicSavePath() {
	     if (mContext == null) {
	         return null;
	     }
	
	     // Pictures live in an "Advertisement" folder under internal storage, which is created on
	     // first use.
	     String path = mContext.getFilesDir().getAbsolutePath() + File.separator + "Advertisement";
	     File temFile = new File(path);
	     if (!temFile.exists()) {
	         temFile.mkdirs();
	      }
	
	     return temFile.getAbsolutePath(); 
	}

	private String getPicSavePathName(int index) {
		String path = getPicSavePath();
		return getSavePicPathName(path, index);
	}

	private String getSavePicPathName(String path, int index) {
		// Returns null when no directory is available; otherwise, for example,
		// .../Advertisement/ADVERTISEMENT_TYPE_HOME_PAGE0.jpg.
		return (path == null || path.isEmpty()) ? null : path + File.separator + mType.name()
				+ String.valueOf(index) + ".jpg";

	}

	public boolean isExistAdvertisement() {
		// True only once a version other than the default has been stored, which happens after a
		// complete batch.
		return (mAdvPreference == null) ? false : mAdvPreference.isExistVersion();
	}

	public void cancelAdvertisement() {
		// Only requests carrying this tag are cancelled; the image requests built above set no
		// tag.
		mRequestQueue.cancelAll(TAG + mType.toString());
	}

	public interface DownloadCompleteListener {
		public void onDownloadComplete(int count);
	}

	/**
	 * Stores per-slot links and the version in one shared preference file, and builds its keys
	 * from the outer slot type.
	 */
	class AdvPreference {
		private static final String URL_LIST_FILE_PREFERENCE_NAME = "list_url_file";
		private static final String DEF_VERSION = "0.0.0";
		private SharedPreferenceHelper mSharedPreferenceHelper;

		public AdvPreference(Context cx) {
			mSharedPreferenceHelper = new SharedPreferenceHelper(cx, URL_LIST_FILE_PREFERENCE_NAME);
		}

		public boolean isExistVersion() {
			String version = getVersion();
			// The default "0.0.0" counts as "no advertisement saved".
			return (version.equals(DEF_VERSION)) ? false : true;
		}

		public String getVersion() {
			String key = getVersionKey();
			return mSharedPreferenceHelper.getStringValue(key, DEF_VERSION);
		}

		public void setVersion(String version) {
			String key = getVersionKey();
			// Locking on this instance only orders writes made through it.
			synchronized (this) {
				mSharedPreferenceHelper.setStringValue(key, version);
			}
		}

		public String getUrl(int index) {
			String key = getUrlKey(index);
			return mSharedPreferenceHelper.getStringValue(key, null);
		}

		public void setUrl(int index, String url) {
			String key = getUrlKey(index);
			synchronized (this) {
				mSharedPreferenceHelper.setStringValue(key, url);
			}
		}

		private String getUrlKey(int index) {
			// For example, index 1 in the startup slot gives "ADVERTISEMENT_TYPE_STARTUP_url_1".
			return mType.name() + "_" + "url_" + String.valueOf(index);
		}

		private String getVersionKey() {
			return mType.name() + "_" + "version";
		}
	}

	public static enum ADV_TYPE {
		ADVERTISEMENT_TYPE_STARTUP,

		ADVERTISEMENT_TYPE_HOME_PAGE
	}
}
