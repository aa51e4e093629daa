/*
 * Runs a one-to-one chat screen with one other user, called the publisher, who is read from the
 * launch intent. Outgoing messages are first written to the local chat history table as "sending"
 * rows and shown in the list, and only then sent to the server. Photo and voice messages are
 * uploaded before they are sent. The row's chat time is parked in mFileChatTimes under the
 * temporary file id, so the later send and its status update refer to the same row. Incoming
 * changes come from Controller message events 1015, 1024 and 1026, which refresh the list, count
 * unread messages, or clear it. The screen also handles voice recording and playback, location and
 * footprint sharing, and car-team mode status checks and joins.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.comm.CommUPLoadFileHttp;
import cn.sh.changxing.mobile.mijia.cloud.comm.DownLoadFile;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.SimpleTrace;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Trace;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.CarTeamStateChangeHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetCarTeamModelStatusHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetMyTraceListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.SendPrivateLetterHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CarTeamStateChangeRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommDownLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CommUPLoadFileRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetMyTraceRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MotorcadeModelUserStatusRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendPrivateLetterRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CommUpLoadFileResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MotorcadeModelUserStatusResponse;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.DispatcherType;
import cn.sh.changxing.mobile.mijia.view.entity.together.OperateType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SeenFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.mobile.mijia.view.entity.together.UpLoadFileType;
import cn.sh.changxing.mobile.mijia.view.entity.together.UserType;
import cn.sh.changxing.mobile.mijia.view.together.adapter.PrivateLetterAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity is its own click, touch, text-watcher and Controller message listener, so onClick,
 * onTouch and handleMessageEvent each switch on a view id or a message code to pick the branch.
 */
public class SDPrivateLetterActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher, IMessageEventListener {

    private static MyLogger logger = MyLogger.getLogger(SDPrivateLetterActivity.class.getSimpleName());
    /**
     * Created in setControlsData and fed mChatList. Null checks around notifyDataSetChanged guard
     * callbacks that could arrive before it exists.
     */
    private PrivateLetterAdapter mAdapter;
    /**
     * 用户对象
     */
    private UserInfo mPublisher;
    /**
     * 控件对象
     */
    private ImageButton mIBBack; // 返回按钮
    private ImageButton mPublisherIco; // 发布者头像
    private TextView mPublisherName; // 发布者名字
    private ImageButton mBtnPlusPlus; // 发送按钮、+按钮
    private ListView mLVLetterList; // 私信列表
    private LinearLayout mLetterMode1, mLetterMode2;
    private ImageButton mBtnVoice;
    private EditText mEdtxtLetter;
    private Button mBtnVoiceOn;
    private ImageButton mBtnPhiz;
    private Button mBtnCarTeam,mBtnPicture, mBtnCamera, mBtnLocation, mBtnFootPrints;
    /**
     * In-memory copy of the chat rows for the current thread, in chat time order as returned by
     * the DB adapter. getNewChatInfoList appends to it using the chat time of its last element.
     * The failure and content-rewrite scans walk it from the end.
     */
    private List<ChatInfoHistoryEntity> mChatList;
    /**
     * Holds the row most recently built by addChatToChatInfoHistory. It is overwritten on every
     * send.
     */
    private ChatInfoHistoryEntity chatInfoHistory;
    /**
     * Opened in setControlsData and closed in onDestroy after the read flags are updated, so every
     * DB call in this class has to happen between those two points.
     */
    private ChatInfoHistoryDBAdapter dbAdapter;
    /**
     * 是否显示过加号窗口
     */
    private boolean mPlusPlusViewShowFlag = false;
    /**
     * False means the text box is shown. True means the hold-to-talk button is shown. onClickVoice
     * flips it together with the two views' visibility and the toggle icon.
     */
    private boolean mVoiceStateFlag = false;

    private RelativeLayout mCarMode;
    private TextView mTxtCarMode;
    private ImageView mIvSpeech;

    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private AnimationDrawable mRecordAnmiDrawable;
    /**
     * Name of the last recording, taken from the current time. The same string is used as the
     * sound file name, as the chat content of the local row, and as the temporary id of the
     * upload.
     */
    private String strTempFile = "";
    /**
     * 私聊当前用户
     */
    private UserInfo mCurrentUser;
    boolean sendFalg = false;//是否发送，true 发送，false ：取消

    //相机拍照的临时文件
    private String mTrimmedCameraFilePath;
    //语音文件
    private File myRecAudioFile;

    /**
     * Both paging values are sent as strings. Only page "0" with 8 entries is ever requested, so a
     * footprint message carries at most one page of traces.
     */
    private String pageIndex = "0"; // 获取足迹分页参数
    private String myFootPrintPageSize = "8"; // 获取足迹个数

    /**
     * Touch-down and latest-move coordinates of the hold-to-talk button. Only the Y values decide
     * cancellation. The X values are only logged.
     */
    private float mPosX, mPosY, mCurPosX, mCurPosY; // 判断按钮滑动坐标

    private String mRouteName;

    /**
     * 结伴车队模式标识
     */
    private boolean isInCarTeamMode = false;

    /**
     * 车队确认对话框
     */
    private ConfrimNoTitleDialog mConfirmDialog;

    /**
     * 新消息提醒
     */
    private Button mBtnChatInfoToast;

    /**
     * 进度框
     */
    protected DialogLoading mProgressDialog;

    /**
     * List index to jump to when the "new messages" button is tapped. It is set by message 1024 to
     * the first visible position minus the unread count, and reset to 0 after the tap.
     */
    private int firstUnViewPosition = 0;
    /**
     * Set to true once the user taps any voice message, and not reset anywhere in this class. From
     * then on getNewChatInfoList downloads missing sound files for new voice rows, and each
     * finished download is played.
     */
    private boolean isAutoPlaySound = false;
    /**
     * 获取我当前的位置
     */
    private Location mMyLocation;

    /**
     * Kept so onDestroy can destroy it. searchGeoCoder replaces it with a new instance on each
     * call.
     */
    private GeoCoder mSearchGeoCoder = null;
    /**
     * 搜索到的POI信息
     */
    private PoiInfoEx mSelectPoiInfoEx;
    /**
     * 文件消息的本地记录时间（按文件ID）
     */
    private final Map<String, String> mFileChatTimes = new ConcurrentHashMap<>();

    /**
     * Reverse-geocode callback. It only records the first POI near the current location, and
     * startMyLocationActivity uses that POI as the starting selection.
     */
    private OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null result or any error code leaves mSelectPoiInfoEx unchanged. The location
            // button then does nothing until a POI is known.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            List<PoiInfo> poiInfos = result.getPoiList();
            if (poiInfos == null || poiInfos.isEmpty()) {
                return;
            }
            // Only the first POI of the list is kept. Later entries are ignored.
            mSelectPoiInfoEx = PoiInfoEx.createNormalPoiInfoEx(poiInfos.get(0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_private_letter);
        CXApplication.getInstance().startLocation();
        // Views must be found before listeners are attached and before setControlsData
        // dereferences them, so these three calls keep this order.
        initControls();
        setControlsEvent();
        setControlsData();
        // Registration comes after setControlsData so that mPublisher, mChatList and the adapter
        // exist when handleMessageEvent first runs.
        regesterChatMessageEvent(this);
        getMyLocation();
    }

    /**
     * 设置数据
     */
    private void setControlsData() {
        // Builds the publisher from the launch intent, loads the stored history for that user, and
        // wires the list item click handling.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        boolean isMate = intent.getBooleanExtra("isMate", false);
        CXApplication.getInstance().startLocation();
        // With "isMate" true, the publisher comes from a TogetherUIEntity stored under
        // "togetherDetail", and a route name is also read. Otherwise a UserInfo is read directly
        // from "userInfo". Either way the bundle must hold a publisher, because the next lines
        // dereference it.
        if (isMate) {
            TogetherUIEntity mTogetherUIEntity = bundle.getParcelable("togetherDetail");
            mPublisher = mTogetherUIEntity.getPublisher();
            mRouteName = bundle.getString("routeName");
        } else {
            mPublisher = bundle.getParcelable("userInfo");
        }

        logger.i("publisher=====" + mPublisher.getNickName());
        mPublisherName.setText(mPublisher.getNickName());
        mCurrentUser = CXApplication.getInstance().getCurrLoginUserInfo();
        // The DB adapter has to exist before getChatInfoList runs at the end of this method.
        dbAdapter =new ChatInfoHistoryDBAdapter(this);
        mAdapter = new PrivateLetterAdapter(this);
        mAdapter.setOnClickPrivateLetterListener(new PrivateLetterAdapter.IOnClickPrivateLetterListener() {
            @Override
            public void onClickedPrivateLetterForUserInfo(ChatInfoHistoryEntity chatEntity) {
                // Avatar taps on our own messages open the main screen with FROM_SIGN_IN set. Taps
                // on the other side's messages open that member's info page with the publisher and
                // route name.
                if (chatEntity.isSendType()) {
                    Intent mineIntent = new Intent(SDPrivateLetterActivity.this, MainActivity.class);
                    mineIntent.putExtra("FROM_SIGN_IN", true);
                    startActivity(mineIntent);
                } else {
                    Intent intent = new Intent(SDPrivateLetterActivity.this, MemberUserInfoShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userInfo", mPublisher);
                    bundle.putString("routeName", mRouteName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onClickedPrivateLetterForMessage(ChatInfoHistoryEntity chatEntity) {
                logger.i("点击了ContentItem--chatType:" + chatEntity.getChatType());
                // Chat types are stored as strings, so each branch compares against String.valueOf
                // of the enum's numeric value.
                if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_LOCATION.value()))) {
                    Gson gson = new Gson();
                    Location location =  gson.fromJson(chatEntity.getChatContent(),Location.class);
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.type = PoiInfo.POITYPE.POINT;
                    poiInfo.name = location.getName();
                    poiInfo.address =  location.getAddress();
                    // Location messages carry Location JSON in chat content, with lat and lon as
                    // strings. Double.valueOf parses them, so a missing or non-numeric value
                    // throws here.
                    poiInfo.location= new LatLng(Double.valueOf(location.getLat()),Double.valueOf(location.getLon()));
                    PoiInfoEx poiInfoEx = PoiInfoEx.createNormalPoiInfoEx(poiInfo);
                    startLbsActivity(poiInfoEx);
                } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))) {
                    // Marks that voice playback has been used, which turns on prefetching of new
                    // voice files in getNewChatInfoList. A local file is played at once. Otherwise
                    // it is downloaded and played in the download callback.
                    isAutoPlaySound = true;
                    String filePath = getCacheSoundFilePath(chatEntity.getChatContent());
                    if (FileUtils.isFileExists(filePath)) {
                        logger.d("本地存在音频文件，开始播放 path:" + filePath);
                        playMediaFile(filePath);
                    } else {
                        downLoadSoundFile(chatEntity.getChatContent());
                    }
                } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_PHOTO.value()))) {
                    showChatPhoto(chatEntity);
                } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_ENTER_CAR_MODE.value()))|| chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SEND_CAR_MODE.value()))) {
                    // Acts on the flag from the last checkCarTeamModeStatus response. With a team
                    // known, the user joins and the car-team screen opens. Otherwise only a toast
                    // is shown.
                    if (isInCarTeamMode) {
                        postCarTeamMode(OperateType.OPERATE_TYPE_JOIN);
                        postCarTeam(mPublisher);
                    } else {
                        showToast(getApplicationContext(), R.string.msg_car_team_not_exist);
                    }
                } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_FOOT_PRINT.value()))) {
                    // Opens the footprint player for the message's sender, not for the publisher.
                    startFootPointActivity(chatEntity);
                } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_POI.value()))) {
                    Gson gson = new Gson();
                    // Shared POI and shared route messages keep their payload in the data field,
                    // not in chat content.
                    PoiInfoDetailEx entity =  gson.fromJson(chatEntity.getData(),PoiInfoDetailEx.class);
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.type = PoiInfo.POITYPE.POINT;
                    poiInfo.name = entity.getPoiName();
                    poiInfo.address =  entity.getAddress();
                    poiInfo.location = entity.getLocation();
                    PoiInfoEx poiInfoEx = PoiInfoEx.createNormalPoiInfoEx(poiInfo);
                    startLbsActivity(poiInfoEx);
                } else if (chatEntity.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SHARE_ROUTE.value()))) {
                    Gson gson = new Gson();
                    GetRouteDetailResBodyEntity entity =  gson.fromJson(chatEntity.getData(),GetRouteDetailResBodyEntity.class);
                    // Started through an implicit action string, so whichever activity declares
                    // that action handles the route id.
                    Intent intent = new Intent("cn.sh.cx.mijia.route.share");
                    intent.putExtra("SHARE_ROUTEID", entity.getRouteId());
                    startActivity(intent);
                }
            }

        });
        mLVLetterList.setAdapter(mAdapter);
        // Initial load: reads every stored row for this user and scrolls to the end.
        getChatInfoList(mPublisher);
    }

    /**
     * 设置事件
     */
    private void setControlsEvent() {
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
        // Text is sent from the keyboard's send action (see sendEditorListener). The text-watcher
        // callbacks are empty.
        mEdtxtLetter.setOnEditorActionListener(sendEditorListener);
        mEdtxtLetter.addTextChangedListener(this);
        // Recording uses raw touch events on this button instead of clicks, so onTouch receives
        // down, move, up and cancel.
        mBtnVoiceOn.setOnTouchListener(this);
        mPublisherIco.setOnClickListener(this);
        mBtnChatInfoToast.setOnClickListener(this);
    }

    private void initControls() {
        mIBBack = (ImageButton) findViewById(R.id.btn_letter_back);
        mPublisherIco = (ImageButton) findViewById(R.id.imb_letter_publisher_ico);
        mPublisherName = (TextView) findViewById(R.id.txt_letter_publisher);
        mBtnPlusPlus = (ImageButton) findViewById(R.id.btn_letter_plus_plus);
        mLVLetterList = (ListView) findViewById(R.id.lv_letter);
        // Any touch on the list closes the extras panel. Returning false lets the list still
        // scroll and handle item clicks.
        mLVLetterList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePlusPlusView();
                return false;
            }
        });
        mLetterMode1 = (LinearLayout) findViewById(R.id.ll_letter_mode_1);
        mLetterMode2 = (LinearLayout) findViewById(R.id.ll_letter_mode_2);
        mBtnVoice = (ImageButton) findViewById(R.id.btn_letter_voice);
        mEdtxtLetter = (EditText) findViewById(R.id.ed_letter);
        mBtnVoiceOn = (Button) findViewById(R.id.btn_letter_voice_on);
        mBtnPhiz = (ImageButton) findViewById(R.id.btn_letter_phiz);
        mBtnCarTeam = (Button) findViewById(R.id.btn_private_letter_car_team);
        mBtnPicture = (Button) findViewById(R.id.btn_private_letter_picture);
        mBtnCamera = (Button) findViewById(R.id.btn_private_letter_camera);
        mBtnLocation = (Button) findViewById(R.id.btn_private_letter_location);
        mCarMode = (RelativeLayout) findViewById(R.id.rl_car_mode_tile);
        mTxtCarMode = (TextView) findViewById(R.id.txt_car_mode);
        mBtnFootPrints = (Button) findViewById(R.id.btn_private_letter_footprints);
        mIvSpeech = (ImageView) findViewById(R.id.iv_speech);
        mBtnChatInfoToast = (Button) findViewById(R.id.btn_chat_info_toast);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Most panel actions close the extras panel first, so the result
        // screen does not open with the panel still shown.
        switch (v.getId()) {
            case R.id.btn_letter_back:
                logger.i("onClick back");
                finish();
                break;

            case R.id.imb_letter_publisher_ico:
                logger.i("on click 用户管理");
                onClickPublisher(mPublisher);
                break;

            case R.id.btn_letter_voice:
                logger.i("onClick Voice");
                onClickVoice();
                break;

            case R.id.ed_letter:
                logger.i("on click 输入框");
                showSoftKey();
                hidePlusPlusView();
                break;

            case R.id.btn_letter_phiz:
                logger.i("on click 表情按钮");
                break;

            case R.id.btn_letter_plus_plus:
                logger.i("on click 添加按钮||发送按钮");
                // The keyboard is hidden before toggling so the panel and the soft keyboard are
                // not both on screen.
                hideSoftKey();
                onClickPlusPlus();

                break;

            case R.id.btn_private_letter_car_team:
                logger.i("on click 车队模式按钮");
                // Action type 0 is the only value the confirm handler acts on; it joins or posts
                // car-team mode.
                showConfirmDialog(getString(R.string.private_letter_in_car_team_dialog_content), 0);
                break;
            case R.id.btn_private_letter_picture:
                logger.i("on click 图片");
                hidePlusPlusView();

                Intent pickIntent = new Intent(this, PhotoPickActivity.class);
                // Starts the picker with an empty preselection and a limit of 10. The picked paths
                // come back under "path_list" to onActivityResult.
                pickIntent.putExtra("path_list", new ArrayList<String>());
                pickIntent.putExtra("count_limit", 10);
                startActivityForResult(pickIntent, REQUEST_PHOTO_CODE);
                break;
            case R.id.btn_private_letter_camera:
                logger.i("on click 拍照");
                hidePlusPlusView();
                getPhotoByCamera();
                break;
            case R.id.btn_private_letter_location:
                logger.i("on click 位置");
                hidePlusPlusView();
                startMyLocationActivity();
                break;
            case R.id.btn_private_letter_footprints:
                logger.i("on click 足迹");
                hidePlusPlusView();
                getMyTraceList();
                break;
            case R.id.rl_car_mode_tile:
                // Tapping the car-mode banner always sends a JOIN and opens the team screen,
                // whatever isInCarTeamMode says.
                postCarTeamMode(OperateType.OPERATE_TYPE_JOIN);
                postCarTeam(mPublisher);
                break;
            case R.id.btn_chat_info_toast:
                // The jump is skipped when the stored index is beyond the list, for example after
                // the list was cleared by message 1026. The button is hidden in every case.
                if (mChatList != null && mChatList.size() > firstUnViewPosition) {
                    mLVLetterList.setSelection(firstUnViewPosition);
                }
                firstUnViewPosition = 0;
                mBtnChatInfoToast.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Builds mMyLocation from the application's last fix and starts a reverse geocode for it. With
     * no fix, mMyLocation keeps its old value (null on first call) and no geocode runs.
     */
    private Location getMyLocation() {
        BDLocation location = CXApplication.getInstance().getCurrentLocation();
        if (location != null) {
            mMyLocation = new Location();
            mMyLocation.setAddress(location.getAddrStr());
            // Coordinate type "1" is written the same way here and when a picked location is sent.
            mMyLocation.setCoordinateType("1");
            mMyLocation.setLat(String.valueOf(location.getLatitude()));
            mMyLocation.setLon(String.valueOf(location.getLongitude()));
            // searchGeoCoder is called only here, after mMyLocation is set. So any
            // mSelectPoiInfoEx that came from the geocoder implies mMyLocation is non-null, which
            // the location-picker result relies on.
            searchGeoCoder(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return mMyLocation;
    }

    /**
     * 逆地址解析
     */
    private void searchGeoCoder(LatLng latLng) {
        // A new GeoCoder is made per call and the previous instance is not kept. The result
        // arrives later through geoCoderResultListener.
        mSearchGeoCoder = GeoCoder.newInstance();
        mSearchGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        mSearchGeoCoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
    }

    /**
     * 点击发布人
     *
     * @param publisher 发布人
     */
    private void onClickPublisher(UserInfo publisher) {
        // The list holds the publisher first and the logged-in user second. The "userType" flag
        // true marks a single chat for the member manager screen.
        List<UserInfo> list = new ArrayList<>();
        list.add(publisher);
        list.add(mCurrentUser);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("userList", (ArrayList<? extends Parcelable>) list);
        bundle.putBoolean("userType", true); // 单聊标志
        bundle.putString("userId", mPublisher.getUserId()); // 用户的id
        Intent intent = new Intent(this, SDChatUserInfoManagerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_USERCODE);
    }


    /**
     * 到足迹Activity
     *
     * @param chatEntity 聊天记录（取发送者的用户ID）
     */
    private void startFootPointActivity(ChatInfoHistoryEntity chatEntity) {
        Intent intent = new Intent(this, MineFootprintPlayActivity.class);
        intent.putExtra("userId", chatEntity.getSender());
        startActivity(intent);
    }

    /**
     * 语音按钮切换
     */
    private void onClickVoice() {
        // Switches between text input and the hold-to-talk button. The two views are never visible
        // at the same time.
        if (mVoiceStateFlag == false) {
            mBtnVoiceOn.setVisibility(View.VISIBLE);
            mEdtxtLetter.setVisibility(View.GONE); // 键盘
            mBtnVoice.setImageResource(R.drawable.pic_chat_info_soft_key_swich_sound);
            mVoiceStateFlag = true;
        } else {
            mBtnVoiceOn.setVisibility(View.GONE);
            mEdtxtLetter.setVisibility(View.VISIBLE);
            mBtnVoice.setImageResource(R.drawable.pic_sd_mate_private_letter_voice);
            mVoiceStateFlag = false;
        }

    }


    /**
     * 点击+按钮之后的事件
     */
    private void onClickPlusPlus() {
        // The flag, not the views' visibility, decides which way to toggle. hidePlusPlusView
        // resets it from any caller.
        if (mPlusPlusViewShowFlag == false) {
            showPlusPlusView();
        } else {
            hidePlusPlusView();
        }
    }

    /**
     * 显示PlusPlus事件
     */
    private void showPlusPlusView() {
        // isShown also checks parent visibility, so these checks only skip a setVisibility call.
        // Both rows always end up VISIBLE.
        if (mLetterMode1.isShown() == false) {
            mLetterMode1.setVisibility(View.VISIBLE);
        }
        if (mLetterMode2.isShown() == false) {
            mLetterMode2.setVisibility(View.VISIBLE);
        }
        mPlusPlusViewShowFlag = true;
    }

    /**
     * 隐藏PlusPlus事件
     */

    private void hidePlusPlusView() {
        if (mLetterMode1.isShown() == true) {
            mLetterMode1.setVisibility(View.GONE);
        }
        if (mLetterMode2.isShown() == true) {
            mLetterMode2.setVisibility(View.GONE);
        }
        mPlusPlusViewShowFlag = false;
    }

    /**
     * 开始录制声音
     */
    private void startRecord() {
        // The animation is started before the storage check, so the speech indicator animates even
        // when no recording starts. That happens when external storage is not mounted.
        mRecordAnmiDrawable = (AnimationDrawable) mIvSpeech.getBackground();
        mRecordAnmiDrawable.start();
        String state = Environment.getExternalStorageState();
        // Recording is attempted only on mounted external storage. Otherwise mMediaRecorder stays
        // null and myRecAudioFile keeps its previous value.
        if (state.equals(Environment.MEDIA_MOUNTED)) {// 检查是否有SD插入
            String soundFilePath = EnvInfo.getInstance().getmSoundFilePath();
            try {
                // The file name comes from the current time. If two recordings start within the
                // time string's resolution, the second overwrites the first file.
                strTempFile = FileUtils.getCurrentTime();// 以当前时间作为文件名
                myRecAudioFile = new File(soundFilePath + File.separator + strTempFile + ".amr");
                mMediaRecorder = new MediaRecorder();
                // MediaRecorder requires this order: audio source, then output format, then
                // encoder, then output file, then prepare and start. Reordering makes the calls
                // throw IllegalStateException, which is only logged here.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 声音源来自话筒
                // 设置输出格式
                mMediaRecorder
                        .setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                // 设置音频编码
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

    /**
     * 停止录制声音
     */
    private void stopRecord() {
        // Stops the indicator animation, stops and releases the recorder, and drops the reference
        // so the next startRecord builds a fresh one.
        if(mRecordAnmiDrawable != null && mRecordAnmiDrawable.isRunning())  {
            mRecordAnmiDrawable.stop();
        }
        try {
            // stop can throw, for example when recording never started or stopped almost
            // immediately. The exception is caught so release in finally still runs.
            mMediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
        }
        // Clearing the reference keeps a released recorder from being reused.
        mMediaRecorder = null;
    }

    /**
     * 获取足迹列表数据
     */
    private void getMyTraceList() {

        // Asks the server for one page of my traces. The result goes to myTraceListener, which
        // sends them as a footprint message.
        GetMyTraceListHttp myTraceListhttp = new GetMyTraceListHttp(this);
        myTraceListhttp.setReqResultListener(myTraceListener);
        GetMyTraceRequest request = new GetMyTraceRequest();
        request.setPageIndex(pageIndex);
        request.setPageSize(myFootPrintPageSize);
        myTraceListhttp.start(request);
    }

    /**
     * 获取我的足迹回调
     */

    private GetMyTraceListHttp.IOnRespReceiveToTraceListener myTraceListener = new GetMyTraceListHttp.IOnRespReceiveToTraceListener() {

        @Override
        public void onSuccessToTrace(GetTraceResponse response) {
            // 获取我的足迹信息
            List<Trace> list = response.getTraceList();
            // An empty or null trace list sends nothing and shows a toast instead.
            if (list != null && list.size() != 0) {
                List<SimpleTrace> simpleList = new ArrayList<SimpleTrace>();
                for (Trace trace : list) {
                    simpleList.add(new SimpleTrace(trace));
                }
                Gson gson = new Gson();
                // Each Trace is reduced to a SimpleTrace before serialisation, so the message
                // carries only that subset as a JSON array in chat content.
                String myTrace = gson.toJson(simpleList);

                sendMessage(myTrace, ChatInfoType.CHAT_TYPE_FOOT_PRINT, mPublisher);
            } else {
                showToast(SDPrivateLetterActivity.this, R.string.txt_get_trace_null);
            }
        }

        @Override
        public void onFailToTrace(ResponseHead resHead) {
            // A response head gives a server-specific error text. Without one, a fixed message is
            // shown.
            if (null != resHead) {
                showToast(SDPrivateLetterActivity.this,
                        ErrorMessageUtil.getErrorMsg(SDPrivateLetterActivity.this, resHead));
            } else {
                Toast.makeText(SDPrivateLetterActivity.this, "获取足迹信息失败，不能发送足迹信息", Toast.LENGTH_LONG).show();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles press-and-hold recording. Returning true for down, move and up consumes them so
        // the button keeps receiving the gesture. Cancel returns false.
        boolean touchFlag = false;
        switch (v.getId()) {
            case R.id.btn_letter_voice_on:
                switch (event.getAction()) {
                    // Press starts recording and shows the animated speech indicator. The press Y
                    // is kept to judge later movement.
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        logger.i("ACTION_DOWN====mPosX====" + mPosX + "===mPosY====" + mPosY);
                        mBtnVoiceOn.setText(getResources().getString(R.string.btn_txt_private_letter_voice_off));
                        mBtnVoiceOn.setBackgroundResource(R.drawable.pic_chat_info_voice_press);
                        mIvSpeech.setBackgroundResource(R.animator.record_anmi);
                        mIvSpeech.setVisibility(View.VISIBLE);
                        startRecord();
                        touchFlag = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        logger.i("ACTION_MOVE====mPosX====" + mPosX + "===mPosY====" + mPosY);
                        logger.i("ACTION_MOVE==mCurPosX==" + mCurPosX + "===mCurPosY====" + mCurPosY);
                        // Only Y matters, in pixels relative to the button. Example: press at
                        // y=100, move to y=40, difference -60, more than 45 upward, so the
                        // indicator switches to the cancel image. Moving down more than 10 is only
                        // logged.
                        if ((mCurPosY - mPosY) > 0 && (Math.abs(mCurPosY - mPosY) > 10)) {
                            logger.i("向下滑動");
                        } else if ((mCurPosY - mPosY) < 0 && (Math.abs(mCurPosY - mPosY) > 45)) {
                            if (mRecordAnmiDrawable != null && mRecordAnmiDrawable.isRunning()) {
                                mRecordAnmiDrawable.stop();
                            }
                            mIvSpeech.setBackgroundResource(R.drawable.pic_chat_info_sound_speech_cancel);
                            logger.i("向上滑动");
                        }

                        touchFlag = true;
                        break;

                    // Release always stops the recorder first, then decides whether to send with
                    // the same 45-pixel upward rule as in ACTION_MOVE.
                    case MotionEvent.ACTION_UP:
                        logger.i("ACTION_UP");
                        stopRecord();
                        boolean isMove = false;
                        logger.i("ACTION_UP====mPosX====" + mPosX + "===mPosY====" + mPosY);
                        logger.i("ACTION_UP==mCurPosX==" + mCurPosX + "===mCurPosY====" + mCurPosY);
                        if ((mCurPosY - mPosY) > 0 && (Math.abs(mCurPosY - mPosY) > 10)) {
                            logger.i("向下滑動");
                        } else if ((mCurPosY - mPosY) < 0 && (Math.abs(mCurPosY - mPosY) > 45)) {
                            mIvSpeech.setBackgroundResource(R.drawable.pic_chat_info_sound_speech_cancel);
                            logger.i("向上滑动");
                            isMove = true;
                        }
                        // If not cancelled, the local row is saved first with the temporary name,
                        // which parks its chat time. Then the upload starts, and its callback
                        // sends the real message with the server file id.
                        if (!isMove) {
                            sendMessage(strTempFile, ChatInfoType.CHAT_TYPE_SOUND, mPublisher);
                            commUpLoadFile(myRecAudioFile, UpLoadFileType.UPLOAD_TYPE_CHAT_SOUND, strTempFile);
                        }
                        mBtnVoiceOn.setText(getResources().getString(R.string.btn_txt_private_letter_voice_no));
                        mBtnVoiceOn.setBackgroundResource(R.drawable.pic_common_input_bg);
                        mIvSpeech.setVisibility(View.GONE);
                        // Coordinates are reset so the next gesture starts from zero.
                        mPosX = 0;
                        mPosY = 0;
                        mCurPosX = 0;
                        mCurPosY = 0;
                        touchFlag = true;
                        break;

                    // A cancelled gesture stops the recorder and restores the button but sends
                    // nothing and leaves the coordinates unchanged.
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        mBtnVoiceOn.setText(getResources().getString(R.string.btn_txt_private_letter_voice_no));
                        mBtnVoiceOn.setBackgroundResource(R.drawable.pic_common_input_bg);
                        mIvSpeech.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        return touchFlag;

    }

    /**
     * 使用相机拍照并保存拍照图片
     */
    public void getPhotoByCamera() {
        // The camera writes the full-size photo to the fixed cache path "image.jpg".
        // onActivityResult reads that same path for REQUESTCAMERACODE, so each capture overwrites
        // the last.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(getCacheFilePath("image")));
        // 指定存储路径，这样就可以保存原图了
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, REQUESTCAMERACODE);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }


    private TextView.OnEditorActionListener sendEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean sendFlag = false;
            // Only the IME send action sends. Returning true then consumes it. Other actions fall
            // through to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage(mEdtxtLetter.getText().toString(), ChatInfoType.CHAT_TYPE_STRING, mPublisher);
                sendFlag = true;
            }
            return sendFlag;
        }
    };

    /**
     * 发送信息
     */
    private void sendMessage(String message, ChatInfoType chatIntoType, UserInfo publisher) {
        // Empty or null text is ignored. Otherwise the message is stored locally with status
        // SENDING and is either sent now or parked until its file upload finishes.
        if (!TextUtils.isEmpty(message)) {
            ChatInfo chatInfo = new ChatInfo();
            // Only these six types set a type and content. Any other type reaches the save below
            // with an empty ChatInfo.
            switch (chatIntoType) {
                case CHAT_TYPE_STRING:
                    chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_STRING.value()));
                    chatInfo.setChatContent(message);
                    logger.i("sendMessage===chatIntoType====" + chatIntoType + "====message===" + message);
                    break;
                case CHAT_TYPE_PHOTO:
                    chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_PHOTO.value()));
                    chatInfo.setChatContent(message);
                    logger.i("sendMessage===chatIntoType====" + chatIntoType + "====message===" + message);
                    break;
                case CHAT_TYPE_SOUND:
                    chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()));
                    chatInfo.setChatContent(message);
                    logger.i("sendMessage===chatIntoType====" + chatIntoType + "====message===" + message);
                    break;
                case CHAT_TYPE_VIDEO:
                    chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_VIDEO.value()));
                    chatInfo.setChatContent(message);
                    logger.i("sendMessage===chatIntoType====" + chatIntoType + "====message===" + message);
                    break;

                case CHAT_TYPE_LOCATION:
                    chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_LOCATION.value()));
                    chatInfo.setChatContent(message);
                    logger.i("sendMessage===chatIntoType====" + chatIntoType + "====message===" + message);
                    break;
                case CHAT_TYPE_FOOT_PRINT:
                    chatInfo.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_FOOT_PRINT.value()));
                    chatInfo.setChatContent(message);
                    logger.i("sendMessage===chatIntoType====" + chatIntoType + "====message===" + message);
                    break;
            }
            // The chat time is both the row's time and the key the send callbacks use to update
            // the row's status, so the same value must go into the DB row and the request.
            String userId = publisher.getUserId();
            // 先使用该时间做为新消息的时间内容
            String chatTime = FileUtils.getCurrentTime();
            chatInfo.setChatTime(chatTime);
            SendPrivateLetterRequest privateLetterRequest = new SendPrivateLetterRequest();
            privateLetterRequest.setUserId(userId);
            privateLetterRequest.setChatInfo(chatInfo);
            // Saving first puts the message on screen at once with SENDING status, before any
            // network result.
            addChatToChatInfoHistory(chatInfo, userId);
            // 当发送图片或音频文件时，先将本地数据存储到数据库，文件上传完成并获取到云端的ID后，再进行消息的发送
            if ((chatIntoType.value() == ChatInfoType.CHAT_TYPE_PHOTO.value()) || (chatIntoType.value() == ChatInfoType.CHAT_TYPE_SOUND.value())) {
                // Parks the time under the temporary id. Example: temp id T1 stored at time X;
                // upload returns F9; moveFileChatTime rekeys X to F9; sendFileMessage(F9) removes
                // it and sends with time X, so the status update hits the row saved at X.
                mFileChatTimes.put(message, chatTime);
            } else {
                SendPrivateLetterHttp sendPrivateLetterHttp = new SendPrivateLetterHttp(this);
                sendPrivateLetterHttp.setReqResultListener(privateLetterListener);
                sendPrivateLetterHttp.start(privateLetterRequest);
            }
        }
    }

    /**
     * 发送文件消息
     */
    private void sendFileMessage(String chatContent, ChatInfoType chatIntoType) {
        // Sends a photo or voice message whose content is the server file id. The request carries
        // the chat time parked for that id.
        SendPrivateLetterRequest privateLetterRequest = new SendPrivateLetterRequest();
        privateLetterRequest.setUserId(mPublisher.getUserId());
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setChatContent(chatContent);
        chatInfo.setChatType(String.valueOf(chatIntoType.value()));
        // The entry is removed so the map only holds uploads still in progress. If no time was
        // parked, the current time is used, and that time then matches no saved row.
        String chatTime = mFileChatTimes.remove(chatContent);
        chatInfo.setChatTime(chatTime != null ? chatTime : FileUtils.getCurrentTime());
        privateLetterRequest.setChatInfo(chatInfo);
        SendPrivateLetterHttp sendPrivateLetterHttp = new SendPrivateLetterHttp(this);
        sendPrivateLetterHttp.setReqResultListener(privateLetterListener);
        sendPrivateLetterHttp.start(privateLetterRequest);
    }

    /**
     * 将本地记录时间从临时ID转到云端文件ID
     */
    private void moveFileChatTime(String tempFileId, String fileId) {
        // Rekeys a parked chat time from the temporary upload id to the server file id. It does
        // nothing if nothing was parked under the temporary id.
        String chatTime = mFileChatTimes.remove(tempFileId);
        if (chatTime != null) {
            mFileChatTimes.put(fileId, chatTime);
        }
    }

    /**
     * 保存消息记录并通知刷新列表
     *
     * @param chatInfo 消息内容
     */
    private void addChatToChatInfoHistory(ChatInfo chatInfo, String userId) {
        // The row is marked as sent by us, read and seen, with SENDING status. The thread id is
        // the other user's id, so it lands in this conversation.
        chatInfoHistory = new ChatInfoHistoryEntity();
        chatInfoHistory.setThreadId(userId);
        chatInfoHistory.setDispatcherType(String.valueOf(DispatcherType.DISPATHER_TYPE_SEND.value()));
        chatInfoHistory.setReadFlag(String.valueOf(ChatInfoReadFlag.CHAT_READED.value()));
        chatInfoHistory.setSeen(String.valueOf(SeenFlag.SEENED.value()));
        chatInfoHistory.setSender(mCurrentUser.getUserId());
        // SENDING stays until privateLetterListener changes it to SUCCESS or FAIL, matching by
        // user id and chat time.
        chatInfoHistory.setSendStatus(String.valueOf(SendStatus.SENDING.value()));
        chatInfoHistory.setChatType(chatInfo.getChatType());
        chatInfoHistory.setChatContent(chatInfo.getChatContent());
        chatInfoHistory.setChatTime(chatInfo.getChatTime());
        Gson gson = new Gson();
        logger.i("要插入的聊天记录为====="+ gson.toJson(chatInfoHistory));
        // Inserts before refreshing so getNewChatInfoList finds this row as newer than the current
        // last item.
        dbAdapter.insertChatInfo(chatInfoHistory);
        mEdtxtLetter.setText("");
        // Clears the input, refreshes the list and closes any loading dialog, so every send path
        // ends with the dialog dismissed.
        getNewChatInfoList();
        dismissLoadDialog();
    }

    /**
     * 启动选择我的位置Activity
     */
    private void startMyLocationActivity() {
        // Opens the location picker only when a geocoded or earlier selected POI exists. Without
        // one the button does nothing. The result returns under REQUESTCODE_SELECT_LOCATION.
        Intent intent = new Intent(this, SelectLocationActivity.class);
        if (mSelectPoiInfoEx != null) {
            PoiInfoEx poiInfoEx = PoiInfoEx.createNormalPoiInfoEx(mSelectPoiInfoEx);
            ArrayList<PoiInfoEx> listPoiInfoEx = new ArrayList<>();
            listPoiInfoEx.add(poiInfoEx);
            intent.putExtra("isMate", true);
            intent.putParcelableArrayListExtra("SELECT_LOCATION_POIINFOEX", listPoiInfoEx);
            startActivityForResult(intent, REQUESTCODE_SELECT_LOCATION);
        }
    }

    /**
     * 地址信息显示
     */
    private void startLbsActivity(PoiInfoEx poiInfoEx) {
        // Opens the map screen with the LBS popup action and the POI to show.
        Intent intent = new Intent(this, LbsActivity.class);
        intent.setAction("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_POI_POPUP_BAR");
        intent.putExtra("ShownPoiInfo", (Parcelable) poiInfoEx);
        startActivity(intent);
    }

    /**
     * 发送消息回调
     */
    private SendPrivateLetterHttp.IOnRespReceiveSendPrivateLetterListener privateLetterListener = new SendPrivateLetterHttp.IOnRespReceiveSendPrivateLetterListener() {

        @Override
        public void onSuccessIOnRespReceiveSendPrivateLetter(String code, SendPrivateLetterRequest sendRequest) {
            // Only code "0" marks the row SUCCESS. Any other code in the success callback leaves
            // it SENDING.
            if (code.equals("0")) {
                //更新数据库中的消息状态
                logger.i("chat send Success");
                dbAdapter.updateChatInfoHistorySendStatus(sendRequest.getUserId(), sendRequest.getChatInfo().getChatTime()
                        , String.valueOf(SendStatus.SUCCESS.value()));
            }
        }

        @Override
        public void onFailSendPrivateLetter(ResponseHead resHead, SendPrivateLetterRequest sendRequest) {
            // On failure the DB row and the in-memory copy are both set to FAIL. The DB alone
            // would not change the list until it is reloaded.
            String strErr;
            if (resHead != null) {
                strErr = ErrorMessageUtil.getErrorMsg(getApplicationContext(), resHead);
            } else {
                strErr = getString(R.string.chat_send_fail);
            }
            //更新消息状态
            dbAdapter.updateChatInfoHistorySendStatus(sendRequest.getUserId(), sendRequest.getChatInfo().getChatTime()
                    , String.valueOf(SendStatus.FAIL.value()));
            notifiDataChangeOnSendFail(sendRequest);
            logger.d("onFailSendPrivateLetter:" + strErr);
            Toast.makeText(getApplicationContext(), strErr, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * 发送消息失败更新通知
     */
    private void notifiDataChangeOnSendFail(final SendPrivateLetterRequest request) {
        // Runs on the UI thread because it changes the adapter's list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = mChatList.size();
                String time = request.getChatInfo().getChatTime();
                // Walks backwards from the newest row. Example: 5 rows and the failed one third
                // from the end; i goes 5, 4, 3 and stops at the row whose chat time matches.
                for (int i = size; i > 0; i--) {
                    ChatInfoHistoryEntity entity = mChatList.get(i - 1);
                    if (entity.getSendStatus() == String.valueOf(SendStatus.SUCCESS.value())) {
                        break;
                    }
                    // Matching is by chat time only, because the request carries no row id.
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

    /**
     * 获取聊天列表信息
     */
    private void getChatInfoList(UserInfo publisher) {
        // Full reload: hides the unread button, replaces mChatList with every stored row for this
        // user, and scrolls to the last one.
        mBtnChatInfoToast.setVisibility(View.GONE);
        logger.i("获取新的聊天记录");
        // A new list object is created here, so the adapter is handed it again on the next line.
        mChatList = dbAdapter.selectAllChatInfo(publisher.getUserId());
        //添加数据源
        mAdapter.setDataList(mChatList);
        logger.i("更新的聊天记录条数====" + mChatList.size());
        dismissLoadDialog();
        mAdapter.notifyDataSetChanged();
        // With an empty list this selects index -1.
        mLVLetterList.setSelection(mAdapter.getCount() - 1);
        mEdtxtLetter.setText("");
        // Message 1024 is posted 300 ms after the reload and handled in handleMessageEvent, which
        // counts unread rows above the first visible one and then marks the thread read.
        Controller.getInstance().getDispathcer().sendEmptyMessageDelayed(1024, 300);
    }

    /**
     * 获取新的聊天记录信息
     */
    private void getNewChatInfoList() {
        logger.i("获取新的聊天记录");
        // With nothing loaded yet there is no last chat time to query from, so it falls back to a
        // full reload.
        if (mChatList == null || mChatList.size() == 0) {
            getChatInfoList(mPublisher);
            return;
        }
        // Only rows newer than the current last row's chat time are fetched and appended.
        List<ChatInfoHistoryEntity> newList = dbAdapter.getNewChatInfoList(mPublisher.getUserId(), mChatList.get(mChatList.size() - 1).getChatTime());
        if (newList != null) {
            logger.i("获取到的新消息的条数为：" + newList.size());
            mChatList.addAll(newList);
            // Once playback has been used, each new voice row whose .amr file is missing is
            // downloaded. The download callback also plays the file.
            if (isAutoPlaySound) {
                for (ChatInfoHistoryEntity chatInfoHistory : newList) {
                    if (chatInfoHistory.getChatType().equals(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))) {
                        String fiePath = EnvInfo.getInstance().getmSoundFilePath() + File.separator + chatInfoHistory.getChatContent() + ".amr";
                        if (!FileUtils.isFileExists(fiePath)) {
                            downLoadSoundFile(chatInfoHistory.getChatContent());
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            mLVLetterList.setSelection(mAdapter.getCount() - 1);
        }
    }

    /**
     * 进入车队页面
     */
    private void postCarTeam(UserInfo publisher) {
        // Opens the car-team screen for a single chat: "isGroup" is false and the publisher's id
        // is passed.
        Intent intent = new Intent();
        intent.setClass(this, SDTogetherCarTeamActivity.class);
        intent.putExtra("publisherId", publisher.getUserId());
        intent.putExtra("isGroup", false);
        startActivity(intent);
    }

    /**
     * 处理回调
     *
     * @param requestCode 请求编号
     * @param resultCode  结果编号
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.i("私聊------onActivityResult---requestCode：" + requestCode);
        // Cancelled results do nothing. Any OK result first shows the loading dialog, which the
        // send path or the photo thread later dismisses.
        if (resultCode == RESULT_OK) {
            showLoadDialog();
            Gson gson = new Gson();
            switch (requestCode) {
                case REQUESTLOCATIONCODE:
                    // Reads a Location from the result extras and sends it as JSON.
                    mMyLocation = data.getExtras().getParcelable("myLocation");
                    String locationStr= gson.toJson(mMyLocation);
                    sendMessage(locationStr, ChatInfoType.CHAT_TYPE_LOCATION, mPublisher);
                    break;
                case REQUEST_PHOTO_CODE:
                    // Picked images are copied and uploaded one at a time on a background thread,
                    // so file copies and waiting do not block the UI thread.
                    final List<String> fileList = (List<String>) data.getSerializableExtra("path_list");
                    if (fileList == null || fileList.isEmpty()) {
                        break;
                    }
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (String filePath : fileList) {
                                // The current millisecond time is the temporary id. It names the
                                // cache copy, the local row's content and the upload's temporary
                                // id.
                                final String tempImageId = "" + System.currentTimeMillis();
                                String imagePicFilePath = EnvInfo.getInstance().getmCachePath();
                                String newImagePicFilePath = imagePicFilePath + File.separator + tempImageId + ".jpg";
                                // Copies into the cache so the local row can show and preview the
                                // image by id before the upload finishes.
                                FileUtils.copyFile(new File(filePath), new File(newImagePicFilePath));

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The row has to be saved on the UI thread because
                                        // sendMessage updates the list and views.
                                        sendMessage(tempImageId, ChatInfoType.CHAT_TYPE_PHOTO, mPublisher);
                                    }
                                });
                                logger.i("ImagefilePath=======" + tempImageId);
                                File photo = new File(EnvInfo.getInstance().getCacheFilePath(tempImageId));
                                // 等待当前图片上传完成后再处理下一张；上传在持有 WaitAnswer 时开始，回应不会先于等待
                                synchronized (WaitAnswer) {
                                    // The wait below depends on the upload callback running on a
                                    // thread other than this worker. A callback on this thread
                                    // would call notify before wait.
                                    commUpLoadImageListFile(photo, UpLoadFileType.UPLOAD_TYPE_CHAT_IMAGE, tempImageId);
                                    try {
                                        WaitAnswer.wait();
                                        logger.i("文件已经开始上传，等待回应。。");
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Called from the worker thread after the last image.
                            dismissLoadDialog();
                        }
                    });
                    thread.start();
                    break;
                case REQUESTCODE_SELECT_LOCATION:
                    if (data != null) {

                        ArrayList<PoiInfoEx> selectedInfo = data.getParcelableArrayListExtra("SELECT_LOCATION_FINISH");
                        if (selectedInfo != null && selectedInfo.size() != 0) {

                            // Writes into mMyLocation without a null check. This branch is reached
                            // only through startMyLocationActivity, which needs mSelectPoiInfoEx,
                            // and that is only set after mMyLocation exists.
                            mMyLocation.setAddress(selectedInfo.get(0).address);
                            mMyLocation.setLat(String.valueOf(selectedInfo.get(0).location.latitude));
                            mMyLocation.setLon(String.valueOf(selectedInfo.get(0).location.longitude));
                            mMyLocation.setName(selectedInfo.get(0).name);
                            mMyLocation.setCoordinateType("1");
                            mSelectPoiInfoEx = selectedInfo.get(0);
                            sendMessage(gson.toJson(mMyLocation), ChatInfoType.CHAT_TYPE_LOCATION, mPublisher);

                        } else {
                            logger.i("没有返回结果");
                        }
                    }
                    break;
                case REQUESTCAMERACODE:
                    // Reads back the photo the camera wrote to the fixed cache path.
                    File cameraFile = new File(getCacheFilePath("image"));
                    logger.i("cameraFile path===" + cameraFile.getPath());
                    // Makes a resized copy with a fixed width of 1080, returned as a new path.
                    mTrimmedCameraFilePath = FileUtils.generateSharePicWithFixedWidth(this,cameraFile, 1080);
                    logger.i("处理后的图片地址===" + mTrimmedCameraFilePath);
                    String tempPicid = FileUtils.getCurrentTime();
                    String imageFilePath =EnvInfo.getInstance().getmCachePath();
                    String  newImageFilePath = imageFilePath + File.separator + tempPicid + ".jpg";
                    logger.i("mTrimmedCameraFilePath====" + mTrimmedCameraFilePath);
                    logger.i("newImageFilePath====" + newImageFilePath);
                    File newFile = new File(newImageFilePath);
                    // Renames the resized copy to <temp id>.jpg in the cache, so the photo can be
                    // shown under the id saved in the row.
                    new File(mTrimmedCameraFilePath).renameTo(newFile);
                    // Saves the row first, which parks its chat time, then uploads.
                    // commUPLoadFileListener sends the real message with the server id.
                    sendMessage(tempPicid, ChatInfoType.CHAT_TYPE_PHOTO, mPublisher);
                    commUpLoadFile(newFile, UpLoadFileType.UPLOAD_TYPE_CHAT_IMAGE, tempPicid);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 文件上传
     *
     * @param uploadFileType 上传文件类型
     */
    private void commUpLoadFile(File file, UpLoadFileType uploadFileType, String tempFileId) {
        // Single-file upload used for camera photos and voice recordings. Results go to
        // commUPLoadFileListener.
        CommUPLoadFileHttp commUPLoadFileHttp = new CommUPLoadFileHttp(this);
        commUPLoadFileHttp.setReqResultListener(commUPLoadFileListener);
        CommUPLoadFileRequest upLoadFileRequest = new CommUPLoadFileRequest();
        upLoadFileRequest.setType(String.valueOf(uploadFileType.value()));
        upLoadFileRequest.setTemId(tempFileId);
        commUPLoadFileHttp.start(upLoadFileRequest, file);
    }

    /**
     * 多媒体上传（文件list）
     *
     * @param uploadFileType 多媒体类型是图片
     * @param file           图片path拼成的file
     */
    private void commUpLoadImageListFile(File file, UpLoadFileType uploadFileType, String tempFileId) {
        // Same upload, but results go to commUPLoadImageListFileListener, which renames the cache
        // file and wakes the picker thread.
        CommUPLoadFileHttp commUPLoadFileHttp = new CommUPLoadFileHttp(this);
        commUPLoadFileHttp.setReqResultListener(commUPLoadImageListFileListener);
        CommUPLoadFileRequest upLoadFileRequest = new CommUPLoadFileRequest();
        upLoadFileRequest.setType(String.valueOf(uploadFileType.value()));
        upLoadFileRequest.setTemId(tempFileId);
        commUPLoadFileHttp.start(upLoadFileRequest, file);
    }

    /**
     * 上传多媒体文件回调
     */
    private CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener commUPLoadFileListener = new CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener() {
        @Override
        public void onUPLoadFileSuccess(CommUpLoadFileResponse res, String uploadFileType, String tempFileId) {
            logger.i("上传文件成功 uploadFileType=====" + uploadFileType + "===fileId===" + res.getFileId() + "====tempFileId=====" + tempFileId);
            String fileId = res.getFileId();
            // Moves the parked chat time to the server id before sendFileMessage looks it up by
            // that id.
            moveFileChatTime(tempFileId, fileId);
            /*图片或音频文件上传成功后发送消息*/
            if (uploadFileType.equals(String.valueOf(UpLoadFileType.UPLOAD_TYPE_CHAT_IMAGE.value()))) {
                // The upload type string echoed back by the callback decides whether a photo or a
                // voice message is sent.
                sendFileMessage(fileId, ChatInfoType.CHAT_TYPE_PHOTO);
            } else if (uploadFileType.equals(String.valueOf(UpLoadFileType.UPLOAD_TYPE_CHAT_SOUND.value()))) {
                sendFileMessage(fileId, ChatInfoType.CHAT_TYPE_SOUND);

            }
        }

        @Override
        public void onUPLoadFileFail(ResponseHead resHead) {
            logger.i("上传多媒体文件失败 =====" + resHead);
            // A failed upload only shows a toast. The local row stays SENDING and its parked time
            // stays under the temporary id.
            Toast.makeText(SDPrivateLetterActivity.this, "上传多媒体文件失败", Toast.LENGTH_LONG).show();
        }
    };

    private CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener commUPLoadImageListFileListener = new CommUPLoadFileHttp.IOnRespReceiveCommUPLoadFileListener() {
        @Override
        public void onUPLoadFileSuccess(CommUpLoadFileResponse res, String uploadFileType, String tempFileId) {
            logger.i("上传图片成功");
            String fileId = res.getFileId();
            // Renames the cached image from the temporary id to the server id, so previews by
            // server id find it.
            File cacheFile = new File(EnvInfo.getInstance().getCacheFilePath(tempFileId));
            File renameFile = new File(EnvInfo.getInstance().getCacheFilePath(fileId));
            cacheFile.renameTo(renameFile);
            // Rewrites the row's content from the temporary id to the server id in the DB and in
            // the list.
            upFileChatContent(tempFileId,fileId);
            moveFileChatTime(tempFileId, fileId);
            // Uses the time rekeyed just above, so the send callback updates the right row.
            sendFileMessage(res.getFileId(), ChatInfoType.CHAT_TYPE_PHOTO);
            // Wakes the picker thread so it moves on to the next image, on success and on failure
            // alike.
            synchronized (WaitAnswer) {
                WaitAnswer.notify();
                logger.i("文件上传成功，继续通知。。");
            }
        }

        @Override
        public void onUPLoadFileFail(ResponseHead resHead) {
            logger.i("上传图片失败=======" + resHead);
            // Failure also notifies, so the batch goes on with the next image.
            synchronized (WaitAnswer) {
                WaitAnswer.notify();
            }
        }
    };

    /**
     * Monitor shared by the photo-picker thread and the image upload callbacks. The thread waits
     * on it after starting each upload, and each callback notifies it once.
     */
    private Object WaitAnswer = new Object();
    /**
     * Request codes used with startActivityForResult and matched in onActivityResult.
     */
    private final int REQUESTCODE_SELECT_LOCATION = 5;  //到选择位置Activity
    private static final int REQUESTCAMERACODE = 98;    //相机返回
    private static final int REQUESTLOCATIONCODE = 99;  //到位置Activity
    private static final int REQUEST_PHOTO_CODE = 96;  //到选照片Activity
    private static final int REQUEST_USERCODE = 97;  //回到成员信息Activity

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up rows added while another screen was on top, and refreshes car-team status so
        // the banner and isInCarTeamMode are current.
        getNewChatInfoList();
        checkCarTeamModeStatus();
    }

    @Override
    protected void onDestroy() {
        // Marks the thread read while the DB is still open. dbClose must come after every other DB
        // call here.
        dbAdapter.updateChatInfoHistoryReadStatusByThreadId(mPublisher.getUserId());
        CXApplication.getInstance().stopLocation();
        unRegesterChatMessageEvent(this);
        if (mSearchGeoCoder != null) {
            mSearchGeoCoder.destroy();
        }
        dbAdapter.dbClose();
        super.onDestroy();
    }

    /**
     * 图片消息点击：预览图片
     */
    private void showChatPhoto(ChatInfoHistoryEntity chatEntity) {
        // Previews the cached image named by the row's content as a single-image list starting at
        // index 0.
        ArrayList<String> picsFilePath = new ArrayList<String>();
        picsFilePath.add(EnvInfo.getInstance().getCacheFilePath(chatEntity.getChatContent()));
        Intent intent = new Intent(SDPrivateLetterActivity.this, SDRoutePicPreviewActivity.class);
        intent.putStringArrayListExtra("IMAGE_LIST", picsFilePath);
        intent.putExtra("IMAGE_INDEX", 0);
        startActivity(intent);
    }

    /**
     * 通信框初始化
     */
    @Override
    protected void showLoadDialog() {
        // The dialog is created once and reused. It is only shown when not already showing, so
        // repeated calls do not stack dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(this);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            // show can throw if the window is no longer valid. The exception is caught and only
            // logged.
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消提示框
     */
    @Override
    protected void dismissLoadDialog() {
        // Safe to call repeatedly or before any dialog exists.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 处理消息事件
     *
     * @param msg 消息内容
     */
    @Override
    public void handleMessageEvent(Message msg) {

        int what = msg.what;
        switch (what) {
            case 1015:
                ChatInfoHistoryEntity chatInfoMessageEntity = (ChatInfoHistoryEntity) msg.obj;
                // Only events for this conversation's thread are handled.
                if (chatInfoMessageEntity.getThreadId().equals(mPublisher.getUserId())) {
                    String chatType = chatInfoMessageEntity.getChatType();
                    logger.i("收到消息变动，消息类型:" + chatType);
                    // A car-mode invitation shows the banner with the publisher's nickname. The
                    // status check then sets the real team text and the flag.
                    if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_SEND_CAR_MODE.value()))) {
                        logger.i("收到进入车队模式邀请");
                        final String ChatConten = String.format(getResources().getString(R.string.sd_private_letter_car_mode_text), mPublisher.getNickName());
                        // View updates are posted to the UI thread because this handler does not
                        // itself ensure it runs there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTxtCarMode.setText(ChatConten);
                                mCarMode.setVisibility(View.VISIBLE);
                            }
                        });
                        checkCarTeamModeStatus();
                    } else if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_EXIT_CAR_MODE.value()))) {
                        showExitCarTeamToast(chatInfoMessageEntity.getChatContent());
                        checkCarTeamModeStatus();

                    } else if (chatType.equals(String.valueOf(ChatInfoType.CHAT_TYPE_SOUND.value()))) {
                        // 语音消息不自动下载
                    }
                    // Each event for this thread appends the newly stored rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getNewChatInfoList();
                        }
                    });
                }
                break;
            case 1024:
                // Example: first visible position 12 with 3 unread rows older than it gives
                // firstUnViewPosition 9, and the button shows "3". Tapping it scrolls to row 9.
                if (mChatList != null && mChatList.size() > 0) {
                    int fistViewPosition = mLVLetterList.getFirstVisiblePosition();
                    ChatInfoHistoryEntity firstViewEntify = mChatList.get(fistViewPosition);
                    int unViewCount = dbAdapter.selectAllUnViewChatInfoHistoryCount(mPublisher.getUserId(), firstViewEntify.getChatTime());
                    logger.d("-------第一个可见消息位置：" + fistViewPosition);
                    logger.d("-------第一个可见消息时间：" + firstViewEntify.getChatTime());
                    logger.d("-------不可见的未读消息个数为：" + unViewCount);
                    // The index can become negative if the unread count exceeds the first visible
                    // position. The onClick size check does not exclude that.
                    firstUnViewPosition = fistViewPosition - unViewCount;
                    if (unViewCount > 0) {
                        mBtnChatInfoToast.setText(getString(R.string.chat_info_new_message_remind_toast, unViewCount));
                        mBtnChatInfoToast.setVisibility(View.VISIBLE);

                    }
                }
                // Marks the thread read after counting, so the count covers only rows that were
                // unread before this screen opened.
                dbAdapter.updateChatInfoHistoryReadStatusByThreadId(mPublisher.getUserId());
                break;
            case 1026:
                String id = (String) msg.obj;
                // Clears the in-memory list only. The DB is not touched here.
                if (mPublisher.getUserId().equals(id)) {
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

    /**
     * 注册消息事件监听
     */
    private void regesterChatMessageEvent(IMessageEventListener listener) {
        // The three codes here must match the ones in unRegesterChatMessageEvent, or the listener
        // stays registered after onDestroy.
        Controller mController = Controller.getInstance();
        mController.addMessageEventListener(1015, listener);
        mController.addMessageEventListener(1024, listener);
        mController.addMessageEventListener(1026, listener);
    }

    /**
     * 注销注册消息事件监听
     */
    private void unRegesterChatMessageEvent(IMessageEventListener listener) {
        Controller mController = Controller.getInstance();
        mController.removeMessageEventListener(1015, listener);
        mController.removeMessageEventListener(1024, listener);
        mController.removeMessageEventListener(1026, listener);
    }

    /**
     * 更改车队状态
     *
     * @param modleType 车队状态型
     */
    private void postCarTeamMode(OperateType modleType) {
        // Sends a car-team operation for a private user (the publisher). No result listener is
        // set, so the outcome is not handled here.
        CarTeamStateChangeHttp carTeamStateChangeHttp = new CarTeamStateChangeHttp(this);
        CarTeamStateChangeRequest request = new CarTeamStateChangeRequest();
        request.setUesrType(String.valueOf(UserType.USER_TYPE_PRIVATE.value()));
        request.setUesrId(mPublisher.getUserId());
        request.setOperateType(String.valueOf(modleType.value()));
        carTeamStateChangeHttp.start(request);
    }


    /**
     * Cache path <cache dir>/<id>.jpg. Camera captures use the id "image". Photo rows use their
     * temporary or server id.
     */
    public String getCacheFilePath(String imageId) {
        return EnvInfo.getInstance().getmCachePath() + File.separator + imageId + ".jpg";
    }

    /**
     * 音频文件的存储路径
     *
     * @param soundId 语音文件的id
     * @return 语音文件的位置
     */
    public String getCacheSoundFilePath(String soundId) {
        // Sound path <sound dir>/<id>.amr, the same layout used when recording and when saving
        // downloads.
        StringBuilder sb = new StringBuilder();
        sb.append(EnvInfo.getInstance().getmSoundFilePath()).append(File.separator).append(soundId).append(".amr");
        logger.i("getCacheSoundFilePath=====" + sb.toString());
        return sb.toString();
    }

    /**
     * 播放多媒体文件
     *
     * @param filePath 路径
     */
    private void playMediaFile(String filePath) {
        logger.i("播放语音信息的地址=====" + filePath);
        try {
            // Releases any player still running, so only one voice message plays at a time.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer(); // 创建一个MediaPlayer实例
            // The completion listener frees the player after playback. Errors from setDataSource
            // or prepare are only logged and leave the player unstarted.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 声音播放完毕之后释放播放器
                    mp.release();
                    mMediaPlayer = null;
                }
            });
            logger.i("sound path====" + filePath);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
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

    /**
     * 文件复制
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     */
    public void forJava(File sourceFile, File targetFile) {
        // Copies sourceFile to targetFile by streaming.
        try {
            // 新建文件输入流
            FileInputStream input = new FileInputStream(sourceFile);
            // 新建文件输出流
            FileOutputStream output = new FileOutputStream(targetFile);
            // 缓存数组
            byte[] bytBuffer = new byte[2097152];
            int byteRead = 0;
            // read returns -1 at end of file. Each chunk is written with its exact length, so the
            // last partial buffer does not add stale bytes.
            while ((byteRead = input.read(bytBuffer)) != -1) {
                output.write(bytBuffer, 0, byteRead);
            }
            input.close();
            // 刷新输出流
            output.flush();
            //关闭流
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the temporary id in a row's content with the server id, first in the DB and then in
     * the in-memory list.
     */
    private void upFileChatContent(final String oldChatContent, final String newChatContent) {
        // The DB update is keyed only by the old content string.
        dbAdapter.updateChatInfoHistoryChatContent(oldChatContent, newChatContent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = mChatList.size();
                // Scans from the newest row and changes only the first match, because the
                // temporary id is unique to one upload.
                for (int i = size; i > 0; i--) {
                    ChatInfoHistoryEntity entity = mChatList.get(i - 1);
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

    /**
     * 隐藏软键盘
     */
    private void hideSoftKey() {
        // Hides the keyboard for the text box only when the input method reports itself active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEdtxtLetter.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    private void showSoftKey() {
        // Calls showSoftInputFromInputMethod only when the input method reports inactive.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive()) {
            imm.showSoftInputFromInputMethod(mEdtxtLetter.getWindowToken(), 0);
        }
    }

    /**
     * 音频文件下载
     */
    private void downLoadSoundFile(final String fileId) {
        // Downloads a voice file by id, saves it as <id>.amr in the sound directory and plays it.
        // Any failure shows a toast.
        DownLoadFile dfLogic = new DownLoadFile(this);
        dfLogic.setReqResultListener(new DownLoadFile.IDownLoadFileListener() {
            @Override
            public void onDownLoadFileSuccess(byte[] res) {
                logger.d("获取音频文件成功：" + new String(res));
                String filePath = EnvInfo.getInstance().getmSoundFilePath();
                File myRecAudioFile = new File(filePath + File.separator + fileId + ".amr");
                try {
                    // The file id is part of a path, so the resolved file must stay under the
                    // sound directory. Example: id "../x" resolves to "<parent>/x.amr", which
                    // fails the check, raises IOException and shows the failure toast.
                    if (!isInsideDirectory(new File(filePath + File.separator), myRecAudioFile)) {
                        throw new IOException("Invalid sound file id: " + fileId);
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
                // Played only after a successful write. The IOException branch returns before this
                // line.
                playMediaFile(myRecAudioFile.getAbsolutePath());
            }

            @Override
            public void onDownLoadFileFail(String resCode) {
                logger.d("获取文件失败：" + resCode);
                // The same message is shown whether the download or the write failed.
                showToast(getApplicationContext(), R.string.msg_get_sound_file_fail);
            }
        });
        CommDownLoadFileRequest request = new CommDownLoadFileRequest();
        request.setFileId(fileId);
        dfLogic.start(request);
    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve "." , ".." and links before comparing.
        String base = dir.getCanonicalPath();
        // The trailing separator stops sibling folders from matching. Without it, "/a/snd2/f.amr"
        // would start with "/a/snd".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 获取车队状态，如果没有车队，则不允许进入车队
     */
    private void checkCarTeamModeStatus() {
        // Asks the server for the car-team mode status of the publisher. The answer sets
        // isInCarTeamMode and the banner. A failed request changes nothing.
        GetCarTeamModelStatusHttp logic = new GetCarTeamModelStatusHttp(getApplicationContext());
        logic.setReqResultListener(new GetCarTeamModelStatusHttp.IOnRespReceiveMotorcadeModelUserStatusListener() {
            @Override
            public void onSuccessMotorcadeModelUserStatus(MotorcadeModelUserStatusResponse response) {
                if (response != null) {
                    String status = response.getStatus();
                    // Only "2" clears the flag and hides the banner. Any other non-null response,
                    // including an unknown or null status, shows the banner and sets the flag.
                    if ("2".equals(status)) {
                        isInCarTeamMode = false;
                        mCarMode.setVisibility(View.GONE);
                    } else {
                        // Status "1" formats the title with 2. "11" and "12" format it with 1.
                        // Other values keep the current banner text.
                        if ("1".equals(status)) {
                            mTxtCarMode.setText(String.format(getResources().getString(R.string.car_team_mode_title_text_more_then_one),2));
                        } else if ("11".equals(status)) {
                            mTxtCarMode.setText(String.format(getResources().getString(R.string.car_team_mode_title_text_more_then_one),1));
                        } else if ("12".equals(status)) {
                            mTxtCarMode.setText(String.format(getResources().getString(R.string.car_team_mode_title_text_more_then_one),1));
                        }
                        mCarMode.setVisibility(View.VISIBLE);
                        isInCarTeamMode = true;
                    }
                }
            }

            @Override
            public void onFailMotorcadeModelUserStatus(ResponseHead resHead) {
            }
        });
        MotorcadeModelUserStatusRequest request = new MotorcadeModelUserStatusRequest();
        // The user type is fixed to "1" and the id is the publisher's.
        request.setUserType("1");
        request.setUserId(mPublisher.getUserId());
        logic.start(request);
    }

    /**
     * 显示车队模式确认对话框
     *
     * @param title 标题内容
     */
    private void showConfirmDialog(String title, int action) {
        // A new dialog is created per call. The action number is stored on the dialog and read
        // back when confirm is pressed.
        mConfirmDialog = new ConfrimNoTitleDialog(this);
        mConfirmDialog.setContent(title);
        mConfirmDialog.setActionType(action);
        mConfirmDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
            }
        });
        mConfirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For action 0, JOIN is sent when a team is known and POST otherwise. Then the
                // team screen opens and the extras panel closes. Other actions only dismiss.
                int action = mConfirmDialog.getActionType();
                if (action == 0) {
                    if (isInCarTeamMode) {
                        postCarTeamMode(OperateType.OPERATE_TYPE_JOIN);
                    } else {
                        postCarTeamMode(OperateType.OPERATE_TYPE_POST);
                    }
                    postCarTeam(mPublisher);
                    hidePlusPlusView();
                }
                mConfirmDialog.dismiss();
            }
        });
        mConfirmDialog.show();
    }

    /**
     * 从车队模式里面移除时的通知信息
     *
     * @param text 提示的信息
     */
    private void showExitCarTeamToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is placed at the top across the full width, offset by the title bar
                // height, with a custom view holding the text.
                Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) getResources().getDimension(R.dimen.common_title_height));
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_my_toast, null, false);
                view.setBackgroundColor(getResources().getColor(R.color.common_mast_50));
                TextView tv = (TextView) view.findViewById(R.id.my_toast_text);
                tv.setText(text);
                toast.setView(view);
                toast.show();
            }
        });

    }

    /**
     * Menu dialog whose confirm button joins or posts car-team mode, like action 0 of
     * showConfirmDialog, then opens the team screen.
     */
    public class SelectPicMenuDialog extends Dialog implements View.OnClickListener {
        private TextView selectButton;
        private TextView cancelButton;

        public SelectPicMenuDialog(Context context, int them) {
            super(context, them);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_private_letter_select_car_team_menu);
            selectButton = (TextView) this.findViewById(R.id.txt_sd_private_letter_confirm);
            cancelButton = (TextView) this.findViewById(R.id.txt_sd_private_letter_cancel);
            selectButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the confirm id acts. Every click, cancel included, ends with dismiss.
            switch (view.getId()) {
                case R.id.txt_sd_private_letter_confirm:
                    if (isInCarTeamMode) {
                        postCarTeamMode(OperateType.OPERATE_TYPE_JOIN);
                    } else {
                        postCarTeamMode(OperateType.OPERATE_TYPE_POST);
                    }
                    postCarTeam(mPublisher);
                    break;
                default:
                    break;
            }
            dismiss();

        }
    }
}
