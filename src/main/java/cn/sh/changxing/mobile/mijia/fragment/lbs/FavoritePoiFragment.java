/*
 * Shows the user's saved favorite places from the local database as a list, fills each row in the
 * background with POI detail from PoiSearch and a picture address from PicAddressCapture, and lets
 * the user open a detail popup, jump to the map, or select and delete entries in edit mode.
 * getAllFavorite reloads mData, builds one PoiInfoEx per entity in the same order, fills the
 * adapter, then queues the entries onto two worker threads. Detail answers arrive in
 * onGetPoiDetailResult, which releases the waiting worker, caches the detail in SearchDataManage
 * and dispatches message 1033 through the Controller dispatcher. Picture addresses travel the same
 * way as message 1035, and handleLBSEvent then patches one visible row or refreshes the list.
 * getControlObjects must run before setControlObjects and any reload, since it creates the views,
 * the PoiSearch and both runnables.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.BackHandledFragment;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.PicAddressCapture;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;
import cn.sh.changxing.mobile.mijia.view.lbs.PoiDetailPopWindow;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.FavoritePoiResultAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.AroundResultDetail;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.util.common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FavoritePoiFragment extends BackHandledFragment implements
		OnGetPoiSearchResultListener, PicAddressCapture.OnPicAddressCaptureListener,
		ILBSEventListener, PoiDetailPopWindow.OnSwitchToMapListener
{
	/**
	 * Both runnables are created once and reused across reloads, so each new batch is pushed onto
	 * the stack of the existing runnable.
	 */
	private DetailSearchRunnable mDetailSearchRunnable;
	private PicSearchRunnable mPicSearchRunnable;

	private ArrayList<PoiInfoEx> mPoiInfoExList;

	/**
	 * Set while the detail worker runs; searchAroundPoiDetail starts a new thread only when it is
	 * null, and the worker clears it once its stack is empty. mThreadGetPic follows the same rule
	 * for the picture worker.
	 */
	private Thread mThreadDetailSearch;

	private Thread mThreadGetPic;

	private TextView mNoDataTv;

	private static MyLogger logger = MyLogger.getLogger("FavoritePoiFragment");

	private boolean hadIntercept;// 是否拦截过手机返回按钮,

	private View mCategoryMaskView; // 附近POI分类的外部蒙版

	private LbsActivity mActivity;

	/**
	 * Entities loaded from the database; index i matches list position i because getAllFavorite
	 * builds the PoiInfoEx list in the same order, and the selection flags used for deletion live
	 * on these entities.
	 */
	List<FavoriteAddrEntity> mData;

	/**
	 * Set when the popup is shown and cleared when it is dismissed; swichForMap reads its
	 * location.
	 */
	private PoiInfoEx mPopwindowPoiInfoEx; // popWindow所需要的数据

	private View mMaskView;// 整个界面的覆盖view

	ButtonClickListener mClickListener = new ButtonClickListener();

	private LinearLayout mEditLayout;// 底部布局
	private boolean mDialogIsShowing = false;
	private TextView mAllSelect;
	private TextView mDelete;
	private PoiSearch mPoiSearch = null;

	/**
	 * Monitor on which the detail worker waits for each search answer and which
	 * onGetPoiDetailResult notifies.
	 */
	private Object mWaitDetailAnswer = new Object();

	TextView mEditeButton; // 编辑按钮
	ImageButton mReturnButton;
	private boolean mEditMode = false; // 是否为编辑模式
	private boolean mAllSelectFlag = false; // 是否全选

	ListView mFavoriteListView; // 列表
	FavoritePoiResultAdapter mResultAdapter;

	private int selectedIndex = 0;

	/**
	 * 界面控件
	 */
	private void getControlObjects()
	{
		View view = getView();
		mActivity = (LbsActivity) getActivity();
		// Each detail result is delivered to onGetPoiDetailResult of this fragment; the instance
		// is destroyed in onDestroy.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mDetailSearchRunnable = new DetailSearchRunnable();
		mPicSearchRunnable = new PicSearchRunnable();
		mPoiInfoExList = new ArrayList<PoiInfoEx>();
		mMaskView = (View) view.findViewById(R.id.favorite_poi_res_list_mask);
		// 获取底部编辑项
		mEditLayout = (LinearLayout) view.findViewById(R.id.favorite_map_edite_layout);
		mAllSelect = (TextView) view.findViewById(R.id.favorite_allSelectButton);
		mDelete = (TextView) view.findViewById(R.id.favorite_deleteButton);
		// 搜索无结果
		mNoDataTv = (TextView) view.findViewById(R.id.txt_common_content_is_null);

		// 注册LBS事件监听
		Controller.getInstance().regesterLBSEvent(this);

		mEditeButton = (TextView) view.findViewById(R.id.fragment_lbs_favorite_bt_editor);
		mReturnButton = (ImageButton) view.findViewById(R.id.fragment_lbs_favorite_bt_back);
		mFavoriteListView = (ListView) view.findViewById(R.id.favorite_poi_result_listview);
		mResultAdapter = new FavoritePoiResultAdapter(mActivity, mFavoriteListView);
		// Needs mActivity, mNoDataTv, mEditeButton, mEditLayout, mFavoriteListView, mResultAdapter
		// and both runnables, so it must stay after all the assignments above.
		getAllFavorite();
		mFavoriteListView.setAdapter(mResultAdapter);
		mFavoriteListView.setOnItemClickListener(onItemClickListener);
		mFavoriteListView.setAdapter(mResultAdapter);
	}

	/**
	 * 设置控件事件处理
	 */
	private void setControlObjects()
	{
		mEditeButton.setOnClickListener(mClickListener);
		mReturnButton.setOnClickListener(mClickListener);
		mAllSelect.setOnClickListener(mClickListener);
		mDelete.setOnClickListener(mClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_lbs_favorite_poi, container, false);
		setInterceptTouchEvent(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs here because it calls getView(), which returns the inflated layout only after
		// onCreateView has returned.
		getControlObjects();
		if (savedInstanceState != null)
		{
			// Reads the flag under the same key that onSaveInstanceState writes.
			mDialogIsShowing = savedInstanceState.getBoolean("DialogIsShowing");
		}
		setControlObjects();
		// mEditMode is false on a new instance, so the edit bar starts hidden.
		showEditLayout(mEditMode);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on resume picks up favorites changed elsewhere; each reload queues every uid
		// onto the workers again.
		getAllFavorite();
	}

	@Override
	public void onPause()
	{

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		// 注销LBS事件监听
		Controller.getInstance().unRegesterLBSEvent(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("DialogIsShowing", mDialogIsShowing);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 显示底部布局
	 */
	private void showEditLayout(boolean isShow)
	{
		// The bar is visible only in edit mode with at least one favorite; for example, edit mode
		// with an empty mData hides it.
		if (isShow)
		{
			if (mData != null && mData.size() > 0)
			{
				mEditLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mEditLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			mEditLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取所有关注数据
	 */
	private void getAllFavorite()
	{
		// The connection is closed right after the read; mData may be null, which is handled below
		// like an empty list.
		FavoriteAddrDbAdapter favoriteAddrDbAdapter = new FavoriteAddrDbAdapter(mActivity);
		mData = favoriteAddrDbAdapter.selectAllFavoriteAddrs();
		favoriteAddrDbAdapter.dbClose();
		ArrayList<PoiInfoEx> poiInfoExList = new ArrayList<PoiInfoEx>();
		if (mData != null && mData.size() > 0)
		{
			mNoDataTv.setVisibility(View.GONE);
			mFavoriteListView.setVisibility(View.VISIBLE);
			for (int i = 0; i < mData.size(); i++)
			{
				// 放入一个POIinfoex 的临时对象中
				FavoriteAddrEntity e = mData.get(i);
				// Clears every selection flag so a reload, including the one after a delete,
				// starts with nothing checked.
				mData.get(i).setSelected(false);
				PoiInfoEx ex = new PoiInfoEx(e);
				poiInfoExList.add(ex);
			}
			mEditeButton.setEnabled(true);
		}
		else
		{
			// With no favorites the edit button is disabled and the empty message replaces the
			// list.
			mEditeButton.setEnabled(false);
			mNoDataTv.setVisibility(View.VISIBLE);
			mNoDataTv.setText(mActivity.getString(R.string.collect_list_is_null));
			mFavoriteListView.setVisibility(View.GONE);
		}
		// Re-checked after mData changes; deleting the last entry while editing hides the bar.
		showEditLayout(mEditMode);
		mPoiInfoExList = poiInfoExList;
		// Called even for an empty list so that the adapter drops the old rows.
		updateListView(poiInfoExList);
		if (poiInfoExList.size() > 0)
		{
			searchAroundPoiDetail(poiInfoExList);
		}
	}

	/**
	 * Pushes the list onto the detail stack, starts a detail thread if none is running, then
	 * always queues the picture lookups (the braced block below has no condition). Returns false
	 * only for a null or empty list.
	 */
	public boolean searchAroundPoiDetail(ArrayList<PoiInfoEx> poiInfoList)
	{
		boolean ret = false;
		if (poiInfoList == null || poiInfoList.isEmpty())
		{
			return ret;
		}
		// Data is added before the thread starts, so a newly started worker finds the items
		// already on its stack.
		mDetailSearchRunnable.addData(poiInfoList);
		if (null == mThreadDetailSearch)
		{
			mThreadDetailSearch = new Thread(mDetailSearchRunnable);
			mThreadDetailSearch.start();
		}
		{
			startGetPicAddr(poiInfoList);
		}
		ret = true;
		return ret;
	}

	/**
	 * Same pattern as searchAroundPoiDetail for the picture worker; returns false only for a null
	 * or empty list.
	 */
	public boolean startGetPicAddr(ArrayList<PoiInfoEx> poiInfoList)
	{
		boolean ret = false;
		if (poiInfoList == null || poiInfoList.isEmpty())
		{
			return ret;
		}
		mPicSearchRunnable.addData(poiInfoList);
		if (null == mThreadGetPic)
		{
			mThreadGetPic = new Thread(mPicSearchRunnable);
			mThreadGetPic.start();
		}
		ret = true;
		return ret;
	}

	private void lockWaitDetail()
	{
		synchronized (mWaitDetailAnswer)
		{
			try
			{
				// Blocks the detail worker for at most 10 * 1000 ms, so a search that never
				// answers delays the next uid by 10 seconds instead of stopping the worker; an
				// interrupt is printed and the worker goes on.
				mWaitDetailAnswer.wait(10 * 1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void unlockWaitDetail()
	{
		synchronized (mWaitDetailAnswer)
		{
			// Wakes the detail worker blocked in lockWaitDetail.
			mWaitDetailAnswer.notify();
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Always returns false, so the back press is never consumed here.
		hadIntercept = false;
		return hadIntercept;
	}

	@Override
	protected void updateArguments(Bundle bundle)
	{
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult)
	{
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result)
	{
		// Released before checking the result, so the worker moves to the next uid on failure as
		// well as on success.
		unlockWaitDetail();
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
		{
			PoiInfoDetailEx detailEx = new PoiInfoDetailEx(result);
			// Cached by uid so that updateListView and the 1033 handler can read the detail later.
			SearchDataManage.getInstance().setPoiInfoDetailData(detailEx.getUid(), detailEx);
			logger.i(result.getName());
			// Views are not touched here; the uid is dispatched as message 1033 and handleLBSEvent
			// updates the row.
			callMessageCallBackForPoiDetailResult(detailEx.getUid());
		}
		else
		{
			logger.i("不能取得POI详细信息...");
		}
	}

	@Override
	public void onSuccess(String uid, String photoUri)
	{
		// The address is stored first, so it is already in SearchDataManage when the 1035 message
		// refreshes the list.
		SearchDataManage.getInstance().setDetailPicAddr(uid, photoUri);
		callMessageCallBackForPicAddress(uid, photoUri);
	}

	@Override
	public void onFail(String errorCode)
	{
	}

	private void callMessageCallBackForPicAddress(String uid, String picAddress)
	{
		// The keys "uid" and "pic_add" must match those read in the 1035 case of handleLBSEvent.
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putString("pic_add", picAddress);
		Message msg = new Message();
		msg.what = 1035;
		msg.obj = bundle;
		Controller.getInstance().getDispathcer().dispatchMessage(msg);
	}

	private class DetailSearchRunnable implements Runnable
	{
		private Stack<PoiInfoEx> mStack;

		public DetailSearchRunnable()
		{
			mStack = new Stack<PoiInfoEx>();
		}

		public void addData(ArrayList<PoiInfoEx> poiInfoList)
		{
			if (null != poiInfoList)
			{
				// Pushing from the end means pop returns the list's first element first: [A, B, C]
				// is pushed as C, B, A and searched as A, B, C.
				for (int i = poiInfoList.size() - 1; i >= 0; i--)
				{
					mStack.push(poiInfoList.get(i));
				}
			}
		}

		@Override
		public void run()
		{
			while (mStack.size() != 0)
			{
				PoiInfoEx info = mStack.pop();
				// Entries without a uid are skipped with no search and no wait.
				if (StringUtils.isNotEmpty(info.uid))
				{
					PoiDetailSearchOption option = new PoiDetailSearchOption();
					option.poiUid(info.uid);
					mPoiSearch.searchPoiDetail(option);
					// Only one detail search is outstanding at a time: the request is sent, then
					// the worker blocks until the answer or the timeout.
					lockWaitDetail();
				}
			}

			// Clearing the field lets the next searchAroundPoiDetail start a fresh thread.
			mThreadDetailSearch = null;
		}
	}

	private class PicSearchRunnable implements Runnable
	{
		/**
		 * Holds uids rather than POI objects; PicAddressCapture reports back through this
		 * fragment's onSuccess and onFail.
		 */
		private Stack<String> mStack;
		private PicAddressCapture mPicAddressCapture;

		public PicSearchRunnable()
		{
			mStack = new Stack<String>();
			mPicAddressCapture = new PicAddressCapture();
			mPicAddressCapture.setListener(FavoritePoiFragment.this);
		}

		public void addData(ArrayList<PoiInfoEx> poiInfoList)
		{
			if (null != poiInfoList)
			{
				for (int i = poiInfoList.size() - 1; i >= 0; i--)
				{
					// Same reverse push as the detail stack, so lookups run in list order.
					mStack.push(poiInfoList.get(i).uid);
				}
			}
		}

		@Override
		public void run()
		{
			while (mStack.size() != 0)
			{
				String uid = mStack.pop();
				// Unlike the detail worker, this loop sends requests one after another without
				// waiting for answers.
				mPicAddressCapture.startGetPicUri(uid);
			}
			mThreadGetPic = null;
		}
	}

	private void callMessageCallBackForPoiDetailResult(String poi_uri)
	{
		// A null or empty uid dispatches nothing.
		if (poi_uri == null || poi_uri.isEmpty())
		{
			return;
		}
		Message msg = new Message();
		msg.what = 1033;
		msg.obj = poi_uri;
		Controller.getInstance().getDispathcer().dispatchMessage(msg);
	}

	private void updateListItem(PoiInfoDetailEx detail)
	{
		if (detail != null)
		{
			// setAdapterData stores the detail and returns its item position. ListView children
			// are indexed from the first visible position, so only rows on screen are patched:
			// first visible 5 and index 7 give child 2.
			int index = mResultAdapter.setAdapterData(detail);
			int beginIndex = mFavoriteListView.getFirstVisiblePosition();

			if ((index >= beginIndex) && index <= mFavoriteListView.getLastVisiblePosition())
			{
				View vieListeItem = mFavoriteListView.getChildAt(index - beginIndex);
				AroundResultDetail data = (AroundResultDetail) mResultAdapter.getItem(index);
				TextView price = (TextView) vieListeItem.findViewById(R.id.tv_price);
				if (price != null)
				{
					price.setText(data.getPrice());
				}
				else
				{
					logger.i("updateListItem price is null");
				}
				RatingBar overallRatingBar = (RatingBar) vieListeItem.findViewById(R.id.rb_overall_rating);
				if (overallRatingBar != null)
				{
					if (data.getOverallRating() == null)
					{
						// INVISIBLE rather than GONE keeps the row layout the same when no rating
						// is known.
						overallRatingBar.setVisibility(View.INVISIBLE);
					}
					else
					{
						overallRatingBar.setRating(Float.valueOf(data.getOverallRating()));
						overallRatingBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void handleLBSEvent(Message msg)
	{
		// 1035 only logs and refreshes the whole list, since the picture address is already
		// cached; 1033 looks up the cached detail by uid and patches that row. Any other code is
		// ignored.
		switch (msg.what)
		{
		case 1035:
		{
			Bundle bundle = (Bundle) msg.obj;
			String uid = bundle.getString("uid");
			String addr = bundle.getString("pic_add");
			logger.i("uid:" + uid + " addr:" + addr);
			mResultAdapter.notifyDataSetChanged();
			break;
		}
		case 1033:
		{
			String uuid = (String) msg.obj;
			if (uuid != null && !uuid.isEmpty())
			{
				PoiInfoDetailEx poiInfo = SearchDataManage.getInstance().getPoiInfoDetailEx(uuid);
				if (poiInfo != null)
				{
					updateListItem(poiInfo);
				}
				else
				{
					logger.i("MSG_RCV_POIINFO_DETAILEX data is null");
				}
			}
			else
			{
				logger.i("MSG_RCV_POIINFO_DETAILEX rul is null");
			}
			break;
		}
		}
	}

	private void updateListView(ArrayList<PoiInfoEx> poiInfoList)
	{
		if (poiInfoList == null)
		{
			return;
		}
		AroundResultDetail data;
		List<AroundResultDetail> dataList = new ArrayList<AroundResultDetail>();
		for (int i = 0; i < poiInfoList.size(); i++)
		{
			// Prefers the cached detail for a uid, which carries rating and price, and falls back
			// to the basic entry from the database.
			if (SearchDataManage.getInstance().containsPoiInfoDetail(poiInfoList.get(i).uid))
			{
				data = getResultListAdapterData(i + 1, SearchDataManage.getInstance().getPoiInfoDetailEx(
						poiInfoList.get(i).uid));
			}
			else
			{
				data = getResultListAdapterData(i + 1, poiInfoList.get(i));
			}
			// Null entries give null data and are skipped, so dataList can be shorter than
			// poiInfoList.
			if (data != null)
			{
				dataList.add(data);
			}
		}
		mResultAdapter.setAdapterData(poiInfoList, dataList);
		// Passes mData to the adapter after the rows are set, so check marks line up with the
		// rebuilt rows.
		mResultAdapter.initCheckedData(mData);
		mFavoriteListView.setAdapter(mResultAdapter);
		mResultAdapter.notifyDataSetChanged();
	}

	/**
	 * 全选和当选
	 */
	private List<FavoriteAddrEntity> setCheckData(boolean selectFlag)
	{
		// Sets the flag on every entity and returns mData itself, not a copy.
		for (int i = 0; i < mData.size(); i++)
		{
			mData.get(i).setSelected(selectFlag);

		}
		return mData;
	}

	private AroundResultDetail getResultListAdapterData(int ChileIndex, PoiInfoDetailEx info)
	{
		AroundResultDetail data = null;
		if (info != null)
		{
			LatLng t = new LatLng(mActivity.getMapViewFragment().getBaiduMap().getLocationData().latitude,
					mActivity.getMapViewFragment().getBaiduMap().getLocationData().longitude);
			// Distance from the map's current location data to the POI, cast to int before
			// formatting.
			String distanceFormatResult = DistanceFormatStringUtils.formatDistance((int) DistanceUtil.getDistance(t,
					info.getLocation()));
			String overallRating = info.getOverallRating() + "";
			String price = "";
			// A price that prints as "0.0" counts as missing and leaves price empty; a price of
			// 25.0 is formatted into text_price as "25.0".
			if (!String.valueOf(info.getPrice()).equals("0.0"))
			{
				price = String.format(mActivity.getResources().getString(R.string.text_price),
						String.valueOf(info.getPrice()));
			}
			data = new AroundResultDetail(info.getPoiName(), info.getAddress(), overallRating, price,
					distanceFormatResult, null, info.getTelephone(), info.getUid(), info.getTag());
		}
		return data;
	}

	private AroundResultDetail getResultListAdapterData(int ChileIndex, PoiInfoEx info)
	{
		AroundResultDetail data = null;
		if (info != null)
		{
			LatLng t = new LatLng(mActivity.getMapViewFragment().getBaiduMap().getLocationData().latitude,
					mActivity.getMapViewFragment().getBaiduMap().getLocationData().longitude);
			String distanceFormatResult = DistanceFormatStringUtils.formatDistance((int) DistanceUtil.getDistance(t,
					info.location));
			// Entries without cached detail get null rating and price and an empty tag.
			data = new AroundResultDetail(info.name, info.address, null, null, distanceFormatResult, null,
					info.phoneNum, info.uid, "");
		}
		return data;
	}

	private PoiDetailPopWindow detailPopWindow;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// In normal mode a tap opens the popup; in edit mode it toggles the entity at the same
			// position in mData, which relies on mData and the adapter sharing order.
			if (!mEditMode)
			{
				showDetailPopWindow(mResultAdapter.getPoiInfo(position),
						mResultAdapter.getDetailInfo(position));
			}
			else
			{
				boolean isSelected = mData.get(position).isSelected();
				mData.get(position).setSelected(!isSelected);
				mResultAdapter.setCheckedData(mData);
			}

		}
	};

	/**
	 * 显示pop
	 */
	private void showDetailPopWindow(PoiInfoEx poiInfoEx, AroundResultDetail detail)
	{
		// The popup is built on first use and reused; a touch outside dismisses it, and dismissal
		// hides the mask and clears mPopwindowPoiInfoEx.
		if (detailPopWindow == null)
		{
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_lbs_poi_detail_pop, null);
			detailPopWindow = new PoiDetailPopWindow(v, this.getView(), (LbsActivity) getActivity(), this); // 根Fragment的View

			detailPopWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			detailPopWindow.setFocusable(true);
			detailPopWindow.setTouchable(true);
			detailPopWindow.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent ev)
				{
					boolean flag = false;
					final int act = ev.getAction();
					switch (act)
					{
					case MotionEvent.ACTION_OUTSIDE:
						detailPopWindow.dismiss();
						flag = true;
						break;
					}
					return flag;
				}
			});

			detailPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					mMaskView.setVisibility(View.GONE);
					mPopwindowPoiInfoEx = null;
				}
			});
		}

		// Stored before showing so that switchToMap, called from the popup, can read it.
		mPopwindowPoiInfoEx = poiInfoEx;
		detailPopWindow.setPoiData(poiInfoEx, detail);
		detailPopWindow.show();
		mMaskView.setVisibility(View.VISIBLE);
	}

	private class ButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.fragment_lbs_favorite_bt_back:
			{
				mActivity.closePopFragmentOnTop();
				break;
			}
			case R.id.fragment_lbs_favorite_bt_editor:
			{
				// Toggles edit mode; while editing, the button label becomes the cancel text, and
				// both the bottom bar and the adapter follow the new mode.
				if (mEditMode)
				{
					mEditMode = false;
					mEditeButton.setText(mActivity.getResources().getString(R.string.favorite_poi_fragment_editor));
				}
				else
				{
					mEditMode = true;
					mEditeButton.setText(mActivity.getResources().getString(R.string.cancel));
				}
				showEditLayout(mEditMode);
				mResultAdapter.setEditMode(mEditMode);
				break;
			}
			case R.id.favorite_allSelectButton:
			{
				// Toggles between select-all and deselect-all, writes the flag into every entity
				// and hands the list to the adapter.
				if (mAllSelectFlag)
				{
					mAllSelectFlag = false;
					mAllSelect.setText(mActivity.getResources().getString(
							R.string.favorite_poi_fragment_select_all));
				}
				else
				{
					mAllSelectFlag = true;
					mAllSelect.setText(mActivity.getResources().getString(
							R.string.favorite_poi_fragment_deselect_all));
				}
				mResultAdapter.setCheckedData(setCheckData(mAllSelectFlag));
				break;
			}
			case R.id.favorite_deleteButton:
			{
				// Deletion runs only after the user confirms in the dialog.
				createConfirmDialog();
				break;
			}
			}
		}
	}

	/**
	 * 删除操作提示对话框
	 */
	private void createConfirmDialog()
	{
		logger.d("----------------createConfirmDialog------------------");
		final ConfrimNoTitleDialog mConfirmDialog = new ConfrimNoTitleDialog(mActivity);
		mConfirmDialog.setContent(R.string.confrim_delete_favorite);
		mConfirmDialog.setOnCancelClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mConfirmDialog.dismiss();
			}
		});
		mConfirmDialog.setOnConfirmClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mConfirmDialog.dismiss();
				FavoriteAddrDbAdapter favoriteAddrDbAdapter = new FavoriteAddrDbAdapter(mActivity);
				List<FavoriteAddrEntity> datas = new ArrayList<FavoriteAddrEntity>();
				// Only entities with their flag set are deleted; when none are selected, a toast
				// is shown and the database is left unchanged.
				List<FavoriteAddrEntity> delData = mResultAdapter.getCheckedData();
				if (delData != null && delData.size() > 0)
				{
					for (FavoriteAddrEntity e : delData)
					{
						if (e.isSelected())
						{
							datas.add(e);
						}
					}
				}
				if (datas.size() > 0)
				{
					favoriteAddrDbAdapter.deleteFavoriteAddrs(datas);
					// Reloads the list, which also clears all selections; the adapter is closed
					// below on both paths.
					getAllFavorite();
				}
				else
				{
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(R.string.lbs_map_favorite_no_data),
							Toast.LENGTH_SHORT).show();
				}
				favoriteAddrDbAdapter.dbClose();
			}
		});

		mConfirmDialog.show();
	}

	@Override
	public void switchToMap()
	{
		// Called by the popup with the position stored in selectedIndex.
		swichForMap(this.selectedIndex);
	}

	private void swichForMap(int selectItemPosition)
	{
		ArrayList<PoiInfoEx> poiInfoExList = new ArrayList<PoiInfoEx>();
		// The popup's POI is stored as a one-element list at position 0 in SearchDataManage, then
		// the list at selectItemPosition is read back; with a position of 0 that is the list just
		// stored, and the method returns early if the read finds nothing.
		poiInfoExList.add(mPopwindowPoiInfoEx);

		SearchDataManage.getInstance().setPoiInfoList(0, poiInfoExList);
		poiInfoExList = SearchDataManage.getInstance().getPoiInfoList(selectItemPosition);
		if (poiInfoExList == null || poiInfoExList.isEmpty())
		{
			return;
		}
		Bundle b = new Bundle();
		// The map result fragment receives a fixed keyword, the popup POI's coordinates,
		// single-page flags and the selected position.
		b.putString("keyWord", "收藏");
		b.putDouble("lat", mPopwindowPoiInfoEx.location.latitude);
		b.putDouble("lng", mPopwindowPoiInfoEx.location.longitude);
		b.putBoolean("isFirstPage", true);
		b.putBoolean("isLastPage", true);
		b.putInt("selectedIndex", selectItemPosition);
		mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP,
				LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP.toString(), b, true);
	}
}
