/*
 * Robolectric tests of the mates feature of self-driving routes, run against a local Cloud server.
 * One test publishes a team on route 105 through the app's screens; a second account then finds it
 * in the route's list, comments on it and joins it, and the server's lists are checked. The other
 * two tests fill the server directly with cloud.post and check that a full page of 20 teams, and a
 * second page of comments, show on screen. openTheTeam, rows, pickDate and team are shared
 * helpers, and rows and pickDate are also used from other test classes.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.calender.CalenderItem;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.PublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherCommentRequest;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.SelfDrivingRoutesTest;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Mates: publish a team on a route, another user sees it in the list, comments on it and joins it. */
@RunWith(RobolectricTestRunner.class)
public class MateJobsTest {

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
    public void publishThenAnotherUserListsCommentsAndJoins() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        // The main screen is built as the app does after sign-in, before any route screen is
        // opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        // a route's 结伴 tab, with no team yet: 发布
        final FragmentActivity mine = Robolectric.buildActivity(SDRouteActivity.class, new Intent()
                .putExtra("ROUTEID", "105").putExtra("ROUTENAME", "沪杭西湖两日自驾")).setup().get();
        mine.findViewById(R.id.sd_route_title_mate).performClick();
        // The empty notice showing confirms the tab's first load returned no teams.
        assertTrue(Cloud.waitFor(Cloud.shown(mine, R.id.route_mate_empty_lay), 5000));
        mine.findViewById(R.id.sd_post_together).performClick();
        Intent request = shadowOf(mine).getNextStartedActivity();
        // The publish screen is started by the test from the intent the tab would have launched.
        final Activity publish = AppLauncher.start(request);
        pickDate(publish, R.id.sd_publish_team_start_date, "2027", "5", "1");
        pickDate(publish, R.id.sd_publish_team_end_date, "2027", "5", "7");
        publish.findViewById(R.id.sd_publish_team_publish).performClick();
        // Publishing with dates but no description is refused with the info-missing toast, and
        // nothing is sent.
        assertEquals(publish.getString(R.string.sd_publish_team_info_null), ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.sd_publish_team_info)).setText("五一自驾，求同行");
        publish.findViewById(R.id.sd_publish_team_publish).performClick();
        assertTrue("not published", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The publish screen finishing is the sign that the server accepted the team.
                return publish.isFinishing();
            }
        }, 5000));
        // back on the tab: the team is listed and the empty notice is gone
        shadowOf(mine).receiveResult(request, Activity.RESULT_OK, null);
        final ListView mineList = ((PullToRefreshListView) mine.findViewById(R.id.lv_together_list)).getRefreshableView();
        assertTrue("no team listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(mineList) == 1;
            }
        }, 5000));
        assertFalse(mine.findViewById(R.id.route_mate_empty_lay).isShown());

        // lina opens the route's mates page and sees the team
        Cloud.signIn("lina", "ln123456");
        final Activity detail = openTheTeam();

        EditText comment = (EditText) detail.findViewById(R.id.ed_commentary);
        comment.setText("同去");
        // The send action of the keyboard posts the comment; no button is tapped.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        final ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.lv_together_commentary_detail))
                .getRefreshableView();
        assertTrue("comment not listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One row besides the comments, as the paging test's 1 + 20 for 20 comments also
                // shows, so one comment gives 2.
                return rows(comments) == 2;
            }
        }, 5000));

        detail.findViewById(R.id.btn_together_detail).performClick();
        // Joining ends on the letter screen; the server's attended-team list below proves the join
        // was stored.
        Intent letter = AppLauncher.runUntilNextActivity(detail, 5000);
        assertNotNull("no letter screen after joining", letter);
        assertEquals(SDPrivateLetterActivity.class.getName(), letter.getComponent().getClassName());
        Team team = team(cloud.post("lina", "get_my_attend_team_list", null));
        assertEquals("五一自驾，求同行", team.getTeamInfo());
        assertEquals("李娜", team.getMemberList().get(0).getNickName());
        // The comment count comes back as a string, and the joiner is the first member listed.
        assertEquals("1", team.getCommentCount());
    }

    @Test
    public void aPublishersFullPageOfTeamsIsListedOnTheirPage() throws Exception {
        // Twenty teams, one full page, all published by the second account straight to the server.
        for (int i = 1; i <= 20; i++) {
            PublishTeamRequest team = new PublishTeamRequest();
            team.setRouteId("105");
            team.setStartTime("20270501000000");
            team.setEndTime("20270503235959");
            team.setTeamInfo("李娜发起：第" + i + "次自驾");
            Location location = new Location();
            location.setAddress("上海市黄浦区中山东一路");
            team.setLocation(location);
            cloud.post("lina", "add_team", team);
        }
        Cloud.signIn("zhangwei", "zw123456");
        final Activity lina = Robolectric.buildActivity(MemberUserInfoShowActivity.class, new Intent()
                .putExtra("userInfo", (Parcelable) new UserInfo("2", "李娜", "2"))).setup().get();
        final ListView list = (ListView) lina.findViewById(R.id.lv_sd_my_publish_team);
        assertTrue("teams not listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 20 && list.isShown();
            }
        }, 5000));
        assertFalse(lina.findViewById(R.id.lv_sd_my_publish_team_loading_layout).isShown());
    }

    @Test
    public void pulledUpTheNextPageOfCommentsFollowsOnce() throws Exception {
        PublishTeamRequest request = new PublishTeamRequest();
        request.setRouteId("105");
        request.setStartTime("20270501000000");
        request.setEndTime("20270503235959");
        request.setTeamInfo("周末去西湖");
        Location location = new Location();
        location.setAddress("上海市黄浦区中山东一路");
        request.setLocation(location);
        cloud.post("lina", "add_team", request);
        // The new team is the only one the account has published, so team() reads its id from the
        // first entry.
        String teamId = team(cloud.post("lina", "get_my_publish_team_list", null)).getTeamId();
        // a page (20) and one more; the first a second older than the rest (the cloud pages by comment time)
        for (int i = 1; i <= 21; i++) {
            TogetherCommentRequest comment = new TogetherCommentRequest();
            comment.setTeamId(teamId);
            comment.setCommentFlg("0");
            comment.setCommentInfo("第" + i + "条");
            cloud.post("zhangwei", "add_team_comment", comment);
            // Only after the first comment does the loop wait 1100 ms, so that comment is more
            // than a second older than comments 2 to 21.
            Thread.sleep(i == 1 ? 1100 : 0);
        }
        Cloud.signIn("zhangwei", "zw123456");
        Activity detail = openTheTeam();
        PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.lv_together_commentary_detail);
        final ListView comments = pull.getRefreshableView();
        assertTrue("first page not listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first load shows 20 comments plus the one extra row.
                return rows(comments) == 1 + 20;
            }
        }, 5000));

        // Pulling up asks the server for the next page of comments.
        SelfDrivingRoutesTest.pullUp(pull, true);
        assertTrue("next page not listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(comments) > 1 + 20;
            }
        }, 5000));
        // Waiting for growth and then requiring exactly 22 rows means the extra page was added
        // once, not twice; the oldest comment, "第1条", must be among them.
        assertEquals(1 + 21, rows(comments));
        assertTrue(Cloud.texts(comments).contains("第1条"));
    }

    /** Opens the mates page of route 105 and, once its one team is listed, the team's detail. */
    private static Activity openTheTeam() {
        // is_to_mate opens the route screen straight on its mates tab.
        FragmentActivity route = Robolectric.buildActivity(SDRouteActivity.class, new Intent()
                .putExtra("ROUTEID", "105").putExtra("is_to_mate", true)).setup().get();
        final ListView list = ((PullToRefreshListView) route.findViewById(R.id.lv_together_list)).getRefreshableView();
        assertTrue("no team listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 1;
            }
        }, 5000));
        // Click positions count header views, so position 1 is the team's row when the list has
        // one header.
        list.performItemClick(null, 1, 0);
        return AppLauncher.start(shadowOf(route).getNextStartedActivity());
    }

    /** Rows of the list without its header and footer views. */
    static int rows(ListView list) {
        // Example: a count of 4 with 1 header and 1 footer gives 2; a list with no adapter yet
        // gives 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the date field and gives back the day the calendar screen would. */
    static void pickDate(Activity activity, int field, String year, String month, String day) {
        // The tap starts the calendar screen; its intent is taken and answered with a CalenderItem
        // holding the year, month and day as strings.
        activity.findViewById(field).performClick();
        CalenderItem item = new CalenderItem();
        item.year = year;
        item.month = month;
        item.dayOfMonth = day;
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CalenderItem", item));
    }

    @SuppressWarnings("unchecked")
    static Team team(String response) throws Exception {
        // Reads body.teamList from the response and re-serialises its first entry into a Team; an
        // empty or missing list throws.
        Map<String, Object> body = (Map<String, Object>) JsonUtils.fromJson(response, Map.class).get("body");
        return JsonUtils.fromJson(JsonUtils.toJson(((java.util.List<Object>) body.get("teamList")).get(0)), Team.class);
    }
}
