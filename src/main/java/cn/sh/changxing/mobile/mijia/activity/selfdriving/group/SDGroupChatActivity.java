/*
 * Runs the group chat screen: it loads the group record and member list from local databases,
 * fetching them from the server when they are missing, shows the stored chat history, and sends
 * text, voice, photo, location and footprint messages. Each outgoing message is first inserted
 * into the chat history database with status SENDING and appended to the list. Text, location and
 * footprint are posted at once, while photo and voice are posted only after their upload returns a
 * server file ID, which replaces the temporary ID in the stored row. Controller events, registered
 * in onCreate and removed in onDestroy, refresh the list, the group data or the unread banner. A
 * car-team status query on each resume decides whether the car-team bar shows and whether tapping
 * an invitation joins.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.PhotoPickActivity;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.MineFootprintPlayActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDTogetherCarTeamActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SelectLocationActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.comm.CommUPLoadFileHttp;
import cn.sh.changxing.mobile.mijia.cloud.comm.DownLoadFile;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.CarTeamStateChangeHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetCarTeamModelStatusHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetCarTeamModleUserListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetGroupInfoHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetGroupMemberHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetMyTraceListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.SendGroupChatHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CarTeamStateChangeRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommDownLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommUPLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetCarTeamModleUserListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupInfoResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupUserInfoRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetMyTraceRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MotorcadeModelUserStatusRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendGroupChatRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CommUpLoadFileResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetCarTeamModleUserListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetGroupUserInfoResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MotorcadeModelUserStatusResponse;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupMemberListAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MemberListDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupMember;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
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
import cn.sh.changxing.mobile.mijia.view.together.adapter.PrivateLetterAdapter;
import cn.sh.changxing.mobile.mijia.view.together.adapter.PrivateLetterAdapter.IOnClickPrivateLetterListener;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiInfo.POITYPE;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 车友圈聊天界面
 */
public class SDGroupChatActivity extends BaseActivity implements OnClickListener, OnTouchListener, TextWatcher,IMessageEventListener{
	private static MyLogger logger = MyLogger.getLogger(SDGroupChatActivity.class.getSimpleName());
	private ListView mLVLetterList;
	private ImageButton mBtnPlusPlus;
	private ImageView mIvSpeech;
	private Button mBtnCamera,mBtnLocation,mBtnFootPrints,mBtnPicture,mBtnCarTeam;
	private EditText mEdtxtLetter;
	private TextView mPublisherName,mTxtCarMode;
	private ImageButton mBtnVoice, mBtnPhiz,mIBBack,mPublisherIco;
	private Button mBtnVoiceOn,mBtnChatInfoToast;
	private RelativeLayout mCarMode;
	private LinearLayout mLetterMode1, mLetterMode2;
	// 点击栏是展开还是关闭
	private boolean mPlusPlusViewShowFlag = false;
	/**
	 * Renders mChatList; getChatInfoList hands it the list object, so later in-place edits and
	 * appends to mChatList appear after notifyDataSetChanged.
	 */
	private PrivateLetterAdapter mAdapter;
	// 语音录制
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	/**
	 * True while the hold-to-talk button replaces the text box; onClickVoice flips it and swaps
	 * the two views and the voice icon together.
	 */
	private boolean mVoiceStateFlag = false;
	/**
	 * File of the current recording. It is null when no recorder was started or when stop failed,
	 * and the release handler sends a voice message only when it is non-null.
	 */
	private File myRecAudioFile;
	/**
	 * Timestamp name of the last recording, without the .amr extension. It becomes the content of
	 * the local voice row and the temporary ID sent with the upload, and is later replaced by the
	 * server file ID.
	 */
	private String strTempFile = "";
	/**
	 * Rows shown by the adapter. getChatInfoList replaces it from the database, getNewChatInfoList
	 * appends to it, and the send-fail and upload handlers edit entries in place; several lookups
	 * search it from the end by chat time or content.
	 */
	private List<ChatInfoHistoryEntity> mChatList = new ArrayList<ChatInfoHistoryEntity>();
	boolean sendFalg = false;
	private Location mMyLocation;
	/**
	 * Taken from the launching Intent's groupId extra; database reads, event filters and car-team
	 * requests all key on it. It stays null if the extra is absent.
	 */
	private String groupId;
	private String mFilePath;// 截屏地址
	/**
	 * Path returned by the width-fixing step for a camera shot; the file there is renamed into the
	 * cache under a timestamp name before it is uploaded.
	 */
	private String mTrimmedCameraFilePath;
	/**
	 * Request codes for startActivityForResult, matched in the onActivityResult switch.
	 */
	private static final int REQUESTLOCATIONCODE = 99;
	private static final int REQUEST_PHOTO_CODE = 96;
	private static final int REQUEST_USERCODE = 97;
	private static final int REQUESTCAMERACODE = 98;
	private AnimationDrawable mRecordAnmiDrawable;
	/**
	 * Touch coordinates on the hold-to-talk button: mPosX and mPosY come from ACTION_DOWN,
	 * mCurPosX and mCurPosY from the latest ACTION_MOVE. Only the vertical difference is used, and
	 * all four are reset to zero on release.
	 */
	private float mPosX, mPosY, mCurPosX, mCurPosY;
	private UserInfo mCurrentUser;// 当前用户信息
	/**
	 * Group members, read from the member table by getMemberFrmDB and replaced by the server list
	 * when one is fetched; used to build the title and to resolve message senders.
	 */
	private List<UserInfo> mMemberInfoList;
	/**
	 * Local group record for groupId, null until the group table holds it. Sending, the title, the
	 * event filter and the car-team calls all read its group ID.
	 */
	private GroupInfo mGroupInfo;
	/**
	 * Last outgoing row built by addChatToChatInfoHistory.
	 */
	private ChatInfoHistoryEntity chatInfoHistory;
	private ChatInfoHistoryDBAdapter dbAdapter;
	private GroupMemberListAdapter groupMemberListAdapter;
	private String mRouteName;
	/**
	 * First POI from the reverse geocode of the current position, later replaced by the place
	 * picked in SelectLocationActivity; the location button opens the picker only when this is
	 * set.
	 */
	private PoiInfoEx mSelectPoiInfoEx;
	private final int REQUESTCODE_SELECT_LOCATION = 5;
	protected DialogLoading mProgressDialog;
	/**
	 * Rebuilt on each showConfirmDialog call; the confirm handler reads the action type back from
	 * it.
	 */
	private ConfrimNoTitleDialog mConfirmDialog;
	
	/**
	 * Location is started and the message listener registered before the views exist. initView
	 * must run before initData, because updateData sets the adapter on the list view and reads the
	 * adapter's count.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_group_chat);
		//开启定位
		CXApplication.getInstance().startLocation();
		//注册消息事件
		regesterChatMessageEvent(this);
		//初始化我的位置
		getMyLocation();
		// 初始化界面，给界面的按钮添加监听
		initView();		
		// 初始化所有的数据
		initData(getIntent());
	}

	
	/**
	 * The car-team status is queried again on every resume, so returning from another screen
	 * refreshes the car-team bar and isInCarTeamMode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkCarTeamModeStatus();
	}


	/**
	 * @Description: [初始化用户能看到的所有的聊天记录--对方，和自己的聊天记录都是存储在数据库中的]
	 * @param intent 启动本画面的Intent
	 */
	private void initData(Intent intent) {
		// 获取当前登陆用户的用户ID,保存在数据库中
		getCurrLoginUserInfo();
		// Both database adapters stay open for the activity's life and are closed in onDestroy.
		dbAdapter = new ChatInfoHistoryDBAdapter(this);
		groupMemberListAdapter=new GroupMemberListAdapter(this);
		groupId=intent.getStringExtra("groupId");
		//第一次进入刷新数据都需要从网络中获取
        updateData(true);		
	}
	
	/**
	 * @Title: [updateData]
	 * @param isNeedRequest 是否需要访问网络，
	 * @return void
	 */
	private void updateData(boolean isNeedRequest){
		// The group row is read fresh on each call, and this adapter is closed right after the
		// read.
		GroupInfoDBAdapter groupInfoDBAdapter=new GroupInfoDBAdapter(this);
		mGroupInfo=groupInfoDBAdapter.selectGroupInfoByGroupId(groupId);
		groupInfoDBAdapter.dbClose();
		
		mMemberInfoList=getMemberFrmDB(groupId);
		// An empty local member list triggers a server fetch; its listener stores the members and
		// redraws the title when it returns.
		if(mMemberInfoList.size()==0){
			getGroupMemberList(groupId);
		}		
        if(mGroupInfo==null){
        	// With no local group record, true fetches the groups once. The success handler stores
        	// them and calls back here with false, so a group still missing after that only logs
        	// instead of requesting again, which keeps the two from looping.
        	if(isNeedRequest){
            	getGroupInfo();
        	}else{
        		logger.d("----获取不到群信息---------");
        	}

        }else{
        	// With a group record, the whole history is reloaded, the list is scrolled to its last
        	// row and the title is set from the member count.
        	getChatInfoList(mGroupInfo);
    		mLVLetterList.setAdapter(mAdapter);
    		if (mAdapter.getCount() > 0) {
    		    mLVLetterList.setSelection(mAdapter.getCount() - 1);
    		}
    		setGroupName(mMemberInfoList.size());
        }
	}

	/**
	 * @Description: [初始化界面，给界面的按钮添加监听,这个方法有点多，]
	 * @Title: [initView]
	 * @return void
	 */
	private void initView() {
		mIBBack = (ImageButton) findViewById(R.id.btn_group_letter_back);
		mPublisherIco = (ImageButton)findViewById(R.id.imb_group_letter_publisher_ico);
		mPublisherName = (TextView)findViewById(R.id.txt_group_letter_publisher);
		// 加号－发送按钮
		mBtnPlusPlus = (ImageButton) findViewById(R.id.btn_group_letter_plus_plus);
		// 车友圈所有消息列表
		mLVLetterList = (ListView) findViewById(R.id.lv_group_letter);		
		// Any touch on the message list closes the plus panel; returning false lets the list still
		// scroll and handle item clicks.
		mLVLetterList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePlusPlusView();
				return false;
			}
		});
		// 加号框内容
		mLetterMode1 = (LinearLayout) findViewById(R.id.ll_group_letter_mode_1);
		mLetterMode2 = (LinearLayout) findViewById(R.id.ll_group_letter_mode_2);
		/*加号框相当于输入框－start*/
		mBtnVoice = (ImageButton) findViewById(R.id.btn_group_letter_voice);
		mEdtxtLetter = (EditText) findViewById(R.id.ed_group_letter);
		mBtnVoiceOn = (Button) findViewById(R.id.btn_group_letter_voice_on);
		mBtnPhiz = (ImageButton) findViewById(R.id.btn_group_letter_phiz);
		//车队模式出现
		mBtnCarTeam = (Button)findViewById(R.id.btn_group_private_letter_car_team);			
		// 图片
		mBtnPicture = (Button) findViewById(R.id.btn_group_private_letter_picture);
		// 拍照
		mBtnCamera = (Button) findViewById(R.id.btn_group_private_letter_camera);
		// 位置
		mBtnLocation = (Button) findViewById(R.id.btn_group_private_letter_location);
		//车队模式栏
		mCarMode = (RelativeLayout)findViewById(R.id.rl_group_car_mode_tile);
		mTxtCarMode = (TextView)findViewById(R.id.txt_group_car_mode);
		//获取足迹
		mBtnFootPrints = (Button) findViewById(R.id.btn_group_private_letter_footprints);
		/*加号框相当于输入框－end*/
		// 录音时动画
		mIvSpeech = (ImageView) findViewById(R.id.iv_group_speech);
		//新消息提示
		mBtnChatInfoToast = (Button)findViewById(R.id.btn_group_chat_info_toast);
		
		// 点击事件
		mIBBack.setOnClickListener(this);
		mBtnPlusPlus.setOnClickListener(this);
		mBtnVoice.setOnClickListener(this);
		mBtnPhiz.setOnClickListener(this);
		mBtnCarTeam.setOnClickListener(this);
		mBtnPicture.setOnClickListener(this);
		mBtnCamera.setOnClickListener(this);
		mBtnLocation.setOnClickListener(this);
		mBtnFootPrints.setOnClickListener(this);
		mEdtxtLetter.setOnClickListener(this);
		mCarMode.setOnClickListener(this);

        //回车发送消息
		mEdtxtLetter.setOnEditorActionListener(sendEditorListener);
		mEdtxtLetter.addTextChangedListener(this);
		// 按住说话
		mBtnVoiceOn.setOnTouchListener(this);
		mPublisherIco.setOnClickListener(this);		
		mBtnChatInfoToast.setOnClickListener(this);
		// 设置消息显示
		mAdapter = new PrivateLetterAdapter(this);
		// Callbacks from message rows: tapping the avatar opens a profile, tapping the content
		// acts on the message by its chat type.
		mAdapter.setOnClickPrivateLetterListener(new IOnClickPrivateLetterListener() {
			
			@Override
			public void onClickedPrivateLetterForUserInfo(ChatInfoHistoryEntity chatEntity) {
				// isSendType picks the current user's own rows, which open MainActivity with
				// FROM_SIGN_IN; other rows open the member page with the sender resolved by
				// getMemberInfoById and the route name.
				if(chatEntity.isSendType()){
					//如果是自己就跳转到个人中心
					Intent mineIntent=new Intent(SDGroupChatActivity.this,MainActivity.class);
					mineIntent.putExtra("FROM_SIGN_IN", true);
					startActivity(mineIntent);
				}else{
					//如果是别人就跳转到别的人信息界面
					Intent intent=new Intent(SDGroupChatActivity.this,MemberUserInfoShowActivity.class);
					Bundle bundle=new Bundle();
					bundle.putParcelable("userInfo", getMemberInfoById(chatEntity.getSender()));
					bundle.putString("routeName", mRouteName);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			
			@Override
			public void onClickedPrivateLetterForMessage(ChatInfoHistoryEntity chatEntity) {
				//点击事件
				logger.i("点击了ContentItem");
				// Chat types are stored as strings of the enum values, so each branch compares
				// against String.valueOf(value()). Location rows hold a JSON Location whose lat
				// and lon strings are parsed to doubles for the map point.
				if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_LOCATION.value()))) {
					Gson gson=new Gson();
					Location location=gson.fromJson(chatEntity.getChatContent(), Location.class);
					PoiInfo poiInfo=new PoiInfo();
					poiInfo.type=POITYPE.POINT;
					poiInfo.name=location.getName();
					poiInfo.address=location.getAddress();
					poiInfo.location=new LatLng(Double.valueOf(location.getLat()),Double.valueOf(location.getLon()));
					PoiInfoEx poiInfoEx=PoiInfoEx.createNormalPoiInfoEx(poiInfo);
					startLbsActivity(poiInfoEx);
				}else if (chatEntity.getChatType().equals(
						String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))) {
					// Setting this makes getNewChatInfoList download later incoming voice files
					// that are missing, and each finished download plays, so after the first tap
					// new voice messages play on arrival.
					isAutoPlaySound=true;
					// Voice content is the file ID; the local copy is looked up as the sound
					// folder plus the ID plus .amr, and is downloaded only when absent.
					String filePath=getCacheSoundFilePath(chatEntity.getChatContent());
					//如果本地存在语音文件直接播放，否则先下载
					if(FileUtils.isFileExists(filePath)){
						logger.d("本地存在音频文件，开始播放 path:"+filePath);
						playMediaFile(filePath);
					}else{
						downLoadSoundFile(chatEntity.getChatContent());
					}
				}else if(chatEntity.getChatType().equals(
						String.valueOf(ChatInfoType.CHAT_TYPE_PHOTO.value()))){
					showChatPhoto(chatEntity);
				}else if(chatEntity.getChatType().equals(
						String.valueOf(ChatInfoType.CHAT_TYPE_FOOT_PRINT.value()))){
                    startFootPointActivity(chatEntity);
				}else if(chatEntity.getChatType().equals(
						String.valueOf(ChatInfoType.CHAT_TYPE_ENTER_CAR_MODE.value()))
						||chatEntity.getChatType().equals(
						String.valueOf(ChatInfoType.CHAT_TYPE_SEND_CAR_MODE.value()))){
					// Car-mode rows act only while the status query reported an active team: the
					// join request is posted and the car-team screen opened without waiting for
					// the request's reply.
					if(isInCarTeamMode){
						postCarTeamMode(OperateType.OPERATE_TYPE_JOIN);
						postCarTeam(mGroupInfo);
					}else {
						showToast(getApplicationContext(), R.string.msg_car_team_not_exist);
					}
				}
				else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_ROUTE.value()))) {
					Gson gson=new Gson();
					// Shared-route rows carry the route detail JSON in getData, not in the chat
					// content; the same route ID is passed under both extras.
					GetRouteDetailResBodyEntity entity=gson.fromJson(chatEntity.getData(),GetRouteDetailResBodyEntity.class);
					Intent intent = new Intent(SDGroupChatActivity.this, SDRouteActivity.class);
					intent.putExtra("ROUTEID",entity.getRouteId());
					intent.putExtra("CHAT_INFO_ROUTEID", entity.getRouteId());
					startActivity(intent);
				}
			}
		});
	}
	
	
	/**
	 * Builds the title: the stored group name, or when it is empty the members' nicknames joined
	 * by commas. Example: members A, B, C give "A,B,C", and with a count of 3 the
	 * chat_group_name_title pattern is formatted with ("A,B,C", 3). An empty result uses the
	 * default name, formatted with the count unless the count is zero.
	 */
	private void setGroupName(int memberCount){
		String groupName=mGroupInfo.getGroupName();
		//如果群名字为空，就把所有的成员
		StringBuilder sbGroupName=new StringBuilder();
		if(FileUtils.isTextEmpty(groupName)){
			for(int i=0;i<mMemberInfoList.size();i++){
				// Only the last nickname gets no trailing comma.
				if(i<mMemberInfoList.size()-1){
					sbGroupName.append(mMemberInfoList.get(i).getNickName());
					sbGroupName.append(",");
				}else{
					sbGroupName.append(mMemberInfoList.get(i).getNickName());
				}
			}
		}else{
			sbGroupName.append(groupName);
		}
		groupName=sbGroupName.toString();
		String tempGroupNameStr=getResources().getString(R.string.chat_group_name_title);
		if(TextUtils.isEmpty(groupName)){
			if(memberCount==0){
				groupName=getResources().getString(R.string.chat_group_name_default);
			}else{
				groupName=String.format(tempGroupNameStr, getResources().getString(R.string.chat_group_name_default),memberCount);
			}
		}else{
			// Example: a 14-character name becomes its first 10 characters followed by "..."; the
			// cut happens before the count is added.
			if(groupName.length()>10){
				groupName=new StringBuilder(groupName.substring(0, 10)).append("...").toString(); 				
			}
			// With a count of zero a non-empty name is shown without the count pattern.
			if(memberCount>0){
				groupName=String.format(tempGroupNameStr, groupName,memberCount);
			}
		}
		mPublisherName.setText(groupName);
	}

	/*
	 * (non Javadoc) @Description: [Called when a view has been clicked.]
	 * 
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_group_letter_back:
			logger.i("onClick back");
			this.finish();
			break;
		// 用户信息管理		
		case R.id.imb_group_letter_publisher_ico:
			logger.i("on click 用户管理");
			onClickPublisher(mGroupInfo);
			break;
		// 语音按钮
		case R.id.btn_group_letter_voice:
			logger.i("onClick Voice");
			onClickVoice();
			break;
		// 输入框
		case R.id.ed_group_letter:
			logger.i("on click 输入框");
			showSoftKey();
			hidePlusPlusView();
			break;
		// 表情按钮
		case R.id.btn_group_letter_phiz:
			logger.i("on click 表情按钮");
			break;
		// 添加||发送
		case R.id.btn_group_letter_plus_plus:
			logger.i("on click 添加按钮||发送按钮");
			hideSoftKey();
			onClickPlusPlus();
			break;
		// 车队模式
		case R.id.btn_group_private_letter_car_team:
			logger.i("on click 车队模式按钮");
			// Action 0 tells the confirm handler to join an active car team or post a new one.
			showConfirmDialog(getString(R.string.private_letter_in_car_team_dialog_content),0);
			break;
			// 图片
		case R.id.btn_group_private_letter_picture: {
			logger.i("on click 图片");
			hidePlusPlusView();
			Intent pickIntent=new Intent(this,PhotoPickActivity.class);
			List<String> list=new ArrayList<String>();
			// An empty list is passed as the already-selected paths, and the picker is limited to
			// 10 images.
			pickIntent.putExtra("path_list", (Serializable) list);
			pickIntent.putExtra("count_limit", 10);
			startActivityForResult(pickIntent, REQUEST_PHOTO_CODE);
		}
			break;
		// 拍照
		case R.id.btn_group_private_letter_camera:
			logger.i("on click 拍照");
			hidePlusPlusView();
			getPhotoByCamera();
			break;
		// 位置
		case R.id.btn_group_private_letter_location:
			logger.i("on click 位置");
			hidePlusPlusView();
			startMyLocationActivity();
			break;
		// 足迹按钮
		case R.id.btn_group_private_letter_footprints:
			hidePlusPlusView();
			getMyTraceList();
			break;
		//点击进入车队模式
		case R.id.rl_group_car_mode_tile:
			// Tapping the car-mode bar joins without a confirmation dialog.
			postCarTeamMode(OperateType.OPERATE_TYPE_JOIN);
			postCarTeam(mGroupInfo);
			break;
		//出现新消息的提示框
		case R.id.btn_group_chat_info_toast:
			// firstUnViewPosition is set by event 1024. The size check guards setSelection against
			// a position past the end, and the position is reset and the banner hidden either way.
			if (mChatList != null && mChatList.size() > firstUnViewPosition){
				// 滚动列表滚动到不可见的第一条未读消息的位置
				mLVLetterList.setSelection(firstUnViewPosition);
			}
			// 恢复参数的设置
			firstUnViewPosition = 0;
			// 隐藏不可见的未读消息数文本框
			mBtnChatInfoToast.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when the application has no fix yet; mMyLocation then stays null and no reverse
	 * geocode starts. Coordinate type "1" is set here and again for picked places.
	 */
	private Location getMyLocation() {
		BDLocation location = CXApplication.getInstance().getCurrentLocation();
		if (location != null) {
			mMyLocation = new Location();
			mMyLocation.setAddress(location.getAddrStr());
			mMyLocation.setCoordinateType("1");
			mMyLocation.setLat(String.valueOf(location.getLatitude()));
			mMyLocation.setLon(String.valueOf(location.getLongitude()));
			// The reverse geocode fills mSelectPoiInfoEx asynchronously; until it returns, the
			// location button does nothing.
			searchGeoCoder(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		return mMyLocation;
	}
	
	// POI文字解析
	private void searchGeoCoder(LatLng point) {
		// A new GeoCoder is created per call and held in mSelectPoiInfoEx's companion field so
		// onDestroy can destroy it; this class calls it once, from onCreate.
		mSearchGeoCoder = GeoCoder.newInstance();
		mSearchGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		mSearchGeoCoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
	}

	private GeoCoder mSearchGeoCoder = null;
	private OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {

		public void onGetGeoCodeResult(GeoCodeResult result) {
			// 什么也不做
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed search or an empty POI list leaves mSelectPoiInfoEx as it was; otherwise
			// the first POI of the result is kept.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			List<PoiInfo> poiInfos = result.getPoiList();
			if (poiInfos == null || poiInfos.isEmpty()) {
				return;
			}
			mSelectPoiInfoEx = PoiInfoEx.createNormalPoiInfoEx(poiInfos.get(0));
		}
	};

	private void onClickPublisher(GroupInfo groupInfo) {
		Bundle bundle=new Bundle();
		// The member list is cast to ArrayList for the bundle; getMemberFrmDB builds an ArrayList.
		bundle.putParcelableArrayList("userList", (ArrayList<UserInfo>) mMemberInfoList);
		bundle.putParcelable("groupInfo",mGroupInfo);
		Intent intent = new Intent(SDGroupChatActivity.this,SDGroupChatUserManageActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_USERCODE);
	}
	
	private void startFootPointActivity(ChatInfoHistoryEntity chatEntity){
		Intent intent=new Intent(SDGroupChatActivity.this,MineFootprintPlayActivity.class);
		// The footprint screen gets the sender's user ID, not the footprint JSON carried in the
		// message.
		intent.putExtra("userId", chatEntity.getSender());
		startActivity(intent);
	}

	private void startLbsActivity(PoiInfoEx poiInfoEx) {
		Intent intent = new Intent(SDGroupChatActivity.this, LbsActivity.class);
		// The action makes the map screen open with the POI popup for this place.
		intent.setAction("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_POI_POPUP_BAR");
		intent.putExtra("ShownPoiInfo", (Parcelable) poiInfoEx);
		startActivity(intent);
	}

	// 语音录制事件
	private void onClickVoice() {
		// Toggles between hold-to-talk and typing; only one of the two views is visible at a time.
		if (mVoiceStateFlag == false) {
			mBtnVoiceOn.setVisibility(View.VISIBLE);
			mEdtxtLetter.setVisibility(View.GONE);
			mBtnVoice.setImageResource(R.drawable.pic_chat_info_soft_key_swich_sound);
			mVoiceStateFlag = true;
		
		} else {
			mBtnVoiceOn.setVisibility(View.GONE);
			mEdtxtLetter.setVisibility(View.VISIBLE);
			mBtnVoice.setImageResource(R.drawable.pic_sd_mate_private_letter_voice);
			mVoiceStateFlag = false;
		}
	}

	// 添加||发送按钮
	private void onClickPlusPlus() {
		
		// mPlusPlusViewShowFlag, not the views' visibility, decides whether to open or close the
		// panel.
		if (mPlusPlusViewShowFlag == false) {
		
			showPlusPlusView();
		
		} else {
		
			hidePlusPlusView();
		
		}
	}

	private void showPlusPlusView() {
		// isShown also needs visible ancestors, so setVisibility may be called on a view that is
		// already VISIBLE; that is harmless, and the flag is what onClickPlusPlus reads.
		if (!mLetterMode1.isShown()) {
			mLetterMode1.setVisibility(View.VISIBLE);
		}
		if (!mLetterMode2.isShown()) {
			mLetterMode2.setVisibility(View.VISIBLE);
		}
		mPlusPlusViewShowFlag = true;
	}

	private void hidePlusPlusView() {
		if (mLetterMode1.isShown()) {
			 mLetterMode1.setVisibility(View.GONE);
		}
		 if (mLetterMode2.isShown()) {
			 mLetterMode2.setVisibility(View.GONE);
		 }
		mPlusPlusViewShowFlag = false;
	}

	// 开始录音
	private void startRecord() {

		// The animation comes from mIvSpeech's background, which ACTION_DOWN sets to the record
		// animation just before this call.
		mRecordAnmiDrawable = (AnimationDrawable) mIvSpeech.getBackground();
		mRecordAnmiDrawable.start();

		// Both are cleared so a file left from an earlier press cannot be sent if this recording
		// does not start.
		mMediaRecorder = null;
		myRecAudioFile = null;
		// Recording starts only when external storage is mounted. If it is not, no recorder or
		// file is kept, and nothing is sent.
		boolean sdCardExit =Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		// 判断sd卡是否存在
		if (sdCardExit) {
			String soundFilePath =EnvInfo.getInstance().getmSoundFilePath();
			try {
				// The name is the current time to the millisecond, 17 digits from
				// getCurrentTimeFormat.
				strTempFile =getCurrentTimeFormat();
				// The file is the sound folder plus the timestamp plus .amr, the same path
				// getCacheSoundFilePath builds for that ID, so the upload listener can rename it.
				myRecAudioFile = new File(soundFilePath + File.separator+ strTempFile + ".amr");
				mMediaRecorder = new android.media.MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				logger.i("voice file path------" + myRecAudioFile.getAbsolutePath());
				mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 录音结束
	private void stopRecord() {
		// The animation is stopped even when no recording was started.
		if (mRecordAnmiDrawable != null && mRecordAnmiDrawable.isRunning()) {
			mRecordAnmiDrawable.stop();
		}
		if (mMediaRecorder == null) {
			myRecAudioFile = null;
			return;
		}
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
			// as a press released at once; the file is then dropped so the release handler sends
			// nothing.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			myRecAudioFile = null;
		}
		// Released on both paths so the microphone is freed and the next press builds a new
		// recorder.
		mMediaRecorder.release();
		mMediaRecorder = null;
	}

	/**
	 * Index the unread banner scrolls to; set by event 1024 and reset to 0 when the banner is
	 * tapped.
	 */
	private int firstUnViewPosition = 0;// 第一个不可见的未读消息的位置
	/**
	 * The footprint request asks for page "0" with page size "8"; neither field is reassigned in
	 * this class.
	 */
	private String pageIndex = "0";
	private String myFootPrintPageSize = "8";
	//获取足迹
	private void getMyTraceList() {
		GetMyTraceListHttp myTraceListhttp = new GetMyTraceListHttp(this);
		myTraceListhttp.setReqResultListener(myTraceListener);
		GetMyTraceRequest request = new GetMyTraceRequest();
		request.setPageIndex(pageIndex);
		request.setPageSize(myFootPrintPageSize);
		myTraceListhttp.start(request);
	}
	
	private GetMyTraceListHttp.IOnRespReceiveToTraceListener myTraceListener = new GetMyTraceListHttp.IOnRespReceiveToTraceListener() {

		@Override
		public void onSuccessToTrace(GetTraceResponse response) {
			// The trace list is serialized to JSON and sent as a footprint message; a null list
			// shows the failure toast instead.
			if (response.getTraceList() != null && response.getTraceList().size() >= 0) {
				Gson gson = new Gson();
				String myTrace = gson.toJson(response.getTraceList());
				logger.i("TraceList=======" + myTrace);
				sendMessage(myTrace, ChatInfoType.CHAT_TYPE_FOOT_PRINT,mGroupInfo);
			} else {
				Toast.makeText(SDGroupChatActivity.this,"获取足迹信息失败，不能发送足迹信息", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailToTrace(ResponseHead resHead) {
			Toast.makeText(SDGroupChatActivity.this,"获取足迹信息失败，不能发送足迹信息", Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes DOWN, MOVE and UP so the button keeps receiving the gesture;
		// CANCEL and other actions return false.
		boolean touchFlag = false;
		switch (v.getId()) {
		case R.id.btn_group_letter_voice_on: // 语音按钮
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Coordinates are relative to the button, so only the vertical change from this
				// point matters.
				mPosX = event.getX();
				mPosY = event.getY();
				logger.i("ACTION_DOWN====mPosX====" + mPosX + "===mPosY====" + mPosY);
				mBtnVoiceOn.setText(getResources().getString(R.string.btn_txt_private_letter_voice_off));
				mBtnVoiceOn.setBackgroundResource(R.drawable.pic_chat_info_voice_press);
				mIvSpeech.setBackgroundResource(R.animator.record_anmi);
				// 显示聊天列表里的语音录示动画图片
				mIvSpeech.setVisibility(View.VISIBLE);
				// Recording starts after the button text, background and animation are switched to
				// the recording look.
				startRecord();
				touchFlag = true;
			}
				break;
			case MotionEvent.ACTION_UP: {
				logger.i("ACTION_UP");
				stopRecord();
				boolean isMove=false;
				logger.i("ACTION_UP====mPosX====" + mPosX + "===mPosY====" + mPosY);
				logger.i("ACTION_UP==mCurPosX==" + mCurPosX + "===mCurPosY====" + mCurPosY);
				float tempEvent = mCurPosY - mPosY;
				// On release, an upward slide of more than 45 pixels cancels the recording and
				// nothing is sent, the same distance at which the move shows the cancel image. A
				// downward slide has no effect.
				if (tempEvent > 0 && Math.abs(tempEvent) > 10.0f) {
					logger.i("向下滑動");
				} else if (tempEvent < 0 && Math.abs(tempEvent) > 45.0f) {
					mIvSpeech.setBackgroundResource(R.drawable.pic_chat_info_sound_speech_cancel);
					logger.i("向上滑动");
					isMove=true;
				}
				// Sends only when not cancelled and a file exists: the local row is inserted with
				// the timestamp name, and the upload under that temporary ID later swaps in the
				// server ID and posts the message.
				if(!isMove && myRecAudioFile != null){
					sendMessage(strTempFile, ChatInfoType.CHAT_TYPE_SOUND,mGroupInfo);
					//本地一份语音文件发给后台，后台会按名字来存，以供后台查询
					commUpLoadFile(myRecAudioFile, UpLoadFileType.UPLOAD_TYPE_CHAT_SOUND,strTempFile);
				}
				// The button and the animation view are restored on every release, whether or not
				// anything was sent.
				mBtnVoiceOn.setText(getResources().getString(R.string.btn_txt_private_letter_voice_no));
				mBtnVoiceOn.setBackgroundResource(R.drawable.pic_common_input_bg);
				// 隐藏录音动画
				mIvSpeech.setVisibility(View.GONE);
				// Reset so the next press starts from zero.
				mPosX = 0;
				mPosY = 0;
				mCurPosX = 0;
				mCurPosY = 0;
				touchFlag = true;
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				mCurPosX = event.getX();
				mCurPosY = event.getY();
				logger.i("ACTION_MOVE====mPosX====" + mPosX + "===mPosY====" + mPosY);
				logger.i("ACTION_MOVE==mCurPosX==" + mCurPosX + "===mCurPosY====" + mCurPosY);
				float tempEvent = mCurPosY - mPosY;
				// During the move only the cancel image is shown; recording goes on until UP or
				// CANCEL.
				if (tempEvent > 0 && Math.abs(tempEvent) > 10.0f) {
				
					logger.i("向下滑動");
				
				} else if (tempEvent < 0 && Math.abs(tempEvent) > 45.0f) {
				
					mIvSpeech.setBackgroundResource(R.drawable.pic_chat_info_sound_speech_cancel);
				
					logger.i("向上滑动");
				}
				touchFlag = true;
			}
				break;
				case MotionEvent.ACTION_CANCEL:
				// CANCEL stops recording and hides the animation without sending.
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

	// 照相获取图片
	public void getPhotoByCamera() {
		// 相机拍照
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the cache path built for the ID "image", the same path the result
		// handler reads, so each shot overwrites the previous one.
		Uri imageUri = Uri.fromFile(new File(getCacheFilePath("image")));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, REQUESTCAMERACODE);
	}

	// 获取设置当前时间
	private String getCurrentTimeFormat() {
		// Example output has 17 digits: year, month, day, hour, minute, second and milliseconds.
		// Two calls in the same millisecond give the same ID.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * TextWatcher callbacks are registered in initView but do nothing.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	private TextView.OnEditorActionListener sendEditorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only IME_ACTION_SEND sends; other actions return false so default handling runs.
			// Empty text is dropped in sendMessage, which clears the box once the row is stored.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				// 键盘发送事件
			sendMessage(mEdtxtLetter.getText().toString(), ChatInfoType.CHAT_TYPE_STRING,mGroupInfo);
				handled = true;
			}
			return handled;
		}
	};
	
	/**
	 * 将消息封装成消息内容，插入、更新数据库，发送给后台
	 * 一共发六类，文字，语音，视频，图片，地址，足迹
	 * */
	private void sendMessage(String message, ChatInfoType chatIntoType,GroupInfo groupInfo) {
		// Empty or null messages are dropped with no row and no request.
		if (!TextUtils.isEmpty(message)) {
			// 构建ChatInfo节点
			ChatInfo chatInfo=new ChatInfo();		
			// Each case stores the matching type value and the message as content.
			switch (chatIntoType) {
			//发送的是字符串类型	
			case CHAT_TYPE_STRING:
				chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_STRING.value()));
				chatInfo.setChatContent(message);		
				logger.i("sendMessage===chatIntoType===="+chatIntoType+"====message==="+message);
				break;
			//照片
			case CHAT_TYPE_PHOTO:
				chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_PHOTO.value()));
				chatInfo.setChatContent(message);		
				logger.i("sendMessage===chatIntoType===="+chatIntoType+"====message==="+message);
				break;
			//语音
			case CHAT_TYPE_SOUND:
				chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()));
				chatInfo.setChatContent(message);		
				logger.i("sendMessage===chatIntoType===="+chatIntoType+"====message==="+message);
				break;
			//视频
			case CHAT_TYPE_VIDEO:
				chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_VIDEO.value()));
				chatInfo.setChatContent(message);		
				logger.i("sendMessage===chatIntoType===="+chatIntoType+"====message==="+message);
				break;
			//位置信息	
			case CHAT_TYPE_LOCATION:
				chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_LOCATION.value()));
				chatInfo.setChatContent(message);		
				logger.i("sendMessage===chatIntoType===="+chatIntoType+"====message==="+message);
				break;
			//足迹
			case CHAT_TYPE_FOOT_PRINT:
				chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_FOOT_PRINT.value()));
				chatInfo.setChatContent(message);		
				logger.i("sendMessage===chatIntoType===="+chatIntoType+"====message==="+message);
				break;
			default:
				break;
			}
			// The chat time acts as the row's key: the send listeners update status by group ID
			// and this time, and sendFileMessage reuses it for photos and voice.
			chatInfo.setChatTime(FileUtils.getCurrentTime());
			// 构建sendGroupChat请求实体对象，向后台发送
			SendGroupChatRequest sendGroupChatRequest=new SendGroupChatRequest();
			// The request uses the passed groupInfo while the stored row uses mGroupInfo; all
			// callers here pass mGroupInfo.
			sendGroupChatRequest.setGroupId(groupInfo.getGroupId());
			sendGroupChatRequest.setChatInfo(chatInfo);      		
			// 将消息插入到数据库中
			addChatToChatInfoHistory(chatInfo,mGroupInfo.getGroupId(), getCurrLoginUserInfo().getUserId());
	        // 图片和语音以外的类型直接发送；图片和语音先在本地保存一份，上传到文件服务器后再把文件ID写入消息内容中发送
			if(chatIntoType.value()!=ChatInfoType.CHAT_TYPE_PHOTO.value()
					&&chatIntoType.value()!=ChatInfoType.CHAT_TYPE_SOUND.value()){
				// Text, location, footprint and video go out now; photo and voice rows stay
				// SENDING until the upload listener calls sendFileMessage with the server ID.
				SendGroupChatHttp sendGroupChatHttp = new SendGroupChatHttp(this);
				sendGroupChatHttp.setReqResultListener(groupChatListener);
				sendGroupChatHttp.start(sendGroupChatRequest);
			}
		}
	}
	
	private SendGroupChatHttp.IOnRespReceiveSendGroupChatListener groupChatListener = new SendGroupChatHttp.IOnRespReceiveSendGroupChatListener() {
		@Override
		public void onSuccessSendGroupChat(String code, SendGroupChatRequest request) {
			// Code "0" marks success: the row found by group ID and chat time becomes SUCCESS in
			// the database, while the in-memory entry is left as it is until the next reload.
			if (code.equals("0")) {
				logger.i("chat send Success");
				// 修改本地数据库中的发送状态为发送成功
				dbAdapter.updateChatInfoHistorySendStatus(request.getGroupId(), request.getChatInfo()
						.getChatTime(), String.valueOf(SendStatus.SUCCESS.value()));
			}
		}

		@Override
		public void onFailSendGroupChat(ResponseHead res, SendGroupChatRequest request) {
			// A server head gives a mapped error text; a null head falls back to the generic
			// send-failure string.
			String strErr;
			if (res != null) {
				strErr = ErrorMessageUtil.getErrorMsg(getApplicationContext(), res);
			} else {
				strErr = getString(R.string.chat_send_fail);
			}
			// 修改本地数据库中的发送状态为发送失败
			dbAdapter.updateChatInfoHistorySendStatus(request.getGroupId(), request.getChatInfo()
					.getChatTime(), String.valueOf(SendStatus.FAIL.value()));
			// 调用刷新UI的方法，修改状态
			notifiDataChangeOnSendFail(request);
			// The database row and the list entry are both set to FAIL before the toast.
			logger.d("onFailSendPrivateLetter:" + strErr);
			Toast.makeText(getApplicationContext(), strErr, Toast.LENGTH_SHORT).show();
		}
	};
	
    /**
     * @Description: [插入聊天记录]
     * @param chatInfo 聊天文字记录信息
     * @param groupId 消息对应的群Id
     * @param sendUserId 发送者Id
     * @return void
     */
	private void addChatToChatInfoHistory(ChatInfo chatInfo,String groupId,String sendUserId) {
		// 封装数据库插入对象
		chatInfoHistory = new ChatInfoHistoryEntity();
		// Outgoing rows are stored as sent by this user, already read and seen, status SENDING,
		// and marked as group messages with isGroup 1.
		chatInfoHistory.setThreadId(groupId);
		chatInfoHistory.setDispatcherType(String.valueOf(DispatcherType.DISPATHER_TYPE_SEND.value()));
		chatInfoHistory.setReadFlag(String.valueOf(ChatInfoReadFlag.CHAT_READED.value()));
		chatInfoHistory.setSeen(String.valueOf(SeenFlag.SEENED.value()));
		chatInfoHistory.setSender(sendUserId);
		chatInfoHistory.setSendStatus(String.valueOf(SendStatus.SENDING.value()));
		chatInfoHistory.setChatType(chatInfo.getChatType());
		chatInfoHistory.setChatContent(chatInfo.getChatContent());
		chatInfoHistory.setChatTime(chatInfo.getChatTime());
		chatInfoHistory.setIsGroup(1);
		Gson gson=new Gson();
		logger.i("要插入的聊天记录为====="+gson.toJson(chatInfoHistory));
		dbAdapter.insertChatInfo(chatInfoHistory);
		// The text box is cleared for every type, including voice and photos.
		mEdtxtLetter.setText("");
		// Appends the rows dbAdapter.getNewChatInfoList returns for the last listed chat time, so
		// the new row shows at the bottom.
		getNewChatInfoList();
		// Dismisses the dialog that onActivityResult shows for photo and location results.
		dismissLoadDialog();
	}

	private void startMyLocationActivity() {		
		Intent intent = new Intent(this, SelectLocationActivity.class);
		// Without a POI from the reverse geocode or an earlier pick, the button does nothing.
		// Otherwise a copy of the POI is sent as a one-item list with isMate.
		if(mSelectPoiInfoEx!=null){
			PoiInfoEx poiInfoEx=PoiInfoEx.createNormalPoiInfoEx(mSelectPoiInfoEx);
			List<PoiInfoEx> listPoiInfoEx=new ArrayList<PoiInfoEx>();
			listPoiInfoEx.add(poiInfoEx);
			intent.putExtra("isMate", true);		
			intent.putParcelableArrayListExtra("SELECT_LOCATION_POIINFOEX",(ArrayList<? extends Parcelable>) listPoiInfoEx);
			startActivityForResult(intent, REQUESTCODE_SELECT_LOCATION);
		}
	}

	/**
	 * @Description: [刷新失败的信息]
	 * @param request
	 * @return void
	 */
	private void notifiDataChangeOnSendFail(final SendGroupChatRequest request) {
		// Runs on the UI thread because it edits mChatList and the adapter. It scans from the
		// newest row back and stops at the first row whose status is SUCCESS or whose chat time
		// equals the request's.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int size = mChatList.size();
				String time = request.getChatInfo().getChatTime();
				for (int i = size; i > 0; ) {
					ChatInfoHistoryEntity entity = mChatList.get(--i);
					// 如果发现列表后面有已发送成功的消息，说明之前的消息都已发送成功，（当前发送失败的消息不会存在于列表中）结束循环
					if (entity.getSendStatus() == String.valueOf(SendStatus.SUCCESS.value())) {
						break;
					}
					// 循环，找到发送失败的消息使其取值改变，刷新列表
					if (time.equals(entity.getChatTime())) {
						entity.setSendStatus(String.valueOf(SendStatus.FAIL.value()));
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		});
	}

	private void getChatInfoList(GroupInfo groupInfo) {
		// 隐藏不可见的未读消息提示框
		mBtnChatInfoToast.setVisibility(View.GONE);
		logger.i("获取新的聊天记录");
		// Replaces mChatList with every stored row of the group and hands the new list object to
		// the adapter.
		mChatList = dbAdapter.selectAllChatInfo(groupInfo.getGroupId());
		// 隐藏加载框
		dismissLoadDialog();
		mAdapter.setDataList(mChatList);
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() > 0) {
			mLVLetterList.setSelection(mAdapter.getCount() - 1);
		}
		// The text box is cleared on each full reload.
		mEdtxtLetter.setText("");
	}

	private void getNewChatInfoList() {
		logger.i("获取新的聊天记录");
		// With no rows listed there is no last time to compare against, so it falls back to a full
		// reload.
		if(mChatList==null||mChatList.size()==0){
			getChatInfoList(mGroupInfo);
		}else{
			List<ChatInfoHistoryEntity> newList = dbAdapter.getNewChatInfoList(groupId,mChatList.get(mChatList.size() - 1).getChatTime());
			if (newList != null) {
				logger.i("获取到的新消息的条数为：" + newList.size());
				// Rows are appended to the list object the adapter holds, so notifyDataSetChanged
				// shows them.
				mChatList.addAll(newList);
	
				// Once the user has tapped a voice message, new voice rows whose .amr file is
				// missing are downloaded, and each finished download plays.
				if (isAutoPlaySound) {
					for (ChatInfoHistoryEntity chatInfoHistory : newList) {
						if (chatInfoHistory.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))) {
							// Same path getCacheSoundFilePath builds for this ID.
							String fiePath=EnvInfo.getInstance().getmSoundFilePath()+File.separator+chatInfoHistory.getChatContent()+".amr";
							if(!FileUtils.isFileExists(fiePath)){
								downLoadSoundFile(chatInfoHistory.getChatContent());
							}
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				if (mAdapter.getCount() > 0) {
					mLVLetterList.setSelection(mAdapter.getCount() - 1);
				}
			}
		}
	}
	
	private boolean isAutoPlaySound=false;
	private void downLoadSoundFile(final String fileId){
		// A new downloader per call; the response bytes are written to the sound folder as the
		// file ID plus .amr and then played.
		DownLoadFile dfLogic = new DownLoadFile(this);
		dfLogic.setReqResultListener(new DownLoadFile.IDownLoadFileListener() {
			@Override
			public void onDownLoadFileSuccess(byte[] res) {
				logger.d("获取音频文件成功："+new String(res));
				String filePath=EnvInfo.getInstance().getmSoundFilePath();
				File myRecAudioFile=new File(filePath+File.separator+fileId+".amr");
				// 根据文件流创建文件
				try {
					// fileId comes from message content. The canonical-path check refuses a target
					// outside the sound folder, such as an ID containing "../", and shows the
					// failure toast instead of writing.
					if (!isInsideFolder(new File(filePath + File.separator), myRecAudioFile)) {
						logger.d("音频文件路径不在语音目录内：" + myRecAudioFile);
						showToast(getApplicationContext(), R.string.msg_get_sound_file_fail);
						return;
					}
					FileOutputStream os = new FileOutputStream(myRecAudioFile);
					os.write(res);
					os.flush();
					os.close();
					logger.i("myRecAudioFile size====" + myRecAudioFile.getFreeSpace());
					logger.i("myRecAudioFile path=====" + myRecAudioFile);
				} catch (IOException e) {
					showToast(getApplicationContext(), R.string.msg_get_sound_file_fail);
					e.printStackTrace();
					return;
				}
				// Playback starts only after the file has been written and closed.
				playMediaFile(myRecAudioFile.getAbsolutePath());
			}
			@Override
			public void onDownLoadFileFail(String resCode) {
				logger.d("获取文件失败："+resCode);
				showToast(getApplicationContext(), R.string.msg_get_sound_file_fail);
			}
		});

		CommDownLoadFileRequest request = new CommDownLoadFileRequest();
		request.setFileId(fileId);
		dfLogic.start(request);
	}

	/**
	 * Compares canonical paths, which resolve ".", ".." and links. The separator added to the base
	 * keeps a sibling such as /a/sound2/x from matching base /a/sound. Example: folder /a/sound
	 * and file /a/sound/../x.amr give /a/x.amr, which does not start with /a/sound/, so the result
	 * is false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	private  void postCarTeam(GroupInfo groupInfo){
		// Opens the car-team screen with mGroupInfo's ID as publisherId and isGroup true.
		Intent intent = new Intent();
		intent.setClass(this, SDTogetherCarTeamActivity.class);
		intent.putExtra("publisherId",mGroupInfo.getGroupId());
		intent.putExtra("isGroup",true);
		startActivity(intent);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the loading dialog is shown before the switch and dismissed
		// by addChatToChatInfoHistory or by the gallery worker thread.
		if (resultCode == RESULT_OK) {
			// 在拍完照或者选择完图片回来后，请显示加载框
			showLoadDialog();
			switch (requestCode) {
			case REQUESTLOCATIONCODE: {
				// A result with a map snapshot path sends the returned Location as JSON; an empty
				// snapshot path sends nothing.
				Bundle bundle = data.getExtras();
				mMyLocation = bundle.getParcelable("myLocation");
				mFilePath = bundle.getString("mapSnapshotFilePath");
				logger.i("mFilePath======" + mFilePath);
				if (!TextUtils.isEmpty(mFilePath)) {
					Gson gson = new Gson();
					String locationStr = gson.toJson(mMyLocation);
					sendMessage(locationStr, ChatInfoType.CHAT_TYPE_LOCATION,mGroupInfo);
				}
			}
			break;
			// 相机拍照
			case REQUESTCAMERACODE: {
				// Reads the photo the camera wrote to the fixed "image" path and scales it to
				// width 1080.
				File cameraFile = new File(getCacheFilePath("image"));
				logger.i("cameraFile path===" + cameraFile.getPath());
				mTrimmedCameraFilePath = FileUtils.generateSharePicWithFixedWidth(this, cameraFile, 1080);
				logger.i("处理后的图片地址===" + mTrimmedCameraFilePath);
				String tempPicid=getCurrentTimeFormat();
				String imageFilePath =EnvInfo.getInstance().getmCachePath();
				String newImageFilePath =imageFilePath+File.separator+tempPicid+".jpg";
				logger.i("mTrimmedCameraFilePath===="+mTrimmedCameraFilePath);
				logger.i("newImageFilePath===="+newImageFilePath);
				File newImage=new File(mTrimmedCameraFilePath);
				// The scaled file is renamed to the cache folder plus the timestamp plus .jpg, so
				// it matches getCacheFilePath for that ID when the upload listener renames it
				// again.
				newImage.renameTo(new File(newImageFilePath));
				// The row is stored with the temporary ID first and the upload uses the same ID;
				// on success the listener renames the file and row to the server ID.
				sendMessage(tempPicid, ChatInfoType.CHAT_TYPE_PHOTO,mGroupInfo);
				commUpLoadFile(new File(newImageFilePath), UpLoadFileType.UPLOAD_TYPE_CHAT_IMAGE,tempPicid);
			}
				break;
			case REQUEST_PHOTO_CODE:
				// Selected paths are copied and uploaded on a worker thread, one at a time.
				final List<String> fileList= (List<String>) data.getSerializableExtra("path_list");
				if(fileList!=null&&!fileList.isEmpty()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							//逐张复制并上传图片，每张上传成功后再处理下一张
							for(String filePath:fileList){
								// The temporary ID is the current time in milliseconds and names
								// both the cached copy and the local row.
								String tempImageId = String.valueOf(System.currentTimeMillis());
								String imagePicFilePath = EnvInfo.getInstance().getmCachePath();
								String newImagePicFilePath = imagePicFilePath + File.separator + tempImageId + ".jpg";
								FileUtils.copyFile(new File(filePath), new File(newImagePicFilePath));
								// sendMessage updates views and the shared database adapter, so
								// the row is inserted through runOnUiThread.
								runOnUiThread(new Runnable() {
									public void run() {
										sendMessage(tempImageId, ChatInfoType.CHAT_TYPE_PHOTO,mGroupInfo);
									};
								});
								logger.i("ImagefilePath=======" + tempImageId);
								File photo=new File(EnvInfo.getInstance().getCacheFilePath(tempImageId));
								// The upload starts while WaitAnswer is held, so its answer cannot
								// come before the wait. The worker thread blocks here until
								// commUPLoadImageListFileListener calls notify on WaitAnswer, on
								// either success or failure. That keeps uploads strictly one after
								// another. Both listener branches must keep their notify call, or
								// the loop stalls on the current image.
								synchronized (WaitAnswer) {
									commUpLoadImageListFile(photo,UpLoadFileType.UPLOAD_TYPE_CHAT_IMAGE,tempImageId);
									try {
											WaitAnswer.wait();
											logger.i("文件已经开始上传，等待回应。。");
								 		} catch (InterruptedException e) {
								 			e.printStackTrace();
								 		}
								}
							}
							// 隐藏加载框
							dismissLoadDialog();
						}
					}).start();
				}
				break;
			case REQUESTCODE_SELECT_LOCATION:
				// 选择位置
				if (data == null) {
					break;
				}
				List<PoiInfoEx> selectedInfo = data.getParcelableArrayListExtra("SELECT_LOCATION_FINISH");
				if (null == selectedInfo||selectedInfo.size()==0) {
					logger.i("没有返回结果");
					break;
				}
				// The first picked place overwrites mMyLocation's address, coordinates and name,
				// and becomes mSelectPoiInfoEx so the next picker opens at it.
				mMyLocation.setAddress(selectedInfo.get(0).address);
				mMyLocation.setLat(String.valueOf(selectedInfo.get(0).location.latitude));
				mMyLocation.setLon(String.valueOf(selectedInfo.get(0).location.longitude));
				mMyLocation.setName(selectedInfo.get(0).name);
				mMyLocation.setCoordinateType("1");
				mSelectPoiInfoEx=selectedInfo.get(0);
				Gson gson = new Gson();
				String locationStr = gson.toJson(mMyLocation);
				sendMessage(locationStr, ChatInfoType.CHAT_TYPE_LOCATION,mGroupInfo);
				break;
			default:
				break;
			}
		}
	}

	// 文件上传
	private void commUpLoadFile(File file, UpLoadFileType uploadFileType,String tempFileId) {
		// Single uploads use commUPLoadFileListener; the type and temporary ID go in the request
		// and come back in the success callback, which tells images and voice apart.
		CommUPLoadFileHttp commUPLoadFileHttp = new CommUPLoadFileHttp(this);
		commUPLoadFileHttp.setReqResultListener(commUPLoadFileListener);
		CommUPLoadFileRequest upLoadFileRequest=new CommUPLoadFileRequest();
		upLoadFileRequest.setType(String.valueOf(uploadFileType.value()));
		upLoadFileRequest.setTemId(tempFileId);
		commUPLoadFileHttp.start(upLoadFileRequest,file);
	}	

	// 批量图片上传，使用逐张等待的监听
	private void commUpLoadImageListFile(File file, UpLoadFileType uploadFileType,String tempFileId) {
		// Same request as commUpLoadFile, but with the listener that wakes the gallery worker
		// thread.
		CommUPLoadFileHttp commUPLoadFileHttp = new CommUPLoadFileHttp(this);
		commUPLoadFileHttp.setReqResultListener(commUPLoadImageListFileListener);
		CommUPLoadFileRequest upLoadFileRequest=new CommUPLoadFileRequest();
		upLoadFileRequest.setType(String.valueOf(uploadFileType.value()));
		upLoadFileRequest.setTemId(tempFileId);
		commUPLoadFileHttp.start(upLoadFileRequest,file);
	}

	private CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener commUPLoadFileListener = new CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener() {
		@Override
		public void onUPLoadFileSuccess(CommUpLoadFileResponse res, String uploadFileType, String tempFileId) {
			logger.i("上传文件成功 uploadFileType====="+uploadFileType+"===fileId==="+res.getFileId()+"====tempFileId====="+tempFileId);
		    String fileId=res.getFileId();
			// upFileChatContent must run before sendFileMessage: getLocalChatTime finds the row's
			// chat time by the new content, and falls back to the current time when no row
			// matches.
			if(uploadFileType.equals(String.valueOf(UpLoadFileType.UPLOAD_TYPE_CHAT_IMAGE.value()))){
			    new File(getCacheFilePath(tempFileId)).renameTo(new File(getCacheFilePath(fileId)));
			    upFileChatContent(tempFileId, fileId);
			    //文件ID 存放在消息内容中
			    sendFileMessage(fileId,ChatInfoType.CHAT_TYPE_PHOTO);
			}else if(uploadFileType.equals(String.valueOf(UpLoadFileType.UPLOAD_TYPE_CHAT_SOUND.value()))){
				// Voice follows the same order, renaming the .amr file from the temporary ID to
				// the server ID.
				new File(getCacheSoundFilePath(tempFileId)).renameTo(new File(getCacheSoundFilePath(fileId)));
				upFileChatContent(tempFileId, fileId);
				sendFileMessage(fileId,ChatInfoType.CHAT_TYPE_SOUND);
			}
		}

		@Override
		public void onUPLoadFileFail(ResponseHead resHead) {
			// On failure the row stays SENDING under its temporary ID; only a toast is shown.
			logger.i("上传多媒体文件失败 ====="+resHead);
			Toast.makeText(SDGroupChatActivity.this, "上传多媒体文件失败", Toast.LENGTH_LONG).show();
		}
	};
	
	private CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener commUPLoadImageListFileListener = new CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener() {
		@Override
		public void onUPLoadFileSuccess(CommUpLoadFileResponse res, String uploadFileType, String tempFileId) {
			logger.i("上传图片成功");
			String fileId = res.getFileId();
			//将图片名改成和服务器端对应的图片名
			File oldImage = new File(EnvInfo.getInstance().getCacheFilePath(tempFileId));
			File newImage = new File(EnvInfo.getInstance().getCacheFilePath(fileId));
			oldImage.renameTo(newImage);
			upFileChatContent(tempFileId, fileId);
			sendFileMessage(res.getFileId(),ChatInfoType.CHAT_TYPE_PHOTO);
			synchronized (WaitAnswer) {
				//通知
				WaitAnswer.notify();
				logger.i("文件上传成功，继续通知。。");
			}
		}

		@Override
		public void onUPLoadFileFail(ResponseHead resHead) {
			// Failure still notifies, so the loop moves on to the next image; the failed row keeps
			// its temporary ID.
			logger.i("上传图片失败=======" + resHead);
			synchronized (WaitAnswer) {
				WaitAnswer.notify();
			}
		}
	};
	
	
	/**
	 * Monitor the gallery worker thread waits on and the image-list upload listener notifies.
	 */
	private Object WaitAnswer= new Object();

    //为了显示出图片大图，采取间接显示的方法--取出文件存在本地的Id
	private void showChatPhoto(ChatInfoHistoryEntity chatEntity) {
		// Photo content is the file ID, temporary until the upload succeeds. The preview gets the
		// one cached path for it at index 0; a photo not cached locally is not fetched here.
		ArrayList<String> picsFilePath=new ArrayList<String>();
		String filePath=EnvInfo.getInstance().getCacheFilePath(chatEntity.getChatContent());
		picsFilePath.add(filePath);
		Intent intent = new Intent(SDGroupChatActivity.this, SDRoutePicPreviewActivity.class);
		intent.putStringArrayListExtra("IMAGE_LIST", picsFilePath);
		intent.putExtra("IMAGE_INDEX", 0);// 打开相册点击的图片位置
		startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see cn.sh.changxing.mobile.mijia.BaseActivity#showLoadDialog()
	 */
	@Override
	protected void showLoadDialog() {
		// Created once and reused; show is wrapped in a try so a failed show is only logged.
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(this);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see cn.sh.changxing.mobile.mijia.BaseActivity#dismissLoadDialog()
	 */
	@Override
	protected void dismissLoadDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/* 获取当前用户信息 */
	private UserInfo getCurrLoginUserInfo() {
		// Rebuilds mCurrentUser from the login preferences on each call, replacing the previous
		// object; sendMessage uses its user ID as the sender.
		LoginDataAdapter adapter = new LoginDataAdapter(this);
		mCurrentUser = new UserInfo();
		mCurrentUser.setUserId(adapter.getAccountKey());
		mCurrentUser.setNickName(adapter.getAccountUserName());
		mCurrentUser.setUserSex(adapter.getAccountGender());
		return mCurrentUser;
	}

	@Override
	public void handleMessageEvent(Message msg) {
		// 修改本地数据库数据，接着刷新UI界面
		int what = msg.what;
		// The codes handled are the ones registered in regesterChatMessageEvent.
		switch ( what){

		// 群聊信息
		case 1015:
			ChatInfoHistoryEntity chatInfoMessageEntity=(ChatInfoHistoryEntity)msg.obj;
			// Only entities for this group are handled; the comparison relies on mGroupInfo being
			// loaded.
			if(chatInfoMessageEntity.getThreadId().equals(mGroupInfo.getGroupId())){
				logger.i("群聊画面有新消息接收，更新聊天列表");
				String chatType = chatInfoMessageEntity.getChatType();
				
				// A car-mode invitation shows the bar with the sender's nickname and queries the
				// status again, then breaks before the list refresh, so this row is not appended
				// here.
				if(chatInfoMessageEntity.getChatType().equals(String.valueOf(
						ChatInfoType.CHAT_TYPE_SEND_CAR_MODE.value()))){
					logger.i("收到进入车队模式邀请");
					String promoter = chatInfoMessageEntity.getSender();
					UserInfo userInfo = getMemberInfoById(promoter);	
					final String ChatConten =  String.format(getResources().getString(R.string.sd_private_letter_car_mode_text)
							, userInfo.getNickName());
					// View changes are posted through runOnUiThread, so this handler does not
					// assume it runs on the UI thread.
					runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							mTxtCarMode.setText(ChatConten);
							mCarMode.setVisibility(View.VISIBLE);
						}
					});
	
					checkCarTeamModeStatus();
					break;
				}
				// 收到退出车队模式消息
				if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_EXIT_CAR_MODE.value()))) {
					showExitCarTeamToast(chatInfoMessageEntity.getChatContent());
					checkCarTeamModeStatus();
				}
				// The group's rows are marked read before the new ones are appended.
				dbAdapter.updateChatInfoHistoryReadStatusByThreadId(groupId);
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						getNewChatInfoList();		
					}
				});
			}
			break;
		case 1020:
			// The event carries a group ID; only a match reloads, without a network fetch.
			String temId = (String) msg.obj;
			if(groupId.equals(temId)){
				updateData(false);
			}
			break;
		case 1021:
			// Reloads the group data from the local tables without a network fetch, whatever the
			// message holds.
			updateData(false);
			break;
		case 1024: {
				// Counts unread rows relative to the first visible row's time; firstUnViewPosition
				// becomes the first visible index minus that count. Example: first visible index
				// 12 with 4 unread gives 8, where the banner then scrolls.
				if(mChatList != null && mChatList.size() > 0) {
					int fistViewPosition = mLVLetterList.getFirstVisiblePosition();	
					ChatInfoHistoryEntity firstViewEntify = mChatList.get(fistViewPosition);
					final int unViewCount = dbAdapter.selectAllUnViewChatInfoHistoryCount(groupId, firstViewEntify.getChatTime());
					logger.d("---------------不可见的未读消息个数为：" + unViewCount);
					firstUnViewPosition = fistViewPosition - unViewCount;
					if (unViewCount > 0){						
						// 发现未读消息，出现不可见的未读消息提示框
						mBtnChatInfoToast.setText(getString(R.string.chat_info_new_message_remind_toast, unViewCount));						mBtnChatInfoToast.setVisibility(View.VISIBLE);
					}
				}
				// All rows of the group are marked read after the count is taken.
				dbAdapter.updateChatInfoHistoryReadStatusByThreadId(groupId);
			}
			break;
		case 1025:
			// This code closes the screen.
			finish();
			break;
		case 1026:
			String id = (String) msg.obj;
			if(groupId.equals(id)){
				// A matching group ID empties the displayed list in memory; the adapter holds the
				// same list object, so it shows empty after the refresh.
				mChatList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			break;	
		default:
			break;
		}
	}
	

	// 及时更新列表数据库中的聊天记录，活着页面刷新数据
	@Override
	protected void onDestroy() {		
		// 把此聊天记录的状态改成已读
		dbAdapter.updateChatInfoHistoryReadStatusByThreadId(groupId);
		//把开启的定位关闭
		CXApplication.getInstance().stopLocation();
		// Listener removal and the database closes pair with the registration in onCreate and the
		// adapters opened in initData.
		unRegesterChatMessageEvent(this);
        dbAdapter.dbClose();
		if (mSearchGeoCoder != null) {
			mSearchGeoCoder.destroy();
		}
		groupMemberListAdapter.dbClose();
		super.onDestroy();
	}
	
	private void regesterChatMessageEvent(IMessageEventListener listener){
		// Six codes are registered with the shared Controller; unRegesterChatMessageEvent removes
		// the same six.
		Controller mController=Controller.getInstance();
		mController.addMessageEventListener(1015, listener);
		mController.addMessageEventListener(1021, listener);
		mController.addMessageEventListener(1024, listener);
		mController.addMessageEventListener(1025, listener);
		mController.addMessageEventListener(1026, listener);	
		mController.addMessageEventListener(1020, listener);	
	}
	
	private void unRegesterChatMessageEvent(IMessageEventListener listener){
		Controller mController=Controller.getInstance();
		mController.removeMessageEventListener(1015, listener);	
		mController.removeMessageEventListener(1024, listener);
		mController.removeMessageEventListener(1021, listener);
		mController.removeMessageEventListener(1025, listener);
		mController.removeMessageEventListener(1026, listener);
		mController.removeMessageEventListener(1020, listener);
	}
	
	private void postCarTeamMode(OperateType modleType){
		// No result listener is set, so the outcome is not checked before postCarTeam opens the
		// car-team screen.
		CarTeamStateChangeHttp carTeamStateChangeHttp = new CarTeamStateChangeHttp(this);
		CarTeamStateChangeRequest request = new CarTeamStateChangeRequest();
		request.setUesrType(String.valueOf(UserType.USER_TYPE_GROUP.value()));
		request.setGroupId(mGroupInfo.getGroupId());
		request.setOperateType(String.valueOf(modleType.value()));
		carTeamStateChangeHttp.start(request);
	}
	
	/**
	 * 方法说明：根据ID获取本地文件路径
	 * @param imageId  本地文件路径ID
	 * @return 文件全路径
	 */
	public String getCacheFilePath(String imageId) {
		// Example: imageId "abc" gives the cache folder plus "/abc.jpg".
		return EnvInfo.getInstance().getmCachePath() + File.separator + imageId + ".jpg";
	}
	
	public String getCacheSoundFilePath(String soundId) {
		// Example: soundId "abc" gives the sound folder plus "/abc.amr", the same path startRecord
		// and downLoadSoundFile use.
		StringBuilder sb=new StringBuilder();
		sb.append(EnvInfo.getInstance().getmSoundFilePath());
		sb.append(File.separator);
		sb.append(soundId);
		sb.append(".amr");
		logger.i("getCacheSoundFilePath====="+sb.toString());
		return sb.toString(); 
	}
	
	private UserInfo getSendUserInfo(String groupId,String userId) {
		// 如果本地的数据库中存在
        GroupMember groupMember=groupMemberListAdapter.selectGroupMemberByGroupIdAndUserId(groupId, userId);
		UserInfo  userInfo = new UserInfo();
	    userInfo.setUserId(groupMember.getUserId());
		userInfo.setNickName(groupMember.getNickName());
		userInfo.setUserSex(groupMember.getUserSex());
		return userInfo;
	}
	
	private void upFileChatContent(final String oldChatContent, final String newChatContent) {
		// 此处在数据库中更新聊天消息
		dbAdapter.updateChatInfoHistoryChatContent(oldChatContent, newChatContent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int size = mChatList.size();
				for (int i = size; i > 0;) {
					ChatInfoHistoryEntity entity = mChatList.get(--i);
					if (oldChatContent.equals(entity.getChatContent())) {
						entity.setChatContent(newChatContent);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		});
	}

	//隐藏软键盘
	private void hideSoftKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method manager reports active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mEdtxtLetter.getWindowToken(), 0);
		}
	}

	//加软键盘
	private void showSoftKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.isActive()) {
			imm.showSoftInputFromInputMethod(mEdtxtLetter.getWindowToken(), 0);
		}
	}

	/**
	 * @Description: [播放音频文件]
	 * @param filePath void
	 */
	private void playMediaFile(String filePath){
		logger.i("播放语音信息的地址====="+filePath);
		// Each call makes a new MediaPlayer, so the isPlaying branch sees a fresh, idle player; an
		// earlier player keeps playing until done, when its completion listener releases it.
		mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.prepare();
			}
			logger.i("sound path===="+filePath);	
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// The listener releases the player when playback ends.
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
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


	public void forJava(File f1,File f2){
				
				// Copies f1 to f2 through a 2 MB buffer, 2097152 = 2 × 1024 × 1024 bytes.
				int length=2097152;
				try {					
					FileInputStream in=new FileInputStream(f1);
					
					FileOutputStream out=new FileOutputStream(f2);
					
					byte[] buffer=new byte[length];
					while(true)
					{
					int ins=in.read(buffer);
					if(ins==-1)
					{
					in.close();
					
					out.flush();
					out.close();
					}
					else
					out.write(buffer,0,ins);		
					}
					
					}
					catch(FileNotFoundException e)
					{
					e.printStackTrace();
					}
					catch(IOException e)
					{
					e.printStackTrace();
					}
					
	}

	/**
	 * The message is sent with the server file ID as its content. The chat time is taken from the
	 * local row with that content, and no local row is inserted.
	 */
	private void sendFileMessage(String chatContent,ChatInfoType chatIntoType) {
		SendGroupChatRequest sendGroupChatRequest=new SendGroupChatRequest();
		sendGroupChatRequest.setGroupId(mGroupInfo.getGroupId());
		ChatInfo chatInfo=new ChatInfo();
		chatInfo.setChatContent(chatContent);
		chatInfo.setChatType(String.valueOf(chatIntoType.value()));
		// Reusing the stored row's time lets groupChatListener find that row by group ID and time
		// when it updates the send status.
		chatInfo.setChatTime(getLocalChatTime(chatContent));
		sendGroupChatRequest.setChatInfo(chatInfo);      		
		SendGroupChatHttp sendGroupChatHttp = new SendGroupChatHttp(this);
		sendGroupChatHttp.setReqResultListener(groupChatListener);
		sendGroupChatHttp.start(sendGroupChatRequest);
	}
	
	private String getLocalChatTime(String chatContent) {
		if (mChatList != null) {
			// Searches from the newest entry, so the latest row with that content wins; with no
			// match the current time is used.
			for (int i = mChatList.size(); i > 0; ) {
				ChatInfoHistoryEntity entity = mChatList.get(--i);
				if (chatContent.equals(entity.getChatContent())) {
					return entity.getChatTime();
				}
			}
		}
		return FileUtils.getCurrentTime();
	}

	// 获取群成员信息
	private UserInfo getMemberInfoById(String id) {
		UserInfo item;
		// Checks the loaded group members first, then falls back to the member list table through
		// a new MemberListDBAdapter.
		for (int i = 0; i < mMemberInfoList.size(); i++) {
			item = mMemberInfoList.get(i);
			if (item.getUserId().equals(id))
				return item;
		}
		MemberListDBAdapter mMemberListDBAdapter=new MemberListDBAdapter(getApplicationContext());
		UserInfo user=mMemberListDBAdapter.selectUserInfoByUserId(id);
		item=user;
		return item;
	}
	
	private List<UserInfo>  getMemberFrmDB(String groupId){
		List<GroupMember> temMemberList=groupMemberListAdapter.selectGroupMemberByGroupId(groupId);
		List<UserInfo> temUserList=new ArrayList<UserInfo>();
		// Returns an empty list, not null, when the group has no stored members; updateData relies
		// on size() for that case.
		if(temMemberList!=null&&temMemberList.size()>0){
			for(GroupMember member:temMemberList){
				UserInfo user=new UserInfo();
				user.setUserId(member.getUserId());
				user.setNickName(member.getNickName());
				user.setUserSex(member.getUserSex());
				temUserList.add(user);
			}
			return temUserList;
		}else{
			return temUserList;
		}
	}
	
	private boolean isExistInTeam(){
		// True when this group has a member row for mCurrentUser; getCurrLoginUserInfo must have
		// run first.
		GroupMember  member=groupMemberListAdapter.selectGroupMemberByGroupIdAndUserId(groupId, mCurrentUser.getUserId());
		return member==null?false:true;
	}
	
	private void getGroupMemberList(String groupId){
		// The result arrives in groupUserInfoListener, which stores the members and redraws the
		// title.
		GetGroupMemberHttp groupUserInfoHttp=new GetGroupMemberHttp(this);
		groupUserInfoHttp.setReqResultListener(groupUserInfoListener);
		GetGroupUserInfoRequest request=new GetGroupUserInfoRequest();
		request.setGroupId(groupId);
		groupUserInfoHttp.start(request);
	}
	
	 private  GetGroupMemberHttp.IOnRespReceiveGetGroupUserInfoListener groupUserInfoListener=new GetGroupMemberHttp.IOnRespReceiveGetGroupUserInfoListener() {
	        @Override
	        public void onGetGroupUserInfoSuccess(GetGroupUserInfoResponse res,String groupId) {
	            List<UserInfo> groupUserInfos=res.getMemberList();
	            // A non-empty list replaces the group's member rows: old rows are deleted, each
	            // member is inserted, then the list is kept in mMemberInfoList. An empty or null
	            // list leaves both as they were.
	            if(groupUserInfos!=null&&!groupUserInfos.isEmpty()){
	            	groupMemberListAdapter.deleteGroupMemberForGroupId(groupId);
	           	    for(UserInfo userInfo:groupUserInfos){
	            		logger.i("groupId====="+groupId+"====userInfo===="+userInfo.getUserId()+"====="+userInfo.getNickName()+"======"+userInfo.getUserSex());
		            	GroupMember  groupMember=new GroupMember();
		            	groupMember.setGroupID(groupId);
		            	groupMember.setUserId(userInfo.getUserId());
		            	groupMember.setNickName(userInfo.getNickName());
		            	groupMember.setUserSex(userInfo.getUserSex());
		            	groupMemberListAdapter.insertGroupMemberList(groupMember);
	            	}
	          	    mMemberInfoList=groupUserInfos;
	          	    groupMemberListAdapter.dbClose();
	          	    // The title is redrawn only when the group record is loaded, since
	          	    // setGroupName reads mGroupInfo.
	          	    if(mGroupInfo!=null){
	            		setGroupName(mMemberInfoList.size());
	          	    }
	            }
	        }
	        @Override
	        public void onGetGroupUserInfoFail(ResponseHead resHead) {
	            String strErr;
	            if (resHead != null) {
	                strErr = ErrorMessageUtil.getErrorMsg(SDGroupChatActivity.this, resHead);
	            } else {
	                strErr = "获取群成员失败";
	            }
	            logger.d("onGetGroupUserInfoFail:" + strErr);
	            Toast.makeText(SDGroupChatActivity.this, strErr, Toast.LENGTH_SHORT).show();
	        }
	    };
	    
	
		private void getGroupInfo(){
			logger.d("进入群聊页面群信息为空获取群信息----getGroupInfo");
			// The request carries no group ID; the listener stores every group it returns.
			GetGroupInfoHttp groupInfoHttp=new GetGroupInfoHttp(this);
			groupInfoHttp.setReqResultListener(groupInfoListener);
			groupInfoHttp.start();
		}

	private  GetGroupInfoHttp.IOnRespReceiveGetGroupInfoListener groupInfoListener=new GetGroupInfoHttp.IOnRespReceiveGetGroupInfoListener() {
		@Override
		public void onGetGroupInfoSuccess(GetGroupInfoResponse res) {
			if(res!=null){
				List<GroupInfo> groupList=res.getGroupList();
				if(groupList!=null&&!groupList.isEmpty()){
					GroupInfoDBAdapter groupInfoDBAdapter=new GroupInfoDBAdapter(SDGroupChatActivity.this);
				    // Every returned group is inserted locally, then updateData(false) retries the
				    // local read without another request.
				    for(int i=0;i<groupList.size();i++){
				    	GroupInfo groupInfo = groupList.get(i);
						groupInfoDBAdapter.insertGroupInfo(groupInfo);
				    }
				    groupInfoDBAdapter.dbClose();
				    updateData(false);
				}
			}	
		}
		@Override
		public void onGetGroupInfoFail(ResponseHead resHead) {
			if (resHead != null) {
				showToast(getApplicationContext(), ErrorMessageUtil.getErrorMsg(SDGroupChatActivity.this,resHead));
        	} else {
			    showToast(getApplicationContext(), R.string.message_get_group_info_fail);
			}
		}
	};
	
	private void checkCarTeamModeStatus() {
		GetCarTeamModelStatusHttp logic = new GetCarTeamModelStatusHttp(getApplicationContext());
		logic.setReqResultListener(new GetCarTeamModelStatusHttp.IOnRespReceiveMotorcadeModelUserStatusListener() {
			
			@Override
			public void onSuccessMotorcadeModelUserStatus(MotorcadeModelUserStatusResponse response) {
				if (response != null) {
					// Status "1" marks an active team: the flag is set and the member list fetched
					// to fill the bar. Any other status clears the flag and hides the bar; a
					// failure or null response leaves both as they were.
					if ("1".equals(response.getStatus())) {
						isInCarTeamMode = true;
						getCarTeamMembes();
					} else {
						isInCarTeamMode = false;
						mCarMode.setVisibility(View.GONE);
					}
				}	
			}
			
			@Override
			public void onFailMotorcadeModelUserStatus(ResponseHead resHead) {
							
			}
		});
		
		MotorcadeModelUserStatusRequest request = new MotorcadeModelUserStatusRequest();
		request.setUserType("2");
		request.setGroupId(groupId);
		logic.start(request);		
	}
	
	private boolean isInCarTeamMode = false;
	
	private void getCarTeamMembes() {
		GetCarTeamModleUserListHttp logic = new GetCarTeamModleUserListHttp(getApplicationContext());
		logic.setReqResultListener(new GetCarTeamModleUserListHttp.IOnRespReceiveGetCarTeamModelUserListListener() {			
			@Override
			public void onSuccessModeUserList(GetCarTeamModleUserListResponse response) {
				if (response != null) {				
					// A null response leaves the bar unchanged.
					updateCarTeamModeTitle(response.getUserList());
				}
			}
			@Override
			public void onFailModeUserList(ResponseHead resHead) {	
			}
		});
		
		GetCarTeamModleUserListRequest request = new GetCarTeamModleUserListRequest();
		request.setGroupId(groupId);
		logic.start(request);
	}
	
	private void updateCarTeamModeTitle(List<UserInfo> list) {
		// An empty or null list leaves the bar as it is; otherwise it shows the member count and
		// becomes visible.
		if (list != null && list.size() > 0) {
			mTxtCarMode.setText(String.format(getResources().getString(R.string.car_team_mode_title_text_more_then_one), list.size()));
			mCarMode.setVisibility(View.VISIBLE);
		}
	}
	
	private void showConfirmDialog(String title,int action) {
		
		// A new dialog is built on each call; the confirm handler reads the action type back from
		// it.
		mConfirmDialog = new ConfrimNoTitleDialog(this);
		mConfirmDialog.setContent(title);
		mConfirmDialog.setActionType(action);
		mConfirmDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
			}
		});
		mConfirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int action = mConfirmDialog.getActionType();
				// Action 0 joins when a team is active and otherwise posts a new one, then opens
				// the car-team screen without waiting for the request.
				if (action == 0) {
					if (isInCarTeamMode) {
						postCarTeamMode(OperateType.OPERATE_TYPE_JOIN);
					} else {
						postCarTeamMode(OperateType.OPERATE_TYPE_POST);
					}
					postCarTeam(mGroupInfo);
				} 
				mConfirmDialog.dismiss();
			}
		});
	
        mConfirmDialog.show();	
	}
	
	private void showExitCarTeamToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A toast with a custom view, placed at the top, filling the width and offset down
				// by the title bar height.
				Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)getResources().getDimension(R.dimen.common_title_height));
				
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_my_toast, null, false);
				view.setBackgroundColor(getResources().getColor(R.color.common_mast_50));
				TextView tv = (TextView)view.findViewById(R.id.my_toast_text);
				tv.setText(text);
				
				toast.setView(view);
				toast.show();
			}
		});
	
	}

}
