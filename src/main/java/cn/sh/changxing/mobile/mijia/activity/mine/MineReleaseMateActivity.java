/*
 * Shows a paged list of the teams returned by the "my published mate" request, and loads further
 * pages when the list is pulled up from its end. onCreate requests page 1 through
 * GetMineReleaseMateList, which answers through onGetMineReleaseMateListSuccess or
 * onGetMineReleaseMateListFail. Each non-empty page is appended to mMyPublishTeamList, the same
 * list the adapter reads. onRefresh raises mPageIndex and asks for the next page; mIsRefreshing
 * blocks overlapping requests, and mIsToButtom, once set, stops further ones. Tapping a row opens
 * its detail screen, and tapping a member avatar inside a row opens that member's profile.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDTogetherDetailActivity;
import cn.sh.changxing.mobile.mijia.adapter.mine.MineReleaseMateAdapter;
import cn.sh.changxing.mobile.mijia.cloud.mine.GetMineReleaseMateList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MyPublishMateRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MineMateListResponse;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的结伴列表.
 */
public class MineReleaseMateActivity extends BaseActivity implements GetMineReleaseMateList.OnGetMineReleaseMateListListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	private final static MyLogger logger = MyLogger.getLogger(MineReleaseMateActivity.class.getSimpleName());
	private ImageButton mBackButton;
	private PullToRefreshListView mListView;
	private RelativeLayout mLoadingLayout;
	private RelativeLayout mNetworkAnomalyLayout;

	private GetRouteOpinionListResBodyEntity mOpinionList;
	/**
	 * The adapter holds this same list, so addAll followed by notifyDataSetChanged is what makes
	 * new rows appear; nothing here clears it, so it only grows.
	 */
	private List<Team> mMyPublishTeamList = new ArrayList<Team>();
	private MineReleaseMateAdapter mAdapter;
	private View mEmptyLay;
	private TextView mReleaseMateListIsNull;// 结伴列表为空的提示文字

	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Teams requested per page. With 20 per page and a total of 45, the list holds 20, then 40,
	 * then 45 after pages 1 to 3.
	 */
	private int mPageSize = 20;
	/**
	 * One-based number of the last page requested. onRefresh raises it before asking, and a failed
	 * load-more lowers it back.
	 */
	private int mPageIndex = 1;

	private boolean getCommentFlag = false;
	private DialogLoading mProgressDialog;
	/**
	 * True while a load-more request is in flight, so a second pull during it only closes the pull
	 * indicator and sends no duplicate request.
	 */
	private boolean mIsRefreshing = false; // 是否正在刷新

	private GetMineReleaseMateList mGetMineReleaseMateList;
	private ImageView mLoading;
	private AnimationDrawable mAnimationDrawable;

	/**
	 * Set by setFooterView once all items have arrived or an empty page came back; while it is
	 * true, pulls are closed at once without a request.
	 */
	private boolean mIsToButtom = false;

	/**
	 * True only for the first page load. It decides whether the full-screen loading view is shown,
	 * and whether a failure replaces the list with the network-error layout or only shows a toast.
	 */
	private boolean mShowLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_release_mate);

		getControlObject();
		setControlObject();

		mShowLoading = true;
		// Page 1 goes out with the loading view shown; the answer comes back through the listener
		// registered in getControlObject.
		startGetData(String.valueOf(mPageIndex));
	}

	private void getControlObject() {
		mBackButton = (ImageButton) findViewById(R.id.mine_release_mate_tilte_back);
		mListView = (PullToRefreshListView) findViewById(R.id.mine_release_mate_list);
		mReleaseMateListIsNull = (TextView) findViewById(R.id.txt_common_content_is_null);
		mEmptyLay = findViewById(R.id.ll_release_mate_is_null);

		mGetMineReleaseMateList = new GetMineReleaseMateList(this);
		mGetMineReleaseMateList.setReqResultListener(this);

		// 设置适配器
		mAdapter = new MineReleaseMateAdapter(this, mMyPublishTeamList);
		// Avatar taps inside a row go to memberUserListener, not to onItemClick.
		mAdapter.setReqResultListener(memberUserListener);
		mListView.setAdapter(mAdapter);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.mine_release_mate_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) findViewById(R.id.mine_release_mate_newwork_anomaly_layout);

		mLoading = (ImageView) findViewById(R.id.common_loading_img);
		mLoading.setBackgroundResource(R.animator.loading);
		// The animation is read back from the background so that startLoading and stopLoading can
		// start and stop it.
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
	}

	private void setControlObject() {
		// 列表项点击事件
		mListView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnRefreshListener(this);
		// Only pulling up from the list's end is enabled, and onRefresh treats that footer pull as
		// a request for the next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	/**
	 * Page index and page size are both sent as strings; this call only starts the request, and
	 * the result arrives on the success or fail callback.
	 */
	private void startGetData(String pageIndex) {
		// 开始获取结伴列表前的准备
		if (mShowLoading) {
			startLoading();
		}

		MyPublishMateRequest myPublishMateRequest = new MyPublishMateRequest();
		myPublishMateRequest.setPageIndex(pageIndex);
		myPublishMateRequest.setPageSize(String.valueOf(mPageSize));

		mGetMineReleaseMateList.startGetMineMateList(myPublishMateRequest);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position counts the pull-to-refresh header row placed before the data, so position 1
		// maps to index 0 of mMyPublishTeamList.
		Team mMyPublishTeamEntity = mMyPublishTeamList.get(position - 1);
		TogetherUIEntity togetherUIEntity = new TogetherUIEntity();
		togetherUIEntity.setTeamId(mMyPublishTeamEntity.getTeamId());
		// The publisher and the user ids compared below are rebuilt from the login data on each
		// call, not read from the team; with both sides taken from the login data, checkIsShowTeam
		// yields 0.
		togetherUIEntity.setPublisher(getCurrLoginUserInfo());
		togetherUIEntity.setShowTeam(checkIsShowTeam(getCurrLoginUserInfo(), getCurrLoginUserInfo().getUserId()));
		// The button label depends on whether the current user's id is among the team's members.
		togetherUIEntity.setTogetherState(existTogetherUser(mMyPublishTeamEntity.getMemberList(), getCurrLoginUserInfo().getUserId()));
		togetherUIEntity.setRouteStartTime(mMyPublishTeamEntity.getStartTime());
		togetherUIEntity.setRouteEndTime(mMyPublishTeamEntity.getEndTime());
		// The publish time passes through DateUtils.computeTime, while the start and end times are
		// copied as they are.
		togetherUIEntity.setRoutePulishTime(DateUtils.computeTime(mMyPublishTeamEntity.getPublishTime()));
		togetherUIEntity.setRouteDescription(mMyPublishTeamEntity.getTeamInfo());
		togetherUIEntity.setRouteDescriptionImage(mMyPublishTeamEntity.getTeamImageList());
		logger.i("TeamImageList======" + mMyPublishTeamEntity.getTeamImageList());
		togetherUIEntity.setMyLoaction(mMyPublishTeamEntity.getLocation());
		togetherUIEntity.setRouteCommentaryCount(mMyPublishTeamEntity.getCommentCount());
		togetherUIEntity.setMemberList(mMyPublishTeamEntity.getMemberList());
		togetherUIEntity.setStatus(mMyPublishTeamEntity.getStatus());
		
		Intent intent = new Intent();
		intent.setClass(this, SDTogetherDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("togetherDetail", togetherUIEntity);
		bundle.putBoolean("isShowRouteName", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onGetMineReleaseMateListSuccess(MineMateListResponse mineMateList) {
		logger.i("onGetMineReleaseMateListSuccess...Total=====" + mineMateList.getTotal());
		// Loading state is cleared first, so the pull indicator closes and a later pull can be
		// served whatever this page held.
		stopLoading();

		mIsRefreshing = false;
		mListView.onRefreshComplete();

		List<Team> list = mineMateList.getTeamList();
		if (list != null && !list.isEmpty()) {
			// Footer labels go back to the pull-to-load state before the check below may switch
			// them to the end state.
			setFooterView(false);
			mEmptyLay.setVisibility(View.GONE);
			mMyPublishTeamList.addAll(mineMateList.getTeamList());
			mAdapter.notifyDataSetChanged();
			// The total arrives as a string and is parsed here. With a total of 45 and pages of
			// 20, the count goes 20, 40, 45, and only that exact match marks the end.
			if (mMyPublishTeamList.size() == Integer.valueOf(mineMateList.getTotal())) {
				setFooterView(true);
			}
		} else {// 结果为空,即没有更多数据
			// An empty page after earlier pages means there is no more data and only shows a
			// toast; an empty first page shows the empty-state text instead. Either way, paging
			// stops below.
			if (mMyPublishTeamList != null && !mMyPublishTeamList.isEmpty()) {
				Toast.makeText(this, getResources().getString(R.string.txt_no_more_mate), Toast.LENGTH_SHORT).show();
			} else {
				String showText = getApplication().getResources().getString(R.string.release_mate_list_is_null);
				mReleaseMateListIsNull.setText(showText);
				mEmptyLay.setVisibility(View.VISIBLE);
			}
			setFooterView(true);
		}
	}

	@Override
	public void onGetMineReleaseMateListFail(ResponseHead resHead) {
		logger.d("onGetMineReleaseMateListFail...");
		stopLoading();

		mIsRefreshing = false;
		mListView.onRefreshComplete();

		// mShowLoading still holds the mode of the request that failed: true for the first page,
		// false for a load-more.
		if (mShowLoading) {
			mListView.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		} else {
			// 加载更多失败,回退页码以便再次加载同一页
			mPageIndex = mPageIndex - 1;
			// Without a response head a fixed message is used; otherwise ErrorMessageUtil turns
			// the head into text.
			String strErr = null;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
			} else {
				strErr = "获取我发布的结伴列表失败";
			}
			logger.d("onGetMineReleaseMateListFail:" + strErr);
			Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 得到当前登录的用户信息
	 * 
	 * @return 当前登录用户
	 */
	private UserInfo getCurrLoginUserInfo() {
		// Each call builds a new UserInfo from the stored login account, holding only its id,
		// nickname and gender.
		LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(this);
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.setUserId(mLoginDataAdapter.getAccountKey());
		mUserInfo.setNickName(mLoginDataAdapter.getAccountNickName());
		mUserInfo.setUserSex(mLoginDataAdapter.getAccountGender());
		return mUserInfo;
	}

	/**
	 * 检查当前结伴是否显示
	 * 
	 * @return 发布者是当前用户时为0,否则为1
	 */
	private byte checkIsShowTeam(UserInfo userInfo, String currUserId) {
		byte isShowFlag;
		// Returns 0 when the ids match and 1 otherwise; equals is called on the user's id, so that
		// id must not be null.
		if (userInfo.getUserId().equals(currUserId)) {
			isShowFlag = 0;
		} else {
			isShowFlag = 1;
		}
		return isShowFlag;
	}

	/**
	 * 判断【我】是否是结伴的用户
	 * 
	 * @param togetherUserList
	 * @param currUserId
	 * @return 对应的结伴按钮文字
	 */
	private String existTogetherUser(List<UserInfo> togetherUserList, String currUserId) {
		String isJoinedTogether;
		List<String> userList = new ArrayList<String>();
		// Member ids are gathered so that contains compares them by string equality; the member
		// list must not be null.
		for (UserInfo userInfo : togetherUserList) {
			userList.add(userInfo.getUserId());
		}
		if (userList.contains(currUserId)) {
			isJoinedTogether = getResources().getString(R.string.btn_together_secrecy_message_text);
		} else {
			isJoinedTogether = getResources().getString(R.string.btn_together_text);
		}
		return isJoinedTogether;
	}

	private void startLoading() {
		// Hides both the list and the network-error layout, so only the spinner is visible.
		mAnimationDrawable.start();
		mListView.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	private void stopLoading() {
		// stop is skipped when the animation is not running, as on a load-more, where startLoading
		// was never called.
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		// The network-error layout is left as it is; when the first page fails,
		// onGetMineReleaseMateListFail hides the list again after this call.
		mListView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only a footer pull loads more. mIsRefreshing guards against a second request and
		// mIsToButtom against asking past the end; in both cases the indicator is closed straight
		// away.
		if (refreshView.isFooterShown()) // 加载更多
		{
			if (!mIsRefreshing) {
				if (!mIsToButtom) {

					mIsRefreshing = true;
					// The page index moves first. After page 2 this requests page 3, and if that
					// fails, onGetMineReleaseMateListFail lowers it back to 2.
					mPageIndex = mPageIndex + 1;

					// From here on, failures are shown as toasts and the list stays visible.
					mShowLoading = false;
					startGetData(String.valueOf(mPageIndex));
				} else {
					mListView.onRefreshComplete();
				}

			} else {
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 设置上拉加载的底部显示方式(是否已到最底部).
	 */
	private void setFooterView(boolean isToButtom) {
		// The end state puts the same end-of-list text on pull, refreshing and release, drops the
		// spinner image and hides the loading view while refreshing; the other branch restores the
		// normal texts and the rotate image.
		if (isToButtom) {
			mIsToButtom = true;
			// getLoadingLayoutProxy(false, true) selects only the footer labels and leaves the
			// header's alone.
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(getResources().getString(R.string.is_to_bottom));// 上拉时显示文字
			endLabels.setRefreshingLabel(getResources().getString(R.string.is_to_bottom));// 加载中显示文字
			endLabels.setReleaseLabel(getResources().getString(R.string.is_to_bottom));// 上拉加载的释放显示文字
			endLabels.setLoadingDrawable(null);// 上拉加载的图片显示
			mListView.setShowViewWhileRefreshing(false);
		} else {
			mIsToButtom = false;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh));// 上拉时显示文字
			endLabels.setRefreshingLabel(getResources().getString(R.string.loading));// 加载中显示文字
			endLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 上拉加载的释放显示文字
			endLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));// 上拉加载的图片显示
		}
	}

	/**
	 * Opens the profile screen of the member whose avatar was tapped in a row, passing the
	 * UserInfo as a Parcelable under the key userInfo.
	 */
	private MineReleaseMateAdapter.IOnClickMemberUserListener memberUserListener = new MineReleaseMateAdapter.IOnClickMemberUserListener() {

		@Override
		public void onClickUserInfoIco(UserInfo memberUser) {
			logger.i("选择的结伴用户为====="+memberUser.getUserId()+"====username==="+memberUser.getNickName());
			Intent intent = new Intent(MineReleaseMateActivity.this, MemberUserInfoShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("userInfo", memberUser);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
}
