/*
 * Lists the teams returned for one user, whose UserInfo arrives in the "userinfo" argument, and
 * loads them twenty at a time. onViewCreated wires the list and its adapter, starts the loading
 * animation and requests the first page. Each success callback turns the server's team entries
 * into TogetherUIEntity rows and appends them to mTogetherListData, and scrolling to the last row
 * while idle asks for the next page. The page number comes from how many rows are already held,
 * and isLoading and isHasMore decide whether another request goes out. Row taps open the detail
 * screen, and the join button sends a join request whose success opens the private letter screen
 * for the team stored in mUITogether.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving.my;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDTogetherDetailActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberPublishMateTeamEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.AddUserToTogetherListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetMemberPublishTeam;
import cn.sh.changxing.mobile.mijia.cloud.together.request.AddUserToTogetherListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MemberPublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MemberPublishMateResponse;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.adapter.together.TeamForUserAdapter;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的窗口
 * 
 */
public class SDMyADDInTeamFragment extends BaseFragment implements GetMemberPublishTeam.IOnRespReceiveMemberPublishTeamListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final MyLogger logger = MyLogger.getLogger(SDMyADDInTeamFragment.class
			.getSimpleName());

	private ListView mLvMyPublishTeam;
	private TextView emptyView;

	/**
	 * Backing list shared with TeamForUserAdapter. Rows are only ever appended, and its size
	 * drives getPageIndex and the empty view.
	 */
	private List<TogetherUIEntity> mTogetherListData = new ArrayList<TogetherUIEntity>();
	private TeamForUserAdapter mTogetherListAdapter;

	private String mUserId;
	private UserInfo mUserInfo;

	private RelativeLayout mLoadingLayout, mNetworkAnomalyLayout;
	private ImageView mLoading;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * The row last acted on. The join success callback reads it, so it has to be set before
	 * addUserToTogether sends the request.
	 */
	private TogetherUIEntity mUITogether;
	private String mRouteName;
	/**
	 * Sent to the server as the page size, and also the threshold for a full page in
	 * onSuccessMemberPublishTeam.
	 */
	private int pageSize = 20;
	
	private TeamForUserAdapter.IOnClickListViewControlsListener listener = new TeamForUserAdapter.IOnClickListViewControlsListener() {

		@Override
		public void onClickTogetherBtn(TogetherUIEntity togetherUIEntity) {
			// The row is stored before the request because the success callback receives only a
			// content string and must still know which team was joined.
			mUITogether = togetherUIEntity;
			addUserToTogether(togetherUIEntity);
		}

		@Override
		public void onClickTogetherCommentsBtn(TogetherUIEntity togetherUIEntity) {
			mUITogether = togetherUIEntity;
			Intent intent = new Intent();
			intent.setClass(getActivity(), SDTogetherDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("togetherDetail", togetherUIEntity);
			bundle.putString("routeName", mRouteName);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

		@Override
		public void onClickTogetherHSV(String memberId) {
		}

		@Override
		public void onClickUserInfoIco(TogetherUIEntity togetherUIEntity) {
			mUITogether = togetherUIEntity;
		}

		@Override
		public void onClickDetail(TogetherUIEntity togetherUIEntity) {
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sd_my_publish_team, container, false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments must hold a UserInfo parcelable under "userinfo"; its id decides whose
		// teams are requested.
		mUserInfo = (UserInfo) getArguments().getParcelable("userinfo");
		mUserId = mUserInfo.getUserId();

		mLvMyPublishTeam = (ListView) getView().findViewById(R.id.lv_sd_my_publish_team);
		emptyView = (TextView) getView().findViewById(R.id.lv_sd_my_publish_team_empty);
		mTogetherListAdapter = new TeamForUserAdapter(getActivity(), mTogetherListData,R.layout.list_view_item_fragment_user_together);
		mTogetherListAdapter.setReqResultListener(listener);
		mLvMyPublishTeam.setAdapter(mTogetherListAdapter);
		mLvMyPublishTeam.setOnItemClickListener(this);
		mLvMyPublishTeam.setOnScrollListener(this);
		mLoadingLayout = (RelativeLayout) view.findViewById(R.id.lv_sd_my_publish_team_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) view
				.findViewById(R.id.lv_sd_my_publish_team_newwork_anomaly_layout);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		// The loading layout is shown and the anomaly layout hidden before the first request; both
		// result callbacks hide the loading layout and stop the animation.
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoading = (ImageView) view.findViewById(R.id.common_loading_img);
		mLoading.setBackgroundResource(R.animator.loading);
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
		mAnimationDrawable.start();
		getPublishTeamList();
	}
	
	private void getPublishTeamList() {
		// The page index and page size travel in the request as strings.
		getmemberPublishTeam(mUserId, String.valueOf(getPageIndex()), String.valueOf(pageSize));
	}

	private void getmemberPublishTeam(String memberId, String pageIndex, String pageSize) {
		GetMemberPublishTeam memberPublishTeamHttp = new GetMemberPublishTeam(getActivity(), this);
		MemberPublishTeamRequest request = new MemberPublishTeamRequest();
		request.setMemberId(memberId);
		request.setPageIndex(pageIndex);
		request.setPageSize(pageSize);
		memberPublishTeamHttp.start(request);
	}

	@Override
	public void onSuccessMemberPublishTeam(final MemberPublishMateResponse memberPublishTeamResponse) {
		// Cleared before the isAdded check, so a later scroll to the end can request again even if
		// this response arrives after detach.
		isLoading = false;
		if (isAdded()) {
			List<MemberPublishMateTeamEntity> teamList = memberPublishTeamResponse.getTeamList();
			// A null or empty page shows the failure toast and stops further paging, whether it is
			// the first page or a later one.
			if (teamList == null || teamList.isEmpty()) {
				Toast.makeText(getActivity(), "获取结伴失败，请稍后重试", Toast.LENGTH_LONG).show();
				isHasMore = false;
			} else {
				for (MemberPublishMateTeamEntity team : teamList) {
					TogetherUIEntity togetherUIEntity = new TogetherUIEntity();
					togetherUIEntity.setTeamId(team.getTeamId());
					UserInfo userInfo = team.getPublisherId();
					togetherUIEntity.setPublisher(userInfo);
					// The button text for each row depends on whether the logged-in account key
					// appears among that team's member ids.
					togetherUIEntity.setTogetherState(existTogetherUser(team.getMemberList(),
							getCurrLoginUserId()));
					togetherUIEntity.setRouteStartTime(team.getStartTime());
					togetherUIEntity.setRouteEndTime(team.getEndTime());
					togetherUIEntity.setRoutePulishTime(team.getPublishTime());
					togetherUIEntity.setRouteDescription(team.getTeamInfo());
					togetherUIEntity.setMyLoaction(team.getLocation());
					togetherUIEntity.setRouteCommentaryCount(team.getCommentCount());
					togetherUIEntity.setMemberList(team.getMemberList());
					togetherUIEntity.setStatus(team.getStatus());
					mTogetherListData.add(togetherUIEntity);
				}
				// A full page means more may follow. A shorter page
				// marks the end of the list.
				if (teamList.size() >= pageSize) {
					isHasMore = true;
				} else {
					isHasMore = false;
				}
			}
			// The empty view is decided by the total number of rows held, not by the size of this
			// page.
			mTogetherListAdapter.notifyDataSetChanged();
			if (isAdded()) {
				mLoadingLayout.setVisibility(View.GONE);
				mAnimationDrawable.stop();
				if (mTogetherListData.size() == 0) {
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							emptyView.setVisibility(View.VISIBLE);
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							emptyView.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	}
	
	@Override
	public void onFailMemberPublishTeam(ResponseHead response) {
		isLoading = false;
		if (isAdded()) {
			mLoadingLayout.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			// The anomaly layout appears only when nothing has been loaded yet, so a failed later
			// page leaves the rows already shown on screen.
			if (mTogetherListData == null || mTogetherListData.size() == 0) {
				mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
			}
		}
		if (!isAdded()) {
			return;
		}
		String strErr;
		// Uses the error text derived from the response head when one is given, and a fixed
		// message otherwise.
		if (response != null) {
			strErr = ErrorMessageUtil.getErrorMsg(getActivity(), response);
		} else {
			strErr = "获取结伴失败，请稍后重试";
		}
		logger.d("onFailAddUserToTogether:" + strErr);
		Toast.makeText(getActivity(), strErr, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取当前登录用户的USER ID
	 */
	private String getCurrLoginUserId() {
		LoginDataAdapter adapter = new LoginDataAdapter(getActivity());
		// This stored account key is compared with the members' user ids in existTogetherUser, so
		// the two need to use the same id form for a match.
		String accountKey = adapter.getAccountKey();
		logger.i("currUserId====" + accountKey);
		return accountKey;
	}

	/**
	 * 判断结伴列表中当前登录用户是否在其中，返回对应的按钮文字
	 */
	private String existTogetherUser(List<UserInfo> togetherUserList, String currUserId) {
		String togetherMessage = null;
		// Member ids are gathered so that contains can test membership by string equality; a
		// duplicate id does not change the result.
		List<String> userList = new ArrayList<String>();
		for (UserInfo userInfo : togetherUserList) {
			userList.add(userInfo.getUserId());
		}
		if (userList.contains(currUserId)) {
			togetherMessage = mActivity.getResources().getString(R.string.btn_together_secrecy_message_text);
		} else {
			togetherMessage = mActivity.getResources().getString(R.string.btn_together_text);
		}
		return togetherMessage;
	}
	
	/**
	 * 加入结伴
	 */
	private void addUserToTogether(TogetherUIEntity together) {
		AddUserToTogetherListHttp addUserToTogetherListHttp = new AddUserToTogetherListHttp(getActivity());
		addUserToTogetherListHttp.setReqResultListener(addUserToTogetherListener);
		AddUserToTogetherListRequest request = new AddUserToTogetherListRequest();
		request.setTeamId(together.getTeamId());
		addUserToTogetherListHttp.start(request);
	}
	
	/**
	 * 加入结伴回调
	 */
	private AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener addUserToTogetherListener = new AddUserToTogetherListHttp.IOnRespReceiveAddUserToTogetherListener() {

		@Override
		public void onSuccessAddUserToTogether(String content) {
			// Opens the private letter screen for mUITogether, the team whose join button was
			// pressed last.
			Intent intent = new Intent();
			intent.setClass(getActivity(), SDPrivateLetterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("togetherDetail", mUITogether);
			bundle.putString("routeName", mRouteName);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onFailAddUserToTogether(ResponseHead response) {
			String strErr;
			if (response != null) {
				strErr = ErrorMessageUtil.getErrorMsg(getActivity(), response);
			} else {
				strErr = "加入结伴失败，请重新点击结伴按钮";
			}
			logger.d("onFailAddUserToTogether:" + strErr);
			Toast.makeText(getActivity(), strErr, Toast.LENGTH_SHORT).show();
	    }
	};
	
	private int visibleLastIndex = 0; // 最后的可视项索引
	private boolean isLoading = false; // 是否正在加载
	/**
	 * Starts true so the first scroll to the end may request a page; after that only
	 * onSuccessMemberPublishTeam changes it.
	 */
	private boolean isHasMore = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, if the first visible row is 15 and 6 rows are visible, the last visible
		// index is 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mLvMyPublishTeam.getCount() - 1;

		// A page is requested only when scrolling stops with the last row in view: with 21 rows,
		// itemsLastIndex is 20, which matches the example in onScroll. isLoading is set before
		// isHasMore is checked and is cleared only in the success or failure callback.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
			logger.d("--------------加载下一页数据------------------------");
			if (!isLoading) {
				isLoading = true;
				if (isHasMore) {
					getPublishTeamList();
				}
			}
		}
	}

	/**
	 * 根据当前列表中的item数量计算出分页请求服务器的页码
	 * 
	 * @return 当前请求服务器页码
	 */
	private int getPageIndex() {
		int pageIndex = 1;
		int tempPage;
		if (mTogetherListData != null) {
			int lvSize = mTogetherListData.size();
			// Integer division of the rows held by pageSize, plus one: 0 rows gives page 1, 25
			// rows gives page 2 and 40 rows gives page 3.
			tempPage = lvSize / pageSize;
			pageIndex = tempPage + 1;
		}
		return pageIndex;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as the index into mTogetherListData, so the list's rows must
		// match that list one to one.
		mUITogether = mTogetherListData.get(position);
		startTogetherDetailActivity(mUITogether);
	}
	
	private void startTogetherDetailActivity(TogetherUIEntity togetherUIEntity) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SDTogetherDetailActivity.class);
		Bundle bundle = new Bundle();
		// A row tap opens the detail screen with the route name hidden and empty, unlike the
		// comments button, which passes mRouteName.
		bundle.putBoolean("isShowRouteName", false);
		bundle.putParcelable("togetherDetail", togetherUIEntity);
		bundle.putString("routeName", "");
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
	
}
