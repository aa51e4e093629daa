/*
 * Shows the system message page by adding a ShareSystemMessageFragment to the ll_system_message
 * container when the activity is first created.
 */
package cn.sh.changxing.mobile.mijia.activity.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.message.ShareSystemMessageFragment;

/**
 * 系统信息页
 */
public class SystemMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		FragmentManager fragMgr = getSupportFragmentManager();
		// A null savedInstanceState means a fresh start; on recreation the FragmentManager
		// restores the earlier fragment, so adding another would stack two copies.
		if (savedInstanceState == null) {
			FragmentTransaction trans = fragMgr.beginTransaction();
			ShareSystemMessageFragment fragment = new ShareSystemMessageFragment();
			trans.add(R.id.ll_system_message, fragment);
			trans.commit();
		}
	}
}
