/*
 * Part of the stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library),
 * written for this project: the indicator shown at the pulled end, an image and a text.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final TextView mText;
	private CharSequence mPullLabel = "";
	private CharSequence mRefreshingLabel = "";
	private CharSequence mReleaseLabel = "";

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		mImage = new ImageView(context);
		mImage.setVisibility(GONE);
		addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mText = new TextView(context);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setVisibility(GONE);
	}

	/** The holder that the list or the frame takes: it is as tall as the shown indicator. */
	static FrameLayout wrap(LoadingLayout layout) {
		FrameLayout holder = new FrameLayout(layout.getContext());
		holder.addView(layout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 0));
		return holder;
	}

	/** Shows the indicator this many pixels tall, or hides it for 0. */
	void setShownHeight(int height) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
		setVisibility(height > 0 ? VISIBLE : GONE);
	}

	void showPull(boolean farEnough) {
		mText.setText(farEnough ? mReleaseLabel : mPullLabel);
	}

	void showRefreshing() {
		mText.setText(mRefreshingLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
		mImage.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
	}
}
