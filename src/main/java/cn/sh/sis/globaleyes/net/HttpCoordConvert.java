/*
 * Posts a batch of points to the coordinate-convert URL and turns the reply into a
 * CoordConvertResult. convertPoints stores the request, builds the URL from it, runs the inherited
 * httpSearch into a buffer and then parses the buffered text. The setRequestProperty override
 * reads tid, token and points from the stored request, so that request must be set before
 * httpSearch runs. The outcome is kept in a status field, read through
 * getHttpCoordConvertResStatus after convertPoints returns. Because the request and status live in
 * fields, calls on one instance must not overlap.
 */
package cn.sh.sis.globaleyes.net;

import android.util.Log;

import cn.sh.sis.globaleyes.net.base.BaseHttpSearch;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class of current HTTP(baidu to GCJ02) communication.
 * 
 * 
 */
public class HttpCoordConvert extends BaseHttpSearch {

    /**
     * Response Status of Search.
     * 
     * 
     */
    public enum HttpCoordConvertResStatus {
        NORMAL, INIT, EXCEPTION_JSON_CONVERT, EXCEPTION_HTTP, ERROR_OTHERS;
        /**
         * Only the exact lower-case string "ok" maps to NORMAL; null or any other text maps to
         * ERROR_OTHERS.
         */
        public static HttpCoordConvertResStatus getTypeFromCode(String status) {
            HttpCoordConvertResStatus type;
            if ("ok".equals(status)) {
                type = NORMAL;
            } else {
                type = ERROR_OTHERS;
            }
            return type;
        }
    }

    /**
     * Object of request URL.
     */
    private CoordConvertRequest mRequest;
    /**
     * Response status code, maybe a json error or http status code. Value
     * NORMAL means normal finish.
     */
    private HttpCoordConvertResStatus mHttpCoordConvertResStatus;

    /**
     * Convert HttpResponse string to CoordConvertResult object.
     */
    @Override
    protected void convertResult(String httpRes, Object result) {
        // Any other result type is ignored, and the status field is left as it was.
        if (result instanceof CoordConvertResult) {
            CoordConvertResult resObj = (CoordConvertResult) result;
            // mStatus comes from the base class. Only the value 1 leads to parsing; any other
            // value records EXCEPTION_HTTP and leaves resObj empty.
            if (mStatus == 1) {
                try {
                    mJsonParse.convertToResult(httpRes, resObj);
                    // A missing status makes toString throw, which the generic catch records as
                    // ERROR_OTHERS.
                    mHttpCoordConvertResStatus = HttpCoordConvertResStatus.getTypeFromCode(resObj
                            .getStatus().toString());
                } catch (JSONException e) {
                    mHttpCoordConvertResStatus = HttpCoordConvertResStatus.EXCEPTION_JSON_CONVERT;
                } catch (Exception e) {
                    mHttpCoordConvertResStatus = HttpCoordConvertResStatus.ERROR_OTHERS;
                }
            } else {
                mHttpCoordConvertResStatus = HttpCoordConvertResStatus.EXCEPTION_HTTP;
            }
        }
    }

    /**
     * Send the convert request and parse its response.
     * 
     * @param requset
     * @return result
     */
    public CoordConvertResult convertPoints(CoordConvertRequest requset) {

        // Must be set before httpSearch, because setRequestProperty reads this request while the
        // connection is being prepared.
        mRequest = requset;
        // CoordConvertRequest returns an empty query string for this POST, so the URL is its first
        // URL alone.
        mUrlPath = mRequest.getFirstUrl() + mRequest.getQueryString();

        Log.i(LOG_TAG, "search url -->" + mUrlPath);

        StringBuffer outputBuffer = new StringBuffer();
        httpSearch(outputBuffer);

        CoordConvertResult result = new CoordConvertResult();
        // The status field is written only through this call, so getHttpCoordConvertResStatus
        // returns null until convertPoints has run once.
        convertResult(outputBuffer.toString(), result);

        return result;
    }

    public HttpCoordConvertResStatus getHttpCoordConvertResStatus() {
        return mHttpCoordConvertResStatus;
    }

    /**
     * Set http headers and body of method POST.
     */
    @Override
    protected void setRequestProperty(URLConnection urlConnection)
            throws IOException {
        DataOutputStream dos;

        try {
            // Headers must be set before getOutputStream is opened below, since the connection
            // sends them ahead of the body.
            setRequestProperty(urlConnection, "tid", mRequest.getTid());
            setRequestProperty(urlConnection, "token", mRequest.getToken());

            JSONObject reqJson = new JSONObject();

            // The request's points text, such as [{"lat":"31.2","lng":"121.4"}], is parsed back
            // into an array. This produces {"points":[...]}, or {"points":[]} when no point has
            // both values.
            reqJson.put("points", new JSONArray(mRequest.getPointsArray()));

            dos = new DataOutputStream(urlConnection.getOutputStream());
            dos.writeBytes(reqJson.toString());
            dos.flush();
            dos.close();
        } catch (IOException e) {
            // IO failures propagate to the caller of this hook. JSON failures are only logged,
            // leaving the headers set but no body written.
            throw e;
        } catch (JSONException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }
}
