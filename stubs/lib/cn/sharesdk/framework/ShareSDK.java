/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which no registry serves.
 * Written for this project from its callers: hands out one Platform per known platform name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final String[] PLATFORM_NAMES = {
			SinaWeibo.NAME, QQ.NAME, Wechat.NAME, WechatMoments.NAME };

	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		if (sPlatforms.isEmpty()) {
			for (int i = 0; i < PLATFORM_NAMES.length; i++) {
				sPlatforms.put(PLATFORM_NAMES[i], new Platform(PLATFORM_NAMES[i], i + 1));
			}
		}
	}

	/** The platform of that name; null for an unknown name or before initSDK(). */
	public static synchronized Platform getPlatform(String name) {
		return sPlatforms.get(name);
	}
}
