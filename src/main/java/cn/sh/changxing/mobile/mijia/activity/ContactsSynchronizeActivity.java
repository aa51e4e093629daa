/*
 * Hosts the cloud contact synchronization screen in a single container. onCreate maps each
 * UIFragmentType to a fragment class and then pushes the sync fragment, tagged with its enum name,
 * through showUIFragment. The shorter showUIFragment overloads only fill in defaults; the longest
 * one creates the fragment by reflection and hands it to ActivityEx's push methods.
 */
package cn.sh.changxing.mobile.mijia.activity;

import android.os.Bundle;

import cn.sh.changxing.ct.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.contacts.synchronize.ContactsSynchronizeFragment;

import java.util.HashMap;

public class ContactsSynchronizeActivity extends ActivityEx {

	/**
	 * Sized to the enum's constant count.
	 */
	private HashMap<UIFragmentType, Class<?>> mUIFragmentTypeMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_synchronize_cloud);
		
		initUIFragmentMap();
		initFragments();

	}

	private void initUIFragmentMap() {
		mUIFragmentTypeMap = new HashMap<UIFragmentType, Class<?>>(
				UIFragmentType.values().length);
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_CONTACTS_SYNCHRONIZE_CLOUD,
				ContactsSynchronizeFragment.class);
	}

	private void initFragments() {
		showUIFragment(UIFragmentType.TYPE_CONTACTS_SYNCHRONIZE_CLOUD,
				UIFragmentType.TYPE_CONTACTS_SYNCHRONIZE_CLOUD.toString(),
				true);
	}

	@Override
	public void closePopFragmentOnTop() {
		super.closePopFragmentOnTop();
	}

	/**
	 * The chain of overloads supplies defaults: no arguments, clearAndShowFlag false and
	 * isFinishActivityOnCloseFragment false.
	 */
	public void showUIFragment(UIFragmentType fragmentType, String tag,
			boolean deleteSame) {
		showUIFragment(fragmentType, tag, null, deleteSame);
	}

	public void showUIFragment(UIFragmentType fragmentType, String tag,
			Bundle args, boolean deleteSame) {
		showUIFragment(fragmentType, tag, args, deleteSame, false);
	}

	public void showUIFragment(UIFragmentType fragmentType, String tag,
			Bundle args, boolean deleteSame, boolean clearAndShowFlag) {
		showUIFragment(fragmentType, tag, args, deleteSame, clearAndShowFlag,
				false);
	}

	public void showUIFragment(UIFragmentType fragmentType, String tag,
			Bundle args, boolean deleteSame, boolean clearAndShowFlag,
			boolean isFinishActivityOnCloseFragment) {
		// A null type does nothing.
		if (fragmentType != null) {
			try {
				Class<?> classz = mUIFragmentTypeMap.get(fragmentType);
				// The mapped class needs a public no-argument constructor and must be a
				// FragmentEx. A type with no map entry, a failed instantiation or a failed cast
				// all land in the catch below, which only prints a stack trace, so nothing is
				// shown.
				FragmentEx fragment = (FragmentEx) classz.newInstance();
				int containerId = R.id.rl_contacts_synchronize;
				if (args != null) {
					fragment.setArguments(args);
				}
				// clearAndShowPushFragment receives neither deleteSame nor the finish flag; only
				// showPushFragment gets them.
				if (clearAndShowFlag) {
					clearAndShowPushFragment(containerId, fragment, tag);
				} else {
					showPushFragment(containerId, fragment, tag, deleteSame,
							isFinishActivityOnCloseFragment);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public enum UIFragmentType {
		TYPE_CONTACTS_SYNCHRONIZE_CLOUD,
	}

}
