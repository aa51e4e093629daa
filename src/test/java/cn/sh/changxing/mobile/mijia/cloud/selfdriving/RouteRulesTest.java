/*
 * Checks the route list, nearby route, opinion and upvote requests against a local Cloud through
 * the app's own classes. Every listener appends exactly one entry to answers, whether for success
 * or failure. answer waits up to 5000 ms for the first entry and removes it, so results are used
 * in the order the requests were sent. The first test runs signed out; the second signs in, and
 * tearDown clears the stored account so it does not carry into the next test.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetNearbyRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionUpvoteReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RecentlyRouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the route jobs rest on: lists page and filter as asked, nearby is near, opinions refuse what is wrong. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    private Cloud cloud;
    /** The answer of the last request: a list of names, or the result code of a refusal ("0" for a success). */
    private final List<Object> answers = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the sign-in the opinion test made before the cloud stops.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
        cloud.stop();
    }

    @Test
    public void routeListsPageAndFilterAsAskedAndNearbyIsNearTheCarsPosition() {
        GetRouteList list = new GetRouteList();
        list.setReqResultListener(new GetRouteList.OnGetRoutesListener() {
            public void onGetRouteListSuccess(GetRouteListResBodyEntity body) {
                List<String> names = new ArrayList<String>();
                for (RouteEntity route : body.getRouteList()) {
                    names.add(route.getRouteName());
                }
                // The entry is "total [names]"; the total counts every match while the names cover
                // only the page returned.
                answers.add(body.getTotal() + " " + names);
            }

            public void onGetRouteListFail(ResponseHead head) {
                // A null head is recorded as null, so a failure without a head still ends the
                // wait.
                answers.add(head == null ? null : head.getResCode());
            }
        });
        GetRouteListReqBodyEntity request = new GetRouteListReqBodyEntity();
        request.setPageSize("2");
        // Page 3 of size 2: the total stays 12 while only two names come back.
        request.setPageIndex("3");
        list.startGetRouteList(request);
        assertEquals("12 [沪杭西湖两日自驾, 苏州园林一日游]", answer());
        request.setPageIndex("1");
        // The same request object is reused with page size 2 still set, so the duration filter
        // 2..3 reports a total of 3 but lists two names.
        request.setRouteDurationMin("2");
        request.setRouteDurationMax("3");
        list.startGetRouteList(request);
        assertEquals("3 [浦东科技馆世纪公园周末游, 北京皇城三日游]", answer());
        // A non-numeric maximum is refused with result code "2".
        request.setRouteDurationMax("x");
        list.startGetRouteList(request);
        assertEquals("2", answer());

        GetNearbyRouteList nearby = new GetNearbyRouteList();
        nearby.setReqResultListener(new GetNearbyRouteList.OnGetNearbyRoutesListener() {
            public void onGetNearbyRouteListSuccess(GetRecentlyRouteListResBodyEntity body) {
                List<String> names = new ArrayList<String>();
                for (RecentlyRouteEntity route : body.getRouteList()) {
                    names.add(route.getRouteName());
                }
                answers.add(names.toString());
            }

            public void onGetNearbyRouteListFail(ResponseHead head) {
                answers.add(head == null ? null : head.getResCode());
            }
        });
        GetNearbyRouteListReqBodyEntity position = new GetNearbyRouteListReqBodyEntity();
        // Each position (latitude, longitude) lies next to only one route, so the answer lists
        // that route alone.
        position.setPosition(location("30.2590", "120.1500"));
        nearby.startGetRecentlyRouteList(position);
        assertEquals("[沪杭西湖两日自驾]", answer());
        position.setPosition(location("39.9087", "116.3975"));
        nearby.startGetRecentlyRouteList(position);
        assertEquals("[北京皇城三日游]", answer());
    }

    @Test
    public void anEmptyOpinionAndASecondUpvoteAreRefused() {
        Cloud.signIn("zhangwei", "zw123456");
        ReleaseOpinion release = new ReleaseOpinion();
        release.setReqResultListener(new ReleaseOpinion.OnReleaseOpinionListListener() {
            public void onReleaseOpinionListSuccess(ReleaseOpinionResBodyEntity body) {
                answers.add("0");
            }

            public void onReleaseOpinionListFail(ResponseHead head) {
                // Failures here record "code message", so the assertions check both parts.
                answers.add(head == null ? null : head.getResCode() + " " + head.getResMessage());
            }
        });
        ReleaseOpinionReqBodyEntity opinion = new ReleaseOpinionReqBodyEntity();
        opinion.setRouteId("101");
        // Text of a single space and no images counts as empty.
        opinion.setOpinionInfo(" ");
        opinion.setImageIdList(new ArrayList<String>());
        release.startReleaseOpinion(opinion);
        assertEquals("2 请输入内容或添加图片", answer());
        opinion.setOpinionInfo("好");
        // Valid text for an unknown route id gets the same code 2 with a different message.
        opinion.setRouteId("999");
        release.startReleaseOpinion(opinion);
        assertEquals("2 没有该路线", answer());

        OpinionUpvote upvote = new OpinionUpvote();
        upvote.setReqResultListener(new OpinionUpvote.OnOpinionUpvoteListener() {
            public void onOpinionUpvoteSuccess(int position, boolean isPraise) {
                answers.add("0");
            }

            public void onOpinionUpvoteFail(ResponseHead head) {
                answers.add(head == null ? null : head.getResCode());
            }
        });
        OpinionUpvoteReqBodyEntity praise = new OpinionUpvoteReqBodyEntity();
        praise.setOpinionId("201");
        praise.setPraiseFlg("1");
        // Flag "1" upvotes opinion 201; the first call succeeds and the repeat is refused with
        // code "1".
        upvote.start(0, praise, true);
        assertEquals("0", answer());
        upvote.start(0, praise, true);
        assertEquals("1", answer());
        // Flag "2" with false withdraws the upvote, which succeeds after the refused repeat.
        praise.setPraiseFlg("2");
        upvote.start(0, praise, false);
        assertEquals("0", answer());
    }

    /**
     * Removing the head entry keeps later answers for later calls, so a listener that answered
     * twice would shift every following assertion.
     */
    private Object answer() {
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        }, 5000));
        return answers.remove(0);
    }

    /**
     * Takes the latitude first and the longitude second, both as strings.
     */
    private static Location location(String lat, String lon) {
        Location location = new Location();
        location.setLat(lat);
        location.setLon(lon);
        return location;
    }
}
