/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which no registry serves.
 * Written for this project from its callers: the name of one platform (微信好友).
 */
package cn.sharesdk.wechat.friends;

public final class Wechat {
	public static final String NAME = "Wechat";

	private Wechat() {
	}
}
