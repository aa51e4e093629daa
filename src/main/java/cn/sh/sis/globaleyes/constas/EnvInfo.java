/*
 * Process-wide holder of runtime settings: application context, device id, app token and a
 * replaceable coordinate-conversion endpoint, plus fixed endpoint constants used when posting
 * client requests. getInstance creates the single instance on first call under a lock.
 * Constructing it and calling reset both load the conversion endpoint from its default, discarding
 * any value set through setBaiduToGCJ02URL. Device id starts null and app token starts empty until
 * set.
 */
package cn.sh.sis.globaleyes.constas;

import android.content.Context;

public class EnvInfo
{
    protected static final String BAIDU_TO_GCJ02_WEB_API_URL = "http://tsp.vendor.example:9090/services/com/poisearch/BaiduToGcj.php";
    public static final String GLOBALEYES_PROVINCE_HTTP_URL = "http://tsp.vendor.example:9090/tsp2/map/cx/ws/getprovlst";
    public static final String GLOBALEYES_CITY_HTTP_URL = "http://tsp.vendor.example:9090/tsp2/map/cx/ws/getcitylst";
    public static final String GLOBALEYES_CAMERA_HTTP_URL = "http://tsp.vendor.example:9090/tsp2/map/cx/ws/getcameralst";
    public static final String GLOBALEYES_CAMERA_URL_HTTP_URL = "http://tsp.vendor.example:9090/tsp2/map/cx/ws/getcameraurl";

    private static EnvInfo mInstance = null;
    private Context mAppContext;

    private String mDeviceId;
    private String mAppToken = "";
    private String mBaiduToGCJ02WebApiURL;

    public static final String BLANK_STR = "";

    private EnvInfo()
    {
        initURLs();
    }

    private void initURLs()
    {
        mBaiduToGCJ02WebApiURL = BAIDU_TO_GCJ02_WEB_API_URL;
    }

    private void init()
    {
        initURLs();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized EnvInfo getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new EnvInfo();
        }

        return mInstance;
    }

    public Context getAppContext()
    {
        return mAppContext;
    }

    public void setAppContext(Context appContext)
    {
        mAppContext = appContext;
    }

    /**
     * Returns the same field as getBaiduToGCJ02URL.
     */
    public String getBaiduToGCJ02WebApiURL()
    {
        return mBaiduToGCJ02WebApiURL;
    }

    public void setBaiduToGCJ02URL(String url)
    {
        this.mBaiduToGCJ02WebApiURL = url;
    }

    public String getBaiduToGCJ02URL()
    {
        return mBaiduToGCJ02WebApiURL;
    }

    /**
     * Restores only the conversion endpoint; context, device id and token keep their values.
     */
    public synchronized void reset()
    {
        init();
    }

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId)
    {
        this.mDeviceId = mDeviceId;
    }

    public String getAppToken()
    {
        return mAppToken;
    }

    public void setAppToken(String mAppToken)
    {
        this.mAppToken = mAppToken;
    }

}
