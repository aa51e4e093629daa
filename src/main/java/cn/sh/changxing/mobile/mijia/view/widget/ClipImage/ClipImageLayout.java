/*
 * Lets the user position a bitmap under a fixed square frame and then copy out the framed pixels.
 * One Matrix holds the whole image transform: setBitmap and size changes rebuild it, drags with
 * any number of fingers translate it, and pinches scale it about the gesture focus. Every change
 * passes through applyMatrix, which pushes the image back so it keeps covering the frame. The mask
 * and border are painted over the child in dispatchDraw, and clip renders the image view into a
 * layout-sized bitmap and cuts out the frame rectangle.
 */
package cn.sh.changxing.mobile.mijia.view.widget.ClipImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪控件：图片可拖动、双指缩放，中间的正方形框内为裁剪区域，框外加半透明遮罩。
 * <p/>
 * 图片始终覆盖整个裁剪框；clip()返回框内的图像。
 */
public class ClipImageLayout extends RelativeLayout {

    /** 裁剪框距左右边缘的距离(dip) */
    private static final int HORIZONTAL_PADDING_DIP = 20;
    /** 最大放大倍数(相对刚好覆盖裁剪框时的大小) */
    private static final float MAX_SCALE_TIMES = 4.0f;

    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Frame inset from the left and right edges in pixels, rounded from 20dip.
     */
    private final int mHorizontalPadding;

    private Bitmap mBitmap;
    /**
     * Scale at which the bitmap just covers the frame; pinch zoom is kept between this value and
     * four times it.
     */
    private float mMinScale = 1.0f;
    /**
     * Pointer centroid of the last handled event, used as the origin of the next drag step.
     */
    private float mLastX, mLastY;
    /**
     * Pointer count of the last event; a change resets the centroid, so adding or lifting a finger
     * does not make the image jump.
     */
    private int mLastPointerCount;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalPadding = (int) (HORIZONTAL_PADDING_DIP
                * getResources().getDisplayMetrics().density + 0.5f);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMaskPaint.setColor(Color.parseColor("#99000000"));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (mBitmap == null) {
                            return true;
                        }
                        // Example: with a minimum scale of 0.5, a current scale of 1.8 and a
                        // factor of 1.25, the request is 2.25, which is capped at 2.0, so the
                        // factor actually applied is 2.0 / 1.8.
                        float scale = getCurrentScale();
                        float factor = detector.getScaleFactor();
                        // 缩放结果限定在[mMinScale, mMinScale * MAX_SCALE_TIMES]内
                        float target = Math.max(mMinScale,
                                Math.min(scale * factor, mMinScale * MAX_SCALE_TIMES));
                        factor = target / scale;
                        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
    }

    /**
     * 设定要裁剪的图片，图片缩放到刚好覆盖裁剪框并居中
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        // Has no effect until the layout has a size; onSizeChanged then builds the matrix.
        initMatrix();
    }

    /**
     * 返回裁剪框内的图像
     */
    public Bitmap clip() {
        // Only the image view is drawn, not this layout's mask from dispatchDraw, so the frame
        // area holds image pixels alone.
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whole);
        mImageView.draw(canvas);
        Rect clipRect = getClipRect();
        return Bitmap.createBitmap(whole, clipRect.left, clipRect.top, clipRect.width(),
                clipRect.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initMatrix();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the child, so all gestures reach onTouchEvent here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; the centroid translation below still runs
        // during a pinch, so pinching and dragging combine.
        mScaleDetector.onTouchEvent(event);
        // 以所有手指的中心点计算拖动距离
        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Example: fingers at (100, 200) and (300, 400) give a centroid of (200, 300).
        x /= pointerCount;
        y /= pointerCount;
        if (pointerCount != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = pointerCount;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (mBitmap != null) {
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                applyMatrix();
            }
            mLastX = x;
            mLastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Reset so the next touch starts from its own centroid.
            mLastPointerCount = 0;
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect clipRect = getClipRect();
        int width = getWidth();
        int height = getHeight();
        // 裁剪框外的四块遮罩
        canvas.drawRect(0, 0, width, clipRect.top, mMaskPaint);
        canvas.drawRect(0, clipRect.bottom, width, height, mMaskPaint);
        canvas.drawRect(0, clipRect.top, clipRect.left, clipRect.bottom, mMaskPaint);
        canvas.drawRect(clipRect.right, clipRect.top, width, clipRect.bottom, mMaskPaint);
        canvas.drawRect(clipRect, mBorderPaint);
    }

    /**
     * 裁剪框：左右留边，边长为剩余宽度(不超过高度)，垂直居中
     */
    private Rect getClipRect() {
        // Example: a 1080x1920 layout with a 60px inset (20dip at density 3) gives a side of 960,
        // left 60 and top 480.
        int side = Math.min(getWidth() - 2 * mHorizontalPadding, getHeight());
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    private void initMatrix() {
        // Needs both a bitmap and a measured size; whichever arrives last triggers the build.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect clipRect = getClipRect();
        // The larger ratio makes the image's shorter side match the frame, so the frame is fully
        // covered. Example: a 2000x1000 bitmap and a 960px frame give max(0.48, 0.96) = 0.96.
        mMinScale = Math.max(clipRect.width() / (float) mBitmap.getWidth(),
                clipRect.height() / (float) mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Centres the scaled image in the layout, which also centres it on the frame, since the
        // frame is centred too.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mMinScale) / 2,
                (getHeight() - mBitmap.getHeight() * mMinScale) / 2);
        mImageView.setImageMatrix(mMatrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only uniform scales and translations are ever applied, so the x scale entry is the
        // current zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 移动后的图片不能露出裁剪框，超出的部分拉回
     */
    private void applyMatrix() {
        RectF imageRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(imageRect);
        Rect clipRect = getClipRect();
        float dx = 0, dy = 0;
        // The else-if checks one side per axis, and the gap on that side becomes the shift that
        // pulls the image edge back to the frame edge.
        if (imageRect.left > clipRect.left) {
            dx = clipRect.left - imageRect.left;
        } else if (imageRect.right < clipRect.right) {
            dx = clipRect.right - imageRect.right;
        }
        if (imageRect.top > clipRect.top) {
            dy = clipRect.top - imageRect.top;
        } else if (imageRect.bottom < clipRect.bottom) {
            dy = clipRect.bottom - imageRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }
}
