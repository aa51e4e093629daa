/*
 * Builds a multipart body for a JacksonRequest subclass. The request object is serialised once in
 * the constructor, and the file is read into memory each time getBody is called.
 * getBodyContentType and getBody share one boundary, so the content type announces exactly the
 * delimiter the body uses.
 */
package cn.sh.changxing.module.http;

import android.content.Context;

import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 上传文件的请求：multipart/form-data，"entity"部分为请求实体的JSON，"file"部分为文件内容；
 * 应答与JacksonRequest一样解析为指定类型
 *
 * @param <T> 应答的类型
 */
public class FileUploadRequest<T> extends JacksonRequest<T>
{
    private static MyLogger logger = MyLogger.getLogger("FileUploadRequest");

    private static final String LINE_END = "\r\n";

    /**
     * Made once per request from the current time and used by both the content-type header and
     * every part separator.
     */
    private final String mBoundary = "----FileUpload" + System.currentTimeMillis();

    private final String mEntityJson;

    private final File mFile;

    public FileUploadRequest(int method, String url, Object requestEntity, File file,
            TypeReference<T> typeReference, Map<String, String> headerParams, Context context,
            Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        super(method, url, null, typeReference, headerParams, context, listener, errorListener);
        // Converted once here; if the result is null, getBody writes no entity part.
        mEntityJson = toJson(requestEntity);
        mFile = file;
    }

    @Override
    public String getBodyContentType()
    {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            if (mEntityJson != null)
            {
                // Each part starts with two dashes plus the boundary, then its headers, then an
                // empty line before the content.
                out.write(("--" + mBoundary + LINE_END
                        + "Content-Disposition: form-data; name=\"entity\"" + LINE_END
                        + "Content-Type: " + PROTOCOL_CONTENT_TYPE + LINE_END + LINE_END)
                        .getBytes(PROTOCOL_CHARSET));
                out.write(mEntityJson.getBytes(PROTOCOL_CHARSET));
                out.write(LINE_END.getBytes(PROTOCOL_CHARSET));
            }
            out.write(("--" + mBoundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END)
                    .getBytes(PROTOCOL_CHARSET));
            // The whole file is copied into the in-memory buffer, so the body's size is the file
            // size plus the part headers.
            InputStream in = new FileInputStream(mFile);
            try
            {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, len);
                }
            }
            finally
            {
                // Closed in finally, so the file handle is released even if a read fails.
                in.close();
            }
            // The line break ends the file content, and the boundary followed by two dashes marks
            // the end of the last part.
            out.write((LINE_END + "--" + mBoundary + "--" + LINE_END).getBytes(PROTOCOL_CHARSET));
        }
        catch (IOException e)
        {
            logger.e("上传文件读取错误：" + mFile, e);
        }
        return out.toByteArray();
    }
}
