/*
 * Saves bitmaps as JPEG files, deletes files and checks for the current user's avatar file. The
 * head file path comes from LoginDataAdapter, built on the application instance. Save failures are
 * reported as a false return or only logged.
 */
package cn.sh.changxing.mobile.mijia.logic.login;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像等图片文件的保存和删除
 */
public class ImageFileLogic {
	private static final String TAG = "ImageFileLogic";

	/** 选择头像时拍照/选择的临时图片 */
	public static final String TEMP_PHOTO_FILE_PATH = Environment.getExternalStorageDirectory()
			+ "/headCache/temp_photo.jpg";

	/**
	 * 当前用户的头像文件是否存在
	 */
	public static boolean checkHeadPicExists() {
		LoginDataAdapter adapter = new LoginDataAdapter(CXApplication.getInstance());
		// Checks the path stored by LoginDataAdapter; it does not look at the file's content.
		return new File(adapter.getHeadFilePath()).exists();
	}

	/**
	 * 删除文件
	 * 
	 * @return 删除了文件时为true
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Directories and missing paths return false without trying to delete.
		return file.isFile() && file.delete();
	}

	/**
	 * 把图片以JPEG保存到指定路径(失败只记录日志)
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		// Same as saveBitmapEx but only logs a failure, for callers that do not need the result.
		if (!saveBitmapEx(bitmap, path)) {
			Log.e(TAG, "saveBitmap failed:" + path);
		}
	}

	/**
	 * 把图片以JPEG保存到指定路径，必要时创建目录
	 * 
	 * @return 保存成功时为true
	 */
	public static boolean saveBitmapEx(Bitmap bitmap, String path) {
		// Null input returns false before any file is touched.
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// The parent directory is created only when it is missing; a failed mkdirs stops the save.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 keeps full JPEG quality, unlike the quality 80 used in ImageLogic.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmapEx:" + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "saveBitmapEx close:" + e.getMessage());
				}
			}
		}
	}
}
