/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which no registry serves.
 * Written for this project from its callers: the name of one platform (QQ).
 */
package cn.sharesdk.tencent.qq;

public final class QQ {
	public static final String NAME = "QQ";

	private QQ() {
	}
}
