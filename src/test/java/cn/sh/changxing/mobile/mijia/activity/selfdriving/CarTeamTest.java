/*
 * Robolectric tests of car team mode, run against a local Cloud server. The app is signed in as
 * one account; the other member is played by posting requests straight to the server with
 * cloud.post under the second account. The first test starts a team from the letter screen, has
 * the mate join and upload a position, finds the mate's marker on the team map by reading the
 * map's private overlay list, checks the status banner, and leaves. The second test replaces the
 * server's file download route to count how often a missing voice clip is requested. Each test
 * gets a fresh server.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CarTeamStateChangeRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MotorcadeModelUserStatusRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendPrivateLetterRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.UPLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.message.service.PushedLetterTest;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Car team mode: started from a mate's letter screen, the mate joins and shows at their position, its status, then leave. */
@RunWith(RobolectricTestRunner.class)
public class CarTeamTest {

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
    public void enterSeeTheMateAtTheirPositionAndLeave() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        // The main screen is built as after a real sign-in; together with onTop and
        // startMessageService, this opens the push channel the team screens depend on.
        Robolectric.buildActivity(MainActivity.class).setup();
        PushedLetterTest.onTop(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        cloud.startMessageService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDPrivateLetterActivity.class)
                .putExtra("userInfo", (android.os.Parcelable) new UserInfo("2", "李娜", "1"));
        PushedLetterTest.onTop(intent.getComponent());
        ActivityController<SDPrivateLetterActivity> screen = Robolectric.buildActivity(SDPrivateLetterActivity.class,
                intent).setup();
        Activity letters = screen.get();
        letters.findViewById(R.id.btn_private_letter_car_team).performClick();
        confirm();
        // Runs the looper until the letter screen starts another activity, for up to 3000 ms; that
        // activity must be the team screen.
        Intent next = AppLauncher.runUntilNextActivity(letters, 3000);
        assertEquals(SDTogetherCarTeamActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The quotes make the check match a whole JSON string value "12", not digits
                // inside other values.
                return status().contains("\"12\"");
            }
        }, 3000));

        // lina accepts and drives near People's Square
        CarTeamStateChangeRequest join = new CarTeamStateChangeRequest();
        join.setUesrType("0");
        join.setUesrId("1");
        // Posted as the mate, with user id "1" naming the signed-in account as the team to answer.
        join.setOperateType("2");
        cloud.post("lina", "enter_fleet_model", join);
        UPLoadRealTimePositionRequest position = new UPLoadRealTimePositionRequest();
        Location location = new Location();
        location.setLat("31.2304");
        location.setLon("121.4737");
        position.setRealTimePosition(location);
        // Each cloud.post returns the response body, so the join and the position are stored once
        // these calls return; the status check below therefore needs no wait.
        cloud.post("lina", "upload_pos", position);
        assertTrue(status().contains("\"1\""));

        PushedLetterTest.onTop(next.getComponent());
        final Activity team = AppLauncher.start(next);
        assertTrue("lina not on the map", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Object overlay : overlays(team)) {
                    // The marker's latitude and longitude are compared exactly with the doubles
                    // parsed from the uploaded strings "31.2304" and "121.4737", so the app must
                    // pass them through without rounding.
                    if (overlay instanceof Marker && ((Marker) overlay).getPosition().latitude == 31.2304
                            && ((Marker) overlay).getPosition().longitude == 121.4737) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000));

        // back on the letter screen: the car team's status
        screen.pause().resume();
        final TextView banner = (TextView) letters.findViewById(R.id.txt_car_mode);
        assertTrue("status not shown", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The banner must both be visible and read the exact in-mode text, including the
                // member count of 2.
                return banner.isShown() && "车队模式中（2人）".equals(banner.getText().toString());
            }
        }, 3000));

        team.findViewById(R.id.btn_sd_together_car_team_close).performClick();
        confirm();
        assertTrue("not left", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // After leaving, the mate's status view must show "11" in place of "12".
                return status().contains("\"11\"");
            }
        }, 3000));
    }

    @Test
    public void aVoiceClipMissingOnTheCloudIsAskedForTwiceAtMost() throws Exception {
        // the cloud has lost its files; it counts the asks for the clip
        final AtomicInteger asks = new AtomicInteger();
        // Counts only download requests whose body names voice404, but answers every download with
        // 404 and no body; a length of -1 means no response body.
        cloud.tsp.route("file/download", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // A horizon of 0 lets findWithinHorizon search the whole request body.
                if (new Scanner(exchange.getRequestBody(), "UTF-8").findWithinHorizon("voice404", 0) != null) {
                    asks.incrementAndGet();
                }
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        Cloud.signIn("zhangwei", "zw123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        cloud.startMessageService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDTogetherCarTeamActivity.class)
                .putExtra("publisherId", "2");
        PushedLetterTest.onTop(intent.getComponent());
        ActivityController<SDTogetherCarTeamActivity> team = Robolectric.buildActivity(
                SDTogetherCarTeamActivity.class, intent).setup();

        // lina talks in the car team: the clip is played as it comes
        SendPrivateLetterRequest clip = PushedLetterTest.letter("1", "voice404");
        clip.getChatInfo().setChatType("3");
        cloud.post("lina", "send_private_chat", clip);
        assertTrue("not asked for", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return asks.get() > 0;
            }
        }, 5000));
        // Expected to time out: its result is ignored, and it just allows 2 seconds for a third
        // request to appear.
        Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return asks.get() > 2;
            }
        }, 2000);
        team.pause().stop().destroy(); // its position poll stops
        // Exactly two requests: the clip is requested again after the first 404, but not more than
        // twice.
        assertEquals(2, asks.get());
    }

    /** lina's view of her car team with zhangwei. */
    private String status() throws Exception {
        MotorcadeModelUserStatusRequest request = new MotorcadeModelUserStatusRequest();
        request.setUserType("1");
        request.setUserId("1");
        return cloud.post("lina", "get_fleet_members_status", request);
    }

    private static void confirm() {
        // Taps confirm on the most recent dialog; fails with a NullPointerException if no dialog
        // was shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim_no_title_confirm).performClick();
    }

    /** What the map stand-in draws. */
    private static List<?> overlays(Activity team) throws Exception {
        BaiduMap map = ((MapView) team.findViewById(R.id.bmapView_sd_togher_car_team)).getMap();
        Field field = BaiduMap.class.getDeclaredField("mOverlays");
        field.setAccessible(true);
        return (List<?>) field.get(map);
    }
}
