/*
 * A Drawable that fills a circle, whose diameter is the shorter side of its bounds, with a bitmap
 * through a BitmapShader. draw recomputes the shader matrix from the current bounds each time, so
 * the image follows any change of size. The intrinsic size is a square of the bitmap's shorter
 * side.
 */
package cn.sh.changxing.mobile.mijia.logic.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把图片裁成圆形显示的Drawable(取图片中央的正方形)
 */
public class CircleImageDrawable extends Drawable {
	private final Paint mPaint;
	private final Bitmap mBitmap;
	private final BitmapShader mShader;

	public CircleImageDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		// CLAMP repeats edge pixels outside the bitmap, but the scaling in draw keeps the circle
		// inside the image.
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setShader(mShader);
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getBounds().width();
		int height = getBounds().height();
		float diameter = Math.min(width, height);
		// Empty bounds or an empty bitmap draw nothing, which also avoids dividing by zero below.
		if (diameter <= 0 || mBitmap.getWidth() <= 0 || mBitmap.getHeight() <= 0) {
			return;
		}
		// 图片较短的一边缩放到直径，居中
		float scale = diameter / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Bounds 100x60 and a 200x100 bitmap give diameter 60 and scale 0.6, so the image becomes
		// 120x60 and is shifted left by 10 and not at all vertically, leaving its center at the
		// circle's center.
		matrix.postTranslate(getBounds().left + (width - mBitmap.getWidth() * scale) / 2,
				getBounds().top + (height - mBitmap.getHeight() * scale) / 2);
		mShader.setLocalMatrix(matrix);
		// Radius is half the diameter, so the circle touches the shorter pair of sides of the
		// bounds.
		canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), diameter / 2, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return Math.min(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	public int getIntrinsicHeight() {
		return getIntrinsicWidth();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent, because the corners outside the circle are left transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
