/*
 * Shows a three-page introduction in a pager whose last page reveals and animates an enter button.
 * onActivityCreated finds the pager, installs an adapter that inflates one item layout per page
 * with its own background image, and resets the page indicator. Each selected page updates the
 * indicator. The first time the last page is selected, the button is made visible and slides up
 * while fading in. Clicking it finishes the activity when setShowGuideOnly(true) was called, and
 * otherwise starts MainActivity and then finishes.
 */
package cn.sh.changxing.mobile.mijia.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.view.ViewPagerIndecatorLayer;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseFragment {
	private ViewPager mViewPagerAdv;
	private MyPageChangeListener mAdvChangeListener = new MyPageChangeListener();

	private int mPageCount = 3;// default page count

	private ViewPagerIndecatorLayer mIndicator;

	/**
	 * One-shot flag, so swiping away from the last page and back does not replay the animation.
	 */
	private boolean isRunEnterAnimation = false;

	/**
	 * Read only when the enter button is clicked, so it can be set any time before that.
	 */
	private boolean isShowGuideOnly = false;

	public void setShowGuideOnly(boolean isShowOnly){
		isShowGuideOnly = isShowOnly;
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
			mIndicator.setIndicator(id, mPageCount);
			// show the enter button once the last page is reached
			if (id == mPageCount - 1 && !isRunEnterAnimation) {

				Button btGuideEnter = (Button) mViewPagerAdv.getChildAt(id)
						.findViewById(R.id.bt_guide_enter);
				// The button is made visible before the animation starts so the animation can be
				// seen.
				btGuideEnter.setVisibility(Button.VISIBLE);
				shwoBtnEnAnimation(btGuideEnter);
				isRunEnterAnimation = true;
			}
		}
	}

	// adapter
	private class MyViewPageAdapter extends PagerAdapter {
		private List<View> views = new ArrayList<View>();

		public MyViewPageAdapter() {

			LayoutInflater inflater = mActivity.getLayoutInflater();

			// One background per page; a page index past the end of this array gets no view added.
			int[] resImageBgId = new int[] { R.drawable.pic_homepage_guide_bg,
					R.drawable.pic_homepage_guide_bg_1,
					R.drawable.pic_homepage_guide_bg_2 };

			for (int i = 0; i < getCount(); i++) {

				FrameLayout layout = (FrameLayout) inflater.inflate(
						R.layout.layout_homepage_guide_item, null);
				if (i < resImageBgId.length) {
					ImageView ivBg = (ImageView) layout.findViewById(R.id.iv_bg);
					ivBg.setImageResource(resImageBgId[i]);

					// Only the last page's button gets the click listener, the same button that
					// onPageSelected reveals.
					if (i == getCount() - 1) {// it's the last page
						Button btGuideEnter = (Button) layout
								.findViewById(R.id.bt_guide_enter);
						btGuideEnter
								.setOnClickListener(mOnClickListenerEntrance);
					}
					views.add(layout);
				}
			}
		}

		private View.OnClickListener mOnClickListenerEntrance = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowGuideOnly){
					getActivity().finish();
				}else{
					// The guide's activity is closed after starting MainActivity, so going back
					// does not return to the guide.
					Intent invokeIntent = new Intent(mActivity, MainActivity.class);
					mActivity.startActivity(invokeIntent);
					mActivity.finish();			
				}
			}
		};

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Same guard as in the advertisement pager: positions outside the count or the list
			// are ignored.
			if (position < getCount() && position < views.size()) {
				((ViewPager) container).removeView(views.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	// incator
	private void initIndicatorViewLayer() {
		mIndicator = (ViewPagerIndecatorLayer) getView().findViewById(
				R.id.homepage_adv_indicator_container);

		mIndicator.setPageCount(mPageCount);
		mIndicator.setIndicator(0, mPageCount);
	}

	private void getControlObjects() {
		mViewPagerAdv = (ViewPager) mActivity
				.findViewById(R.id.homepage_vp_advertisement);
	}

	private void setControlObjects() {
		// adv
		mViewPagerAdv.setAdapter(new MyViewPageAdapter());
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
		getControlObjects();
		setControlObjects();

		initIndicatorViewLayer();
	}

	@Override
	public void onResume() {
		super.onResume();

		mIndicator.requestLayout();
		mIndicator.invalidate();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private void shwoBtnEnAnimation(View view) {

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.setInterpolator(new AccelerateInterpolator());

		// The Y offset runs from one parent height below the button's place (1f relative to
		// parent) to its place, over 600 ms.
		TranslateAnimation translateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0);
		translateanimation.setDuration(600);

		animationSet.addAnimation(translateanimation);

		// Runs in step with the slide, so the button fades from invisible to opaque as it rises.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(600);

		animationSet.addAnimation(alphaAnimation);

		// Keeps the button at its final position and opacity once the animation ends.
		animationSet.setFillAfter(true);
		view.startAnimation(animationSet);

	}
}
