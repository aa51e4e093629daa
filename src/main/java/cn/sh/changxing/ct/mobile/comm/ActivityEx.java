/*
 * Keeps a stack of FragmentEx entries on top of the platform FragmentManager, so that only the top
 * fragment is visible and the Back key closes them one at a time. pushFragment hides the current
 * top and adds the new fragment; popFragment, removeFragmentByTag and clearFragments remove
 * entries and show whichever entry becomes the new top. closePopFragmentOnTop decides after a pop
 * whether the whole activity must finish, either because the popped entry asked for it or because
 * the stack became empty. The stack order and each entry's settings go into the saved state, and
 * onCreate rebuilds the stack from the fragments the FragmentManager restored, looked up by tag.
 */
package cn.sh.changxing.ct.mobile.comm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 封装基类对象Activity：以栈管理压入的FragmentEx(新压入的显示在上，下面的暂停隐藏)，
 * 返回键关闭栈顶的Fragment。
 */
public class ActivityEx extends Activity implements IFragmentsManager {
	protected final String LOG_TAG = getClass().getSimpleName();
	protected static final boolean isLog = true; // 日志开关

	/**
	 * Bundle keys for three parallel arrays with one slot per stack entry, bottom to top; index i
	 * in each array describes the same entry.
	 */
	private static final String SAVED_FRAGMENT_TAGS = "ActivityEx.fragmentTags";
	private static final String SAVED_FRAGMENT_CONTAINERS = "ActivityEx.fragmentContainers";
	private static final String SAVED_FRAGMENT_FINISH_FLAGS = "ActivityEx.fragmentFinishFlags";

	/** 压入的Fragment，栈顶为当前显示的Fragment */
	private final Stack<FragmentExData> mFragmentStack = new Stack<FragmentExData>();
	/** 压入的Fragment全部关闭时是否关闭画面 */
	private boolean mIsFinishOnFragmentsNone = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// This runs after super.onCreate, which has already restored the fragments, so the
			// lookups by tag can find them.
			restoreFragmentStack(savedInstanceState);
		}
		if (isLog) {
			Log.i(LOG_TAG, "Activity.onCreate()");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Fragment本身由FragmentManager保存和恢复，这里只保存栈的顺序和属性
		ArrayList<String> tags = new ArrayList<String>();
		int size = mFragmentStack.size();
		int[] containers = new int[size];
		boolean[] finishFlags = new boolean[size];
		// Stack.get(0) is the bottom entry, so the arrays are written bottom to top, the same
		// order in which restoreFragmentStack pushes them back.
		for (int i = 0; i < size; i++) {
			FragmentExData data = mFragmentStack.get(i);
			tags.add(data.tag);
			containers[i] = data.containerId;
			finishFlags[i] = data.isFinishActivityOnCloseFragment;
		}
		outState.putStringArrayList(SAVED_FRAGMENT_TAGS, tags);
		outState.putIntArray(SAVED_FRAGMENT_CONTAINERS, containers);
		outState.putBooleanArray(SAVED_FRAGMENT_FINISH_FLAGS, finishFlags);
	}

	private void restoreFragmentStack(Bundle savedInstanceState) {
		ArrayList<String> tags = savedInstanceState.getStringArrayList(SAVED_FRAGMENT_TAGS);
		int[] containers = savedInstanceState.getIntArray(SAVED_FRAGMENT_CONTAINERS);
		boolean[] finishFlags = savedInstanceState.getBooleanArray(SAVED_FRAGMENT_FINISH_FLAGS);
		// If any one of the three arrays is missing, the stack is left untouched.
		if (tags == null || containers == null || finishFlags == null) {
			return;
		}
		mFragmentStack.clear();
		// A tag whose fragment is not found, or is not a FragmentEx, is skipped, so the rebuilt
		// stack can be shorter than the saved one while the remaining entries keep their relative
		// order.
		for (int i = 0; i < tags.size(); i++) {
			Fragment fragment = getFragmentManager().findFragmentByTag(tags.get(i));
			if (fragment instanceof FragmentEx) {
				FragmentExData data = new FragmentExData();
				data.fragment = (FragmentEx) fragment;
				data.tag = tags.get(i);
				data.containerId = containers[i];
				data.isFinishActivityOnCloseFragment = finishFlags[i];
				data.arguments = fragment.getArguments();
				mFragmentStack.push(data);
			}
		}
	}

	public IFragmentsManager getFragmentsManager() {
		return this;
	}

	public void setIsFinishOnFragmentsNone(boolean isFinish) {
		mIsFinishOnFragmentsNone = isFinish;
	}

	/**
	 * 启动其他画面
	 */
	public void invokeActivity(Intent intent) {
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.e(LOG_TAG, "invokeActivity():" + e.getMessage());
		}
	}

	// /
	// / IFragmentsManager
	// /

	/**
	 * 压入并显示Fragment，原来的栈顶Fragment隐藏
	 */
	@Override
	public void pushFragment(FragmentEx fragment, String tag, int containerId,
			boolean isFinishActivityOnCloseFragment) {
		// Hiding the old top and adding the new fragment go into one transaction, so both changes
		// are committed together.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (!mFragmentStack.isEmpty()) {
			FragmentEx top = mFragmentStack.peek().fragment;
			// The hide is queued only for a top fragment that is currently added to the manager.
			if (top != null && top.isAdded()) {
				ft.hide(top);
			}
		}
		ft.add(containerId, fragment, tag);
		// commitAllowingStateLoss does not throw when called after onSaveInstanceState, but in
		// that case the change may be missing from the saved state.
		ft.commitAllowingStateLoss();

		// The entry is pushed right after an asynchronous commit, so peekFragment returns it at
		// once, even though its fragment may not be added yet.
		FragmentExData data = new FragmentExData();
		data.fragment = fragment;
		data.tag = tag;
		data.containerId = containerId;
		// The arguments are captured here, at push time, and are not refreshed later.
		data.arguments = fragment.getArguments();
		data.isFinishActivityOnCloseFragment = isFinishActivityOnCloseFragment;
		mFragmentStack.push(data);
	}

	/**
	 * 关闭栈顶的Fragment并显示其下的Fragment
	 * 
	 * @return 关闭的Fragment，栈为空时为null
	 */
	@Override
	public FragmentExData popFragment() {
		if (mFragmentStack.isEmpty()) {
			return null;
		}
		// The entry leaves the stack before the transaction is built, so the peek below finds the
		// entry that should now be shown.
		FragmentExData data = mFragmentStack.pop();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (data.fragment != null && data.fragment.isAdded()) {
			ft.remove(data.fragment);
		}
		if (!mFragmentStack.isEmpty()) {
			FragmentEx top = mFragmentStack.peek().fragment;
			if (top != null && top.isAdded()) {
				ft.show(top);
			}
		}
		ft.commitAllowingStateLoss();
		return data;
	}

	@Override
	public FragmentExData peekFragment() {
		if (mFragmentStack.isEmpty()) {
			return null;
		}
		return mFragmentStack.peek();
	}

	/**
	 * 关闭栈中指定标签的Fragment(栈顶时显示其下的Fragment)
	 * 
	 * @return 找到并关闭时为true
	 */
	@Override
	public boolean removeFragmentByTag(String tag) {
		// The search runs from top to bottom, so when tags repeat only the topmost match is
		// closed.
		for (int i = mFragmentStack.size() - 1; i >= 0; i--) {
			FragmentExData data = mFragmentStack.get(i);
			// A null tag matches only entries that were pushed with a null tag.
			if (tag == null ? data.tag == null : tag.equals(data.tag)) {
				// A match at the top goes through popFragment so that the entry below it is shown;
				// a lower match is already hidden, so it only needs to be removed and nothing else
				// changes visibility.
				if (i == mFragmentStack.size() - 1) {
					popFragment();
				} else {
					mFragmentStack.remove(i);
					if (data.fragment != null && data.fragment.isAdded()) {
						getFragmentManager().beginTransaction().remove(data.fragment)
								.commitAllowingStateLoss();
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭所有压入的Fragment
	 */
	@Override
	public void clearFragments() {
		if (mFragmentStack.isEmpty()) {
			return;
		}
		// Every removal goes into one transaction, which is committed once after the loop.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		while (!mFragmentStack.isEmpty()) {
			FragmentExData data = mFragmentStack.pop();
			if (data.fragment != null && data.fragment.isAdded()) {
				ft.remove(data.fragment);
			}
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public int getPausedFragmentSize() {
		// The count includes every entry on the stack, the visible top among them.
		return mFragmentStack.size();
	}

	// /
	// / Fragment显示
	// /

	protected void showPushFragment(int containerViewId, FragmentEx fragment, String tag,
			boolean deleteSameInStack) {
		showPushFragment(containerViewId, fragment, tag, deleteSameInStack, false);
	}

	/**
	 * 压入并显示Fragment
	 * 
	 * @param deleteSameInStack 先关闭栈中同一标签的Fragment
	 * @param isFinishActivityOnCloseFragment 关闭该Fragment时同时关闭画面
	 */
	protected void showPushFragment(int containerViewId, FragmentEx fragment, String tag,
			boolean deleteSameInStack, boolean isFinishActivityOnCloseFragment) {
		// removeFragmentByTag runs only when deleteSameInStack is true, and
		// executePendingTransactions runs only when that call actually found and closed an entry.
		if (deleteSameInStack && removeFragmentByTag(tag)) {
			// 同一标签的旧Fragment先移除(onDetach)，新Fragment再注册
			getFragmentManager().executePendingTransactions();
		}
		pushFragment(fragment, tag, containerViewId, isFinishActivityOnCloseFragment);
	}

	/**
	 * 关闭所有压入的Fragment后显示新的Fragment
	 */
	protected void clearAndShowPushFragment(int containerViewId, FragmentEx fragment, String tag) {
		clearFragments();
		// The entry is pushed with isFinishActivityOnCloseFragment false, so closing it finishes
		// the activity only through mIsFinishOnFragmentsNone.
		pushFragment(fragment, tag, containerViewId, false);
	}

	public void deleteAllPushedFragment() {
		clearFragments();
	}

	/**
	 * 关闭栈顶的Fragment(Fragment自身要求关闭，不再询问它)
	 */
	public void closePopFragmentOnTop() {
		// Passing false pops the top without calling the fragment's onBackPressed.
		closePopFragmentOnTop(false);
	}

	/**
	 * 关闭栈顶的Fragment
	 * 
	 * @param chkTopFragmentBackPressedResultFlag 为true时先交给栈顶的BackHandledFragment处理，
	 *            它处理了返回键时不关闭
	 */
	public void closePopFragmentOnTop(boolean chkTopFragmentBackPressedResultFlag) {
		FragmentExData top = peekFragment();
		if (top == null) {
			return;
		}
		// The top fragment is asked first only when the flag is true and it is a
		// BackHandledFragment; if it returns true, nothing is popped.
		if (chkTopFragmentBackPressedResultFlag && top.fragment instanceof BackHandledFragment
				&& ((BackHandledFragment) top.fragment).onBackPressed()) {
			return;
		}
		FragmentExData data = popFragment();
		// The popped entry's own flag takes priority. Otherwise the activity finishes only when
		// the stack is now empty and setIsFinishOnFragmentsNone has not turned this off. Example:
		// with two entries, both flags false and the default setting, the first Back shows the
		// lower entry and the second Back empties the stack and finishes.
		if (data != null && data.isFinishActivityOnCloseFragment) {
			finish();
		} else if (mFragmentStack.isEmpty() && mIsFinishOnFragmentsNone) {
			finish();
		}
	}

	/**
	 * 在容器中替换显示Fragment(不压入栈)
	 */
	protected void replaceFragment(int containerViewId, Fragment fragment, boolean isAddToBackStack) {
		// Fragments shown this way never enter mFragmentStack, and Back reaches the
		// FragmentManager back stack through super.onBackPressed only once mFragmentStack is
		// empty.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(containerViewId, fragment);
		if (isAddToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * 从画面上移除Fragment(不压入栈的Fragment)
	 */
	protected void detachFragment(Fragment fragment, boolean isAddToBackStack) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(fragment);
		if (isAddToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// While any entry is pushed, Back asks the top fragment and then closes it; the platform's
		// default behaviour runs only when the stack is empty.
		if (!mFragmentStack.isEmpty()) {
			closePopFragmentOnTop(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isLog) {
			Log.i(LOG_TAG, "Activity.onDestroy()");
		}
	}
}
