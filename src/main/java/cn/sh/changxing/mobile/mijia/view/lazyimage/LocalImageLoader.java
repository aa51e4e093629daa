/*
 * Decodes image files into bitmaps on a single worker thread and keeps them in an LRU memory cache
 * keyed by file path, handing each result to an ImageLoadSuccessListener. Each entry stores the
 * width and height it was decoded for, 0 when not given. The plain variant accepts any entry for
 * the path, the width variant needs a matching width, and the width-and-height variant needs both
 * to match. A cache hit calls back at once on the caller's thread, while a miss calls back from
 * the worker thread, and only when decoding returns a bitmap.
 */
package cn.sh.changxing.mobile.mijia.view.lazyimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述：本地加载缩略图到内存
 */
public class LocalImageLoader {
    private Context mContext;
    /**
     * A single thread, so decode tasks run one at a time in the order submitted.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
    private LruCache<String, LazyImageModel> mMemoryCache;
    /**
     * Shared instance created on the first getInstance call; later calls ignore their context and
     * keep the first one.
     */
    private static LocalImageLoader mInstance;

    private static MyLogger logger = MyLogger.getLogger("LocalImageLoader");

    public static LocalImageLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocalImageLoader(context);
        }
        return mInstance;
    }

    private LocalImageLoader(Context context) {
        mContext = context;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is a fifth of the heap limit in bytes, for example 256 MB gives 53687091
        // bytes; sizeOf counts each bitmap by getByteCount, so least recently used entries are
        // evicted once the total exceeds it.
        int cacheSizes = maxMemory / 5;
        mMemoryCache = new LruCache<String, LazyImageModel>(cacheSizes) {
            @Override
            protected int sizeOf(String key, LazyImageModel imageData) {
                return imageData.imageData.getByteCount();
            }
        };
    }


    /**
     * 加载本地图片，不进行任何压缩，直接读入。适用于图片大小在可接受范围时候调用
     *
     * @param path      图片存放路径
     * @param mCallBack 加载完成回调
     */
    public void loadLocalImage(final String path, final ImageLoadSuccessListener mCallBack) {
        final Bitmap data = getBitmapFromMemCache(path);
        if (data != null) {
            logger.d("缓存中存已经存在了--------------------------------");
            mCallBack.onImageLoadLocalSuccess(data, path);
        } else {
            mImageThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = FileUtils.readBitMap(mContext, new File(path));
                    if (bitmap != null) {
                        // Stored with size 0, 0, so width-based lookups for this path miss it.
                        addBitmapToMemoryCache(path, new LazyImageModel(bitmap, 0, 0));
                        mCallBack.onImageLoadLocalSuccess(bitmap, path);
                    }
                }
            });
        }
    }

    /**
     * 加载本地图片 width固定来算出 height
     *
     * @param path      图片存放路径
     * @param mCallBack 加载完成回调
     */
    public void loadLocalImage(final String path, final ImageLoadSuccessListener mCallBack, final int width) {
        final Bitmap data = getBitmapFromMemCache(path, width);
        if (data != null) {
            logger.d("缓存中存已经存在了--------------------------------");
            mCallBack.onImageLoadLocalSuccess(data, path);
        } else {
            mImageThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = FileUtils.readBitMapFixWidth(mContext, new File(path), width);
                    if (bitmap != null) {
                        // Height 0 is stored; the width lookup ignores height.
                        addBitmapToMemoryCache(path, new LazyImageModel(bitmap, width, 0));
                        mCallBack.onImageLoadLocalSuccess(bitmap, path);
                    }
                }
            });
        }
    }

    /**
     * 加载本地图片 进行压缩
     *
     * @param path      图片存放路径
     * @param mCallBack 加载完成回调
     */
    public void loadLocalImage(final String path, final ImageLoadSuccessListener mCallBack, final int width, final int height) {
        final Bitmap data = getBitmapFromMemCache(path, width, height);
        if (data != null) {
            logger.d("缓存中存已经存在了--------------------------------");
            mCallBack.onImageLoadLocalSuccess(data, path);
        } else {
            mImageThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    logger.i("------读取本地图片线程开始------------");
                    try {
                        Bitmap bitmap = FileUtils.readBitMap(new File(path), width, height);
                        if (bitmap != null) {
                            addBitmapToMemoryCache(path, new LazyImageModel(bitmap, width, height));
                            mCallBack.onImageLoadLocalSuccess(bitmap, path);
                        }
                        logger.i("---------读取本地图片线程结束-------------");
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private synchronized void addBitmapToMemoryCache(String key, LazyImageModel data) {
        // A path already cached is never replaced, so a bitmap decoded at another size reaches the
        // caller but is not stored: an entry kept at (200, 0) still misses a later (200, 200)
        // request, which then decodes again each time.
        if (getBitmapFromMemCache(key) == null && data != null) {
            mMemoryCache.put(key, data);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        final LazyImageModel data = mMemoryCache.get(key);
        if (data != null) {
            return data.imageData;
        }
        return null;
    }

    private Bitmap getBitmapFromMemCache(String key, int width) {
        final LazyImageModel data = mMemoryCache.get(key);
        if (data != null && data.width == width) {
            return data.imageData;
        }
        return null;
    }

    private Bitmap getBitmapFromMemCache(String key, int width, int height) {
        final LazyImageModel data = mMemoryCache.get(key);
        if (data != null && data.width == width && data.height == height) {
            return data.imageData;
        }
        return null;
    }

    /**
     * 清空内存中的图片缓存
     */
    public void recoverCache() {
        try {
            // Drops all entries; later loads decode from the files again.
            mMemoryCache.evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
