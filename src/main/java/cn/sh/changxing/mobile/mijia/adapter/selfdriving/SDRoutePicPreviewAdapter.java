/*
 * A PagerAdapter whose pages are ready-made views: each view is its own page key, added to the
 * container when shown and removed when destroyed. updateData swaps the list, and getItemPosition
 * lets the pager drop pages whose view is no longer in the list.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 路线图片预览的翻页适配器：每页一个由画面生成的图片页面
 */
public class SDRoutePicPreviewAdapter extends PagerAdapter {

    private List<View> mViewList;

    public SDRoutePicPreviewAdapter(Context context, List<View> viewList) {
        mViewList = viewList;
    }

    /**
     * 替换页面列表并刷新
     */
    public void updateData(List<View> viewList) {
        mViewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // A view still in the new list keeps its page at its new index. One that is gone returns
        // POSITION_NONE, so the pager destroys it.
        int index = mViewList == null ? -1 : mViewList.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A view can have only one parent, so a view in the list must not already be attached
        // elsewhere.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
