/*
 * Contract for a stack of FragmentEx entries: push with tag and container, peek, pop, remove by
 * tag, clear, and count paused ones.
 */
package cn.sh.changxing.ct.mobile.comm;

/**
 * Fragment管理类接口规范
 *
 */
public interface IFragmentsManager {

	public void clearFragments();

	public void pushFragment(FragmentEx fragment, String tag, int containerId,
			boolean isFinishActivityOnCloseFragment);

	public boolean removeFragmentByTag(String tag);

	public FragmentExData peekFragment();

	public FragmentExData popFragment();

	public int getPausedFragmentSize();

}
