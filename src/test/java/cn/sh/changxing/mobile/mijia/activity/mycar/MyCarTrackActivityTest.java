/*
 * Checks the map views of a bound car: the car page's latest trip and map centre, the position
 * screen that a map tap opens, and the track screen with its trip list. Screens are reached
 * through next and read through their decor views. Map positions are taken from each map's current
 * status target and compared within 1e-4 degrees. The maps keep their old centre until new data
 * arrives, so each wait condition is chosen to tell the new centre apart from the earlier one.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A bound car's position on the map, its trips and the track of a chosen trip. */
@RunWith(RobolectricTestRunner.class)
public class MyCarTrackActivityTest {

    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void positionTripsAndTrackOfABoundCar() {
        Cloud.signIn("zhangwei", "zw123456");
        final MyCarActivity myCar = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        // the latest trip on the car's page, the car at its end
        Cloud.waitFor(() -> page(myCar) != null && text(page(myCar), R.id.item_mycar_fragment_track_content).length() > 0, 5000);
        final View page = page(myCar);
        assertEquals("上海虹桥站 - 人民广场", text(page, R.id.item_mycar_fragment_track_content));
        // The car sits at the trip's end, so the page's map is centred on the end point rather
        // than the start.
        assertNear(31.2376, 121.482, center(page, R.id.item_mycar_fragment_mapview));

        // a tap on the car: its position
        tapCenter(myCar, page.findViewById(R.id.item_mycar_fragment_mapview));
        final Activity location = next(myCar);
        assertEquals(MyCarLocationActivity.class, location.getClass());
        assertNear(31.2376, 121.482, center(root(location), R.id.ac_mycar_location_mapview));
        Cloud.waitFor(() -> text(root(location), R.id.ac_mycar_location_info).length() > 0, 3000);
        assertEquals("人民广场", text(root(location), R.id.ac_mycar_location_info));

        // the latest trip's track, from its start
        page.findViewById(R.id.item_mycar_fragment_travel_lay).performClick();
        final Activity track = next(myCar);
        // The track map first shows the car at latitude 31.2376. Dropping below 31.21 marks the
        // switch to the trip's start at 31.2007.
        Cloud.waitFor(() -> center(root(track), R.id.fragment_mycar_track_mapview).latitude < 31.21, 5000);
        assertNear(31.2007, 121.3263, center(root(track), R.id.fragment_mycar_track_mapview));

        // the trips, newest first; another one's track
        track.findViewById(R.id.fragment_mycar_track_list).performClick();
        Cloud.waitFor(() -> track.findViewById(R.id.lv_mycar_travel_list) != null
                && ((ListView) track.findViewById(R.id.lv_mycar_travel_list)).getAdapter().getCount() == 3, 5000);
        ListView trips = (ListView) track.findViewById(R.id.lv_mycar_travel_list);
        assertEquals(3, trips.getAdapter().getCount());
        // Builds row 1, the second trip, straight from the adapter, so the check does not depend
        // on the list having laid out its children.
        View second = trips.getAdapter().getView(1, null, trips);
        assertEquals("徐家汇地铁站", ((TextView) second.findViewById(R.id.tv_mycar_travel_frag_start_addr)).getText());
        assertEquals("世纪公园", ((TextView) second.findViewById(R.id.tv_mycar_travel_frag_end_addr)).getText());
        // the year shows when it is not this one
        assertTrue(((TextView) second.findViewById(R.id.tv_mycar_travel_time)).getText().toString()
                .endsWith("12-05 18:10~18:50"));
        trips.performItemClick(second, 1, 0);
        // The first trip starts at longitude 121.3263. Rising past 121.44 marks the switch to the
        // chosen trip's start at 121.4431.
        Cloud.waitFor(() -> center(root(track), R.id.fragment_mycar_track_mapview).longitude > 121.44, 5000);
        assertNear(31.1995, 121.4431, center(root(track), R.id.fragment_mycar_track_mapview));
    }

    private static void assertNear(double latitude, double longitude, LatLng point) {
        // A tolerance of 1e-4 degrees, about eleven metres of latitude, absorbs rounding in the
        // map's stored centre.
        assertEquals(latitude, point.latitude, 1e-4);
        assertEquals(longitude, point.longitude, 1e-4);
    }

    /** The first car's page. */
    private static View page(MyCarActivity myCar) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, so position 0 finds the first car's page.
        Fragment page = myCar.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.fragment_mycar_pager + ":0");
        // Returns null until the fragment exists, and the fragment's view can itself be null
        // before it is created.
        return page == null ? null : page.getView();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static LatLng center(View screen, int map) {
        return ((MapView) screen.findViewById(map)).getMap().getMapStatus().target;
    }

    /** Lays the screen out and taps the middle of the map. */
    private static void tapCenter(Activity activity, View view) {
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay views out by itself. Without this fixed 480 by 800 pass, the
        // map's width and height stay 0 and the tap would land at its corner.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down event at the same point 50 ms later, which reads as a tap
        // rather than a drag or a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Activity next(Activity activity) {
        Intent intent = AppLauncher.runUntilNextActivity(activity, 3000);
        assertNotNull("no next screen after " + activity, intent);
        return AppLauncher.start(intent);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
