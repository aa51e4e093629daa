/*
 * Lets the user pick photos, either by browsing folders and image lists or by taking a new picture
 * with the camera. onCreate registers a media update receiver and pushes the folder list fragment,
 * using the launching intent's extras as its arguments; fragments move on through showUIFragment.
 * The camera path runs getPhotoByCamera, then onActivityResult, then handPic. The picture is
 * written to a temporary file, turned into a share image off the main thread behind a loading
 * dialog, and its path is returned to the caller under "path_list" before the activity finishes.
 */
package cn.sh.changxing.mobile.mijia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import cn.sh.changxing.ct.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.fragment.share.PhotoFolderListFragment;
import cn.sh.changxing.mobile.mijia.fragment.share.PhotoListFragment;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.image.UpdateMediaFilesReceiver;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoPickActivity extends ActivityEx {

	private UpdateMediaFilesReceiver mReceiver;
	private MyLogger logger = MyLogger.getLogger("PhotoPickActivity");
	/**
	 * Set by getTemFile before the camera starts and read again when its result arrives.
	 */
	private File temFile = null;
	private static final int CAMERA_REQUEST_CODE = 380590024;
	/**
	 * Only the camera path fills this list.
	 */
	private ArrayList<String> mCheckList;
	protected DialogLoading mProgressDialog;

	private HashMap<UIFragmentType, Class<?>> mUIFragmentTypeMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photopick);
		mReceiver = new UpdateMediaFilesReceiver(this);
		mReceiver.registerReceiver();
		Bundle b = this.getIntent().getExtras();

		initUIFragmentMap();
		// On recreation the fragment manager restores the existing fragments, so the first screen
		// is pushed only on a first create. The map above is rebuilt every time because
		// showUIFragment needs it whenever it is called.
		if (savedInstanceState == null) {
			showUIFragment(UIFragmentType.TYPE_SELECT_PIC_FOLDER,
					UIFragmentType.TYPE_SELECT_PIC_FOLDER.toString(), b, true);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped so that a failed unregister cannot stop super.onDestroy from running.
			this.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void initUIFragmentMap() {
		mUIFragmentTypeMap = new HashMap<UIFragmentType, Class<?>>();
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_SELECT_PIC_FOLDER,
				PhotoFolderListFragment.class);
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_SELECT_PIC_LIST,
				PhotoListFragment.class);

	}

	public void showUIFragment(UIFragmentType fragmentType, String tag,
			boolean deleteSame) {
		showUIFragment(fragmentType, tag, null, deleteSame);
	}

	public void showUIFragment(UIFragmentType fragmentType, String tag,
			Bundle args, boolean deleteSame) {
		if (fragmentType != null) {
			try {
				// An unmapped type yields a null class; the resulting exception is caught below
				// and nothing is shown.
				Class<?> classz = mUIFragmentTypeMap.get(fragmentType);
				FragmentEx fragment = (FragmentEx) classz.newInstance();
				int containerId = R.id.activity_photopick_container;
				if (args != null) {
					fragment.setArguments(args);
				}
				showPushFragment(containerId, fragment, tag, deleteSame);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.d("------------------onActivityResult---------------------");
		// Other request codes and cancelled captures are ignored, and the picker stays open.
		if (requestCode == CAMERA_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			showLoadDialog();
			handPic(temFile);
		}
	}

	
	private void handPic(File file){
		// doInBackground works from the temFile field, not from the file passed to execute.
		AsyncTask<File, Integer, String> handleTask = new AsyncTask<File, Integer, String>() {

			@Override
			protected String doInBackground(File... params) {
				String res = "";
				// If the capture file does not exist, the result stays "" and onPostExecute
				// returns an empty list.
				if(temFile!=null&& temFile.exists())
					res= FileUtils.generateSharePicWithFixedWidth(
					CXApplication.getInstance(), temFile,
							1080);
				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				dismissLoadDialog();
				if (mCheckList == null)
					mCheckList = new ArrayList<String>();
				Intent it = new Intent();
				// Only a non-empty path is added, so a failed conversion still returns RESULT_OK,
				// but with an empty "path_list".
				if(!FileUtils.isTextEmpty(result))
					mCheckList.add(result);
				it.putExtra("path_list", mCheckList);
				setResult(RESULT_OK, it);
				finish();
			}

		};
		handleTask.execute(file);
	}
	
	public void getPhotoByCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = getTemFile();
		Uri u = Uri.fromFile(file);
		intent.putExtra("orientation", 0);
		// EXTRA_OUTPUT tells the camera app to write the full picture to this file rather than
		// return a thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
	private File getTemFile() {
		// The name is the current millisecond count followed by "tem_share.jpg" in the external
		// storage root, for example 1234tem_share.jpg, so successive captures get different files.
		temFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + System.currentTimeMillis() + "tem_share.jpg");
		if (!temFile.getParentFile().exists()) {
			temFile.getParentFile().mkdirs();
			temFile.deleteOnExit();
		}
		logger.d("---------------图片地址："
				+ temFile.getAbsolutePath());
		return temFile;
	}

	public enum UIFragmentType {
		TYPE_SELECT_PIC_FOLDER, TYPE_SELECT_PIC_LIST,

	}
	
	protected void showLoadDialog() {
		// The dialog is created once and reused, and it is shown only when not already showing, so
		// repeated calls do not stack dialogs.
		if (null == mProgressDialog) {
			mProgressDialog = new DialogLoading(this);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			// A failure of show() is printed instead of thrown, and the background task still
			// runs.
			try {
				mProgressDialog.show();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	protected void dismissLoadDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
