/*
 * Shows one BaseFragment per class inside a container and records each switch on the support back
 * stack. It keeps a list in showing order whose last element is the visible fragment.
 * backToRemoveFragment finds a fragment in that list by class name and pops the back stack down
 * through that fragment's entry. A loading dialog and the running BaseLogic are tied together:
 * cancelling the dialog or destroying the activity cancels the logic.
 */
package cn.sh.changxing.mobile.mijia;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * 画面基类：管理画面内显示的BaseFragment(每个类一个实例)、读取中对话框和提示。
 */
public class BaseActivity extends FragmentActivity {
	protected final String LOG_TAG = getClass().getSimpleName();

	/** Fragment管理器(子类在onCreate中取得) */
	protected FragmentManager mFragmentManager;
	/** 显示过的Fragment，最后一个为当前显示的Fragment */
	protected List<BaseFragment> mFragmentStack;
	/** 当前进行中的通信，读取中对话框被取消或画面销毁时取消 */
	protected BaseLogic currentLogic;

	protected DialogLoading mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		mFragmentStack = new ArrayList<BaseFragment>();
	}

	/**
	 * 在容器中显示Fragment：隐藏其他Fragment，未添加时添加，已添加时重新显示。
	 * 每次切换记入回退栈，返回键回到前一个Fragment。
	 */
	protected void showFragment(int containerId, BaseFragment fragment) {
		if (fragment == null) {
			return;
		}
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		// The transaction is skipped when the requested fragment is already last, added and
		// visible, so repeated calls add no duplicate back stack entries.
		int size = mFragmentStack.size();
		if (size > 0 && mFragmentStack.get(size - 1) == fragment
				&& fragment.isAdded() && !fragment.isHidden()) {
			// 已经是当前显示的Fragment
			return;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Every other visible fragment in the list is hidden in the same transaction.
		for (BaseFragment f : mFragmentStack) {
			if (f != fragment && f.isAdded() && !f.isHidden()) {
				ft.hide(f);
			}
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(containerId, fragment, fragment.getTAG());
		}
		// The back stack entry is named with the fragment's tag, its class name, and
		// backToRemoveFragment pops by this name.
		ft.addToBackStack(fragment.getTAG());
		ft.commitAllowingStateLoss();

		// Removing and then adding moves a fragment that is already listed to the end, so each
		// instance appears once. Example: with the list A, B, C, showing A gives B, C, A.
		mFragmentStack.remove(fragment);
		mFragmentStack.add(fragment);
	}

	/**
	 * 按类名取得显示过的Fragment，没有时返回null
	 */
	protected BaseFragment getFragmentByClassName(String className) {
		if (mFragmentStack == null || className == null) {
			return null;
		}
		for (BaseFragment fragment : mFragmentStack) {
			if (className.equals(fragment.getClass().getName())) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * 关闭指定类的Fragment，回到它显示之前的画面
	 */
	public void backToRemoveFragment(String className) {
		BaseFragment fragment = getFragmentByClassName(className);
		if (fragment == null) {
			return;
		}
		// The fragment leaves the list even when it is not added. Fragments shown after it stay in
		// the list, although the inclusive pop also removes their back stack entries.
		mFragmentStack.remove(fragment);
		if (fragment.isAdded()) {
			mFragmentManager.popBackStack(fragment.getTAG(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public void onBackPressed() {
		// 只剩一个Fragment时关闭画面，不显示空白的容器
		if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 1) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	/**
	 * 显示读取中对话框，按返回键取消时一并取消当前通信
	 */
	protected void showLoadDialog() {
		// The dialog is created once and reused. Its cancel listener reads currentLogic at cancel
		// time, so it cancels whichever logic is current at that moment.
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(this, R.string.loading);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (currentLogic != null) {
						currentLogic.cancel();
					}
				}
			});
		}
		// The dialog is not shown while the activity is finishing, and an exception from show is
		// only logged.
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				Log.e(LOG_TAG, "showLoadDialog:" + e.getMessage());
			}
		}
	}

	protected void dismissLoadDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the pending logic cancelled before super.onDestroy runs.
		dismissLoadDialog();
		if (currentLogic != null) {
			currentLogic.cancel();
			currentLogic = null;
		}
		super.onDestroy();
	}
}
