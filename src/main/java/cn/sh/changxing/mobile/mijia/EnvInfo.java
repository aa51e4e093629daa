/*
 * Keeps one shared set of storage folder paths and service settings for the app. The first
 * getInstance call runs initFolder, which picks a base folder on mounted external storage or else
 * in the app's cache dir. It then derives the sub-folder paths from that base and creates them,
 * and the getters return those strings. The application context is held separately and stays null
 * until setAppContext is called.
 */
package cn.sh.changxing.mobile.mijia;

import android.content.Context;
import android.os.Environment;

import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.io.File;

public class EnvInfo
{
	//Environment Information
	protected static final String BAIDU_PLACE_SEARCH_WEB_API_AK="YOUR_BAIDU_AK";
	protected static final String POI_NAME_REMIND_HOTWORDS_WEB_API_URL="http://api.map.baidu.com/place/v2/suggestion?";
	public static final String NEW_VERSION_PACKAGE_TEM_NAME = "mijia_update.temp";
	public static final String NEW_VERSION_PACKAGE_NAME = "mijia_update.apk";
	
	//Environment Information Data
	private String mBaiduPlaceSearchWebApiAk = BAIDU_PLACE_SEARCH_WEB_API_AK;
	private String mPoiNameRemindHotwordsWebApiURL = POI_NAME_REMIND_HOTWORDS_WEB_API_URL;
	
	//Environment Information Management
	private volatile boolean mIsUsingSqlLiteDbFileNonProtectedFolderPath = false;
	private String mSqlLiteDbFileNonProtectedFolderPath;
	
	private static EnvInfo mEnvInfoInst;
	private String mBasePath;
	private String mCachePath;
	private String mDataPath;
	private String mSharePath;
	private String mCameraPath;
	private String mSoundFilePath;
	private String mSnapShotMapPath;
	private Context mAppContext;

	public String getmSoundFilePath() {
		return mSoundFilePath;
	}

	public String getmSnapShotMapPath() {
		return mSnapShotMapPath;
	}
	public void setmSnapShotMapPath(String mSnapShotMapPath) {
		this.mSnapShotMapPath = mSnapShotMapPath;
	}

	public String getmCameraPath() {
		return mCameraPath;
	}

	public void setmCameraPath(String mCameraPath) {
		this.mCameraPath = mCameraPath;
	}

	/**
	 * Builds the paths and creates the folders right away. If there is no mounted SD card, the
	 * folders are under the application's cache dir.
	 */
	private EnvInfo()
	{
		initFolder();
	}
	
	/**
	 * If construction throws, the error is printed, null is returned and the field stays null, so
	 * the next call tries again. synchronized stops two threads from building two instances.
	 */
	public static synchronized EnvInfo getInstance()
	{
		try
		{
			if(null == mEnvInfoInst)
				mEnvInfoInst = new EnvInfo();
		}
		catch(Exception ex)
		{
			System.err.println("Exception:"+ex.getMessage());
			ex.printStackTrace();
		}
		
		return mEnvInfoInst;
	}
	
	public Context getAppContext() {
		return mAppContext;
	}

	public void setAppContext(Context mAppContext) {
		this.mAppContext = mAppContext;
	}
	
	public boolean isUsingSqlLiteDbFilePath()
	{
		return mIsUsingSqlLiteDbFileNonProtectedFolderPath;
	}
	
	public String getSqlLiteDbFilePath()
	{
		return mSqlLiteDbFileNonProtectedFolderPath;
	}
	
	public String getBaiduPlaceSearchWebApiAk()
	{
		return mBaiduPlaceSearchWebApiAk;
	}
	
	public String getPoiNameRemindHotwordsWebApiURL()
	{
		return mPoiNameRemindHotwordsWebApiURL;
	}
	
	/**
	 * Only the exact mounted state counts. Read-only media report a different state and give
	 * false, which sends the folders to the cache dir.
	 */
	public static boolean checkSDCard()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}else{
			return false;
		}
	}
	
	private void initFolder() {
		// For example, with external root R the base is R/.mijia, the cache is R/.mijia/cahce and
		// the data folder is R/.mijia/data. The four later paths hang off the same base.
		if(checkSDCard()){
			mBasePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + ".mijia";
			
			mCachePath = mBasePath + File.separator + "cahce";
			mDataPath = mBasePath + File.separator + "data";
		}else{
			// The instance is built before setAppContext can be called, so the application itself
			// gives the cache dir.
			mBasePath = CXApplication.getInstance().getCacheDir().getAbsolutePath();
			
			mCachePath = mBasePath + File.separator + "cahce";
			mDataPath = mBasePath + File.separator + "data";
		}
		mSharePath = mBasePath + File.separator + "share";
		mCameraPath = mBasePath + File.separator + "cameraphoto";
		mSoundFilePath = mBasePath + File.separator + "sound";
		mSnapShotMapPath = mBasePath + File.separator + "snapshotmap";
		// Folders are created only here, at construction. A path changed later through a setter is
		// not created.
		FileUtils.createFolder(mBasePath,false);
		FileUtils.createFolder(mCachePath,false);
		FileUtils.createFolder(mDataPath,false);
		FileUtils.createFolder(mSharePath,false);
		FileUtils.createFolder(mCameraPath,false);
		FileUtils.createFolder(mSoundFilePath,false);
		FileUtils.createFolder(mSnapShotMapPath,false);
	}

	public String getmCachePath() {
		return mCachePath;
	}
	public String getmDataPath() {
		return mDataPath;
	}

	public String getmSharePath() {
		return mSharePath;
	}
	
	public void setmSharePath(String path) {
		this.mSharePath = path;
	}
	
	/**
	 * Reads the cache path through the singleton rather than through this. For fileId 42 the
	 * result is <cache>/42.jpg. No folder is created and no file is checked.
	 */
	public String getCacheFilePath(String fileId) {
		String path = EnvInfo.getInstance().getmCachePath() + File.separator
				+ fileId + ".jpg";
		return path;
	}
	
	/**
	 * Both JSON paths sit directly in the cache folder.
	 */
	public String getHomeADPath()
	{
		return mCachePath + File.separator + "home_ad.json";
	}
	
	public String getHomeRecommendPath()
	{
		return mCachePath + File.separator + "home_recommend.json";
	}
}
