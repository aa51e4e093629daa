/*
 * Shows the user's cars as pages of a ViewPager, one MyCarItemFragment per entry, with a dot
 * indicator underneath. onCreate registers for two Controller HTTP events, finds the views and
 * then requests the list through GetMyCarList; both the success and failure callbacks end in
 * initData, which builds the adapter. After that, add and modify events from the Controller and
 * the delete request's result change the shared infoList in place, then refresh the adapter and
 * indicator. The adapter and the activity hold the same list reference, so an in-place change
 * followed by notifyDataSetChanged is enough to redraw the pages.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mycar.DeleteMyCar;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarList;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.fragment.mycar.MyCarItemFragment;
import cn.sh.changxing.mobile.mijia.listener.IHttpEventListener;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;
import cn.sh.changxing.mobile.mijia.view.ViewPagerIndecatorLayer;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的爱车界面，主要处理viewPager的逻辑
 */
public class MyCarActivity extends BaseActivity implements IHttpEventListener ,View.OnClickListener{
    
    private MyLogger  logger = MyLogger.getLogger("MyCarActivity");
    
    //我的爱车滑动控件的适配器
    private MyCarViewPagerAdapter           mViewPagerAdapter;
    
    /**
     * Paged container whose adapter is installed only after the car list request returns, in
     * initData.
     */
    private ViewPager                       mViewPager;
    
    //显示Viewpager当前页的指示器
    private ViewPagerIndecatorLayer         mViewPagerIndicator;
    
    //返回按钮
    private ImageButton                     mBackBtn;
    
    //添加、绑定车辆按钮
    private ImageButton                     mAddBtn;//fragment_mycar_add
    
    /**
     * Backing list shared by reference with the adapter; it holds a single placeholder entry whose
     * car number is "-1001" when the user has no cars.
     */
    private List<MyCarInfo>                 infoList;
    
    /**
     * Preference key; the tip stays visible while the stored value is true, and true is the
     * default when nothing is stored.
     */
    private static final String    IS_FIRST_IN = "is_first_in";
    
    //首次进入时给出的提示信息
    private View                            mEmptyTip;
    
    /**
     * Keeps the indicator's highlighted dot in step with the page the user swipes to.
     */
    private OnPageChangeListener mViewPagerOnPageChangeListener = new OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            logger.i("-------------------onPageSelected:" + position);
            mViewPagerIndicator.setCurrentItem(position);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        
        @Override
        public void onPageScrollStateChanged(int state) {         
            logger.d("-------------------onPageScrollStateChanged:" + state);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mycar);
        // Registering before the list request means add or modify events are received from the
        // start.
        registerHttpEvent();
        initView();
        getMyCarData();
    }
    
    private void initView () {
        mBackBtn = (ImageButton) findViewById(R.id.fragment_mycar_title_back);
        mBackBtn.setOnClickListener(this);
        mAddBtn  = (ImageButton) findViewById(R.id.fragment_mycar_add);
        mAddBtn.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.fragment_mycar_pager);
        mViewPager.setOnPageChangeListener(mViewPagerOnPageChangeListener);
        mViewPagerIndicator = (ViewPagerIndecatorLayer) findViewById(R.id.fragment_mycar_viewpager_indicator);
        mEmptyTip = findViewById(R.id.fragment_mycar_user_tip);
        mEmptyTip.setOnClickListener(this);
        // The first-visit tip stays until the user taps it, which stores false under IS_FIRST_IN.
        if (SharePreferUtils.getBooleanPrefer(IS_FIRST_IN, true)) {
            mEmptyTip.setVisibility(View.VISIBLE);
        } else {
            mEmptyTip.setVisibility(View.GONE);
        }
    }
    
    private void initData () {
        // Must run before the adapter is built, because it may replace infoList with a new
        // one-entry list that the adapter then shares.
        createEmptyCar();
        mViewPagerAdapter = new MyCarViewPagerAdapter(getSupportFragmentManager(), infoList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Cleared first so that a list with a single page shows no dots at all.
        mViewPagerIndicator.removeAllViews();
        if (infoList != null && infoList.size()>1) {
            mViewPagerIndicator.init(infoList.size(), R.drawable.pic_mycar_viewpager_index_s, R.drawable.pic_mycar_viewpager_index_u);
            mViewPager.setCurrentItem(0);
            mViewPagerIndicator.setCurrentItem(0);
        }
    }
    
    /**
     * 添加一个空的控件，以添加按钮的形式放入到ViewPager中，方便用户添加车辆
     */
    private void createEmptyCar () {
        // Covers a null list after a failed request as well as a list that is empty. Example: zero
        // cars gives a one-entry list holding the placeholder; two cars leave the list unchanged
        // and hide the first-visit tip.
        if (infoList == null || infoList.size() == 0) {
            infoList = new ArrayList<MyCarInfo>();
            MyCarInfo baseInfo = new MyCarInfo();
            baseInfo.setCarName(getString(R.string.mycar_empty_title));
            // Marker value that handleHttpEvent checks to recognise and drop the placeholder once
            // a real car arrives.
            baseInfo.setCarNumber("-1001");
            infoList.add(baseInfo);
        }else{
            mEmptyTip.setVisibility(View.GONE);
        }
    }
    
    /**
     * 获取我的爱车列表
     */
    private void getMyCarData () {
        showLoadDialog();
        GetMyCarList mGetMyCarList = new GetMyCarList ();
        
        mGetMyCarList.setReqResultListener(new GetMyCarList.OnRespReceiveListener() {

            @Override
            public void onSuccessBindList(List<MyCarInfo> baseInfoList) {
            }

            @Override
            public void onSuccess(List<MyCarInfo> baseInfoList) {
                infoList = baseInfoList;
                initData();
                dismissLoadDialog();
            }

            @Override
            public void onFail(ResponseHead resHead) {
                showToast(MyCarActivity.this, ErrorMessageUtil.getErrorMsg(MyCarActivity.this, resHead));
                // Still builds the pager on failure, so the user gets the placeholder page and can
                // add a car.
                initData();
                dismissLoadDialog();
            }
        });
        // Stored in the inherited currentLogic field before the request is started.
        currentLogic = mGetMyCarList;
        mGetMyCarList.start(false);
    }
    
    /**
     * 发送删除我的爱车请求
     * @param carNo 爱车编号
     */
    private void deleteMyCar (final String carNo) {
        showLoadDialog();
        DeleteMyCar mDeleteCarLogic = new DeleteMyCar(new DeleteMyCar.OnRespReceiveListener() {
            
            @Override
            public void onSuccess() {
                dismissLoadDialog();
                // Removes only the first entry whose car number matches carNo; if none matches,
                // the list is left as it was.
                if (infoList != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        MyCarInfo  item = infoList.get(i);
                        if (item.getCarNumber().equals(carNo)) {
                            infoList.remove(i);
                            break;
                        }
                    }
                }
                // If the last car was deleted, this swaps in a new placeholder list, so the
                // adapter must be given the new reference through setDataList, not only notified.
                createEmptyCar();
                mViewPagerAdapter.setDataList(infoList);
                // Example: two cars with one deleted leaves a single page, so the indicator is
                // cleared; three cars with one deleted redraws two dots at the current page.
                updateViewPagerIndecator();
            }
            
            @Override
            public void onFail(ResponseHead resHead) {
                dismissLoadDialog();
                if (resHead != null) {
                    showToast(MyCarActivity.this, ErrorMessageUtil.getErrorMsg(MyCarActivity.this, resHead));
                }else{
                    showToast(MyCarActivity.this, R.string.mycar_delete_fail_msg);
                }
            }
        });
        mDeleteCarLogic.start(carNo);
    }
    
    @Override
    protected void onDestroy() {
        // Removes this activity from the Controller's listener lists so events stop reaching it
        // after it is destroyed.
        unRegisterHttpEvent();
        super.onDestroy();
    }
    
    /**
     * 注册Controller中的事件监听
     */
    private void registerHttpEvent() {
        Controller  mController = Controller.getInstance();
        mController.addHttpListener(1001, this);
        mController.addHttpListener(1002, this);
    }
    
    /**
     * 取消在Controller中的事件监听
     */
    private void unRegisterHttpEvent() {
        Controller  mController = Controller.getInstance();
        mController.removeHttpListener(1001, this);
        mController.removeHttpListener(1002, this);
    }
    
    @Override
    public void handleHttpEvent(Message msg) {
        switch (msg.what) {
            case 1001:
                logger.d("-----------------收到添加爱车消息----------------");
                //当添加车辆时，因为原来的爱车列表中存在显示为“爱车”的空控件，需要将其清除
                if (infoList.size() == 1) {
                    if ("-1001".equals(infoList.get(0).getCarNumber())) {
                        infoList.remove(0);
                    }
                }
                infoList.add((MyCarInfo) msg.obj);
                // Notifying is enough because the adapter shares infoList; the indicator is
                // rebuilt separately.
                mViewPagerAdapter.notifyDataSetChanged();
                updateViewPagerIndecator();
                break;
                
            case 1002:
                logger.d("---------------收到修改爱车消息--------------");
                MyCarInfo  baseInfo = (MyCarInfo) msg.obj;
                // Replaces the first entry with the same car number and refreshes only when a
                // match is found; the indicator is untouched because the count does not change.
                for (int i = 0; i < infoList.size(); i++) {
                    MyCarInfo  item = infoList.get(i);
                    if (item.getCarNumber().equals(baseInfo.getCarNumber())) {
                        infoList.set(i, baseInfo);
                        mViewPagerAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
                
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_mycar_title_back:
                finish();
                break;
                
            case R.id.fragment_mycar_add:
                Intent  add = new Intent (this, MyCarAddOrBindActivity.class);
                startActivity(add);
                break;
                
            case R.id.fragment_mycar_user_tip:
                // Saving false keeps the tip hidden on later visits too.
                SharePreferUtils.saveBooleanPrefer(IS_FIRST_IN, false);
                mEmptyTip.setVisibility(View.GONE);
                break;
                
            // Opens the delete confirmation; the car to delete is chosen only when the user
            // confirms.
            case R.id.item_mycar_fragment_delete:
                showAddConfirmDialog();
                break;
                
            default:
                break;
        }
    }
    
    /**
     * 重新绘制ViewPager的指示器
     */
    private void updateViewPagerIndecator () {
        mViewPagerIndicator.removeAllViews();
        if (infoList != null && infoList.size()>1) {
            mViewPagerIndicator.init(infoList.size(), R.drawable.pic_mycar_viewpager_index_s, R.drawable.pic_mycar_viewpager_index_u);
            // Restores the highlight to the page the pager is already on, not to page 0 as
            // initData does.
            mViewPagerIndicator.setCurrentItem(mViewPager.getCurrentItem());
        }
    }
    
    /**
     * 提示用户是否删除当前界面的爱车信息
     */
    @SuppressWarnings("deprecation")
    private void showAddConfirmDialog () {
        logger.d("----------------showAddConfirmDialog------------------");
        final ConfrimNoTitleDialog mConfirmDialog = new ConfrimNoTitleDialog(this);
        mConfirmDialog.setContent(R.string.mycar_delete_tip);
        mConfirmDialog.setOnCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mConfirmDialog.dismiss();
            }
        });
        mConfirmDialog.setOnConfirmClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mConfirmDialog.dismiss();
                // The position is read when confirm is pressed, so the car deleted is the one
                // showing at that moment.
                int  position = mViewPager.getCurrentItem();
                MyCarInfo  deleteData = infoList.get(position);
                deleteMyCar(deleteData.getCarNumber());
            }
        });
        mConfirmDialog.show();
    }
    
    /**
     * 我的爱车Viewpager的适配器
     */
    private class MyCarViewPagerAdapter extends FragmentPagerAdapter {
        
        /**
         * Same list instance as the activity's infoList until setDataList is called with another
         * list.
         */
        private List<MyCarInfo >            innerDataList;
        
        public MyCarViewPagerAdapter(FragmentManager fm,List<MyCarInfo> list) {
            super(fm);
            innerDataList = list;
        }
        
        public void setDataList (List<MyCarInfo> list) {
            innerDataList = list;
            notifyDataSetChanged();
        }
        
        @Override
        public Fragment getItem(int position) {
            MyLogger.getLogger("MyCarViewPagerAdapter").d("------构造fragment：" + position);
            MyCarItemFragment fragment = new MyCarItemFragment();
            fragment.init(innerDataList.get(position), MyCarActivity.this);
            return fragment;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment kept from an earlier pass, so it is initialised
            // again with the entry now at this position; otherwise a reused page would show stale
            // data after the list changes.
            MyCarItemFragment fragment = (MyCarItemFragment)super.instantiateItem(container, position);
            fragment.init(innerDataList.get(position), MyCarActivity.this);
            return fragment;
        }
        
        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing.
            return innerDataList != null ? innerDataList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {      
            // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild
            // all pages, so removals and replacements show at once, at the cost of redrawing every
            // page.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
