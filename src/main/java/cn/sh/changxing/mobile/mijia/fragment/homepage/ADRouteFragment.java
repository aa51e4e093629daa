/*
 * Shows route ads in a paged carousel with a dot indicator, moves to the next page every 10
 * seconds and opens the route screen when an ad is clicked. setData supplies the list.
 * onActivityCreated builds the pager adapter and the indicator, and setData rebuilds them only
 * once the fragment is added. A Timer thread posts each step to a static main-thread handler,
 * which moves to (mCurPage + 1) mod the page count. The page-change listener keeps mCurPage and
 * the indicator in step with swipes. The timer starts in onResume and is torn down in onPause and
 * onDestroy.
 */
package cn.sh.changxing.mobile.mijia.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.view.ViewPagerIndecatorLayer;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mPageCount and mCurPage are shared by the timer step, the adapter, the click handler and the
 * indicator.
 */
public class ADRouteFragment extends BaseFragment{

	// 轮播图在ViewPage中的适配器
	private MyViewPageAdapter mViewPagerAdvAdapter;
	// 轮播图ViewPage
	private ViewPager mViewPagerAdv;
	// 轮播图页面指示器
	private ViewPagerIndecatorLayer mIndicator;
	// 轮播ViewPage页面改变监听器
	private MyPageChangeListener mAdvChangeListener = new MyPageChangeListener();
	// 总页数
	private int mPageCount = 0;
	// 轮播ViewPage当前页号
	private int mCurPage = 0;
	
	// 轮播图数据list
	private List<RouteEntity> adRouteList;
	
	/**
	 * A null list gives no pages. The adapter is rebuilt only once the fragment is added; otherwise
	 * initView builds it later. Either way the pager starts again on the first page.
	 */
	public void setData(List<RouteEntity> list){
		adRouteList = list;
		if(adRouteList != null)
			mPageCount = adRouteList.size();
		else
			mPageCount = 0;
		// The current page is reset because the new adapter starts on its first page.
		mCurPage = 0;
		// Before the fragment is added, the pager and indicator are not yet found, so initView
		// builds the adapter later from the stored list.
		if(isAdded()){
			initIndicatorViewLayer();
			mViewPagerAdvAdapter = new MyViewPageAdapter();
			mViewPagerAdv.setAdapter(mViewPagerAdvAdapter);
		}
	}

	// 轮播图计时器周期
	private static final int ADV_TIME_PERIOD = 10000;
	// 轮播图计时器任务
	private MyTimerTask mAdvSwitchTimerTask;
	// 轮播图轮播计时器
	private Timer mAdvSwitchTimer = null;

	/**
	 * 初始化轮播图计时器
	 */
	private synchronized void initTimer() {
		// Tearing down first stops repeated onResume calls from stacking timers, and no timer is
		// made when there are no pages.
		destroyTimer();
		if (mPageCount == 0)
			return;
		mAdvSwitchTimer = new Timer();
		mAdvSwitchTimerTask = new MyTimerTask();
		// The first step fires after 10 seconds, then one follows every 10 seconds.
		mAdvSwitchTimer.schedule(mAdvSwitchTimerTask, ADV_TIME_PERIOD, ADV_TIME_PERIOD);

	}

	/**
	 * 销毁轮播图计时器
	 */
	private void destroyTimer() {
		if (mAdvSwitchTimerTask != null) {
			// The flag makes any step already posted to the handler cancel itself instead of
			// moving the page.
			mAdvSwitchTimerTask.stop();
			mAdvSwitchTimerTask = null;
		}
		if (mAdvSwitchTimer != null) {
			mAdvSwitchTimer.cancel();
			mAdvSwitchTimer = null;
		}
	}

	/**
	 * 轮播图计时器任务类
	 * 
	 * @title MyTimerTask
	 */
	class MyTimerTask extends TimerTask {
		/**
		 * The flag is written in destroyTimer and read in the posted runnable, both on the main
		 * thread.
		 */
		boolean isStop = false;

		public void stop() {
			isStop = true;
		}

		@Override
		public void run() {
			// The timer runs on its own thread, so page changes are posted to the main-thread
			// handler, where views may be touched.
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isStop) {
						cancel();
					} else if (mPageCount == 0) {

					} else {
						synchronized (mViewPagerAdvAdapter) {
							// With 3 pages and the current page at 2, (2+1)%3 gives 0, so the
							// carousel wraps to the first page.
							int next = (mCurPage + 1) % mPageCount;
							mViewPagerAdv.setCurrentItem(next);
						}
					}
				}
			});

		}
	}

	/**
	 * 轮播图计时器增加handler
	 */
	private static Handler sHandler = new Handler();

	/**
	 * 轮播图适配器
	 * 
	 * @title MyViewPageAdapter
	 */
	private class MyViewPageAdapter extends PagerAdapter {

		/**
		 * mCount is copied from mPageCount when the adapter is built, so a changed list needs a
		 * new adapter.
		 */
		private int mCount;
		private List<RelativeLayout> views;

		public MyViewPageAdapter() {
			views = new ArrayList<RelativeLayout>();
			mCount = mPageCount;
			setPageData(mCount);
		}

		/**
		 * 设置轮播图数据
		 * 
		 * @param count
		 */
		public void setPageData(int count) {
			// Views already cached are reused; missing ones are inflated, get the ad image and
			// click listener, and are added to the cache.
			LayoutInflater inflater = mActivity.getLayoutInflater();
			mCount = count;
			int size = views.size();

			for (int i = 0; i < mCount; i++) {
				RelativeLayout v;
				if (i < size)
					v = views.get(i);
				else
					v = (RelativeLayout) inflater.inflate(R.layout.item_home_ad_route_viewpage, null);

				// This relies on the list holding at least count entries, which holds because
				// count comes from the list size.
				RouteEntity adv = (RouteEntity) adRouteList.get(i);

				// 加载指定索引图片到ImageView中
				LazyImageView img = (LazyImageView) v.findViewById(R.id.item_home_ad_route_viewpage_image);
				img.loadImageById(adv.getRouteAdverId(), R.drawable.pic_default ,false);

				// 如果索引大于集合数量则在集合中添加新的view
				if (i >= size)
					views.add(v);

				// 为当前View添加单击监听器
				v.setOnClickListener(mOnClickListenerImage);
			}

		}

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
			// The bounds check skips positions that have no cached view.
			if (position < mCount && position < views.size())
				((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * 广告图 单击事件监听
		 */
		private View.OnClickListener mOnClickListenerImage = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The route comes from mCurPage, not from the clicked view, so it depends on
				// onPageSelected having updated it.
				RouteEntity item = adRouteList.get(mCurPage);
				Intent intent = new Intent(mActivity, SDRouteActivity.class);
				intent.putExtra("ROUTEID",item.getRouteId());
				intent.putExtra("ROUTENAME",item.getRouteName());
				startActivity(intent);
			}
		};

		/**
		 * The cached view is added and its image reloaded; the view itself is returned as the key,
		 * which matches the identity check in isViewFromObject.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			View view = views.get(position);
			// 加载指定索引图片到ImageView中
			LazyImageView img = (LazyImageView) view.findViewById(R.id.item_home_ad_route_viewpage_image);
			
			img.loadImageById(adRouteList.get(position).getRouteAdverId(), R.drawable.pic_default,false);

			return view;
		}

	}

	/**
	 * 轮播图页面改变监听器
	 * 
	 * @title MyPageChangeListener
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Stores the page so the next timer step and the click handler use the one now shown.
			mCurPage = position;
			mIndicator.setIndicator(position, mPageCount);
		}
	}

	/**
	 * 初始化轮播图下部分小标页View
	 */
	private void initIndicatorViewLayer() {
		// The indicator is found in the fragment's own view, whereas the pager is found through
		// the activity.
		mIndicator = (ViewPagerIndecatorLayer) getView().findViewById(R.id.homepage_adv_indicator_container);
		mIndicator.setPageCount(mPageCount);
		mIndicator.setIndicator(0, mPageCount);
		// Exactly one page hides the indicator; any other count, zero included, shows it.
		if (mPageCount == 1)
			mIndicator.hideSelf();
		else
			mIndicator.appearSelf();
	}

	/**
	 * 初始化当前界面
	 */
	private void initView() {
		mViewPagerAdv = (ViewPager) mActivity.findViewById(R.id.homepage_vp_advertisement);
		// Two pages on each side of the current one are kept attached.
		mViewPagerAdv.setOffscreenPageLimit(2);
		mViewPagerAdv.setOnPageChangeListener(mAdvChangeListener);
		mViewPagerAdvAdapter = new MyViewPageAdapter();
		mViewPagerAdv.setAdapter(mViewPagerAdvAdapter);
	}

	/*
	 * createView就是普通的在旧的Activity里面实现onCreate方法一样。
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_homepage_advertisement, container, false);
		return view;
	}

	/**********************************************************************************
	 * 描述: 生命周期与activiy绑定
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		initView();
		initIndicatorViewLayer();
	}

	/**
	 * 重新布局并刷新指示器
	 */
	@Override
	public void onResume(){
		// The timer is rebuilt on every resume, and the indicator is re-laid out and redrawn.
		initTimer();
		super.onResume();
		mIndicator.requestLayout();
		mIndicator.invalidate();
	}

	@Override
	public void onPause(){
		// Stopping the timer here stops page changes while the fragment is not in the foreground.
		destroyTimer();
		super.onPause();
	}

	@Override
	public void onDestroy(){
		destroyTimer();
		super.onDestroy();
	}
}
