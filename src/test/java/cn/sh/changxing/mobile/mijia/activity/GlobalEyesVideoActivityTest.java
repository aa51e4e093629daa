/*
 * Robolectric tests for the traffic camera layer of the map screen and the video screen that a
 * camera marker opens. Before each test, process singletons are dropped and a fresh Cloud is
 * started; after it, the Cloud is stopped. openCamera drives the map: it turns the layer on, waits
 * for three camera markers, centres and zooms on one camera, taps it, and starts the video
 * activity from the recorded intent. The first two tests check a playing camera and an offline one
 * against the Cloud's stream connection count. The third stops and restarts the camera list task
 * while a geocoder answer is still pending.
 */
package cn.sh.changxing.mobile.mijia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.logic.lbs.GlobalEyesInfoLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Traffic cameras: the map layer's markers (camera stand-in), and a camera's video screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GlobalEyesVideoActivityTest {

    private Cloud cloud;

    @Before
    public void startCloud() throws Exception {
        // Runs before the Cloud starts, so a camera logic built with an earlier test's application
        // is stopped and cleared first.
        LbsActivityTest.dropSingletons();
        cloud = new Cloud().start();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void cameraLayerShowsTheCityCamerasAndOnePlays() {
        final Activity video = openCamera(new LatLng(31.233, 121.479));
        assertEquals("延安高架人民广场段",
                ((TextView) video.findViewById(R.id.global_eyes_roadvideo_title_bar_view)).getText().toString());
        // Playing means the surface view is on screen and the progress layout is gone; the check
        // polls for up to 5 seconds.
        assertTrue("not playing", Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return video.findViewById(R.id.global_eyes_surfaceview_show).isShown()
                        && video.findViewById(R.id.layout_progress).getVisibility() == View.GONE;
            }
        }, 5000));
        // At least one stream connection must have reached the Cloud's camera service.
        assertTrue(cloud.cameras.getStreamConnections() > 0);
    }

    @Test
    public void anOffLineCameraShowsTheErrorDialog() {
        // For this camera an error dialog must show within 5 seconds, and no stream connection may
        // be opened.
        openCamera(new LatLng(31.195, 121.439));
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        }, 5000));
        assertEquals("全球眼服务器没有响应，获取播放信息失败!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, cloud.cameras.getStreamConnections());
    }

    @Test
    public void camerasStartAgainAfterAPlaceFoundOnceTheyStopped() throws Exception {
        GlobalEyesInfoLogic cameras = GlobalEyesInfoLogic.getInstance();
        LbsDataAdapter settings = new LbsDataAdapter(RuntimeEnvironment.getApplication());
        // The layer switch is stored as on before the task starts.
        settings.setGlobalEyesSwitchFlag(true);
        cameras.startGeyeListTask();
        // Real sleeps, not looper idling, so the task's background work has time to send its
        // request.
        Thread.sleep(300);
        // the map's centre is sent to the geocoder; its place comes after the layer is off and the map closed
        cameras.setRequestMapCenterGeo(new LatLng(31.233, 121.479));
        Thread.sleep(300);
        // The switch goes off and the task finishes while the geocoder answer is still
        // outstanding.
        settings.setGlobalEyesSwitchFlag(false);
        cameras.finishGeyeListTask();
        // Lets the late answer reach the looper after the task has already finished.
        idle(300);
        cameras.startGeyeListTask();
        // The restart must still initialize the task even though the late answer came in between.
        assertTrue(cameras.isGeyeListTaskInitialized());
        // Finished again so no running task is left for the next test.
        cameras.finishGeyeListTask();
    }

    /** The map with the camera layer on (图层 → 显示路况摄像头), then a tap on the camera at the place. */
    private static Activity openCamera(LatLng camera) {
        LbsActivity map = Robolectric.buildActivity(LbsActivity.class).setup().get();
        idle(1000);
        // Opens display settings and ticks the camera layer box. Back closes the settings, and the
        // my-location button moves the map to the device position.
        map.findViewById(R.id.txt_map_oper_display_setting).performClick();
        idle(300);
        map.findViewById(R.id.cb_global_eye_display).performClick();
        map.onBackPressed();
        map.findViewById(R.id.btn_map_oper_my_location).performClick();
        // the cameras of the city at the map's centre, 上海市: three
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // Polls for up to 15 seconds until exactly three camera markers are on the map.
                return MarkerManagerLogic.getInstance().getCountOfTypeOfMarkers(UserMarkerType.MARKER_GLOBAL_EYE) == 3;
            }
        }, 15000));

        BaiduMap baiduMap = map.getMapViewFragment().getBaiduMap();
        // Centring and zooming to level 16 puts the chosen camera's marker under the view's
        // centre, where the tap lands.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(camera));
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
        View mapView = map.findViewById(R.id.bmapView);
        long now = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        // A tap is a down event and an up event 50 ms apart at the same point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        // The video screen is not launched automatically; its intent is read from the
        // application's record of started activities and started through AppLauncher.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no video screen", next);
        return AppLauncher.start(next);
    }

    private static void idle(long millis) {
        // The condition is never true, so waitFor runs for the full time; this just lets the app
        // run.
        Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return false;
            }
        }, millis);
    }
}
