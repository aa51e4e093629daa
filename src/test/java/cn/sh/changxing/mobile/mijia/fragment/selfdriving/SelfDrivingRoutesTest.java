package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;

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
        Cloud.assertRows(near, "外滩陆家嘴一日游", "老城厢美食之旅", "浦东科技馆世纪公园周末游", "沪杭西湖两日自驾");
        // the last row (after the list's header) opens its own route
        near.performItemClick(null, near.getCount() - 1, 0);
        assertEquals("沪杭西湖两日自驾", shadowOf(nearby).getNextStartedActivity().getStringExtra("ROUTENAME"));

        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        Cloud.assertRows(Cloud.waitForRows(main, R.id.routelist_listview), "外滩陆家嘴一日游", "老城厢美食之旅",
                "浦东科技馆世纪公园周末游", "北京皇城三日游", "沪杭西湖两日自驾");

        // the filter's destination searches the routes' places; one that finds nothing says so
        search(main, "故宫");
        Cloud.assertRows(Cloud.waitForRows(main, R.id.routelist_listview), "北京皇城三日游");
        search(main, "火星");
        assertTrue(Cloud.waitForToast(main.getString(R.string.txt_no_route)));
    }

    private static void search(Activity main, String destination) {
        ShadowToast.reset();
        main.findViewById(R.id.route_list_title_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.route_dialog_destination_edittext)).setText(destination);
        filter.findViewById(R.id.route_dialog_confirm).performClick();
    }
}
