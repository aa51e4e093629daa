/*
 * Shows the car-sharing messages stored in the local database as a list, marks each one as read,
 * and shows an empty-state placeholder when there are none. onActivityCreated looks up the views,
 * loads the data and binds the adapter, wires the back button and row clicks, and then registers a
 * broadcast receiver. A row click picks a target screen from the message type code and passes it
 * the car number, plus the bill date for bills. When the UPDATAFINSH broadcast arrives, the list
 * is reloaded and a new adapter is bound. The receiver is unregistered in onDestroyView.
 */
package cn.sh.changxing.mobile.mijia.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.service.BillDetailActivity;
import cn.sh.changxing.mobile.mijia.activity.service.IllegalQueryActivity;
import cn.sh.changxing.mobile.mijia.message.db.adapter.MyCarMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.entity.MyCarMessageDBEntity;
import cn.sh.changxing.mobile.mijia.message.view.adapter.MessageMyCarAdapter;

import java.util.List;

public class MyCarShareMessageFragment extends BaseFragment {
	private View mEmptyLay;
	private ImageButton mBack;
	private TextView mTxtIsNullMessage;
	private ListView mMessageListView;
	private List<MyCarMessageDBEntity> mListMessageEntity;
	/**
	 * Broadcast action that triggers a reload. The same constant is registered in registBroadcast
	 * and checked again in onReceive.
	 */
	private static final String UPDATAFINSH = "updata.finsh.share.myCar";
	private UpDataFinishReceiver mUpDataFinishReceiver;
	/**
	 * Message type codes compared with getMsgType() on row click. Only VIOLATION and BILL lead to
	 * a screen.
	 */
	private static final int VIOLATION = 1;
	private static final int DESIGNATED_DRIVING = 2;
	private static final int BILL = 3;
	private static final int RECHARGE_INFORMATION = 4;

	private String TAG = getClass().getSimpleName().toString();;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before setControlObjects, because setMessageData writes to
		// mTxtIsNullMessage and mEmptyLay. The receiver is registered last so that a broadcast
		// never finds mMessageListView unset.
		getControlObjects();
		setControlObjects();
		registBroadcast();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_message_my_car_share, container, false);
		return view;
	}

	/**
	 * 查询消息
	 */
	private void setMessageData() {
		// Loads every stored message into mListMessageEntity and flags each one as read. That one
		// list is shared by the adapter and the click handler, which index it by row position.
		MyCarMessageAdapter adapter = new MyCarMessageAdapter(getActivity());
		mListMessageEntity = adapter.selectAllMyCarMessages();
		adapter.dbClose();
		for(MyCarMessageDBEntity myCarEntity : mListMessageEntity){
			adapter.updateMyCarMessageReadFlag(myCarEntity);
		}
		adapter.dbClose();
		if (mListMessageEntity == null || mListMessageEntity.isEmpty()) {
			String showText = mActivity.getResources().getString(R.string.message_is_null);
			mTxtIsNullMessage.setText(showText);
			mEmptyLay.setVisibility(View.VISIBLE);
		} else {
			mEmptyLay.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void getControlObjects() {
		View view = this.getView();
		mBack = (ImageButton) view.findViewById(R.id.ivb_back);
		mTxtIsNullMessage = (TextView) view.findViewById(R.id.txt_common_content_is_null);
		mEmptyLay = view.findViewById(R.id.ll_release_mate_is_null);
		mMessageListView = (ListView) view.findViewById(R.id.lv_message);

	}

	/**
	 * 初始化控件监听及其他控件属性
	 */
	private void setControlObjects() {
		// Data must be loaded first so the adapter below receives the filled list, not null.
		setMessageData();
		MessageMyCarAdapter messageAdapter = new MessageMyCarAdapter(getActivity(), mListMessageEntity,
				R.layout.list_item_message_my_car_share);
		mMessageListView.setAdapter(messageAdapter);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the same list the adapter was built from, so the
				// clicked row and the entity match.
				MyCarMessageDBEntity mcme = mListMessageEntity.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				switch (mcme.getMsgType()) {
				case VIOLATION:
					intent.setClass(mActivity, IllegalQueryActivity.class);
					// An explicit class is also set, so that class decides which activity starts;
					// the action is only carried along for the target to read.
					intent.setAction("cn.sh.cx.mobile.CarInfoResult.cardNumber");
					bundle.putString("carNumber", mcme.getCarNumber());
					Log.i(TAG, "VIOLATION==carNumber==" + mcme.getCarNumber());
					intent.putExtras(bundle);
					break;
				case BILL:
					intent.setClass(mActivity, BillDetailActivity.class);
					bundle.putString("carNumber", mcme.getCarNumber());
					// The bill screen needs both the car number and the bill date.
					bundle.putString("billing_date", mcme.getBillDate());
					Log.i(TAG, "BILL==carNumber==" + mcme.getCarNumber() + "==billing_date==" + mcme.getBillDate());
					intent.putExtras(bundle);
					break;
				// For DESIGNATED_DRIVING, RECHARGE_INFORMATION or any other type, the intent has
				// no target class or action, so no screen is opened.
				default:
					return;
				}
				// Reached only from the VIOLATION and BILL cases, since every other type returns
				// early.
				mActivity.startActivity(intent);

			}
		});

	}

	/**
	 * 注册广播;
	 */
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATAFINSH);
		mUpDataFinishReceiver = new UpDataFinishReceiver();
		// Registered on the host activity, so it has to be unregistered on the same activity.
		mActivity.registerReceiver(mUpDataFinishReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		if (mUpDataFinishReceiver != null) {
			// The null check skips unregistering when registBroadcast never ran.
			mActivity.unregisterReceiver(mUpDataFinishReceiver);
		}
		super.onDestroyView();
	}

	private class UpDataFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// setMessageData replaces the list reference, so a new adapter is built around the new
			// list and not the old one refreshed.
			if (intent.getAction().equals(UPDATAFINSH)) {
				setMessageData();
				MessageMyCarAdapter messageAdapter = new MessageMyCarAdapter(CXApplication.getInstance()
						.getApplicationContext(), mListMessageEntity, R.layout.list_item_message_my_car_share);
				mMessageListView.setAdapter(messageAdapter);
			}
		}
	};

}
