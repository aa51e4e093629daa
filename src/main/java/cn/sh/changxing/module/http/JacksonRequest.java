/*
 * Sends a request entity as JSON and parses the JSON reply into the type given by a TypeReference,
 * through the shared Jackson mapper in JsonUtils. The constructor serializes the entity once and
 * keeps the string. Volley then reads the body, content type and headers from it, calls
 * parseNetworkResponse on the reply, and calls deliverResponse with the parsed result.
 * JacksonFileRequest also uses the static toJson and the protocol constants, so changing them
 * changes both kinds of request.
 */
package cn.sh.changxing.module.http;

import android.content.Context;

import cn.sh.changxing.module.http.log.MyLogger;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 以JSON（Jackson）发送请求实体，并把应答解析为指定类型的请求
 *
 * @param <T> 应答的类型
 */
public class JacksonRequest<T> extends Request<T>
{
    private static MyLogger logger = MyLogger.getLogger("JacksonRequest");

    protected static final String PROTOCOL_CHARSET = "utf-8";

    /** Content type for request. */
    protected static final String PROTOCOL_CONTENT_TYPE = String.format(
            "application/json; charset=%s", PROTOCOL_CHARSET);

    private final TypeReference<T> mTypeReference;

    private final Map<String, String> mHeaderParams;

    private final Response.Listener<T> mListener;

    private final String mRequestBody;

    protected Context mContext;

    /**
     * @param method 请求方法
     * @param url 请求地址
     * @param requestEntity 请求实体（转换为JSON作为消息体）
     * @param typeReference 应答解析的目标类型
     * @param headerParams 请求头
     * @param context 上下文
     * @param listener 成功回调
     * @param errorListener 错误回调
     */
    public JacksonRequest(int method, String url, Object requestEntity,
            TypeReference<T> typeReference, Map<String, String> headerParams, Context context,
            Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        mTypeReference = typeReference;
        mHeaderParams = headerParams;
        mContext = context;
        mListener = listener;
        mRequestBody = toJson(requestEntity);
    }

    /**
     * 请求实体转换为JSON字符串，失败时为null（不发送消息体）
     */
    protected static String toJson(Object requestEntity)
    {
        // A null entity gives null, and getBody then sends no body.
        if (requestEntity == null)
        {
            return null;
        }
        try
        {
            return JsonUtils.toJson(requestEntity);
        }
        catch (IOException e)
        {
            // A conversion error is logged and swallowed, so the request is still sent, only
            // without a body.
            logger.e("请求消息体转换错误：", e);
            return null;
        }
    }

    @Override
    public String getBodyContentType()
    {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody()
    {
        try
        {
            // The JSON string is encoded again on every call; a null string means no body.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        }
        catch (UnsupportedEncodingException uee)
        {
            logger.e("请求消息体转换byte[]错误：" + mRequestBody);
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // A null header map becomes an empty one, so Volley always gets a map.
        return mHeaderParams != null ? mHeaderParams : Collections.<String, String> emptyMap();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            // The charset comes from the reply's Content-Type header, with utf-8 when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            logger.d("应答消息：" + json);
            // Fields the type does not know are ignored by the mapper settings; malformed JSON, or
            // JSON that does not fit the type, throws IOException.
            T result = JsonUtils.fromJson(json, mTypeReference);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (IOException e)
        {
            // A ParseError goes to the error listener, and deliverResponse is not called for this
            // reply.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response)
    {
        mListener.onResponse(response);
    }
}
