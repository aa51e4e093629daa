/*
 * Shows a back button and a list of map setting actions, with each row labelled by a string
 * resource from mActions. Views are looked up through the hosting activity and their listeners
 * attached once the activity is created, and the list adapter is set again on every resume.
 * Tapping a row maps its position back to a resource id and, for the offline map entry, asks
 * LbsActivity to show the offline map download fragment; the back button closes the fragment on
 * top.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity.UIFragmentType;

public class MapSettingFragment extends FragmentEx implements OnClickListener, OnItemClickListener{
	
	private  ImageButton     mBtnBack;
	private  ListView        mListActions;
	
	/**
	 * Each entry is a string resource id used both as a row label and as the switch key in
	 * onItemClick, so a new action needs an entry here and a matching case there; row position
	 * equals array index.
	 */
	private final int[] mActions = {
			R.string.lbs_map_setting_fragment_action_offline_map,
	};
	
	
	/**
	 * Views are found through the activity, not the inflated view, so this only works once the
	 * layout from onCreateView is attached, which is why it runs from onActivityCreated.
	 */
	private void getControlObjects() {
		
		mBtnBack     = (ImageButton) mActivity.findViewById(R.id.btn_map_setting_fragment_back);
		mListActions = (ListView) mActivity.findViewById(R.id.lv_map_setting_fragment_actions);
	}

	private void setControlObjects() {
		
		mBtnBack.setOnClickListener(this);
		mListActions.setOnItemClickListener(this);  
	}

	
	
	private void initListActionView() {
		ListActionAdapter adapter = new ListActionAdapter(); 
		mListActions.setAdapter(adapter);
	}

	
	/**
	 * The enum's string form also serves as the tag passed along with the fragment type.
	 */
	private void showFragment(UIFragmentType fragmentType) {
		((LbsActivity) mActivity).showUIFragment(fragmentType, fragmentType.toString(), true);
		
	}
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lbs_map_setting, container, false);
		setInterceptTouchEvent(view);
	    return view;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getControlObjects();
		setControlObjects();
	}

	
	@Override
	public void onResume() {
		
		// A new adapter is set on every resume, before super.onResume(), so the rows are rebuilt
		// from mActions each time.
		initListActionView();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void updateArguments(Bundle data) {
		// NOTING TO DO.
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position past the end of mActions is only logged, so a row outside the array can never
		// index it.
		if (position >= mActions.length) {
			Log.e(LOG_TAG, "action error...");
			
		} else {
			switch (mActions[position]) {
			
			case R.string.lbs_map_setting_fragment_action_offline_map:
	    		showFragment(UIFragmentType.TYPE_OFFLINE_MAP_DOWNLOAD);
	    		break;
	    		
			default:
				break;
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_map_setting_fragment_back:
			mActivity.closePopFragmentOnTop();
			break;
			
		default:
			break;
		}
		
	}
	
	
	private class ListActionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
		
			return mActions.length;
		}

		@Override
		public Object getItem(int position) {
		
			return mActions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			TextView tv;
			// The TextView is found once when a row is inflated and kept as the view's tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.list_item_lbs_map_setting_fragment_action_view,
						parent, false);
				
				tv = (TextView) convertView.findViewById(R.id.list_item_map_setting_action_name);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			
			tv.setText(mActions[position]);
			return convertView;
			
			
		}
		
	}


}
