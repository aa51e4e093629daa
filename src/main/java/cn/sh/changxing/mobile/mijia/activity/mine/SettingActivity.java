/*
 * Settings screen with a back button, an entry to AboutActivity and a cache-clearing action.
 * Clearing runs in an AsyncTask that deletes the non-JSON files directly inside the app cache
 * folder and reports percent progress into a dialog opened just before. It then shows a finish
 * toast and closes the dialog.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.dialog.ContentNoTitleDialog;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.io.File;

/**
 * 我的->设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton mBack;
	private TextView mTitle;
	private TextView mClearCacheBtn;
	private RelativeLayout mAboutLay;
	
	/**
	 * Created anew in showClearLoadingDialog; the task's progress and finish callbacks update and
	 * dismiss whichever instance is stored here.
	 */
	private ContentNoTitleDialog mClearLoadingDialog;//删除缓存loading
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		initView();
	}
	
	private void initView(){
		mBack = (ImageButton) findViewById(R.id.common_title_back);
		mBack.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.common_title_text);
		mTitle.setText(R.string.mine_setting);
		
		mAboutLay = (RelativeLayout) findViewById(R.id.ac_setting_about_lay);
		mAboutLay.setOnClickListener(this);
		
		mClearCacheBtn = (TextView) findViewById(R.id.ac_setting_clear_cache);
		mClearCacheBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_title_back:
			finish();
			break;
		case R.id.ac_setting_about_lay:
			Intent mIntent = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(mIntent);
			break;
		case R.id.ac_setting_clear_cache:
			doClearCache();
			break;
		}
	}
	
	private void doClearCache(){
		// The dialog must exist before execute, because onProgressUpdate writes into it; it opens
		// at 0 percent.
		showClearLoadingDialog(getString(R.string.settings_clear_cache_load, 0));
		AsyncTask<Integer, Integer, Integer> clearTask = new AsyncTask<Integer, Integer, Integer>() {
			protected Integer doInBackground(Integer... params) {
				//找到缓存文件夹
				String path = EnvInfo.getInstance().getmCachePath();
				// Results 1 and 2 separate a finished clear from an empty or missing folder, but
				// onPostExecute shows the same toast for both.
				if(FileUtils.isTextEmpty(path)){
					return 2;
				}
				
				File f = new File(path);
				if(f.exists()){
					File[] files = f.listFiles();
					if(files!= null && files.length >0){
						//遍历缓存文件,保留json文件
						int total = files.length;
						int i=0;
						// Only direct children of the cache folder are visited, and the result of
						// each delete is ignored.
						for(File c : files){
							if(!c.getAbsolutePath().endsWith(".json")){
							    c.delete();
							}
							// Progress is taken before each increment, so with 4 files the dialog
							// reads 0, 25, 50, 75, and 100 is never sent.
							int progress = i++ * 100 / total;
							this.publishProgress(progress);
						}

						// The media scanner is told about the folder once, after all deletions.
						notifSystemScan(f);
						return 1;
					}
				}
				return 2;
			}

			protected void onProgressUpdate(Integer... values) {
				mClearLoadingDialog.setContent(getString(R.string.settings_clear_cache_load, values[0]));
			};

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				showToast(getApplicationContext(), R.string.settings_clear_cache_finish);
				closeClearLoadingDialog();
			}
		};
		clearTask.execute(0);
	}
	
	private void showClearLoadingDialog(String content) {
		mClearLoadingDialog = new ContentNoTitleDialog(this);
		mClearLoadingDialog.setContent(content);
		mClearLoadingDialog.show();
	}

	private void closeClearLoadingDialog() {
		mClearLoadingDialog.dismiss();
	}
	
	/**
	 * @Description:通知相册更新事件
	 */
	private void notifSystemScan(File vFile) {
		// Any exception from building or sending the broadcast is printed and swallowed, so
		// clearing still finishes normally.
		try {
			Intent mScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mScanIntent.setData(Uri.fromFile(vFile));
			sendBroadcast(mScanIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
