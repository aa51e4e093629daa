/*
 * Walks the opinions tab of a self-drive route, starting from the app's main screen. It covers the
 * listed opinion, an upvote, the opinion's detail with a new comment, a written opinion with a
 * photo, paging after a write, and a comment made after a guest's report. opinionsOfTheFirstRoute
 * opens the tab for each test, and the Cloud row helpers read list rows as text. Started screens
 * are taken from the recorded next intent and started by hand. The photo picker's answer is
 * delivered as an activity result.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.PhotoPickActivity;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionReqBodyEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.SelfDrivingRoutesTest;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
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

/** Job 3 of the self-drive routes: a route's opinions, one's detail with a comment, an upvote, a new one with a picture. */
@RunWith(RobolectricTestRunner.class)
public class RouteOpinionTest {

    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the stored login before stopping the server, so the guest test does not start
        // signed in from an earlier test.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
        cloud.stop();
    }

    @Test
    public void opinionsAreListedCommentedUpvotedAndWritten() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        Activity route = opinionsOfTheFirstRoute();
        AdapterView<?> list = Cloud.waitForRows(route, R.id.route_opinion_listview);
        // The route begins with a single opinion, written by the other account.
        Cloud.assertRows(list, "傍晚到外滩");
        assertTrue(Cloud.rows(list).get(0).contains("李娜"));

        // upvote: the count goes up
        list.getAdapter().getView(1, null, list).findViewById(R.id.opinion_list__praise_layout).performClick();
        final AdapterView<?> opinions = list;
        // Starting from no upvotes, one tap gives a count of 1. Rebuilding the row on each check
        // reads the count the adapter holds now.
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = opinions.getAdapter().getView(1, null, opinions);
                return "1".equals(((TextView) row.findViewById(R.id.opinion_list_praise_count)).getText().toString());
            }
        }, 5000));

        // its detail: comment on it
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The detail screen is not started automatically. The recorded intent is taken and started
        // as its own activity.
        Activity detail = AppLauncher.start(shadowOf(route).getNextStartedActivity());
        ((EditText) detail.findViewById(R.id.sd_opinion_detail_comment_edit)).setText("明天就去看看");
        detail.findViewById(R.id.sd_opinion_detail_comment_send).performClick();
        final AdapterView<?> comments = (AdapterView<?>) detail.findViewById(R.id.sd_opinion_detail_list);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A comment row reads as the writer's name, 刚刚 for a fresh time, and the comment
                // text.
                return Cloud.rows(comments).toString().contains("[张伟, 刚刚, 明天就去看看]");
            }
        }, 5000));

        // write one: an empty one is refused; one with a picked photo is published and listed first
        route.findViewById(R.id.release_comment_button).performClick();
        Activity write = AppLauncher.start(shadowOf(route).getNextStartedActivity());
        write.findViewById(R.id.sd_release_opinion_release).performClick();
        // Releasing with neither text nor a picture shows a toast and publishes nothing.
        assertTrue(Cloud.waitForToast("您还未记录任何内容"));
        AdapterView<?> pictures = (AdapterView<?>) write.findViewById(R.id.sd_release_opinion_pic_view);
        // Tapping the first picture slot opens a menu dialog. Choosing the album fires the photo
        // picker intent that is checked below.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.select_pic_menu_select_from_album).performClick();
        Intent pick = shadowOf(write).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo().getPath());
        // The picker's answer is handed back as RESULT_OK with a path_list extra holding one photo
        // path.
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path_list", picked));
        ((EditText) write.findViewById(R.id.sd_release_opinion_info)).setText("东方明珠下面停车很方便");
        write.findViewById(R.id.sd_release_opinion_release).performClick();
        assertTrue(Cloud.waitForToast("途说发布成功"));
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The route's list reloads after the publish. The wait ends once both opinions are
                // listed.
                return Cloud.rows(opinions).size() == 2;
            }
        }, 5000));
        Cloud.assertRows(opinions, "东方明珠下面停车很方便", "傍晚到外滩");
        assertTrue(Cloud.rows(opinions).get(0).contains("张伟"));
        View mine = opinions.getAdapter().getView(1, null, opinions);
        // One picture fills the first picture slot. The second slot is left invisible rather than
        // gone, so it keeps its space.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.opinion_list_pic_1).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.opinion_list_pic_2).getVisibility());
    }

    @Test
    public void aWrittenOpinionKeepsTheFirstPageWhenTheListIsPagedOn() throws Exception {
        // eleven older opinions of another user on the first route, at a place: with its own, two pages
        Location bund = new Location();
        bund.setName("外滩");
        bund.setAddress("上海市黄浦区中山东一路");
        bund.setLat("31.245700");
        bund.setLon("121.496500");
        // Eleven more opinions from the other account. With the route's own opinion and the one
        // written below, that makes 13 in all: 10 on the first page and 3 on the second.
        for (int i = 0; i < 11; i++) {
            ReleaseOpinionReqBodyEntity older = new ReleaseOpinionReqBodyEntity();
            older.setRouteId("101");
            older.setOpinionInfo("第" + (i + 1) + "次来外滩");
            // The two-digit index ends each publish time in 00 through 10, so the eleven opinions
            // get distinct, ordered times.
            older.setPublishTime(String.format("202504011000%02d", i));
            older.setLocation(bund);
            // Posted straight to the server as the other account before sign-in, so they already
            // exist when the list first loads.
            cloud.post("lina", "route/opinionadd", older);
        }
        Cloud.signIn("zhangwei", "zw123456");
        Activity route = opinionsOfTheFirstRoute();
        final AdapterView<?> opinions = Cloud.waitForRows(route, R.id.route_opinion_listview);

        // write one: the first page comes again, with it on top
        route.findViewById(R.id.release_comment_button).performClick();
        Activity write = AppLauncher.start(shadowOf(route).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.sd_release_opinion_info)).setText("东方明珠下面停车很方便");
        write.findViewById(R.id.sd_release_opinion_release).performClick();
        assertTrue(Cloud.waitForToast("途说发布成功"));
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> rows = Cloud.rows(opinions);
                // After the write the list holds only the first page again: 10 rows with the new
                // opinion on top, not the old rows plus the new one.
                return rows.size() == 10 && rows.get(0).contains("东方明珠下面停车很方便");
            }
        }, 5000));

        // pulled up at its end: the second page follows the first
        SelfDrivingRoutesTest.pullUp((PullToRefreshListView) route.findViewById(R.id.route_opinion_listview), true);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 10 rows from the first page plus 3 from the second, with the new opinion still
                // first. This shows that paging on adds rows rather than replacing the first page.
                return Cloud.rows(opinions).size() == 13;
            }
        }, 5000));
        assertTrue(Cloud.rows(opinions).get(0).contains("东方明珠下面停车很方便"));
    }

    @Test
    public void aCommentAfterAReportThatAskedToSignInIsAComment() throws Exception {
        // No sign-in here, so the detail is opened as a guest.
        Activity route = opinionsOfTheFirstRoute();
        AdapterView<?> list = Cloud.waitForRows(route, R.id.route_opinion_listview);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity detail = AppLauncher.start(shadowOf(route).getNextStartedActivity());

        // a guest reports the opinion: the sign-in screen opens; signed in, the next comment is a comment
        final AdapterView<?> comments = (AdapterView<?>) detail.findViewById(R.id.sd_opinion_detail_list);
        // The report icon tapped is the one in row 0 of the detail list.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.opinion_detail_report_icon).performClick();
        // Runs the main looper's queued work so that the sign-in screen's start is recorded before
        // it is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Signs in through the server helper; the sign-in screen itself is never started.
        Cloud.signIn("zhangwei", "zw123456");
        ((EditText) detail.findViewById(R.id.sd_opinion_detail_comment_edit)).setText("明天就去看看");
        // This send must add a comment, listed like the one in the first test, and not act on the
        // earlier report.
        detail.findViewById(R.id.sd_opinion_detail_comment_send).performClick();
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.rows(comments).toString().contains("[张伟, 刚刚, 明天就去看看]");
            }
        }, 5000));
    }

    /** The app from its start: the self-drive tab's first route, on its opinions tab. */
    private static Activity opinionsOfTheFirstRoute() {
        Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        AdapterView<?> routes = Cloud.waitForRows(main, R.id.routelist_listview);
        // Position 1 holds the first route in this list, as it does in the opinions list.
        routes.performItemClick(routes.getChildAt(1), 1, 1);
        Activity route = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        // The route screen opens on another tab, and this click moves it to the opinions tab.
        route.findViewById(R.id.sd_route_title_opinion).performClick();
        return route;
    }

    /** A photo on the phone, as the photo pick screen returns its path. */
    private static File photo() throws Exception {
        // Writes a 64 by 48 single-colour JPEG to the app's cache folder, so a real file path can
        // be passed back as the picked photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
