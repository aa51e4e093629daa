/*
 * A small white-text TextView that shows an unread count and is positioned by FrameLayout layout
 * parameters, by default wrapping its text in the top-right corner. The gravity and margin setters
 * change those parameters, which are read by the FrameLayout that setTargetView places it in
 * beside the target.
 */
package cn.sh.changxing.mobile.mijia.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标控件：在目标控件的一角显示未读数。
 * <p/>
 * setTargetView把角标挂到目标控件上：目标的父布局是FrameLayout时直接加入其中，否则用一个FrameLayout替换目标，
 * 把目标和角标一起放进去。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // 4dip of horizontal padding and none vertically.
        int padding = dip2Px(4);
        setPadding(padding, 0, padding, 0);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
    }

    /**
     * 显示未读数，超过99显示"99+"
     */
    public void setBadgeCount(int count) {
        // Example: 5 shows "5" and 120 shows "99+"; zero and negative counts are shown as they
        // are.
        setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * 设定角标在目标控件上的位置，如Gravity.RIGHT
     */
    public void setBadgeGravity(int gravity) {
        // Reuses the current FrameLayout parameters, so margins set earlier are kept.
        FrameLayout.LayoutParams params = getFrameLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 设定角标的外边距（dip）
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = getFrameLayoutParams();
        params.leftMargin = dip2Px(left);
        params.topMargin = dip2Px(top);
        params.rightMargin = dip2Px(right);
        params.bottomMargin = dip2Px(bottom);
        setLayoutParams(params);
    }

    /**
     * 把角标挂到目标控件上；已挂在同一目标上时不做变化
     */
    public void setTargetView(View target) {
        if (target == null) {
            return;
        }
        ViewParent targetParent = target.getParent();
        // Already sharing the target's parent, so nothing moves. A second call with the same
        // target returns here because the target's parent is now the container, so containers are
        // never nested.
        if (getParent() != null && getParent() == targetParent) {
            return;
        }
        // Detaches from any previous host first, since a view can have only one parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (targetParent instanceof FrameLayout) {
            ((FrameLayout) targetParent).addView(this);
        } else if (targetParent instanceof ViewGroup) {
            // 用FrameLayout在原位置替换目标控件，沿用目标的布局参数
            ViewGroup parentContainer = (ViewGroup) targetParent;
            // The index and layout parameters are read before removal, so the container lands in
            // exactly the target's slot with the same size rules.
            int index = parentContainer.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            // 容器沿用目标的id，RelativeLayout中指向目标的相对位置规则仍然有效
            badgeContainer.setId(target.getId());
            parentContainer.addView(badgeContainer, index, targetParams);
            // The target fills the container, so the container's size is governed by the target's
            // old parameters.
            badgeContainer.addView(target, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added last, so the badge is drawn above the target.
            badgeContainer.addView(this);
        }
    }

    private FrameLayout.LayoutParams getFrameLayoutParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Falls back to new wrap-content parameters when the current ones are of another type; the
        // fallback starts with no gravity or margins.
        if (params instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) params;
        }
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    private int dip2Px(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dip at density 1.5 is 4.5,
        // which becomes 5 rather than 4.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
