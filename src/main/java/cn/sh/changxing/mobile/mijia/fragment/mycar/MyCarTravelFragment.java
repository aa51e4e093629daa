/*
 * Shows one car's travel records in a list, fetched from the cloud fifty per page. onCreate reads
 * the car number from the arguments, and onActivityCreated binds the list and adapter. The first
 * page is requested only when that number is non-empty. Each successful page is appended to
 * mInfoList, pushed to the adapter and advances mPageIndex, and a page shorter than PAGE_SIZE ends
 * paging. Stopping a scroll on the last row asks for the next page unless a request is still
 * running, and tapping a row passes that record to the registered OnTravelSelectListener.
 */
package cn.sh.changxing.mobile.mijia.fragment.mycar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarTravelInfo;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarTravelInfo;
import cn.sh.changxing.mobile.mijia.model.mycar.TravelInfoResponseBody;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.mycar.adapter.TravelInfoListAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.baidu.navisdk.util.common.StringUtils;

import java.util.List;

public class MyCarTravelFragment extends BaseFragment implements AbsListView.OnScrollListener
{
	/**
	 * Read from the "carNumber" argument; while it is null or empty, no request is ever sent.
	 */
	private String carNumber;

	private List<MyCarTravelInfo> mInfoList;

	private TravelInfoListAdapter mListAdapter;

	private ListView mListView;

	/**
	 * Zero-based position of the last visible row, written by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;

	/**
	 * Page number sent with the next request; starts at 1 and is raised only on success, so a
	 * failed request leaves the same page to be asked for again.
	 */
	private int mPageIndex = 1;

	private final int PAGE_SIZE = 50;

	/**
	 * True from the start of a request until onSuccess or onFail runs; while set, a scroll to the
	 * end shows a toast instead of sending a second request.
	 */
	private boolean isLoading = false;

	/**
	 * Cleared once a page brings fewer than PAGE_SIZE rows; e.g. pages of 50 then 23 rows leave it
	 * false after the second page, and later scrolls only log.
	 */
	private boolean hasMoreData = true;

	private OnTravelSelectListener mTravelSelectListener;

	protected DialogLoading mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle myBundle = getArguments();
		if (myBundle != null)
		{
			carNumber = myBundle.getString("carNumber");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_mycar_travel, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getControlObjects();

		setControlObjects();
	}

	public void setOnTravelSelectListener(OnTravelSelectListener listener)
	{
		mTravelSelectListener = listener;
	}

	/**
	 * 获取控件对象
	 *
	 */
	private void getControlObjects()
	{
		// The adapter starts without data; onSuccess fills it through setData.
		mListAdapter = new TravelInfoListAdapter(mActivity, null);

		// Looked up through the activity, so the fragment's layout must already be attached, which
		// holds once onActivityCreated runs.
		mListView = (ListView) mActivity.findViewById(R.id.lv_mycar_travel_list);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mListAdapter);
		mListView.setOnScrollListener(this);
	}

	/**
	 * 设置控件对象
	 *
	 */
	private void setControlObjects()
	{
		if (StringUtils.isNotEmpty(carNumber))
		{
			getMyCarTravelInfo();
		}
	}

	/**
	 * 获取详细的旅行信息
	 */
	private void getMyCarTravelInfo()
	{
		isLoading = true;

		showLoadDialog();

		GetMyCarTravelInfo mGetMyCarTravelInfo = new GetMyCarTravelInfo(new GetMyCarTravelInfo.OnRespReceiveListener()
		{
			@Override
			public void onSuccess(TravelInfoResponseBody respBody)
			{
				Log.d(LOG_TAG, "GetMyCarTravelInfo onSuccess.......................");

				// Raised as soon as a page arrives, so the next scroll-triggered call asks for the
				// following page.
				mPageIndex++;

				// The first page's list becomes mInfoList itself; later pages are appended to it
				// and the whole list is handed to the adapter again.
				if (mInfoList == null)
				{
					mInfoList = respBody.getTravelInfoList();
				}
				else
				{
					mInfoList.addAll(respBody.getTravelInfoList());
				}
				mListAdapter.setData(mInfoList);

				isLoading = false;

				dismissLoadDialog();

				// 判断是否还有跟多数据
				if (PAGE_SIZE != respBody.getTravelInfoList().size())
				{
					hasMoreData = false;
				}
			}

			@Override
			public void onFail(ResponseHead resHead)
			{
				isLoading = false;

				if (resHead != null)
				{
					Log.d(LOG_TAG, "GetMyCarTravelInfo onFail......................." + resHead.getResCode());
					showToast(CXApplication.getInstance(), ErrorMessageUtil.getErrorMsg(CXApplication.getInstance(), resHead));
				}
				else
				{
					showToast(CXApplication.getInstance(), R.string.mycar_get_travel_fail);
				}
				dismissLoadDialog();
			}
		});
		// Page size and page index go last as strings, e.g. "50" and "2" for the second page.
		mGetMyCarTravelInfo.start(this.carNumber, "1", "", "", String.valueOf(this.PAGE_SIZE), String.valueOf(this.mPageIndex));
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

		// 列表最后一项的位置
		int itemsLastIndex = mListAdapter.getCount() - 1;

		// visibleLastIndex is a zero-based position, so it is compared with the zero-based index
		// of the last row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex)
		{

			// Reached only when scrolling stops with the last row on screen; e.g. 50 rows loaded
			// with rows 42 to 49 visible gives 49 == 49.
			if (!hasMoreData)
			{
				Log.d(LOG_TAG, "------全部数据已经加载--------------");
			}
			else
			{
				Log.d(LOG_TAG, "--------------加载下一页数据------------------------");

				if (isLoading)
				{
					String loadingDataPleaseWait = mActivity.getResources().getString(R.string.mycar_loadingdata_pleasewait);
					Toast.makeText(getActivity(), loadingDataPleaseWait, Toast.LENGTH_LONG).show();
				}
				else
				{
					// 页码已在上次加载成功时递增
					getMyCarTravelInfo();
				}
			}

		}
	}

	/**
	 * Keeps the last visible position: firstVisibleItem 10 with 8 visible rows gives 17.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// 当前标示的可是的位置
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (mTravelSelectListener != null)
			{
				// The click position indexes mInfoList directly, because that same list is what
				// the adapter was given.
				mTravelSelectListener.onTravelSelected(mInfoList.get(position));
			}
		}
	};

	protected void showLoadDialog()
	{
		// The dialog is created once and reused for every later load.
		if (null == mProgressDialog)
		{
			mProgressDialog = new DialogLoading(getActivity());
		}
		if (!mProgressDialog.isShowing())
		{
			mProgressDialog.setMessage(getActivity().getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			// A failure while showing the dialog only prints a stack trace, so the request still
			// goes ahead.
			try
			{
				mProgressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void dismissLoadDialog()
	{
		if (null != mProgressDialog)
		{
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Implemented by the host to receive the travel record the user tapped.
	 */
	public interface OnTravelSelectListener
	{
		public void onTravelSelected(MyCarTravelInfo travelInfo);
	}

}
