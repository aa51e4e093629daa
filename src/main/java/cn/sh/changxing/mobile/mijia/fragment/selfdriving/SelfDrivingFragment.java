/*
 * Shows the self-driving home screen as a two-page ViewPager, with a route list page and a
 * personal page, under a title bar whose two tabs and filter button follow the selected page.
 * onActivityCreated starts the navigation engine, binds the views, attaches the listeners and then
 * builds the pager; updateArguments and onHiddenChanged can build it again later. Tab clicks move
 * the pager, and onPageSelected restyles the title and shows the filter button only on the route
 * page. The filter button opens RouteFilterDialog, which sends the chosen day range and
 * destination text out as a broadcast.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDFragmentPagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;

/**
 * 自驾模块主页面展示fragment
 * 
 */
public class SelfDrivingFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private static MyLogger logger = MyLogger.getLogger(SelfDrivingFragment.class
			.getSimpleName());

	private TextView mRouteButton, mPersonalButton;
	private ImageButton mFilterButton;
	private LinearLayout mTitleLayout;
	private ViewPager mViewPager;
	/**
	 * Arguments for the route list page, set only by updateArguments; until then the route list
	 * page is created with null arguments.
	 */
	private Bundle mExtraData;
	/**
	 * Null until the first initPagerView; onHiddenChanged treats null or an empty adapter as a
	 * pager that still has to be built.
	 */
	private SDFragmentPagerAdapter pagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self_drving, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BdNaviManagerAdapter.getInstance().initNaviEngine(mActivity);
		// Views must be looked up first, because setControlObject and initPagerView dereference
		// the fields that getControlObject fills.
		getControlObject();
		setControlObject();
		initPagerView();
	}

	
	/**
	 * 获取控件对象
	 */
	private void getControlObject() {
		View view = getView();
		mRouteButton = (TextView) view.findViewById(R.id.route_list_title_route);
		mPersonalButton = (TextView) view.findViewById(R.id.route_list_title_personal);
		mTitleLayout = (LinearLayout) view.findViewById(R.id.route_list_title);
		mFilterButton = (ImageButton) view.findViewById(R.id.route_list_title_filter);
		mViewPager = (ViewPager) view.findViewById(R.id.activity_self_driving_viewpager);
	}

	/**
	 * 设置控件对象
	 */
	private void setControlObject() {
		mRouteButton.setOnClickListener(this);
		mPersonalButton.setOnClickListener(this);
		mFilterButton.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initPagerView() {
		ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		SDRouteListFragment routeListFragment = new SDRouteListFragment();
		routeListFragment.setArguments(mExtraData);
		fragmentList.add(routeListFragment);
		fragmentList.add(new SDPersonalFragment());
		// Each call builds two new page fragments and a new adapter, so a rebuild replaces the
		// pages instead of updating them. Page 0 is the route list and page 1 is the personal
		// page; onClick and onPageSelected compare against these indices.
		pagerAdapter = new SDFragmentPagerAdapter(mActivity.getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		// The route title and filter button are set here as well as in onPageSelected, so the
		// first page starts in its matching title state.
		changeTitleView(PAGE_VIEW_ROUTE);
		mFilterButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 改变标题状态
	 */
	private void changeTitleView(int position) {
		if (position == PAGE_VIEW_ROUTE) {
			mTitleLayout.setBackgroundResource(R.drawable.offline_title_bk);
			mRouteButton.setTextColor(getResources().getColor(R.color.white));
			mPersonalButton.setTextColor(getResources().getColor(R.color.common_focus_color));
		} else if (position == PAGE_VIEW_PERSONAL) {
			mTitleLayout.setBackgroundResource(R.drawable.offline_title_city_bk);
			mRouteButton.setTextColor(getResources().getColor(R.color.common_focus_color));
			mPersonalButton.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 路线
		case R.id.route_list_title_route:
			// The pager moves only when the other page is showing; the title is then updated by
			// onPageSelected.
			if (mCurrentIndex == 1) {
				mViewPager.setCurrentItem(0);
			}
			break;
		// 个人
		case R.id.route_list_title_personal:
			if (mCurrentIndex == 0) {
				mViewPager.setCurrentItem(1);
			}
			break;
		// 筛选
		case R.id.route_list_title_filter:
			RouteFilterDialog dialog = new RouteFilterDialog(mActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(R.color.photo_pick_transparent);
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	private int mCurrentIndex = 0;

	/**
	 * Title-state codes for changeTitleView, numbered from 1 and so one higher than the pager
	 * indices they stand for.
	 */
	private final int PAGE_VIEW_ROUTE = 1;
	private final int PAGE_VIEW_PERSONAL = 2;

	@Override
	public void onPageSelected(int index) {
		logger.d("current page nunber is: " + index);
		// Index 0 gets the route title with the filter button visible, and index 1 gets the
		// personal title with it hidden; INVISIBLE, unlike GONE, keeps the button's space in the
		// layout.
		mCurrentIndex = index;
		if (mCurrentIndex == 0) {
			changeTitleView(PAGE_VIEW_ROUTE);
			mFilterButton.setVisibility(View.VISIBLE);
		} else if (mCurrentIndex == 1) {
			changeTitleView(PAGE_VIEW_PERSONAL);
			mFilterButton.setVisibility(View.INVISIBLE);
		}
		mViewPager.setCurrentItem(mCurrentIndex);
	}
	
	
	
	/**
	 * 线路筛选的Dialog
	 */
	public class RouteFilterDialog extends Dialog implements android.view.View.OnClickListener {

		public RouteFilterDialog(Context context) {
			super(context);
		}

		private EditText destEdit;
		private TextView time1;
		private TextView time2;
		private TextView time3;
		private TextView time4;
		private TextView confirm;
		/**
		 * Day bounds sent with the broadcast, kept as strings; the first time option resets them
		 * to the same empty values they start with.
		 */
		private String minDay = "";
		private String maxDay = "";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_route_filter);
			destEdit = (EditText) findViewById(R.id.route_dialog_destination_edittext);
			time1 = (TextView) findViewById(R.id.route_dialog_time_1);
			time2 = (TextView) findViewById(R.id.route_dialog_time_2);
			time3 = (TextView) findViewById(R.id.route_dialog_time_3);
			time4 = (TextView) findViewById(R.id.route_dialog_time_4);
			confirm = (TextView) findViewById(R.id.route_dialog_confirm);
			time1.setOnClickListener(this);
			time2.setOnClickListener(this);
			time3.setOnClickListener(this);
			time4.setOnClickListener(this);
			confirm.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each time option colours itself with the focus colour, turns the other three black
			// and sets the bounds: option 2 gives 1 to 3, option 3 gives 4 to 7 and option 4 gives
			// 8 to 9999. These cases break without dismissing, so the dialog stays open.
			case R.id.route_dialog_time_1:
				time1.setTextColor(mActivity.getResources().getColor(R.color.common_focus_color));
				time2.setTextColor(mActivity.getResources().getColor(R.color.black));
				time3.setTextColor(mActivity.getResources().getColor(R.color.black));
				time4.setTextColor(mActivity.getResources().getColor(R.color.black));
				minDay = "";
				maxDay = "";
				break;
			case R.id.route_dialog_time_2:
				time2.setTextColor(mActivity.getResources().getColor(R.color.common_focus_color));
				time1.setTextColor(mActivity.getResources().getColor(R.color.black));
				time3.setTextColor(mActivity.getResources().getColor(R.color.black));
				time4.setTextColor(mActivity.getResources().getColor(R.color.black));
				minDay = "1";
				maxDay = "3";
				break;
			case R.id.route_dialog_time_3:
				time3.setTextColor(mActivity.getResources().getColor(R.color.common_focus_color));
				time1.setTextColor(mActivity.getResources().getColor(R.color.black));
				time2.setTextColor(mActivity.getResources().getColor(R.color.black));
				time4.setTextColor(mActivity.getResources().getColor(R.color.black));
				minDay = "4";
				maxDay = "7";
				break;
			case R.id.route_dialog_time_4:
				time4.setTextColor(mActivity.getResources().getColor(R.color.common_focus_color));
				time1.setTextColor(mActivity.getResources().getColor(R.color.black));
				time2.setTextColor(mActivity.getResources().getColor(R.color.black));
				time3.setTextColor(mActivity.getResources().getColor(R.color.black));
				minDay = "8";
				maxDay = "9999";
				break;
			case R.id.route_dialog_confirm:
				// The filter reaches only receivers registered for this action and carries the two
				// day strings and the destination text. With no break, this case falls through to
				// default, which dismisses the dialog.
				Intent intent = new Intent("cn.sh.cx.mijia.route.filter");
				intent.putExtra("FILTER_MIN_DAY", minDay);
				intent.putExtra("FILTER_MAX_DAY", maxDay);
				intent.putExtra("FILTER_DEST", destEdit.getText().toString());
				
				mActivity.sendBroadcast(intent);
			default:
				dismiss();
				break;
			}
		}
	}

	@Override
	public void updateArguments(Bundle data) {
		mExtraData = data;
		if (isAdded()) {
			initPagerView();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The pager is rebuilt only when the fragment becomes visible and has no pages, so showing
		// it again keeps any existing pages.
		if (!hidden && (pagerAdapter == null || pagerAdapter.getCount() == 0)) {
			initPagerView();
		}
	}
	
}
