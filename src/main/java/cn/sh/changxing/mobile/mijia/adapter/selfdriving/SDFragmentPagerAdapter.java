/*
 * A FragmentPagerAdapter that pages through a caller-given list of fragments in list order,
 * reading a null list as zero pages. It also tolerates finishUpdate being reached while a fragment
 * transaction is already executing.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 自驾游各画面的Fragment翻页适配器：按画面给出的顺序显示各页Fragment
 */
public class SDFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> mFragmentList;

    public SDFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // The position maps straight to the list index. FragmentPagerAdapter calls this only when
        // no fragment is stored yet for that position, so later edits to the list are not picked
        // up for pages already created.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    /**
     * 翻页Fragment的事务提交后会立即执行；画面在Fragment事务执行中(onActivityCreated)设置本适配器时
     * 不能再次执行，此时事务已提交，由正在执行的事务处理一并执行。
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (IllegalStateException e) {
            // Recursive entry to executePendingTransactions: the committed pages run afterwards
        }
    }
}
