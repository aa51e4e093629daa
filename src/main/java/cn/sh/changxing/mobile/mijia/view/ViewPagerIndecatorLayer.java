/*
 * Shows one dot per page in a centred horizontal row and marks the current page by swapping dot
 * images. Dots are rebuilt only by setPageCount, which starts them all unselected, so a selection
 * has to be set again after any rebuild. The image ids live in fields, and init changes them
 * before building dots so the new images take effect.
 */
package cn.sh.changxing.mobile.mijia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sh.changxing.mobile.mijia.R;

/**
 * ViewPager的页面指示器：每页一个小圆点，当前页的圆点用选中图片，其余用未选中图片。
 * <p/>
 * 我的爱车、远程控制用init指定圆点图片；首页轮播用setPageCount/setIndicator，圆点用缺省图片。
 */
public class ViewPagerIndecatorLayer extends LinearLayout {

    private int mSelectedResId = R.drawable.pic_mycar_viewpager_index_s;
    private int mUnselectedResId = R.drawable.pic_mycar_viewpager_index_u;

    public ViewPagerIndecatorLayer(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ViewPagerIndecatorLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * 按页数生成圆点，并指定选中与未选中的图片
     * 
     * @param count 页数
     * @param selectedResId 当前页圆点图片
     * @param unselectedResId 其他页圆点图片
     */
    public void init(int count, int selectedResId, int unselectedResId) {
        mSelectedResId = selectedResId;
        mUnselectedResId = unselectedResId;
        setPageCount(count);
    }

    /**
     * 重新生成count个圆点，全部为未选中状态
     */
    public void setPageCount(int count) {
        removeAllViews();
        // 4 dp on each side, e.g. 8 px at density 2, so neighbouring dots sit 8 dp apart.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(mUnselectedResId);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(dot, lp);
        }
    }

    /**
     * 把position页的圆点设为选中，其余设为未选中；超出范围的position使全部圆点未选中
     */
    public void setCurrentItem(int position) {
        // Every child is cast to ImageView, so the layout must hold only the dots created by
        // setPageCount.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? mSelectedResId
                    : mUnselectedResId);
        }
    }

    /**
     * 页数变化时先重建圆点，再选中position页
     */
    public void setIndicator(int position, int count) {
        // A same count keeps the existing dots and only resets their images; e.g. (2, 5) after (0,
        // 5) rebuilds nothing.
        if (count != getChildCount()) {
            setPageCount(count);
        }
        setCurrentItem(position);
    }

    public void hideSelf() {
        // GONE rather than INVISIBLE, so the row also gives up its space in the layout.
        setVisibility(View.GONE);
    }

    public void appearSelf() {
        setVisibility(View.VISIBLE);
    }
}
