package cn.sh.changxing.mobile.mijia.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.fragment.homepage.HomeFragment;
import cn.sh.changxing.mobile.mijia.fragment.homepage.MineFragment;
import cn.sh.changxing.mobile.mijia.fragment.message.MessageFragment;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.SelfDrivingFragment;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.mobile.mijia.message.service.ReceiveSocketMessageService;
import cn.sh.changxing.mobile.mijia.settings.UpdateVersion;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;
import cn.sh.changxing.mobile.mijia.utils.VersionUtils;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页(包含首页、自助行、消息中心)
 */
public class MainActivity extends BaseActivity implements
		ISystemEventListener, View.OnClickListener,
		UpdateVersion.OnUpdateVersionListener, MKOfflineMapListener,
		ViewTreeObserver.OnGlobalLayoutListener, IMessageEventListener {

	private static MyLogger logger = MyLogger.getLogger(MainActivity.class
			.getSimpleName());

	private TextView mTabHome;
	private TextView mTabSelfDriving;
	private TextView mTabMessage;
	private TextView mMsgCount;
	private TextView mTabMine;
	private ImageView mVersionTip;
	private boolean isVersionUpdatePrompt = true;

	private Controller mController;
	private TextView lastTab;
	private UpdateVersion mUpdateVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.d("-----onCreate------------");
		// requestWindowFeature must run before setContentView. Android throws if it is called
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initView();

		// 注册消息
		mController = Controller.getInstance();
		mController.regesterSystemEvent(this);
		// onBackPressed reads mFragmentManager to pop the back stack.
		mFragmentManager = getSupportFragmentManager();

		// 自动更新离线数据地图数据
		autoUpdateOfflineMap();

		Intent msgIntent = new Intent(this, ReceiveSocketMessageService.class);
		Log.i("MessageActivity", "startService ReceiveSocketMessageService");
		startService(msgIntent);

		// 填写消息处理接口
		this.regesterChatMessageEvent(this);

		// Runs after the listeners are registered, so the starting tab is chosen with events
		// already wired.
		initData(getIntent());

		// 检查版本更新
		checkVersion();

		// 实时更新经纬度
		CXApplication.getInstance().startLocation();
	}

	/**
	 * Priority of the extras: sign-in, then logout, then route planning, then home. Tab indices
	 * are 0 home, 1 self-driving, 2 message, 3 mine.
	 */
	private void initData(Intent intent) {
		boolean isFromSignIn = intent.getBooleanExtra("FROM_SIGN_IN",
				false);
		boolean isFromLogOut = intent.getBooleanExtra("FROM_LOGOUT", false);
		
		if (isFromSignIn) {
			// 登录 跳转到个人页面
			switchTab(3, null);
		} else if(isFromLogOut){
			//注销回到首页
			switchTab(0, null);
		}else {

			boolean is_to_route = intent.getBooleanExtra("is_to_route", false);
			if (is_to_route) {
				// 自驾游路线规划
				Bundle data = new Bundle();
				boolean is_to_mate = intent
						.getBooleanExtra("is_to_mate", false);
				data.putBoolean("is_to_mate", is_to_mate);
				// Missing coordinates arrive as -1 and are passed on to the fragment unchanged.
				double lantitude = intent.getDoubleExtra("latitude", -1);
				double longitude = intent.getDoubleExtra("longitude", -1);
				data.putDouble("latitude",
						lantitude);
				data.putDouble("longitude",
						longitude);
				switchTab(1, data);
			} else {
				// 主页
				switchTab(0, null);
			}
		}
	}

	@Override
	protected void onResume() {
		// 更新消息未读条数
		super.onResume();
		// The unread count is reloaded on every resume, since it may change while another screen
		// is in front.
		updateUnreadMsgShow();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration and startLocation calls in onCreate.
		unRegesterChatMessageEvent(this);
		CXApplication.getInstance().stopLocation();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	private void initView() {
		mTabHome = (TextView) findViewById(R.id.ac_main_tab_home);
		mTabHome.setOnClickListener(this);
		mTabSelfDriving = (TextView) findViewById(R.id.ac_main_tab_self_driving);
		mTabSelfDriving.setOnClickListener(this);
		mTabMessage = (TextView) findViewById(R.id.ac_main_tab_message);
		mTabMessage.setOnClickListener(this);
		mTabMine = (TextView) findViewById(R.id.ac_main_tab_mine);
		mTabMine.setOnClickListener(this);
		mMsgCount = (TextView) findViewById(R.id.ac_main_tab_message_count);
		// Tab width is known only after layout, so the badges are positioned from onGlobalLayout.
		mTabMessage.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mVersionTip = (ImageView) findViewById(R.id.ac_main_tab_my_version_tip);
	}

	private void updateUnreadMsgShow() {
		ChatInfoHistoryDBAdapter adapter = new ChatInfoHistoryDBAdapter(
				MainActivity.this);
		// 查询未读条数
		int unReadCount = adapter.selectAllUnReaderChatInfoHistoryCount();
		// 判断是否显示
		if (unReadCount > 0) {
			mMsgCount.setVisibility(View.VISIBLE);
			// Counts 1 to 999 are shown as numbers. 1000 or more shows "···" instead.
			if (unReadCount < 1000) {
				// 显示条数
				mMsgCount.setText(unReadCount + "");
			} else {
				mMsgCount.setText("···");
			}
		} else {
			mMsgCount.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示小红点
	 */
	private void updateVersionTipShow() {
		if (VersionUtils.isHasNewVersion()) {
			mVersionTip.setVisibility(View.VISIBLE);
		} else {
			mVersionTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 自动更新离线地图数据
	 */
	private void autoUpdateOfflineMap() {
		boolean isAutoUpdate = SharePreferUtils.getBooleanPrefer(
				"offline_map_auto_update", false);
		if (!isAutoUpdate) {
			return;
		}

		// One MKOfflineMap instance is shared by all update threads. One thread starts per city
		// flagged for update, so three flagged cities give three threads.
		final MKOfflineMap mOffline = new MKOfflineMap();
		mOffline.init(this);

		List<MKOLUpdateElement> updateELEList = mOffline.getAllUpdateInfo();
		List<Integer> cityIdList = new ArrayList<Integer>();
		if (null != updateELEList) {
			for (MKOLUpdateElement e : updateELEList) {
				if (e.update) {
					cityIdList.add(e.cityID);
				}
			}
		}
		// With nothing to update, no thread is started.
		if (cityIdList.size() <= 0) {
			return;
		}
		for (int cityId : cityIdList) {
			final int cityID = cityId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean result = mOffline.start(cityID);
					logger.d("---auto update offline map ' cityId:----"
							+ cityID + "---result:" + result);
				}
			}).start();
		}

	}

	@Override
	public void handleSystemEvent(Message msg) {

	}

	/**
	 * 底部菜单切换
	 * 
	 * @param index
	 */
	private void switchTab(int index, Bundle data) {
		BaseFragment fragment = null;

		// 非第一次点击时
		if (lastTab != null) {
			lastTab.setSelected(false);
		}

		switch (index) {
		case 0:
			// An existing fragment found by class name is reused. A new instance is created only
			// when none is found.
			if (mFragmentStack != null) {
				fragment = getFragmentByClassName(HomeFragment.class.getName());
			}
			if (fragment == null) {
				fragment = new HomeFragment();
			}
			mTabHome.setSelected(true);
			lastTab = mTabHome;
			break;
		case 1:
			if (mFragmentStack != null) {
				fragment = getFragmentByClassName(SelfDrivingFragment.class
						.getName());
			}
			if (fragment == null) {
				fragment = new SelfDrivingFragment();
			}
			// Route data is applied only on the self-driving tab. The other indices ignore it.
			if (data != null) {
				fragment.updateArguments(data);
			}
			mTabSelfDriving.setSelected(true);
			lastTab = mTabSelfDriving;
			break;
		case 2:
			// Message and mine tabs require login. Otherwise sign-in opens and the shown fragment
			// stays as it is.
			if (CXApplication.isLogin()) {
				if (mFragmentStack != null) {
					fragment = getFragmentByClassName(MessageFragment.class
							.getName());
				}
				if (fragment == null) {
					fragment = new MessageFragment();
				}
				mTabMessage.setSelected(true);
				lastTab = mTabMessage;
			} else {
				Intent invokeIntent = new Intent(MainActivity.this,
						SignInActivity.class);
				startActivity(invokeIntent);
				return;
			}
			break;
		case 3:
			if (CXApplication.isLogin()) {
				if (mFragmentStack != null) {
					fragment = getFragmentByClassName(MineFragment.class
							.getName());
				}
				if (fragment == null) {
					fragment = new MineFragment();
				}
				mTabMine.setSelected(true);
				lastTab = mTabMine;
			} else {
				Intent invokeIntent = new Intent(MainActivity.this,
						SignInActivity.class);
				startActivity(invokeIntent);
				return;
			}
			break;
		}
		if (fragment != null) {
			showFragment(R.id.ac_main_container, fragment);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ac_main_tab_home:// 首页
			switchTab(0, null);
			break;
		case R.id.ac_main_tab_self_driving:// 自助游
			switchTab(1, null);
			break;
		case R.id.ac_main_tab_message:// 消息
			switchTab(2, null);
			break;
		case R.id.ac_main_tab_mine:// 我的
			// The login check is done here, so sign-in receives "SIGN_IN_FROM" = "MINE". The
			// sign-in path inside switchTab(3) sends no such extra.
			if (!CXApplication.isLogin()) {
				// 显示登录界面
				Intent invokeIntent = new Intent(MainActivity.this,
						SignInActivity.class);
				invokeIntent
						.putExtra("SIGN_IN_FROM", "MINE");
				startActivity(invokeIntent);
			} else {
				switchTab(3, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 退出程序
		int count = mFragmentManager.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			mFragmentManager.popBackStack();
		}
		
		finish();
	}

	public void checkVersion() {
		mUpdateVersion = new UpdateVersion(MainActivity.this, this);
		mUpdateVersion.startUpdateVersion();
	}

	// 获取最新安装包版本信息回调结果
	@Override
	public void onSuccess(UpdateVersionResBodyEntity verInfo) {
		if (verInfo == null) {
			return;
		}
		// The version string must be numeric. Anything else makes Integer.valueOf throw
		// NumberFormatException.
		int version = Integer.valueOf(verInfo.getVersion());
				
		//比较--如果比之前保存的版本大,标记需要提示
		int lastVersion = SharePreferUtils.getIntPrefer("version",0);
		if(version > lastVersion) {
			isVersionUpdatePrompt = true;
		}
				
		//保存当前版本信息
		SharePreferUtils.saveIntPrefer("version", version);
		SharePreferUtils.saveStringPrefer("version_name", verInfo.getVersionName());
		SharePreferUtils.saveStringPrefer("version_url", verInfo.getDownloadUrl());
		SharePreferUtils.saveStringPrefer("version_size", verInfo.getFileSize());
		updateVersionTipShow();
		
		if (isNewVersion(version) && isVersionUpdatePrompt) {
		}
	}
	
	/**
	 * The red dot is refreshed from stored state on failure as well as on success.
	 */
	@Override
	public void onFail(String error) {
		//判断小红点是否显示
		updateVersionTipShow();
	}

	private boolean isNewVersion(int newVersion) {
		int curVersion = VersionUtils.getVersion(MainActivity.this);
		// Compares with the installed version code. Installed 12 and server 13 gives true.
		if (newVersion > curVersion) {
			return true;
		}
		return false;
	}

	private void openUrlFormBrowser(String strUrl) {
		if (strUrl == null || strUrl.isEmpty()) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri url = Uri.parse(strUrl);
		intent.setData(url);
		startActivity(intent);
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {

	}

	@Override
	public void onGlobalLayout() {
		// 为布局params重新赋值
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMsgCount
				.getLayoutParams();
		int width = mTabMessage.getWidth();

		logger.d("获取到宽度为：" + width);
		// Example: a 180 px tab gives a left margin of 105 px, which puts the badge 15 px right of
		// the tab centre.
		params.setMargins(width / 2 + 15, 0, 0, 0);
		mMsgCount.setLayoutParams(params);
		// Removed after the first layout, so the margins are set only once.
		mTabMessage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		// 为版本小红点
		RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) mVersionTip
				.getLayoutParams();
		// The version tip also uses the message tab's width, so both badges get the same offset.
		int vWidth = mTabMessage.getWidth();

		logger.d("获取到宽度为：" + vWidth);
		vParams.setMargins(vWidth / 2 + 15, 0, 0, 0);
		mVersionTip.setLayoutParams(vParams);
	}

	// =========================================
	// 聊天消息事件监听
	// =========================================

	// 注册聊天消息事件监听
	private void regesterChatMessageEvent(IMessageEventListener listener) {
		Controller mController = Controller.getInstance();

		// 消息中心显示新消息提示
		mController.addMessageEventListener(1015,
				listener);

		mController.addMessageEventListener(1027,
				listener);
	}

	// 取消聊天消息事件监听
	private void unRegesterChatMessageEvent(IMessageEventListener listener) {
		Controller mController = Controller.getInstance();
		mController.removeMessageEventListener(
				1015, listener);
		mController.removeMessageEventListener(
				1027, listener);
	}

	// 聊天消息事件处理
	@Override
	public void handleMessageEvent(Message msg) {
		switch (msg.what) {

		case 1015:
			// The view update is posted with runOnUiThread, so this callback may arrive on any
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadMsgShow();
				}
			});
			break;
		case 1027:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadMsgShow();
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		// Dispatched on every stop, before super.onStop.
		Controller.getInstance().dispatchMessage(1028, null);
		super.onStop();
	}
}
