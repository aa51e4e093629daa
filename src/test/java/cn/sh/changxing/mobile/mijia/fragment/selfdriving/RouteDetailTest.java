/*
 * Robolectric tests of a route's detail and picture preview screens against a stub cloud. The
 * first test signs in and opens the first recommended route from the home grid. It then checks the
 * detail rows, the picture preview, and the map card reached from a place. Next it collects the
 * route, finds it under favourites on the mine tab, and shares it through the first channel. The
 * second test opens the picture preview directly with one missing file and checks the page label.
 * tearDown clears the stored account before stopping the stub, so a sign-in does not carry into
 * the next test.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteMapActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2 of the self-drive routes: a route's detail, its pictures and map, favourite, share. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        // Stored account data lives outside the stub, so it must be cleared here to keep each
        // test's signed-in state its own.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
        cloud.stop();
    }

    @Test
    public void routeDetailShowsItsPlacesAndIsFavouritedAndShared() {
        Cloud.signIn("zhangwei", "zw123456");
        Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AdapterView<?> recommended = Cloud.waitForRows(main, R.id.home_recommend_route_grid);
        // Taps the first recommended route and starts whatever screen that tap queued as the
        // route's detail.
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        Activity route = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        AdapterView<?> detail = Cloud.waitForRows(route, R.id.route_detail_listview);
        List<String> rows = Cloud.rows(detail);
        // Row 0 holds the start point; rows 2 and 3 are the first two places, so row 1 sits
        // between them.
        assertTrue(rows.toString(), rows.get(0).contains("从人民广场出发"));
        assertTrue(rows.toString(), rows.get(2).contains("外滩") && rows.get(3).contains("东方明珠广播电视塔"));

        // a place's picture opens the preview of its pictures; its name, the route on the map with the
        // place's card: its address and the route's latest opinion near it
        View bund = detail.getAdapter().getView(3, null, detail); // after the list's header, the route, 人民广场
        // The place's first picture opens the preview with exactly one path, the place's own
        // picture file.
        bund.findViewById(R.id.sd_route_detail_scenic_pic_1).performClick();
        Intent preview = shadowOf(route).getNextStartedActivity();
        assertEquals(SDRoutePicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<String> pictures = preview.getStringArrayListExtra("IMAGE_LIST");
        assertTrue(pictures.toString(), pictures.size() == 1 && pictures.get(0).endsWith("/scenic_bund.jpg"));
        bund.findViewById(R.id.sd_route_detail_scenic_name_layout).performClick();
        Intent map = shadowOf(route).getNextStartedActivity();
        assertEquals(SDRouteMapActivity.class.getName(), map.getComponent().getClassName());
        AppLauncher.start(map);
        // Polls up to 5000 ms; texts are only collected while the latest popup is showing, so an
        // old or closed popup never passes.
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                List<String> texts = new ArrayList<String>();
                if (popup != null && popup.isShowing()) {
                    Cloud.texts(popup.getContentView(), texts);
                }
                return texts.contains("上海市黄浦区中山东一路") && texts.contains("by 李娜");
            }
        }, 5000));

        route.findViewById(R.id.route_detail_collect_button).performClick();
        // Collecting is confirmed by the success toast before the favourites list is checked.
        assertTrue(Cloud.waitForToast(route.getString(R.string.txt_collect_route_sucess)));
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        // Runs the work the tab switch posted, so the mine tab's collect entry exists before it is
        // clicked.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.mine_collect).performClick();
        Activity favourites = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        // The favourites list must hold the collected route, matched by its name.
        Cloud.assertRows(Cloud.waitForRows(favourites, R.id.mine_collect_list), "外滩陆家嘴一日游");

        route.findViewById(R.id.route_detail_share_button).performClick();
        final Activity share = AppLauncher.start(shadowOf(route).getNextStartedActivity());
        AdapterView<?> channels = Cloud.waitForRows(share, R.id.ac_share_channel_grid);
        // the first channel shares the route's page (its address from the cloud) to a platform, then closes
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        // A successful share is seen only as the share screen finishing within 5000 ms.
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return share.isFinishing();
            }
        }, 5000));
    }

    @Test
    public void aPictureWhoseFileIsGoneKeepsItsPlaceInThePreview() throws Exception {
        // Two empty files are really created in the cache; the middle path names a file that is
        // never made.
        File cache = CXApplication.getInstance().getCacheDir();
        File first = new File(cache, "first.png");
        File last = new File(cache, "last.png");
        first.createNewFile();
        last.createNewFile();
        // Three paths with IMAGE_INDEX 3, which the comment below treats as the last picture.
        Activity preview = AppLauncher.start(new Intent(CXApplication.getInstance(), SDRoutePicPreviewActivity.class)
                .putStringArrayListExtra("IMAGE_LIST", new ArrayList<String>(Arrays.asList(
                        first.getPath(), new File(cache, "gone.png").getPath(), last.getPath())))
                .putExtra("IMAGE_INDEX", 3));
        // one page back from the last picture is the second one, whose file is gone
        ((ViewPager) preview.findViewById(R.id.activity_sd_pic_preview_viewpager)).setCurrentItem(1);
        // Runs the page change's posted work, so the index label is updated before it is read.
        shadowOf(getMainLooper()).idle();
        // The label is the zero-based page plus one over the list size: page 1 gives "2/3", so the
        // missing file was neither dropped nor skipped.
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.sd_pic_preview_index)).getText().toString());
    }
}
