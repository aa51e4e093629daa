/*
 * Centres a left compound drawable and its text as one block by shifting the canvas before the
 * normal TextView drawing. Only the left drawable is considered, and the whole text is measured as
 * a single line.
 */
package cn.sh.changxing.mobile.mijia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标与文字整体居中显示的TextView。
 * <p/>
 * TextView把drawableLeft固定画在左边缘；这里在绘制前把画布右移，使图标、间距和文字作为一个整体水平居中。
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 平移量按文字从左边开始绘制计算，所以水平方向固定靠左
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + getCompoundDrawablePadding()
                    + drawableLeft.getIntrinsicWidth();
            // 内容比控件宽时不平移，保持TextView原有的绘制
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2;
            // Example: width 300, padding 10 each side, text 100, drawable padding 8 and icon 32
            // give a body of 140 and an offset of (280 - 140) / 2 = 70.
            if (offset > 0) {
                // save and restore keep the shift from carrying over into later drawing on the
                // same canvas.
                canvas.save();
                canvas.translate(offset, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
