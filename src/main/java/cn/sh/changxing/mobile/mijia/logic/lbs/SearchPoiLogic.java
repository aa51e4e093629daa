/*
 * Runs paged, city-scoped keyword POI searches through the Baidu PoiSearch SDK and reports the
 * results to the hosting LbsActivity as broadcasts. search() starts a one-minute timeout timer and
 * sends the request. onGetPoiResult cancels the timer, wraps the POIs, sets the first/last page
 * flags and caches the page in mPoiInfoMap. It then either broadcasts the finish action at once
 * or, when needSearchDetail is true, starts a worker thread that asks for each POI's details in
 * turn; onGetPoiDetailResult collects them and wakes the worker. If the timer fires first, a
 * handler dismisses the loading dialog, broadcasts the timeout action and shows a toast.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.fragment.lbs.MapViewFragment;
import cn.sh.changxing.mobile.mijia.view.widget.entity.PullToRefreshListViewCommonEntity;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchPoiLogic implements OnGetPoiSearchResultListener {
	private PoiSearch mPoiSearch = null;
	/**
	 * Monitor that paces detail requests: the worker thread waits on it after each request, and
	 * onGetPoiDetailResult notifies it.
	 */
	private Object WaitAnswer = new Object();
	public ArrayList<PoiInfoEx> mPoiInfoExList = new ArrayList<PoiInfoEx>();
	public ArrayList<PoiInfoDetailEx> mPoiDetailList = new ArrayList<PoiInfoDetailEx>();
	/**
	 * Details gathered for the current page only; they move into mPoiDetailList once their count
	 * reaches mPoiCount.
	 */
	private ArrayList<PoiInfoDetailEx> mIndexPoiDetailList = new ArrayList<PoiInfoDetailEx>();

	/**
	 * Keyed by zero-based page number; a new page is only stored while the map holds fewer than 11
	 * pages.
	 */
	public Map<Integer, ArrayList<PoiInfoEx>> mPoiInfoMap = new HashMap<Integer, ArrayList<PoiInfoEx>>();
	private int mPoiCount = 0;
	/**
	 * Static and replaced on every getInstance call, so toasts, dialogs and broadcasts go to the
	 * activity passed most recently.
	 */
	private static LbsActivity mActivity;
	private static boolean mIsFirstLoad = false;
	private static SearchPoiLogic mSearchPoiLogic;
	protected DialogLoading mProgressDialog;

	private SearchPoiLogic() {
		initObjects();
	}

	/**
	 * Synchronized so that concurrent first calls create one shared instance; the context must be
	 * an LbsActivity or the cast throws ClassCastException.
	 */
	public synchronized static SearchPoiLogic getInstance(Context context) {
		if (mSearchPoiLogic == null) {
			mSearchPoiLogic = new SearchPoiLogic();
		}
		mActivity = (LbsActivity) context;
		return mSearchPoiLogic;
	}

	private void initObjects() {
		mPoiSearch = PoiSearch.newInstance();
		// Registers this object for both search callbacks, so list and detail results both arrive
		// here.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	private final String SEARCH_POI_TIMEOUT = "cn.sh.cx.mobile.logic.lbs.search.poi.timeout";
	private final String LOG_TAG = "SearchPoiLogic";
	private static final int MSG_RECEIVED_TIME_OUT = 0x11;
	private static final int LOAD_DATA_FINISH = 0x01;
	/**
	 * Set to null once it is cancelled or has fired; search() then makes a new one, because a
	 * cancelled Timer throws IllegalStateException on schedule.
	 */
	private Timer mTimeOutNotify = new Timer();

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds this object, so the
	 * dialog, broadcast and toast run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RECEIVED_TIME_OUT) {
				dismissLoadDialog();
				Intent i = new Intent();
				i.setAction(SEARCH_POI_TIMEOUT);
				mActivity.sendBroadcast(i);
				Toast.makeText(mActivity, mActivity.getString(R.string.lbs_search_poi_timeout_text), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Runs on the Timer's own thread, so it hands the UI work to mHandler instead of doing it
	 * here.
	 */
	public class NotifyTimeOut extends TimerTask {
		@Override
		public void run() {
			try {
				mTimeOutNotify.cancel();
				mTimeOutNotify = null;
				Message msg = new Message();
				msg.what = MSG_RECEIVED_TIME_OUT;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isLastPage = false;
	private boolean isFirstPage = false;
	/**
	 * Set only when page zero arrives; later pages compare their number against it.
	 */
	private int pageCount = 0;

	/**
	 * Chooses whether results are broadcast at once or only after every POI's detail has arrived.
	 */
	private boolean needSearchDetail = false;

	/**
	 * pageIndex is zero-based and each page holds at most 10 POIs.
	 */
	public void search(final String key, int pageIndex, boolean isFirstLoad) {
		mIsFirstLoad = isFirstLoad;
		if (mTimeOutNotify == null) {
			mTimeOutNotify = new Timer();
		}
		// Timeout of 60,000 ms; it is cancelled when onGetPoiResult runs.
		mTimeOutNotify.schedule(new NotifyTimeOut(), 1000 * 60);
		Log.i(LOG_TAG, "开始城市内检索，key是：" + key + "...pageNum:" + pageIndex);
		// In detail mode the dialog is shown later, in onGetPoiResult, instead of here.
		if (!needSearchDetail && mIsFirstLoad) {
			showLoadDialog();
		}
		MapViewFragment mMapViewFragment = mActivity.getMapViewFragment();
		String currCity = mMapViewFragment.getCurrCity();
		// Falls back to the default city from resources when the map fragment has no current city.
		if (currCity == null || "".equals(currCity)) {
			currCity = mActivity.getString(R.string.lbs_offline_map_current_default_city);
			Log.i(LOG_TAG, "当前定位未成功，暂时使用缺省值：上海市");
		}
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(currCity).keyword(key).pageNum(pageIndex).pageCapacity(10));
	}

	/**
	 * 远程搜索结束
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		Log.i("onGetPoiResult start...", mTimeOutNotify == null ? "YES" : "NO");
		if (mTimeOutNotify != null) {
			mTimeOutNotify.cancel();
			mTimeOutNotify = null;
		}
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> mPoiInfoList = new ArrayList<PoiInfo>();
			mPoiInfoList = result.getAllPoi();
			Log.i(LOG_TAG, "取得PoiInfoList的size..." + mPoiInfoList.size());
			mPoiInfoExList = new ArrayList<PoiInfoEx>();
			for (PoiInfo info : mPoiInfoList) {
				mPoiInfoExList.add(new PoiInfoEx(info));
			}
			// Only page zero sets pageCount, from the total the SDK reports.
			if (result.getCurrentPageNum() == 0) {
				this.isFirstPage = true;
				this.pageCount = result.getTotalPageNum();
				Log.i(LOG_TAG, "这是第一页...");
			} else {
				this.isFirstPage = false;
				Log.i(LOG_TAG, "这不是第一页...");
			}
			Log.i(LOG_TAG, "当前是第" + (result.getCurrentPageNum() + 1) + "页-----一共有" + this.pageCount + "页");
			// Example: with pageCount 3, page number 2 gives 2 + 1 == 3, so isLastPage is true.
			if ((result.getCurrentPageNum() + 1) == this.pageCount) {
				this.isLastPage = true;
				Log.i(LOG_TAG, "这是最后一页...");
			} else {
				this.isLastPage = false;
				Log.i(LOG_TAG, "这不是最后一页...");
			}
			// Copies the zero-based page number into a static field of
			// PullToRefreshListViewCommonEntity.
			PullToRefreshListViewCommonEntity.mCurrentPage = result.getCurrentPageNum();
			Log.i(LOG_TAG, "----当前是第" + PullToRefreshListViewCommonEntity.mCurrentPage + "页");
			if (mPoiInfoExList != null) {
				// Drops the page ten places back; for example, when page 12 arrives, page 2 is
				// removed.
				if (result.getCurrentPageNum() - 10 >= 0) {
					if (mPoiInfoMap.get(result.getCurrentPageNum() - 10) != null) {
						mPoiInfoMap.remove(result.getCurrentPageNum() - 10);
					}
				}
				if (mPoiInfoMap.size() < 11) {
					// Each result gets a new mPoiInfoExList, so the page stored here keeps its own POIs.
					mPoiInfoMap.put(result.getCurrentPageNum(), mPoiInfoExList);
				}
				if (needSearchDetail) {
					if (mIsFirstLoad) {
						showLoadDialog();
					}
					// A fresh list and mPoiCount tell onGetPoiDetailResult how many details
					// complete this page.
					mIndexPoiDetailList = new ArrayList<PoiInfoDetailEx>();
					mPoiCount = mPoiInfoExList.size();
					Log.i(LOG_TAG, "取得的POI数量：" + mPoiCount);
					// The requests run on a separate thread because it blocks on WaitAnswer after
					// each one, sending one detail request at a time.
					new Thread(new Runnable() {
						public void run() {
							for (int i = 0; i < mPoiInfoExList.size(); i++) {
								PoiDetailSearchOption mPoiDetailSearch = new PoiDetailSearchOption();
								mPoiDetailSearch.poiUid(mPoiInfoExList.get(i).uid);
								mPoiSearch.searchPoiDetail(mPoiDetailSearch);
								Log.i(LOG_TAG, "取得的POI ADDRESS：" + mPoiInfoExList.get(i).address);
								synchronized (WaitAnswer) {
									try {
										WaitAnswer.wait();
										Log.i(LOG_TAG, "已发送详情检索，等待回应。。");
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
				} else {
					this.dismissLoadDialog();
					// The receivers get the load type, the page flags and the total page count as
					// extras.
					Intent i = new Intent();
					i.setAction(SEARCH_POI_FINISH);
					i.putExtra("IsFirstLoad", mIsFirstLoad);
					i.putExtra("isLastPage", isLastPage);
					i.putExtra("isFirstPage", isFirstPage);
					i.putExtra("pageCount", pageCount);
					mActivity.sendBroadcast(i);
				}
			} else {
				Toast.makeText(mActivity, mActivity.getString(R.string.lbs_search_poi_no_data), Toast.LENGTH_SHORT).show();
				this.dismissLoadDialog();
				Log.i(LOG_TAG, "取得的POI=null...");
				this.clearData();
			}
		} else {
			Log.i(LOG_TAG, "不能取得POI信息...");
			Toast.makeText(mActivity, mActivity.getString(R.string.lbs_search_poi_no_data), Toast.LENGTH_SHORT).show();
			this.dismissLoadDialog();
		}
	}

	private static final String SEARCH_POI_FINISH = "cn.sh.cx.mobile.logic.lbs.search.poi.finish";

	/**
	 * POI 详情检索结果，得到Place详情
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			Log.i(LOG_TAG, "取得详情的POI地址：" + result.getAddress());
			mIndexPoiDetailList.add(new PoiInfoDetailEx(result));
			// Example: a page of 10 POIs is broadcast only when the tenth detail has been added.
			if (mIndexPoiDetailList.size() == mPoiCount) {
				if (mIsFirstLoad) {
					dismissLoadDialog();
				}
				// mPoiDetailList builds up across pages; only clearData resets it.
				mPoiDetailList.addAll(mIndexPoiDetailList);
				for (PoiInfoDetailEx detail : mPoiDetailList) {
					Log.i(LOG_TAG, "刷新前取得的detail名称：" + detail.getPoiName() + "--地址:" + detail.getAddress() + "--URL:" + detail.getDetailUrl());
				}
				Intent i = new Intent();
				i.setAction(SEARCH_POI_FINISH);
				i.putExtra("IsFirstLoad", mIsFirstLoad);
				i.putExtra("isLastPage", isLastPage);
				i.putExtra("isFirstPage", isFirstPage);
				i.putExtra("pageCount", pageCount);
				mActivity.sendBroadcast(i);
			}
			// Wakes the worker thread so it can send the next detail request.
			synchronized (WaitAnswer) {
				WaitAnswer.notify();
				Log.i(LOG_TAG, "继续通知。。");
			}
		} else {
			Log.i(LOG_TAG, "不能取得POI详细信息...");
		}
	}

	/**
	 * Replaces the three lists with new empty ones; mPoiInfoMap and the page flags are left as
	 * they are.
	 */
	public void clearData() {
		mPoiInfoExList = new ArrayList<PoiInfoEx>();
		mIndexPoiDetailList = new ArrayList<PoiInfoDetailEx>();
		mPoiDetailList = new ArrayList<PoiInfoDetailEx>();
	}

	/**
	 * Creates the dialog lazily with the current activity and leaves it cancelable; exceptions
	 * from show() are printed, not rethrown.
	 */
	protected void showLoadDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(mActivity);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(mActivity.getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void dismissLoadDialog() {
		// Does nothing when no dialog exists or it is already hidden, so it may be called on any
		// path.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
