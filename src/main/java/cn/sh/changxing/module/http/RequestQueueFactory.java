package cn.sh.changxing.module.http;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

public class RequestQueueFactory {

    /** Default number of network threads per request queue. */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
    private static RequestQueueFactory mInstance = null;
    private static Context mAppCtx = null;

    /**
     * At most one queue per type; the map is unsynchronized, so only getInstance is guarded
     * against concurrent callers.
     */
    private Map<RequestQueueType, RequestQueue> mQueueMap = new HashMap<RequestQueueType, RequestQueue>();
    
    /**
     * Keeps the application context used for creating request queues.
     * 
     * @param context
     *            Any context; its application context is stored.
     */
    private RequestQueueFactory(Context context)
    {
        // Storing the application context rather than the caller's keeps a singleton from holding
        // an activity alive.
        mAppCtx = context.getApplicationContext();
    }

    /**
     * The context given on the first call is the only one used; later calls ignore their argument,
     * and a null context on the first call fails in the constructor.
     */
    public static synchronized RequestQueueFactory getInstance(Context context)
    {
        if (mInstance == null)
        {

            mInstance = new RequestQueueFactory(context);
        }
        return mInstance;
    }

    /**
     * Returns the request queue of the given type, creating it with the
     * default thread pool size if it does not exist yet.
     * 
     * @param type
     *            指定请求队列类型
     * @return The {@link RequestQueue} instance for the type.
     */
    public RequestQueue getRuquestQueue(RequestQueueType type)
    {
        return getRuquestQueue(type, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    /**
     * Returns the request queue of the given type, creating it if it does
     * not exist yet.
     * 
     * @param type
     *            指定请求队列类型
     * @param threadPoolSize
     *            请求队列中线程的个数。
     * @return The {@link RequestQueue} instance for the type.
     */
    public RequestQueue getRuquestQueue(RequestQueueType type,
            int threadPoolSize)
    {
        // The thread pool size only matters when the queue is first created; a later call with a
        // different size returns the existing queue unchanged.
        if (mQueueMap.get(type) == null)
        {
            RequestQueue mRequestQueue = HttpModule.newRequestQueue(mAppCtx, threadPoolSize);
            mQueueMap.put(type, mRequestQueue);
        }

        return mQueueMap.get(type);
    }

    public void stopRuquestQueue(RequestQueueType type)
    {
        RequestQueue mRequestQueue = mQueueMap.get(type);
        if (mRequestQueue != null)
        {
            // Stopping before removal means the next get for this type builds a fresh queue
            // instead of returning a stopped one.
            mRequestQueue.stop();
            mQueueMap.remove(type);
        }
    }

    /**
     * 请求队列类型
     */
    public enum RequestQueueType
    {
        TYPE_LOGIN, // 登录模块
        TYPE_LBS, // 位置系统
        TYPE_MYCAR, // 我的车辆
        TYPE_MUSIC, // 音乐
        TYPE_CLOUDBK, // 云备份
        TYPE_MESSAGE,// 消息推送请求队列
        TYPE_SETTING, // 设置模块
        TYPE_SHARE,
        TYPE_CONTACT_SYNCHRONIZE,//联系人同步
        TYPE_ADDRESSBOOK_SYNCHRONIZE,//个人通讯录
        TYPE_TOGETHER, //一起模块
        
        TYPE_SELFDRIVING,//自由行
    }
}
