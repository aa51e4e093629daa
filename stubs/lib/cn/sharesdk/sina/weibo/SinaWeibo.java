/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which no registry serves.
 * Written for this project from its callers: the name of one platform (新浪微博).
 */
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	private SinaWeibo() {
	}
}
