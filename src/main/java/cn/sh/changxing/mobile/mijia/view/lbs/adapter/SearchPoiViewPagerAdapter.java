/*
 * Serves pages the caller has already built. It adds the view at a position to the pager when the
 * pager requests that page and removes it when the page leaves.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 检索结果(关键字检索、周边检索)在地图上的翻页卡片的适配器：页面由画面预先生成，首尾各多一页用于循环翻页。
 */
public class SearchPoiViewPagerAdapter extends PagerAdapter {

    private List<View> mViewList;

    public SearchPoiViewPagerAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so matching is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // Each page is a single prebuilt view, so it must be detached before the pager adds it
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
