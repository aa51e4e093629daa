/*
 * Lists self-driving routes from the cloud in a pull-to-refresh list, ten per page, with the next
 * page loaded by pulling from the list's end. Destination and day-range filters arrive through
 * confirm and cancel broadcasts registered in onActivityCreated. Each filter change, like
 * updateArguments, resets paging and reloads from page 1. startGetData builds a request from the
 * current filters and page, and onGetRouteListSuccess wraps each route, appends it to mDataList
 * and refreshes the adapter. A failed full load shows a network-error layout, while a failed pull
 * shows a toast and rolls the page back.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDPersonalAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteListImageInfo;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SDPersonalFragment extends BaseFragment implements AdapterView.OnItemClickListener, GetRouteList.OnGetRoutesListener, PullToRefreshBase.OnRefreshListener
{
	private static MyLogger logger = MyLogger.getLogger(SDPersonalFragment.class.getSimpleName());

	private PullToRefreshListView mListView;

	private ImageView mStickButton;

	private RelativeLayout mLoadingLayout;
	private RelativeLayout mNetworkAnomalyLayout;
	private ImageView mLoading;
	private AnimationDrawable mAnimationDrawable;

	private DialogLoading mProgressDialog;

	private int mPageIndex = 1;
	private final int mPageSize = 10;

	private GetRouteList mGetRouteList;

	private List<RouteListImageInfo> mDataList;

	private SDPersonalAdapter mAdapter;

	private int ACTION_UPDATE_PIC = 0;

	private PersonalRouteReceiver mReceiver;

	private boolean mIsFoot = false;

	private int mFootRefreshedIndex = 0;

	/**
	 * Current destination filter; an empty value means no destination is sent.
	 */
	private String mStrWhere = "";

	/**
	 * Lower and upper day limits of the filter; each is sent only when non-empty.
	 */
	private String mMinDay = "";

	private String mMaxDay = "";

	/**
	 * Passed to the adapter and decides where the view jumps after page 1; true for initial and
	 * cancel loads, false after a confirmed filter, and carried unchanged into pull loads.
	 */
	private boolean mInitFlag = true;

	/**
	 * True for full reloads and false for pull loads; it decides whether startGetData shows the
	 * full-screen spinner and how onGetRouteListFail reports.
	 */
	private boolean mShowLoading = true;

	/**
	 * Set while a pull request is running, so another pull only ends the refresh state.
	 */
	private boolean mIsRefreshing = false;

	/**
	 * Set by setFooterView once no more pages remain; pulls then finish at once without a request.
	 */
	private boolean mIsToButtom = false;

	/**
	 * Confirm copies the three filter extras and reloads with the init flag false; cancel clears
	 * the filters and reloads with it true. Both reset paging first.
	 */
	class PersonalRouteReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (null == intent)
			{
				return;
			}

			String action = intent.getAction();

			if ("cn.sh.cx.mijia.personal.confirm".equals(action))
			{
				mStrWhere = intent.getStringExtra("GO_WHERE");
				mMinDay = intent.getStringExtra("GO_MIN_TIME");
				mMaxDay = intent.getStringExtra("GO_MAX_TIME");
				resetData();
				// Restored because an earlier pull load may have cleared it, and a filter change
				// is a full reload.
				mShowLoading = true;
				startGetData(mStrWhere, mMinDay, mMaxDay, false);
			}
			else if ("cn.sh.cx.mijia.personal.cancel".equals(action))
			{
				resetData();
				mShowLoading = true;
				mStrWhere = "";
				mMinDay = "";
				mMaxDay = "";
				startGetData(mStrWhere, mMinDay, mMaxDay, true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_sd_personal, container, false);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A receiver from an earlier creation is unregistered before initView builds a new one.
		if (mReceiver != null)
		{
			mActivity.unregisterReceiver(mReceiver);
		}
		initView();
		registBroadCast();
		// resetData uses mDataList, which initView creates, so initView must run first.
		resetData();
		mShowLoading = true;
		startGetData(mStrWhere, mMinDay, mMaxDay, true);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Pairs with the registration made in onActivityCreated.
		mActivity.unregisterReceiver(mReceiver);
		mReceiver = null;
	}

	private void initView()
	{
		View view = getView();

		mListView = (PullToRefreshListView) view.findViewById(R.id.personal_listview);

		mLoadingLayout = (RelativeLayout) view.findViewById(R.id.personal_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) view.findViewById(R.id.personal_newwork_anomaly_layout);
		mLoading = (ImageView) view.findViewById(R.id.common_loading_img);
		mLoading.setBackgroundResource(R.animator.loading);
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
		mStickButton = (ImageView) view.findViewById(R.id.personal_stick);

		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				logger.d("滑动松开位置：" + ((ListView) mListView.getRefreshableView()).getFirstVisiblePosition());
				// The stick button stays hidden while the first visible row is below 5 and shows
				// from row 5 on; this is checked only when the scroll state changes.
				if (((ListView) mListView.getRefreshableView()).getFirstVisiblePosition() < 5)
				{
					mStickButton.setVisibility(View.GONE);
				}
				else
				{
					mStickButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		// Only a pull from the end triggers onRefresh, and that pull means "load the next page".
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mGetRouteList = new GetRouteList();
		mGetRouteList.setReqResultListener(this);

		mDataList = new ArrayList<RouteListImageInfo>();
		mReceiver = new PersonalRouteReceiver();

		// Jumps back to the first row and hides the button again.
		mStickButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ListView) mListView.getRefreshableView()).setSelection(0);
				mStickButton.setVisibility(View.GONE);
			}
		});
	}

	private void registBroadCast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.cx.mijia.personal.confirm");
		filter.addAction("cn.sh.cx.mijia.personal.cancel");

		mActivity.registerReceiver(mReceiver, filter);
	}

	private void startGetData(String strWhere, String minDay, String maxDay, boolean initFlag)
	{
		// The spinner replaces the list only for full reloads, so a pull load keeps the list on
		// screen.
		if (mShowLoading)
			startLoading();

		mInitFlag = initFlag;

		GetRouteListReqBodyEntity entity = new GetRouteListReqBodyEntity();

		// Page size and index are always sent, e.g. "10" and "3" for the third page.
		if (StringUtils.isNotEmpty(strWhere))
		{
			entity.setDestination(strWhere);
		}
		if (StringUtils.isNotEmpty(minDay))
		{
			entity.setRouteDurationMin(minDay);
		}
		if (StringUtils.isNotEmpty(maxDay))
		{
			entity.setRouteDurationMax(maxDay);
		}

		entity.setPageSize(String.valueOf(mPageSize));
		entity.setPageIndex(String.valueOf(mPageIndex));
		mGetRouteList.startGetRouteList(entity);
	}

	private void resetData()
	{
		mPageIndex = 1;
		// The old list is emptied before a new empty list replaces it.
		mDataList.clear();
		mDataList = new ArrayList<RouteListImageInfo>();
		mIsFoot = false;
		mFootRefreshedIndex = 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onGetRouteListSuccess(final GetRouteListResBodyEntity routeListEntity)
	{
		logger.d("onGetRouteListSuccess...");
		stopLoading();
		mIsRefreshing = false;
		mListView.onRefreshComplete();

		// With no routes in the reply, the adapter receives the current list unchanged and the
		// footer switches to the bottom state.
		if (null == routeListEntity || 0 == routeListEntity.getRouteList().size())
		{
			if (mAdapter == null)
			{
				mAdapter = new SDPersonalAdapter(mActivity, mDataList, mInitFlag);
				mListView.setAdapter(mAdapter);
			}
			else
			{
				mAdapter.updateData(mDataList, mInitFlag);
			}

			setFooterView(true);
		}
		else
		{
			// The footer goes back to pull labels first; the total check below may set it to the
			// bottom state again.
			setFooterView(false);

			for (int i = 0; i < routeListEntity.getRouteList().size(); i++)
			{
				RouteListImageInfo imageInfo = new RouteListImageInfo();

				// Each route is wrapped together with its cover id for the adapter.
				imageInfo.imagId = ((RouteEntity) routeListEntity.getRouteList().get(i)).getRouteCoverId();

				imageInfo.routeEntity = (RouteEntity) routeListEntity.getRouteList().get(i);

				mDataList.add(imageInfo);
			}

			if (null == mDataList || 0 == mDataList.size())
			{
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.txt_get_personal_route_null),
						Toast.LENGTH_SHORT).show();
			}

			// The total arrives as a string; a value that is not a number makes Integer.valueOf
			// throw. E.g. a total of "23" is reached after pages of 10, 10 and 3, and the footer
			// then shows the bottom state.
			if (mDataList.size() == Integer.valueOf(routeListEntity.getTotal()))
			{
				setFooterView(true);
			}

			if (mAdapter == null)
			{
				mAdapter = new SDPersonalAdapter(mActivity, mDataList, mInitFlag);
				mListView.setAdapter(mAdapter);
			}
			else
			{
				mAdapter.updateData(mDataList, mInitFlag);
			}

			// After the first page of an initial load the view jumps to row 1; after the first page
			// of a filtered load it jumps to row 2.
			if (mInitFlag)
			{
				if (mPageIndex == 1)
				{
					mListView.getRefreshableView().setSelection(1);
				}
			}
			else if (mPageIndex == 1)
			{
				mListView.getRefreshableView().setSelection(2);
			}
		}

		// The same threshold of 5 as in the scroll listener, applied again because the selection
		// may just have moved.
		if (mListView.getRefreshableView().getFirstVisiblePosition() < 5)
		{
			mStickButton.setVisibility(View.GONE);
		}
		else
		{
			mStickButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onGetRouteListFail(ResponseHead resHead)
	{
		stopLoading();
		mIsRefreshing = false;
		mListView.onRefreshComplete();

		// A failed full reload replaces the list with the network-error layout; a failed pull
		// keeps the list, shows a toast and steps the page back.
		if (mShowLoading)
		{
			mListView.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			String strErr = "";
			if (resHead != null)
			{
				strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
			}
			else
			{
				strErr = mActivity.getResources().getString(R.string.txt_get_route_fail);
			}

			mPageIndex--;
			logger.d("onGetRouteListFail" + strErr);
			Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the animation and shows the loading layout in place of the list and the error layout.
	 */
	private void startLoading()
	{
		mAnimationDrawable.start();
		mListView.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Brings the list back and hides the loading layout; the error layout is left as it is.
	 */
	private void stopLoading()
	{
		if (mAnimationDrawable.isRunning())
		{
			mAnimationDrawable.stop();
		}

		mListView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		// Only pulls shown at the footer act. Every path that sends no request calls
		// onRefreshComplete, so the refreshing state still ends.
		if (refreshView.isFooterShown())
		{
			if (!mIsRefreshing)
			{
				if (!mIsToButtom)
				{
				mIsRefreshing = true;
				// The page number goes up before the request and goes back down on failure,
				// so the next pull asks for the same page again.
				mPageIndex++;
				mShowLoading = false;
				startGetData(mStrWhere, mMinDay, mMaxDay, mInitFlag);
			}
				else
				{
					mListView.onRefreshComplete();
				}
			}
			else
			{
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * true sets all three end labels to the bottom text, removes the icon and stops the footer
	 * from showing during refresh; false restores the pull, loading and release labels and the
	 * rotate icon.
	 */
	private void setFooterView(boolean isToButtom)
	{
		if (isToButtom)
		{
			mIsToButtom = true;
			
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity.getResources().getString(R.string.is_to_bottom));
			endLabels.setRefreshingLabel(mActivity.getResources().getString(R.string.is_to_bottom));
			endLabels.setReleaseLabel(mActivity.getResources().getString(R.string.is_to_bottom));
			endLabels.setLoadingDrawable(null);

			mListView.setShowViewWhileRefreshing(false);
		}
		else
		{
			mIsToButtom = false;
			
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity.getResources().getString(R.string.pull_to_refresh));
			endLabels.setRefreshingLabel(mActivity.getResources().getString(R.string.loading));
			endLabels.setReleaseLabel(mActivity.getResources().getString(R.string.release_to_refresh));
			endLabels.setLoadingDrawable(mActivity.getResources().getDrawable(R.drawable.default_ptr_rotate));
		}
	}
	
	@Override
	public void updateArguments(Bundle data)
	{
		super.updateArguments(data);
		// Reloads only while attached, keeping the current filter values but restarting at page 1
		// with the init flag true.
		if (isAdded())
		{
			resetData();
			mShowLoading = true;
			startGetData(mStrWhere, mMinDay, mMaxDay, true);
		}
	}
}
