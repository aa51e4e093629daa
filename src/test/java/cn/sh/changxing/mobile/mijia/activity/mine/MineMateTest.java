/*
 * Seeds a local Cloud server with teams posted directly by two users. It then opens the
 * released-mates and joined-mates screens as the first user and checks which team texts each list
 * shows. In the first test the first user joins the other user's team, so that team must appear
 * only in the joined list, and the user's own team only in the released list. assertListed polls
 * the pull-to-refresh list until the expected text appears and then checks that the other text is
 * absent. team builds the request that every post starts from.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.request.AddUserToTogetherListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.PublishTeamRequest;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mine: the mates I released and those I joined, each in its own list. */
@RunWith(RobolectricTestRunner.class)
public class MineMateTest {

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
    public void releasedAndJoinedMatesAreListed() throws Exception {
        cloud.post("zhangwei", "add_team", team("张伟发起：周末去千岛湖"));
        cloud.post("lina", "add_team", team("李娜发起：国庆自驾西藏"));
        AddUserToTogetherListRequest join = new AddUserToTogetherListRequest();
        // The id comes from the second user's own published-team list, so it is the team that user
        // posted just above.
        join.setTeamId(teamId(cloud.post("lina", "get_my_publish_team_list", null)));
        cloud.post("zhangwei", "add_team_member", join);
        Cloud.signIn("zhangwei", "zw123456");

        Activity released = Robolectric.buildActivity(MineReleaseMateActivity.class).setup().get();
        assertListed(released, R.id.mine_release_mate_list, "张伟发起：周末去千岛湖", "李娜发起：国庆自驾西藏");
        Activity joined = Robolectric.buildActivity(MineJoinMateActivity.class).setup().get();
        assertListed(joined, R.id.mine_join_mate_list, "李娜发起：国庆自驾西藏", "张伟发起：周末去千岛湖");
    }

    @Test
    public void aReleasedMateShowsItsAddressAsWritten() throws Exception {
        PublishTeamRequest request = team("张伟发起：周末去崇明岛");
        request.getLocation().setAddress("上海市崇明区陈家镇100%生态园");
        cloud.post("zhangwei", "add_team", request);
        Cloud.signIn("zhangwei", "zw123456");

        Activity released = Robolectric.buildActivity(MineReleaseMateActivity.class).setup().get();
        // The address must be shown with its percent sign as written, and it must replace the
        // default address that team sets rather than appear next to it.
        assertListed(released, R.id.mine_release_mate_list, "上海市崇明区陈家镇100%生态园", "上海市黄浦区中山东一路");
    }

    private static void assertListed(Activity activity, int id, final String shown, String notShown) {
        final ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        assertTrue("not listed: " + shown, Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.texts(list).contains(shown);
            }
        }, 5000));
        // Absence is checked once, right after the expected text has appeared.
        assertTrue(!Cloud.texts(list).contains(notShown));
    }

    private static PublishTeamRequest team(String info) {
        PublishTeamRequest request = new PublishTeamRequest();
        request.setRouteId("r1");
        request.setStartTime("20270501000000");
        request.setEndTime("20270503235959");
        request.setTeamInfo(info);
        Location location = new Location();
        location.setAddress("上海市黄浦区中山东一路");
        request.setLocation(location);
        return request;
    }

    private static String teamId(String response) {
        // The greedy leading .* makes this capture the last teamId in the response. For example,
        // text holding teamId a and then teamId b yields b. A response with no match comes back
        // unchanged.
        return response.replaceFirst("(?s).*\"teamId\":\"([^\"]+)\".*", "$1");
    }
}
