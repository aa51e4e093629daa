/*
 * Helpers that shrink an image file to a long side of at most MAX_SIDE and save it as JPEG, and
 * that copy files. Shrinking first reads only the image size, decodes with a power-of-two sample
 * size, then scales exactly and compresses to the destination.
 */
package cn.sh.changxing.mobile.mijia.logic.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件处理：上传前缩小图片、复制图片文件
 */
public class ImageLogic {
	/** 缩小后图片长边的最大像素 */
	private static final int MAX_SIDE = 1280;
	/** JPEG压缩质量 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * 把图片缩小到长边不超过最大像素，覆盖原文件
	 */
	public static boolean convertImageSize(String path) {
		return convertImageSizeToDestPath(path, path);
	}

	/**
	 * 把图片缩小到长边不超过最大像素，以JPEG保存到指定路径
	 */
	public static boolean convertImageSizeToDestPath(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions; a file that cannot be decoded gives no size
		// and the method returns false.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		// For a 5000x3000 image, 5000/2 = 2500 >= 1280 sets sample to 2, then 5000/4 = 1250 stops
		// the loop, so the decode is about 2500x1500.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return false;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// The exact scale keeps the aspect ratio: 2500x1500 times 0.512 becomes 1280x768. Images
		// already within the limit are only re-encoded.
		if (longSide > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// The source is recycled only when a new bitmap was created, so the bitmap still in
			// use is never freed here.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		OutputStream out = null;
		try {
			File dest = new File(destPath);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dest);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is released on every path, after compress has finished or failed.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 复制文件
	 * 
	 * @param isOverwrite 目标已存在时是否覆盖
	 * @return 复制成功时为true，源文件不存在或目标已存在且不覆盖时为false
	 */
	public static boolean copyFile(String srcPath, String destPath, boolean isOverwrite) throws IOException {
		File src = new File(srcPath);
		File dest = new File(destPath);
		// False for a missing source or a directory, and for an existing target when overwriting
		// is not allowed; I/O errors are thrown to the caller.
		if (!src.isFile() || (dest.exists() && !isOverwrite)) {
			return false;
		}
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		// Nested finally blocks close the output and then the input, even when a read or write
		// fails.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}
}
