/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
 * serves. Written for this project from its callers: a view that, pulled past its start or end,
 * shows a loading indicator there; let go far enough, it calls the refresh listener and keeps the
 * indicator up until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** Pulling down at the top refreshes. */
		PULL_FROM_START,
		/** Pulling up at the bottom refreshes. */
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A pull moves the indicator by half the finger's way. */
	private static final float FRICTION = 2.0f;
	private static final int INDICATOR_HEIGHT_DP = 60;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mIndicatorHeight;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mShowViewWhileRefreshing = true;
	private boolean mBeingDragged;
	private boolean mRefreshing;
	private boolean mFromEnd;
	private float mInitialX;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				INDICATOR_HEIGHT_DP, getResources().getDisplayMetrics());
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addHeaderHolder(LoadingLayout.wrap(mHeaderLayout));
		addView(LoadingLayout.wrap(mFooterLayout), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first content, so a pull down starts. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last content, so a pull up starts. */
	protected abstract boolean isReadyForPullEnd();

	/** Puts the start indicator in place; by default above the refreshable view. */
	protected void addHeaderHolder(FrameLayout holder) {
		addView(holder, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Whether the indicator stays up while the refresh runs. */
	public void setShowViewWhileRefreshing(boolean showView) {
		mShowViewWhileRefreshing = showView;
	}

	/** Whether the current pull or refresh is at the end. */
	public boolean isFooterShown() {
		return mFromEnd;
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? mHeaderLayout : null;
		final LoadingLayout end = includeEnd ? mFooterLayout : null;
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (start != null) start.setPullLabel(label);
				if (end != null) end.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (start != null) start.setRefreshingLabel(label);
				if (end != null) end.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (start != null) start.setReleaseLabel(label);
				if (end != null) end.setReleaseLabel(label);
			}

			@Override
			public void setLoadingDrawable(android.graphics.drawable.Drawable drawable) {
				if (start != null) start.setLoadingDrawable(drawable);
				if (end != null) end.setLoadingDrawable(drawable);
			}
		};
	}

	/** Ends the refresh and hides the indicator. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.setShownHeight(0);
		mFooterLayout.setShownHeight(0);
	}

	private LoadingLayout currentLayout() {
		return mFromEnd ? mFooterLayout : mHeaderLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing || mBeingDragged) {
				return mBeingDragged;
			}
			float dy = ev.getY() - mInitialY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mInitialX)) {
				if (mMode == Mode.PULL_FROM_START && dy > 0 && isReadyForPullStart()) {
					mFromEnd = false;
					mBeingDragged = true;
				} else if (mMode == Mode.PULL_FROM_END && dy < 0 && isReadyForPullEnd()) {
					mFromEnd = true;
					mBeingDragged = true;
				}
			}
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mBeingDragged) {
			return false;
		}
		float way = mFromEnd ? mInitialY - ev.getY() : ev.getY() - mInitialY;
		int distance = (int) (Math.max(0, way) / FRICTION);
		LoadingLayout layout = currentLayout();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			layout.setShownHeight(distance);
			layout.showPull(distance >= mIndicatorHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			if (distance >= mIndicatorHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				layout.showRefreshing();
				layout.setShownHeight(mShowViewWhileRefreshing ? mIndicatorHeight : 0);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				layout.setShownHeight(0);
			}
			return true;
		default:
			return true;
		}
	}
}
