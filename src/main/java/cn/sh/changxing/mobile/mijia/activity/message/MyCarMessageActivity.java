/*
 * Hosts the car-share message list by placing a MyCarShareMessageFragment into the
 * ll_my_car_message container once the layout is set.
 */
package cn.sh.changxing.mobile.mijia.activity.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.message.MyCarShareMessageFragment;

public class MyCarMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_message);
		// The fragment is added only on first creation; on recreation from savedInstanceState
		// the FragmentManager restores the existing instance.
		if (savedInstanceState == null) {
			FragmentManager fragMgr = getSupportFragmentManager();
			FragmentTransaction trans = fragMgr.beginTransaction();
			MyCarShareMessageFragment fragment = new MyCarShareMessageFragment();
			// The container id must exist in activity_my_car_message, so this has to run after
			// setContentView.
			trans.add(R.id.ll_my_car_message, fragment);
			trans.commit();
		}
	}
}
