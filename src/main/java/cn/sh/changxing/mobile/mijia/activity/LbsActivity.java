/*
 * Runs the map screen: a map view fragment declared in the layout, an overlay of map controls, and
 * a stack of full-screen fragments pushed over the map by UIFragmentType. Each fresh start or new
 * intent is handled in onResume, where dispatchIntentAction picks a screen, a POI popup or a
 * nearby search from the intent action. A nearby search stores its keyword and centre in fields;
 * handleLBSEvent later turns the search result message into a result list screen. The overlay is
 * hidden whenever pushed fragments are paused beneath the top and shown again when none remain.
 * When the user is logged in and online, the address book sync service is restarted on fresh
 * creation, and again on a final destroy if the address book changed.
 */
package cn.sh.changxing.mobile.mijia.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.ct.mobile.comm.IFragmentsManager;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.db.AddressBookUtils;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.service.AddressBookSynchronizeService;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.fragment.lbs.AroundPoiFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.AroundPoiResultInMapFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.AroundPoiResultListFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.DestinationResultFrament;
import cn.sh.changxing.mobile.mijia.fragment.lbs.FavoritePoiEditorFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.FavoritePoiFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.FavoritePoiNameEditorFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.MapDisplaySetFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.MapOperFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.MapSettingFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.MapViewFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.NaviDestSearchFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.OfflineMapDownloadFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.PedestrianNaviFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.PoiResultInMapFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.PoiResultListFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.SearchPoiFragment;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchAroundPoiLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;
import cn.sh.changxing.mobile.mijia.utils.NetworkUtils;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.HashMap;

public class LbsActivity extends ActivityEx implements ILBSEventListener {

    /**
     * Looked up from the layout's map_view_container rather than created here, so it is null until
     * setContentView has run.
     */
    private MapViewFragment mMapViewFragment;
    private MapOperFragment mMapOperFragment;
    private MapDisplaySetFragment mMapDisplaySetFragment;
    /**
     * Holds onCreate's bundle until the first onResume, which uses it to tell a fresh start from a
     * recreation and then clears it.
     */
    private Bundle mSavedInstanceState;
    /**
     * Filled in the constructor with one fragment class per type, so showUIFragment can build
     * screens by reflection. TYPE_MAP_SETTING_MSG_SEND_MODE has no entry.
     */
    private HashMap<UIFragmentType, Class<?>> mUIFragmentTypeMap;
    /**
     * Set to true in onSaveInstanceState and reset to false in onCreate and onResume. onDestroy
     * reads it to skip the address book check when destruction follows a state save.
     */
    private boolean mTurnFlag = false; // 屏幕是否发生旋转 
    /**
     * One intent object is reused for every stop and start of the sync service. Its action and
     * package are set in onCreate, and its SYNC_TIME extra is overwritten before each start.
     */
    private Intent mAddressBookSyncService = new Intent();
    public enum UIFragmentType {
        TYPE_AROUND_POI,
        TYPE_FAVORITE_POI,
        TYPE_FAVORITE_EDITOR_POI,
        TYPE_FAVORITE_ADDR_NAME_EDITOR,
        TYPE_MAP_SETTING,
        TYPE_NAVI_DEST_SEARCH,
        TYPE_OFFLINE_MAP_DOWNLOAD,
        TYPE_MAP_SETTING_MSG_SEND_MODE,
        TYPE_AROUND_POI_RESULT_LIST,
        TYPE_AROUND_POI_RESULT_IN_MAP,
        TYPE_POI_RESULT_LIST,
        TYPE_POI_RESULT_IN_MAP,
        TYPE_SEARCH_POI,
        TYPE_PEDESTRIAN_NAVI,
        TYPE_DEST_RESULT
    }

    /**
     * Builds the type map here, so it exists before any lifecycle callback. It passes false to
     * setIsFinishOnFragmentsNone; intent actions that open a full-screen fragment later pass true.
     */
    public LbsActivity() {
        super();
        setIsFinishOnFragmentsNone(false);
        initUIFragmentMap();
    }

    /**
     * Must run after setContentView, because the fragment comes from the inflated layout.
     */
    private void initMapViewFragment() {
        mMapViewFragment = (MapViewFragment)getFragmentManager().findFragmentById(R.id.map_view_container);
    }

    /**
     * Creates the overlay only once and places it in map_oper_container, passing false as
     * replaceFragment's flag.
     */
    private void initMapOperFragment() {
        if (mMapOperFragment == null) {
            mMapOperFragment = new MapOperFragment();
            replaceFragment(R.id.map_oper_container, mMapOperFragment, false);
        }
    }

    /**
     * Redraws the overlay's sub layers before hiding its root view. If the fragment's view does
     * not exist yet, getView returns null and the hide is skipped.
     */
    private void hideMapOperFragment() {
        if (mMapOperFragment != null) {
            mMapOperFragment.redrawSubViewLayers();
            View fragmentRootView = mMapOperFragment.getView();
            if (fragmentRootView != null) {
                fragmentRootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counterpart of hideMapOperFragment. It does nothing while the fragment or its view is
     * missing.
     */
    private void appearMapOperFragment() {
        if (mMapOperFragment != null) {
            View fragmentRootView = mMapOperFragment.getView();
            if (fragmentRootView != null) {
                fragmentRootView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initUIFragmentMap() {
        // Sized to the enum's constant count, since each type maps to at most one class.
        mUIFragmentTypeMap = new HashMap<UIFragmentType, Class<?>>(UIFragmentType.values().length);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_AROUND_POI, AroundPoiFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP, AroundPoiResultInMapFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_AROUND_POI_RESULT_LIST, AroundPoiResultListFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_FAVORITE_POI, FavoritePoiFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_FAVORITE_EDITOR_POI, FavoritePoiEditorFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_FAVORITE_ADDR_NAME_EDITOR, FavoritePoiNameEditorFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_MAP_SETTING, MapSettingFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_NAVI_DEST_SEARCH, NaviDestSearchFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_OFFLINE_MAP_DOWNLOAD, OfflineMapDownloadFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_PEDESTRIAN_NAVI, PedestrianNaviFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_POI_RESULT_IN_MAP, PoiResultInMapFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_POI_RESULT_LIST, PoiResultListFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_SEARCH_POI, SearchPoiFragment.class);
        mUIFragmentTypeMap.put(UIFragmentType.TYPE_DEST_RESULT, DestinationResultFrament.class);
    }

    /**
     * Called from onCreate after setContentView. The map view lookup depends on the layout, and
     * the overlay is added only if it was not already created.
     */
    private void initFragments() {
        initMapViewFragment();
        initMapOperFragment();
    }

    /**
     * Clears the intent in finally, even when dispatch throws, so a later onResume without a new
     * intent does not replay the same action. Exceptions are only printed.
     */
    protected void doIntentActionProcess() {
        try {
            Intent intent = getIntent();
            dispatchIntentAction(intent);
        } catch (Exception ex) {
            System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            setIntent(null);
        }
    }

    /**
     * Each recognised action is handled in one branch; an unknown action or a null action does
     * nothing. Any exception is caught and printed, so a bad extra never propagates out of
     * onResume.
     */
    protected void dispatchIntentAction(Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                Log.d(LOG_TAG, "dispatchIntentProcess(): intent=[" + intent.toString() + "]");
                Log.d(LOG_TAG, "dispatchIntentProcess(): action=[" + action + "]");
                if (action != null) {
                    // Both popup actions read the POI from the "ShownPoiInfo" extra as a
                    // Parcelable first, then fall back to a Serializable that is an instance of
                    // PoiInfoEx.
                    if (action.equals("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_POI_POPUP_BAR")
                            || action.equals("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_FAVORITED_POI_POPUP_BAR")) {
                        PoiInfoEx poiInfo = intent.getParcelableExtra("ShownPoiInfo");
                        if (poiInfo == null) {
                            Serializable serializble = intent.getSerializableExtra("ShownPoiInfo");
                            if (serializble != null) {
                                if (serializble instanceof PoiInfoEx) {
                                    poiInfo = (PoiInfoEx)serializble;
                                }
                            }
                        }
                        if (poiInfo != null) {
                            // Only the plain popup action clears the pushed fragments. The
                            // favourited variant keeps the current stack and opens the popup on
                            // top of it.
                            if (action.equals("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_POI_POPUP_BAR")) {
                                deleteAllPushedFragment();
                            }
                            // Clears the first-location flag before the POI is centred, then opens
                            // the popup bar and moves the map to the POI's location.
                            getMapViewFragment().setIsFirstLoc(false);
                            getMapOperFragment().openPoiInfoPopupBar(poiInfo);
                            BdLbsManagerAdapter.getInstance().showPOILocation(mMapViewFragment.getBaiduMap(),
                                    poiInfo.location, 2.0F);
                        } else {
                            Log.e(LOG_TAG, "dispatchIntentProcess(): extra parameter=[ShownPoiInfo] is null!");
                        }
                    } else if (action.equals("cn.sh.changxing.mobile.mijia.action.LBS_SEARCH_POI_BY_KEYWORD")) {
                        // Empties the stack first, then passes true so that, going by the flag
                        // names, closing this search screen also finishes the activity.
                        deleteAllPushedFragment();
                        setIsFinishOnFragmentsNone(true);
                        showUIFragment(UIFragmentType.TYPE_SEARCH_POI,
                                UIFragmentType.TYPE_SEARCH_POI.toString(), null, true, true);
                    } else if (action.equals("cn.sh.changxing.mobile.mijia.action.LBS_SEARCH_POI_AROUND")) {
                        deleteAllPushedFragment();
                        setIsFinishOnFragmentsNone(true);
                        // The centre POI is optional. Without it the bundle stays empty and
                        // AroundPoiFragment receives no "PoiInfoEx" argument.
                        PoiInfoEx poiInfo = intent.getParcelableExtra("AroundCenterPoiInfo");
                        if (poiInfo == null) {
                            Serializable serializble = intent.getSerializableExtra("AroundCenterPoiInfo");
                            if (serializble != null) {
                                if (serializble instanceof PoiInfoEx) {
                                    poiInfo = (PoiInfoEx)serializble;
                                }
                            }
                        }
                        Bundle bundle = new Bundle();
                        if (poiInfo != null) {
                            bundle.putParcelable("PoiInfoEx", poiInfo);
                        }
                        showUIFragment(UIFragmentType.TYPE_AROUND_POI,
                                UIFragmentType.TYPE_AROUND_POI.toString(), bundle, true, true);
                    }else if("cn.sh.changxing.mobile.mijia.action.SHOW_POI_RESULT_LIST_WITH_KEYWORD".equals(action)){
                        // The keyword is kept in a field because handleLBSEvent copies it into the
                        // result list arguments later. Missing latitude or longitude extras
                        // default to -1.
                        showPoiKeyword = intent.getStringExtra("keyword");
                        Double latitude = intent.getDoubleExtra("latitude", -1d);
                        Double longitude = intent.getDoubleExtra("longitude", -1d);
                        // A non-null showPoiListLatLng marks that this activity is waiting for a
                        // search result, and handleLBSEvent checks it.
                        showPoiListLatLng = new LatLng(latitude, longitude);
                        searchNearbyPoi(showPoiKeyword, showPoiListLatLng);
                    } else if (action.equals("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_SCREEN_OF_MAP_SETTING")) {
                        // Hides the map view in its own transaction before clearing the stack and
                        // pushing the settings screen over it.
                        hideFragment(mMapViewFragment);
                        deleteAllPushedFragment();
                        setIsFinishOnFragmentsNone(true);
                        showUIFragment(UIFragmentType.TYPE_MAP_SETTING,
                                UIFragmentType.TYPE_MAP_SETTING.toString(), null, true, true);
                    }
                }
            } else {
                Log.i(LOG_TAG, "dispatchIntentProcess(): null intent received!");
            }
        } catch (Exception ex) {
            System.err.println(LOG_TAG + "Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void hideFragment(Fragment fragment) {
        // The hide runs in a separate transaction and is committed on its own, apart from the
        // fragment stack operations.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(fragment);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts cleared; only a later onSaveInstanceState sets it.
        mTurnFlag = false;
        mAddressBookSyncService.setAction("cn.sh.changxing.mobile.mijia.addressbook.synchronize.start");
        mAddressBookSyncService.setPackage(getPackageName());
        // The sync service is touched only on a fresh start, not on recreation from a saved state.
        // It also needs network and a non-empty AccessToken in the "Login" preferences.
        if (savedInstanceState == null) {
            SharedPreferenceHelper mSharedPreferenceHelper = new SharedPreferenceHelper(this, "Login");
            if (NetworkUtils.isConnect(this) && !TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
                Log.i("LbsActivity", "onCreate mSyncProcess..." + AddressBookSynchronizeService.mSyncProcess);
                // mSyncProcess and the task fields are static state shared with the sync service.
                // If it is false, running upload and download tasks are cancelled, the service is
                // stopped and the flag is set to true. In both cases the service is then started
                // with SYNC_IN_MAP.
                if (!AddressBookSynchronizeService.mSyncProcess) {
                    if(AddressBookSynchronizeService.mUploadTask != null 
                            &&AddressBookSynchronizeService.mUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        AddressBookSynchronizeService.mUploadTask.cancel(true);
                        Log.i("LbsActivity", "onCreate cancle the mUploadTask...");
                    }
                    if (AddressBookSynchronizeService.mDownloadTask != null
                           && AddressBookSynchronizeService.mDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        AddressBookSynchronizeService.mDownloadTask.cancel(true);
                        Log.i("LbsActivity", "onCreate cancle the mDownloadTask...");
                    }
                    stopService(mAddressBookSyncService);
                    AddressBookSynchronizeService.mSyncProcess = true;
                    Log.i("LbsActivity", "onCreate stopService...");
                }
                mAddressBookSyncService.putExtra("SYNC_TIME", "SYNC_IN_MAP");
                startService(mAddressBookSyncService);
                Log.i("LbsActivity", "onCreate startService...");
            }
        }
        // Stored so that onResume can skip intent processing on recreation.
        mSavedInstanceState = savedInstanceState;
        this.setContentView(R.layout.activity_lbs);
        // Registers for handleLBSEvent callbacks; onDestroy unregisters.
        Controller.getInstance().regesterLBSEvent(this);
        BdNaviManagerAdapter bdNaviManagerAdapter = BdNaviManagerAdapter.getInstance();
        bdNaviManagerAdapter.initNaviEngine(this);
        this.setIsFinishOnFragmentsNone(false);
        // The overlay must exist before onResume, because popup actions call getMapOperFragment()
        // on it.
        initFragments();
        // Location updates run for this activity's lifetime and are stopped in onDestroy.
        CXApplication.getInstance().startLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The display settings panel is closed before saving, so it is never part of the saved
        // state. The flag is set so that onDestroy knows a save came first.
        closeMapDisplaySetUIFragment();
        mTurnFlag = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After restore, the overlay stays hidden if pushed fragments are paused beneath the top,
        // which matches the rule kept by showPushFragment.
        if (savedInstanceState != null) {
            IFragmentsManager fragManager = getFragmentsManager();
            if (fragManager.getPausedFragmentSize() > 0) {
                hideMapOperFragment();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the intent; onResume dispatches it afterwards.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTurnFlag = false;
        // On a fresh start the pending intent is dispatched. After recreation the intent is
        // dropped instead, so its action is not run twice. The field is then cleared so later
        // intents from onNewIntent are handled. For example, rotate, then onResume skips; a new
        // intent arrives, then the next onResume dispatches it.
        if (mSavedInstanceState == null) {
            doIntentActionProcess();
        } else {
            mSavedInstanceState = null;
            setIntent(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location and listener registration are released on every destroy, including one that
        // follows a state save.
        CXApplication.getInstance().stopLocation();
        Controller.getInstance().unRegesterLBSEvent(this);
        // The sync is skipped when destruction follows a state save, and also when offline or
        // logged out.
        if (!mTurnFlag) {
            SharedPreferenceHelper mSharedPreferenceHelper = new SharedPreferenceHelper(this, "Login");
            if (NetworkUtils.isConnect(this) && !TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
                AddressBookUtils addressBookUtils = new AddressBookUtils(this);
                Log.i("LbsActivity", "onDestroy 检查地址薄数据是否有一致..." 
                        + (AddressBookSynchronizeService.mPreSyncMd5.equals(addressBookUtils.getMD5String())));
                // The service is restarted only when the address book's current MD5 differs from
                // mPreSyncMd5. It uses the same cancel-and-stop step as onCreate when mSyncProcess
                // is false, and then starts with SYNC_OUT_MAP.
                if (!AddressBookSynchronizeService.mPreSyncMd5.equals(addressBookUtils.getMD5String())) {
                    if (!AddressBookSynchronizeService.mSyncProcess) {
                        if (AddressBookSynchronizeService.mUploadTask != null 
                                && AddressBookSynchronizeService.mUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
                            AddressBookSynchronizeService.mUploadTask.cancel(true);
                            Log.i("LbsActivity", "onDestroy cancle the mUploadTask...");
                        }
                        if (AddressBookSynchronizeService.mDownloadTask != null
                                && AddressBookSynchronizeService.mDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                            AddressBookSynchronizeService.mDownloadTask.cancel(true);
                            Log.i("LbsActivity", "onDestroy cancle the mDownloadTask...");
                        }
                        stopService(mAddressBookSyncService);
                        AddressBookSynchronizeService.mSyncProcess = true;
                        Log.i("LbsActivity", "onDestroy stopService...");
                    }
                    mAddressBookSyncService.putExtra("SYNC_TIME", "SYNC_OUT_MAP");
                    startService(mAddressBookSyncService);
                    Log.i("LbsActivity", "onDestroy startService...");
                }
            }
        }
        // Markers are cleared on every destroy, whatever the sync outcome.
        MarkerManagerLogic.getInstance().clear();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back is handled in priority order. First the display settings panel is closed.
        // Otherwise, if any fragment is paused, the top pushed fragment is popped. Otherwise a
        // non-Normal overlay mode is reset to Normal. Only if none of these apply does the default
        // back action run.
        try {
            if (isMapDisplaySetUIVisible()) {
                closeMapDisplaySetUIFragment();
            } else {
                int pausedFragNum = getFragmentsManager().getPausedFragmentSize();
                if (pausedFragNum != 0) {
                    closePopFragmentOnTop(true);
                } else {
                    if (mMapOperFragment.getCurMode() != MapOperFragment.ViewLayerMode.Normal) {
                        mMapOperFragment.setCurMode(MapOperFragment.ViewLayerMode.Normal);
                        mMapOperFragment.redrawSubViewLayers();
                    } else {
                        super.onBackPressed();
                        Log.i(LOG_TAG, "onBackPressed()");
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void deleteAllPushedFragment() {
        try {
            // After the base class empties the stack, the overlay is shown again once no paused
            // fragments remain. Errors are printed and not rethrown.
            super.deleteAllPushedFragment();
            IFragmentsManager fragManager = getFragmentsManager();
            int pausedFragNum = fragManager.getPausedFragmentSize();
            if (pausedFragNum <= 0) {
                appearMapOperFragment();
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    protected void showPushFragment(int containerViewId, FragmentEx fragment, String tag,
            boolean deleteSameInStack, boolean isFinishActivityOnCloseFragment) {
        try {
            // The overlay is hidden as soon as at least one fragment is paused under the new top
            // fragment.
            super.showPushFragment(containerViewId, fragment, tag, deleteSameInStack, isFinishActivityOnCloseFragment);
            IFragmentsManager fragmentsManager = getFragmentsManager();
            int pausedFragNum = fragmentsManager.getPausedFragmentSize();
            if (pausedFragNum > 0) {
                hideMapOperFragment();
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void closePopFragmentOnTop(boolean chkTopFragmentBackPressedResultFlag) {
        try {
            // Pops the top fragment; when nothing paused is left, the map controls are made
            // visible again.
            super.closePopFragmentOnTop(chkTopFragmentBackPressedResultFlag);
            IFragmentsManager fragmentsManager = getFragmentsManager();
            int pausedFragNum = fragmentsManager.getPausedFragmentSize();
            if (pausedFragNum <= 0) {
                appearMapOperFragment();
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public MapViewFragment getMapViewFragment() {
        return mMapViewFragment;
    }

    public MapOperFragment getMapOperFragment() {
        return mMapOperFragment;
    }

    /**
     * Visibility is judged only by the field being non-null, so closeMapDisplaySetUIFragment must
     * null it.
     */
    public boolean isMapDisplaySetUIVisible() {
        return mMapDisplaySetFragment != null;
    }

    public void showMapDisplaySetUIFragment(int viewTop) {
        // A new panel is built on each call, with the given top offset, and replaces whatever
        // map_display_set_ui_container held.
        mMapDisplaySetFragment = new MapDisplaySetFragment(viewTop);
        replaceFragment(R.id.map_display_set_ui_container, mMapDisplaySetFragment, false);
    }

    public void closeMapDisplaySetUIFragment() {
        if (mMapDisplaySetFragment != null) {
            // The field is cleared after detaching, which makes isMapDisplaySetUIVisible return
            // false.
            detachFragment(mMapDisplaySetFragment, false);
            mMapDisplaySetFragment = null;
        }
    }

    public void showUIFragment(UIFragmentType fragmentType, String tag, boolean deleteSame) {
        // The arguments default to null.
        showUIFragment(fragmentType, tag, null, deleteSame);
    }

    public void showUIFragment(UIFragmentType fragmentType, String tag,
            Bundle args, boolean deleteSame) {
        // Defaults to not finishing the activity when the fragment is closed.
        showUIFragment(fragmentType, tag, args, deleteSame, false);
    }

    public void showUIFragment(UIFragmentType fragmentType, String tag,
            Bundle args, boolean deleteSame, boolean isFinishActivityOnCloseFragment) {
        // A null type does nothing. Otherwise the class from the map is built with its no-argument
        // constructor and pushed into lbs_full_cover_ui_container. Any failure is printed, and
        // then nothing is shown.
        if (fragmentType != null) {
            try {
                Class<?> clazz = mUIFragmentTypeMap.get(fragmentType);
                FragmentEx frag = (FragmentEx)clazz.newInstance();
                int containerId = R.id.lbs_full_cover_ui_container;
                if (args != null) {
                    frag.setArguments(args);
                }
                showPushFragment(containerId, frag, tag, deleteSame, isFinishActivityOnCloseFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeAndShowUIFragment(UIFragmentType fragmentType, String tag,
            Bundle args, boolean deleteSame, boolean clearAndShowFlag) {
        if (fragmentType != null) {
            try {
                Class<?> clazz = mUIFragmentTypeMap.get(fragmentType);
                FragmentEx frag = (FragmentEx)clazz.newInstance();
                int containerId = R.id.lbs_full_cover_ui_container;
                if (args != null) {
                    frag.setArguments(args);
                }
                // With clearAndShowFlag set, the stack is cleared and the fragment shown, and
                // deleteSame is not used. Otherwise it is pushed through the four-argument
                // showPushFragment.
                if (clearAndShowFlag) {
                    clearAndShowPushFragment(containerId, frag, tag);
                } else {
                    showPushFragment(containerId, frag, tag, deleteSame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by the keyword list intent and read when the search result event arrives.
     */
    private String showPoiKeyword;
    private LatLng showPoiListLatLng;

    private void searchNearbyPoi(String keyWord, LatLng ll) {

        if (ll == null) {
            Toast.makeText(this, R.string.toast_gps_info_is_failure, Toast.LENGTH_LONG).show();
            finish();
        }
        // Clears shared search data before searching from page 0 around the given point. The
        // loading dialog is dismissed in handleLBSEvent.
        SearchDataManage.getInstance().clearAll();
        SearchAroundPoiLogic.getInstance(this).searchNormalAroundPoi(keyWord, 0, ll);
        SearchAroundPoiLogic.getInstance(this).showLoadDialog(this);
    }

    @Override
    public void handleLBSEvent(Message msg) {
        // Only messages with what 1034 are handled, and only while showPoiListLatLng shows a
        // search from this activity is pending.
        switch (msg.what) {
        case 1034:
            if (showPoiListLatLng != null) {
                SearchAroundPoiLogic.getInstance(this).dismissLoadDialog();
                Bundle recBundle = (Bundle)msg.obj;
                // Missing keys give -10, which reaches the default branch, fails the result > 0
                // test, and shows nothing.
                int result = recBundle.getInt("TotalPageNum", -10);
                int curPage = recBundle.getInt("CurrentPageNum", -10);
                switch (result) {
                case -2:// 查询超时
                    Toast.makeText(this, R.string.lbs_search_result_time_out, Toast.LENGTH_SHORT).show();
                    break;
                case 0:// 查询结果为空
                    Toast.makeText(this, R.string.lbs_search_result_is_null, Toast.LENGTH_SHORT).show();
                    break;
                case -1:// 数据库所有POI为空,可能数据库未生成或不可用了等
                    Toast.makeText(this, R.string.lbs_search_result_allpoi_is_null, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    if (result > 0) {// 查询成功！
                        Bundle bundle = new Bundle();
                        // For example, with TotalPageNum 3 and CurrentPageNum 0, isFirstPage is
                        // true and isLastPage tests 0 == 2, so it is false.
                        bundle.putBoolean("isFirstPage", curPage == 0);
                        bundle.putBoolean("isLastPage", curPage == result - 1);
                        bundle.putInt("TotalPageNum", result);
                        bundle.putString("keyWord", showPoiKeyword);
                        bundle.putDouble("lat", showPoiListLatLng.latitude);
                        bundle.putDouble("lng", showPoiListLatLng.longitude);
                        bundle.putInt("mLoadIndex", 0);
                        showPoiListLatLng = null;
                        showUIFragment(UIFragmentType.TYPE_AROUND_POI_RESULT_LIST,
                                UIFragmentType.TYPE_AROUND_POI_RESULT_LIST.toString(), bundle, true);
                    }
                    break;
                }
                // Cleared whatever the result, so later 1034 events from other searches are
                // ignored.
                showPoiListLatLng = null;
            }
            break;
        }
    }
}
