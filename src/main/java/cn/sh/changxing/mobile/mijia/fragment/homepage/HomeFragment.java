/*
 * Builds the home tab: a banner area, entry buttons that open other screens, and a grid of
 * recommended routes loaded from the server. On activity creation it binds views, installs the
 * default banner fragment and starts two requests; the recommended-route reply fills the grid and
 * mRecommendList, while a non-empty ad-route reply swaps an ADRouteFragment into the banner slot.
 * Entries that need login are redirected to sign-in. The banner fragment is removed when the view
 * goes away, and both requests are cancelled in onDestroy.
 */
package cn.sh.changxing.mobile.mijia.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.CalenderActivity;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteListFromLbsActivity;
import cn.sh.changxing.mobile.mijia.activity.service.ServiceActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.activity.telecontrol.TelecontrolActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.RecommendRouteAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetADRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteRecommendList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;

import java.util.List;

/**
 * 首页(MainActivity的第一个tab): 广告轮播、功能入口(爱车、服务、地图、远程控制、日历)和推荐路线
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static MyLogger logger = MyLogger.getLogger(HomeFragment.class
			.getSimpleName());

	private TextView mMyCarEntry;
	private TextView mServiceEntry;
	private TextView mMapEntry;
	private TextView mTelecontrolEntry;
	private TextView mCalenderEntry;
	private TextView mRecommendMore;
	private GridView mRecommendGrid;

	private RecommendRouteAdapter mRecommendAdapter;
	/**
	 * Same list the adapter shows; onItemClick indexes into it by grid position, so it must be
	 * replaced together with the adapter data.
	 */
	private List<RouteEntity> mRecommendList;
	private GetRouteRecommendList mGetRecommendList;
	private GetADRouteList mGetADRouteList;
	// 广告区域当前显示的fragment(首页广告或广告路线)
	private BaseFragment mAdFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homepage_home, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before setControlObject attaches listeners and the adapter to
		// them.
		getControlObject();
		setControlObject();
		// 首页广告先显示，广告路线取得后替换
		showAdFragment(new AdvertisementFragment());
		// Started after the default banner is in place, so a later ad-route reply replaces it.
		startGetData();
	}

	/**
	 * 获取控件对象
	 */
	private void getControlObject() {
		View view = getView();
		mMyCarEntry = (TextView) view.findViewById(R.id.home_entry_my_car);
		mServiceEntry = (TextView) view.findViewById(R.id.home_entry_service);
		mMapEntry = (TextView) view.findViewById(R.id.home_entry_map);
		mTelecontrolEntry = (TextView) view
				.findViewById(R.id.home_entry_telecontrol);
		mCalenderEntry = (TextView) view.findViewById(R.id.home_entry_calender);
		mRecommendMore = (TextView) view
				.findViewById(R.id.home_recommend_route_more);
		mRecommendGrid = (GridView) view
				.findViewById(R.id.home_recommend_route_grid);
	}

	/**
	 * 设置控件对象
	 */
	private void setControlObject() {
		mMyCarEntry.setOnClickListener(this);
		mServiceEntry.setOnClickListener(this);
		mMapEntry.setOnClickListener(this);
		mTelecontrolEntry.setOnClickListener(this);
		mCalenderEntry.setOnClickListener(this);
		mRecommendMore.setOnClickListener(this);

		// The adapter starts empty; rows appear once the recommended-route request succeeds.
		mRecommendAdapter = new RecommendRouteAdapter(mActivity);
		mRecommendGrid.setAdapter(mRecommendAdapter);
		mRecommendGrid.setOnItemClickListener(this);
	}

	/**
	 * 请求推荐路线和广告路线
	 */
	private void startGetData() {
		mGetRecommendList = new GetRouteRecommendList();
		mGetRecommendList
				.setReqResultListener(new GetRouteRecommendList.OnGetRoutesListener() {

					@Override
					public void onGetRouteListSuccess(
							GetRouteListResBodyEntity recommendRouteListEntity) {
						// Replies may arrive after the fragment is detached, so results are
						// dropped then.
						if (!isAdded()) {
							return;
						}
						// A null body sets both mRecommendList and the adapter data to null.
						mRecommendList = recommendRouteListEntity == null ? null
								: recommendRouteListEntity.getRouteList();
						mRecommendAdapter.setDataList(mRecommendList);
					}

					@Override
					public void onGetRouteListFail(ResponseHead responseHead) {
						// Without this check getString below would throw once the fragment is
						// detached from its activity.
						if (!isAdded()) {
							return;
						}
						String strErr;
						// A server-supplied head is turned into a message by ErrorMessageUtil; a
						// null head falls back to a generic recommend-route failure text.
						if (responseHead != null) {
							strErr = ErrorMessageUtil.getErrorMsg(mActivity,
									responseHead);
						} else {
							strErr = getString(R.string.home_get_recommend_route_fail);
						}
						logger.d("onGetRecommendRouteListFail:" + strErr);
						Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT)
								.show();
					}
				});
		mGetRecommendList.startGetRecommendRouteList();

		mGetADRouteList = new GetADRouteList();
		mGetADRouteList
				.setReqResultListener(new GetADRouteList.OnGetRoutesListener() {

					@Override
					public void onGetRouteListSuccess(
							GetRouteListResBodyEntity routeList) {
						// A null body is dropped the same way as a failure.
						if (!isAdded() || routeList == null) {
							return;
						}
						List<RouteEntity> list = routeList.getRouteList();
						// 没有广告路线时保留首页广告
						if (list == null || list.isEmpty()) {
							return;
						}
						ADRouteFragment fragment = new ADRouteFragment();
						fragment.setData(list);
						showAdFragment(fragment);
					}

					@Override
					public void onGetRouteListFail(ResponseHead head) {
						// 广告路线取得失败时保留首页广告
						logger.d("onGetADRouteListFail");
					}
				});
		mGetADRouteList.startGetADRouteList();
	}

	/**
	 * 在广告区域显示fragment。两个广告fragment都从activity查找同一个ViewPager，所以同时只显示一个。
	 */
	private void showAdFragment(BaseFragment fragment) {
		FragmentTransaction transaction = mActivity.getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.home_ad_container, fragment);
		// commitAllowingStateLoss lets the swap run even when the network reply comes after the
		// activity has saved its state, at the cost of the change not being kept in that saved
		// state.
		transaction.commitAllowingStateLoss();
		// Remembered so onDestroyView can remove it from the activity's fragment manager.
		mAdFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.home_entry_my_car:// 爱车
			// Routes to sign-in when logged out; see getLoginIntent.
			intent = getLoginIntent(MyCarActivity.class);
			break;
		case R.id.home_entry_service:// 服务
			intent = new Intent(mActivity, ServiceActivity.class);
			break;
		case R.id.home_entry_map:// 地图
			intent = new Intent(mActivity, LbsActivity.class);
			break;
		case R.id.home_entry_telecontrol:// 远程控制
			intent = getLoginIntent(TelecontrolActivity.class);
			break;
		case R.id.home_entry_calender:// 日历
			intent = new Intent(mActivity, CalenderActivity.class);
			// The calendar screen gets its title as an extra, here the entry's own label.
			intent.putExtra("title", getString(R.string.home_entry_calender));
			break;
		case R.id.home_recommend_route_more:// 更多路线(当前位置附近)
			intent = new Intent(mActivity, SDRouteListFromLbsActivity.class);
			BDLocation location = CXApplication.getInstance()
					.getCurrentLocation();
			// With no location fix yet, the list activity is started without latitude and
			// longitude extras.
			if (location != null) {
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
			}
			break;
		default:
			break;
		}
		// Ids not listed leave intent null, so nothing starts.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 需要登录的入口：未登录时启动登录界面
	 */
	private Intent getLoginIntent(Class<?> cls) {
		// The requested screen is reached only when logged in; otherwise sign-in opens instead,
		// and the target class is not passed along to it.
		if (CXApplication.isLogin()) {
			return new Intent(mActivity, cls);
		}
		return new Intent(mActivity, SignInActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position maps directly into mRecommendList, which holds the same list as the adapter;
		// for example, tapping the third cell opens mRecommendList.get(2).
		RouteEntity entity = mRecommendList.get(position);
		Intent intent = new Intent(mActivity, SDRouteActivity.class);
		intent.putExtra("ROUTEID", entity.getRouteId());
		intent.putExtra("ROUTENAME", entity.getRouteName());
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		// 广告fragment挂在activity的FragmentManager上，随本页面一起移除
		if (mAdFragment != null && !mActivity.isFinishing()) {
			// Skipped while the activity is finishing, when its fragment manager tears down all
			// fragments anyway.
			mActivity.getSupportFragmentManager().beginTransaction()
					.remove(mAdFragment).commitAllowingStateLoss();
			mAdFragment = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Null checks cover a fragment destroyed before onActivityCreated created the requests.
		if (mGetRecommendList != null) {
			mGetRecommendList.cancel();
		}
		if (mGetADRouteList != null) {
			mGetADRouteList.cancel();
		}
		super.onDestroy();
	}
}
