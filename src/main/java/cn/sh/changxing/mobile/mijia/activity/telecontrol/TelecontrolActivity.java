/*
 * Shows one pager page per car in the user's car list, which is fetched asynchronously through
 * GetMyCarList. onCreate binds the views first and then starts the request. The success callback
 * stores the list, and initData builds the adapter, the page indicator and the title from it.
 * After that, each page change puts the selected car's name in the title and moves the indicator.
 * The fail and bind-list callbacks do nothing, so the pager keeps no adapter and the title keeps
 * its default text.
 */
package cn.sh.changxing.mobile.mijia.activity.telecontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarList;
import cn.sh.changxing.mobile.mijia.fagment.telecontrol.TelecontrolItemFragment;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.view.ViewPagerIndecatorLayer;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.List;

public class TelecontrolActivity extends BaseActivity implements View.OnClickListener {
	private static MyLogger logger = MyLogger.getLogger(TelecontrolActivity.class
			.getSimpleName());

	private TelecontrolAdapter mViewPagerAdapter;

	private List<MyCarInfo> mMyCarDataList;
	private GetMyCarList mDataLogic;

	private ImageButton mBackBtn;
	private Button mDectect;
	private TextView mTitle;
	private ViewPager mViewPager;
	private ViewPagerIndecatorLayer mViewPagerIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telecontrol);

		initView();
		getMyCarData();
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.common_title_back);
		mBackBtn.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.common_title_text);
		// Generic title shown until the car list arrives; initData replaces it with the first
		// car's name.
		mTitle.setText(R.string.telecontrol);

		mDectect = (Button) findViewById(R.id.ac_telecontrol_detect);
		mDectect.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.ac_telecontrol_viewpager);
		mViewPager.setOnPageChangeListener(mViewPagerOnPageChangeListener);

		mViewPagerIndicator = (ViewPagerIndecatorLayer) findViewById(R.id.ac_telecontrol_viewpager_indicator);
	}

	private void getMyCarData() {
		mDataLogic = new GetMyCarList();
		mDataLogic.setReqResultListener(mMyCarListResponseListener);
		// The running request is also stored in the inherited currentLogic field.
		currentLogic = mDataLogic;
		mDataLogic.start(false);
	}

	private void initData() {
		// A new adapter is built on each successful response; a null list gives getCount 0 and an
		// empty pager.
		mViewPagerAdapter = new TelecontrolAdapter(getSupportFragmentManager(),
				mMyCarDataList);
		mViewPager.setAdapter(mViewPagerAdapter);

		if (mMyCarDataList != null && mMyCarDataList.size() > 0) {
			// 如果有多个页面，进行页面的索引图片初始化。
			if (mMyCarDataList.size() > 1) {
				// The dot indicator is set up only when there are two or more cars; with one car
				// it is left untouched.
				mViewPagerIndicator.init(mMyCarDataList.size(),
						R.drawable.pic_mycar_viewpager_index_s,
						R.drawable.pic_mycar_viewpager_index_u);
				mViewPager.setCurrentItem(0);
				mViewPagerIndicator.setCurrentItem(0);

			}
			// Matches page 0, which is the page the pager starts on.
			mTitle.setText(mMyCarDataList.get(0).getCarName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private GetMyCarList.OnRespReceiveListener mMyCarListResponseListener = new GetMyCarList.OnRespReceiveListener() {

		@Override
		public void onSuccessBindList(List<MyCarInfo> baseInfoList) {

		}

		@Override
		public void onSuccess(List<MyCarInfo> baseInfoList) {
			mMyCarDataList = baseInfoList;
			initData();
		}

		@Override
		public void onFail(ResponseHead resHead) {

		}
	};

	/**
	 * 页面切换监听器
	 */
	private ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			logger.d("-------------------onPageScrollStateChanged:" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			logger.i("-------------------onPageSelected:" + position);
			// Positions come from the adapter built over this same list, so they stay within its
			// range as long as the field isn't replaced without a new adapter.
			MyCarInfo info = mMyCarDataList.get(position);
			mTitle.setText(info.getCarName());

			mViewPagerIndicator.setCurrentItem(position);
		}
	};

	/**
	 * ViewPager的Adapter
	 */
	private class TelecontrolAdapter extends FragmentPagerAdapter {

		private List<MyCarInfo> adDataList;
		/**
		 * Keyed by page position, so getItem hands back the same fragment instance each time the
		 * pager asks for a page again.
		 */
		private SparseArray<TelecontrolItemFragment> mCacheArray = new SparseArray<TelecontrolItemFragment>();

		public TelecontrolAdapter(FragmentManager fm,
				List<MyCarInfo> totaladDataList) {
			super(fm);
			adDataList = totaladDataList;
		}

		@Override
		public Fragment getItem(int position) {
			TelecontrolItemFragment fragment = (TelecontrolItemFragment) mCacheArray
					.get(position);
			if (fragment == null) {
				// Each page fragment gets its car's info through its constructor.
				fragment = new TelecontrolItemFragment(
						adDataList.get(position));
				mCacheArray.append(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return (adDataList != null ? adDataList.size() : 0);
		}
	}
}
