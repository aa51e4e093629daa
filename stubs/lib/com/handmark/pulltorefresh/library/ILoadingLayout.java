/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
 * serves. Written for this project from its callers: the texts and image of a loading indicator.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	/** Text shown while pulling, before the pull is far enough to refresh. */
	void setPullLabel(CharSequence pullLabel);

	/** Text shown while the refresh runs. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Text shown once letting go would refresh. */
	void setReleaseLabel(CharSequence releaseLabel);

	/** Image beside the text; null shows none. */
	void setLoadingDrawable(Drawable drawable);
}
