/*
 * Drives the footprint screens against a local Cloud server. It covers a route opinion author's
 * footprints and their replay, the signed-in user's own footprints, closing them so that another
 * user is refused, and the user with no footprints. Screens are reached by clicking and then
 * starting, with AppLauncher.start, the intent each click records, because Robolectric records
 * started activities without launching them. Server answers arrive asynchronously, so results are
 * awaited with Cloud's waitFor, waitForRows and waitForToast. tearDown clears the saved account
 * before stopping the server, so a sign-in does not carry into the next test.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Trace;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4 of the self-drive routes: a friend's footprints and my own, their replay, and closing mine to others. */
@RunWith(RobolectricTestRunner.class)
public class FootprintTest {

    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
        cloud.stop();
    }

    @Test
    public void footprintsAreShownReplayedAndClosedToOthers() {
        Cloud.signIn("zhangwei", "zw123456");
        Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        AdapterView<?> routes = Cloud.waitForRows(main, R.id.routelist_listview);
        // Position 1 is passed as both position and id; the routes test's openRoute also treats 1
        // as the first route.
        routes.performItemClick(routes.getChildAt(1), 1, 1);
        Activity route = AppLauncher.start(shadowOf(main).getNextStartedActivity());

        // the author of an opinion: her footprints, oldest first, and the replay from one of them
        route.findViewById(R.id.sd_route_title_opinion).performClick();
        AdapterView<?> opinions = Cloud.waitForRows(route, R.id.route_opinion_listview);
        // The opinion row is built fresh from the adapter instead of being taken from the list's
        // children, so it need not be on screen; its avatar click starts the author's profile.
        opinions.getAdapter().getView(1, null, opinions).findViewById(R.id.opinion_list_user_imag).performClick();
        Activity lina = AppLauncher.start(shadowOf(route).getNextStartedActivity());
        lina.findViewById(R.id.btn_sd_user_info_orbit).performClick();
        AdapterView<?> traces = Cloud.waitForRows(lina, R.id.lv_sd_my_trace);
        // Rows must appear in exactly this order, the older footprint first.
        Cloud.assertRows(traces, "上海市黄浦区人民大道120号", "上海市黄浦区中山东一路");
        traces.performItemClick(traces.getChildAt(0), 0, 0);
        final Activity replay = AppLauncher.start(shadowOf(lina).getNextStartedActivity());
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The replay line joins the point's time stamp and its address with a single
                // space.
                return text(replay, R.id.mine_footprint_play_info).equals("20250505183000 上海市黄浦区中山东一路");
            }
        }, 5000));

        // mine: the route just visited; replayed from the mine tab's footprints
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        // Idles the main looper so the mine tab's content is in place before its footprint entry
        // is clicked.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.mine_footprint).performClick();
        final Activity footprints = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        final List<List<Trace>> played = new ArrayList<List<Trace>>();
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // replay, once the footprints are in
                footprints.findViewById(R.id.mine_footprint_play).performClick();
                Intent replay = shadowOf(footprints).getNextStartedActivity();
                List<Trace> list = replay == null ? null : replay.<Trace>getParcelableArrayListExtra("MINE_FOOTPRINT_LIST");
                // ArrayList.add always returns true, so the list is recorded only on the poll that
                // succeeds, which also ends the wait.
                return list != null && !list.isEmpty() && played.add(list);
            }
        }, 5000));
        List<Trace> mine = played.get(0);
        // Exactly one trace, carrying route id 101 and the name of the start place.
        assertEquals(1, mine.size());
        assertEquals("101", mine.get(0).getRouteId());
        assertEquals("人民广场", mine.get(0).getLocation().getName());

        // closed to others: a friend is refused them
        final String close = main.getString(R.string.close);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the toggle reads the close label before tapping it, so the tap
                // closes the footprints.
                return close.equals(text(footprints, R.id.mine_footprint_title_open));
            }
        }, 5000));
        footprints.findViewById(R.id.mine_footprint_title_open).performClick();
        assertTrue(Cloud.waitForToast(main.getString(R.string.set_footprint_success_close)));
        // Signing in as the second user means the profile opened next is seen by another account.
        Cloud.signIn("lina", "ln123456");
        Bundle zhangwei = new Bundle();
        // The UserInfo is built locally rather than fetched; its id selects whose footprints are
        // requested.
        zhangwei.putParcelable("userInfo", new UserInfo("1", "张伟", "0"));
        Activity member = AppLauncher.start(new Intent(main, MemberUserInfoShowActivity.class).putExtras(zhangwei));
        member.findViewById(R.id.btn_sd_user_info_orbit).performClick();
        assertTrue(Cloud.waitForToast("对方未公开足迹"));
    }

    @Test
    public void aUserWithoutFootprintsSeesTheEmptyMap() {
        Cloud.signIn("zhangwei", "zw123456");
        Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.mine_footprint).performClick();
        Activity footprints = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        // The server is new for this test, so this user has no traces yet; both the no-data toast
        // and the empty layout must appear.
        assertTrue(Cloud.waitForToast(main.getString(R.string.mine_footprint_no_data)));
        assertTrue(footprints.findViewById(R.id.mine_footprint_empty_lay).isShown());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
