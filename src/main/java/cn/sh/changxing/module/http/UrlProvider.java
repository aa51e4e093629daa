/*
 * Builds request URLs and query strings for HTTP calls. getRequestUrl passes the parameter map to
 * queryParams2String and appends the result after a "?" to the base URL. When that result is empty
 * or null, the base URL is returned unchanged. getHttpHeader supplies an empty header map.
 */
package cn.sh.changxing.module.http;

import android.content.Context;

import cn.sh.changxing.module.http.log.MyLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * 请求地址工具类
 */
public class UrlProvider
{

    private static MyLogger logger = MyLogger.getLogger("UrlProvider");
    
    /**
     * 构造请求路径
     *  
     * @param defaultUrl 默认路径
     * @param queryParams 查询参数
     * @param context 上下文环境
     * @return 请求路径
     */
    public static String getRequestUrl(String defaultUrl, Map<String, String> queryParams, Context context)
    {
        String url = defaultUrl;
        String paramsStr = queryParams2String(queryParams);
        // A null result means a value failed to encode, so both null and empty leave defaultUrl
        // without a "?".
        if (paramsStr != null && !"".equals(paramsStr))
        {
            StringBuilder strUrl = new StringBuilder(String.valueOf(defaultUrl));
            strUrl.append("?").append(paramsStr);
            url = strUrl.toString();
        }
        return url;
    }
    
    /**
     * 将查询条件组装成字符串
     * 
     * @param params
     *            查询条件
     * @return 查询条件字符串（a=1&b=2&c=3）
     */
    public static String queryParams2String(Map<String, String> params)
    {
        String queryStr = "";
        if (params != null && !params.isEmpty())
        {
            Iterator<String> itor = params.keySet().iterator();
            String key;
            StringBuilder temp = new StringBuilder();
            while (itor.hasNext())
            {
                key = itor.next();
                try
                {
                    // Only values are URL-encoded in UTF-8 and keys are appended as given, in the
                    // map's key order; e.g. {a="1", b="x y"} builds "a=1&b=x+y&".
                    temp.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
                }
                catch (UnsupportedEncodingException ex)
                {
                    logger.e(ex);
                    return null;
                }
            }
            queryStr = temp.toString().trim();
            // Drops the "&" left after the last pair, so "a=1&b=x+y&" becomes "a=1&b=x+y".
            queryStr = queryStr.substring(0, (queryStr.length()) - 1);
        }
        return queryStr;
    }
    
    /**
     * 获取请求头参数
     * @param mAppContext 上下文环境
     *                  
     * @return 请求头参数
     */
    public static Map<String, String> getHttpHeader(Context mAppContext)
    {
        // Collections.emptyMap is immutable, so callers cannot add entries to this result.
        Map<String, String> headers = Collections.emptyMap();
        
        return headers;
    }
    
}
