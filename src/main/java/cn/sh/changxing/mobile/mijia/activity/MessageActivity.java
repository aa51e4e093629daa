/*
 * Hosts the message screens in one container. On a first create it builds the table from each
 * UIFragmentType to its fragment class and places the main message fragment with no back stack
 * entry. Later screens are swapped in through showUIFragment, which records each swap on the back
 * stack, so Back returns to the previous screen and, from the first screen, leaves the activity.
 */
package cn.sh.changxing.mobile.mijia.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.message.MessageFragment;
import cn.sh.changxing.mobile.mijia.fragment.message.MyCarShareMessageFragment;
import cn.sh.changxing.mobile.mijia.fragment.message.PointShareMessageFragment;
import cn.sh.changxing.mobile.mijia.fragment.message.ShareRoadTrafficInfoMessageFragment;
import cn.sh.changxing.mobile.mijia.fragment.message.ShareSystemMessageFragment;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.HashMap;

public class MessageActivity extends Activity{
	
	Fragment mMessageMainFragment;
	private static MyLogger logger = MyLogger.getLogger(MessageActivity.class.getSimpleName());
	private HashMap<UIFragmentType, Class<?>> mUIFragmentTypeMap;
	private MessageFragment mMainMessageViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android only accepts window features before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		
		// On recreation the fragment manager restores the fragments itself, so the default one is
		// placed only on a first create; the type map is built only in that case too.
		if(savedInstanceState==null){
			initUIFragmentMap();
			setDefaultFragment();
		}
	}
	
	
	private void initUIFragmentMap() {
		mUIFragmentTypeMap = new HashMap<UIFragmentType, Class<?>>(
				UIFragmentType.values().length);
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_MAIN_MESSAGE,
				MessageFragment.class);
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_POINT_MESSAGE,
				PointShareMessageFragment.class);
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_MY_CAR_MESSAGE,
				MyCarShareMessageFragment.class);
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_ROAD_TRAFFIC_INFO_MESSAGE,
				ShareRoadTrafficInfoMessageFragment.class);
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_SYSTEM_MESSAGE,
				ShareSystemMessageFragment.class);
	}
	
	
	
	private void setDefaultFragment(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// No addToBackStack here: this first screen is the bottom of the stack.
		transaction.replace(R.id.ac_message_main_container,mMessageMainFragment);
		transaction.commit();
	}
	
	public void showUIFragment(Fragment fragment){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.ac_message_main_container,fragment);
		// A null name is enough, since entries are only popped in order by Back.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Arguments are attached before the transaction is built. A null bundle leaves the fragment's
	 * existing arguments untouched.
	 */
	public void showUIFragment(Fragment fragment,Bundle args){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (args != null) {
			fragment.setArguments(args);
		}
		transaction.replace(R.id.ac_message_main_container,fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public enum UIFragmentType {
		TYPE_MAIN_MESSAGE,
		TYPE_POINT_MESSAGE,
		TYPE_POINT_MESSAGE_ITEM,
		TYPE_MY_CAR_MESSAGE,
		TYPE_ROAD_TRAFFIC_INFO_MESSAGE,
		TYPE_SYSTEM_MESSAGE,
		
	}

	

	
}
