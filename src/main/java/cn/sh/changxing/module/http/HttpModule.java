/*
 * Builds a Volley request queue that caches replies on disk in a "volley" folder under the app's
 * cache directory and sends over HurlStack with the given number of network threads.
 */
package cn.sh.changxing.module.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 通信模块入口：生成请求队列
 */
public class HttpModule {

	// 磁盘缓存目录
	private static final String DEFAULT_CACHE_DIR = "volley";

	/**
	 * 生成并启动请求队列（磁盘缓存、HurlStack网络）
	 *
	 * @param context 上下文
	 * @param threadPoolSize 网络线程数
	 * @return 已启动的请求队列
	 */
	public static RequestQueue newRequestQueue(Context context, int threadPoolSize) {
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir),
				new BasicNetwork(new HurlStack()), threadPoolSize);
		// Starting here lets callers add requests at once; an unstarted queue would hold added
		// requests without sending them.
		queue.start();
		return queue;
	}
}
