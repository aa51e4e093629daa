/*
 * Shows a paged list of the teams the current user has joined, fetched through GetMineJoinMateList
 * and converted from Team into TogetherUIEntity rows held in mTogetherListData. onCreate wires the
 * views and requests page 1 behind a full-screen spinner. Pulling up at the end of the list
 * requests the next page without the spinner, and each page is appended until the list size equals
 * the server total. Row buttons either join a team through AddUserToTogetherListHttp, then refetch
 * that row and open the private letter screen, or open that screen, the detail screen or the
 * publisher's profile directly. mClickItemPosition and mTogether are shared between the click
 * handlers and the later network callbacks, so a click must set them before those callbacks use
 * them.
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
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDTogetherDetailActivity;
import cn.sh.changxing.mobile.mijia.cloud.mine.GetMineJoinMateList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteMateItem;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteMateItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.AddUserToTogetherListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.AddUserToTogetherListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MyPublishMateRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MyMineJoinMateListResponse;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.adapter.together.TogetherListAdapter;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的结伴
 */
public class MineJoinMateActivity extends BaseActivity implements GetMineJoinMateList.OnGetMineJoinMateListListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener,
		GetRouteMateItem.OnGetRouteMateItemListener {

	private static MyLogger logger = MyLogger
			.getLogger(MineJoinMateActivity.class.getSimpleName());

	/** 返回 */
	private ImageButton mBackButton;

	/** 我加入的结伴列表 */
	private PullToRefreshListView mListView;

	private DialogLoading mProgressDialog;

	/** 适配器 */
	private TogetherListAdapter mAdapter;

	/** 获取我参加的结伴列表接口 */
	private GetMineJoinMateList mGetMineJoinMateList;

	/** 结伴列表数据 */
	private List<TogetherUIEntity> mTogetherListData = new ArrayList<TogetherUIEntity>();

	/** 加载框 动画效果 */
	private AnimationDrawable mAnimationDrawable;
	/** 转圈布局 */
	private RelativeLayout mLoadingLayout;
	/** 网络异常布局 */
	private RelativeLayout mNetworkAnomalyLayout;
	/** 转动图标 */
	private ImageView mLoading;
	/** 列表为空显示 */
	private TextView mJoinMatectListIsNull;
	/**
	 * Made visible only when a response has no teams and nothing has been loaded yet; hidden again
	 * as soon as a non-empty page arrives.
	 */
	private View mEmptyLay;

	/** 每页显示的个数 */
	private int mPageSize = 20;
	/** 页号 */
	private int mPageIndex = 1;
	/** 是否正在刷新 */
	private boolean mIsRefreshing = false;
	/** 是否滑动到底部 */
	private boolean mIsToButtom = false;

	/**
	 * Index into mTogetherListData of the row last acted on, -1 until the first click. It is set
	 * by onItemClick and onClickTogetherBtn, and read by onSuccessAddUserToTogether and
	 * onGetRouteMateItemSuccess to refetch and replace that row.
	 */
	private int mClickItemPosition = -1;
	/**
	 * Entity passed to SDPrivateLetterActivity. Only onClickTogetherBtn sets it, so
	 * toSDPrivateLetterActivity relies on that handler having run first.
	 */
	private TogetherUIEntity mTogether;

	/** 登录接口适配器 */
	private LoginDataAdapter mLoginAdapter;

	/** 获取某条结伴信息 */
	private GetRouteMateItem mGetMateItem;

	/** 控制是否需要显示加载框 */
	private boolean mShowLoading = true;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Views must be found and listeners attached before startGetData, because startLoading
		// uses mAnimationDrawable and the layouts, and the result callbacks write through
		// mAdapter.
		setContentView(R.layout.activity_mine_join_mate);
		getControlObject();
		setControlObject();
		// True marks the first load. A failure then shows the network anomaly layout instead of a
		// toast and leaves mPageIndex unchanged.
		mShowLoading = true;
		startGetData();
	}

	private void getControlObject() {
		mBackButton = (ImageButton) findViewById(R.id.mine_join_mate_tilte_back);
		mListView = (PullToRefreshListView) findViewById(R.id.mine_join_mate_list);
		mJoinMatectListIsNull = (TextView) this.findViewById(R.id.txt_common_content_is_null);
		mEmptyLay = this.findViewById(R.id.ll_join_mate_is_null);
		mGetMineJoinMateList = new GetMineJoinMateList(this);
		mGetMineJoinMateList.setReqResultListener(this);
		// The adapter gets the same list instance that later pages are appended to, so
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new TogetherListAdapter(this, mTogetherListData,
				R.layout.list_view_item_fragment_together);
		mAdapter.setReqResultListener(clickListViewControlsListener);
		mListView.setAdapter(mAdapter);

		mLoginAdapter = new LoginDataAdapter(this);
		mGetMateItem = new GetRouteMateItem();
		mGetMateItem.setReqResultListener(this);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.mine_join_mate_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) findViewById(R.id.mine_join_mate_newwork_anomaly_layout);
		mLoading = (ImageView) findViewById(R.id.common_loading_img);
		// The animation resource must be set as the background before getBackground is cast to
		// AnimationDrawable below.
		mLoading.setBackgroundResource(R.animator.loading);
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
	}

	private void setControlObject() {
		mListView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineJoinMateActivity.this.finish();
			}
		});

		mListView.setOnRefreshListener(MineJoinMateActivity.this);
		// Only a pull from the bottom triggers onRefresh, and it is used solely to load the next
		// page. There is no pull-down reload.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	/**
	 * 开始获取数据
	 */
	private void startGetData() {
		if (mShowLoading) {
			startLoading();
		}
		MyPublishMateRequest request = new MyPublishMateRequest();
		// Page size and index go out as strings. mPageIndex starts at 1 and onRefresh increments
		// it before calling here.
		request.setPageSize(String.valueOf(mPageSize));
		request.setPageIndex(String.valueOf(mPageIndex));
		mGetMineJoinMateList.startGetMineMateList(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's click position is one ahead of the data index: position 1 is the first team,
		// index 0. The adjusted index is stored so a later join can refetch this row.
		mClickItemPosition = position - 1;
		TogetherUIEntity mTogetherUIEntity = mTogetherListData.get(position - 1);

		Intent intent = new Intent();
		intent.setClass(MineJoinMateActivity.this, SDTogetherDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowRouteName", false);
		bundle.putParcelable("togetherDetail", mTogetherUIEntity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onGetMineJoinMateListSuccess(MyMineJoinMateListResponse mineMateList) {
		logger.d("onGetMineReleaseMateListSuccess...");
		Gson gson = new Gson();
		logger.d("mineMateList..." + gson.toJson(mineMateList.getTeamList()));
		// Any response ends both the initial spinner and a pending bottom pull, so paging can
		// resume.
		stopLoading();
		mIsRefreshing = false;
		mListView.onRefreshComplete();
		// 有数据则追加到数据源
		if (mineMateList.getTeamList() != null && !mineMateList.getTeamList().isEmpty()) {
			// Restores the normal footer labels before appending, in case an earlier empty page
			// had switched them to the end text.
			setFooterView(false);
			mEmptyLay.setVisibility(View.GONE);
			for (Team together : mineMateList.getTeamList()) {
				TogetherUIEntity togetherUIEntity = getListFromTeam(together);
				mTogetherListData.add(togetherUIEntity);
			}
			mAdapter.notifyDataSetChanged();

			// 已加载全部数据时显示底部提示
			if (mTogetherListData.size() == Integer.valueOf(mineMateList.getTotal())) {
				setFooterView(true);
			}
		} else {
			// An empty page shows the empty message only if nothing was loaded before. Either way
			// the footer is marked as at the end, so later pulls just close the refresh.
			if (mTogetherListData == null || mTogetherListData.isEmpty()) {
				// 没有数据
				String showText = this.getApplication().getResources()
						.getString(R.string.join_mate_list_is_null);
				mJoinMatectListIsNull.setText(showText);
				mEmptyLay.setVisibility(View.VISIBLE);
			}
			setFooterView(true);
		}
	}

	@Override
	public void onGetMineJoinMateListFail(ResponseHead resHead) {
		logger.d("onGetMineReleaseMateListFail..." + resHead);
		stopLoading();
		// mShowLoading stays false once onRefresh has run, so only a failure of the first request
		// reaches this branch.
		if (mShowLoading) {
			mListView.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		} else {
			mIsRefreshing = false;
			// Rolls back the increment made in onRefresh, so the next pull asks for the same page
			// again.
			mPageIndex--;
			mListView.onRefreshComplete();
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
			} else {
				strErr = "获取我参加的结伴列表失败";
			}
			logger.d("onGetMineReleaseMateListFail:" + strErr);
			Toast.makeText(MineJoinMateActivity.this, strErr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断当前登录用户id是否存在结伴会员列表中
	 * 
	 * @param togetherUserList
	 *            请求接口返回的结伴成员列表
	 * @param currUserId
	 *            当前用户id
	 * @return
	 */
	private String existTogetherUser(List<UserInfo> togetherUserList, String currUserId) {
		// togetherUserList is iterated directly and must be non-null. The returned label is stored
		// as the row's together state and later compared against btn_together_text in
		// onClickTogetherBtn.
		List<String> userList = new ArrayList<String>();
		for (UserInfo userInfo : togetherUserList) {
			userList.add(userInfo.getUserId());
		}

		String togetherMessage;
		if (userList.contains(currUserId)) {
			togetherMessage = getResources().getString(R.string.btn_together_secrecy_message_text);
		} else {
			togetherMessage = getResources().getString(R.string.btn_together_text);
		}
		return togetherMessage;
	}

	/**
	 * 检查该条结伴数据是否可以显示
	 * 
	 * @param publisher
	 *            请求接口返回的结伴成员user
	 * @param currUserId
	 *            当前用户id
	 * @return
	 */
	private byte checkIsShowTeam(UserInfo publisher, String currUserId) {
		byte isShowFlag;
		// Returns 0 when the current user published the team and 1 otherwise. publisher and its
		// user id must be non-null.
		if (publisher.getUserId().equals(currUserId)) {
			isShowFlag = 0;
		} else {
			isShowFlag = 1;
		}
		return isShowFlag;
	}

	/**
	 * 获取本地登录实例然后获取当前用户id
	 * 
	 * @return 当前登录用户id
	 */
	private String getCurrLoginUserId() {
		// A new LoginDataAdapter is created on every call, and getListFromTeam calls this twice
		// for each team.
		LoginDataAdapter adapter = new LoginDataAdapter(this);
		String accountKey = adapter.getAccountKey();
		logger.i("currUserId====" + accountKey);
		return accountKey;
	}

	/**
	 * 结伴点击接口
	 * 
	 * @param together
	 */
	private void addUserToTogether(TogetherUIEntity together) {
		AddUserToTogetherListHttp addUserToTogetherListHttp = new AddUserToTogetherListHttp(this);
		addUserToTogetherListHttp.setReqResultListener(addUserToTogetherListener);

		AddUserToTogetherListRequest request = new AddUserToTogetherListRequest();
		// Only the team id is sent. The outcome arrives on addUserToTogetherListener, which reads
		// mClickItemPosition.
		request.setTeamId(together.getTeamId());
		addUserToTogetherListHttp.start(request);
	}

	private void toSDPrivateLetterActivity() {
		Intent intent = new Intent();
		intent.setClass(MineJoinMateActivity.this, SDPrivateLetterActivity.class);
		// The route name is passed as an empty string.
		intent.putExtra("isMate", true);
		Bundle bundle = new Bundle();
		bundle.putParcelable("togetherDetail", mTogether);
		bundle.putString("routeName", "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 结伴接口侦听器
	 */
	private AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener addUserToTogetherListener = new AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener() {
		@Override
		public void onSuccessAddUserToTogether(String response) {
			logger.i("加入结伴成功，进入私聊界面");
			GetRouteMateItemReqBodyEntity reqEntity = new GetRouteMateItemReqBodyEntity();
			// Refetches the joined team so its row is rebuilt from fresh data. With the user now a
			// member, existTogetherUser gives the private-message label instead of the join label.
			reqEntity.setTeamId(mTogetherListData.get(mClickItemPosition).getTeamId());

			// 当用户已登录时，请求参数必填用户id
			if (CXApplication.isLogin()) {
				reqEntity.setAccountId(mLoginAdapter.getAccountKey());
			}
			mGetMateItem.startGetRouteMateItem(reqEntity);
			// The private letter screen opens straight away, without waiting for the refetch
			// result.
			toSDPrivateLetterActivity();
		}

		@Override
		public void onFailAddUserToTogether(ResponseHead resHead) {
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(MineJoinMateActivity.this, resHead);
			} else {
				strErr = "加入结伴失败，请重新点击结伴按钮";
			}
			logger.d("onFailAddUserToTogether:" + strErr);
			Toast.makeText(MineJoinMateActivity.this, strErr, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 获取某条结伴信息的回调
	 */
	@Override
	public void onGetRouteMateItemSuccess(Team routeMateItemEntity) {
		// A null item leaves the row unchanged. Otherwise the row at mClickItemPosition is
		// replaced in place and handed to the adapter.
		if (routeMateItemEntity != null) {
			mTogetherListData.set(mClickItemPosition, getListFromTeam(routeMateItemEntity));
			mAdapter.updateData(mTogetherListData);
		}
	}

	@Override
	public void onGetRouteMateItemFail(ResponseHead resHead) {
		String strErr;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(MineJoinMateActivity.this, resHead);
		} else {
			// Without a response head, a fixed resource message is shown instead of a
			// server-derived one.
			strErr = getResources().getString(R.string.txt_get_mate_item_fail);
		}
		logger.d("onGetRouteMateItemFail:" + strErr);
		Toast.makeText(MineJoinMateActivity.this, strErr, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 结伴列表项里面的回调
	 */
	private TogetherListAdapter.IOnClickListViewControlsListener clickListViewControlsListener = new TogetherListAdapter.IOnClickListViewControlsListener() {

		@Override
		public void onClickUserInfoIco(TogetherUIEntity together) {
			Intent intent = new Intent(MineJoinMateActivity.this, MemberUserInfoShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("userInfo", together.getPublisher());
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onClickTogetherCommentsBtn(TogetherUIEntity together) {
			Intent intent = new Intent();
			intent.setClass(MineJoinMateActivity.this, SDTogetherDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShowRouteName", false);
			bundle.putParcelable("togetherDetail", together);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/**
		 * 点击加入结伴按钮
		 */
		@Override
		public void onClickTogetherBtn(TogetherUIEntity together, int index) {
			// The adapter supplies a data index directly, so unlike onItemClick no offset is
			// subtracted.
			mClickItemPosition = index;
			mTogether = together;
			// 当前状态为结伴字样表示之后要点击加入结伴按钮
			if (together.getTogetherState().equals(
					MineJoinMateActivity.this.getResources()
							.getString(R.string.btn_together_text))) {
				// The state string is matched against the same resource label that
				// existTogetherUser writes for non-members. Any other label means the user is
				// already a member, so the chat screen opens instead.
				addUserToTogether(together);
			} else {
				// 否则进入私聊界面
				toSDPrivateLetterActivity();
			}
		}

		// Intentionally a no-op: tapping the horizontal image strip does nothing on this screen.
		@Override
		public void onClickTogetherHSV(List<String> list, String selectIndex) {
		}

	};

	/**
	 * 开始加载动画并显示加载布局
	 */
	private void startLoading() {
		// Hides both the list and the anomaly layout, so only the spinner is visible during the
		// first load.
		mAnimationDrawable.start();
		mListView.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止加载动画,显示listview
	 */
	private void stopLoading() {
		// The stop is guarded because stopLoading also runs after paging requests, where the
		// animation was never started.
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		mListView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only bottom pulls act. If a page is already loading, or the end was reached, the pull is
		// just closed. Otherwise the next page is requested without the spinner, so a failure
		// rolls the page index back and shows a toast.
		if (refreshView.isFooterShown()) {
			if (!mIsRefreshing) {
				if (!mIsToButtom) {
					mIsRefreshing = true;
					mPageIndex++;
					mShowLoading = false;
					startGetData();
				} else {
					mListView.onRefreshComplete();
				}

			} else {
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 修改列表底部显示
	 * 
	 * @param isToButtom
	 *            是否滑动到底部
	 */
	private void setFooterView(boolean isToButtom) {
		// true sets mIsToButtom, which makes onRefresh ignore further pulls. All three footer
		// labels become the end text, with no spinner icon. false clears the flag and restores the
		// pull, loading and release labels and the rotating icon.
		if (isToButtom) {
			// 修改到底部布局
			mIsToButtom = true;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(getResources().getString(R.string.is_to_bottom));
			endLabels.setRefreshingLabel(getResources().getString(R.string.is_to_bottom));
			endLabels.setReleaseLabel(getResources().getString(R.string.is_to_bottom));
			endLabels.setLoadingDrawable(null);
			mListView.setShowViewWhileRefreshing(false);
		} else {
			// 修改未到底部布局
			mIsToButtom = false;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh));
			endLabels.setRefreshingLabel(getResources().getString(R.string.loading));
			endLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
			endLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
		}
	}

	/**
	 * 转换列表
	 * 
	 * @param tem
	 * @return
	 */
	private TogetherUIEntity getListFromTeam(Team tem) {
		// Publisher visibility and the join-or-chat label both compare against the current login
		// account. The publish time is converted by DateUtils.computeTime, and the member list is
		// kept alongside the derived label.
		TogetherUIEntity togetherUIEntity = new TogetherUIEntity();
		togetherUIEntity.setTeamId(tem.getTeamId());
		UserInfo userInfo = tem.getUser();
		togetherUIEntity.setPublisher(userInfo);
		togetherUIEntity.setShowTeam(checkIsShowTeam(userInfo, getCurrLoginUserId()));
		togetherUIEntity.setTogetherState(existTogetherUser(tem.getMemberList(),
				getCurrLoginUserId()));
		togetherUIEntity.setRouteStartTime(tem.getStartTime());
		togetherUIEntity.setRouteEndTime(tem.getEndTime());
		togetherUIEntity.setRoutePulishTime(DateUtils.computeTime(tem.getPublishTime()));
		togetherUIEntity.setRouteDescription(tem.getTeamInfo());
		togetherUIEntity.setRouteDescriptionImage(tem.getTeamImageList());
		logger.i("TeamImageList======" + tem.getTeamImageList());
		togetherUIEntity.setMyLoaction(tem.getLocation());
		togetherUIEntity.setRouteCommentaryCount(tem.getCommentCount());
		togetherUIEntity.setMemberList(tem.getMemberList());
		togetherUIEntity.setStatus(tem.getStatus());
		return togetherUIEntity;
	}
}
