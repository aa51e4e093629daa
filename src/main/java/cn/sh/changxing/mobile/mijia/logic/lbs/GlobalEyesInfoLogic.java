/*
 * Keeps the map's global-eye markers in step with the city at the map centre, as a lazily created
 * singleton. A requested centre point wakes ReverseGeoCodeThread, which posts changed, non-zero
 * points to GeoCoderHandler; its GeoCoder reverse-geocodes them, the city name becomes a district
 * code, and that code goes to GetGeyeListThread as a request. When that thread reports success,
 * the entities are copied into mGlobalEyesList and redrawn as markers of one type.
 * startGeyeListTask starts both threads, and finishGeyeListTask drops them so the next start
 * builds new ones. Setting a centre point and drawing markers both require the global-eyes switch
 * flag from LbsDataAdapter to be on.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.globaleye.BaseSyncTask;
import cn.sh.changxing.mobile.mijia.cloud.globaleye.GetGeyeListThread;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DistrictCodeUtils;
import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

public class GlobalEyesInfoLogic {
    private static GlobalEyesInfoLogic  mGlobalEyesInfoLogicInst = null;
    /**
     * Assigned once and afterwards only cleared and refilled, so its own monitor stays the same
     * lock object for both the writer and the marker drawer.
     */
    private List<GlobalEyeEntity>       mGlobalEyesList;
    /**
     * Bound to the Looper of the thread that first calls getInstance, since the no-argument
     * Handler constructor uses the current thread's Looper; on a thread without one construction
     * throws, so the first getInstance call must come from a Looper thread such as the main
     * thread.
     */
    private Handler                     mGeoCoderHandler;
    private GetGeyeListThread           mGetGeyeListThread;
    private OnGetGeyeListListenerImpl   mOnGetGeyeListListenerImpl;
    private LbsDataAdapter              mLbsDataAdapter;
    /**
     * Non-null from construction until finishGeyeListTask; the list listener treats null as a
     * finished task and then skips drawing markers.
     */
    private ReverseGeoCodeThread        mReverseGeoCodeThread;

    /**
     * getInstance
     * @return GlobalEyesInfoLogic
     */
    static public synchronized GlobalEyesInfoLogic getInstance() {
        if (mGlobalEyesInfoLogicInst == null) {
            mGlobalEyesInfoLogicInst = new GlobalEyesInfoLogic();
        }
        return mGlobalEyesInfoLogicInst;
    }

    /**
     * Constructor
     */
    private GlobalEyesInfoLogic() {
        initMemberData();
        initGeyeListTask();
    }

    private void initMemberData() {
        mGlobalEyesList = new ArrayList<GlobalEyeEntity>();
        mLbsDataAdapter = new LbsDataAdapter(EnvInfo.getInstance().getAppContext());
        mGeoCoderHandler = new GeoCoderHandler();
    }

    private void initGeyeListTask() {
        // The guard makes this idempotent: new objects are built only after finishGeyeListTask has
        // nulled the list thread, which is how startGeyeListTask can restart after a finish.
        if (mGetGeyeListThread == null) {
            EnvInfo envInfo = EnvInfo.getInstance();
            Context appContext = envInfo.getAppContext();

            mOnGetGeyeListListenerImpl = new OnGetGeyeListListenerImpl();
            mGetGeyeListThread = GetGeyeListThread.getInstance(mOnGetGeyeListListenerImpl, appContext);

            // A fresh ReverseGeoCodeThread is built each time because a Java Thread can be started
            // only once.
            mReverseGeoCodeThread = new ReverseGeoCodeThread();
        }
    }

    /**
     * getGlobalEyesListCount
     * @return int
     */
    public int getGlobalEyesListCount() {
        return mGlobalEyesList.size();
    }

    /**
     * isGeyeListTaskInitialized
     * @return boolean
     */
    public boolean isGeyeListTaskInitialized() {
        return mGetGeyeListThread != null;
    }

    /**
     * startGeyeListTask
     */
    public void startGeyeListTask() {
        initGeyeListTask();
        // Starts both threads only when the list thread is not alive, so a second call while it
        // runs does nothing.
        if (mGetGeyeListThread != null &&
                (!mGetGeyeListThread.isAlive())) {
            mGetGeyeListThread.start();
            mReverseGeoCodeThread.start();
        }
    }

    /**
     * finishGeyeListTask
     */
    public void finishGeyeListTask() {
        // The reverse thread stops by flag at its next check, at most about 10 s later; both
        // fields are nulled, which turns setRequestMapCenterGeo and clearRequestMapCenterGeo into
        // no-ops until the next start.
        if (mGetGeyeListThread != null) {
            mReverseGeoCodeThread.notifyStop();
            mGetGeyeListThread.finish();
            mReverseGeoCodeThread = null;
            mGetGeyeListThread = null;
        }
    }

    /**
     * Replaces the contents rather than the list object, under its monitor, so
     * doAddMarkerOfGlobalEyesList never sees a half-filled list. If globalEyesList is null, clear
     * has already run, so the stored list ends up empty and the exception is only printed.
     */
    private void setGlobalEyesList(List<GlobalEyeEntity> globalEyesList) {
        try {
            synchronized (mGlobalEyesList) {
                mGlobalEyesList.clear();
                for (int idx = 0;idx < globalEyesList.size();idx++) {
                    mGlobalEyesList.add(globalEyesList.get(idx));
                }
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * doAddMarkerOfGlobalEyesList
     */
    public void doAddMarkerOfGlobalEyesList() {
        try {
            synchronized (mGlobalEyesList) {
                // With the switch flag off this returns before touching any existing markers.
                if (mGlobalEyesList == null ||
                        (!mLbsDataAdapter.getGlobalEyesSwitchFlag())) {
                    return;
                }

                MarkerManagerLogic middleMarkerLogic = MarkerManagerLogic.getInstance();
                // Removing every global-eye marker first means each call redraws the current list
                // instead of piling up duplicates; an empty list therefore just clears them.
                middleMarkerLogic.removeTypeOfMarkers(UserMarkerType.MARKER_GLOBAL_EYE);

                for (int idx = 0;idx < mGlobalEyesList.size();idx++) {
                    GlobalEyeEntity gEyeEntity = mGlobalEyesList.get(idx);
                    BdLbsManagerAdapter adapter = BdLbsManagerAdapter.getInstance();
                    BaiduMap baiduMap = adapter.getBaiduMap();
                    // Each entity becomes a PoiInfoEx, and the entity itself is passed to
                    // addMarker along with it.
                    PoiInfoEx poiInfoEx = PoiInfoEx.createGloalEyePoiInfoEx(gEyeEntity);
                    middleMarkerLogic.addMarker(baiduMap,
                            poiInfoEx,
                            UserMarkerType.MARKER_GLOBAL_EYE,
                            false,
                            gEyeEntity);
                }
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Called from the reverse-geocode result listener with a city name; converts it to a code
     * through DistrictCodeUtils and hands that code to the list thread as its next request.
     */
    private void setRequestCity(String cityName) {
        EnvInfo envInfo = EnvInfo.getInstance();
        DistrictCodeUtils districtCodes = DistrictCodeUtils.getInstance(envInfo.getAppContext());

        String cityCode = districtCodes.getCityCode(cityName);
        Log.i(getClass().getSimpleName(), "setRequestCity(): CityName=[" + cityName + "], cityCode=[" + cityCode + "]");
        // When the switch is off, the thread is fetched again through getInstance, but only while
        // the task runs: after finishGeyeListTask nothing is restored and no request goes out.
        if (mLbsDataAdapter.getGlobalEyesSwitchFlag()) {
            if (mGetGeyeListThread != null) {
                mGetGeyeListThread.setRequest(cityCode);
            }
        } else if (mGetGeyeListThread != null) {
            mGetGeyeListThread = GetGeyeListThread.getInstance(mOnGetGeyeListListenerImpl, envInfo.getAppContext());
            mGetGeyeListThread.setRequest(cityCode);
        }
    }

    /**
     * clearRequestMapCenterGeo
     */
    public void clearRequestMapCenterGeo() {
        // Sets the requested point to (0,0), which the reverse thread skips, so a point it has not
        // read yet is dropped. The last searched point is kept, so setting that same point again
        // afterwards is still skipped. Unlike setRequestMapCenterGeo, this ignores the switch
        // flag.
        if (mReverseGeoCodeThread != null) {
            Log.d(getClass().getSimpleName(), "setRequestMapCenterGeo(): call ReverseGeoCodeThread.clearRequestGeo().");
            mReverseGeoCodeThread.clearRequestGeo();
        }
    }

    /**
     * setRequestMapCenterGeo
     * @param geo
     */
    public void setRequestMapCenterGeo(LatLng geo) {
        // Needs both a live reverse thread and the switch flag; otherwise the point is dropped,
        // not queued. geo must be non-null because its toString is logged before it is stored.
        if (mReverseGeoCodeThread != null) {
            if (mLbsDataAdapter.getGlobalEyesSwitchFlag()) {
                Log.d(getClass().getSimpleName(),"setRequestMapCenterGeo(): call ReverseGeoCodeThread.setRequestGeo() geo=[" + geo.toString() + "]");
                mReverseGeoCodeThread.setRequestGeo(geo);
            }
        }
    }

    /**
     * Runs geocoding on the handler's Looper thread so the worker thread never calls GeoCoder
     * itself; one GeoCoder and one result listener are created per handler and reused for every
     * request.
     */
    private class GeoCoderHandler extends Handler {

        private GeoCoder mGeoCoder;
        private GetGeoCoderResult  mGetGeoCoderResult;

        public GeoCoderHandler() {
            mGeoCoder = GeoCoder.newInstance();
            mGetGeoCoderResult = new GetGeoCoderResult();
            mGeoCoder.setOnGetGeoCodeResultListener(mGetGeoCoderResult);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only ReverseGeoCodeThread sends to this handler, always with a LatLng in obj; the
            // what code is not checked.
            LatLng location = (LatLng) msg.obj;
            Log.i(this.getClass().getSimpleName(), "run(): call GeoCoder.reverseGeoCode() which location=[" + location.toString() + "]");
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
        }
    }

    private class GetGeoCoderResult implements OnGetGeoCoderResultListener {

        /**
         * Forward geocoding is never requested here, so this result is ignored.
         */
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null or failed result ends the chain here: no city request is made and the current
            // markers stay.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                Log.d(getClass().getSimpleName(), "GEO lat to address:" + result.getAddress());
                ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
                // Only the city part of the address is used, so moving the centre within one city
                // sends the same code again.
                setRequestCity(detail.city);
            } else {
                Log.d(getClass().getSimpleName(), "GeoCode result not found");
            }
        }
    }

    private class OnGetGeyeListListenerImpl implements GetGeyeListThread.OnGetGeyeListListener {

        /**
         * onGetGeyeList
         * @param geyeList
         * @param status
         */
        @Override
        public void onGetGeyeList(List<GlobalEyeEntity> geyeList, BaseSyncTask.SyncTaskResultStatus status) {
            // Non-success statuses are ignored, keeping the previous list and markers. On success
            // the list is stored even after finishGeyeListTask, but markers are redrawn only while
            // the reverse thread reference is set.
            if (status == BaseSyncTask.SyncTaskResultStatus.SUCCESS) {
                setGlobalEyesList(geyeList);
                if (mReverseGeoCodeThread != null) {
                    Log.i(this.getClass().getSimpleName(), "GeyeList size=[" + geyeList.size() + "]");
                    doAddMarkerOfGlobalEyesList();
                }
            }
        }
    }

    /**
     * Turns a stream of requested centre points into at most one geocode request per distinct
     * point, waking on each setRequestGeo or every 10 s.
     */
    private class ReverseGeoCodeThread extends Thread{

        /**
         * Used only to wait and notify; nothing records a notify, so one sent while the thread is
         * not waiting is lost and the change is picked up at the next 10 s timeout instead.
         */
        private Object              mWaitSetGeoObj = new Object();
        /**
         * volatile so a flag set by notifyStop on another thread is seen by run without a lock.
         */
        private volatile  boolean   mIsNotifiedToStop;
        /**
         * Last point sent for geocoding, read and written only inside run, so it needs no lock of
         * its own.
         */
        private  double             mSearchLatitude;
        private  double             mSearchLongitude;
        /**
         * Guards the requested point so latitude and longitude are always read as a pair from the
         * same setRequestGeo call.
         */
        private Object              mGeoLock = new Object();
        private  double             mLatitude = 0.0d;
        private  double             mLongitude = 0.0d;

        private void notifyWaitSetGeoObj() {
            synchronized (mWaitSetGeoObj) {
                mWaitSetGeoObj.notify();
            }
        }

        /**
         * An interrupt only ends this wait early; the exception is printed and the loop goes on,
         * so the thread stops only through notifyStop.
         */
        private void waitSetGeoObj(long timeWaittingMS) {
            try {
                synchronized (mWaitSetGeoObj) {
                    mWaitSetGeoObj.wait(timeWaittingMS);
                }
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }
        }

        /**
         * clearRequestGeo
         */
        public void clearRequestGeo() {
            setRequestGeo(new LatLng(0.0d, 0.0d));
        }

        /**
         * setRequestGeo
         * @param geo
         */
        public void setRequestGeo(LatLng geo) {
            synchronized (mGeoLock) {
                mLatitude = geo.latitude;
                mLongitude = geo.longitude;
            }
            notifyWaitSetGeoObj();
        }

        /**
         * notifyStop
         */
        public void notifyStop() {
            // Flag first, then wake: the loop checks the flag both before and after waiting.
            // Example: if the flag is set just after the first check but before the wait starts,
            // the notify is lost, the wait times out after 10 s, and the second check ends the
            // loop.
            mIsNotifiedToStop = true;
            notifyWaitSetGeoObj();
        }

        @Override
        public void run() {
            mIsNotifiedToStop = false;
            // A point requested before start is copied as already searched, so it is not geocoded.
            // Example: setRequestGeo at (31.2, 121.4) before start is skipped until a different
            // point arrives.
            synchronized (mGeoLock) {
                mSearchLatitude = mLatitude;
                mSearchLongitude = mLongitude;
            }

            while (true) {
                try {
                    if (mIsNotifiedToStop) {
                        Log.d(getClass().getSimpleName(), "run(): ReverseGeoCodeThread exit!");
                        break;
                    }

                    waitSetGeoObj(10000);

                    if (mIsNotifiedToStop) {
                        Log.d(getClass().getSimpleName(), "run(): ReverseGeoCodeThread exit!");
                        break;
                    }

                    double latitude;
                    double longtitude;
                    synchronized (mGeoLock) {
                        latitude = mLatitude;
                        longtitude = mLongitude;
                    }

                    // skip unchanged positions and the cleared (0,0) position
                    if (mSearchLatitude == latitude &&
                            mSearchLongitude == longtitude ||
                            ((latitude == 0.0d) && (longtitude == 0.0d))) {
                        continue;
                    }

                    // Recorded before sending, so later wakes with the same point, timeouts
                    // included, do not resend it.
                    mSearchLatitude = latitude;
                    mSearchLongitude = longtitude;

                    LatLng location = new LatLng(mSearchLatitude, mSearchLongitude);

                    // obtainMessage takes a pooled Message; sending hands the point to the
                    // handler's Looper thread for the GeoCoder call.
                    Message msg = mGeoCoderHandler.obtainMessage();
                    msg.obj = location;
                    mGeoCoderHandler.sendMessage(msg);
                } catch (Exception ex) {
                    System.err.println("Exception:" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    };
}
