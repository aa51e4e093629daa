/*
 * Lists the user's favourite routes and opens SDRouteActivity for the route that is tapped. The
 * list is fetched again through GetMineCollectList on every onResume, and the loading animation
 * runs until the success or failure callback. Success fills a single reused SDRouteListAdapter and
 * shows an empty-state layout when there are no routes. Failure shows either a network-error
 * layout or a toast, depending on mShowLoading.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRouteListAdapter;
import cn.sh.changxing.mobile.mijia.cloud.mine.GetMineCollectList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteFavouriteResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.List;

public class MineCollectActivity extends BaseActivity implements
		GetMineCollectList.OnGetMineCollectListListener, AdapterView.OnItemClickListener {
	
	private static MyLogger logger = MyLogger
			.getLogger(MineCollectActivity.class.getSimpleName());
	
	private ImageButton mBackButton;//返回按钮
	
	private ListView mListView;
	private GetMineCollectList mGetMineCollectList;
	private SDRouteListAdapter mAdapter;
	/**
	 * Same list passed to the adapter, so list positions line up with entries in onItemClick.
	 */
	private List<RouteEntity> mRouteList;
	
	/**
	 * Starts true and decides whether fetches show the loading view and whether failures show the
	 * network-error layout rather than a toast.
	 */
	private boolean mShowLoading = true;
	// 动画资源文件,用于做动画
	private AnimationDrawable mAnimationDrawable;
	private RelativeLayout mLoadingLayout, mNetworkAnomalyLayout;
	private ImageView mLoading;
	
	private TextView mCollectListIsNull;
	private View mCollectListNullLay;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
		getControlObject();
		setControlObject();
	}

	// 每次回到本画面时重新取得收藏列表(打开的路线可能已取消收藏)
	@Override
	protected void onResume() {
		super.onResume();
		startGetData();
	}

	private void getControlObject() {
		mBackButton = (ImageButton) findViewById(R.id.mine_collect_tilte_back);
		mListView = (ListView) findViewById(R.id.mine_collect_list);
		
		mCollectListIsNull = (TextView)findViewById(R.id.txt_common_content_is_null);
		mCollectListNullLay = findViewById(R.id.ll_collect_is_null);
		
		mGetMineCollectList = new GetMineCollectList(this);
		mGetMineCollectList.setReqResultListener(this);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.mine_collect_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) findViewById(R.id.mine_collect_newwork_anomaly_layout);
		mLoading = (ImageView) findViewById(R.id.common_loading_img);
		// The background must be set from the loading animation resource before getBackground can
		// be cast to AnimationDrawable.
		mLoading.setBackgroundResource(R.animator.loading);
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();

	}

	private void setControlObject() {
		mListView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void startGetData() {
		if (mShowLoading) {
			startLoading();
		}
		mGetMineCollectList.startGetMineCollectList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the last list fetched; the route id and name are passed to SDRouteActivity
		// under the ROUTEID and ROUTENAME keys.
		RouteEntity entity = mRouteList.get(position);
		Intent intent = new Intent(MineCollectActivity.this, SDRouteActivity.class);
		intent.putExtra("ROUTEID", entity.getRouteId());
		intent.putExtra("ROUTENAME", entity.getRouteName());

		startActivity(intent);

	}

	@Override
	public void onGetMineCollectListSuccess(
			GetRouteFavouriteResBodyEntity routeListEntity) {
		logger.d("onGetMineCollectListSuccess...");
		stopLoading();
		mRouteList = routeListEntity.getRouteList();
		
		// A null and an empty list both show the empty-state message; the list view stays visible
		// behind it.
		if (mRouteList == null || mRouteList.isEmpty()){
			String showText = this.getApplication().getResources().getString(R.string.collect_list_is_null);
			mCollectListIsNull.setText(showText);
			mCollectListNullLay.setVisibility(View.VISIBLE);
		}else {
			mCollectListNullLay.setVisibility(View.GONE);
		}
		
		// The adapter is created once and its data replaced on each reload, so repeated onResume
		// calls do not build new adapters.
		if (mAdapter == null) {
			mAdapter = new SDRouteListAdapter(this);

		}
		mAdapter.upateListData(mRouteList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onGetMineCollectListFail(ResponseHead resHead) {
		logger.d("onGetMineCollectListFail...");
		stopLoading();
		// With the loading view in use, the list and loading area are swapped for the
		// network-error layout. Otherwise the error is shown as a toast, using the server message
		// when a head is present.
		if (mShowLoading) {
			mListView.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		} else {
			String strErr ;
			if (resHead != null){
				strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
			}else {
				strErr = "获取我的收藏列表失败";
			}
			logger.d("onGetMineReleaseMateListFail:" + strErr);
			Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Also hides the network-error layout, so a retry after a failure shows only the loading view.
	 */
	private void startLoading() {
		mAnimationDrawable.start();
		mListView.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	private void stopLoading() {
		// The animation is stopped only if it is running, because stopLoading is called on both
		// success and failure.
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		mListView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}

}
