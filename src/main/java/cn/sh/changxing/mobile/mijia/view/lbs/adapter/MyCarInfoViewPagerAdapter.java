/*
 * Provides ViewPager pages showing one car each. All pages are inflated and filled once, at
 * construction, with update time, car number, distance from the current location and address.
 * instantiateItem and destroyItem then only attach and detach these prebuilt views by position.
 * Each page's left and right buttons carry their page index in the tag, and onClick turns that
 * index into the neighbouring page, wrapping from one end to the other.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MyCarInfoEntity;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnClickListener lets the adapter itself handle every page's arrow buttons.
 */
public class MyCarInfoViewPagerAdapter extends PagerAdapter implements
        View.OnClickListener {

    /**
     * getCount reads this list's current size, while pages come from mViewPagerList built at
     * construction, so the two must stay the same length.
     */
    private List<MyCarInfoEntity> mMyCarInfos;

    private Activity mActivity;

    private Context mContext;

    private ViewPager mViewPager;

    private List<View> mViewPagerList;

    private BdLbsManagerAdapter mBdLbsManagerAdapter;

    public MyCarInfoViewPagerAdapter(Activity activity, ViewPager viewPager,
            List<MyCarInfoEntity> myCarInfos) {
        mActivity = activity;
        mViewPager = viewPager;
        // The application context is used only to read the update-time prefix string.
        mContext = mActivity.getApplicationContext();
        mMyCarInfos = myCarInfos;
        mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
        initViewPageList();
    }

    @SuppressLint("InflateParams")
    private void initViewPageList() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        int myCarInfosSize = mMyCarInfos.size();

        mViewPagerList = new ArrayList<View>(myCarInfosSize);

        for (int i = 0; i < myCarInfosSize; i++) {
            // Inflated without a parent, hence the lint suppression. The page is attached later,
            // in instantiateItem.
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.viewpager_lbs_map_my_car, null);

            ViewHolder holder = new ViewHolder();

            holder.btnMoveToLeftPage = (ImageButton) layout
                    .findViewById(R.id.btn_map_popup_bar_my_car_move_to_left_page);

            holder.btnMoveToRightPage = (ImageButton) layout
                    .findViewById(R.id.btn_map_popup_bar_my_car_move_to_right_page);

            // The first page's left button and the last page's right button are disabled. With a
            // single car both are disabled.
            if (i == 0) {
                holder.btnMoveToLeftPage.setEnabled(false);
            }

            if (i == (myCarInfosSize - 1)) {
                holder.btnMoveToRightPage.setEnabled(false);
            }

            holder.txtUpdateDateTime = (TextView) layout
                    .findViewById(R.id.txt_map_popup_bar_my_car_update_datetime);

            holder.txtName = (TextView) layout
                    .findViewById(R.id.txt_map_popup_bar_my_car_name);

            holder.txtDistance = (TextView) layout
                    .findViewById(R.id.txt_map_popup_bar_distance_to_my_car);

            holder.txtAddress = (TextView) layout
                    .findViewById(R.id.txt_map_popup_bar_address_of_my_car);

            // The tag stores the page index that onClick reads back.
            holder.btnMoveToLeftPage.setTag(i);
            holder.btnMoveToLeftPage.setOnClickListener(this);

            holder.btnMoveToRightPage.setTag(i);
            holder.btnMoveToRightPage.setOnClickListener(this);

            MyCarInfoEntity myCarInfo = mMyCarInfos.get(i);

            String prefixStr = mContext
                    .getString(R.string.lbs_prefix_of_my_car_update_date_time_info_text);

            // String.valueOf turns a null prefix into "null", and the last update time follows the
            // prefix directly.
            holder.txtUpdateDateTime.setText(new StringBuilder(String.valueOf(prefixStr))
                    .append(myCarInfo.getLastTime()).toString());

            holder.txtName.setText(myCarInfo.getCarNumber());

            LatLng ll = new LatLng(myCarInfo.getLatitude(), myCarInfo
                    .getLongitude());
            // With no current location the distance text keeps its layout default.
            String distStr = getDistStrToCCP(ll);
            if (distStr != null) {
                holder.txtDistance.setText(distStr);
            }

            holder.txtAddress.setText(myCarInfo.getAddress());
            layout.setTag(holder);
            mViewPagerList.add(layout);
        }
    }

    /**
     * Returns null when the current location or target is missing. Otherwise DistanceUtil gives
     * the straight-line distance, truncated to an int before formatting, so 1234.7 becomes 1234. A
     * leading space is added.
     */
    private String getDistStrToCCP(LatLng ll) {
        String distStr = null;
        BDLocation currLocation = CXApplication.getInstance()
                .getCurrentLocation();

        if (currLocation != null && ll != null) {
            LatLng currLatLng = new LatLng(currLocation.getLatitude(),
                    currLocation.getLongitude());
            double dist = DistanceUtil.getDistance(currLatLng, ll);
            distStr = " " + DistanceFormatStringUtils.formatDistance((int) dist);
        }

        return distStr;
    }

    @Override
    public int getCount() {
        return mMyCarInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its View, so a page matches only itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewPagerList.get(position);
        // The prebuilt page is inserted at child index 0 and returned as its own key.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions beyond the prebuilt pages are skipped instead of throwing.
        if (position < mViewPagerList.size()) {
            View view = mViewPagerList.get(position);
            container.removeView(view);
        }
    }

    final class ViewHolder {

        ImageButton btnMoveToLeftPage;

        ImageButton btnMoveToRightPage;

        TextView txtUpdateDateTime;

        TextView txtName;

        TextView txtDistance;

        TextView txtAddress;
    }

    @Override
    public void onClick(View v) {
        // Any exception, such as a missing or non-Integer tag, is printed to stderr and the click
        // is dropped.
        try {
            int viewListSize = mViewPagerList.size();
            int index;
            switch (v.getId()) {
            case R.id.btn_map_popup_bar_my_car_move_to_left_page:
                index = (Integer) v.getTag();

                // Wraps at the ends. With three pages, left from page 0 goes to page 2, and right
                // from page 2 goes to page 0.
                if (index == 0) {
                    mViewPager.setCurrentItem(viewListSize - 1);
                } else {
                    mViewPager.setCurrentItem(index - 1);
                }
                break;

            case R.id.btn_map_popup_bar_my_car_move_to_right_page:
                index = (Integer) v.getTag();

                if (index == (viewListSize - 1)) {
                    mViewPager.setCurrentItem(0);
                } else {
                    mViewPager.setCurrentItem(index + 1);
                }
                break;
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
