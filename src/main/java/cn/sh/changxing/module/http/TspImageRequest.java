package cn.sh.changxing.module.http;

import android.graphics.Bitmap;

import cn.sh.changxing.module.http.log.MyLogger;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class TspImageRequest extends ImageRequest
{
    /**
     * 日志工具
     */
    private static MyLogger logger = MyLogger.getLogger("TspImageRequest");

    private static final String PROTOCOL_CHARSET = "utf-8";

    /** Content type for request. */
    private static final String PROTOCOL_CONTENT_TYPE = String.format(
            "application/json; charset=%s", PROTOCOL_CHARSET);

    private String mRequestBody = "";

    private Map<String, String> mHeaderParams;

    /**
     * Creates a new POST image request with a JSON body.
     *
     * @param url URL to fetch the image at
     * @param requestBody object serialized to JSON as the request body
     * @param headerParams request headers
     * @param listener Listener to receive the decoded bitmap
     * @param errorListener Error listener, or null to ignore errors
     */
    public <B> TspImageRequest(String url, B requestBody, Map<String, String> headerParams,
                               Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
                               Response.ErrorListener errorListener)
    {
        // The parent is built as a GET image request; getMethod below switches it to POST.
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.mHeaderParams = headerParams;
        // The body is serialized once here, so changes to the object after construction are not
        // sent.
        mRequestBody = getRequestBodyStr(requestBody);
    }

    /**
     * 获取消息体的字符串
     *
     * @param <B>         设定参数
     * @param requestBody 消息体
     * @return 消息体字符串
     */
    private <B> String getRequestBodyStr(B requestBody)
    {
        // On a serialization failure the empty string is returned and the request is still sent,
        // with an empty body.
        String body = "";
        try
        {
            body = JsonUtils.toJson(requestBody);
        }
        catch (JsonParseException e)
        {
            logger.e("请求消息体转换错误：");
            logger.e(e.getStackTrace());
        }
        catch (JsonMappingException e)
        {
            logger.e("请求消息体转换错误：");
            logger.e(e.getStackTrace());
        }
        catch (IOException e)
        {
            logger.e("请求消息体转换错误：");
            logger.e(e.getStackTrace());
        }
        return body;
    }

    @Override
    public String getBodyContentType()
    {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody()
    {
        byte[] bodyBytes = null;
        try
        {
            // mRequestBody is only null if JsonUtils.toJson returned null; then no body bytes are
            // sent.
            if (mRequestBody != null)
            {
                bodyBytes = mRequestBody.getBytes(PROTOCOL_CHARSET);
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            logger.e("请求消息体转换byte[]错误：消息体内容：" + mRequestBody);
            logger.e("请求消息体转换byte[]错误：字符编码：" + PROTOCOL_CHARSET);
            logger.e(uee);
        }
        return bodyBytes;
    }


    @Override
    public Map<String, String> getHeaders()
    {
        // Returned as given, so a null map from the caller reaches the library unchanged.
        return mHeaderParams;
    }

    @Override
    public int getMethod()
    {
        return Method.POST;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response)
    {

        // Decoding and size limits are left entirely to ImageRequest.
        return super.parseNetworkResponse(response);
    }

}
