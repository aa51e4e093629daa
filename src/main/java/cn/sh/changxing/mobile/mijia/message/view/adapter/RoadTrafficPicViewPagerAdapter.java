/*
 * Pages through a caller-built list of ImageViews. Each page's key object is the view itself: the
 * view is added to the container when its page is created and removed when the page is destroyed,
 * so isViewFromObject only needs an identity check.
 */
package cn.sh.changxing.mobile.mijia.message.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 路况信息图片大图翻页的适配器：每页一张由画面生成的图片
 */
public class RoadTrafficPicViewPagerAdapter extends PagerAdapter {

    /**
     * 各页的图片
     */
    private List<ImageView> mImageViews;

    public RoadTrafficPicViewPagerAdapter(List<ImageView> imageViews) {
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews == null ? 0 : mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = mImageViews.get(position);
        // The same ImageView instance is reused for its position, so it must have been removed in
        // destroyItem before it is added again, because a view can have only one parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
