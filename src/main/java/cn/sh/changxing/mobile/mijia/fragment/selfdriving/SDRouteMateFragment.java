/*
 * Shows the travel-mate teams posted for one route as a paged list with pull-up loading, and lets
 * the user open a team's detail, join a team, chat privately with its publisher, view its pictures
 * or publish a new team. onActivityCreated reads the route id and name from the hosting
 * SDRouteActivity, wires up the views, adapter, HTTP helpers and a broadcast receiver, and then
 * requests the first page. Pages arrive in onSuccessTogetherList, which turns each Team into a
 * TogetherUIEntity through getListFromTeam and keeps mTimeStamp as the cursor for the next page.
 * Single rows are fetched again through GetRouteMateItem after a join or an item-refresh
 * broadcast, and the result replaces the row at mClickItemPosition, so that index is state shared
 * by the click handlers, the receiver and that callback.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPublishTeamActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDTogetherDetailActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteMateItem;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteMateItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.AddUserToTogetherListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.TogetherListAccessHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.AddUserToTogetherListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.TogetherResponses;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.adapter.together.TogetherListAdapter;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.DispatcherType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SeenFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自驾行程-结伴界面
 *
 */
public class SDRouteMateFragment extends BaseFragment implements
		TogetherListAccessHttp.IOnRespReceiveTogetherListListener,
		PullToRefreshBase.OnRefreshListener,GetRouteMateItem.OnGetRouteMateItemListener {

	private static MyLogger logger = MyLogger.getLogger(SDRouteMateFragment.class.getSimpleName());
	/** 每页显示结伴数 **/
	private int mPageSize = 10;
	/** 时间戳 **/
	private String mTimeStamp = "";
	/** 线路Id **/
	private String mRouteId;
	/** 线路名称 **/
	private String mRouteName;
	/** 结伴 **/
	private TogetherUIEntity mUITogether;
	/**
	 * Gets the empty-list message text once in onActivityCreated.
	 */
	private TextView mNoDataView;
	/**
	 * Hidden while the full-screen loader runs, and shown again by stopLoading and by the failure
	 * path of the list request.
	 */
	private ImageButton mBtnPublishTeam;
	/** 没有结伴内容 **/
	private View mEmptyLay;
	/** 结伴列表数据 **/
	private List<TogetherUIEntity> mTogetherListData = new ArrayList<TogetherUIEntity>();
	/** 结伴列表显示View **/
	private PullToRefreshListView mLvTogetherList;
	/** 结伴列表请求 **/
	private TogetherListAccessHttp mTogetherListAccessHttp;
	/** 结伴列表适配器 **/
	private TogetherListAdapter mTogetherListAdapter;
	/** 发布行程请求编码 **/
	private int requestPublishTeamCode = 14;
	/** 登陆信息 **/
	private LoginDataAdapter mLoginAdapter;

	private MateBroadcastReceiver mReceiver;
	/**
	 * Index into mTogetherListData of the row last acted on, and -1 until a row is clicked, a
	 * row's join button is used or a valid refresh broadcast arrives. onGetRouteMateItemSuccess
	 * writes the fetched team into this index, so it must still point at the intended row when
	 * that response comes back.
	 */
	private int mClickItemPosition = -1;
	/** 获取当前GetRouteMateItem **/
	private GetRouteMateItem mGetMateItem;
	private RelativeLayout mLoadingLayout;
	private ImageView mLoading;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Made visible only when a request started with the full-screen loader fails.
	 */
	private RelativeLayout mNetworkAnomalyLayout;
	/**
	 * Created lazily by showLoadDialog and reused for every join request.
	 */
	private DialogLoading mProgressDialog;
	/**
	 * Copied from getTogetherList's argument. When true, onSuccessTogetherList clears the rows
	 * before it appends and scrolls to the top. When false, the page is appended below the
	 * existing rows.
	 */
	private boolean mInitFlag = true;
	/**
	 * mIsRefreshing is set only by load-more and cleared when the request succeeds or fails.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Set by setFooterView(true) when a page comes back empty or the server reports no remainder.
	 * While it is set, a pull-up only closes the footer and sends no request.
	 */
	private boolean mIsToButtom = false;
	/**
	 * When true, a request uses the full-screen loading layout and a failure shows the network
	 * anomaly layout. When false, as for load-more and the reload after publishing, a failure
	 * shows a toast instead.
	 */
	private boolean mShowLoading = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here rather than in onCreateView, so every view field stays null
		// until this method has run.
		View view = getView();
		mLvTogetherList = (PullToRefreshListView) view
				.findViewById(R.id.lv_together_list);
		mNoDataView = (TextView) view.findViewById(R.id.txt_common_content_is_null);
		mNoDataView.setText(mActivity.getResources().getString(R.string.mate_list_is_null));
		mEmptyLay = (View) view.findViewById(R.id.route_mate_empty_lay);
		mLoadingLayout = (RelativeLayout) view
				.findViewById(R.id.route_mate_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) view
				.findViewById(R.id.route_mate_newwork_anomaly_layout);
		mLoading = (ImageView) view.findViewById(R.id.common_loading_img);
		mLoading.setBackgroundResource(R.animator.loading);// 设置背景动画
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
		mReceiver = new MateBroadcastReceiver();
		// The cast means only an SDRouteActivity can host this fragment. Its route id and name are
		// read once and reused by every request and intent below.
		mRouteId = ((SDRouteActivity) mActivity).mRouteId;
		mRouteName = ((SDRouteActivity) mActivity).mRouteName;
		mTogetherListAccessHttp = new TogetherListAccessHttp();
		mTogetherListAccessHttp.setReqResultListener(this);
		mGetMateItem = new GetRouteMateItem();
		mGetMateItem.setReqResultListener(this);
		mLoginAdapter = new LoginDataAdapter(mActivity);
		mBtnPublishTeam = (ImageButton) view
				.findViewById(R.id.sd_post_together);
		// Registered before the first request. onDetach unregisters it when mReceiver is set.
		registBroadcast();
		logger.i("mRouteId====" + mRouteId + "===mRouteName====" + mRouteName);
		logger.i("调用getTogetherList");
		mShowLoading = true;
		// mTimeStamp is still empty here, so this asks for the first page with the full-screen
		// loader.
		getTogetherList(true);
		mLvTogetherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one ahead of the data index, so the first data row
				// (position 1) maps to mTogetherListData index 0.
				mUITogether = mTogetherListData.get(position - 1);
				mClickItemPosition = position-1;
				startTogetherDetailActivity(mUITogether, position - 1);
			}
		});

		mTogetherListAdapter = new TogetherListAdapter(getActivity(),mTogetherListData, R.layout.list_view_item_fragment_together);
		mTogetherListAdapter.setReqResultListener(listener);
		mLvTogetherList.setAdapter(mTogetherListAdapter);
		mLvTogetherList.setOnRefreshListener(this);
        // Only pulling from the end is enabled, so onRefresh serves load-more only and never a
        // pull-down reload.
        mLvTogetherList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//只允许上拉加载更多
        mBtnPublishTeam.setOnClickListener(clickPublishTeam);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_together, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// 注销广播接收器
		super.onDetach();
		if(mReceiver != null){
			mActivity.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 注册列表Item更新广播接收器
	 */
	private void registBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.changxing.mijia.refresh.mate.item");

		mActivity.registerReceiver(mReceiver,filter);
	}

	/**
	 * 获取结伴列表
	 */
	private void getTogetherList(boolean initFlag) {
		if(mShowLoading){
			startLoading();
		}
		// This is stored before the request starts because the response callback reads it to
		// choose between replacing and appending. A second call made before the first answer
		// arrives overwrites it.
		mInitFlag = initFlag;
		// Stays empty when nobody is logged in, so the server gets a blank account id.
		String accountId = "";
		if (CXApplication.isLogin()) {
			accountId = mLoginAdapter.getAccountKey();
		}
		TogetherRequest togetherRequest = new TogetherRequest();
		togetherRequest.setRouteId(mRouteId);
		togetherRequest.setPageSize(String.valueOf(mPageSize));
		// This is the paging cursor. It is empty for the first page, and after that it holds the
		// publish time of the last team received.
		togetherRequest.setTimeStamp(mTimeStamp);
		togetherRequest.setAccountId(accountId);
		mTogetherListAccessHttp.start(togetherRequest);
	}

	/**
	 * 判断当前用户是否已在结伴成员中，返回结伴按钮应显示的文字
	 */
	private String existTogetherUser(List<UserInfo> togetherUserList,
			String currUserId) {
		// Returns the joined label when currUserId is among the member ids and the join label
		// otherwise. It returns an empty string when the fragment is not attached, because
		// resources are not read then. onClickTogetherBtn compares this text with
		// btn_together_text, so the label also serves as the joined state.
		String togetherMessage = "";
		List<String> userList = new ArrayList<String>();
		for (UserInfo userInfo : togetherUserList) {
			userList.add(userInfo.getUserId());
		}
		if(isAdded() && getActivity() != null){
			if (userList.contains(currUserId)) {
				togetherMessage = getResources().getString(R.string.btn_together_secrecy_message_text);
			} else {
				togetherMessage = getResources().getString(R.string.btn_together_text);
			}
		} else {
			logger.i("getResources is null");
		}

		return togetherMessage;
	}

	/**
	 * Returns 0 when the publisher is the current user and 1 otherwise. getListFromTeam stores the
	 * result through setShowTeam.
	 */
	private byte checkIsShowTeam(UserInfo publisher, String currUserId) {
		byte isShowFlag;
		if (publisher.getUserId().equals(currUserId)) {
			isShowFlag = 0;
		} else {
			isShowFlag = 1;
		}
		return isShowFlag;
	}

	/**
	 * 结伴内容
	 */
	private TogetherListAdapter.IOnClickListViewControlsListener listener = new TogetherListAdapter.IOnClickListViewControlsListener() {

		@Override
		public void onClickUserInfoIco(TogetherUIEntity together) {
			mUITogether = together;
			// 是否是自己
			UserInfo cUser = CXApplication.getInstance().getCurrLoginUserInfo();
			// Relies on UserInfo.equals. With no logged-in user, cUser is null and the other-user
			// profile screen opens.
			if (cUser != null
					&& cUser.equals(mUITogether.getPublisher())) {
				Intent mineIntent = new Intent(getActivity(),
						MainActivity.class);
				mineIntent.putExtra("FROM_SIGN_IN", true);
				startActivity(mineIntent);
			} else {
				Intent intent = new Intent(getActivity(),
						MemberUserInfoShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("userInfo", mUITogether.getPublisher());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

		@Override
		public void onClickTogetherBtn(TogetherUIEntity together,int index) {
			// Recorded so that onSuccessAddUserToTogether knows which row to fetch again after the
			// join.
			mClickItemPosition = index;
			mUITogether = together;
			// 加入结伴，跳到和发布行程之间的聊天界面
			if (mUITogether.getTogetherState().equals(getResources().getString(R.string.btn_together_text))) {
				showLoadDialog();
				addUserToTogether(together);
			}else{
				/** 跳转到私聊界面 **/
				toSDPrivateLetterActivity();
			}
		}

		@Override
		public void onClickTogetherCommentsBtn(TogetherUIEntity together) {
			// 跳转到结伴详情界面
			startMateDetailActivity(together);
		}

		@Override
		public void onClickTogetherHSV(List<String> list, String selectIndex) {
			ArrayList<String> imageList = new ArrayList<String>();
			for(String path : list){
				imageList.add(EnvInfo.getInstance().getCacheFilePath(path));
			}

			// selectIndex arrives as text and is passed on one-based, so "0" becomes IMAGE_INDEX
			// 1. A non-numeric value throws NumberFormatException.
			int selectPicIndex = Integer.valueOf(selectIndex);
		    Intent intent = new Intent(getActivity(), SDRoutePicPreviewActivity.class);
		    intent.putStringArrayListExtra("IMAGE_LIST", imageList);
		    intent.putExtra("IMAGE_INDEX", selectPicIndex + 1);
		    startActivity(intent);

		}
	};


	/**
	 *
	 * 加入用户到结伴中
	 */
	private void addUserToTogether(TogetherUIEntity together) {
		// A new helper is made for each join, and its result goes to addUserToTogetherListener.
		AddUserToTogetherListHttp addUserToTogetherListHttp = new AddUserToTogetherListHttp(getActivity());
		addUserToTogetherListHttp.setReqResultListener(addUserToTogetherListener);
		AddUserToTogetherListRequest request = new AddUserToTogetherListRequest();
		request.setTeamId(together.getTeamId());
		addUserToTogetherListHttp.start(request);
	}

	/*********************
	 * 加入用户到结伴中的回调
	 *********************/
	private AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener addUserToTogetherListener = new AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener() {
		@Override
		public void onSuccessAddUserToTogether(String response) {
			dismissLoadDialog();
			logger.i("加入结伴成功，进入私聊界面");
			// 刷新请求结伴信息
            GetRouteMateItemReqBodyEntity reqEntity = new GetRouteMateItemReqBodyEntity();
            // Uses the index saved by onClickTogetherBtn. The row fetch and the switch to the chat
            // screen both start without waiting for each other.
            reqEntity.setTeamId(mTogetherListData.get(mClickItemPosition).getTeamId());
            if (CXApplication.isLogin()) {
                reqEntity.setAccountId(mLoginAdapter.getAccountKey());
            }
            mGetMateItem.startGetRouteMateItem(reqEntity);
			// 跳转到私聊界面
			toSDPrivateLetterActivity();
		}

		@Override
		public void onFailAddUserToTogether(ResponseHead resHead) {
			dismissLoadDialog();
			String strErr ;
			// Uses the server's error message when there is a response head, and a fixed retry
			// prompt otherwise.
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(getActivity(), resHead);
			} else {
				strErr = "加入结伴失败，请重新点击结伴按钮";
			}
			logger.d("onFailAddUserToTogether:" + strErr);
			Toast.makeText(getActivity(), strErr, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 启动结伴详情页面
	 *
	 */
	private void startTogetherDetailActivity(TogetherUIEntity togetherUIEntity,int index) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SDTogetherDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowRouteName",true);
		bundle.putParcelable("togetherDetail", togetherUIEntity);
		bundle.putString("routeName", mRouteName);
		// The refresh broadcast carries this same MATE_POSITION key, and MateBroadcastReceiver
		// checks it against the list bounds before it fetches that row again.
		bundle.putInt("MATE_POSITION", index);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * 从评论按钮启动结伴详情页面
	 *
	 */
	private void startMateDetailActivity(TogetherUIEntity together) {
		mUITogether = together;
		Intent intent = new Intent();
		intent.setClass(getActivity(), SDTogetherDetailActivity.class);
		Bundle bundle = new Bundle();
		// isFromComment marks the comment-button path. The row-click path leaves it out and sends
		// MATE_POSITION instead.
		bundle.putBoolean("isFromComment",true);
		bundle.putBoolean("isShowRouteName",true);
		bundle.putParcelable("togetherDetail", together);
		bundle.putString("routeName", mRouteName);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/** 发布按钮 **/
	private View.OnClickListener clickPublishTeam = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A logged-in user is sent to publish with request code 14, so onActivityResult can
			// reload. Anyone else goes to sign-in, with no result expected.
			if (CXApplication.isLogin()) {
				Intent intent = new Intent(getActivity(),SDPublishTeamActivity.class);
				intent.putExtra("routeId", mRouteId);
				intent.putExtra("routeName", mRouteName);
				startActivityForResult(intent, requestPublishTeamCode);
			} else {
				Intent intent = new Intent(getActivity(),SignInActivity.class);
				startActivity(intent);
			}
		}
	};

	/***************************************
	 * 在数据库中写入发布者与当前登陆者之间的空会话记录
	 * @param publisherId 发布者的用户ID
	 ***************************************/
	private void addEmptySessionToDb(String publisherId) {
		// Writes a session entry keyed by publisherId as the thread id. It has empty content, is
		// marked sent, read, seen and successful, and carries the current user as sender, so it
		// needs a logged-in user.
		ChatInfoSessionDBAdapter mChatInfoSessionDBAdapter = new ChatInfoSessionDBAdapter(
				mActivity.getApplicationContext());
		ChatInfoHistoryEntity entity = new ChatInfoHistoryEntity();
		entity.setThreadId(publisherId);
		entity.setDispatcherType(String
				.valueOf(DispatcherType.DISPATHER_TYPE_SEND.value()));
		entity.setReadFlag(String.valueOf(ChatInfoReadFlag.CHAT_READED.value()));
		entity.setSeen(String.valueOf(SeenFlag.SEENED.value()));
		entity.setSender(CXApplication.getInstance().getCurrLoginUserInfo()
				.getUserId());
		entity.setSendStatus(String.valueOf(SendStatus.SUCCESS.value()));
		entity.setChatType(String.valueOf(ChatInfoType.CHAT_TYPE_STRING.value()));
		entity.setChatContent("");
		entity.setChatTime(FileUtils.getCurrentTime());
		entity.setThreadId(publisherId);
		mChatInfoSessionDBAdapter.updateChatInfoSession(entity);
	}

	/**
	 * 跳转到私聊界面
	 */
	private void toSDPrivateLetterActivity(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), SDPrivateLetterActivity.class);
		intent.putExtra("isMate", true);
		Bundle bundle = new Bundle();
		// mUITogether must be set before this call. The join button handler and the add-user
		// callback both rely on it.
		bundle.putParcelable("togetherDetail", mUITogether);
		bundle.putString("routeName", mRouteName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 获取当前登陆用户Id
	 *
	 */
	private String getCurrLoginUserId() {
		// Reads the account key again on each call. Its value is what publisher and member ids are
		// compared against.
		LoginDataAdapter adapter = new LoginDataAdapter(getActivity());
		String accountKey = adapter.getAccountKey();
		logger.i("currUserId====" + accountKey);
		return accountKey;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the publish screen reloads. Clearing the cursor restarts at the
		// newest page, and mShowLoading false makes a failure show a toast rather than the anomaly
		// layout.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == requestPublishTeamCode) {
				logger.i("调用getTogetherList");
				mTimeStamp = "";
				mShowLoading = false;
				getTogetherList(true);
			}
		}
	}

	protected void showLoadDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(mActivity);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(mActivity.getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			// Any exception from show is printed and swallowed, so the join request that follows
			// still goes out.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void dismissLoadDialog() {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
	}

	private void startLoading(){
		mAnimationDrawable.start();
		// Hides the list, the publish button and the anomaly layout while the animated loader is
		// shown.
		mLvTogetherList.setVisibility(View.GONE);
		mBtnPublishTeam.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	private void stopLoading(){
		if(mAnimationDrawable.isRunning()){
			mAnimationDrawable.stop();
		}
		// Leaves the empty and anomaly layouts alone. The success and failure callbacks set those
		// themselves.
		mLvTogetherList.setVisibility(View.VISIBLE);
		mBtnPublishTeam.setVisibility(View.VISIBLE);
    	mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSuccessTogetherList(TogetherResponses response) {
		stopLoading();
		mIsRefreshing = false;
		// Closes the footer spinner whichever request finished, and together with clearing
		// mIsRefreshing it lets the next pull-up through.
		mLvTogetherList.onRefreshComplete();
		// An empty page marks the end of the list. It shows the empty layout only when no rows are
		// held, and it never clears rows that are already there.
		if ((response.getTeamList() == null)|| (response.getTeamList().size() == 0)) {
			setFooterView(true);
			if (mTogetherListData.size() == 0) {
				mEmptyLay.setVisibility(View.VISIBLE);//列表为空时显示
				mBtnPublishTeam.setVisibility(View.VISIBLE);
				mLvTogetherList.setVisibility(View.GONE);
			}else{
				mEmptyLay.setVisibility(View.GONE);//列表不为空时隐藏
				mBtnPublishTeam.setVisibility(View.VISIBLE);
				mLvTogetherList.setVisibility(View.VISIBLE);
			}
		} else {
			setFooterView(false);
			mEmptyLay.setVisibility(View.GONE);
			List<Team> list = response.getTeamList();
			if (isAdded()) {
				// The last team's publish time becomes the next cursor. With a page size of 10,
				// the first page's tenth team sets mTimeStamp, and the next pull-up sends it.
				mTimeStamp = list.get(list.size() - 1).getPublishTime();
				if(mInitFlag){
					mTogetherListData.clear();
				}
				if (list != null && list.size() > 0) {
					for (Team together : list) {
						mTogetherListData.add(getListFromTeam(together));
					}
					// The remainder arrives as text and is parsed, and zero switches the footer to
					// the bottom labels. For example, 10 teams with remainder 3 keep load-more on,
					// and a following page of 3 teams with remainder 0 stops it.
					if(Integer.valueOf(response.getRemainder()) == 0){
						setFooterView(true);
					}
					mTogetherListAdapter.notifyDataSetChanged();
				}
				if(mInitFlag){
					// After a full reload the list jumps back to its first row, while an appended
					// page keeps the current scroll position.
					mLvTogetherList.getRefreshableView().setSelection(0);
				}
			}
		}
	}

	private TogetherUIEntity getListFromTeam(Team team){
		TogetherUIEntity togetherUIEntity = new TogetherUIEntity();
		togetherUIEntity.setTeamId(team.getTeamId());
		UserInfo userInfo = team.getPublisher();
		togetherUIEntity.setPublisher(userInfo);
		// Both the publisher check and the member check use the current account key, which
		// getCurrLoginUserId reads each time.
		togetherUIEntity.setShowTeam(checkIsShowTeam(userInfo,getCurrLoginUserId()));
		togetherUIEntity.setTogetherState(existTogetherUser(team.getMemberList(), getCurrLoginUserId()));
		togetherUIEntity.setRouteStartTime(team.getStartTime());
		togetherUIEntity.setRouteEndTime(team.getEndTime());
		togetherUIEntity.setRoutePulishTime(DateUtils.computeTime(team.getPublishTime()));
		togetherUIEntity.setRouteDescription(team.getTeamInfo());
		togetherUIEntity.setRouteDescriptionImage(team.getTeamImageList());
		logger.i("TeamImageList======"+team.getTeamImageList());
		togetherUIEntity.setMyLoaction(team.getLocation());
		togetherUIEntity.setRouteCommentaryCount(team.getCommentCount());
		togetherUIEntity.setMemberList(team.getMemberList());
		togetherUIEntity.setStatus(team.getStatus());
		return togetherUIEntity;
	}

	@Override
	public void onFailTogetherList(ResponseHead resHead) {
		stopLoading();
		mIsRefreshing = false;
		mLvTogetherList.onRefreshComplete();
		// A request made with the full-screen loader shows the network anomaly layout. A later
		// load-more or a reload shows the error as a toast and keeps the rows that are displayed.
		if(mShowLoading){
			mLvTogetherList.setVisibility(View.GONE);
	    	mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
			mBtnPublishTeam.setVisibility(View.VISIBLE);
		}else{
			String strErr ;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(getActivity(), resHead);
			} else {
				strErr = "获取结伴列表失败";
			}
			logger.d("onFailTogetherList:" + strErr);
			Toast.makeText(getActivity(), strErr, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// With only the end mode enabled, every refresh comes from the footer. A request starts
		// only when none is running and the list has not reached the bottom.
		if (refreshView.isFooterShown()) {
			if (!mIsRefreshing) {
				if (!mIsToButtom) {
					mIsRefreshing = true;
					mShowLoading = false;
					getTogetherList(false);
				} else {
					mLvTogetherList.onRefreshComplete();
				}
			} else {
				mLvTogetherList.onRefreshComplete();// 刷新完成，隐藏刷新进度条
			}
		}
	}

	/**
	 * Sets the footer labels and the mIsToButtom flag that onRefresh checks. true shows the bottom
	 * message on every footer label and removes the spinner drawable, and false restores the pull,
	 * loading and release labels.
	 */
	private void setFooterView(boolean isToButtom){
		if(isToButtom){
			mIsToButtom = true;
			ILoadingLayout endLabels = mLvTogetherList
					.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity
					.getResources().getString(R.string.is_to_bottom));
			endLabels.setRefreshingLabel(mActivity
					.getResources().getString(R.string.is_to_bottom));
			endLabels.setReleaseLabel(mActivity
					.getResources().getString(R.string.is_to_bottom));
			endLabels.setLoadingDrawable(null);
			mLvTogetherList.setShowViewWhileRefreshing(false);// 刷新时不显示加载视图
		}else{
			mIsToButtom = false;
			ILoadingLayout endLabels = mLvTogetherList
					.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity
					.getResources().getString(R.string.pull_to_refresh));
			endLabels.setRefreshingLabel(mActivity
					.getResources().getString(R.string.loading));
			endLabels.setReleaseLabel(mActivity.getResources().getString(
					R.string.release_to_refresh));
			endLabels.setLoadingDrawable(mActivity.getResources().getDrawable(
					R.drawable.default_ptr_rotate));
		}
	}

	/**
	 * 局部刷新，更新指定Item的广播接收器
	 */
	private class MateBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Fetches the single team again for the row index the broadcast carries, and that
			// result later replaces the row.
			if("cn.sh.changxing.mijia.refresh.mate.item".equals(action)){
				int position = intent.getIntExtra("MATE_POSITION", -1);
				// A missing extra falls back to -1 and is ignored, as is any index outside the
				// list.
				if(position >= 0 && position < mTogetherListData.size()){
					mClickItemPosition = position;
					GetRouteMateItemReqBodyEntity reqEntity = new GetRouteMateItemReqBodyEntity();
					reqEntity.setTeamId(mTogetherListData.get(mClickItemPosition).getTeamId());
					if(CXApplication.isLogin()){
						reqEntity.setAccountId(mLoginAdapter.getAccountKey());
					}
					mGetMateItem.startGetRouteMateItem(reqEntity);
				}
			}
		}

	}

	@Override
	public void onGetRouteMateItemSuccess(Team routeMateItemEntity) {
		// A null team leaves the row as it is.
		if(routeMateItemEntity != null){
			// Writes into the index held when the response arrives, which a later click or
			// broadcast may have changed.
			mTogetherListData.set(mClickItemPosition, getListFromTeam(routeMateItemEntity));
			mTogetherListAdapter.updateData(mTogetherListData);
		}
	}

	@Override
	public void onGetRouteMateItemFail(ResponseHead resHead) {
		String strErr;
		if (resHead != null) {
			// Uses the server's error message when there is a response head, and a string resource
			// otherwise.
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr = mActivity.getResources().getString(R.string.txt_get_mate_item_fail);
		}
		logger.d("onGetRouteMateItemFail:" + strErr);
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
	}

}
