/*
 * Lists the footprints of the user passed under "userinfo" and, when a row is tapped, starts
 * MineFootprintPlayActivity with that footprint and all later ones. One GetUserTraceListHttp
 * request is started from onViewCreated. Its success and failure callbacks fill the list or show a
 * toast, and the request is cancelled in onDestroy. mTraceList is shared by the callbacks and the
 * click handler, so row positions match the traces shown.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mine.MineFootprintPlayActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Trace;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetUserTraceListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserTraceListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 队员的足迹窗口(MemberUserInfoShowActivity的第二页): 列出参数"userinfo"用户的足迹，点击后在地图上回放
 */
public class SDMyTraceFragment extends BaseFragment implements
		GetUserTraceListHttp.IOnRespReceiveGetUserTraceListListener, AdapterView.OnItemClickListener {

	private static final MyLogger logger = MyLogger.getLogger(SDMyTraceFragment.class
			.getSimpleName());

	// 一次取得的足迹件数，与MineFootprintActivity相同
	private static final int PAGE_SIZE = 5000;

	private ListView mLvTrace;
	private TextView mEmptyView;
	private UserInfo mUserInfo;
	/**
	 * Holds the traces in the order the server returned them; the adapter rows and the click
	 * positions follow this order.
	 */
	private ArrayList<Trace> mTraceList = new ArrayList<Trace>();
	/**
	 * Kept so that onDestroy can cancel a request still running.
	 */
	private GetUserTraceListHttp mGetUserTraceHttp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sd_my_trace, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 与SDMyADDInTeamFragment共用同一参数，用户在"userinfo"下
		mUserInfo = (UserInfo) getArguments().getParcelable("userinfo");

		mLvTrace = (ListView) view.findViewById(R.id.lv_sd_my_trace);
		mEmptyView = (TextView) view.findViewById(R.id.lv_sd_my_trace_empty);
		mLvTrace.setOnItemClickListener(this);
		// The user must be read before this call, since the request is built from the user ID.
		getTraceList();
	}

	/**
	 * Asks for page "1" only, with the large page size, so a single response is expected to hold
	 * the whole footprint list.
	 */
	private void getTraceList() {
		mGetUserTraceHttp = new GetUserTraceListHttp(getActivity(), this);
		GetUserTraceListRequest request = new GetUserTraceListRequest();
		request.setUserId(mUserInfo.getUserId());
		request.setPageSize(String.valueOf(PAGE_SIZE));
		request.setPageIndex("1");
		mGetUserTraceHttp.start(request);
	}

	@Override
	public void onSuccessGetUserTraceList(GetTraceResponse response) {
		// A reply that arrives after the fragment is detached is dropped, because the adapter and
		// toasts need the activity.
		if (!isAdded()) {
			return;
		}
		// The list is cleared first, so a null response or null trace list leaves it empty and the
		// empty view is shown.
		mTraceList.clear();
		if (response != null && response.getTraceList() != null) {
			mTraceList.addAll(response.getTraceList());
		}
		// 每行显示足迹时间和地点
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (Trace trace : mTraceList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("TRACE_TIME", trace.getTraceTime());
			Location location = trace.getLocation();
			// A trace without a location shows an empty address instead of failing.
			map.put("TRACE_ADDRESS", location == null ? "" : location.getAddress());
			data.add(map);
		}
		mLvTrace.setAdapter(new SimpleAdapter(getActivity(), data, R.layout.item_sd_my_trace,
				new String[] {"TRACE_TIME", "TRACE_ADDRESS"},
				new int[] {R.id.item_sd_my_trace_time, R.id.item_sd_my_trace_address}));
		mEmptyView.setVisibility(mTraceList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFailGetUserTraceList(ResponseHead head) {
		if (!isAdded()) {
			return;
		}
		// Earlier traces stay on screen after a failure; the empty view appears only if none were
		// loaded.
		mEmptyView.setVisibility(mTraceList.isEmpty() ? View.VISIBLE : View.GONE);
		String strErr;
		// The message comes from ErrorMessageUtil when there is a response head, otherwise from
		// the generic footprint failure string.
		if (head != null) {
			strErr = ErrorMessageUtil.getErrorMsg(getActivity(), head);
		} else {
			strErr = getString(R.string.get_footprint_fail);
		}
		logger.d("onFailGetUserTraceList:" + strErr);
		Toast.makeText(getActivity(), strErr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 从点击的足迹开始回放到最后
		ArrayList<Trace> playList = new ArrayList<Trace>(mTraceList.subList(position, mTraceList.size()));
		// With 10 traces and position 3, the play list holds traces 3 to 9, seven entries, copied
		// into a new list so it can be passed as a parcelable extra.
		Intent intent = new Intent(getActivity(), MineFootprintPlayActivity.class);
		intent.putParcelableArrayListExtra("MINE_FOOTPRINT_LIST", playList);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Stops a request that is still running so that its callbacks do not fire after
		// destruction.
		if (mGetUserTraceHttp != null) {
			mGetUserTraceHttp.cancel();
		}
		super.onDestroy();
	}
}
