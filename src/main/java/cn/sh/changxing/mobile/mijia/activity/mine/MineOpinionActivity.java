/*
 * Shows a paged list of opinion entries, ten per page, in a list that loads more when pulled up
 * from the bottom, switching between a loading screen, an empty view and a network-error view by
 * visibility. onCreate looks up views, wires listeners, registers a receiver and requests page 1.
 * Each bottom pull raises mPageIndex and requests the next page, and every reply is merged into
 * mOpinionList, skipping ids already held in mOpinionIdSet, before the adapter is refreshed.
 * mShowLoading separates full-screen loads from paging loads and decides how a failure is shown.
 * Broadcasts either reset everything and reload page 1, or refetch one entry by its list position
 * and swap it in place.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteOpinionDetailActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteReleaseOpinionActivity;
import cn.sh.changxing.mobile.mijia.adapter.mine.MineOpinionAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteOpinionItem;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteOpinionList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我的热点信息列表
 * 
 */
public class MineOpinionActivity extends BaseActivity implements
		GetRouteOpinionList.OnGetRouteOpinionListListener,
		GetRouteOpinionItem.OnGetRouteOpinionItemListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private static MyLogger logger = MyLogger
			.getLogger(MineOpinionActivity.class.getSimpleName());

	/** 控件 */
	/** 列表对象 */
	private PullToRefreshListView mListView;
	/** 适配器 */
	private MineOpinionAdapter mAdapter;
	/** 列表数据 */
	private List<OpinionEntity> mOpinionList;
	/** 数据获取对象 */
	private GetRouteOpinionList mGetOpinionList;
	/** 数据获取对象 */
	private GetRouteOpinionItem mGetOpinionItem;
	/** 热点信息id */
	private Set<String> mOpinionIdSet;
	/** 广播对象 */
	private OpinionBroadcastReceiver mReceiver;
	/** 无标记空布局 */
	private View mEmptyLay;
	/** 无标记数据文本内容 */
	private TextView mNoDataView;
	/** 发布热点按钮 */
	private ImageButton mReleaseButton;
	/** 返回 */
	private ImageButton mBackButton;
	/** 列表页面布局 */
	private RelativeLayout mListLayout;
	/** 正在加载布局 */
	private RelativeLayout mLoadingLayout;
	/** 网络异常布局 */
	private RelativeLayout mNetworkAnomalyLayout;
	/** 进度条 */
	private ImageView mLoading;
	/** 动画 */
	private AnimationDrawable mAnimationDrawable;
	/** 数据 */
	/** 用户信息适配器 */
	private LoginDataAdapter mLoginAdapter;
	/** 每页显示记录数 */
	private final int mPageSize = 10;
	/** 当前页码，开始为1 */
	private int mPageIndex = 1;
	/** 点击列表项位置 */
	private int mClickItemPosition = -1;
	/** 是否正在刷新 */
	private boolean mIsRefreshing = false;
	/** 是否以及跳转到了列表最底端 */
	private boolean mIsToButtom = false;
	/** 显示加载进度条参数,如果返回false,则不显示,否则显示 */
	private boolean mShowLoading = true;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// The order of the calls below matters: the layout must exist before getControlObject
		// looks up views and creates the receiver, registBroadcast needs that receiver, and
		// startGetData needs the request object and the loading views.
		setContentView(R.layout.activity_mine_opinion);

		// 获取控件对象
		getControlObject();

		// 设置控件
		setControlObject();

		// 注册广播
		registBroadcast();

		// 显示加载进度条
		mShowLoading = true;

		// 开始获取数据
		startGetData();
	}
	
	/* 
	 * @see cn.sh.changxing.mobile.mijia.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Location updates run only while this screen is in the foreground; onPause stops what
		// this starts.
		CXApplication.getInstance().startLocation();
	}
	
	/* 
	 * @see cn.sh.changxing.mobile.mijia.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		CXApplication.getInstance().stopLocation();
	}

	/*
	 * @see
	 * cn.sh.changxing.mobile.mijia.BaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// mReceiver is created in getControlObject, so it is non-null once onCreate has got
			// that far; the check covers destruction before then.
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 注册广播
	 * 
	 */
	private void registBroadcast() {
		// The two actions, a successful release and a single-item refresh, are told apart in
		// OpinionBroadcastReceiver.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.changxing.mijia.release.opinion.success");
		filter.addAction("cn.sh.changxing.mijia.refresh.opinion.item");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 获取控件对象
	 * 
	 */
	private void getControlObject() {
		mBackButton = (ImageButton) findViewById(R.id.mine_opinion_tilte_back);
		mReleaseButton = (ImageButton) findViewById(R.id.mine_release_opinion);
		mListView = (PullToRefreshListView) findViewById(R.id.mine_opinion_list);
		mNoDataView = (TextView) findViewById(R.id.txt_common_content_is_null);
		mEmptyLay = findViewById(R.id.mine_opinion_is_null);
		mListView.setOnRefreshListener(this);
		// Only a pull from the end calls onRefresh, so the list can load more pages but has no
		// pull-down reload.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mGetOpinionList = new GetRouteOpinionList();
		// Both request objects report back to this activity through the listener interfaces it
		// implements, so replies arrive in the onGet...Success and onGet...Fail methods below.
		mGetOpinionList.setReqResultListener(this);
		mGetOpinionItem = new GetRouteOpinionItem();
		mGetOpinionItem.setReqResultListener(this);
		mOpinionList = new ArrayList<OpinionEntity>();
		mOpinionIdSet = new HashSet<String>();
		mLoginAdapter = new LoginDataAdapter(this);
		mReceiver = new OpinionBroadcastReceiver();
		mListLayout = (RelativeLayout) findViewById(R.id.mine_opinion_layout);
		mLoadingLayout = (RelativeLayout) findViewById(R.id.mine_opinion_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) findViewById(R.id.mine_opinion_newwork_anomaly_layout);
		mLoading = (ImageView) findViewById(R.id.common_loading_img);
		// The animation frames come from the resource set as the background, so the background is
		// cast to AnimationDrawable for startLoading and stopLoading to run and halt it.
		mLoading.setBackgroundResource(R.animator.loading);
		mAnimationDrawable = (AnimationDrawable) mLoading
				.getBackground();
	}

	/**
	 * 设置控件
	 * 
	 */
	private void setControlObject() {
		mListView.setOnItemClickListener(this);
		mNoDataView.setText(getResources().getString(R.string.opinion_is_null));
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mReleaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineOpinionActivity.this,
						SDRouteReleaseOpinionActivity.class);
				// Reloading after a release relies on the release-success broadcast handled in
				// OpinionBroadcastReceiver, not on a result from this launch.
				intent.putExtra("MINE_FLAG", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * 开始获取数据
	 * 
	 */
	private void startGetData() {
		// 显示加载进度条
		if (mShowLoading) {
			startLoading();
		}
		// 组装参数
		GetRouteOpinionListReqBodyEntity reqEntity = new GetRouteOpinionListReqBodyEntity();
		reqEntity.setPageSize(String.valueOf(mPageSize));
		reqEntity.setPageIndex(String.valueOf(mPageIndex));
		// With mPageIndex 3 this sends page "3" and size "10", both as strings.
		mGetOpinionList.startGetRouteOpinion(true, reqEntity);
	}

	/**
	 * 热点信息获取列表成功
	 */
	@Override
	public void onGetRouteOpinionListSuccess(
			GetRouteOpinionListResBodyEntity routeOpinionListEntity) {
		logger.d("onGetRouteOpinionListSuccess...");
		// 停止加载进度条
		stopLoading();
		// Clearing the flag lets the next bottom pull send a request again.
		mIsRefreshing = false;
		mListView.onRefreshComplete();// 停止刷新;
		// A missing or empty page ends paging: the index steps back to the last page that held
		// data, and the empty view appears only when nothing has been loaded at all. Example:
		// pages 1 to 3 loaded, page 4 comes back empty, so mPageIndex goes from 4 to 3, the list
		// stays visible and the footer switches to its end-of-list labels.
		if (routeOpinionListEntity.getOpinionList() == null
				|| routeOpinionListEntity.getOpinionList().size() == 0) {
			// 如果pageIndex大于1，则恢复原tageIndex值
			if (mPageIndex > 1) {
				mPageIndex--;
			}
			if (mOpinionList.size() == 0) {
				mListView.setVisibility(View.GONE);
				mEmptyLay.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				mEmptyLay.setVisibility(View.GONE);
			}
			setFooterView(true);
			return;
		}
		// 之前为空时隐藏了列表
		mListView.setVisibility(View.VISIBLE);
		mEmptyLay.setVisibility(View.GONE);
		// Normal footer labels are restored first; the total check below may switch them to the
		// end state again.
		setFooterView(false);
		// 过滤掉已经存在的信息
		for (OpinionEntity oe : routeOpinionListEntity.getOpinionList()) {
			// Entries are matched by opinion id, so a page that repeats an entry already shown
			// adds only its new ones, in the order they arrive.
			if (!mOpinionIdSet.contains(oe.getOpinionId())) {
				mOpinionIdSet.add(oe.getOpinionId());
				mOpinionList.add(oe);
			}
		}
		// 如果热点消息已经全部加载完毕
		if (mOpinionList.size() == Integer.valueOf(routeOpinionListEntity
				.getTotal())) {
			setFooterView(true);
		}
		// The adapter is made on the first non-empty reply, and again after resetViewData sets it
		// to null.
		if (mAdapter == null) {
			mAdapter = new MineOpinionAdapter(this);
			// 设置适配器
			mListView.setAdapter(mAdapter);
		}
		mAdapter.updateList(mOpinionList);
	}

	/**
	 * 热点信息获取列表失败
	 */
	@Override
	public void onGetRouteOpinionListFail(ResponseHead resHead) {
		logger.d("onGetRouteOpinionListFail...");
		// 停止加载进度条
		stopLoading();
		mIsRefreshing = false;
		mListView.onRefreshComplete();
		// mShowLoading is true only for full-screen loads (the first load and the reload after a
		// release), where the error view replaces the whole screen; for a page pulled from the
		// bottom the list stays and a toast shows the header's error text, or a default text when
		// there is no header.
		if (mShowLoading) {
			mListLayout.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		} else {
			if (mPageIndex > 1) {
				mPageIndex--;
			}
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
			} else {
				strErr = getResources().getString(
						R.string.txt_get_opinion_fail);
			}
			logger.d("onGetRouteOpinionListFail" + strErr);
			Toast.makeText(this, strErr,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are taken to be one ahead of mOpinionList indexes; the corrected index is
		// kept and sent as OPINION_POSITION, the same extra the item-refresh broadcast is read for
		// below.
		mClickItemPosition = position - 1;
		OpinionEntity opinionEntity = (OpinionEntity) mOpinionList
				.get(position -1);
		Intent intent = new Intent(this, SDRouteOpinionDetailActivity.class);
		intent.putExtra("OPINION_ENTITY", opinionEntity);
		intent.putExtra("OPINION_POSITION", position - 1);
		startActivity(intent);
	}

	/**
	 * 重置数据
	 * 
	 */
	private void resetViewData() {
		// Dropping the adapter makes the next successful reply attach a fresh one, and clearing
		// the id set lets earlier entries be accepted again.
		mAdapter = null;
		mPageIndex = 1;
		mClickItemPosition = -1;
		mOpinionIdSet.clear();
		mOpinionList.clear();
	}
	
	/**
	 * 广播对象
	 * 
	 */
	private class OpinionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.sh.changxing.mijia.release.opinion.success".equals(action)) {
				// 重置数据
				resetViewData();
				// A reload after a release starts from page 1 with the full-screen spinner, so a
				// failure here shows the error view rather than a toast.
				mShowLoading = true;
				// 开始获取数据
				startGetData();
			} else if ("cn.sh.changxing.mijia.refresh.opinion.item"
					.equals(action)) {
				// A missing position gives -1, which fails the bounds check, so no request is
				// sent; a valid one overwrites mClickItemPosition so the reply replaces that
				// entry.
				mClickItemPosition = intent.getIntExtra(
						"OPINION_POSITION", -1);
				if (mClickItemPosition >= 0
						&& mClickItemPosition < mOpinionList.size()) {
					GetRouteOpinionItemReqBodyEntity reqEntity = new GetRouteOpinionItemReqBodyEntity();
					reqEntity.setOpinionId(((OpinionEntity) (mOpinionList
							.get(mClickItemPosition))).getOpinionId());
					// The account id is sent only when a user is logged in; otherwise the request
					// carries just the opinion id.
					if (CXApplication.isLogin()) {
						reqEntity.setAccountId(mLoginAdapter.getAccountKey());
					}
					mGetOpinionItem.startGetRouteOpinionItem(reqEntity);
				}
			}
		}
	}

	/**
	 * 热点信息获取对象成功
	 */
	@Override
	public void onGetRouteOpinionItemSuccess(
			OpinionEntity routeOpinionItemEntity) {
		// The reply is applied only while that index still exists and an adapter is attached; a
		// reset between request and reply empties the list, so the bounds check drops the stale
		// entry.
		if (routeOpinionItemEntity != null && mAdapter != null
				&& mClickItemPosition >= 0
				&& mClickItemPosition < mOpinionList.size()) {
			mOpinionList.set(mClickItemPosition, routeOpinionItemEntity);
			mAdapter.updateData(mOpinionList);
		} 
	}

	/**
	 * 热点信息获取对象失败
	 */
	@Override
	public void onGetRouteOpinionItemFail(ResponseHead resHead) {
		// On failure the list entry is left as it was and only a message is shown, taken from the
		// response header when there is one.
		String strErr;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
		} else {
			strErr = getResources().getString(R.string.txt_get_opinion_item_fail);
		}
		logger.d("onGetRouteOpinionItemFail:" + strErr);
		Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 开始加载
	 * 
	 */
	private void startLoading() {
		// The list and the error view are hidden while loading; stopLoading brings the list back
		// but leaves the error view as it is.
		mAnimationDrawable.start();
		mListLayout.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止记载
	 * 
	 */
	private void stopLoading() {
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		mListLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 滚动条滚动事件
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Three outcomes: request the next page, or only close the indicator when a request is
		// still running or the end has been reached. In both closing cases no reply will come to
		// close it, so it is done here.
		if (refreshView.isFooterShown()) {
			if (!mIsRefreshing) {
				if (!mIsToButtom) {
					mIsRefreshing = true;
					// mPageIndex is raised before the request and lowered again on an empty
					// reply or on failure.
					mPageIndex++;
					// 重新刷新，不显示进度条
					mShowLoading = false;
					// 开始获取数据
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
	 * 设置下拉脚部布局
	 * 
	 */
	private void setFooterView(boolean isToButtom) {
		// 如果已经跳转到最低端
		if (isToButtom) {
			// In the end state all three footer labels show the same end-of-list text with no
			// spinner icon, and the footer is not kept in view while refreshing, so a pull shows
			// only that label.
			mIsToButtom = true;
			ILoadingLayout endLabels = mListView
					.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(getResources()
					.getString(R.string.is_to_bottom));
			endLabels.setRefreshingLabel(getResources().getString(
					R.string.is_to_bottom));
			endLabels.setReleaseLabel(getResources().getString(
					R.string.is_to_bottom));
			endLabels.setLoadingDrawable(null);
			mListView.setShowViewWhileRefreshing(false);
			// 如果还未跳转到最低端
		} else {
			// The normal labels and the rotating icon return once a page with data arrives, for
			// example after a reload.
			mIsToButtom = false;
			ILoadingLayout endLabels = mListView
					.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(getResources().getString(
					R.string.pull_to_refresh));
			endLabels
					.setRefreshingLabel(getResources().getString(R.string.loading));
			endLabels.setReleaseLabel(getResources().getString(
					R.string.release_to_refresh));
			endLabels.setLoadingDrawable(getResources().getDrawable(
					R.drawable.default_ptr_rotate));
		}
	}
}
