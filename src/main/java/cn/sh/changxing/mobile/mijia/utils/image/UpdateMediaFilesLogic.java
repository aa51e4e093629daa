/*
 * Scans the media store for images, groups their paths by the name of the folder that holds them
 * and publishes one summary bean per folder. updateFiles marks a scan as running and tells
 * listeners it has started on the caller's thread; a new thread then queries, rebuilds both
 * results and replaces the shared fields before clearing the flag and reporting the end on that
 * background thread. Readers see the previous results until the replacement, and references they
 * already hold keep pointing at the old collections.
 */
package cn.sh.changxing.mobile.mijia.utils.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片的扫描：按所在文件夹分组，扫描结束后通知监听者。
 */
public class UpdateMediaFilesLogic {
	private static MyLogger logger = MyLogger.getLogger("UpdateMediaFilesLogic");

	private static UpdateMediaFilesLogic mInstance;

	/** 文件夹名称 -> 其中图片的路径(新的在前) */
	private HashMap<String, List<String>> mGroupMap = new HashMap<String, List<String>>();

	private List<ImageBean> mImageBeanList = new ArrayList<ImageBean>();

	/**
	 * Guarded by this object's lock; notifyListeners iterates a copy.
	 */
	private final List<OnUpdateFileListener> mListeners = new ArrayList<OnUpdateFileListener>();

	/** 正在扫描(结果还未更新完) */
	private volatile boolean mIsFileNeedUpdate;

	public static synchronized UpdateMediaFilesLogic getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateMediaFilesLogic();
		}
		return mInstance;
	}

	/**
	 * 扫描结束通知
	 */
	public interface OnUpdateFileListener {
		/**
		 * @param isOver true:扫描结束 false:扫描开始
		 */
		public void fileScanState(boolean isOver);
	}

	public synchronized void addUpdateFileListener(OnUpdateFileListener listener) {
		// Duplicates are detected by equals, so a listener added twice is notified once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void removeUpdateFileListener(OnUpdateFileListener listener) {
		mListeners.remove(listener);
	}

	public boolean isFileNeedUpdate() {
		return mIsFileNeedUpdate;
	}

	public List<ImageBean> getListImgaeBean() {
		return mImageBeanList;
	}

	public HashMap<String, List<String>> getImageGruopMap() {
		return mGroupMap;
	}

	/**
	 * 在后台线程中扫描媒体库中的图片
	 */
	public void updateFiles(Context context) {
		final ContentResolver resolver = context.getApplicationContext().getContentResolver();
		mIsFileNeedUpdate = true;
		notifyListeners(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				scan(resolver);
				mIsFileNeedUpdate = false;
				notifyListeners(true);
			}
		}).start();
	}

	private void scan(ContentResolver resolver) {
		HashMap<String, List<String>> groupMap = new HashMap<String, List<String>>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				File parent = new File(path).getParentFile();
				// Only the last path segment is the key, so folders with the same name in
				// different locations share one group; a path with no parent goes under the empty
				// name.
				String folderName = parent == null ? "" : parent.getName();
				List<String> paths = groupMap.get(folderName);
				if (paths == null) {
					paths = new ArrayList<String>();
					groupMap.put(folderName, paths);
				}
				paths.add(path);
			}
		} catch (Exception e) {
			logger.e("图片扫描错误", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<ImageBean> beans = new ArrayList<ImageBean>();
		// Bean order follows HashMap iteration, not scan order; each list was created with its
		// first path added, so get(0) always has an element.
		for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
			ImageBean bean = new ImageBean();
			bean.setFolderName(entry.getKey());
			bean.setTopImagePath(entry.getValue().get(0));
			bean.setImageCounts(entry.getValue().size());
			beans.add(bean);
		}
		// The shared fields are swapped for the new collections instead of being cleared and
		// refilled, so lists handed out earlier stay unchanged.
		mGroupMap = groupMap;
		mImageBeanList = beans;
	}

	private void notifyListeners(boolean isOver) {
		List<OnUpdateFileListener> listeners;
		synchronized (this) {
			// Copies the listeners under the lock and calls them outside it, so a listener may add
			// or remove listeners during its callback.
			listeners = new ArrayList<OnUpdateFileListener>(mListeners);
		}
		for (OnUpdateFileListener listener : listeners) {
			listener.fileScanState(isOver);
		}
	}
}
