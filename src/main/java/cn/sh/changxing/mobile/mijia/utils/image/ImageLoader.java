/*
 * Loads local image files as downsampled bitmaps and keeps them in a shared in-memory LRU cache
 * keyed by file path. A lookup that hits the cache returns the bitmap at once and no callback
 * follows; a miss returns null, decodes on one of two worker threads, caches the result and then
 * calls back on the main thread. Decoding first reads only the image bounds to pick a power-of-two
 * sample size, then decodes at that size and can rotate by the EXIF orientation.
 */
package cn.sh.changxing.mobile.mijia.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图的加载：按需要的尺寸缩小读入，缓存在内存中，异步加载完成后在主线程回调。
 */
public class ImageLoader {
	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	private ImageLoader() {
		// The cache budget is one eighth of the heap limit in bytes, e.g. 8 MB for a 64 MB heap;
		// sizeOf reports each bitmap's bytes so eviction is measured in the same unit.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * 加载本地图片的缩略图：内存中有时直接返回，否则返回null并在读入后回调
	 * 
	 * @param point 缩略图的宽(x)和高(y)，为null时按原尺寸读入
	 */
	public Bitmap loadNativeImage(final String path, final Point point, final NativeImageCallBack callBack) {
		// The key is the path alone, so a cached bitmap is returned whatever size the caller now
		// asks for.
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int width = point == null ? 0 : point.x;
				int height = point == null ? 0 : point.y;
				// Asynchronous loads never apply EXIF rotation.
				final Bitmap thumb = decodeThumbBitmapForFile(path, width, height, false);
				if (thumb != null) {
					mMemoryCache.put(path, thumb);
				}
				// The callback is posted even when decoding fails, passing a null bitmap, and
				// nothing is cached in that case.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(thumb, path);
					}
				});
			}
		});
		return null;
	}

	/**
	 * 按指定尺寸缩小读入图片
	 * 
	 * @param width 需要的宽，0以下时不缩小
	 * @param height 需要的高，0以下时不缩小
	 * @param isRotate 是否按照片的EXIF方向旋转
	 * @return 图片，读不出时为null
	 */
	public Bitmap decodeThumbBitmapForFile(String path, int width, int height, boolean isRotate) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
		// pixels; the second decode uses the computed sample size.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !isRotate) {
			return bitmap;
		}
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Only 90, 180 and 270 reach here; the new bitmap swaps width and height for 90 and 270.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private int computeScale(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		if (width <= 0 || height <= 0 || options.outWidth <= 0 || options.outHeight <= 0) {
			return sample;
		}
		// Doubles the sample while one more halving keeps both sides at or above the target, e.g.
		// 4000x3000 toward 200x150 stops at 16 (250x187), since 32 would give a width of 125.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	private int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations, and a file whose EXIF data cannot be read, give
			// 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 异步加载完成的回调(主线程)，读不出时bitmap为null
	 */
	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
