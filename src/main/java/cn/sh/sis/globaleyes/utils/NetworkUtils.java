/*
 * Sends a JSON body by HTTP POST and reads the whole reply as UTF-8 text. Every failure becomes a
 * null return: a null address, any exception, or any status other than 200. Callers therefore test
 * only one value. Each call opens and disconnects its own connection, so calls share no state.
 */
package cn.sh.sis.globaleyes.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类
 */
public class NetworkUtils {
    private static final String LOG_TAG = "NetworkUtils";
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Both timeouts are in milliseconds: 5 s to connect, and 10 s of waiting on a read of the
     * reply.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * 以POST方式发送json请求
     *
     * @param request 请求的json字符串
     * @param url     请求地址
     * @return 返回的字符串；地址为空、连接失败或服务端返回码不是200时返回null
     */
    public static String httpPostRequest(String request, String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // This is needed before getOutputStream. With a null request the stream is still
            // opened and closed, so an empty body is sent.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            if (request != null) {
                os.write(request.getBytes(CHARSET_UTF8));
            }
            os.close();

            // This sends the request and waits for the status. A 201 or 204 counts as failure,
            // just as a 500 does.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(LOG_TAG, "response code is " + code);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // The loop ends when read returns -1. The bytes are decoded once at the end, so a
            // multi-byte UTF-8 character split across two reads still decodes whole.
            while ((len = is.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString(CHARSET_UTF8);
        } catch (Exception e) {
            Log.w(LOG_TAG, "http post fail: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
