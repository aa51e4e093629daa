/*
 * Shows a Baidu map that follows the positions of one partner or of a group's members, and offers
 * push-to-talk voice notes. A Timer polls the position service every second after a 3 s delay;
 * each answer updates mList and addMarkerToMap redraws the markers, the line and the camera.
 * Holding the voice button records a note. The note is saved as a chat row under its timestamp
 * name, uploaded, and only then sent under the server file id, while mPendingChatTimes carries the
 * row's time across that change. Incoming notes for this thread arrive as event 1015 and play from
 * the sound cache, downloading first when absent.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.CommUPLoadFileHttp;
import cn.sh.changxing.mobile.mijia.cloud.comm.CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener;
import cn.sh.changxing.mobile.mijia.cloud.comm.DownLoadFile;
import cn.sh.changxing.mobile.mijia.cloud.comm.DownLoadFile.IDownLoadFileListener;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupRealTimePositionEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.CarTeamStateChangeHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.CarTeamStateChangeHttp.IOnRespReceiveCarTeamStateChangeListener;
import cn.sh.changxing.mobile.mijia.cloud.together.http.DownLoadRealTimePositionForGroupHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.DownLoadRealTimePositionForGroupHttp.IOnRespReceiveDownLoadRealTimePositionForGroupListener;
import cn.sh.changxing.mobile.mijia.cloud.together.http.DownLoadRealTimePositionHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.DownLoadRealTimePositionHttp.IOnRespReceiveDownLoadRealTimePositionListener;
import cn.sh.changxing.mobile.mijia.cloud.together.http.SendPrivateLetterHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.SendPrivateLetterHttp.IOnRespReceiveSendPrivateLetterListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CarTeamStateChangeRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommDownLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommUPLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.DownLoadRealTimePositionForGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.DownLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendPrivateLetterRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CommUpLoadFileResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.DownLoadRealTimePositionForGroupResponses;
import cn.sh.changxing.mobile.mijia.cloud.together.response.DownLoadRealTimePositionResponses;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MemberListDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.DispatcherType;
import cn.sh.changxing.mobile.mijia.view.entity.together.OperateType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SeenFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;
import cn.sh.changxing.mobile.mijia.view.entity.together.UpLoadFileType;
import cn.sh.changxing.mobile.mijia.view.entity.together.UserType;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.model.LatLngBounds.Builder;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, touch and message-event listener; the activity is registered for event
 * 1015 from the end of onCreate until onDestroy.
 */
public class SDTogetherCarTeamActivity extends BaseActivity implements
		OnClickListener, OnTouchListener, IMessageEventListener {
	
	private static final MyLogger logger = MyLogger
			.getLogger(SDTogetherCarTeamActivity.class.getSimpleName());
	private AnimationDrawable mRecordAnmiDrawable;
	private ImageView mIVVoice;
	private BaiduMap mBaiduMap;
	private ConfrimNoTitleDialog mConfirmDialog;
	/**
	 * Operation last passed to postCarTeamMode; the shared state-change listener reads it when a
	 * response arrives, and a later call replaces it.
	 */
	private OperateType modeType;
	/**
	 * Chooses group or single-user position polling and the user type sent with car-team state
	 * changes.
	 */
	private boolean mIsGroup;
	/**
	 * Polling timer; null once cancleDownLoadTimer has run.
	 */
	private Timer mDownLoadTimer;
	/**
	 * Partner user id or group id, depending on mIsGroup; it is also the chat thread id that
	 * incoming messages must match to be played.
	 */
	private String mPublisherId;
	private MediaPlayer mMediaPlayer;
	private MediaRecorder mMediaRecorder;
	/**
	 * Recording file of the latest press; the upload callback's cache copy and the replay after a
	 * successful send both read it, so a new press replaces what they see.
	 */
	private File myRecAudioFile;
	/**
	 * Touch-down point and last ACTION_MOVE point of the current voice gesture, in the button's
	 * own coordinates; all four are zeroed on release.
	 */
	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;
	private ImageView mIvSpeech;
	private ImageView mIVClose;
	private ImageView mIVBack;
	private MapView mMapView;
	/**
	 * One entry per user, located through CarTeamModeEntity.equals; the local user's entry is in
	 * here too and gets a fresh fix on every redraw.
	 */
	private List<CarTeamModeEntity> mList = new ArrayList<SDTogetherCarTeamActivity.CarTeamModeEntity>();
	private CarTeamModeEntity mineEntity;
	/**
	 * Timestamp name of the latest recording, without extension; it doubles as the temporary id of
	 * its chat row and of its upload.
	 */
	private String strTempFile = "";
	private UserInfo currentUser;
	/**
	 * Last row built by the two-argument addChatToChatInfoHistory; each call replaces it.
	 */
	private ChatInfoHistoryEntity chatInfoHistory;
	private ChatInfoHistoryDBAdapter dbAdapter;
	/**
	 * Chat time of each pending sound row, keyed first by temp id and, after upload, by server
	 * file id; sendFileMessage removes the entry when it sends.
	 */
	private Map<String, String> mPendingChatTimes = new HashMap<String, String>();
	/** 下载失败后已重试过的语音文件ID */
	private Set<String> mRetriedSoundFileIds = new HashSet<String>();
	/** 是否静音 */
	private boolean mIsMute = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_together_car_team);
		dbAdapter = new ChatInfoHistoryDBAdapter(this);
		initView();
		Intent intent = getIntent();
		// mPublisherId and mIsGroup are read before realTimePositionDownLoad, because the timer
		// task uses both on every tick.
		mPublisherId = intent.getStringExtra("publisherId");
		currentUser = CXApplication.getInstance().getCurrLoginUserInfo();
		mIsGroup = intent.getBooleanExtra("isGroup", false);
		// Timestamp for the local user's own entry. getMyLocation() returns null when no location
		// fix is known yet, and that entry then gets no marker until a redraw reads a fix.
		mineEntity = new CarTeamModeEntity(
				CXApplication.getInstance().getCurrLoginUserInfo(),
				getMyLocation(), String.valueOf(System.currentTimeMillis()));
		// The first poll runs 3 s later, so the redraw below shows only the local user until then.
		realTimePositionDownLoad();
		mList.add(mineEntity);
		addMarkerToMap(mList);
		// Incoming chat events reach handleMessageEvent only from here until onDestroy unregisters
		// this listener.
		regesterMessageEvent();
	}
	
	private void initView(){
		mMapView = (MapView) findViewById(R.id.bmapView_sd_togher_car_team);
		mMapView.removeViewAt(1);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mList.add(mineEntity);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);	
		
		mIVVoice = (ImageView) findViewById(R.id.btn_sd_together_car_team_voice);
		mIVClose = (ImageView) findViewById(R.id.btn_sd_together_car_team_close);
		mIVBack = (ImageView) findViewById(R.id.btn_sd_together_car_team_back);
		mIvSpeech = (ImageView) findViewById(R.id.iv_car_mode_speech);
		
		mIVVoice.setOnTouchListener(this);
		mIVClose.setOnClickListener(this);
		mIVBack.setOnClickListener(this);
		mIVVoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_sd_together_car_team_voice:
				// Mute only gates playback of incoming voice notes in handleMessageEvent;
				// recording and sending go on while muted.
				if(!mIsMute){
					mIVVoice.setBackgroundResource(R.drawable.pic_sd_car_mode_btn_sound_mute);
					mIsMute = true;
				}else{
					mIVVoice.setBackgroundResource(R.drawable.pic_sd_car_mode_btn_sound);
					mIsMute = false;
				}
				break;
			case R.id.btn_sd_together_car_team_close:
				// Action code 0 tells the confirm handler in showConfirmDialog to run the exit
				// sequence.
				showConfirmDialog(getString(R.string.private_letter_exit_car_team_tip), 0);
				break;
			case R.id.btn_sd_together_car_team_back:
				this.onBackPressed();
				break;
			default:
				break;
		}
		
	}

	@SuppressLint("ClickableViewAccessibility")	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean touchFlag = false;// 表示是否消耗事件，如果不消耗将会传递到父容器
		switch (v.getId()) {
		case R.id.btn_sd_together_car_team_voice:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Start point for the slide test on release; recording begins at once, so a note
				// later cancelled by sliding still leaves its file on disk.
				mPosX = event.getX();
				mPosY = event.getY();
				logger.i("ACTION_DOWN====mPosX====" + mPosX + "===mPosY====" + mPosY);
				mIvSpeech.setBackgroundResource(R.animator.record_anmi);
				mIvSpeech.setVisibility(View.VISIBLE);
				startRecord();
				touchFlag = true;
				break;
			case MotionEvent.ACTION_UP:
				logger.i("ACTION_UP");

				// 结束录音
				stopRecord();
				// Compares the press point with the position kept from the last ACTION_MOVE.
				// Example: press at y=200, last move at y=140 gives -60, past the limit, so
				// nothing is sent; a last move at y=170 gives -30 and the note is sent. A downward
				// slide never cancels.
				boolean isMove = false;
				logger.i("ACTION_UP====mPosX====" + mPosX + "===mPosY====" + mPosY);
				logger.i("ACTION_UP==mCurPosX==" + mCurPosX + "===mCurPosY====" + mCurPosY);
				// On release, an upward slide of more than 45 px cancels the send, the same
				// distance at which the move handler shows the cancel image.
				if ((mCurPosY - mPosY) > 0
						&& (java.lang.Math.abs(mCurPosY - mPosY) > 10)) {
					logger.i("向下滑動");
				} else if ((mCurPosY - mPosY) < 0
						&& (java.lang.Math.abs(mCurPosY - mPosY) > 45)) {
					mIvSpeech
							.setBackgroundResource(R.drawable.pic_chat_info_sound_speech_cancel);
					logger.i("向上滑动");
					isMove = true;
				}
				// The chat row is written first, under the temp id, then the upload starts; the
				// chat message itself goes out only from the upload success callback.
				if(!isMove){
					// 发送语音
					sendMessage(strTempFile, ChatInfoType.CHAT_TYPE_SOUND);
					//进行文件上传
					commUpLoadFile(myRecAudioFile,
							UpLoadFileType.UPLOAD_TYPE_CHAT_SOUND,strTempFile);
				}				

				mIvSpeech.setVisibility(View.GONE);
				// Resetting all four coordinates keeps one gesture's slide from carrying into the
				// next.
				mPosX = 0;
				mPosY = 0;
				mCurPosX = 0;
				mCurPosY = 0;
				touchFlag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				
				// Only stores the position and swaps in the cancel image; whether to drop the note
				// is decided again on release.
				mCurPosX = event.getX();
				mCurPosY = event.getY();
				logger.i("ACTION_MOVE====mPosX====" + mPosX + "===mPosY====" + mPosY);
				logger.i("ACTION_MOVE==mCurPosX==" + mCurPosX + "===mCurPosY====" + mCurPosY);
				if ((mCurPosY - mPosY) > 0
						&& (java.lang.Math.abs(mCurPosY - mPosY) > 10)) {
					logger.i("向下滑動");
				} else if ((mCurPosY - mPosY) < 0
						&& (java.lang.Math.abs(mCurPosY - mPosY) > 45)) {
					mIvSpeech
							.setBackgroundResource(R.drawable.pic_chat_info_sound_speech_cancel);
					logger.i("向上滑动");
				}
				touchFlag = true;
				break;
			// A cancelled gesture stops recording without storing, uploading or sending anything,
			// and the event is reported as not consumed.
			case MotionEvent.ACTION_CANCEL:
				// 结束录音
				stopRecord();

				mIvSpeech.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			break;
			
		default:
			break;
		}
		return touchFlag;
	}
	
	/**
	 * Redraws the whole map from entityList: clears all overlays, refreshes the local fix, adds
	 * one marker per entry with readable coordinates, joins them in list order with a line, then
	 * moves the camera to fit the included points. Entries that are null, have no location or have
	 * an empty lat or lon are skipped and add nothing to the bounds or the line.
	 */
	private void addMarkerToMap(List<CarTeamModeEntity> entityList){
		mBaiduMap.clear();
		// The own entry is refreshed on every redraw, so it follows the device without being
		// polled.
		mineEntity.location = getMyLocation();
		if(entityList == null || entityList.size() == 0){
			logger.d("车队模式添加mark时列表为空");
			return;
		}
		List<LatLng> pointList = new ArrayList<LatLng>();
		Builder builder = new LatLngBounds.Builder();
		for(CarTeamModeEntity entity:entityList){
			if(entity == null || entity.location == null
					|| FileUtils.isTextEmpty(entity.location.getLat()) 
					|| FileUtils.isTextEmpty(entity.location.getLon())){
				continue;
			}
			LatLng latLng = new LatLng(Double.valueOf(entity.location.getLat()),
					Double.valueOf(entity.location.getLon()));
			builder.include(latLng);
			OverlayOptions option;
			// The local user's marker is found through UserInfo.equals against the logged-in user;
			// it gets the own icon and the title 我.
			if(entity.user != null && entity.user.equals(currentUser)){
				option = new MarkerOptions().position(latLng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pic_sd_car_mode_mark_ico_me))
						.title("我").zIndex(5);
			}else if(mineEntity.location != null){
				// Other users are titled with their straight-line distance from the local fix.
				// DistanceUtil returns metres and the int cast truncates them, so 1234.8 becomes
				// 1234 before formatDistance turns it into text.
				LatLng start = new LatLng(Double.valueOf(mineEntity.location.getLat()),
						Double.valueOf(mineEntity.location.getLon()));
				String distance = DistanceFormatStringUtils.formatDistance((int)DistanceUtil.getDistance(start, latLng));
				option = new MarkerOptions().position(latLng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pic_sd_car_mode_mark_ico))
						.title(distance).zIndex(5);
			}else{
				// Without a local fix there is no distance to show, so the marker carries no
				// title.
				option = new MarkerOptions().position(latLng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pic_sd_car_mode_mark_ico))
						.zIndex(5);
			}					                     
			mBaiduMap.addOverlay(option);
			pointList.add(latLng);
		}
		
		// A line needs at least two points; with one point only the marker is drawn.
		if(pointList != null && pointList.size() > 1){
			OverlayOptions ooPolyline = new PolylineOptions().points(pointList) 
					.color(getResources().getColor(R.color.common_focus_color)) 
					.dottedLine(false);
			mBaiduMap.addOverlay(ooPolyline);
		}
		
		// The bounds are fitted to the full screen size in pixels, not to the map view's own size.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(), 
				dm.widthPixels, dm.heightPixels);  
		mBaiduMap.animateMapStatus(u);
		
	}

	/**
	 * Records only when external storage is mounted. A failure in prepare or start is only
	 * printed, and mMediaRecorder stays set, so stopRecord still releases it.
	 */
	private void startRecord() {
		
		boolean sdCardExit = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExit) {
			String soundFilePath = EnvInfo.getInstance().getmSoundFilePath();
			try {
				// The millisecond timestamp from getCurrentTimeFormat names the .amr file and
				// becomes the temp id used by the chat row and the upload.
				strTempFile = getCurrentTimeFormat();
				myRecAudioFile = new File(soundFilePath + File.separator
						+ strTempFile + ".amr");
				mMediaRecorder = new MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集声音数据
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置保存文件格式
				mMediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 设置声音编码的格式
				logger.i("voice file path------" + myRecAudioFile.getAbsolutePath());
				mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				mMediaRecorder.prepare(); // 准备录音
				mMediaRecorder.start(); // 开始录音
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when startRecord created no mMediaRecorder. A recorder that never started is
	 * released without a recording.
	 */
	private void stopRecord() {
		if (mMediaRecorder == null) {
			return;
		}
		try {
			// MediaRecorder.stop throws RuntimeException when no valid audio was captured, as with
			// a very short press; the exception is caught so that release below still runs.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mMediaRecorder.release();
		// Nulling the field marks that no recording is in progress, so a further stopRecord call
		// returns early.
		mMediaRecorder = null;
	}
	
	/**
	 * 开启定时获取实时位置信息的任务
	 */
	private void realTimePositionDownLoad(){
		// Message 1022 goes to the app dispatcher after 3 s, at the same time as the first timer
		// tick.
		Controller.getInstance().getDispathcer()
	    .sendEmptyMessageDelayed(1022, 3000L);
		
		mDownLoadTimer = new Timer();
		DownLoadTimerTask timerTask = new DownLoadTimerTask();
		// The first tick comes after 3000 ms, then one every 1000 ms on the Timer's background
		// thread, and each tick starts a new position request.
		mDownLoadTimer.schedule(timerTask, 3000L, 1000);
	}
	/**
	 * Each tick picks the group or the single-user request from mIsGroup; both are keyed by
	 * mPublisherId.
	 */
	class DownLoadTimerTask extends TimerTask{

		@Override
		public void run() {
			if(mIsGroup){
				getUserRealTimePositionForGroup(mPublisherId);
			}else{
				getUserRealTimePosition(mPublisherId);
			}
		}
		
	}
	/**
	 * Repeated calls do nothing because the field is nulled, which matters since both the exit
	 * confirmation and onDestroy call this.
	 */
	private void cancleDownLoadTimer(){
		if(mDownLoadTimer != null){
			mDownLoadTimer.cancel();
			mDownLoadTimer = null;
		}
	}
	/**
	 * 获取好友实时位置信息
	 * */
	private void getUserRealTimePosition(String userId) {
		// A new request object is made per call, and its result goes to
		// downLoadRealTimePositionListener.
		logger.i("开始获取用户实时位置信息");
		DownLoadRealTimePositionHttp downLoadRealTimePositionHttp = new DownLoadRealTimePositionHttp(
				this);
		DownLoadRealTimePositionRequest request = new DownLoadRealTimePositionRequest();
		request.setUserId(userId);
		downLoadRealTimePositionHttp
				.setReqResultListener(downLoadRealTimePositionListener);
		downLoadRealTimePositionHttp.start(request);
	}
	
	/**
	 * 获取群成员实时位置信息
	 * */
	private void getUserRealTimePositionForGroup(String groupID) {
		// Same flow for a group: mPublisherId is sent as the group id, and the member list that
		// comes back goes to downLoadRealTimePositionForGroupListener.
		DownLoadRealTimePositionForGroupHttp downLoadRealTimePositionHttp = new DownLoadRealTimePositionForGroupHttp(
				this);
		DownLoadRealTimePositionForGroupRequest request = new DownLoadRealTimePositionForGroupRequest();
		request.setGroupId(groupID);
		downLoadRealTimePositionHttp
				.setReqResultListener(downLoadRealTimePositionForGroupListener);
		downLoadRealTimePositionHttp.start(request);
	}
	
	/**
	 * 共通文件上传处理 type : UpLoadFileType
	 * 
	 */
	private void commUpLoadFile(File file, UpLoadFileType uploadFileType
			,String tempFileId) {
		// The upload type travels as its numeric value in string form, and tempFileId rides along
		// so the success callback can find the chat row and the pending time saved under it.
		CommUPLoadFileHttp commUPLoadFileHttp = new CommUPLoadFileHttp(this);
		commUPLoadFileHttp.setReqResultListener(commUPLoadFileListener);

		CommUPLoadFileRequest upLoadFileRequest = new CommUPLoadFileRequest();
		upLoadFileRequest.setType(String.valueOf(uploadFileType.value()));
		upLoadFileRequest.setTemId(tempFileId);
		commUPLoadFileHttp.start(upLoadFileRequest, file);
	}
	

	/**
	 * Finishes a voice send once the file server holds the recording: the row's content changes
	 * from temp id to file id, a copy is cached under the file id, and the chat message goes out.
	 */
	private CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener commUPLoadFileListener = new CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener() {

		@Override
		public void onUPLoadFileSuccess(
				CommUpLoadFileResponse res,
				String uploadFileType,String tempFileId) {
			logger.i("上传文件成功 uploadFileType=====" + uploadFileType
					+ "===fileId===" + res.getFileId() + "====tempFileId=====" + tempFileId);
			// From here on the server id replaces the temp id in every place later steps look: the
			// chat row, the cache file name and the pending-time key.
			String fileId = res.getFileId();
			//更新上传后的文件id chatcontent
			upChatContent(tempFileId,fileId);
			//存储在内部的文件ID amr
			if (uploadFileType.equals(String
					.valueOf(UpLoadFileType.UPLOAD_TYPE_CHAT_SOUND.value()))) {
				String soundFilePath = EnvInfo.getInstance().getmSoundFilePath();
				String newSoundPath = soundFilePath + File.separator + fileId + ".amr";
				logger.i("myRecAudioFile===="+myRecAudioFile.getPath());
				logger.i("newSoundPath====" + newSoundPath);
				// The copy is made only when fileId.amr resolves inside the sound directory.
				// Caching under the id lets getFileName find this note later without downloading
				// it.
				if (isFileInDir(soundFilePath, new File(newSoundPath))) {
					fileChannelCopy(myRecAudioFile,new File(newSoundPath));
				} else {
					logger.d("音频文件路径不在缓存目录内：" + newSoundPath);
				}
				// Moves the stored chat time from the temp key to the file-id key before
				// sendFileMessage reads it. If no time was stored, null is put, and
				// sendFileMessage falls back to the current time.
				mPendingChatTimes.put(fileId, mPendingChatTimes.remove(tempFileId));
				sendFileMessage(fileId, ChatInfoType.CHAT_TYPE_SOUND);
			}
		}

		@Override
		public void onUPLoadFileFail(ResponseHead resHead) {
			logger.i("上传多媒体文件失败 =====" + resHead);
			// A failed upload only shows a toast; the row written under the temp id stays as it
			// was.
			Toast.makeText(SDTogetherCarTeamActivity.this, "上传多媒体文件失败",
					Toast.LENGTH_LONG).show();
		}
	};
	private IOnRespReceiveCommUPLoadFileListener upLoadFileListener = new IOnRespReceiveCommUPLoadFileListener() {
		
		@Override
		public void onUPLoadFileSuccess(CommUpLoadFileResponse res,
				String uploadFileType, String tempFileId) {
			logger.i("上传后的文件Id为=======" + res.getFileId());
			String suffix = myRecAudioFile.getName().substring(myRecAudioFile.getName().lastIndexOf(".")+1);
			reNameFile(myRecAudioFile.getPath(), myRecAudioFile.getName(), res.getFileId()+suffix);
			logger.i("重命名后的myRecAudioFile====="+ myRecAudioFile.getPath());
			sendSoundMessage(res.getFileId());
		}
		
		@Override
		public void onUPLoadFileFail(ResponseHead resHead) {
			logger.i(resHead);
		}
	};
	/**
	 * 发送对讲语音
	 */
	private void sendSoundMessage(String fileId) {
		SendPrivateLetterHttp sendPrivateLetterHttp = new SendPrivateLetterHttp(
				this);
		SendPrivateLetterRequest sendPrivateLetterRequest = new SendPrivateLetterRequest();
		sendPrivateLetterRequest.setUserId(mPublisherId);
		// Passing true for isGroupChat makes addChatToChatInfoHistory always write the row, and
		// true for isSend marks it as sent by this user and still SENDING.
		ChatInfo chatInfo = new ChatInfo();
		chatInfo.setChatType(String
				.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()));
		chatInfo.setChatContent(fileId);
		chatInfo.setChatTime(FileUtils.getCurrentTime());
		//保存到数据库
		addChatToChatInfoHistory(chatInfo, mPublisherId, true, true);
		sendPrivateLetterRequest.setChatInfo(chatInfo);

		sendPrivateLetterHttp.setReqResultListener(sendPrivateLetterListener);
		sendPrivateLetterHttp.start(sendPrivateLetterRequest);

		logger.i("发送语音信息");
	}
	
	/**
	 * 将聊天信息转换后保存到聊天记录表 isSend,true自己发送，false朋友发送
	 * */
	private void addChatToChatInfoHistory(ChatInfo chatInfo, String userId,
			boolean isGroupChat, boolean isSend) {

		// Only this branch writes anything; with isGroupChat false the call stores no row. Sent
		// rows start read, seen and SENDING, while received rows start unread, unseen and SUCCESS.
		if (isGroupChat) {// 群聊
			ChatInfoHistoryEntity chatInfoHistory = new ChatInfoHistoryEntity();
			if (isSend) {
				chatInfoHistory.setDispatcherType(String
						.valueOf(DispatcherType.DISPATHER_TYPE_SEND.value()));
				chatInfoHistory.setReadFlag(String
						.valueOf(ChatInfoReadFlag.CHAT_READED.value()));
				chatInfoHistory.setSeen(String
						.valueOf(SeenFlag.SEENED.value()));
				chatInfoHistory.setSendStatus(String.valueOf(SendStatus.SENDING.value()));
			} else {
				chatInfoHistory.setDispatcherType(String
						.valueOf(DispatcherType.DISPATHER_TYPE_RECEIVE.value()));
				chatInfoHistory.setReadFlag(String
						.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
				chatInfoHistory.setSeen(String.valueOf(SeenFlag.UNSEEN.value()));				
				chatInfoHistory.setSendStatus(String
						.valueOf(SendStatus.SUCCESS.value()));
			}
			chatInfoHistory.setChatTime(chatInfo.getChatTime());
			chatInfoHistory.setThreadId(userId);
			chatInfoHistory.setSender(userId);
			chatInfoHistory.setChatType(chatInfo.getChatType());
			chatInfoHistory.setChatContent(chatInfo.getChatContent());
			Gson gson = new Gson();
			logger.i("要插入的聊天记录为=====" + gson.toJson(chatInfoHistory));
			dbAdapter.insertChatInfo(chatInfoHistory);
		}
	}

	/**
	 * 更新上传后的文件id
	 * */
	private void upChatContent(String oldChatContent, String newChatContent) {
		// Called with the temp id and the server file id once an upload succeeds.
		dbAdapter.updateChatInfoHistoryChatContent(oldChatContent, newChatContent);
	}
	
	/**
	 * 发送车队模式状态
	 * modleType 表示需要进入还是退出车队模式
	 * */
	private void postCarTeamMode(OperateType modleType) {
		CarTeamStateChangeHttp carTeamStateChangeHttp = new CarTeamStateChangeHttp(
				this);
		CarTeamStateChangeRequest request = new CarTeamStateChangeRequest();
		// mIsGroup decides whether mPublisherId is sent as the group id or as the user id.
		if (mIsGroup) {
			request.setUesrType(String.valueOf(UserType.USER_TYPE_GROUP.value()));
			request.setGroupId(mPublisherId);
		} else {
			request.setUesrType(String.valueOf(UserType.USER_TYPE_PRIVATE.value()));
			request.setUesrId(mPublisherId);
		}
		// Stored before the request starts so the shared listener can report the operation when
		// the response arrives; a later call replaces it.
		modeType = modleType;
		request.setOperateType(String.valueOf(modleType.value()));
		carTeamStateChangeHttp.setReqResultListener(carTeamStateModeChangeListener);
		carTeamStateChangeHttp.start(request);
	}
	
	/**
	 * 文件重命名
	 * */
	private void reNameFile(String path,String oldName,String newName){
		if(!oldName.equals(newName)){//新的文件名和以前文件名不同时,才有必要进行重命名
			File oldFile=new File(path+File.separator+oldName);
			File newFile=new File(path+File.separator+newName);
			if(newFile.exists()){//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
				logger.i("音频文件存在，重命名失败");
			}else{
				oldFile.renameTo(newFile);
			} 
			logger.i("重命名后的 newFile======" + newFile.getPath());
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is resumed and paused together with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Polling stops first so no new tick starts a request during teardown; the database closes
		// before the map is destroyed, and super runs last.
		cancleDownLoadTimer();
		unRegesterMessageEvent();
		dbAdapter.dbClose();
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * 注册消息时间
	 * */
	private void regesterMessageEvent(){
		regesterChatMessageEvent(this);
	}
	
	/**
	 * 解除注册的消息时间
	 * */
	private void unRegesterMessageEvent(){
		unRegesterChatMessageEvent(this);
	}
	
	/**
	 * 消息事件注册(type:1015)
	 */
	private void regesterChatMessageEvent(IMessageEventListener listener) {
		// Event 1015 must carry a ChatInfoHistoryEntity, because handleMessageEvent casts msg.obj
		// to that type without a check.
		Controller.getInstance().addMessageEventListener(
				1015, listener);
	}

	/**
	 * 消息事件解除(type:1015)
	 */
	private void unRegesterChatMessageEvent(IMessageEventListener listener) {
		Controller.getInstance().removeMessageEventListener(
				1015, listener);
	}
	
	@Override
	public void handleMessageEvent(Message msg) {
		switch (msg.what) {
		case 1015:
			ChatInfoHistoryEntity cInfoData = (ChatInfoHistoryEntity) msg.obj;
			if(cInfoData.getThreadId().equals(mPublisherId)){//只接受当前的对讲信息
				if(cInfoData.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))){
					logger.i("车队模式收到的语音信息=======" +cInfoData.getChatContent());
					// While muted, an incoming note is dropped, not queued, so unmuting does not
					// play notes that came in meanwhile. The content is trimmed because it is the
					// file id used in cache file names.
					if(!mIsMute){
						downLoadChatInfoSoundFile(cInfoData.getChatContent().trim());
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下载对讲语音信息
	 * */
	private void downLoadChatInfoSoundFile(String fileId){
		// Rejects any id whose cache path would resolve outside the sound directory, for example
		// one holding ../, before any file lookup or download.
		String fileDir = getSoundFileDir();
		if (!isFileInDir(fileDir, new File(getCacheSoundFilePath(fileId)))) {
			logger.d("语音文件ID无效：" + fileId);
			return;
		}
		getFileName(fileDir, fileId);
	}

	/**
	 * 判断文件是否位于指定目录内
	 * */
	private boolean isFileInDir(String dir, File file) {
		try {
			// Both paths are canonicalised, resolving .. and symbolic links, and the directory
			// gets a trailing separator, so /data/sound2/x is not taken as inside /data/sound. An
			// IOException counts as outside.
			String base = new File(dir + File.separator).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取对讲语音信息的缓存目录
	 * */
	private String getSoundFileDir(){
		String filePath = EnvInfo.getInstance().getmSoundFilePath();
		return filePath;
	}
	/**
	 * 获取文件夹下面的所有文件名字
	 * */
		private List<String> getFileNameList(String filePath) {
			// A path that is not a directory yields an empty list, which getFileName treats as
			// nothing cached.
			File fileDir = new File(filePath);
			List<String> fileNameList = new ArrayList<String>();
			if (fileDir.isDirectory()) {
				File[] listFile = fileDir.listFiles();
				for (File file : listFile) {
					fileNameList.add(file.getName());
				}
				return fileNameList;
			} else {
				return fileNameList;
			}
		}
		
	/**
	 * 判断文件是否存在的方法是根据文件名字的第一部分来判断，因为修改文件名字之后的的文件名均以语音信息的文件ID开头
	 * */
	private void getFileName(String fileDir,String fileId) {
		List<String> fileListName = getFileNameList(fileDir);
		Gson gson = new Gson();
		logger.i("fileListName===" + gson.toJson(fileListName));

		// Any cached file whose name starts with fileId counts as downloaded, and playback then
		// uses the exact fileId.amr path from getCacheSoundFilePath.
		boolean downLoadFlag = true;
		if (fileListName != null && !fileListName.isEmpty()) {
			for (String fileName : fileListName) {
				if (fileName.startsWith(fileId)) {// 如果语音信息已经下载过了
					downLoadFlag = false;
					break;
				}
			}
		}
		if (downLoadFlag) {// 未下载
			downLoadSoundFile(fileId);
		} else {// 已经下载---播放
			playMediaFile(getCacheSoundFilePath(fileId));
		}
	}
		
		 /**
		  * 下载语音文件，成功后播放
		  * */
		private void downLoadSoundFile(final String fileId){
			// Each call makes its own DownLoadFile with a listener bound to this fileId, which
			// lets the failure handler call back in for a retry.
			DownLoadFile dfLogic = new DownLoadFile(this);
			dfLogic.setReqResultListener(new IDownLoadFileListener() {
				
				@Override
				public void onDownLoadFileSuccess(byte[] res) {
					//文件下载成功后保存并播放
					logger.d("获取音频文件成功："+new String(res));
					// The target is checked against the sound directory again before the returned
					// bytes are written to fileId.amr and played.
					String filePath = EnvInfo.getInstance().getmSoundFilePath();
					File myRecAudioFile = new File(filePath + File.separator
							+ fileId + ".amr");
					if (!isFileInDir(filePath, myRecAudioFile)) {
						logger.d("语音文件ID无效：" + fileId);
						return;
					}
					try {
						FileOutputStream os = new FileOutputStream(myRecAudioFile);
						os.write(res);
						os.flush();
						os.close();						
						logger.i("myRecAudioFile size====" + myRecAudioFile.getFreeSpace());
						logger.i("myRecAudioFile path====="+ myRecAudioFile);
						playMediaFile(getCacheSoundFilePath(fileId));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onDownLoadFileFail(String resCode) {
					//文件下载失败，再次尝试下载一次
					if (mRetriedSoundFileIds.add(fileId)) {
						// Set.add returns true only for an id not yet in the set, so each id gets
						// exactly one retry for the life of the activity: the first failure
						// retries and the second stops.
						downLoadSoundFile(fileId);
					}
					logger.d("获取文件失败："+resCode);
				}
			});
			
			CommDownLoadFileRequest request = new CommDownLoadFileRequest();
			request.setFileId(fileId);
			dfLogic.start(request);
		}
	    
		/**
		 * 获取语音信息缓存文件的绝对路径(以文件名命名)
		 * */
		public String getCacheSoundFilePath(String soundId) {
			// Builds soundDir/soundId.amr, the same name the download writes and the upload
			// callback copies to.
			StringBuilder sb = new StringBuilder();
			sb.append(EnvInfo.getInstance().getmSoundFilePath());
			sb.append(File.separator);
			sb.append(soundId);
			sb.append(".amr");
			logger.i("getCacheSoundFilePath====="+sb.toString());
			return sb.toString();
		}
	
	/**
	 * 播放语音
	 * */
	private void playMediaFile(String filePath) {
		logger.i("播放语音信息的地址=====" + filePath);
		// A new player is made per call, so a note arriving while another plays starts alongside
		// it; each player releases itself on completion, and mMediaPlayer keeps only the latest.
		mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.prepare();
			}
			logger.i("sound path====" + filePath);
			
			// setDataSource, prepare and start run synchronously on the calling thread, and any
			// failure is only printed.
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	private IOnRespReceiveDownLoadRealTimePositionListener downLoadRealTimePositionListener = 
			new IOnRespReceiveDownLoadRealTimePositionListener() {

		@Override
		public void onSuccessDownLoadRealTimePosition(
				DownLoadRealTimePositionResponses downLoadRealTimePositionResponses) {
			// Looks up the partner's UserInfo in the member table by mPublisherId and wraps it
			// with the returned position and time.
			Location realTimeLocation = downLoadRealTimePositionResponses.getRealTimePosition();
			logger.i("获取实时位置成功==时间===" + downLoadRealTimePositionResponses.getTime() +
					"=====位置====" + realTimeLocation.getAddress() +"===lat===="
					+ realTimeLocation.getLat() + "====lon===" + realTimeLocation.getLon());
			MemberListDBAdapter mMemberListDBAdapter = new MemberListDBAdapter(
					getApplicationContext());
			UserInfo user = mMemberListDBAdapter
					.selectUserInfoByUserId(mPublisherId);
			CarTeamModeEntity entity = new CarTeamModeEntity(user,
					downLoadRealTimePositionResponses.getRealTimePosition(),
					downLoadRealTimePositionResponses.getTime());
			// indexOf finds the entry for the same user through CarTeamModeEntity.equals. A match
			// past index 0 is replaced in place; otherwise the new entry is appended, and every
			// response redraws the whole map.
			int index = mList.indexOf(entity);
			if (index > 0) {
				mList.set(index, entity);
			} else {
				mList.add(entity);
			}
			addMarkerToMap(mList);
		}

		@Override
		public void onFailDownLoadRealTimePosition(ResponseHead resHead) {
			// The error text is only logged; a failed poll leaves the map as it was until the next
			// tick.
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						SDTogetherCarTeamActivity.this, resHead);
			} else {
				strErr = "获取实时位置失败";
			}

			logger.d("onFailDownLoadRealTimePosition:" + strErr);
		}

	};
	
	private IOnRespReceiveDownLoadRealTimePositionForGroupListener downLoadRealTimePositionForGroupListener = 
			new IOnRespReceiveDownLoadRealTimePositionForGroupListener() {

				@Override
				public void onSuccessDownLoadRealTimePositionForGroup(
						DownLoadRealTimePositionForGroupResponses downLoadRealTimePositionForGroupResponses) {
					// Each member's UserInfo comes from the member table and is merged into mList
					// as in the single-user case. The map is redrawn once after the whole list,
					// and not at all when the list is empty.
					List<GroupRealTimePositionEntity> groupPosition = downLoadRealTimePositionForGroupResponses
							.getPositionList();
					logger.i("获取群成员实时位置成功 =====" + groupPosition.size());
					if (!groupPosition.isEmpty()) {
						for (GroupRealTimePositionEntity groupRealTimePositionEntity : groupPosition) {
							String userId = groupRealTimePositionEntity.getUserId();
							MemberListDBAdapter mMemberListDBAdapter = new MemberListDBAdapter(
									getApplicationContext());
							UserInfo user = mMemberListDBAdapter
									.selectUserInfoByUserId(userId);
							CarTeamModeEntity entity = new CarTeamModeEntity(user,
									groupRealTimePositionEntity.getRealTimePosition()
									,groupRealTimePositionEntity.getTime());
							int index = mList.indexOf(entity);
							if (index > 0) {
								mList.set(index, entity);
							} else {
								mList.add(entity);
							}
						}
						addMarkerToMap(mList);
					}
				}

				@Override
				public void onFailDownLoadRealTimePositionForGroup(
						ResponseHead resHead) {
					if (resHead != null) {
						ErrorMessageUtil.getErrorMsg(
								SDTogetherCarTeamActivity.this, resHead);
					}
				}
			};
	
	private IOnRespReceiveCarTeamStateChangeListener carTeamStateModeChangeListener = 
			new IOnRespReceiveCarTeamStateChangeListener() {

				@Override
				public void onSuccessCarTeamStateChange(String code) {
					// modeType is the value last stored by postCarTeamMode; a success is only
					// logged.
					switch (modeType) {
					case OPERATE_TYPE_POST:
						logger.i("发起车队模式成功");
						break;
					case OPERATE_TYPE_JOIN:
						logger.i("进入车队模式成功");
						break;
					case OPERATE_TYPE_EXIT:
						logger.i("退出车队模式成功");
						break;
					default:
						break;
					}
				}

				@Override
				public void onFailCarTeamStateChange(ResponseHead resHead) {
					// A failure is shown as a toast, with a fixed text when no response head came
					// back.
					String strErr;
					if (resHead != null) {
						strErr = ErrorMessageUtil.getErrorMsg(
								SDTogetherCarTeamActivity.this, resHead);
					} else {
						strErr = "进入车队模式失败";
					}
					logger.d("onFailCarTeamStateChange:" + strErr);
					Toast.makeText(SDTogetherCarTeamActivity.this, strErr,
							Toast.LENGTH_SHORT).show();
				}
			};
			
	/**
	 * Result listener for sendSoundMessage. On success it shows a toast and replays the recording
	 * at myRecAudioFile.
	 */
	private IOnRespReceiveSendPrivateLetterListener sendPrivateLetterListener = new IOnRespReceiveSendPrivateLetterListener() {

		@Override
		public void onSuccessIOnRespReceiveSendPrivateLetter(String code,
				SendPrivateLetterRequest request) {
			Toast.makeText(SDTogetherCarTeamActivity.this, "对讲语言发送成功", Toast.LENGTH_LONG)
					.show();
			logger.i("myRecAudioFile path====="
					+ String.valueOf(myRecAudioFile));
			playMediaFile(myRecAudioFile.getPath());
		}

		@Override
		public void onFailSendPrivateLetter(ResponseHead resHead,
				SendPrivateLetterRequest request) {
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						SDTogetherCarTeamActivity.this, resHead);
			} else {
				strErr = "对讲语言发送失败，请重新发送";
			}

			logger.d("onFailSendPrivateLetter:" + strErr);
			Toast.makeText(SDTogetherCarTeamActivity.this, strErr,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 聊天信息发送结果，更新聊天记录的发送状态
	 * */
	private IOnRespReceiveSendPrivateLetterListener privateLetterListener = new IOnRespReceiveSendPrivateLetterListener() {

		@Override
		public void onSuccessIOnRespReceiveSendPrivateLetter(String code,
				SendPrivateLetterRequest request) {
			// Only code "0" marks the row SUCCESS; any other code leaves it SENDING. The row is
			// found by user id and chat time, so the time sent must equal the one stored with the
			// row.
			if (code.equals("0")) {
				logger.i("chat send Success");
				dbAdapter.updateChatInfoHistorySendStatus(request.getUserId(),
						request.getChatInfo().getChatTime(),
						String.valueOf(SendStatus.SUCCESS.value()));
			}
		}

		@Override
		public void onFailSendPrivateLetter(ResponseHead resHead,
				SendPrivateLetterRequest request) {
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(
						getApplicationContext(), resHead);
			} else {
				strErr = getString(R.string.chat_send_fail);
			}
			// On failure the same row, found the same way, is marked FAIL, and the error is shown
			// as a toast.
			dbAdapter.updateChatInfoHistorySendStatus(request.getUserId(),
					request.getChatInfo().getChatTime(),
					String.valueOf(SendStatus.FAIL.value()));
			logger.d("onFailSendPrivateLetter:" + strErr);
			Toast.makeText(getApplicationContext(), strErr,
					Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Pairs a user with their latest position and the time string from the server. equals compares
	 * only user, so a newer entity for the same user matches the old one in mList whatever its
	 * location or time.
	 */
	private class CarTeamModeEntity{
		UserInfo user;
		Location location;
		String time;
		public CarTeamModeEntity(UserInfo user, Location location, String time) {
			super();
			this.user = user;
			this.location = location;
			this.time = time;
		}
		
		
		@Override
		public boolean equals(Object o) {
			return o != null && o instanceof CarTeamModeEntity
					&& ((CarTeamModeEntity)o).user.equals(user);
		}		
	}
	/**
	 * 获取格式化的时间串
	 */
	private String getCurrentTimeFormat(){
		// yyyyMMddHHmmssSSS gives 17 digits at millisecond resolution; the result is used as a
		// file name and temp id, so presses in different milliseconds get distinct names.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS",
				Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
        
    /**
	 * 消息发送
	 * */
	private void sendMessage(String message, ChatInfoType chatIntoType) {
		// Empty content is ignored: nothing is stored or sent.
		if (!TextUtils.isEmpty(message)) {
			ChatInfo chatInfo = new ChatInfo();
			switch (chatIntoType) {
			// Only the sound type fills in type and content here.
			case CHAT_TYPE_SOUND:
				chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()));
				chatInfo.setChatContent(message);
				logger.i("sendMessage===chatIntoType====" + chatIntoType + "====message===" + message);
				break;
			default:
				break;
			}
		
			String userId = mPublisherId;

			chatInfo.setChatTime(FileUtils.getCurrentTime());
			// Sound rows remember their chat time under the temp id, so the upload callback can
			// later send the message with the same time.
			if (chatIntoType == ChatInfoType.CHAT_TYPE_SOUND) {
				mPendingChatTimes.put(message, chatInfo.getChatTime());
			}

			SendPrivateLetterRequest privateLetterRequest = new SendPrivateLetterRequest();
			privateLetterRequest.setUserId(userId);
			privateLetterRequest.setChatInfo(chatInfo);

			// 保存到数据库
			addChatToChatInfoHistory(chatInfo, userId);

			// 图片和语音需要先上传到文件服务器，取得文件id后再发送信息到聊天服务器，这里只直接发送其他类型
			if ((chatIntoType.value() != ChatInfoType.CHAT_TYPE_PHOTO.value())
					&& (chatIntoType.value() != ChatInfoType.CHAT_TYPE_SOUND
							.value())) {
				SendPrivateLetterHttp sendPrivateLetterHttp = new SendPrivateLetterHttp(
						this);
				sendPrivateLetterHttp.setReqResultListener(privateLetterListener);
				sendPrivateLetterHttp.start(privateLetterRequest);
			}
		}
	}
	
	/**
	 * 将聊天信息转换后保存到聊天记录表
	 * */
	private void addChatToChatInfoHistory(ChatInfo chatInfo,String userId){
		// The new row is also kept in the chatInfoHistory field. It is stored as sent by the
		// logged-in user, read, seen and SENDING, and flagged as group only when mIsGroup is set.
		chatInfoHistory = new ChatInfoHistoryEntity();
		chatInfoHistory.setThreadId(userId);
		chatInfoHistory.setDispatcherType(String.valueOf(DispatcherType.DISPATHER_TYPE_SEND.value()));
		chatInfoHistory.setReadFlag(String.valueOf(ChatInfoReadFlag.CHAT_READED.value()));
		chatInfoHistory.setSeen(String.valueOf(SeenFlag.SEENED.value()));
		chatInfoHistory.setSender(currentUser.getUserId());
		chatInfoHistory.setSendStatus(String.valueOf(SendStatus.SENDING.value()));
		chatInfoHistory.setChatType(chatInfo.getChatType());
		chatInfoHistory.setChatContent(chatInfo.getChatContent());
		chatInfoHistory.setChatTime(chatInfo.getChatTime());
		if (mIsGroup) {//群聊聊天记录
			chatInfoHistory.setIsGroup(UserType.USER_TYPE_GROUP.value());
		}
		Gson gson = new Gson();
		logger.i("要插入的聊天记录为=====" + gson.toJson(chatInfoHistory));
		dbAdapter.insertChatInfo(chatInfoHistory);
	}
	
	/**
	 * 通过文件通道拷贝文件
	 * */
    public void fileChannelCopy(File s, File t) {  
        // Copies the whole source with one transferTo from position 0; errors are printed, and the
        // streams and channels are closed in finally.
        FileInputStream fi = null;  
        FileOutputStream fo = null;  
        FileChannel in = null;  
        FileChannel out = null;  
        try {  
            fi = new FileInputStream(s);  
            fo = new FileOutputStream(t);  
            in = fi.getChannel();//得到对应的文件通道  
            out = fo.getChannel();//得到对应的文件通道  
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                fi.close();  
                in.close();  
                fo.close();  
                out.close();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
    }  
    
    /**
     * 发送文件消息
     * */
    private void sendFileMessage(String chatContent,ChatInfoType chatIntoType){
		// Sends the uploaded file id as chat content to mPublisherId through
		// privateLetterListener, which then updates the row's send status.
		SendPrivateLetterRequest privateLetterRequest = new SendPrivateLetterRequest();
		privateLetterRequest.setUserId(mPublisherId);
		ChatInfo chatInfo = new ChatInfo();
		chatInfo.setChatContent(chatContent);
		chatInfo.setChatType(String.valueOf(chatIntoType.value()));
		// updateChatInfoHistorySendStatus matches rows by this time, so the time stored for the
		// row in sendMessage is reused; the yyyy-MM-dd HH:mm:ss form is the fallback.
		String storedChatTime = mPendingChatTimes.remove(chatContent);
		chatInfo.setChatTime(storedChatTime != null ? storedChatTime : getCurrentTime());
		privateLetterRequest.setChatInfo(chatInfo);

		SendPrivateLetterHttp sendPrivateLetterHttp = new SendPrivateLetterHttp(
				this);
		sendPrivateLetterHttp.setReqResultListener(privateLetterListener);
		sendPrivateLetterHttp.start(privateLetterRequest);
	}
    
    /**
     * 获取当前系统时间
     * */
	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	/**
	 * Converts the app's current BDLocation into the chat Location, with lat and lon as decimal
	 * strings. Null means no fix yet; addMarkerToMap then draws no own marker and shows no
	 * distances.
	 */
	private Location getMyLocation(){
		Location myLocation = null;
		BDLocation location = CXApplication.getInstance().getCurrentLocation();
		if(location != null){
			myLocation = new Location();
			myLocation.setAddress(location.getAddrStr());
			myLocation.setCoordinateType("1");
			myLocation.setLat(String.valueOf(location.getLatitude()));
			myLocation.setLon(String.valueOf(location.getLongitude()));
		}
		return myLocation;
	}
	
	/**
	 * The action code is stored in the dialog and read back on confirm, so one dialog can serve
	 * several actions; only code 0 does anything.
	 */
	private void showConfirmDialog(final String title,final int action) {
		mConfirmDialog = new ConfrimNoTitleDialog(this);
		mConfirmDialog.setContent(title);
		mConfirmDialog.setActionType(action);
		mConfirmDialog.setOnCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
			}

		});
		mConfirmDialog.setOnConfirmClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int action = mConfirmDialog.getActionType();
				switch (action) {
				case 0:
					// Exit order: notify the dispatcher with 1023, report the exit to the server,
					// stop polling, then finish the activity.
					Controller
					.getInstance()
					.getDispathcer()
					.sendEmptyMessage(1023);
					postCarTeamMode(OperateType.OPERATE_TYPE_EXIT);
					cancleDownLoadTimer();
					finish();
					break;
				default:
					break;
				}

				// The dialog is dismissed after any action, including after finish has been
				// requested.
				mConfirmDialog.dismiss();

			}

		});// 确定按钮被点击后，向handler发送消息通知
		mConfirmDialog.show();
	}
}
