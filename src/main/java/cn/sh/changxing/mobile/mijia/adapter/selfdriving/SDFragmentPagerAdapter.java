package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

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
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
