package cn.sh.changxing.mobile.mijia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.advertisement.Advertisement;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementInfo;
import cn.sh.changxing.mobile.mijia.fragment.homepage.GuideFragment;
import cn.sh.changxing.mobile.mijia.utils.VersionUtils;

/**
 * Splash screen. It either plays a fixed loading animation and then moves on, or, when started
 * with "is_show_guide_only", shows only the guide fragment.
 */
public class StartupActivity extends BaseActivity {

    private GuideFragment mGuideFragment;
    private ImageView mLoadImage;
	private ImageView mLogoImage;
	private boolean isShowGuideOnly = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initData(getIntent());
	}
	
	private void initData(Intent intent) {
		isShowGuideOnly = intent.getBooleanExtra("is_show_guide_only", false);
		if(isShowGuideOnly) {
			initGuideFragment();
		} else {
			mLoadImage = (ImageView) findViewById(R.id.im_pic_ctmobile_load_bg);
			mLogoImage = (ImageView) findViewById(R.id.im_pic_ctmobile_load_logo);
			// 已下载启动广告时，显示在启动画面上
			Advertisement startupAdv = new Advertisement(this, Advertisement.ADV_TYPE.ADVERTISEMENT_TYPE_STARTUP);
			// Advertisement info is fetched only when one exists. Otherwise adv stays null and the
			// default load background is kept.
			AdvertisementInfo adv = startupAdv.isExistAdvertisement() ? startupAdv.getAdvertisementInfo(0, 0, 0) : null;
			if (adv != null) {
				mLoadImage.setImageBitmap(adv.mBmp);
			}
			// The animation takes about 2.4 s: 19 frames at 100 ms, then 500 ms on frame 20.
			new LoadingTask().execute(0);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while the splash animation runs, so it cannot be cut short. Only
		// guide-only mode lets default back handling run.
		if(isShowGuideOnly) {
			super.onBackPressed();
		}
	}
	
	private void initGuideFragment() {
		mGuideFragment = new GuideFragment();
		mGuideFragment.setShowGuideOnly(isShowGuideOnly);
		BaseFragment fragment = null;
		if (mFragmentStack != null) {
			fragment = getFragmentByClassName(GuideFragment.class.getName());
		}
		// A GuideFragment found by class name is preferred. The fresh instance is shown only when
		// none is found.
		if (fragment == null) {
			fragment = mGuideFragment;
		}
		if (fragment != null) {
			showFragment(R.id.startup_guide, fragment);
		}
	}
	
    private class LoadingTask extends AsyncTask<Integer, Integer, Void> {
    	
    	private int timeStap = 100;
    	private String bgDrawableName;
    	private String logoName;
    	
		@Override
		protected Void doInBackground(Integer... params) {
			// Publishes indices 1 to 20, which select drawables load_anim_1 to load_anim_20.
			for(int i = 1 ; i < 21; i++){
				this.publishProgress(i);
			    try {        
			    	if(i==20) {
			    		Thread.sleep(500);
			    	} else {
			    		Thread.sleep(timeStap);
			    	}
			    } catch (InterruptedException e) {
			    	// An interruption is only logged, and the loop goes on with the next frame.
			    	e.printStackTrace();
		        }
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// On first run the guide is shown here. Otherwise MainActivity starts and the splash
			// finishes, so back cannot return to it.
			if(VersionUtils.isFirstRun(StartupActivity.this)) {
				initGuideFragment();
			} else {
				Intent invokeIntent = new Intent(StartupActivity.this, MainActivity.class);
				startActivity(invokeIntent);
				finish();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			int index = values[0];
			this.bgDrawableName = "load_anim_" + index;
			// The logo stops at frame 10 while the background continues. For example, index 12
			// gives load_anim_logo_10.
			if(index < 10) {
				this.logoName = "load_anim_logo_" + index;
			} else {
				this.logoName = "load_anim_logo_" + 10;
			}
			mLoadImage.setBackgroundResource(getResources().getIdentifier(bgDrawableName, "drawable", getPackageName()));
			mLogoImage.setBackgroundResource(getResources().getIdentifier(logoName, "drawable", getPackageName()));
		}
    }
    
}
