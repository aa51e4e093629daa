/*
 * Draws a vertical picker of text items taken from a WheelAdapter, with the selected item in the
 * middle row between two lines and its neighbours above and below. Drags reach doScroll directly
 * through a GestureDetector, while flings start a Scroller whose progress computeScroll feeds into
 * doScroll frame by frame. doScroll keeps the selected index plus a pixel offset smaller than one
 * row and clamps at the first and last item. justify snaps that offset to the nearest row once
 * motion ends, and onDraw renders from the index and offset alone.
 */
package cn.sh.changxing.mobile.mijia.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择控件：竖直排列的文字项，拖动或快速滑动后停在某一项上，中间一行为当前项。
 */
public class WheelView extends View {

    /** 同时显示的行数(奇数，中间为当前项) */
    private static final int VISIBLE_ITEMS = 5;
    /** 行高(dip) */
    private static final int ITEM_HEIGHT_DIP = 40;

    private WheelAdapter mAdapter;
    private int mCurrentItem = 0;
    /** 相对当前项的滚动偏移(像素)，正值表示向上滚过的距离 */
    private int mScrollOffset = 0;

    /**
     * Row height in pixels, fixed at construction from the display density; every offset and index
     * step is measured in it.
     */
    private final int mItemHeight;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * Last Scroller y seen by computeScroll; the scroller reports absolute positions, so only the
     * difference from this value is passed to doScroll.
     */
    private int mLastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (ITEM_HEIGHT_DIP * density);
        mTextPaint.setTextSize(16 * density);
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentTextPaint.setTextSize(18 * density);
        mCurrentTextPaint.setColor(Color.parseColor("#333333"));
        mCurrentTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#54ce8b"));
        mLinePaint.setStrokeWidth(density);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the finger takes over at once.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old finger y minus the new one, so dragging up gives a positive
                // value and moves toward later items.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts from y 0 with the velocity negated, so its sign matches
                // onScroll distances. mLastScrollY is reset to the same origin, and the bounds are
                // wide enough that the item clamping in doScroll ends the fling first.
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2,
                        Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    /**
     * 设定数据源，当前项回到第一项
     */
    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        mScrollOffset = 0;
        mScroller.forceFinished(true);
        requestLayout();
        invalidate();
    }

    /**
     * 当前选中项的位置
     */
    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired height is five rows (200dip at 40dip per row), adjusted by the parent's
        // measure spec.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are consumed but ignored, so doScroll and justify never run on an
        // empty adapter.
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Snap only when no fling is running; a fling snaps from computeScroll when it finishes.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the scroller is done, which ends the invalidate
        // loop.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                justify();
            }
            invalidate();
        }
    }

    /**
     * 滚动distance像素，跨过整行时更换当前项，到达首尾项时停止
     */
    private void doScroll(int distance) {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        // Example with 120px rows: an offset of 50 plus a distance of 200 gives 250, steps is 2,
        // so the index moves two items and 10px remain. Integer division truncates toward zero, so
        // negative offsets step back the same way.
        mScrollOffset += distance;
        int steps = mScrollOffset / mItemHeight;
        int item = mCurrentItem + steps;
        // Past either end, the index is clamped, the offset cleared and any fling stopped.
        if (item < 0) {
            item = 0;
            mScrollOffset = 0;
            mScroller.forceFinished(true);
        } else if (item >= count) {
            item = count - 1;
            mScrollOffset = 0;
            mScroller.forceFinished(true);
        } else {
            mScrollOffset -= steps * mItemHeight;
        }
        mCurrentItem = item;
        // 首尾项不能继续越界
        if ((mCurrentItem == 0 && mScrollOffset < 0)
                || (mCurrentItem == count - 1 && mScrollOffset > 0)) {
            mScrollOffset = 0;
        }
        invalidate();
    }

    /**
     * 停止后对齐到最近的一行
     */
    private void justify() {
        // Example with 120px rows: an offset of 70 exceeds 60, so doScroll(50) brings the offset
        // to 120, which becomes one whole step to the next item with offset 0. An offset of 40 is
        // simply dropped, keeping the current item.
        if (Math.abs(mScrollOffset) > mItemHeight / 2) {
            doScroll(mScrollOffset > 0 ? mItemHeight - mScrollOffset : -mItemHeight - mScrollOffset);
        } else {
            mScrollOffset = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        // 中间一行上下的分隔线
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        // One row beyond the visible ones is drawn on each side (i from -3 to 3), so partly
        // scrolled rows enter without a gap.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            Paint paint = (i == 0) ? mCurrentTextPaint : mTextPaint;
            // A positive offset shifts every row up by that many pixels.
            float itemCenterY = centerY + i * mItemHeight - mScrollOffset;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // until the glyphs' vertical middle sits on the row centre.
            float baseline = itemCenterY - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(getItemText(index), getWidth() / 2, baseline, paint);
        }
    }

    private String getItemText(int index) {
        String text = mAdapter.getItem(index);
        if (text == null) {
            return "";
        }
        int maxLength = mAdapter.getMaximumLength();
        // Example: with a maximum of 4, a six-character text shows its first four characters
        // followed by an ellipsis; zero or a negative maximum disables trimming.
        if (maxLength > 0 && text.length() > maxLength) {
            return text.substring(0, maxLength) + "...";
        }
        return text;
    }
}
