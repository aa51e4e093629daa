/*
 * Draws a bitmap stretched to the drawable's bounds with rounded corners, using a bitmap shader on
 * the paint so the round-rect fill shows the image. Bounds changes rebuild the shader matrix; draw
 * only computes the radius and fills.
 */
package cn.sh.changxing.mobile.mijia.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆角图片Drawable：把位图缩放到绘制区域，并裁成圆角矩形。
 */
public class RoundImageDrawable extends Drawable {

    /** 圆角半径占短边的比例 */
    private static final float CORNER_RATIO = 0.1f;

    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final BitmapShader mShader;
    private final RectF mRect = new RectF();

    public RoundImageDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(mShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        // 位图铺满绘制区域
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch rather than crop, so a bitmap whose aspect differs from
        // the bounds is distorted. The translate comes after scaling because shader coordinates
        // are canvas coordinates, not bounds-relative.
        matrix.setScale(bounds.width() / (float) mBitmap.getWidth(),
                bounds.height() / (float) mBitmap.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: 200x100 bounds give a radius of 10. Until bounds are set the rect is empty and
        // nothing is drawn.
        float radius = Math.min(mRect.width(), mRect.height()) * CORNER_RATIO;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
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
        // Translucent because the corners outside the rounded rect stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
