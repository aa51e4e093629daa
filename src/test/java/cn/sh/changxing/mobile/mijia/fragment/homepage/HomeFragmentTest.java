/*
 * Robolectric tests of the home tab on the main screen, each run against a stub cloud that is
 * started before the test and stopped after it. The entry test taps every home entry, checks which
 * screen the started intent names, and then opens that screen to see that it stays up. The
 * carousel tests go through adRoutes, which serves a fixed list of ad routes from the stub, builds
 * the main screen and waits for the ad fragment. pager then finds that fragment's ViewPager, whose
 * page and click behaviour the tests check.
 */
package cn.sh.changxing.mobile.mijia.fragment.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.CalenderActivity;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivityTest;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteListFromLbsActivity;
import cn.sh.changxing.mobile.mijia.activity.service.ServiceActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.activity.telecontrol.TelecontrolActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.stub.tsp.Call;
import cn.sh.changxing.stub.tsp.TspServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's entries open their screens; my car and remote control ask for sign-in first. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * A new stub for every test, so routes registered on its tsp by one test are gone in the next.
     */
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
    public void eachEntryOpensItsScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before sign-in, my car and remote control both lead to the sign-in screen, while the
        // other four entries open their own screens.
        opens(main, R.id.home_entry_my_car, SignInActivity.class);
        opens(main, R.id.home_entry_telecontrol, SignInActivity.class);
        opens(main, R.id.home_entry_service, ServiceActivity.class);
        opens(main, R.id.home_entry_map, LbsActivity.class);
        opens(main, R.id.home_entry_calender, CalenderActivity.class);
        opens(main, R.id.home_recommend_route_more, SDRouteListFromLbsActivity.class);

        // Once signed in, the same main screen's two guarded entries open their own screens
        // instead of sign-in.
        Cloud.signIn("zhangwei", "zw123456");
        opens(main, R.id.home_entry_my_car, MyCarActivity.class);
        opens(main, R.id.home_entry_telecontrol, TelecontrolActivity.class);
    }

    @Test
    public void adRoutesAdvanceOnePageAfterThePeriod() {
        // Three routes give three pages, and the carousel starts on page 0.
        final ViewPager ads = pager(adRoutes(3));
        assertEquals(0, ads.getCurrentItem());
        // the carousel's timer is a real one of 10 s
        assertTrue(Cloud.waitFor(() -> ads.getCurrentItem() == 1, 12000));
    }

    @Test
    public void fewerAdRoutesOpenTheShownOneFromTheFirstPage() {
        ADRouteFragment fragment = adRoutes(3);
        ViewPager ads = pager(fragment);
        // Jumps without scrolling to the last of three pages; after data shrinks to one route,
        // page 2 no longer exists and the pager must fall back to page 0.
        ads.setCurrentItem(2, false);
        List<RouteEntity> one = new ArrayList<RouteEntity>();
        one.add(new RouteEntity());
        one.get(0).setRouteId("only");
        one.get(0).setRouteAdverId("route_bund");
        fragment.setData(one);
        assertEquals(0, ads.getCurrentItem());
        // Clicking the only page must start the route screen with that route's id as the ROUTEID
        // extra.
        ads.getChildAt(0).performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("only", intent.getStringExtra("ROUTEID"));
    }

    @Test
    public void noAdRoutesLeaveNoPages() {
        ADRouteFragment fragment = adRoutes(2);
        // Null data must leave an empty adapter rather than keep the two earlier pages.
        fragment.setData(null);
        assertEquals(0, pager(fragment).getAdapter().getCount());
    }

    /** The main screen with the cloud's ad routes r0, r1, ...: their carousel, once it shows them. */
    private ADRouteFragment adRoutes(int count) {
        // Routes are numbered from zero, so count 3 gives ids r0, r1 and r2, each sharing the same
        // ad id.
        final List<RouteEntity> routes = new ArrayList<RouteEntity>();
        for (int i = 0; i < count; i++) {
            RouteEntity route = new RouteEntity();
            route.setRouteId("r" + i);
            route.setRouteName("route " + i);
            route.setRouteAdverId("route_bund");
            routes.add(route);
        }
        // Registered before the main screen is built, so it is in place from the screen's first
        // request; the total is the list size as text, for example "3".
        cloud.tsp.route("route/ad", new TspServer.Route() {

            @Override
            public Object answer(Call call) {
                GetRouteListResBodyEntity body = new GetRouteListResBodyEntity();
                body.setTotal(String.valueOf(routes.size()));
                body.setRouteList(routes);
                return body;
            }
        });
        final FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looked up again on every poll, because until the ads arrive the container may hold no
        // fragment or a different one.
        final Callable<Fragment> ad = () -> main.getSupportFragmentManager().findFragmentById(R.id.home_ad_container);
        // Waits up to 5000 ms for an ADRouteFragment whose view exists, since pager reads that
        // view.
        assertTrue(Cloud.waitFor(() -> ad.call() instanceof ADRouteFragment && ad.call().getView() != null, 5000));
        return (ADRouteFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_ad_container);
    }

    private static ViewPager pager(ADRouteFragment ads) {
        // Requires the fragment's view to be non-null, which adRoutes has already waited for.
        return (ViewPager) ads.getView().findViewById(R.id.homepage_vp_advertisement);
    }

    /** Taps the entry; the screen it starts is the given one, and it opens. */
    private static void opens(Activity main, int entry, Class<? extends Activity> screen) {
        main.findViewById(entry).performClick();
        // Each tap consumes one queued intent, so the calls in the entry test check their taps in
        // order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Starting the screen and letting it run catches screens that finish themselves right
        // after opening.
        Activity opened = AppLauncher.start(intent);
        AppLauncher.runUntilNextActivity(opened, 300);
        assertFalse(opened.isFinishing());
    }
}
