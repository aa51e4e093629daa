/*
 * Shows home-page advertisements in a paged banner that advances by itself. onActivityCreated
 * creates the two Advertisement objects and fills mArrayAdvinfo through initAdvData. It then
 * builds the adapter's ImageViews from that array, binds the pager and indicator, and starts the
 * ad requests on a background thread. When the home download completes, the listener posts to
 * sHandler, caps the page count at 10, reloads the array and refreshes the adapter and indicator.
 * A Timer created in onResume and cancelled in onPause and onDestroy posts a switch to the next
 * page every ADV_TIME_PERIOD milliseconds. mPageCount, mCurPage and mArrayAdvinfo are shared by
 * these paths, and the adapter reads the array in its constructor, so initObject must run before
 * getControlObjects.
 */
package cn.sh.changxing.mobile.mijia.fragment.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.advertisement.Advertisement;
import cn.sh.changxing.mobile.mijia.advertisement.entity.AdvertisementInfo;
import cn.sh.changxing.mobile.mijia.utils.NetworkUtils;
import cn.sh.changxing.mobile.mijia.view.ViewPagerIndecatorLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementFragment extends BaseFragment {

	private ViewPager mViewPagerAdv;
	private MyViewPageAdapter mViewPagerAdvAdapter;
	private final String TAG = AdvertisementFragment.class.getName();
	private final long ADV_TIME_PERIOD = 10000;
	private final int DEF_ADV_PAGE_COUNT = 3;// default page count
	private MyPageChangeListener mAdvChangeListener = new MyPageChangeListener();

	/**
	 * Created without an explicit Looper, so it binds to the thread that initializes this class,
	 * and every instance shares it; both the timer thread and the download callback post through
	 * it to touch views.
	 */
	private static Handler sHandler = new Handler();

	private int mPageCount = DEF_ADV_PAGE_COUNT;
	private int mCurPage = 0;

	/**
	 * Sized from the default count of 3 at construction; initAdvData can grow it but never shrinks
	 * it.
	 */
	private AdvertisementInfo[] mArrayAdvinfo = new AdvertisementInfo[mPageCount];

	private ViewPagerIndecatorLayer mIndicator;

	private Advertisement mAdvertisementHome;
	private Advertisement mAdvertisementStart;
	private Timer mAdvSwitchTimer = null;
	private TimerTask mAdvSwitchTimerTask;

	private Advertisement.DownloadCompleteListener mHomeAdvDownloadCompleteListener = new Advertisement.DownloadCompleteListener() {

		@Override
		public void onDownloadComplete(final int downLoadCount) {
			// The update is deferred to the handler's thread instead of running on whichever
			// thread reports the download.
			sHandler.post(new Runnable() {
				@Override
				public void run() {

					// The fragment's view may be gone by the time the post runs, and
					// initIndicatorViewLayer would then call findViewById on null.
					if (getView() == null) {
						return;
					}
					// Uses the same lock as the timer's page switch, so the page count and current
					// item are not changed while a switch is computed.
					synchronized (mViewPagerAdvAdapter) {
						
						// at most 10 advertisement pages
						mPageCount = Math.min(downLoadCount, 10);
						
						initAdvData();

						// setPageData reuses the ImageViews already built, inflates only the extra
						// ones, and keeps surplus views in the list; getCount hides those surplus
						// views.
						mViewPagerAdvAdapter.setPageData(mPageCount);
						mViewPagerAdvAdapter.notifyDataSetChanged();
						initIndicatorViewLayer();// refresh layer

						mIndicator.requestLayout();
						mIndicator.invalidate();
					}
				}
			});
		}
	};

	private void initTimerTask(){
		mAdvSwitchTimerTask = new TimerTask() {
			@Override
			public void run() {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// With 0 pages the modulo would divide by zero, and with 1 page there is
						// nothing to switch to.
						if (mPageCount > 1) {
							synchronized (mViewPagerAdvAdapter) {
								// Wraps back to the first page, e.g. mCurPage 2 with 3 pages gives
								// (2+1)%3 = 0.
								int nextPage = (mCurPage + 1) % mPageCount;
								mViewPagerAdv.setCurrentItem(nextPage);
							}
						}
					}
				});
			}
		};
	}
	
	private void initTimer() {

		// Cancels any previous timer, so repeated onResume calls never leave two timers switching
		// pages.
		destroyTimer();

		mAdvSwitchTimer = new Timer();

		// A TimerTask can only be scheduled once, so each new Timer gets a freshly built task.
		initTimerTask();
		
		// The first switch comes after one full period, then one every period.
		mAdvSwitchTimer.schedule(mAdvSwitchTimerTask,
				ADV_TIME_PERIOD, ADV_TIME_PERIOD);

	}

	private void destroyTimer() {
		// close timer
		if (mAdvSwitchTimerTask != null) {
			mAdvSwitchTimerTask.cancel();
			mAdvSwitchTimerTask = null;
		}
		if (mAdvSwitchTimer != null) {
			mAdvSwitchTimer.cancel();
			mAdvSwitchTimer = null;
		}
	}

	// 界面切换监听器
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int id) {
			// Keeps the timer's next-page arithmetic in step with manual swipes.
			mCurPage = id;
			mIndicator.setIndicator(id, mPageCount);
		}
	}

	// adapter
	private class MyViewPageAdapter extends PagerAdapter {
		/**
		 * Indexed by page position; instantiateItem returns the view itself as the page key, which
		 * isViewFromObject compares by identity.
		 */
		private List<ImageView> views = new ArrayList<ImageView>();

		private int mCount = mPageCount;

		public MyViewPageAdapter() {
			setPageData(mCount);// init page data
		}

		public void setPageData(int count) {

			LayoutInflater inflater = mActivity.getLayoutInflater();

			mCount = count;
			int size = views.size();

			for (int i = 0; i < mCount; i++) {
				ImageView imgv;

				if (i < size) {
					imgv = views.get(i);
				} else {
					imgv = (ImageView) inflater.inflate(
							R.layout.imageview_advertisement, null);
				}

				// Pages with no loaded bitmap fall back to the placeholder drawable.
				if(i < mArrayAdvinfo.length && mArrayAdvinfo[i]!=null && mArrayAdvinfo[i].mBmp != null){
					imgv.setImageBitmap(mArrayAdvinfo[i].mBmp);
					
					//here set onclick listener
					if(mArrayAdvinfo[i].mLinkUrl != null && !mArrayAdvinfo[i].mLinkUrl.isEmpty()){
						// The tag carries the URL to the shared click listener, which reads it
						// back in onClick.
						imgv.setTag(mArrayAdvinfo[i].mLinkUrl);
						imgv.setOnClickListener(mOnClickListenerImage);
					}
				} else {
					imgv.setImageResource(R.drawable.pic_homepage_advertise_bg);
				}

				if (i >= size) {
					views.add(imgv);
				}
			}
		}

		private View.OnClickListener mOnClickListenerImage = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String linkUrl = (String)v.getTag();
				openUrlFormBrowser(linkUrl);
			}
		};

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Skips positions beyond the current count or list after the page count has shrunk.
			if (position < mCount && position < views.size()) {
				((ViewPager) container).removeView(views.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
	}

	// incator
	private void initIndicatorViewLayer() {
		// Looked up again on each call because the download listener rebuilds the indicator after
		// the first setup.
		mIndicator = (ViewPagerIndecatorLayer) getView().findViewById(
				R.id.homepage_adv_indicator_container);

		mIndicator.setPageCount(mPageCount);
		mIndicator.setIndicator(0, mPageCount);

		// as mPageCount==1 , hide self
		if (mPageCount == 1) {
			mIndicator.hideSelf();
		} else {
			mIndicator.appearSelf();
		}
	}

	private void initAdvData() {
		// Grows only when more pages are needed; entries past mPageCount keep their earlier
		// values.
		if (mArrayAdvinfo.length < mPageCount) {
			mArrayAdvinfo = new AdvertisementInfo[mPageCount];
		}
		for (int i = 0; i < mPageCount; i++) {

			AdvertisementInfo info = mAdvertisementHome
					.getAdvertisementInfo(i, 0, 0);

			if (info != null) {
				mArrayAdvinfo[i] = info;
			} else {
				// An index with no info is cleared, so an ad from an earlier load is not shown
				// there again.
				mArrayAdvinfo[i] = null;
			}
		}
	}

	private void initObject() {

		mAdvertisementHome = new Advertisement(mActivity, Advertisement.ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE);
		mAdvertisementHome.setOnDownloadCompleteListener(mHomeAdvDownloadCompleteListener);
		
		boolean isExist = mAdvertisementHome.isExistAdvertisement();
		if (isExist) {
			mPageCount = DEF_ADV_PAGE_COUNT;
		} else {
			mPageCount = 1;
		}
		// the default page count is used regardless of the check above
		mPageCount = DEF_ADV_PAGE_COUNT;
		
		//refresh list data
		initAdvData();

		mAdvertisementStart = new Advertisement(mActivity, Advertisement.ADV_TYPE.ADVERTISEMENT_TYPE_STARTUP);
	}

	private void getControlObjects() {

		// Looked up through the activity rather than this fragment's view.
		mViewPagerAdv = (ViewPager) mActivity
				.findViewById(R.id.homepage_vp_advertisement);
		mViewPagerAdvAdapter = new MyViewPageAdapter();
	}

	private void setControlObjects() {

		// adv
		mViewPagerAdv.setAdapter(mViewPagerAdvAdapter);
		mViewPagerAdv.setOnPageChangeListener(mAdvChangeListener);
		mViewPagerAdv.setCurrentItem(0);
	}

	/******************************************************************************/

	/****************************** fragment *************************************/

	/******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_homepage_advertisement,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initObject();
		getControlObjects();
		setControlObjects();

		initIndicatorViewLayer();

		// Runs after the views exist, because the completion listener updates the adapter and the
		// indicator.
		startAdvReq();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume"); //$NON-NLS-1$

		initTimer();

		mIndicator.requestLayout();
		mIndicator.invalidate();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause"); //$NON-NLS-1$
		// destroy timer
		destroyTimer();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		destroyTimer();
		// Detaching the listener stops a late download from posting updates to a destroyed
		// fragment.
		mAdvertisementHome.setOnDownloadCompleteListener(null);
		super.onDestroy();
	}

	private void startAdvReq() {

		// test if the network is connecting
		if (NetworkUtils.isConnect(mActivity)) {
			// Both requests run in sequence on one background thread, off the main thread that
			// runs this lifecycle callback.
			new Thread(new Runnable() {

				@Override
				public void run() {

					mAdvertisementHome.startAdvertisementInfoReq();
					mAdvertisementStart.startAdvertisementInfoReq();
				}
			}).start();
		}

	}

	private void openUrlFormBrowser(String strUrl) {

		// Null or empty links open nothing.
		if (strUrl != null && !strUrl.isEmpty()) {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri url = Uri.parse(strUrl);
			intent.setData(url);
			startActivity(intent);

		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		if(mAdvertisementHome != null){
			mAdvertisementHome.cancelAdvertisement();
		}
		
		if(mAdvertisementStart != null){
			mAdvertisementStart.cancelAdvertisement();
		}
		
	}
}
