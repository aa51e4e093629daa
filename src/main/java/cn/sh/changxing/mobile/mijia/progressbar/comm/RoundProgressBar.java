/*
 * Draws a ring progress indicator. A full background circle is drawn first, then an arc over it
 * whose sweep is the progress share of 360 degrees, starting at the top, then the percentage text
 * centered. setProgress clamps the value and asks for a redraw. onDraw works out every size from
 * the current view size.
 */
package cn.sh.changxing.mobile.mijia.progressbar.comm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按百分比画出进度弧，从顶部顺时针开始，中间显示百分数。
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private int mProgress = 0;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRingWidth;
    private final RectF mOval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The ring width and text size are given in dp and turned into pixels; for example, 6 dp
        // at density 2 gives a 12 px stroke.
        mRingWidth = 6 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setColor(Color.parseColor("#dddddd"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mRingWidth);
        mProgressPaint.setColor(Color.parseColor("#54ce8b"));
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设定进度(0~100)，超出范围的值按边界处理
     */
    public synchronized void setProgress(int progress) {
        // Clamp examples: -5 becomes 0 and 130 becomes 100. postInvalidate also works from threads
        // other than the UI thread.
        mProgress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so half the ring width is taken off each side.
        // Example: a 200×150 view with a 12 px ring gives a radius of (150−12)/2 = 69, which keeps
        // the ring inside the shorter side.
        float radius = (Math.min(getWidth(), getHeight()) - mRingWidth) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top, and a positive sweep runs clockwise; at progress 25 the sweep is
        // 360×25/100 = 90 degrees, ending at the right.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mProgressPaint);
        // drawText places text by its baseline; moving down by half of (ascent + descent) centers
        // the glyph box vertically on cy.
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", cx, baseline, mTextPaint);
    }
}
