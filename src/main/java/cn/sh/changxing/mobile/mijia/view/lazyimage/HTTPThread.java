/*
 * Downloads one image, saves it under a local path, and then reports on the main thread. run picks
 * the request type. With an image ID it POSTs a JSON request to the file download address built
 * from string resources and the common HTTP headers; otherwise it sends a plain GET to the remote
 * URL. Both routes feed download, which streams the response into a temporary file and renames it
 * into place. The status moves waiting, running, finished, and the listener is posted whether or
 * not the download succeeded, so it has to check that the file exists.
 */
package cn.sh.changxing.mobile.mijia.view.lazyimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.log.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 一张图片的下载：按URL下载，或按图片ID向文件下载接口请求，保存到本地路径后在主线程通知。
 */
public class HTTPThread implements Runnable {
    /** 状态：排队中 */
    public static final int STATUS_WAITING = 0;
    /** 状态：下载中 */
    public static final int STATUS_RUNNING = 1;
    /** 状态：已结束 */
    public static final int STATUS_FINISHED = 2;

    /**
     * Used as both the connect and the read timeout, in milliseconds, so each is 15 seconds.
     */
    private static final int TIMEOUT = 15000;
    private static MyLogger logger = MyLogger.getLogger("HTTPThread");
    /**
     * Bound to the main looper so the listener runs on the UI thread whichever worker executed
     * run.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final String mRemote;
    private final String mLocal;
    private final ImageLoadSuccessListener mListener;
    private final int mId;
    private final String mImageId;
    private final boolean mIsRound;
    private final boolean mIsGroup;
    /**
     * Volatile because a worker thread writes it while other threads may poll getStatus.
     */
    private volatile int mStatus = STATUS_WAITING;

    /**
     * 按URL下载
     */
    public HTTPThread(String remote, String local, ImageLoadSuccessListener listener, int id) {
        // A null image ID makes run fetch the remote URL with a plain GET.
        this(remote, local, listener, id, null, false, false);
    }

    /**
     * 按图片ID下载(用户头像为圆形、群组头像)
     */
    public HTTPThread(String remote, String local, ImageLoadSuccessListener listener, int id,
            String imageId, boolean isRound, boolean isGroup) {
        mRemote = remote;
        mLocal = local;
        mListener = listener;
        mId = id;
        mImageId = imageId;
        mIsRound = isRound;
        mIsGroup = isGroup;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getId() {
        return mId;
    }

    @Override
    public void run() {
        mStatus = STATUS_RUNNING;
        try {
            if (mImageId != null) {
                downloadById();
            } else {
                download(openGet(mRemote));
            }
        } catch (Exception e) {
            // Any failure lands here, including a non-200 reply, a JSON error or a failed rename;
            // the temporary file is removed so no partial copy is left beside the target.
            logger.e("下载图片失败:" + mRemote + " " + e.getMessage());
            new File(mLocal + ".tmp").delete();
        } finally {
            // Set before the callback is posted, so a listener that reads getStatus already sees
            // finished.
            mStatus = STATUS_FINISHED;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The same callback also reports failure; in that case this download did not
                    // create the file at mLocal, because only a completed rename writes it.
                    if (mListener != null) {
                        mListener.onImageLoadSuccess(mLocal);
                    }
                }
            });
        }
    }

    private HttpURLConnection openGet(String url) throws IOException {
        // openConnection does not connect yet, so callers can still change the method and headers
        // before the first write or read.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * 向文件下载接口请求图片：报文体为 {"head":{}, "body":{"fileId":图片ID}}
     */
    private void downloadById() throws IOException, JSONException {
        Context context = CXApplication.getInstance();
        // The base address and the endpoint path both come from string resources and are
        // concatenated with no separator added.
        String url = context.getString(R.string.url_tsp_local) + context.getString(R.string.url_file_download);
        JSONObject body = new JSONObject();
        body.put("fileId", mImageId);
        JSONObject request = new JSONObject();
        request.put("head", new JSONObject());
        request.put("body", body);

        // openGet only sets the timeouts; the method is switched to POST below, before the body is
        // written.
        HttpURLConnection conn = openGet(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The common headers are applied after Content-Type, so a common header with the same name
        // would replace it.
        Map<String, String> headers = HttpUtils.getCommHttpHeader(context);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Writing the body sends the request; the reply is read later in download.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(request.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        download(conn);
    }

    /**
     * 读取应答保存到本地：先写临时文件，完成后改名，避免读到不完整的图片
     */
    private void download(HttpURLConnection conn) throws IOException {
        try {
            // Only 200 counts as success; any other code, for example 404, throws, and run's catch
            // then removes the temporary file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            File local = new File(mLocal);
            File parent = local.getParentFile();
            // Creates missing folders so that the FileOutputStream below can open the temporary
            // file.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            File tmp = new File(mLocal + ".tmp");
            InputStream in = conn.getInputStream();
            // Writing to a .tmp sibling keeps a half-received image out of mLocal until the copy
            // completes.
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closed in finally so that a failed read or write still releases the file and the
                // response stream.
                out.close();
                in.close();
            }
            // renameTo reports failure by returning false rather than by throwing, so the result
            // has to be checked.
            if (!tmp.renameTo(local)) {
                tmp.delete();
                throw new IOException("rename failed: " + mLocal);
            }
        } finally {
            // Runs on both success and failure, releasing the connection.
            conn.disconnect();
        }
    }
}
