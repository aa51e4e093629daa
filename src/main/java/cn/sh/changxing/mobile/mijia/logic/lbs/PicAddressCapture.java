/*
 * Given a place uid, fetches a detail page over HTTP GET through one static Volley queue shared by
 * every instance. It forces the body to be decoded as UTF-8, then scans the HTML text for two
 * things: the uid inside a place link, and an image address that follows the page title. If both
 * are found they go to the listener's onSuccess; otherwise onFail is called. The listener must be
 * set before the response arrives, or the result is dropped.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class PicAddressCapture {
    private String TAG = "PicUirCapture";

    /**
     * String.format puts the uid in place of %1$s.
     */
    private String URL_BASE_ADDRESS = "http://map.baidu.com/detail?qt=ninf&uid=%1$s&detail=cater";
    private final String TYPE_UTF8_CHARSET = "charset=UTF-8";
    private static RequestQueue sQueue = null;
    private OnPicAddressCaptureListener mListener;

    public interface OnPicAddressCaptureListener {
        void onSuccess(String uid, String address);

        void onFail(String error);
    }

    public PicAddressCapture() {
        initRequestQueue();
    }

    public void setListener(OnPicAddressCaptureListener l) {
        mListener = l;
    }

    /**
     * A null or empty uid returns false and sends no request. A true result only means the request
     * was queued; the outcome arrives later on the listener.
     */
    public boolean startGetPicUri(final String uidInfo) {
        if (uidInfo == null || uidInfo.isEmpty()) {
            return false;
        }

        String url = String.format(URL_BASE_ADDRESS, uidInfo);
        Log.i(TAG, "startGetPicUri:" + url);
        StringRequest srReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mListener != null && response != null) {
                    String uid = getUid(response);
                    String addr = getPicAddress(response);

                    // If either value cannot be extracted, the listener gets onFail with the fixed
                    // text "error" instead of a network message.
                    if (uid != null && addr != null) {
                        Log.i(TAG, "startGetPicUri uid:" + uid + "addr:" + addr);
                        mListener.onSuccess(uid, addr);
                    } else {
                        mListener.onFail("error");
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, error.toString());
                if (mListener != null) {
                    mListener.onFail(error.toString());
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String type = response.headers.get("Content-Type");
                    // The string request takes its charset from Content-Type, so a missing header
                    // becomes "charset=UTF-8", and a header without "UTF-8" gets it appended; for
                    // example, "text/html" becomes "text/html;charset=UTF-8". The check is
                    // case-sensitive.
                    if (type == null) {
                        type = TYPE_UTF8_CHARSET;
                        response.headers.put("Content-Type", type);
                    } else if (!type.contains("UTF-8")) {
                        type = type + ";" + TYPE_UTF8_CHARSET;
                        response.headers.put("Content-Type", type);
                    }
                } catch (Exception e) {
                }
                return super.parseNetworkResponse(response);
            }
        };
        srReq.setShouldCache(true);
        startVolley(srReq);

        return true;
    }

    // 添加请求到请求队列
    private void startVolley(Request req) {
        // Sets a 10 second timeout, one retry and a backoff multiplier of 1.0, so the retry also
        // waits 10 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        sQueue.add(req);
        sQueue.start();
    }

    private void initRequestQueue() {
        // The queue is created only once, from the application context, and is then reused by all
        // later instances.
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(CXApplication.getInstance().getApplicationContext());
        }
    }

    private String getUid(String html) {
        if (html == null) {
            return null;
        }

        String KEY1 = "map.baidu.com/place/";
        int posKey1 = html.indexOf(KEY1);
        int posKey2 = html.indexOf("\"", posKey1);

        int posStart = posKey1 + KEY1.length();
        // The uid is the text between the place-link marker and the next double quote; for
        // example, `place/abc12"` yields "abc12". A missing marker or missing closing quote gives
        // null, while a quote right after the marker gives an empty string.
        if (posKey1 < 0 || posKey2 < posStart) {
            return null;
        }
        String uid = html.substring(posStart, posKey2);

        return uid;
    }

    private String getPicAddress(String html) {
        if (html == null) {
            return null;
        }

        String KEY1 = "<title>";
        int posKey1 = html.indexOf(KEY1);
        int posKey2 = html.indexOf("<", posKey1 + KEY1.length());

        String keyContent = null;
        int posStart = posKey1 + KEY1.length();
        // The title text runs from the tag up to the next '<'. A missing or empty title makes the
        // whole lookup return null.
        if (posKey2 > posStart) {
            keyContent = html.substring(posStart, posKey2);
        }

        if (keyContent == null || keyContent.isEmpty()) {
            return null;
        }

        // The search for the title text again starts from the end of the title. The method then
        // takes the first quoted img src after that point.
        int posKey3 = html.indexOf(keyContent, posKey2);
        String KEY2 = "<img src=\"";
        int posKey4 = html.indexOf(KEY2, posKey3);
        String END2 = "\"";
        int posKey5 = html.indexOf(END2, posKey4 + KEY2.length());

        String KEY3 = " class=\"head-img\"/>";
        // The src is accepted only if the head-img class follows it directly; for example, `<img
        // src="p.jpg" class="head-img"/>` yields "p.jpg".
        if (html.startsWith(KEY3, posKey5 + END2.length()) == false) {
            return null;
        }

        String addrString = null;
        int posStart2 = posKey4 + KEY2.length();
        // An empty src value leaves addrString null, which the caller treats as a failure.
        if (posKey5 > posStart2) {
            addrString = html.substring(posStart2, posKey5);
        }

        return addrString;
    }

}
