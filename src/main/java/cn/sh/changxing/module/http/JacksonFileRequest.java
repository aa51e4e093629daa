/*
 * Posts a request entity as UTF-8 JSON and hands the raw reply bytes, such as a file's contents,
 * to the listener without parsing them. The entity is turned into JSON once, in the constructor,
 * by JacksonRequest.toJson. Volley then reads the body, content type and headers, and later calls
 * parseNetworkResponse and deliverResponse. The content type and charset are JacksonRequest's
 * constants, so the two request kinds stay in step.
 */
package cn.sh.changxing.module.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * 以JSON（Jackson）发送请求实体（POST），应答为文件内容（byte[]）的请求
 */
public class JacksonFileRequest extends Request<byte[]>
{
    private final Map<String, String> mHeaderParams;

    private final Response.Listener<byte[]> mListener;

    private final String mRequestBody;

    /**
     * @param url 请求地址
     * @param requestEntity 请求实体（转换为JSON作为消息体）
     * @param headerParams 请求头
     * @param listener 成功回调（文件内容）
     * @param errorListener 错误回调
     */
    public JacksonFileRequest(String url, Object requestEntity, Map<String, String> headerParams,
            Response.Listener<byte[]> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        mHeaderParams = headerParams;
        mListener = listener;
        // A null entity, or one that fails to convert, leaves this null, so the POST goes out with
        // no body.
        mRequestBody = JacksonRequest.toJson(requestEntity);
    }

    @Override
    public String getBodyContentType()
    {
        return JacksonRequest.PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody()
    {
        try
        {
            return mRequestBody == null ? null : mRequestBody.getBytes(JacksonRequest.PROTOCOL_CHARSET);
        }
        catch (UnsupportedEncodingException uee)
        {
            // Returning null sends the request without a body rather than failing it.
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // A null header map becomes an empty one, so Volley always gets a map to copy headers
        // from.
        return mHeaderParams != null ? mHeaderParams : Collections.<String, String> emptyMap();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {
        // The bytes are passed on untouched; only the cache entry is built from the reply's
        // caching headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response)
    {
        mListener.onResponse(response);
    }
}
