/*
 * Runs keyword POI searches, either city-wide or nearby within mRadius, ten results per page,
 * through one shared PoiSearch that reports back to this object as its listener. Each page result
 * is wrapped, stored in SearchDataManage under its page number and announced to the Controller
 * dispatcher as message 1034 with total and current page numbers. Each search also starts a
 * one-minute Timer, which reports a timeout through the same message unless a result cancels it
 * first. Detail lookups run on a worker thread that pops uids from a stack and waits up to ten
 * seconds for each answer before sending the next request; results go out as message 1033. Picture
 * addresses are fetched on a second worker through PicAddressCapture and go out as message 1035.
 * getInstance must be called with an LbsActivity before a city search, because the city is read
 * from its map fragment.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.fragment.lbs.MapViewFragment;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.navisdk.util.common.StringUtils;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 摘要：
 *   - 附近地点 的 POI 总控制类
 *   - 通过 getInstance 获取对象
 *   - 调用 destroy 可以释放对象
 */
public class SearchAroundPoiLogic implements OnGetPoiSearchResultListener,PicAddressCapture.OnPicAddressCaptureListener{
    /**数据统一存放到 SearchDataManage 类中*/

    /**单例对象*/
    private static SearchAroundPoiLogic sInstance;
    /**
     * Replaced on every getInstance call, even when the singleton already exists; the city
     * searches read the current city from it.
     */
    private static LbsActivity mActivity;

    /**异常码*/
    public static final int ERROR_CODE_GET_POI_RESULT_ALLPOI_NULL = -1;
    /**
     * Sent as TotalPageNum, with -3 as CurrentPageNum, when the timer fires before any page result
     * arrives.
     */
    public static final int ERROR_CODE_GET_POI_RESULT_TIMEOUT = -2;
    private static MyLogger logger = MyLogger.getLogger("SearchAroundPoiLogic");

    /**
     * POI 检索相关对象
     */
    public static final int SEARCH_PAGE_CAPACITY = 10;
    /**
     * Radius handed to PoiNearbySearchOption.radius for nearby searches.
     */
    private static final int mRadius = 5000;
    private PoiSearch mPoiSearch;
    //POI 详细信息检索Runnable
    private DetailSearchRunnable mDetailSearchRunnable;
    /**
     * Non-null while the detail worker is running; the worker sets it back to null when its stack
     * is empty, so the next call starts a fresh thread.
     */
    private Thread mThreadDetailSearch;
    //POI 图片地址检索Runnable
    private PicSearchRunnable mPicSearchRunnable;
    private Thread mThreadGetPic;
    //同步锁
    private Object mWaitDetailAnswer;
    //超时处理对象
    private Timer mTimeOutNotify;

    //为了在搜索中弹出等待对话框
    protected DialogLoading mProgressDialog;

    /**
     * 获取单例对象
     * @return
     */
    public synchronized static SearchAroundPoiLogic getInstance(Context activity){
        // The cast throws ClassCastException if the context is not an LbsActivity.
        mActivity = (LbsActivity)activity;
        if(sInstance == null){
            sInstance = new SearchAroundPoiLogic();
        }
        return sInstance;
    }

    /**
     * 释放对象
     */
    public synchronized static void destroy(){
        if(sInstance != null){
            SearchAroundPoiLogic temp = sInstance;
            // The static reference is cleared before the search object is destroyed, so the next
            // getInstance builds a new instance with its own PoiSearch.
            sInstance = null;
            temp.mPoiSearch.destroy();
        }
    }

    /**
     * 构造方法
     */
    private SearchAroundPoiLogic(){
        // Monitor shared by lockWaitDetail and unlockWaitDetail, so that only one detail request
        // is outstanding at a time.
        mWaitDetailAnswer = new Object();
        // Created here, but closeTimeOut and NotifyTimeOut set it to null, so each search method
        // creates it again when needed.
        mTimeOutNotify = new Timer();
        initObjects();
    }

    /**
     * 初始化 POI 检索搜索对象、缓存检索
     */
    private void initObjects(){
        //创建 POI 检索对象，并设置异步监听
        mPoiSearch = PoiSearch.newInstance();
        // With this listener set, page results come back in onGetPoiResult and detail results in
        // onGetPoiDetailResult.
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        //创建检索详细信息的线程
        mDetailSearchRunnable = new DetailSearchRunnable();

        //创建获取图片地址的线程
        mPicSearchRunnable = new PicSearchRunnable();
    }

    /**
     * 搜索城市范围内关键字的 POI
     * @param key 关键字
     * @param index 分页索引
     */
    public void searchInCityPoi(String key,int index){
        logger.i("key："+key+" index:"+index);
        if(key == null || key.trim().isEmpty()){
            return;
        }

        if(mTimeOutNotify == null){
            logger.i("create timer");
            mTimeOutNotify = new Timer();
        }
        // 1000*60*1 = 60000 ms; NotifyTimeOut runs unless onGetPoiResult calls closeTimeOut before
        // then.
        mTimeOutNotify.schedule(new NotifyTimeOut(), 1000*60*1);

        //城市 POI 搜索 参数
        MapViewFragment mapView = mActivity.getMapViewFragment();
        String currCity = mapView.getCurrCity();
        // A null or empty city falls back to the default-city string resource.
        if(currCity == null || "".equals(currCity)){
            currCity = mActivity.getString(R.string.lbs_offline_map_current_default_city);
        }
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(currCity).keyword(key).pageNum(index).pageCapacity(SEARCH_PAGE_CAPACITY));
    }

    /**
     * 搜索城市范围内关键字的 POI
     * @param key 关键字
     * @param index 分页索引
     * @param latlng 经纬度
     */
    public void searchInCityPoi(String key,int index,LatLng latlng){
        logger.i("key："+key+" index:"+index + " latlng:"+latlng);
        if(key == null || key.trim().isEmpty()){
            return;
        }

        if(mTimeOutNotify == null){
            logger.i("create timer");
            mTimeOutNotify = new Timer();
        }
        mTimeOutNotify.schedule(new NotifyTimeOut(), 1000*60*1);

        //城市 POI 搜索 参数
        MapViewFragment mapView = mActivity.getMapViewFragment();
        String currCity = mapView.getCurrCity();
        if(currCity == null || "".equals(currCity)){
            currCity = mActivity.getString(R.string.lbs_offline_map_current_default_city);
        }
        // The request is built exactly as in the two-argument version: city, keyword, page index
        // and SEARCH_PAGE_CAPACITY.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(currCity).keyword(key).pageNum(index).pageCapacity(SEARCH_PAGE_CAPACITY));
    }

    /**
     * 正常地点检索
     * @param key 关键词
     * @param index 检索分页索引
     * @param latlng 检索中心点经纬度
     */
    public void searchNormalAroundPoi(String key,int index,LatLng latlng){
        logger.i("searchNormalAroundPoi key："+key+" index:"+index + " latlng:"+latlng);
        if(key == null || key.trim().isEmpty()){
            return;
        }

        if(mTimeOutNotify == null){
            logger.i("create timer");
            mTimeOutNotify = new Timer();
        }
        // Same one-minute timeout as the city searches; the nearby request that follows is sorted
        // from nearest to farthest around latlng.
        mTimeOutNotify.schedule(new NotifyTimeOut(), 1000*60*1);

        //附近 POI 搜索 参数
        mPoiSearch.searchNearby(new PoiNearbySearchOption().location(latlng).sortType(PoiSortType.distance_from_near_to_far).radius(mRadius).keyword(key)
                .pageNum(index).pageCapacity(SEARCH_PAGE_CAPACITY));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // The timer is cancelled first, so a late timeout cannot report -2 after any answer has
        // arrived, including an error answer.
        closeTimeOut();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // RESULT_NOT_FOUND is reported as 0/0, like an empty list, and NETWORK_ERROR as -1/-1.
            // Any other error is only logged, so listeners get no 1034 message for it.
            if(result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
                callMessageCallBackForPoiResult(0, 0);
            }
            else if(result.error == SearchResult.ERRORNO.NETWORK_ERROR){
                callMessageCallBackForPoiResult(ERROR_CODE_GET_POI_RESULT_ALLPOI_NULL, ERROR_CODE_GET_POI_RESULT_ALLPOI_NULL);
            }
            else{
                logger.i("PoiResult error=="+result.error);
            }
            return;
        }

        //只要检索到结果 TotalPageNum 和 CurrentPageNum 就一定总会有数值的
        if(result.getAllPoi() == null || result.getAllPoi().isEmpty()){
            callMessageCallBackForPoiResult(0, 0);
            return;
        }

        //保存信息
        ArrayList<PoiInfoEx> listTemp = new ArrayList<>();
        // Each PoiInfo is wrapped in a PoiInfoEx before it is cached.
        for(PoiInfo poiForEach : result.getAllPoi()){
            listTemp.add(new PoiInfoEx(poiForEach));
        }

        //保存数据
        SearchDataManage.getInstance().setPoiInfoList(result.getCurrentPageNum(), listTemp);
        logger.i("onGetPoiResult save page:"+result.getCurrentPageNum());

        //回调数据
        callMessageCallBackForPoiResult(result.getTotalPageNum(), result.getCurrentPageNum());
    }

    /**
     * 搜索兴趣点列表回调
     * @param TotalPageNum 总页数
     * @param CurrentPageNum 当前页码
     */
    private void callMessageCallBackForPoiResult(int TotalPageNum,int CurrentPageNum){
        // Builds a 1034 message whose Bundle carries the two numbers under the keys TotalPageNum
        // and CurrentPageNum. It runs on the SDK callback thread, or on the Timer thread for
        // timeouts.
        logger.i("callMessageCallBackForPoiResult TotalPageNum:"+TotalPageNum + " CurrentPageNum:"+CurrentPageNum);
        Bundle bundle = new Bundle();
        bundle.putInt("TotalPageNum", TotalPageNum);
        bundle.putInt("CurrentPageNum", CurrentPageNum);
        Message msg = new Message();
        msg.what = 1034;
        msg.obj = bundle;
        Controller.getInstance().getDispathcer().dispatchMessage(msg);
    }

    /**
     * 开始检索兴趣点详情
     * @param listSave 检索集合
     * return boolean 是否检索成功
     */
    public boolean searchAroundPoiDetail(ArrayList<PoiInfoEx> listSave){
        //参数校验
        if(listSave == null || listSave.isEmpty()){
            // An empty list starts neither the detail lookup nor the picture lookup.
            return false;
        }

        //添加数据到检索等待列表
        mDetailSearchRunnable.addData(listSave);

        //开始搜索线程
        if(mThreadDetailSearch == null){
            // If a worker is already running, the new items just land on top of its stack and no
            // second thread is started.
            mThreadDetailSearch = new Thread(mDetailSearchRunnable);
            mThreadDetailSearch.start();
        }

        //开始请求返回路径
        startGetPicAddr(listSave);
        return true;
    }

    /**
     * Called back by PicAddressCapture; the address is cached under the uid and then announced as
     * message 1035.
     */
    @Override
    public void onSuccess(String poi_id, String addr) {
        //保存数据
        SearchDataManage.getInstance().setDetailPicAddr(poi_id, addr);

        //回调数据
        callMessageCallBackForPicAddress(poi_id,addr);
    }

    /**
     * Failures are ignored: nothing is cached and no message is sent for that uid.
     */
    @Override
    public void onFail(String error) {

    }

    /**
     * The Bundle carries the uid under "uid" and the address under "pic_add".
     */
    private void callMessageCallBackForPicAddress(String poi_id,String pic_add){
        Bundle bundle = new Bundle();
        bundle.putString("uid", poi_id);
        bundle.putString("pic_add", pic_add);
        Message msg = new Message();
        msg.what = 1035;
        msg.obj = bundle;
        Controller.getInstance().getDispathcer().dispatchMessage(msg);
    }

    /**
     * 开始检索图片地址
     * @param listSave 检索集合
     * return boolean 是否检索成功
     */
    public boolean startGetPicAddr(ArrayList<PoiInfoEx> listSave){
        //参数校验
        if(listSave == null || listSave.isEmpty()){
            return false;
        }

        //添加数据到检索等待列表
        mPicSearchRunnable.addData(listSave);

        //开始搜索线程
        if(mThreadGetPic == null){
            // Same start-once pattern as the detail worker; mThreadGetPic is cleared by
            // PicSearchRunnable when its stack empties.
            mThreadGetPic = new Thread(mPicSearchRunnable);
            mThreadGetPic.start();
        }
        return true;
    }

    /**
     * 等待 POI 检索详细信息结果，最多 10000 毫秒
     */
    private void lockWaitDetail(){
        synchronized (mWaitDetailAnswer) {
            try {
                // Returns early when onGetPoiDetailResult notifies. Otherwise, after 10000 ms the
                // worker moves on to the next uid without that detail.
                mWaitDetailAnswer.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消等待 POI 检索详细信息结果
     */
    private void unlockWaitDetail(){
        synchronized (mWaitDetailAnswer) {
            // Only the detail worker ever waits on this monitor, so notify wakes that one thread.
            mWaitDetailAnswer.notify();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Released before the error check, so the worker moves on even when this detail request
        // fails.
        unlockWaitDetail();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //不能取得 POI 详细信息
            logger.i("不能取得POI详细信息...");
            return;
        }

        //保存信息
        PoiInfoDetailEx obj = new PoiInfoDetailEx(result);
        // Keyed by the uid carried in the detail result, which is the same key checkExistDetail
        // looks up.
        SearchDataManage.getInstance().setPoiInfoDetailData(obj.getUid(), obj);

        //回调
        callMessageCallBackForPoiDetailResult(obj.getUid());
    }

    /**
     * 处理信息结果
     * @param poi_id 兴趣点 ID
     */
    private void callMessageCallBackForPoiDetailResult(String poi_id){
        // A detail with a null or empty uid is still cached, but no 1033 message is sent for it.
        if(poi_id == null || poi_id.isEmpty()){
            return;
        }

        //发送消息到主界面
        Message msg = new Message();
        msg.what = 1033;
        msg.obj = poi_id;
        Controller.getInstance().getDispathcer().dispatchMessage(msg);
    }

    /**
     * 详细信息检索先进后出队列
     * 按顺序搜索
     * 防止快速拖动时的问题
     */
    private class DetailSearchRunnable implements Runnable{
        private Stack<PoiInfoEx> mStack;

        public DetailSearchRunnable(){
            mStack = new Stack<>();
        }

        public void addData(ArrayList<PoiInfoEx> listSave){
            if(listSave == null){
                return;
            }
            // Pushing in reverse makes the list come out in its own order: [A,B,C] pushes C,B,A
            // and pops A,B,C. A newer batch sits on top, so it is served before items left over
            // from older batches.
            for(int i = listSave.size() - 1;i >= 0;i--){
                mStack.push(listSave.get(i));
            }
        }

        @Override
        public void run() {
            while(mStack.size() != 0){
                PoiInfoEx objForEach = mStack.pop();
                // Entries without a uid are skipped without sending a request or waiting.
                if(StringUtils.isNotEmpty(objForEach.uid)){
                    PoiDetailSearchOption option = new PoiDetailSearchOption();
                    option.poiUid(objForEach.uid);
                    mPoiSearch.searchPoiDetail(option);
                    // Blocks until the answer or ten seconds pass, which keeps the PoiSearch to
                    // one detail request at a time.
                    lockWaitDetail();
                }
            }

            // Cleared so that the next searchAroundPoiDetail starts a new thread.
            mThreadDetailSearch = null;
        }
    }

    //POI 超时处理任务
    public class NotifyTimeOut extends TimerTask {

        public NotifyTimeOut(){}

        @Override
        public void run() {
            // Cancels the timer and drops it, so the next search creates a new one. It then
            // reports ERROR_CODE_GET_POI_RESULT_TIMEOUT through the normal 1034 message.
            try{
                //关闭超时处理
                mTimeOutNotify.cancel();
                mTimeOutNotify = null;
                //发送超时异常
                callMessageCallBackForPoiResult(ERROR_CODE_GET_POI_RESULT_TIMEOUT, -3);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 图片地址检索先进后出队列
     * 按顺序搜索
     * 防止快速拖动时的问题
     */
    private class PicSearchRunnable implements Runnable{
        /**
         * Holds uids only, popped last in first out, like the detail stack.
         */
        private Stack<String> mStack;
        private PicAddressCapture mPicAddressCapture;

        public PicSearchRunnable(){
            mStack = new Stack<>();
            mPicAddressCapture = new PicAddressCapture();
            mPicAddressCapture.setListener(SearchAroundPoiLogic.this);
        }

        public void addData(ArrayList<PoiInfoEx> listSave){
            if(listSave == null){
                return;
            }
            for(int i = listSave.size() - 1;i >= 0;i--){
                // Reverse push, so the list's first uid is popped first.
                mStack.push(listSave.get(i).uid);
            }
        }

        @Override
        public void run() {
            while(mStack.size() != 0){
                String uid = mStack.pop();
                // One request per uid with no waiting; answers arrive later through onSuccess or
                // onFail.
                mPicAddressCapture.startGetPicUri(uid);
            }

            mThreadGetPic = null;
        }
    }

    /**
     * 显示等待对话框
     * @param context 上下文对象
     */
    public void showLoadDialog(Context context){
        // The dialog is reused until dismissLoadDialog drops it.
        if(mProgressDialog == null){
            mProgressDialog = new DialogLoading(context);
        }
        if(!mProgressDialog.isShowing()){
            mProgressDialog.setMessage(context.getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            // Exceptions from show are caught and only printed.
            try{
                mProgressDialog.show();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void dismissLoadDialog(){
        try{
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
                // Set to null after dismissing, so the next showLoadDialog builds a dialog on
                // whatever context it is given then.
                mProgressDialog = null;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 关闭超时处理
     */
    private void closeTimeOut(){
        logger.i(" mTimeOutNotify.cancel");
        // The null check covers the case where NotifyTimeOut already cancelled and cleared the
        // timer.
        if(mTimeOutNotify != null){
            mTimeOutNotify.cancel();
            mTimeOutNotify = null;
        }
    }

}
