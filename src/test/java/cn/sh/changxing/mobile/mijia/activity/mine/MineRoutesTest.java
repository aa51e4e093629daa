/*
 * Exercises the mine tab's favourites and opinions screens against a local Cloud server, with the
 * first user signed in and the main screen started before each test. openRoute opens a route from
 * the self-drive tab, which makes it available to favour and lists it among the recently visited
 * routes. mine opens a mine-tab entry and returns the intent it starts, so the test launches that
 * screen itself. The favourites test keeps an ActivityController to pause and resume the list
 * around the route screen. The opinions test picks a recent route, tries two searches, then posts
 * an opinion.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 5 of the self-drive routes: the mine tab's favourites (open one, remove it) and my opinions. */
@RunWith(RobolectricTestRunner.class)
public class MineRoutesTest {

    private Cloud cloud;
    /**
     * Used by both helpers; it is started in setUp after sign-in, so it opens signed in.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
        Cloud.signIn("zhangwei", "zw123456");
        main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        // Clears the account before stopping the server, so no sign-in carries into the next test.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
        cloud.stop();
    }

    @Test
    public void aFavouriteIsOpenedAndRemoved() {
        Activity route = openRoute(1);
        route.findViewById(R.id.route_detail_collect_button).performClick();
        assertTrue(Cloud.waitForToast(main.getString(R.string.txt_collect_route_sucess)));

        // Built through a controller rather than AppLauncher.start so that it can be paused and
        // resumed around the route screen below.
        ActivityController<MineCollectActivity> favourites = Robolectric.buildActivity(MineCollectActivity.class,
                mine(R.id.mine_collect)).setup();
        AdapterView<?> list = Cloud.waitForRows(favourites.get(), R.id.mine_collect_list);
        Cloud.assertRows(list, "外滩陆家嘴一日游");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Paused as if covered by the route screen; the resume below is what lets the list show
        // the removal.
        favourites.pause();
        Activity opened = AppLauncher.start(shadowOf(favourites.get()).getNextStartedActivity());
        assertEquals("外滩陆家嘴一日游", ((SDRouteActivity) opened).mRouteName);
        // The first row of the route's detail list must mention the route's starting point.
        assertTrue(Cloud.rows(Cloud.waitForRows(opened, R.id.route_detail_listview)).get(0).contains("从人民广场出发"));
        opened.findViewById(R.id.route_detail_collect_button).performClick();
        assertTrue(Cloud.waitForToast(main.getString(R.string.txt_collect_route_cancel_sucess)));
        opened.finish();
        favourites.resume();
        final View empty = favourites.get().findViewById(R.id.ll_collect_is_null);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.isShown();
            }
        }, 5000));
    }

    @Test
    public void anOpinionWrittenForARecentlyVisitedRouteIsInMyOpinions() {
        // Opening route 2 and finishing it makes it a recently visited route without writing any
        // opinion for it.
        openRoute(2).finish();
        final Activity opinions = AppLauncher.start(mine(R.id.mine_opinion));
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // On this new server the user has no opinions yet, so the empty view must show
                // first.
                return opinions.findViewById(R.id.mine_opinion_is_null).isShown();
            }
        }, 5000));
        opinions.findViewById(R.id.mine_release_opinion).performClick();
        Activity write = AppLauncher.start(shadowOf(opinions).getNextStartedActivity());
        write.findViewById(R.id.mine_release_opinion_route_layout).performClick();
        Activity select = AppLauncher.start(shadowOf(write).getNextStartedActivity());

        // the route is picked among the recently visited ones, or searched by a word of its text
        AdapterView<?> recent = Cloud.waitForRows(select, R.id.mine_recently_route_list);
        Cloud.assertRows(recent, "老城厢美食之旅");
        select.findViewById(R.id.mine_select_route_search).performClick();
        // A word found in no route's text must give the no-route toast.
        search(select, "火星");
        assertTrue(Cloud.waitForToast(main.getString(R.string.txt_no_route)));
        search(select, "单双号");
        Cloud.assertRows(Cloud.waitForRows(select, R.id.mine_search_route_list), "沪杭西湖两日自驾");
        // The recent route is picked from a fresh row view; its layout click hands the choice back
        // and closes the picker.
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.mine_opinion_route_layout_1).performClick();
        // Idles the looper so that the picker's finish and the hand-back are processed before they
        // are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(select.isFinishing());
        assertEquals("老城厢美食之旅", ((TextView) write.findViewById(R.id.mine_opinion_route_name)).getText().toString());

        ((EditText) write.findViewById(R.id.sd_release_opinion_info)).setText("小笼包要排半小时队");
        write.findViewById(R.id.sd_release_opinion_release).performClick();
        assertTrue(Cloud.waitForToast("途说发布成功"));
        Cloud.assertRows(Cloud.waitForRows(opinions, R.id.mine_opinion_list), "小笼包要排半小时队");
    }

    /** Opens the route at the position of the self-drive tab's list (1 is the first). */
    private Activity openRoute(int position) {
        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        AdapterView<?> routes = Cloud.waitForRows(main, R.id.routelist_listview);
        // The position is passed as both position and id.
        routes.performItemClick(routes.getChildAt(position), position, position);
        Activity route = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        // Waits for the detail rows, so the route has loaded before the caller uses or finishes
        // it.
        Cloud.waitForRows(route, R.id.route_detail_listview);
        return route;
    }

    /** The screen the mine tab's entry opens. */
    private Intent mine(int entry) {
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        // Idles so the mine tab's views exist before the entry is clicked.
        shadowOf(getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void search(Activity select, String word) {
        EditText key = (EditText) select.findViewById(R.id.mine_search_route_title_key);
        key.setText(word);
        // The keyboard's send action is what submits the word for search.
        key.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }
}
