/*
 * Shows the app version and offers to download and install a newer APK. It compares a stored
 * "version" preference with the installed version code to pick one of three states: latest, update
 * now or install now. Downloads are started through Controller message 1010. Progress (1011) and
 * completion (1012) come back through handleSystemEvent, which is registered in onCreate and
 * removed in onDestroy. A finished download is installed from a fixed mijia_update.apk path under
 * the app data directory.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.StartupActivity;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.NetUtil;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;
import cn.sh.changxing.mobile.mijia.utils.VersionUtils;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;

public class AboutActivity extends BaseActivity implements
		OnClickListener, ISystemEventListener {
	// log
	private static MyLogger logger = MyLogger.getLogger("AboutActivity");

	// TilteView
	private ImageButton mBack;
	private TextView mTitle;

	private TextView mVersionShow;
	private TextView mVersionStatus;

	// 新版本信息显示
	private TextView mNewVersionShow;

	// 下载进度
	private RelativeLayout mProgressLay;
	private TextView mProgressText;

	/**
	 * Version row that starts an update; it is disabled while a download is running so the user
	 * cannot start another.
	 */
	private RelativeLayout mUpdateLay;

	private RelativeLayout mToGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
		// 注册监听系统事件
		regesterSystemEvent(this);
	}

	@Override
	protected void onDestroy() {
		// 取消注册监听系统事件
		unRegesterSystemEvent(this);
		super.onDestroy();
	}

	private void initView() {
		// title
		mBack = (ImageButton) findViewById(R.id.common_title_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.common_title_text);

		// version
		mVersionShow = (TextView) findViewById(R.id.ac_about_version_show);
		mVersionStatus = (TextView) findViewById(R.id.ac_about_version_status);
		mNewVersionShow = (TextView)findViewById(R.id.ac_about_new_version_text);
		mUpdateLay = (RelativeLayout) findViewById(R.id.ac_about_version_lay);
		mUpdateLay.setOnClickListener(this);
		mToGuide = (RelativeLayout) findViewById(R.id.ac_about_to_guide);

		// 下载进度
		mProgressLay = (RelativeLayout) findViewById(R.id.ac_about_progress_lay);
		mProgressText = (TextView) findViewById(R.id.ac_about_progress_text);

		mToGuide.setOnClickListener(this);

	}

	/**
	 * The progress area starts hidden and appears only once a download starts or a progress event
	 * arrives.
	 */
	private void initData() {
		mProgressLay.setVisibility(View.GONE);
		mTitle.setText(R.string.settings_about_title);
		mVersionShow.setText(getString(R.string.about_version_show,
				VersionUtils.getVersionName(this)));
		updateVersionStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_about_version_lay:

			// With no stored "version", the default of 1 counts as new only when the installed
			// version code is below 1.
			int newVersion = SharePreferUtils.getIntPrefer("version", 1);

			if (isNewVersion(newVersion)){
				// No APK on disk leads to a download, but only when a stored version_url exists;
				// otherwise the click does nothing.
				if(FileUtils.isTextEmpty(getLocalVersionFilePath())){
					// 本地没有安装包，需要下载
					String downloadPath = SharePreferUtils.getStringPrefer("version_url", "");
					if(!FileUtils.isTextEmpty(downloadPath)){
						// On mobile data the user must confirm first; on any other connection the
						// download starts at once.
						if(NetUtil.isMobileNet()){
							showDownloadTipDialog(downloadPath);
						}else{
							downloadVersion();
						}
					}
				}else{
					// An APK already on disk is installed directly, with no new download.
					installVersion(getLocalVersionFilePath()); 
				}

			}
			break;

		case R.id.ac_about_to_guide:
			Intent guideIntent = new Intent(this, StartupActivity.class);
			guideIntent.putExtra("is_show_guide_only", true);
			this.startActivity(guideIntent);
			break;

		case R.id.common_title_back:
			this.onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * Sets the status text to one of three states. For example, stored version 5 with installed
	 * version 4 shows "install now" if mijia_update.apk exists. If it is missing, it shows "update
	 * now" when version_url is set and "latest" when it is not.
	 */
	private void updateVersionStatus() {
		int newVersion = SharePreferUtils.getIntPrefer("version", 1);
		if (isNewVersion(newVersion)) {
			// 本地没有新版本安装包，提示下载
			if (FileUtils.isTextEmpty(getLocalVersionFilePath())) {
				// 没有有效下载路径
				if(FileUtils.isTextEmpty(SharePreferUtils.getStringPrefer("version_url", ""))){

					mNewVersionShow.setVisibility(View.GONE);
					mVersionStatus.setText(R.string.about_version_latest);

				}else{
					mNewVersionShow.setVisibility(View.VISIBLE);
					mNewVersionShow.setText(getString(R.string.settings_version_update_prompt_ver, 
							SharePreferUtils.getStringPrefer("version_name", "")));
					mVersionStatus.setText(R.string.about_version_update_now);
				}

			} else {
				mNewVersionShow.setVisibility(View.VISIBLE);
				mNewVersionShow.setText(getString(R.string.settings_version_update_prompt_ver, 
						SharePreferUtils.getStringPrefer("version_name", "")));
				mVersionStatus.setText(R.string.about_version_install_now);
			}

		} else {
			mNewVersionShow.setVisibility(View.GONE);
			mVersionStatus.setText(R.string.about_version_latest);
		}
	}

	/**
	 * Only asks Controller to download; the progress text starts at 0 and is later updated by 1011
	 * events.
	 */
	private void downloadVersion() {
		// 通知开始下载新版本
		Controller.getInstance().dispatchMessage(1010, 0);
		mUpdateLay.setEnabled(false);
		mProgressLay.setVisibility(View.VISIBLE);
		mProgressText.setText(getString(R.string.about_version_download, 0));
	}


	/**
	 * Returns true only when the stored code is strictly higher, so equal versions count as up to
	 * date.
	 */
	private boolean isNewVersion(int newVersion) {
		int curVersion = VersionUtils.getVersion(this);
		return newVersion > curVersion;
	}

	/**
	 * Returns null when mijia_update.apk is absent, and callers test the result with
	 * FileUtils.isTextEmpty.
	 */
	private String getLocalVersionFilePath() {

		String filePath = EnvInfo.getInstance().getmDataPath() + File.separator
				+ "mijia_update.apk";
		File file = new File(filePath);
		if (!file.exists()) {
			filePath = null;
		}
		return filePath;

	}

	/**
	 * Hands the APK to the system package installer through an ACTION_VIEW intent with the
	 * package-archive MIME type.
	 */
	private void installVersion(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * 显示下载确认对话框
	 */
	 private void showDownloadTipDialog(final String path){
		 logger.d("----------------showAddConfirmDialog------------------");
		 // The confirm listener starts the download and the cancel listener only dismisses the
		 // dialog; both close the dialog.
		 final ConfrimNoTitleDialog mConfirmDialog = new ConfrimNoTitleDialog(AboutActivity.this);
		 mConfirmDialog.setContent(R.string.about_version_download_tip);
		 mConfirmDialog.setOnCancelClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                mConfirmDialog.dismiss();
	            }
	        });
		 mConfirmDialog.setOnConfirmClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	mConfirmDialog.dismiss();
	            	downloadVersion();
	            }
	        });
		 mConfirmDialog.show();
	    }


	/**
	 * The activity listens only for progress and completion; the start request, 1010, is sent
	 * rather than listened for.
	 */
	private void regesterSystemEvent(ISystemEventListener listener) {

		Controller mController = Controller.getInstance();
		// 1011: 下载进度, 1012: 下载结束
		mController.addSystemEventListener(1011, listener);
		mController.addSystemEventListener(1012, listener);
	}

	/**
	 * Must mirror regesterSystemEvent so that Controller keeps no reference to a destroyed
	 * activity.
	 */
	private void unRegesterSystemEvent(ISystemEventListener listener) {

		Controller mController = Controller.getInstance();
		mController.removeSystemEventListener(1011, listener);
		mController.removeSystemEventListener(1012, listener);
	}

	@Override
	public void handleSystemEvent(Message msg) {
		switch (msg.what) {
		case 1011:
			mUpdateLay.setEnabled(false);
			// msg.obj must be an Integer holding the progress value; any other type throws
			// ClassCastException.
			int progress = (Integer) msg.obj;
			logger.d("--------------收到下载进度--------------------:" + progress);
			// Progress events can arrive when this screen did not start the download, so the
			// progress area is shown here as well.
			if (mProgressLay.getVisibility() == View.GONE) {
				mProgressLay.setVisibility(View.VISIBLE);
			}
			mProgressText.setText(getString(R.string.about_version_download,
					progress));

			break;

		case 1012:
			mUpdateLay.setEnabled(true);
			mProgressLay.setVisibility(View.GONE);
			// The status is refreshed before installing so that it reflects the APK that now
			// exists on disk.
			updateVersionStatus();
			int result = (Integer) msg.obj;
			// A result of 0 means success, and any other value is shown as a failure.
			if (result == 0) {
				installVersion(getLocalVersionFilePath());
			} else {
				showToast(this, R.string.about_version_download_fail);
			}

			break;
		}

	}

}
