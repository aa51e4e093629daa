/*
 * Plays a road camera video full-screen through SisShowVideoInterface. onCreate registers the
 * activity with the shared GlobalEyesAppManager and wires the views into the player. onStart
 * builds the camera description from intent extras, onResume starts playback with it and the
 * account token, and onPause stops it asynchronously; because onStart runs before each onResume,
 * every start uses freshly read data. finish() undoes the setup: it removes this activity from the
 * manager and releases either all player resources or only this activity's, depending on whether
 * the manager reports the app is exiting. A timer makes the control bar visible and then hides it
 * after five seconds.
 */
package cn.sh.changxing.mobile.mijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.ActivityEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.logic.lbs.GlobalEyesAppManager;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.sis.globaleyes.client.SisShowVideoInterface;
import cn.sh.sis.globaleyes.constas.GlobalEyeConstants;
import cn.sh.sis.globaleyes.data.entity.FavoriteGlobalEye;

import java.util.Timer;
import java.util.TimerTask;

public class GlobalEyesVideoActivity extends ActivityEx implements View.OnClickListener{
	
	private SurfaceView mSurfaceView;
	private ProgressBar mEyesPlayProgress;
	private ImageButton mCloseBtn;	
	private TextView mProgressInfo;
	private RelativeLayout mLayoutPlay;
	private RelativeLayout mLayoutProgress;
	private TextView mGlobalAddrText;
	private RelativeLayout mRelativeLayoutMain;
	private FavoriteGlobalEye mFavoriteGlobalEye;
	private LoginDataAdapter mLoginDataAdapter;
	private GlobalEyesAppManager mAppManager;
	/**
	 * Static so the static mHandler can reach it; getControlObject reassigns it on every create.
	 */
	private static LinearLayout mCtrlLayout;	
	private ImageView mImageView;
	private Timer mCtrlViewTimer;
	
	private static final int HIDE_CTRL_VIEW = 0;
	private static final int SHOW_CTRL_VIEW = 1;
	
	/**
	 * Any message whose what is not SHOW_CTRL_VIEW hides the bar. CtrlViewTask sends a different
	 * what value, so its message takes the hide branch.
	 */
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SHOW_CTRL_VIEW)
				mCtrlLayout.setVisibility(View.VISIBLE);
			else
				mCtrlLayout.setVisibility(View.GONE);
		}
	};
	
private SisShowVideoInterface mShowVideo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All of setup sits in one try, so a failure anywhere is printed and the activity stays
		// open with whatever was built up to that point.
		try {
			super.onCreate(savedInstanceState);

			mAppManager = GlobalEyesAppManager.getInstance();
			mAppManager.addActivity(this);
			mLoginDataAdapter = new LoginDataAdapter(this);
			// 设置界面布局文件
			setContentView(R.layout.activity_road_full_video);
			// 获取界面控件对象
			getControlObject();
			// 设置界面布局改变监听事件
			setControlEventListener();
			// 初始化视频、截屏所需数据

			// 及初始化路况截屏请求
			mShowVideo = new SisShowVideoInterface(this, mSurfaceView,
					mGlobalAddrText, mEyesPlayProgress, mLayoutPlay,
					mLayoutProgress, mProgressInfo, getClass().getSimpleName(),
					mImageView, 6000);
			// The player can ask for the token through this callback; each call reads the value
			// stored at that moment.
			mShowVideo
					.setOnUpdateTidTokenListener(new SisShowVideoInterface.UpdateTidTokenListener() {

						@Override
						public String getAccessToken() {
							return mLoginDataAdapter.getAccountToken();
						}
					});

			// Closing from the player is routed through finish() so the cleanup there runs.
			mShowVideo
					.setOnCloseGlobalEyesListener(new SisShowVideoInterface.CloseGlobalEyesListener() {

						@Override
						public void closeListener() {
							finish();
						}
					});
		} catch (Exception e) {
			System.err.println("Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		try {
			// 获取路况摄像头参数
			initGlobalEyeData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	@Override
	public void onResume() {
		try {

			// 连接路况视频服务
			mShowVideo.start(mFavoriteGlobalEye,
					mLoginDataAdapter.getAccountToken(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	
	@Override
	public void onPause() {
		try {
			mShowVideo.asyncStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * Builds a new FavoriteGlobalEye from the intent on every onStart. Missing integer extras fall
	 * back to 0 for the coordinates and to the CHINATEL_CAR_MACHINE and ANDROID constants for plid
	 * and device type.
	 */
	private void initGlobalEyeData() {
		mFavoriteGlobalEye = new FavoriteGlobalEye();
		// Each start shows the control bar and arms its hide timer if none is pending.
		showCtrlView(false);

		try {
			Intent intent = getIntent();
			mFavoriteGlobalEye.setGeyeId(intent.getStringExtra("geyeId"));
			mFavoriteGlobalEye.setPuName(intent.getStringExtra("puName"));
			mFavoriteGlobalEye.setLongitude(intent.getIntExtra("longitude", 0));
			mFavoriteGlobalEye.setLatitude(intent.getIntExtra("latitude", 0));
			mFavoriteGlobalEye.setGeyeType(intent.getStringExtra("geyetype"));
			mFavoriteGlobalEye.setPlid(intent.getIntExtra("plid",GlobalEyeConstants.Plid.CHINATEL_CAR_MACHINE.getOriginal()));
			mFavoriteGlobalEye.setDeviceType(intent.getIntExtra("device type",GlobalEyeConstants.DeviceType.ANDROID.getOriginal()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		try {
			// 删除本Activity
			mAppManager.deleteActivity(this);
			// 移除路况截屏数据更新事件监听
			mShowVideo.removeSurfaceHolderCallback();
			// 判断退出多肽对象释放所有资源
			if (mAppManager.checkAppExit())
				mShowVideo.systemExit();
			// 释放自己Activity的资源
			else
				mShowVideo.destoryActivity();
			
			
			// Cancels a pending hide so the task does not fire after the screen has closed.
			if(mCtrlViewTimer!=null){
				mCtrlViewTimer.cancel();
				mCtrlViewTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try, so the activity still closes if any cleanup step throws.
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setControlEventListener() {
		mCloseBtn.setOnClickListener(this);
		mSurfaceView.setOnClickListener(this);
		mRelativeLayoutMain.setOnClickListener(this);
	}

	/**
	 * 获取控件对象
	 */
	private void getControlObject() {
		mSurfaceView = (SurfaceView) findViewById(R.id.global_eyes_surfaceview_show);
		mImageView = (ImageView) findViewById(R.id.global_eyes_imageview_show);
		mEyesPlayProgress = (ProgressBar) findViewById(R.id.global_eye_player_progressBar);
		mLayoutPlay = (RelativeLayout) findViewById(R.id.layout_progress_play);
		mLayoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		mProgressInfo = (TextView) findViewById(R.id.global_eye_progress_view);
		mCloseBtn = (ImageButton) findViewById(R.id.global_eyes_roadvideo_close_btn);
		mGlobalAddrText = (TextView) findViewById(R.id.global_eyes_roadvideo_title_bar_view);
		mRelativeLayoutMain = (RelativeLayout) findViewById(R.id.global_eyes_roadvideo_play_main);
		mCtrlLayout = (LinearLayout)findViewById(R.id.control_layout);
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Taps on the background or the video surface show the bar again and arm the hide timer if
		// none is pending.
		case R.id.global_eyes_roadvideo_play_main:
			showCtrlView(false);
			break;
		case R.id.global_eyes_roadvideo_close_btn:
			finish();
			break;
		case R.id.global_eyes_surfaceview_show:
			showCtrlView(false);		
			break;
		default:
			break;
		}
	}

	/**
	 * The show argument does not change the immediate effect: the bar is always made visible. A
	 * timer is created only when none is pending, so repeated taps within five seconds keep the
	 * first deadline rather than extending it.
	 */
	private void showCtrlView(boolean show){
		mCtrlLayout.setVisibility(View.VISIBLE);		
		//显示控件后5秒自动消失
		if(mCtrlViewTimer==null){
			mCtrlViewTimer = new Timer();
			// Although it is scheduled with a 5000 ms period, the task cancels its own timer on
			// the first run, so it fires once.
			mCtrlViewTimer.schedule(new CtrlViewTask(show), 5000L, 5000L);		
		}
	}
	
	private class CtrlViewTask extends TimerTask{

		private int showViewFlag = 0;
		
		private CtrlViewTask(boolean show){
			if(show)
				showViewFlag=1;
			else
				showViewFlag=0;
		}
		@Override
		public void run() {
			// This runs on the timer's background thread, so the view change goes through mHandler
			// instead of touching the view here.
			Message msg = new Message();
			msg.what = 17;
			msg.arg1 = showViewFlag;
			mHandler.sendMessage(msg);
			mCtrlViewTimer.cancel();
			// Clearing the field lets the next showCtrlView call schedule a new timer.
			mCtrlViewTimer = null;
		}
		
	}
}
