/*
 * Shows one together-team post with its paged comment list, and lets the user comment, reply to or
 * report a comment, report the post, or join the team and open a private letter. onCreate reads
 * the team from the intent extras, registers a receiver for join and report actions, and requests
 * the first page. List responses fill TogetherCommentList, which the adapter shares; pulling from
 * the bottom appends pages using mTimeStamp as the cursor. Every comment, reply and report goes
 * through publishComment, and one shared listener reads mCommentFlag to decide what to do with the
 * result. Joining chains through the add-user request, a team refresh, a local chat session and a
 * broadcast.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteMateItem;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteMateItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.TogetherCommentaryEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.AddUserToTogetherListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.TogetherCommentHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.TogetherCommentListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.AddUserToTogetherListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherCommentListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherCommentRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.TogetherCommentListResponses;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.adapter.together.TogetherCommentListAdapter;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.CommentTypeFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.DispatcherType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SeenFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherCommentUIEntity;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: 结伴点评详细
 */

public class SDTogetherDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener,
        TogetherCommentListHttp.IOnRespReceiveTogetherCommentaryListListener,
        GetRouteMateItem.OnGetRouteMateItemListener {
    private final static MyLogger logger = MyLogger.getLogger(SDTogetherDetailActivity.class.getSimpleName());
    private ImageButton mBtPhiz;
    private ImageButton mBack;
    private EditText mEdCommentary;
    private LinearLayout mTitleLayout;
    private InputMethodManager mInputManager;
    private PullToRefreshListView mLvTogetherCommentary;
    private TogetherCommentListAdapter mTogetherCommentListAdapter;

    private LoginDataAdapter mLoginAdapter;
    private TogetherCommentListHttp mTogetherCommentListHttp;
    /**
     * Backing list handed to the adapter in initControls and later passed to updateData. It is
     * cleared on a full reload and appended to on paging. onItemClick indexes it with an offset of
     * two.
     */
    private List<TogetherCommentUIEntity> TogetherCommentList = new ArrayList<TogetherCommentUIEntity>();
    private int mPageSize = 20;
    /**
     * Paging cursor. Empty asks for the first page. After each non-empty page it holds the last
     * comment's time, and after a successful comment or reply it is reset to empty.
     */
    private String mTimeStamp = "";
    /**
     * Holds the String form of a CommentTypeFlag value: release by default, reply after the menu's
     * reply choice, report while a report is in flight. The shared comment listener reads it when
     * the response arrives, so it must be set before publishComment is called.
     */
    private String mCommentFlag;
    /**
     * Id of the comment last clicked in the list. It is null until a comment is clicked. It is
     * sent even with plain release comments.
     */
    private String mReplyCommentId;
    private LoginDataAdapter mLoginDataAdapter;
    private DialogLoading mProgressDialog;
    /**
     * Comment last clicked; a reply request takes its user from here.
     */
    private TogetherCommentUIEntity mTogetherCommentUIEntity;
    /**
     * Team being shown. It comes from the "togetherDetail" extra and is replaced by
     * getListFromTeam after a successful GetRouteMateItem call.
     */
    private TogetherUIEntity mTogetherUIEntity;
    private GetRouteMateItem mGetMateItem;
    /**
     * List position passed in by the caller, -1 when absent. It is only echoed back in the refresh
     * broadcasts.
     */
    private int mMatePosition;
    /**
     * Total comment count reported by the server. A list size equal to it marks the last page.
     */
    private int total;
    private int mTitleHeight;
    private boolean mIsPublishMate = false;
    private String mReplyCommentUser;
    private boolean getCommentFlag = false;
    /**
     * True when the next list response should append (paging); false when it should replace the
     * list.
     */
    private boolean mNeedAddFlag = false;
    private LinearLayout mEdCommentLayout;
    /**
     * Set while a page request from a pull is in flight, so a second pull does not start another
     * request. Both list callbacks clear it.
     */
    private boolean mIsRefreshing = false;
    /**
     * Mirrors the footer state from setFooterView; when true, pulling up just ends the refresh
     * without a request.
     */
    private boolean mIsToButtom = false;
    private String mRouteName;
    private RelativeLayout mListLayout, mNetworkAnomalyLayout, mLoadingLayout;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mLoading;
    /**
     * True only for the initial load. It decides whether the full-screen loading view is shown and
     * whether a failure shows the network-error layout.
     */
    private boolean mShowLoading = true;
    private SDMateDetailBroadCastReceiver mReceiver;
    /**
     * When true, each successful load scrolls the list so that position 2, the first comment, is
     * selected.
     */
    private boolean isFromComment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_together_detail);
        mLoginAdapter = new LoginDataAdapter(this);
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, and the calls below would then
        // throw, so this screen must be started with a bundle.
        Bundle bundleTogether = intent.getExtras();
        // The route name is kept only when the caller asks for it; otherwise an empty string is
        // forwarded to the private-letter screen.
        boolean isShowRouteName = bundleTogether.getBoolean("isShowRouteName");
        if (isShowRouteName) {
            mRouteName = bundleTogether.getString("routeName");
        } else {
            mRouteName = "";
        }
        isFromComment = bundleTogether.getBoolean("isFromComment",false);
        // Must be read before initControls and setControlsEvent, which hand it to the adapter and
        // read its status.
        mTogetherUIEntity = (TogetherUIEntity) bundleTogether.getParcelable("togetherDetail");
        mMatePosition = bundleTogether.getInt("MATE_POSITION", -1);
        initControls();
        setControlsEvent();
        // The receiver turns two broadcast actions into a report of the post or a click on the
        // join button.
        mReceiver = new SDMateDetailBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sh.cx.mobile.mate.mate.click");
        filter.addAction("cn.sh.cx.mobile.mate.report.click");
        // From Android 13, registering at runtime requires an export flag. Not exported limits
        // these actions to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // Comments typed into the box are plain releases until the menu switches to reply.
        mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_RELEASE.value());
        mShowLoading = true;
        getTogetherCommentList();
    }

    /**
     * Binds views and builds the list adapter, the list and team-item HTTP helpers and the loading
     * animation. It also wires the pull-to-refresh list to this activity's refresh and item-click
     * callbacks.
     */
    private void initControls() {
        mBtPhiz = (ImageButton) findViewById(R.id.bt_phiz);
        mBack = (ImageButton) findViewById(R.id.imb_sd_mate_detail_back);
        mLvTogetherCommentary = (PullToRefreshListView) findViewById(R.id.lv_together_commentary_detail);
        mEdCommentLayout = (LinearLayout) findViewById(R.id.ll_together_commentary_send);
        mEdCommentary = (EditText) findViewById(R.id.ed_commentary);
        mTogetherCommentListAdapter = new TogetherCommentListAdapter(this, TogetherCommentList, mTogetherUIEntity);
        mLvTogetherCommentary.setAdapter(mTogetherCommentListAdapter);
        mTogetherCommentListHttp = new TogetherCommentListHttp(this);
        mTogetherCommentListHttp.setReqResultListener(this);
        mLvTogetherCommentary.setOnRefreshListener(this);
        // Only pulling from the bottom triggers onRefresh, which is used purely for loading the
        // next page.
        mLvTogetherCommentary.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mLvTogetherCommentary.setOnItemClickListener(this);
        mTitleLayout = (LinearLayout) findViewById(R.id.ll_sd_mate_detail_title);
        mLoginDataAdapter = new LoginDataAdapter(this);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mGetMateItem = new GetRouteMateItem();
        mGetMateItem.setReqResultListener(this);
        mListLayout = (RelativeLayout) findViewById(R.id.sd_mate_detail_layout);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.sd_mate_detail_loading_layout);
        mNetworkAnomalyLayout = (RelativeLayout) findViewById(R.id.sd_mate_detail_newwork_anomaly_layout);
        mLoading = (ImageView) findViewById(R.id.common_loading_img);
        mLoading.setBackgroundResource(R.animator.loading);
        // The cast needs the loading resource to be an animation drawable; startLoading and
        // stopLoading drive this object.
        mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
        mEdCommentLayout.setFocusable(true);
        mEdCommentLayout.setFocusableInTouchMode(true);
    }

    private void setControlsEvent() {
        mBtPhiz.setOnClickListener(onClickListenerPhiz);
        mBack.setOnClickListener(backOnClickListener);
        mEdCommentary.setOnEditorActionListener(onEditorActionListener);
        // Comment input is enabled only when the team status equals "4". Calling equals on the
        // literal makes a null status fall into the disabled branch.
        if ("4".equals(mTogetherUIEntity.getStatus())) {
            // 可评论编辑
            mEdCommentary.setEnabled(true);
            mEdCommentary.setBackgroundResource(R.drawable.pic_common_input_bg);
            mEdCommentary.setHint(getResources().getString(R.string.ext_together_comment));
            mEdCommentary.setHintTextColor(getResources().getColor(R.color.line_dark_gray));
        } else {
            // 不可评论编辑
            mEdCommentary.setEnabled(false);
            mEdCommentary.setBackgroundResource(R.drawable.pic_common_input_bg);
            mEdCommentary.setHint(getResources().getString(R.string.txt_can_not_rate));
            mEdCommentary.setHintTextColor(getResources().getColor(R.color.opinion_can_not_rate_gray));
        }
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false for an empty box or for a non-send action leaves the key to the
            // default editor handling.
            boolean handled = false;
            // 点击键盘发送键
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (TextUtils.isEmpty(v.getText().toString())) {
                    Toast.makeText(SDTogetherDetailActivity.this, "请输入评论", Toast.LENGTH_SHORT).show();
                } else {
                    handled = true;
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    TogetherCommentRequest togetherCommentRequest = new TogetherCommentRequest();
                    // Release branch: the author is built from the locally stored account name,
                    // nickname and gender. The gender code is turned into display text first.
                    if (mCommentFlag.equals(String.valueOf(CommentTypeFlag.COMMENT_TYPE_RELEASE.value()))) {
                        togetherCommentRequest.setTeamId(mTogetherUIEntity.getTeamId());
                        togetherCommentRequest.setCommentFlg(String.valueOf(CommentTypeFlag.
                                COMMENT_TYPE_RELEASE.value()));
                        togetherCommentRequest.setReplyCommentId(mReplyCommentId);
                        UserInfo user = new UserInfo();
                        user.setUserId(mLoginDataAdapter.getAccountUserName());
                        user.setNickName(mLoginDataAdapter.getAccountNickName());
                        user.setUserSex(genderShowValue(mLoginDataAdapter.getAccountGender()));
                        togetherCommentRequest.setUser(user);
                        togetherCommentRequest.setCommentTime(refFormatNowDate());
                        togetherCommentRequest.setCommentInfo(v.getText().toString().trim());
                    } else if (mCommentFlag.equals(String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPLY.value()))) {
                        v.setHint("");
                        togetherCommentRequest.setTeamId(mTogetherUIEntity.getTeamId());
                        togetherCommentRequest.setCommentFlg(String.valueOf(CommentTypeFlag.
                                COMMENT_TYPE_REPLY.value()));
                        togetherCommentRequest.setReplyCommentId(mReplyCommentId);
                        togetherCommentRequest.setUser(mTogetherCommentUIEntity.getUser());
                        togetherCommentRequest.setCommentTime(refFormatNowDate());
                        togetherCommentRequest.setCommentInfo(v.getText().toString().trim());
                    }
                    // The box is cleared before the request returns, so a failed send leaves it
                    // empty.
                    v.setText("");
                    mIsPublishMate = true;
                    publishComment(togetherCommentRequest);
                }
            }
            return handled;
        }
    };

    private View.OnClickListener onClickListenerTogether = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            onClickMateBtn();
        }
    };
    private View.OnClickListener onClickListenerPhiz = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener onClickListenerReport = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            sendMateReport();
        }
    };

    /**
     * Decides by the button text held in the team entity. The join text starts a join request
     * behind a loading dialog; any other text means the user already belongs to the team, so the
     * private-letter screen opens directly.
     */
    private void onClickMateBtn() {
        if (mTogetherUIEntity.getTogetherState().equals(getResources().getString(R.string.btn_together_text))) {
            showLoadDialog();
            addUserToTogether(mTogetherUIEntity);
        } else {
            startPrivateLetter();
        }
    }

    /**
     * Uses a new HTTP helper for each call; the outcome arrives in addUserToTogetherListener.
     */
    private void addUserToTogether(TogetherUIEntity together) {
        AddUserToTogetherListHttp addUserToTogetherListHttp = new AddUserToTogetherListHttp(this);
        addUserToTogetherListHttp.setReqResultListener(addUserToTogetherListener);
        AddUserToTogetherListRequest request = new AddUserToTogetherListRequest();
        request.setTeamId(together.getTeamId());
        addUserToTogetherListHttp.start(request);
    }

    /**
     * The isMate flag goes onto the intent directly, and the bundle is merged into the intent's
     * extras by putExtras.
     */
    private void startPrivateLetter() {
        Intent intent = new Intent();
        intent.setClass(this, SDPrivateLetterActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("isMate", true);
        bundle.putParcelable("togetherDetail", mTogetherUIEntity);
        bundle.putString("routeName", mRouteName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Writes a chat session record with empty content, marked as sent, read, seen and successful,
     * threaded on the publisher's id, so a conversation with the publisher exists locally. It
     * calls getCurrLoginUserInfo, so it assumes a logged-in user.
     */
    private void addEmptySessionToDb(String publisherId) {
        ChatInfoSessionDBAdapter mChatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(getApplicationContext());
        ChatInfoHistoryEntity entity = new ChatInfoHistoryEntity();
        entity.setThreadId(publisherId);
        entity.setDispatcherType(String.valueOf(DispatcherType.DISPATHER_TYPE_SEND.value()));
        entity.setReadFlag(String.valueOf(ChatInfoReadFlag.CHAT_READED.value()));
        entity.setSeen(String.valueOf(SeenFlag.SEENED.value()));
        entity.setSender(CXApplication.getInstance().getCurrLoginUserInfo().getUserId());
        entity.setSendStatus(String.valueOf(SendStatus.SUCCESS.value()));
        entity.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_STRING.value()));
        entity.setChatContent("");
        entity.setChatTime(FileUtils.getCurrentTime());
        entity.setThreadId(publisherId);
        mChatInfoSessionDBAdapter.updateChatInfoSession(entity);
    }

    private AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener addUserToTogetherListener = new
            AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener() {

                @Override
                public void onSuccessAddUserToTogether(String response) {
                    dismissLoadDialog();
                    logger.i("加入结伴成功，进入私聊界面");
                    /* 将目标用户加入私聊对话列表*/
                    GetRouteMateItemReqBodyEntity reqEntity = new GetRouteMateItemReqBodyEntity();
                    reqEntity.setTeamId(mTogetherUIEntity.getTeamId());
                    // The account id is sent only for a logged-in user; otherwise the request goes
                    // without one.
                    if (CXApplication.isLogin()) {
                        reqEntity.setAccountId(mLoginAdapter.getAccountKey());
                    }
                    mGetMateItem.startGetRouteMateItem(reqEntity);
                    addEmptySessionToDb(mTogetherUIEntity.getPublisher().getUserId());
                    Intent intent = new Intent("cn.sh.changxing.mijia.refresh.mate.item");
                    intent.putExtra("MATE_POSITION", mMatePosition);
                    sendBroadcast(intent);
                    startPrivateLetter();
                }

                @Override
                public void onFailAddUserToTogether(ResponseHead resHead) {
                    dismissLoadDialog();
                    String strErr = "";
                    if (resHead != null) {
                        strErr = ErrorMessageUtil.getErrorMsg(SDTogetherDetailActivity.this, resHead);
                    } else {
                        strErr = "加入结伴失败，请重新点击结伴按钮";
                    }
                    logger.d("onFailAddUserToTogether:" + strErr);
                    Toast.makeText(SDTogetherDetailActivity.this, strErr, Toast.LENGTH_SHORT).show();
                }
            };

    /*
       * 结伴名单评论监听
       *
       * */
    private TogetherCommentHttp.IOnRespReceiveTogetherCommentaryListener ITogetherCommentaryListener = new
            TogetherCommentHttp.IOnRespReceiveTogetherCommentaryListener() {
                @Override
                public void onSuccessTogetherComment(String code) {
                    /*  评论成功后界面重新刷新*/
                    logger.i("onCommentAddSuccess...");
                    if (!String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value()).equals(mCommentFlag)) {
                        mNeedAddFlag = false;
                        mTimeStamp = "";
                        mShowLoading = false;
                        getTogetherCommentList();
                        Intent intent = new Intent("cn.sh.changxing.mijia.refresh.mate.item");
                        intent.putExtra("MATE_POSITION", mMatePosition);
                        sendBroadcast(intent);
                    }
                    // After any success the mode returns to release, so the next send is a plain
                    // comment unless reply is chosen again.
                    mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_RELEASE.value());
                }

                @Override
                public void onFailTogetherComment(ResponseHead resHead) {
                    String strErr = "";
                    if (resHead != null) {
                        strErr = ErrorMessageUtil.getErrorMsg(SDTogetherDetailActivity.this, resHead);
                    } else {
                        if (String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value()).equals(mCommentFlag)) {
                            strErr = getResources().getString(R.string.report_fail);
                        } else {
                            strErr = getResources().getString(R.string.commentReleaseFail);
                        }
                    }
                    logger.d("onFailTogetherComment:" + strErr);
                    Toast.makeText(SDTogetherDetailActivity.this, strErr, Toast.LENGTH_SHORT).show();
                    if (String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value()).equals(mCommentFlag)) {
                        mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_RELEASE.value());
                    }
                }
            };

    /*
     * 举报
     *
     * */
    private void sendMateReport() {
        TogetherCommentRequest togetherCommentRequest = new TogetherCommentRequest();
        togetherCommentRequest.setTeamId(mTogetherUIEntity.getTeamId());
        togetherCommentRequest.setCommentFlg(String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value()));
        togetherCommentRequest.setReplyCommentId("");
        togetherCommentRequest.setUser(mTogetherUIEntity.getPublisher());
        togetherCommentRequest.setCommentTime(FileUtils.getCurrentTime());
        togetherCommentRequest.setCommentInfo(mEdCommentary.getText().toString());
        mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value());
        publishComment(togetherCommentRequest);
    }

    /*结伴点评列表查询接口
    *
    * */
    private void getTogetherCommentList() {
        if (mShowLoading) {
            startLoading();
        }
        String accountId = "";
        if (CXApplication.isLogin()) {
            accountId = mLoginDataAdapter.getAccountKey();
        }
        TogetherCommentListRequest togetherCommentListRequest = new TogetherCommentListRequest();
        togetherCommentListRequest.setTeamId(mTogetherUIEntity.getTeamId());
        togetherCommentListRequest.setPageSize(String.valueOf(mPageSize));
        togetherCommentListRequest.setTimeStamp(mTimeStamp);
        togetherCommentListRequest.setAccountId(accountId);
        mTogetherCommentListHttp.start(togetherCommentListRequest);
    }

    /*结伴评论发布
   *
   * */
    private void publishComment(TogetherCommentRequest togetherCommentRequest) {
        TogetherCommentHttp togetherCommentHttp = new TogetherCommentHttp(this);
        togetherCommentHttp.setReqResultListener(ITogetherCommentaryListener);
        togetherCommentHttp.start(togetherCommentRequest);
    }

    /*获取当前时间*/
    private String refFormatNowDate() {
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String retStrFormatNowDate = sdFormatter.format(nowTime);
        return retStrFormatNowDate;
    }

    private void startLoading() {
        mAnimationDrawable.start();
        mListLayout.setVisibility(View.GONE);
        mNetworkAnomalyLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does not touch the network-error layout; onFailTogetherCommentaryList shows it afterwards
     * when needed.
     */
    private void stopLoading() {
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        mListLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are not entries of TogetherCommentList, so comments start at position
        // 2: position 2 maps to index 0 and position 5 to index 3. The clicked comment and its id
        // are stored before the menu opens, so even Cancel leaves them set.
        if (position > 1) {
            mTogetherCommentUIEntity = TogetherCommentList.get(position - 2);
            mReplyCommentId = mTogetherCommentUIEntity.getCommentId();
            CommentMenuDialog dialog = new CommentMenuDialog(this,
                    TogetherCommentList.get(position - 2), R.style.Translucent_NoTitle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fresh LayoutParams with wrap-content height replaces the window attributes, and
            // bottom gravity then makes the menu sit along the bottom edge.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    }

    /**
     * Bottom menu for one comment with report, reply and cancel. It works on the outer activity's
     * fields, so its choices change the shared comment mode.
     */
    public class CommentMenuDialog extends Dialog implements View.OnClickListener {
        private TextView reportButton;
        private TextView replyButton;
        private TextView cancelButton;
        private TogetherCommentUIEntity mEntity;

        /**
         * The third argument is the style resource used as the dialog theme.
         */
        public CommentMenuDialog(Context context, TogetherCommentUIEntity entity, int them) {
            super(context, them);
            mEntity = entity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_comment_menu);
            reportButton = (TextView) findViewById(R.id.comment_menu_report);
            replyButton = (TextView) findViewById(R.id.comment_menu_reply);
            cancelButton = (TextView) findViewById(R.id.comment_menu_cancel);
            // Report and reply are enabled only when the comment's status equals "4"; otherwise
            // they are disabled and greyed out.
            if ("4".equals(mEntity.getStatus())) {
                reportButton.setEnabled(true);
                replyButton.setEnabled(true);
                reportButton.setTextColor(getResources().getColor(R.color.black));
                replyButton.setTextColor(getResources().getColor(R.color.black));
            } else {
                reportButton.setEnabled(false);
                replyButton.setEnabled(false);
                reportButton.setTextColor(getResources().getColor(R.color.common_text_hint));
                replyButton.setTextColor(getResources().getColor(R.color.common_text_hint));
            }
            reportButton.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Reports the clicked comment. The flag is set first so the shared listener treats
                // the result as a report. The id comes from mReplyCommentId, set on the click, the
                // user is the comment's author, and the text is whatever is in the input box.
                case R.id.comment_menu_report:
                    mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value());
                    TogetherCommentRequest togetherCommentRequest = new TogetherCommentRequest();
                    togetherCommentRequest.setTeamId(mTogetherUIEntity.getTeamId());
                    togetherCommentRequest.setCommentFlg(String.valueOf(CommentTypeFlag.
                            COMMENT_TYPE_REPORT.value()));
                    togetherCommentRequest.setReplyCommentId(mReplyCommentId);
                    togetherCommentRequest.setUser(mEntity.getUser());
                    togetherCommentRequest.setCommentTime(refFormatNowDate());
                    togetherCommentRequest.setCommentInfo(mEdCommentary.getText().toString());
                    publishComment(togetherCommentRequest);
                    break;
                case R.id.comment_menu_reply:
                    // Only switches to reply mode, shows the author's nickname in the hint and
                    // opens the keyboard; the reply is sent later from the editor's send action.
                    mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPLY.value());
                    mEdCommentary.setHint(getString(R.string.reply_comment_format, mEntity.getUser().getNickName()));
                    mEdCommentary.requestFocus();
                    mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                default:
                    break;
            }
            // The dialog closes after every choice, Cancel included.
            dismiss();
        }
    }

    /**
     * Maps "1" to the man label and "2" to the woman label; any other code gives an empty string.
     * A null gender throws, because equals is called on it.
     */
    public String genderShowValue(String gender) {
        String result = "";
        if (gender.equals("1")) {
            result = getResources().getString(R.string.man);
        } else if (gender.equals("2")) {
            result = getResources().getString(R.string.woman);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isFooterShown()) {
            if (!mIsRefreshing) {
                if (!mIsToButtom) {
                    mIsRefreshing = true;
                    mNeedAddFlag = true;
                    mShowLoading = false;
                    getTogetherCommentList();
                } else {
                    mLvTogetherCommentary.onRefreshComplete();
                }
            } else {
                mLvTogetherCommentary.onRefreshComplete();
            }
        }
    }

    /*获取UI数据*/
    private TogetherUIEntity getListFromTeam(Team tem) {
        TogetherUIEntity togetherUIEntity = new TogetherUIEntity();
        togetherUIEntity.setTeamId(tem.getTeamId());
        UserInfo userInfo = tem.getPublisher();
        togetherUIEntity.setPublisher(userInfo);
        togetherUIEntity.setShowTeam(checkIsShowTeam(userInfo, getCurrLoginUserId()));
        togetherUIEntity.setTogetherState(existTogetherUser(tem.getMemberList(), getCurrLoginUserId()));
        togetherUIEntity.setRouteStartTime(tem.getStartTime());
        togetherUIEntity.setRouteEndTime(tem.getEndTime());
        togetherUIEntity.setRoutePulishTime(DateUtils.computeTime(tem.getPublishTime()));
        togetherUIEntity.setRouteDescription(tem.getTeamInfo());
        togetherUIEntity.setRouteDescriptionImage(tem.getTeamImageList());
        logger.i("TeamImageList======" + tem.getTeamImageList());
        togetherUIEntity.setMyLoaction(tem.getLocation());
        togetherUIEntity.setRouteCommentaryCount(tem.getCommentCount());
        togetherUIEntity.setMemberList(tem.getMemberList());
        return togetherUIEntity;
    }

    /**
     * Reads the account key through a new LoginDataAdapter on every call.
     */
    private String getCurrLoginUserId() {
        LoginDataAdapter adapter = new LoginDataAdapter(this);
        String accountKey = adapter.getAccountKey();
        logger.i("currUserId====" + accountKey);
        return accountKey;
    }

    /*控制发布人是否显示在结伴列表中*/
    private byte checkIsShowTeam(UserInfo publisher, String currUserId) {
        byte isShowFlag;
        if (publisher.getUserId().equals(currUserId)) {
            isShowFlag = 0;
        } else {
            isShowFlag = 1;
        }
        return isShowFlag;
    }

    /*根据当前用户是否已结伴返回结伴按钮文字*/
    private String existTogetherUser(List<UserInfo> togetherUserList, String currUserId) {
        String togetherMessage;
        List<String> userList = new ArrayList<>();
        for (UserInfo userInfo : togetherUserList) {
            userList.add(userInfo.getUserId());
        }
        if (userList.contains(currUserId)) {
            togetherMessage = getResources().getString(R.string.btn_together_secrecy_message_text);
        } else {
            togetherMessage = getResources().getString(R.string.btn_together_text);
        }
        return togetherMessage;
    }

    /**
     * At the end, all three footer labels show the same end-of-list text, with no spinner and no
     * view while refreshing. Otherwise the normal pull, loading and release labels and the rotate
     * drawable are restored.
     */
    private void setFooterView(boolean isToButtom) {
        if (isToButtom) {
            mIsToButtom = true;
            ILoadingLayout endLabels = mLvTogetherCommentary.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(getResources().getString(R.string.is_to_bottom));
            endLabels.setRefreshingLabel(getResources().getString(R.string.is_to_bottom));
            endLabels.setReleaseLabel(getResources().getString(R.string.is_to_bottom));
            endLabels.setLoadingDrawable(null);
            mLvTogetherCommentary.setShowViewWhileRefreshing(false);
        } else {
            mIsToButtom = false;
            ILoadingLayout endLabels = mLvTogetherCommentary.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh));
            endLabels.setRefreshingLabel(getResources().getString(R.string.loading));
            endLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
            endLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
        }
    }

    @Override
    public void onSuccessTogetherCommentaryList(TogetherCommentListResponses response) {
        if (response != null) {
            // total is parsed from the response's total string.
            total = Integer.valueOf(response.getTotal());
            stopLoading();
            mIsRefreshing = false;
            mLvTogetherCommentary.onRefreshComplete();
            List<TogetherCommentaryEntity> list = response.getCommentList();
            // An empty page leaves the list as it is and only switches the footer to the end
            // state.
            if (list != null && !list.isEmpty()) {
                setFooterView(false);
                // In replace mode, which is every load except a pull from the bottom, old entries
                // are dropped before the new page is added.
                if (!mNeedAddFlag) {
                    TogetherCommentList.clear();
                }
                // 本页最后一条评论的时间作为下一页的时间戳
                mTimeStamp = list.get(list.size() - 1).getCommentTime();
                for (TogetherCommentaryEntity togetherCommentaryEntity : list) {
                    TogetherCommentUIEntity togetherCommentUIEntity = new TogetherCommentUIEntity();
                    togetherCommentUIEntity.setCommentId(togetherCommentaryEntity.getCommentId());
                    togetherCommentUIEntity.setUser(togetherCommentaryEntity.getUser());
                    togetherCommentUIEntity.setCommentFlg(togetherCommentaryEntity.getCommentFlg());
                    togetherCommentUIEntity.setCommentAId(togetherCommentaryEntity.getCommentAId());
                    togetherCommentUIEntity.setCommentAName(togetherCommentaryEntity.getCommentAName());
                    togetherCommentUIEntity.setCommentTime(togetherCommentaryEntity.getCommentTime());
                    togetherCommentUIEntity.setCommentInfo(togetherCommentaryEntity.getCommentInfo());
                    togetherCommentUIEntity.setStatus(togetherCommentaryEntity.getStatus());
                    TogetherCommentList.add(togetherCommentUIEntity);
                }
                mTogetherCommentListAdapter.updateData(TogetherCommentList);
                // When opened from a comment, the list scrolls so that position 2, the first
                // comment, is selected, as long as the last visible position is below the list
                // size.
                if(isFromComment&&mLvTogetherCommentary.getRefreshableView().getLastVisiblePosition() <
                        TogetherCommentList.size()){
                    mLvTogetherCommentary.getRefreshableView().setSelection(2);
                }
                // The input box is emptied after every successful non-empty load.
                mEdCommentary.setText("");
                // End detection by exact count: with total 45 and a page size of 20, pages of 20,
                // 20 and 5 reach 45 and set the end state. If the counts do not match, an empty
                // next page from the server also sets it.
                if ((TogetherCommentList.size()) == total) {
                    setFooterView(true);
                }
                logger.i("TogetherCommentList size" + TogetherCommentList.size() + "===list size====" + list.size
                        ());
            } else {
                setFooterView(true);
            }
        }
    }

    @Override
    public void onFailTogetherCommentaryList(String error) {
        logger.i("error======" + error);
        stopLoading();
        mIsRefreshing = false;
        mLvTogetherCommentary.onRefreshComplete();
        if (mShowLoading) {
            mListLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetRouteMateItemSuccess(Team routeMateItemEntity) {
        if (routeMateItemEntity != null) {
            mTogetherUIEntity = getListFromTeam(routeMateItemEntity);
            /* 更新详情数据*/
            mTogetherCommentListAdapter.updateDetail(mTogetherUIEntity);
        }
    }

    @Override
    public void onGetRouteMateItemFail(ResponseHead resHead) {
        String strErr = "";
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(SDTogetherDetailActivity.this, resHead);
        } else {
            strErr = getResources().getString(R.string.txt_get_mate_item_fail);
        }
        logger.d("onGetRouteMateItemFail:" + strErr);
        Toast.makeText(SDTogetherDetailActivity.this, strErr, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the two actions registered in onCreate: the report action reports the team post,
     * and the mate action behaves like the join button.
     */
    private class SDMateDetailBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.sh.cx.mobile.mate.report.click".equals(action)) {
                sendMateReport();
            } else if ("cn.sh.cx.mobile.mate.mate.click".equals(action)) {
                onClickMateBtn();
            }
        }
    }
}
