/*
 * Lists shared map-point messages from the local database and marks each one as read. Tapping a
 * row builds a Baidu PoiInfo from the stored name, address and coordinates, wraps it in PoiInfoEx,
 * and starts whatever activity handles the map POI action, passing it under "ShownPoiInfo". The
 * lifecycle order and the broadcast-driven reload work as in the car-sharing message fragment,
 * with a different action and layout and no empty-state view.
 */
package cn.sh.changxing.mobile.mijia.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.message.db.adapter.PointShareMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.entity.PointMessageEntity;
import cn.sh.changxing.mobile.mijia.message.view.adapter.MessagePointShareAdapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PointShareMessageFragment extends BaseFragment {
	private ImageButton mBack;
	private ListView mMessageListView;
	private List<PointMessageEntity> mPointShareMessageList;
	/**
	 * Reload action, checked in onReceive.
	 */
	private static final String UPDATAFINSH = "updata.finsh.share.point";
	private UpDataFinishReceiver mUpDataFinishReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getControlObjects has to run first because setControlObjects uses mMessageListView and
		// mBack.
		getControlObjects();
		setControlObjects();
		registBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_point_share_message, container, false);
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void getControlObjects() {
		View view = this.getView();
		mBack = (ImageButton) view.findViewById(R.id.ivb_back);
		mMessageListView = (ListView) view.findViewById(R.id.lv_message);

	}

	/**
	 * 初始化控件监听及其他控件属性
	 */
	private void setControlObjects() {
		// Loads data before the adapter is built so it gets a populated list.
		setMessageData();
		MessagePointShareAdapter messagePointShareAdapter = new MessagePointShareAdapter(getActivity(),
				mPointShareMessageList, R.layout.list_item_message_point_share);
		mMessageListView.setAdapter(messagePointShareAdapter);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes mPointShareMessageList, the list the current adapter
				// was built from.
				PointMessageEntity pme = mPointShareMessageList.get(position);
				PoiInfo poiInfo = new PoiInfo();
				poiInfo.type = PoiInfo.POITYPE.POINT;
				poiInfo.name = pme.getAddressName();
				poiInfo.address = pme.getAddress();
				// LatLng takes latitude first, then longitude.
				poiInfo.location = new LatLng(pme.getLatitude(), pme.getLongitude());
				PoiInfoEx mPoiInfo = new PoiInfoEx(poiInfo);

				// Implicit intent: the system resolves the target activity from this action string
				// alone.
				Intent intent = new Intent("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_POI_POPUP_BAR");
				// The cast picks the Parcelable overload of putExtra. It throws ClassCastException
				// at runtime if PoiInfoEx does not implement Parcelable.
				intent.putExtra("ShownPoiInfo", (Parcelable) mPoiInfo);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 查询消息
	 */
	private void setMessageData() {
		// Reads all point messages, marks each one read, and closes the database connection once
		// after the loop.
		PointShareMessageAdapter adapter = new PointShareMessageAdapter(getActivity());
		mPointShareMessageList = adapter.selectAllPointMessages();
		for (PointMessageEntity pointEntity : mPointShareMessageList) {
			adapter.updatePointMessageReadFlag(pointEntity);
		}
		adapter.dbClose();
	}

	/**
	 * 注册广播;
	 */
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATAFINSH);
		mUpDataFinishReceiver = new UpDataFinishReceiver();
		// Registered on the host activity and removed from it in onDestroyView.
		mActivity.registerReceiver(mUpDataFinishReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		if (mUpDataFinishReceiver != null) {
			mActivity.unregisterReceiver(mUpDataFinishReceiver);
		}
		super.onDestroyView();
	}

	private class UpDataFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UPDATAFINSH)) {
				// A new adapter is bound because setMessageData replaces the list reference. The
				// application context is used instead of the fragment's activity.
				setMessageData();
				MessagePointShareAdapter messagePointShareAdapter = new MessagePointShareAdapter(
						CXApplication.getInstance().getApplicationContext(), mPointShareMessageList,
						R.layout.list_item_message_point_share);
				mMessageListView.setAdapter(messagePointShareAdapter);
			}
		}
	};
}
