/*
 * Plain holder for one managed fragment: its instance, saved state, container, tag, arguments, and
 * whether closing it finishes the activity.
 */
package cn.sh.changxing.ct.mobile.comm;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 需要传递到Activity定义Fragment管理的变量
 * 
 */
public final class FragmentExData {
	public FragmentEx fragment;
	public Fragment.SavedState savedState;
	public int containerId;
	public String tag;
	public Bundle arguments;
	public boolean isFinishActivityOnCloseFragment;

}
