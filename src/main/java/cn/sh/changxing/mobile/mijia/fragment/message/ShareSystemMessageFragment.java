/*
 * Lists all stored system messages, marks each one as read as it loads, and shows an empty-state
 * hint when there are none. In onActivityCreated the views are looked up, filled, and then a
 * receiver is registered. A single update broadcast reloads the data and sets a new adapter, while
 * the listeners set up earlier stay in place. The receiver is removed again in onDestroyView.
 */
package cn.sh.changxing.mobile.mijia.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import cn.sh.changxing.mobile.mijia.message.db.adapter.SystemMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.entity.SystemMessageEntity;
import cn.sh.changxing.mobile.mijia.message.view.adapter.MessageSystemAdapter;

import java.util.List;

public class ShareSystemMessageFragment extends BaseFragment {

	/* 广播标识 */
	private static final String UPDATAFINSH = "updata.finsh.share.system";
	
	/* 返回 */
	private ImageButton 				mBack;
	/* 提示文本 */
	private TextView					mTxtIsNullMessage;
	/* 空View */
	private View						mEmptyLay;
	/* 消息列表 */
	private ListView					mMessageListView;
	/* 消息的基本信息 */
	private List<SystemMessageEntity> 			mListMessageEntity;
	
	/* 接收返回结果广播 */
	private UpDataFinishReceiver 		mUpDataFinishReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_message_system_message_share, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getControlObjects();
		setControlObjects();
		registBroadcast();
	}
	
	/**
	 * 设置消息数据
	 */
	private void setMessageData() {
		SystemMessageAdapter systemMessageAdapter = new SystemMessageAdapter(getActivity());
		mListMessageEntity = systemMessageAdapter.selectAllSystemMessages();
		// Each loaded message is flagged read one by one, so every display, including each reload,
		// marks the whole list as read.
		for (SystemMessageEntity systemMessageEntity : mListMessageEntity) {
			systemMessageAdapter.updateSystemMessageReadFlag( systemMessageEntity );
		}
		// The database is closed before any view is touched.
		systemMessageAdapter.dbClose();
		
		// The empty-state layout is toggled on every reload, so it hides again once messages
		// arrive.
		if (mListMessageEntity == null || mListMessageEntity.isEmpty()) {

			//提示文本
			String showText = mActivity.getResources().getString( R.string.message_is_null );
			mTxtIsNullMessage.setText( showText );
			mEmptyLay.setVisibility( View.VISIBLE );
		} else {
			mEmptyLay.setVisibility( View.GONE);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void getControlObjects() {
		
		// Only valid once the view exists, which is why this is called from onActivityCreated.
		View view = getView();
		
		mBack 					= (ImageButton) 	view.findViewById( R.id.ivb_back);
		mTxtIsNullMessage 		= (TextView) 		view.findViewById( R.id.txt_common_content_is_null );
		mEmptyLay 				= 					view.findViewById( R.id.ll_release_mate_is_null );
		mMessageListView 		= (ListView) 		view.findViewById( R.id.lv_system_message );	
	}

	/**
	 * 设置控件
	 */
	private void setControlObjects() {
		setMessageData();
		MessageSystemAdapter messageAdapter = new MessageSystemAdapter( getActivity(), mListMessageEntity );
		mMessageListView.setAdapter(messageAdapter);
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});

	}

	/**
	 * 注册广播
	 */
	private void registBroadcast() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction( UPDATAFINSH );
		mUpDataFinishReceiver = new UpDataFinishReceiver();
		mActivity.registerReceiver( mUpDataFinishReceiver, filter );
	}
	
	/**
	 * 接收广播
	 */
	private class UpDataFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();
			if( strAction.equals(UPDATAFINSH) ) {
				// Unlike the first setup, only the data and the adapter are replaced; the back and
				// row listeners set earlier stay attached. This adapter gets the application
				// context instead of the activity.
				setMessageData();
				MessageSystemAdapter messageAdapter = new MessageSystemAdapter( CXApplication.getInstance().getApplicationContext(),mListMessageEntity );
				mMessageListView.setAdapter(messageAdapter);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// The null check skips unregistering when registBroadcast never ran for this view.
		if ( mUpDataFinishReceiver != null ) {
			mActivity.unregisterReceiver( mUpDataFinishReceiver );
		}
		super.onDestroyView();
	}
	
}
