/*
 * Shows an image in an ImageView from a local cache file when one exists. Otherwise it shows a
 * default picture and queues an HTTPThread on the shared HTTPQueue to fetch the image into that
 * cache path. Every load records the target path in mLocal and as the view tag. Decoded bitmaps
 * come back from LocalImageLoader through onImageLoadLocalSuccess, which drops any result whose
 * path no longer matches the tag. Finished downloads arrive in onImageLoadSuccess, which checks
 * the path against mLocal and then decodes the file through loadLocalImage; each new queue call
 * dequeues the view's previous request in mThread before enqueuing another.
 */
package cn.sh.changxing.mobile.mijia.view.lazyimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.logic.comm.CircleImageDrawable;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.RoundImageDrawable;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;

/**
 * 异步加载图片类：
 * <p/>
 * 本地缓存存在时直接读取本地图片，否则先显示默认图片，再通过下载队列加载网络图片。
 */
public class LazyImageView extends ImageView implements
        ImageLoadSuccessListener {
    /**
     * Request currently queued for this view; each queue call dequeues the old one before
     * replacing it, and only finalize clears it.
     */
    private HTTPThread mThread = null;
    /**
     * URL or image id handed to the download request.
     */
    private String mRemote;
    /**
     * Cache path of the latest request; onImageLoadSuccess ignores any finished path that differs
     * from it.
     */
    private String mLocal;
    /**
     * Path that mThread was created for, so queue(String) can tell whether the running request
     * still serves the current mLocal.
     */
    private String mThreadLocal;
    /**
     * Counts retries after a finished download left no file; it is reset to 0 on each new network
     * load, and at most one retry is made.
     */
    private int retryTime;


    private MyLogger logger = MyLogger.getLogger("LazyImageView");
    /**
     * Hash of the product or image id passed to HTTPThread; it stays -1, or keeps the previous
     * call's value, when the id given is empty.
     */
    private int mProductId = -1;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Drawable resource shown while loading or on failure; onImageLoadSuccess reuses it when it
     * reloads the finished file.
     */
    private int defaultId = R.drawable.pic_default;

    private Context mContext;
    /**
     * isRound, isGroup and isBorder are set only by the loaders that take them and are not cleared
     * by the others, so they carry over to later loads on this view and choose the drawable in
     * onImageLoadLocalSuccess.
     */
    private boolean isRound = false;
    private boolean isGroup = false;
    private boolean isBorder = false;


    public LazyImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public LazyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public LazyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    /**
     * 加载图片
     *
     * @param urlstr 图片url
     */
    public void loadImage(String urlstr, int defaultId, String productId) {
        this.defaultId = defaultId;
        // Sizes are read from the layout params, so the view must already have params, and the
        // values may be MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;
        if (!FileUtils.isTextEmpty(productId)) {
            mProductId = productId.hashCode();
        }
        if (!isValidUrl(urlstr)) {
            setImageResource(defaultId);
            // 网络图片地址异常
        } else {
            retryTime = 0;
            mRemote = urlstr;
            // The cache file name comes from FileUtils.changePicUrl applied to the URL, placed
            // under the EnvInfo cache directory.
            mLocal = EnvInfo.getInstance().getmCachePath() + File.separator
                    + FileUtils.changePicUrl(urlstr);
            // The tag must be set before loading starts, because onImageLoadLocalSuccess accepts
            // only a bitmap whose path equals the tag.
            setTag(mLocal);
            File temFile = new File(mLocal);
            if (temFile.exists()) {// 如果本地存在则加载成功
                LocalImageLoader.getInstance(mContext).loadLocalImage(mLocal, this, getWidth(), getHeight());
            } else {// 本地不存在，则开启线程加载网络图片
                setImageResource(defaultId);
                logger.d("----这里添加了排队-------------");
                // queue() dequeues this view's earlier request first, so a quick second call
                // replaces the first download.
                queue();
            }
        }
    }

    /**
     * 加载图片 带圆角边框的情况
     *
     * @param urlstr 图片url
     */
    public void loadImageWithBorder(String urlstr, int defaultId, String productId) {
        this.defaultId = defaultId;
        // Makes onImageLoadLocalSuccess wrap the result in RoundImageDrawable, unless isRound is
        // also set.
        isBorder = true;
        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;
        if (!FileUtils.isTextEmpty(productId)) {
            mProductId = productId.hashCode();
        }
        if (!isValidUrl(urlstr)) {
            // 网络图片地址异常
            logger.d("异常的图片地址--------------");
            // The default picture is decoded from resources and wrapped too, so the placeholder
            // gets the same rounded frame as the final image.
            setImageDrawable(new RoundImageDrawable(BitmapFactory.decodeResource(mContext.getResources(), defaultId)));
            invalidate();
        } else {
            retryTime = 0;
            mRemote = urlstr;
            mLocal = EnvInfo.getInstance().getmCachePath() + File.separator
                    + FileUtils.changePicUrl(urlstr);
            setTag(mLocal);
            File temFile = new File(mLocal);
            if (temFile.exists()) {// 如果本地存在则加载成功
                logger.d("本地存在--------------");
                LocalImageLoader.getInstance(mContext).loadLocalImage(mLocal, this, mWidth, mHeight);
            } else {// 本地不存在，则开启线程加载网络图片
                logger.d("加载网络图片，先设置默认--------------");
                setImageDrawable(new RoundImageDrawable(BitmapFactory.decodeResource(mContext.getResources(), defaultId)));
                invalidate();
                queue();
            }
        }
    }

    /**
     * 加载本地图片，文件不存在时显示默认图片
     *
     * @param localPath 本地图片路径
     */
    public void loadLocalImage(String localPath, int defaultId) {
        this.defaultId = defaultId;
        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;
        // No download is made here; a missing file leaves only the default image.
        mLocal = localPath;
        setTag(mLocal);
        File temFile = new File(localPath);
        if (temFile.exists()) {// 如果本地存在则加载成功
            LocalImageLoader.getInstance(mContext).loadLocalImage(localPath, this, mWidth, mHeight);
        } else {// 本地不存在，则显示默认图片
            setImageResource(defaultId);
        }
    }

    /**
     * 加载本地图片，等比例的。根据宽度填充
     *
     * @param localPath 本地图片的路径
     * @param width     限定的宽度
     */
    public void loadLocalImageFillWidth(String localPath, int defaultId, int width) {
        this.defaultId = defaultId;
        mWidth = width;
        mHeight = getLayoutParams().height;
        logger.e("获取到view的高度为：" + mHeight);
        mLocal = localPath;
        setTag(mLocal);
        File temFile = new File(localPath);
        if (temFile.exists()) {// 如果本地存在则加载成功
            // Passes only the width, so LocalImageLoader decodes and matches its cache by width
            // alone; mHeight is not used for loading.
            LocalImageLoader.getInstance(mContext).loadLocalImage(localPath, this, mWidth);
        } else {// 本地不存在，则显示默认图片
            setImageResource(defaultId);
        }
    }

    /**
     * 根据图片id 加载图片
     *
     * @param imageId   图片id
     * @param defaultId 默认图片， 就是在加载网络图片时候显示给用户的图片
     * @param isRound   是否启用圆形图片
     */
    public void loadImageById(String imageId, int defaultId, boolean isRound) {
        this.defaultId = defaultId;
        this.isRound = isRound;
        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;
        if (!FileUtils.isTextEmpty(imageId)) {
            mProductId = imageId.hashCode();
        }
        if (FileUtils.isTextEmpty(imageId)) {
            setImageResource(defaultId);
        } else {
            retryTime = 0;
            mRemote = imageId;
            // The cache path comes from EnvInfo.getCacheFilePath for the id rather than from a
            // URL, and queue(String) passes the id along with the round and group flags.
            mLocal = EnvInfo.getInstance().getCacheFilePath(imageId);
            setTag(mLocal);
            File temFile = new File(mLocal);
            if (temFile.exists()) {// 如果本地存在则加载成功
                // Round images are queued even when the cached file exists, so a fresh download
                // can replace the local copy. queue(String) skips this while the current thread
                // for the same path has status 1.
                if (isRound) {
                    queue(imageId);
                }
                // The cached file is shown at once even when a refresh was queued above; a
                // finished download then reloads through onImageLoadSuccess.
                LocalImageLoader.getInstance(mContext).loadLocalImage(mLocal, this, mWidth, mHeight);
            } else {// 本地不存在，则开启线程加载网络图片
                if (isRound) {
                    // 圆形图片
                    BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.pic_round_default);
                    setImageDrawable(new CircleImageDrawable(bd.getBitmap()));
                } else {
                    setImageResource(defaultId);
                }
                invalidate();
                logger.d("----这里添加了排队-------------");
                queue(imageId);
            }
        }
    }

    /**
     * 根据图片id 加载图片
     *
     * @param imageId   图片id
     * @param defaultId 默认图片 ，就是在加载网络图片时候，给用户显示的本地图片。如果给的图片在本地不存在，程序会报异常
     * @param isRound   是否圆形
     * @param isGroup   是否群组图片
     */
    public void loadImageById(String imageId, int defaultId, boolean isRound, boolean isGroup) {
        this.defaultId = defaultId;
        this.isRound = isRound;
        this.isGroup = isGroup;
        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;
        if (!FileUtils.isTextEmpty(imageId)) {
            mProductId = imageId.hashCode();
        }
        if (FileUtils.isTextEmpty(imageId)) {
            setImageResource(defaultId);
        } else {
            retryTime = 0;
            mRemote = imageId;
            mLocal = EnvInfo.getInstance().getCacheFilePath(imageId);
            setTag(mLocal);
            File temFile = new File(mLocal);
            if (temFile.exists()) {// 如果本地存在则加载成功
                // Group images also queue a refresh when the cached file exists, as round ones do.
                if (isRound || isGroup) {
                    queue(imageId);
                }
                LocalImageLoader.getInstance(mContext).loadLocalImage(mLocal, this, mWidth, mHeight);
            } else {// 本地不存在，则开启线程加载网络图片
                if (isRound) {
                    // 圆形图片
                    BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.pic_round_default);
                    setImageDrawable(new CircleImageDrawable(bd.getBitmap()));
                } else {
                    setImageResource(defaultId);
                }
                invalidate();
                logger.d("----这里添加了排队-------------");
                queue(imageId);
            }
        }
    }

    /**
     * 根据文件路径加载，文件不存在时不做处理
     *
     * @param filePath  文件存储路径
     * @param defaultId 默认图片
     * @param isRound   是否是圆形图片
     */
    public void loadLocalImageByFilePath(String filePath, int defaultId, boolean isRound) {
        this.defaultId = defaultId;
        this.isRound = isRound;
        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;
        mLocal = filePath;
        File temFile = new File(mLocal);
        setTag(mLocal);
        // When the file is missing nothing is drawn, so the view keeps whatever it showed before;
        // defaultId is only stored.
        if (temFile.exists()) {// 如果本地存在则加载成功
            LocalImageLoader.getInstance(mContext).loadLocalImage(mLocal, this, mWidth, mHeight);
        }
    }


    /**
     * 把下载线程移出队列
     */
    @Override
    protected void finalize() {
        // Removes the pending request from HTTPQueue when the view is garbage collected.
        if (mThread != null) {
            HTTPQueue queue = HTTPQueue.getInstance();
            queue.dequeue(mThread);
            mThread = null;
        }
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用线程池请求网络数据
     */
    private void queue() {
        if (mThread != null) {
            HTTPQueue queue = HTTPQueue.getInstance();
            queue.dequeue(mThread);
        }
        logger.d("=====LazyImageView==Remote=" + mRemote);
        mThread = new HTTPThread(mRemote, mLocal, this, mProductId);
        // Records which path this request serves, for the status check in queue(String).
        mThreadLocal = mLocal;
        HTTPQueue queue = HTTPQueue.getInstance();
        queue.enqueue(mThread, 0);
    }

    /**
     * 使用线程池请求网络数据
     */
    private void queue(String imageId) {
        if (mThread != null) {
            // If the current thread reports status 1 for the same path, that thread is kept and no
            // new request is made.
            if (mThread.getStatus() == 1 && mLocal.equals(mThreadLocal)) {
                return;
            }

            HTTPQueue queue = HTTPQueue.getInstance();
            queue.dequeue(mThread);
        }
        logger.d("=====LazyImageView==Remote=" + mRemote);
        mThread = new HTTPThread(mRemote, mLocal, this, mProductId, imageId, isRound, isGroup);
        mThreadLocal = mLocal;
        HTTPQueue queue = HTTPQueue.getInstance();
        queue.enqueue(mThread, 0);
    }

    /**
     * 此方法不马上执行，在下载的出现异常时做下载用
     */
    private void queueLow() {
        // Creates a request only when the view holds none, and enqueues it without the 0 argument
        // that queue and queue(String) pass.
        if (mThread == null) {
            mThread = new HTTPThread(mRemote, mLocal, this, mProductId);
            HTTPQueue queue = HTTPQueue.getInstance();
            queue.enqueue(mThread);
        }
    }

    /**
     * 判断URL是否有效：非空且含有"."
     */
    private boolean isValidUrl(String url) {
        return !FileUtils.isTextEmpty(url) && url.lastIndexOf(".") >= 0;
    }


    @Override
    public void onImageLoadSuccess(String path) {
        // Rejects a finished download for a path this view no longer shows, for example after the
        // view was given another URL.
        if (path == null || !path.equals(mLocal)) {
            logger.d("--------path check false-------------");
            return;
        }
        File temFile = new File(path);
        if (temFile.exists()) {// 文件存在，下载完成
            // Invisible views skip the decode; the file now exists, so their next load call reads
            // it from the cache path.
            if (getVisibility() == VISIBLE) {
                loadLocalImage(path, defaultId);
            }
        } else {// 文件未下载完成
            // With retryTime starting at 0, the first missing-file result retries once and sets it
            // to 1; later ones are ignored until a new load resets it.
            if (retryTime < 1) {// 重试一次
                ++retryTime;
                queueLow();
            }
        }
    }

    @Override
    public void onImageLoadLocalSuccess(final Bitmap data, final String localPath) {
        // The check compares the loaded path with the tag of the latest request.
        if (localPath != null && localPath.equals(getTag())) {
            // post runs the update on the UI thread, since this callback can arrive on the
            // LocalImageLoader worker thread; a null bitmap leaves the current image.
            post(new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        // isRound wins over isBorder when both are set.
                        if (isRound) {
                            logger.d("-------------设置圆形图片成功" + localPath);
                            setImageDrawable(new CircleImageDrawable(data));
                        } else if (isBorder) {
                            logger.d("-------------设置圆角图片成功" + localPath);
                            setImageDrawable(new RoundImageDrawable(data));
                        } else {
                            logger.d("-------------设置普通图片成功" + localPath);
                            setImageBitmap(data);
                        }
                    }
                }
            });
        } else {
            logger.d("--------tag check false-------------");
        }
    }
}
