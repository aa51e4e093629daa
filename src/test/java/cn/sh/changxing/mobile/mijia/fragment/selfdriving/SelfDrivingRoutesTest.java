package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1 of the self-drive routes: the route lists of the home and self-drive tabs, nearby routes, search. */
@RunWith(RobolectricTestRunner.class)
public class SelfDrivingRoutesTest {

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
    public void homeAndSelfDriveTabsListTheCloudsRoutes() {
        Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Cloud.assertRows(Cloud.waitForRows(main, R.id.home_recommend_route_grid),
                "外滩陆家嘴一日游", "老城厢美食之旅", "北京皇城三日游");

        // nearby routes of the position, nearest first: the home tab's "more"
        main.findViewById(R.id.home_recommend_route_more).performClick();
        Activity nearby = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        AdapterView<?> near = Cloud.waitForRows(nearby, R.id.sd_route_from_lbs_listview);
        // The order is part of the rule: nearest to the position first.
        Cloud.assertRows(near, "外滩陆家嘴一日游", "老城厢美食之旅", "浦东科技馆世纪公园周末游", "沪杭西湖两日自驾");
        // the last row (after the list's header) opens its own route
        near.performItemClick(null, near.getCount() - 1, 0);
        // With the list's header, position getCount() - 1 is the fourth route row, 沪杭西湖两日自驾.
        assertEquals("沪杭西湖两日自驾", shadowOf(nearby).getNextStartedActivity().getStringExtra("ROUTENAME"));

        // the self-drive tab's list: a page of ten; pulled up at its end, the second page, and then the end
        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        final AdapterView<?> routes = Cloud.waitForRows(main, R.id.routelist_listview);
        // A page holds ten routes. Twelve after the pull means the second page brought the last
        // two.
        Cloud.assertRows(routes, "外滩陆家嘴一日游", "老城厢美食之旅", "浦东科技馆世纪公园周末游", "北京皇城三日游",
                "沪杭西湖两日自驾", "苏州园林一日游", "无锡鼋头渚一日游", "南京钟山风景区一日游", "宁波天一阁老外滩一日游",
                "扬州瘦西湖一日游");
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.routelist_listview);
        pullUp(list, true);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.rows(routes).size() == 12;
            }
        }, 5000));
        List<String> rows = Cloud.rows(routes);
        assertTrue(rows.toString(), rows.get(10).contains("天津五大道一日游") && rows.get(11).contains("青岛栈桥八大关一日游"));
        // Held without release, the pull asks for nothing more. The last child shows only the end
        // text, since both pages are loaded.
        pullUp(list, false);
        List<String> end = new ArrayList<String>();
        Cloud.texts(list.getChildAt(list.getChildCount() - 1), end);
        assertEquals("[" + main.getString(R.string.is_to_bottom) + "]", end.toString());
        // Ends the held gesture before the filter is used.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));

        // the filter's destination searches the routes' places; one that finds nothing says so
        search(main, "故宫");
        Cloud.assertRows(Cloud.waitForRows(main, R.id.routelist_listview), "北京皇城三日游");
        search(main, "火星");
        // No route has this place, so the list answers with a toast instead of rows.
        assertTrue(Cloud.waitForToast(main.getString(R.string.txt_no_route)));
    }

    @Test
    public void aPageThatFailedToLoadLoadsOnTheNextPull() throws Exception {
        Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        final AdapterView<?> routes = Cloud.waitForRows(main, R.id.routelist_listview);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.routelist_listview);

        // the network is gone while the second page is asked for: it says so
        cloud.tsp.stop();
        // Clears earlier toasts so the wait sees only this pull's failure.
        ShadowToast.reset();
        pullUp(list, true);
        assertTrue(Cloud.waitForToast(main.getString(R.string.txt_get_route_fail)));

        // back again, the next pull loads that page
        cloud.tsp.start();
        // The failed page was not counted as loaded, so this pull asks for the second page again,
        // giving 12 rows.
        pullUp(list, true);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.rows(routes).size() == 12;
            }
        }, 5000));
    }

    /** Drags the list up from its end, far enough to load; lets go only when asked (otherwise the pull is held). */
    public static void pullUp(PullToRefreshListView list, boolean release) {
        ListView rows = list.getRefreshableView();
        // Selecting the last row puts the list at its end, where a pull up loads the next page.
        // Idling lets that selection lay out.
        rows.setSelection(rows.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // The drag starts 10 px above the bottom and moves up 50 then 300 px, far past the point
        // where a pull counts.
        int bottom = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, bottom, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, bottom - 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, bottom - 300, 0));
        if (release) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, bottom - 300, 0));
        }
    }

    private static void search(Activity main, String destination) {
        // Earlier toasts are cleared so the wait after a search sees only that search's toast.
        ShadowToast.reset();
        main.findViewById(R.id.route_list_title_filter).performClick();
        // The filter button opens this dialog, so it is the latest one shown.
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.route_dialog_destination_edittext)).setText(destination);
        filter.findViewById(R.id.route_dialog_confirm).performClick();
    }
}
