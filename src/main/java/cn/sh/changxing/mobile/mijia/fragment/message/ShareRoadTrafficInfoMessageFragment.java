/*
 * Shows the stored road traffic info messages in a list, attaches to each message the thumbnail
 * paths found in a local folder, and marks unread messages as read. Setup runs once the activity
 * exists: the views are looked up, the data is loaded from the database and bound through an
 * adapter, and then a receiver is registered so that either of two update broadcasts reloads
 * everything. Tapping a row opens a map popup at the message's position. Tapping a thumbnail
 * gathers the full-size pictures of the same message and opens a pager fragment on the chosen one.
 * Pictures are matched to messages by a file name prefix: the message id followed by an
 * underscore.
 */
package cn.sh.changxing.mobile.mijia.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.message.db.adapter.RoadTrafficInfoMessageAdapter;
import cn.sh.changxing.mobile.mijia.message.db.entity.RoadTrafficInfoMessageEntity;
import cn.sh.changxing.mobile.mijia.message.view.adapter.MessageRoadTrafficInfoAdapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ShareRoadTrafficInfoMessageFragment extends BaseFragment {

	/* 日志打印 */
	private String 					TAG 						= getClass().getSimpleName().toString();
	
	/* 广播标识 */
	private static final String 	UPDATAFINSH = "updata.finsh.share.roadTrafficInfo";
	/**
	 * Either this action or the one above makes the receiver rebuild the list; registBroadcast
	 * registers both on one filter.
	 */
	private static final String 	UPDATAFINSHROADTRAFFICINFOPICFINSH = "updata.finsh.share.roadTrafficInfo.picFinsh";
	
	/* 返回 */
	private ImageButton 			mBack;
	/* 消息列表 */
	private ListView				mMessageListView;
	/* 消息的基本信息 */
	private List<RoadTrafficInfoMessageEntity> 			mListMessageEntity;

	/* 小图路径 */
	private String 					minIcoPath 						= "";
	/**
	 * Listing of the thumbnail folder, refreshed by setMessageData before the per-message lookups;
	 * null when the path is missing or is not a directory.
	 */
	private File[]					roadTrafficInfoPicArray			= null;
	
	/* 大图路径 */
	private String 					maxIcoPath 						= "";
	/**
	 * Listing of the full-size folder, refreshed on every thumbnail tap just before
	 * getRoadTrafficInfoMaxPicList reads it.
	 */
	private File[]					roadTrafficInfoMaxPicArray		= null;
	
	/* 接收返回结果广播 */
	private UpDataFinishReceiver 	mUpDataFinishReceiver;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs after onCreateView, so getView() returns the inflated layout that
		// getControlObjects searches. The receiver is registered only after the list has first
		// been filled.
		super.onActivityCreated(savedInstanceState);
		getControlObjects();
		setControlObjects();
		registBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_road_traffic_info_share,
				container, false);
		return view;
	}

	/**
	 * 接收广播
	 */
	private class UpDataFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();
			if (strAction.equals(UPDATAFINSH)
					|| strAction.equals(UPDATAFINSHROADTRAFFICINFOPICFINSH)) {
				// Reloads the whole screen: it reads the database again, builds a new adapter and
				// attaches the listeners again, instead of updating rows in place.
				setControlObjects();
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void getControlObjects() {
		
		// Only valid once the view exists, which is why this is called from onActivityCreated.
		View view = getView();
		
		mBack = (ImageButton)view.findViewById(R.id.ivb_back);
		mMessageListView 				= (ListView) 		view.findViewById( R.id.lv_message );	
	}

	/**
	 * 设置控件
	 */
	private void setControlObjects() {
		// The adapter is built from mListMessageEntity, so the data must be loaded before the
		// adapter is created.
		setMessageData();
		final MessageRoadTrafficInfoAdapter messageAdapter = new MessageRoadTrafficInfoAdapter( getActivity(),mListMessageEntity,R.layout.list_item_message_road_traffic_info_share );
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
				
				//切换地图到泡泡界面

				RoadTrafficInfoMessageEntity roadTrafficInfoMessageEntity = mListMessageEntity.get( position );
				
				PoiInfo poiInfo = new PoiInfo();
				poiInfo.type = PoiInfo.POITYPE.POINT;
				poiInfo.name = roadTrafficInfoMessageEntity.getCurrentPosition();
				poiInfo.address = roadTrafficInfoMessageEntity.getCurrentPosition();
				// LatLng takes latitude first and longitude second.
				poiInfo.location = new LatLng(roadTrafficInfoMessageEntity.getLatitude(), roadTrafficInfoMessageEntity.getLongitude());
				PoiInfoEx poiInfoEx = new PoiInfoEx(poiInfo);
				
				Intent intent = new Intent("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_POI_POPUP_BAR");
         	   	// The Parcelable cast requires PoiInfoEx to implement Parcelable; otherwise it
         	   	// fails at runtime with ClassCastException.
         	   	intent.putExtra("ShownPoiInfo", (Parcelable) poiInfoEx);
         	   	mActivity.startActivity( intent );
			}
		});
		
		/*****************事件监听(查看道路信息图片)***********************/
		messageAdapter.setReqResultListener(new MessageRoadTrafficInfoAdapter.IOnClickRoadTrafficPhotoListener() {
			
			@Override
			public void onClickedRoadTrafficPhoto(String fileName) {
				
				Log.i(TAG, "onClickedRoadTrafficPhoto fileName=====" + fileName);
				
				//业务处理
				int point = fileName.lastIndexOf( File.separator );
				Log.i(TAG, "point=====" + point);
				//图片名称
				String picName = fileName.substring(point + 1, fileName.length());
				Log.i(TAG, "picName=====" + picName);
				
				int index = picName.indexOf("_");
				Log.i(TAG, "index=====" + index);
				
				String msgId = picName.substring(0, index);
				Log.i(TAG, "msgId=====" + msgId);
				
				// The folder is listed again on each tap, so full-size pictures saved after the
				// list was built are still found.
				maxIcoPath = getMaxRoadpalPicPath();
				roadTrafficInfoMaxPicArray = getFile( maxIcoPath );
				
				//获取当前消息有关的所有大图
				List<String> roadTrafficInfoMaxPicsFilePath = getRoadTrafficInfoMaxPicList(msgId);
				
				//设置被选中的图片
				String selectedPicName = maxIcoPath + picName;
				
				// This is -1 when no full-size file with that name exists yet; the viewer then
				// opens on its first page.
				int selectedIndex = roadTrafficInfoMaxPicsFilePath.indexOf( selectedPicName );
				Log.i(TAG, "selectedIndex=====" + selectedIndex);
				
				//准备数据
				Bundle bundle = new Bundle();
				bundle.putInt("selectedIndex", selectedIndex);
				// The cast holds because getRoadTrafficInfoMaxPicList always returns an ArrayList.
				bundle.putStringArrayList("FilePaths", (ArrayList<String>) roadTrafficInfoMaxPicsFilePath);
				
				//调用图片查看
				showUIFragment(new ShowRoadTrafficInfoPhotosFragment(), bundle);
			}
		});
	}

	/**
	 * 设置消息数据
	 */
	private void setMessageData() {
		
		// The helper opened here is closed only at the end, after both reading and the read-flag
		// updates.
		RoadTrafficInfoMessageAdapter roadTrafficInfoMessageAdapter = new RoadTrafficInfoMessageAdapter(getActivity());
		mListMessageEntity = roadTrafficInfoMessageAdapter.selectAllRoadTrafficInfoMessages();
		
		minIcoPath = getMinRoadpalPicPath();
		// The folder is listed once here and then shared by every per-message lookup in the loop
		// below.
		roadTrafficInfoPicArray = getFile( minIcoPath );
		
		// Each entity gets its own list of thumbnail paths, which may be empty.
		for (RoadTrafficInfoMessageEntity roadTrafficInfoMessageEntity : mListMessageEntity) {
			List<String> roadTrafficInfoPicsFilePath = getRoadTrafficInfoPicList(roadTrafficInfoMessageEntity.getRoadMsgId());
			roadTrafficInfoMessageEntity.setRoadPicList(roadTrafficInfoPicsFilePath);
		}
		//未读消息设为已读
		List<RoadTrafficInfoMessageEntity> unReaderListMessageEntity = roadTrafficInfoMessageAdapter.selectAllUnReaderRoadTrafficInfoMessages();
		for (RoadTrafficInfoMessageEntity roadTrafficInfoMessageEntity : unReaderListMessageEntity) {
			// Each load, including every reload triggered by a broadcast, marks all currently
			// unread messages as read.
			roadTrafficInfoMessageAdapter.updateRoadTrafficInfoMessageReadFlag( roadTrafficInfoMessageEntity.getRoadMsgId() );
		}
		roadTrafficInfoMessageAdapter.dbClose();
	}
	
	
	
	/**
	 * 文件夹封装成File[]
	 * @param filePath
	 * @return
	 */
	private File[] getFile(String filePath) {
		File file = new File(filePath);
		File[] fileArray = null;
		
		// For a missing path or a plain file, the result stays null; callers check for null before
		// iterating.
		if (file.isDirectory()) {  
			fileArray = file.listFiles();
        }
		
		return fileArray;
	}
	
	/**
	 * 获取小图
	 */
	private String getMinRoadpalPicPath() {

        String basePath = null;
        String minIcoPath = null;
		// Pictures live under external storage when EnvInfo.checkSDCard() is true, and under the
		// app cache otherwise. The trailing separator lets callers append a file name directly.
		if(EnvInfo.checkSDCard()){
			//保存路径
			basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			minIcoPath = basePath + File.separator + "minico" + File.separator;
			
		}else{

			basePath = mActivity.getCacheDir().getAbsolutePath();
			minIcoPath = basePath + File.separator + "minico" + File.separator;
		}
		Log.i(TAG, "minIcoPath====" + minIcoPath);
		
		return minIcoPath;
	}
	
	/**
	 * 获取大图
	 */
	private String getMaxRoadpalPicPath() {

        String basePath = null;
        String maxIcoPath = null;
		// Same storage choice as getMinRoadpalPicPath, but using the "maxico" folder.
		if(EnvInfo.checkSDCard()){
			//保存路径
			basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			maxIcoPath = basePath + File.separator + "maxico" + File.separator;
			
		}else{

			basePath = mActivity.getCacheDir().getAbsolutePath();
			maxIcoPath = basePath + File.separator + "maxico" + File.separator;
		}
		Log.i(TAG, "maxIcoPath====" + maxIcoPath);
		return maxIcoPath;
	}
	
	/**
	 * 根据消息编号获取相关图片
	 * @param roadMsgId
	 * @return
	 */
	private List<String> getRoadTrafficInfoPicList( String roadMsgId ) {
		List<String> roadTrafficInfoPicFilePathList = new ArrayList<String>();
		
		// A null or empty listing yields an empty list, never null.
		if (roadTrafficInfoPicArray != null && roadTrafficInfoPicArray.length > 0) {
			
			for (int i = 0; i < roadTrafficInfoPicArray.length; i++) {
				String fileName = roadTrafficInfoPicArray[i].getName();
				
				if (fileName != null && fileName != "") {
					// The underscore after the id keeps message "12" from picking up files of
					// message "123".
					if (fileName.startsWith(roadMsgId + "_") == true) {
						// The folder prefix plus the bare name gives the same string form that
						// onClickedRoadTrafficPhoto builds and compares with indexOf.
						String filePath = minIcoPath + fileName;
						roadTrafficInfoPicFilePathList.add(filePath);
					}
				}else {
					Log.i(TAG, "fileName is null");
				}
			}
			
			return roadTrafficInfoPicFilePathList;
		}	
		
		
		return roadTrafficInfoPicFilePathList;
	}
	
	/**
	 * 获取当前消息有关的所有大图
	 * @param roadMsgId
	 * @return
	 */
	private List<String> getRoadTrafficInfoMaxPicList( String roadMsgId ) {
		
		List<String> roadTrafficInfoPicMaxFilePathList = new ArrayList<String>();
		
		if (roadTrafficInfoMaxPicArray != null && roadTrafficInfoMaxPicArray.length > 0) {
			
			for (int i = 0; i < roadTrafficInfoMaxPicArray.length; i++) {
				String fileName = roadTrafficInfoMaxPicArray[i].getName();
				
				if (fileName != null && fileName != "") {
					// Same prefix rule as for thumbnails, applied to the full-size folder.
					if (fileName.startsWith(roadMsgId + "_") == true) {
						String filePath = maxIcoPath + fileName;
						roadTrafficInfoPicMaxFilePathList.add(filePath);
					}
				}else {
					Log.i(TAG, "fileName is null");
				}
			}
			
			return roadTrafficInfoPicMaxFilePathList;
		}	
		
		return roadTrafficInfoPicMaxFilePathList;
	}


	/**
	 * 加载本地图片
	 * @param url
	 * @return
	 */
	private Bitmap getLoacalBitmap(String url) {
		 Bitmap bitmap = null;
		 try {
			 Log.i(TAG, "getLoacalBitmap url----" + url);
			 FileInputStream fis = new FileInputStream(url);
			 // The result is null when the file cannot be opened; decodeStream also returns null
			 // for data it cannot decode.
			 bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
			 return null;
		 }
		 return bitmap;
	}

	/**
	 * 注册广播
	 */
	private void registBroadcast() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction( UPDATAFINSH );
		filter.addAction( UPDATAFINSHROADTRAFFICINFOPICFINSH );
		mUpDataFinishReceiver = new UpDataFinishReceiver();
		// Registered on the hosting activity, so it has to be unregistered in onDestroyView,
		// paired with this call in onActivityCreated.
		mActivity.registerReceiver( mUpDataFinishReceiver, filter );
	}
	
	@Override
	public void onDestroyView() {
		if ( mUpDataFinishReceiver != null ) {
			mActivity.unregisterReceiver( mUpDataFinishReceiver );
		}
		super.onDestroyView();
	}
	
	/**
	 * 显示UI fragment
	 * 
	 * @param fragment
	 * @param args
	 */
	public void showUIFragment(Fragment fragment,Bundle args) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Arguments are attached only when given; replacing the container content and adding the
		// step to the back stack lets Back return to this list.
		if (args != null) {
			fragment.setArguments(args);
		}
		transaction.replace(R.id.ac_message_main_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
}
