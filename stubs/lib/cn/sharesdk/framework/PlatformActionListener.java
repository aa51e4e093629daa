/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which no registry serves.
 * Written for this project from its callers: how a platform reports the end of an action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
