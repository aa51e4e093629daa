/*
 * Fragment base that logs every lifecycle step, reports resume and pause to StatService, and
 * drives IOperViewLayer views through their lifetime. After the activity is created it caches the
 * host as ActivityEx and walks the fragment's view tree calling initComponent. When the view is
 * destroyed, the same walk calls dispose. Subclasses supply updateArguments and may block touches
 * on a view or show long toasts.
 */
package cn.sh.changxing.ct.mobile.comm;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

/**
 * 封装基类对象Fragment,扩展功能按照规范,拼装各种组件
 * 
 */
public abstract class FragmentEx extends Fragment {
	/**
	 * Taken from the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String LOG_TAG = getClass().getSimpleName();
	protected static final boolean isLog = true; // 日志开关
	/**
	 * Host activity, set in onActivityCreated; the cast requires the host to be an ActivityEx,
	 * otherwise a ClassCastException is thrown.
	 */
	protected ActivityEx mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onAttach()");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onCreate()");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onSaveInstanceState()");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = (ActivityEx) getActivity();
		// 初始化组件
		callChildOperViewLayersAction(getView(),
				CallViewLayerAction.ACTION_OF_INIT_COMPONENT);

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onActivityCreated()");
		}
	}

	protected abstract void updateArguments(Bundle bundle);

	// /
	// / 嵌套相应IOperViewLayer接口
	// /
	protected enum CallViewLayerAction {
		ACTION_OF_INIT_COMPONENT, ACTION_OF_DISPOSE
	};

	/**
	 * Depth-first walk of the descendants of view, not view itself. Each child implementing
	 * IOperViewLayer gets the action before its own children are visited. A null or non-group view
	 * does nothing. Any exception ends the walk, leaving the rest of the tree unvisited, and is
	 * logged.
	 */
	protected void callChildOperViewLayersAction(View view,
			CallViewLayerAction actionValue) {
		try {
			if (view instanceof ViewGroup) {
				ViewGroup rootViewGroup = (ViewGroup) view;

				int childViewCount = rootViewGroup.getChildCount();
				for (int i = 0; i < childViewCount; i++) {
					View childView = rootViewGroup.getChildAt(i);

					if (childView instanceof IOperViewLayer) {
						IOperViewLayer operViewLayer = (IOperViewLayer) childView;

						switch (actionValue) {
						case ACTION_OF_INIT_COMPONENT:
							operViewLayer.initComponent();
							break;

						case ACTION_OF_DISPOSE:
							operViewLayer.dispose();
							break;

						default:
							Log.e(LOG_TAG,
									"callChildOperViewLayersAction():unknown action value=["
											+ actionValue + "]");
							break;
						}
					}

					if (childView instanceof ViewGroup) {
						callChildOperViewLayersAction(childView, actionValue);
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/******************************************************************************
	 * Touch事件触摸屏蔽
	 *****************************************************************************/
	protected void setInterceptTouchEvent(View view_) {
		// Returning true consumes every touch on view_, so touches stop there and reach neither
		// its own onTouchEvent nor the views under it.
		view_.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onStart()");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onResume()");
		}

		// Paired with StatService.onPause in onPause, so each resume reported has a matching
		// pause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onPause()");
		}

		StatService.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onStop()");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dispose runs here, while getView() still returns the view, and pairs with the init in
		// onActivityCreated, which runs again when the view is created again.
		// 释放组件
		callChildOperViewLayersAction(getView(), CallViewLayerAction.ACTION_OF_DISPOSE);

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onDestroyView()");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onDestroy()");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onDetach()");
		}
	}

	public void showToast(Context c, String s) {
		Toast.makeText(c, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Here i is a string resource id, resolved by Toast.makeText.
	 */
	public void showToast(Context c, int i) {
		Toast.makeText(c, i, Toast.LENGTH_LONG).show();
	}

}
