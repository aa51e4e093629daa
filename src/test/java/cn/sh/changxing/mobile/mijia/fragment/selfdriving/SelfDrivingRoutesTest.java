package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
        final Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertRows(waitForRows(main, R.id.home_recommend_route_grid), "外滩陆家嘴一日游", "老城厢美食之旅", "北京皇城三日游");

        // nearby routes of the position, nearest first: the home tab's "more"
        main.findViewById(R.id.home_recommend_route_more).performClick();
        Activity nearby = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        AdapterView<?> nearbyList = waitForRows(nearby, R.id.sd_route_from_lbs_listview);
        assertRows(nearbyList, "外滩陆家嘴一日游", "老城厢美食之旅", "浦东科技馆世纪公园周末游", "沪杭西湖两日自驾");

        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        AdapterView<?> list = waitForRows(main, R.id.routelist_listview);
        assertRows(list, "外滩陆家嘴一日游", "老城厢美食之旅", "浦东科技馆世纪公园周末游", "北京皇城三日游", "沪杭西湖两日自驾");

        // the filter's destination searches the routes' places; one that finds nothing says so
        search(main, "故宫");
        assertRows(waitForRows(main, R.id.routelist_listview), "北京皇城三日游");
        search(main, "火星");
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.txt_no_route).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
    }

    private static void search(Activity main, String destination) {
        ShadowToast.reset();
        main.findViewById(R.id.route_list_title_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.route_dialog_destination_edittext)).setText(destination);
        filter.findViewById(R.id.route_dialog_confirm).performClick();
    }

    /** The list once it shows rows. */
    static AdapterView<?> waitForRows(final Activity activity, final int id) {
        final AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View view = activity.findViewById(id);
                list[0] = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView()
                        : (AdapterView<?>) view;
                return list[0] != null && list[0].isShown() && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
            }
        }, 5000));
        return list[0];
    }

    /** The list shows these routes, in this order. */
    static void assertRows(AdapterView<?> list, String... names) {
        List<String> rows = names(list);
        assertEquals(rows.toString(), names.length, rows.size());
        for (int i = 0; i < names.length; i++) {
            assertTrue(rows.toString(), rows.get(i).contains(names[i]));
        }
    }

    /** The texts of each row the list shows, one string a row. */
    static List<String> names(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            texts(adapter.getView(i, null, list), texts);
            if (!texts.isEmpty()) {
                rows.add(texts.toString());
            }
        }
        return rows;
    }

    static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
