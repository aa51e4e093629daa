/*
 * Runs the app's message flow under Robolectric against a local cloud that is started before each
 * test and stopped after it. Signing in lets the message service open a push channel keyed by the
 * account token. Letters posted to the cloud then become a notification and rows in the messages
 * tab, and those rows open the chat, notice and car-message screens. Asynchronous steps are
 * awaited with Cloud.waitFor, which polls under a time limit.
 */
package cn.sh.changxing.mobile.mijia.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.message.MyCarMessageActivity;
import cn.sh.changxing.mobile.mijia.activity.message.SystemMessageActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.activity.share.ShareToFriendsTest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendPrivateLetterRequest;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoSession;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Pushed messages: a letter another user writes while the app is in the background arrives on the
 * channel the app's service opens once signed in, shows as a notification and in the messages tab,
 * and the row opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushedLetterTest {

    /**
     * Started in setUp and stopped in tearDown for every test. Tests reach into its push and tsp
     * parts to check the channel and the requests the app made.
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
    public void letterFromAnotherUserIsNotifiedListedAndOpensItsChat() throws Exception {
        // the app starts its message service at its start, and opens the channel once signed in
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the service start that MainActivity asks for and does not
        // create the service. So the recorded intent is taken from the shadow application and the
        // service is run by hand; without this no channel would open.
        Robolectric.buildService(ReceiveSocketMessageService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Signing in only after the service runs checks that the channel opens on sign-in. The
        // token read next is the key the push side reports the channel under.
        Cloud.signIn("zhangwei", "zw123456");
        final String token = new LoginDataAdapter(main).getAccountToken();
        // Polls for up to 10000 ms; if the result is still false, the test fails with "no
        // channel".
        assertTrue("no channel", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.push.isConnected(token);
            }
        }, 10000));
        // the app is in the background: another app's screen is on top
        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));

        // The letter is posted as the other user and addressed to user id "1" through the cloud's
        // send_private_chat path.
        cloud.post("lina", "send_private_chat", letter("1", "明天出发吗？"));
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // the car messages the cloud sends on connecting are notified too, under the same id
        assertTrue("no notification", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting on the text, not only on the count, matters here. A notification from
                // the connect-time car messages may already be present, and the letter replaces it
                // under the shared id, so get(0) ends up holding the letter.
                return shadowOf(notifications).size() > 0 && "明天出发吗？".equals(String.valueOf(
                        shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText()));
            }
        }, 5000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title must be the sender's display name, not the account name used to post.
        assertEquals("李娜", shadowOf(notification).getContentTitle().toString());
        assertEquals("明天出发吗？", shadowOf(notification).getContentText().toString());

        // The tab fills its list asynchronously, so rows are read only after a poll of up to 3000
        // ms finds a non-empty adapter.
        main.findViewById(R.id.ac_main_tab_message).performClick();
        final FragmentActivity home = main;
        assertTrue("not in the messages tab", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView rows = (ListView) home.findViewById(R.id.lv_message);
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }
        }, 3000));
        ListView rows = (ListView) main.findViewById(R.id.lv_message);
        assertTrue(Cloud.texts(rows).toString(), Cloud.texts(rows).contains("明天出发吗？"));
        // ShareToFriendsTest.row gives the position of the row showing that text; the view passed
        // is null and the id is 0.
        rows.performItemClick(null, ShareToFriendsTest.row(rows, "明天出发吗？"), 0);
        // The click only records the intent in the shadow. AppLauncher.start then builds the chat
        // screen from it, so its letter list can be checked.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SDPrivateLetterActivity.class.getName(), chat.getComponent().getClassName());
        FragmentActivity letters = (FragmentActivity) AppLauncher.start(chat);
        ListView list = (ListView) letters.findViewById(R.id.lv_letter);
        assertTrue(Cloud.texts(list).toString(), Cloud.texts(list).contains("明天出发吗？"));
    }

    @Test
    public void platformNoticesAndCarMessagesAreListedAndOpenTheirScreens() throws Exception {
        // Here the user signs in before MainActivity is built, and onTop makes the app's own
        // screen the top task.
        Cloud.signIn("zhangwei", "zw123456");
        final FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        onTop(main.getComponentName());
        // Runs the message service for the signed-in user, which the first test did by hand.
        cloud.startMessageService();
        main.findViewById(R.id.ac_main_tab_message).performClick();
        // Rows are matched by their titles from the app's resources, so the check follows whatever
        // those strings hold.
        final String system = main.getString(R.string.title_message_system_message_share);
        final String car = main.getString(R.string.title_message_my_car_share);
        assertTrue("not listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView rows = (ListView) main.findViewById(R.id.lv_message);
                return rows != null && Cloud.texts(rows).containsAll(Arrays.asList(system, car));
            }
        }, 5000));
        ListView rows = (ListView) main.findViewById(R.id.lv_message);

        rows.performItemClick(null, ShareToFriendsTest.row(rows, system), 0);
        // Each row click records an intent, and AppLauncher.start turns it into the screen whose
        // list texts are then read.
        Activity notices = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        List<String> texts = Cloud.texts((ListView) notices.findViewById(R.id.lv_system_message));
        assertTrue(texts.toString(), texts.contains("冬季行车请注意检查轮胎气压和防冻液，雨雪天气请减速慢行。"));

        // a violation warning for the bound car, and its bill of last month
        rows.performItemClick(null, ShareToFriendsTest.row(rows, car), 0);
        Activity cars = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        texts = Cloud.texts((ListView) cars.findViewById(R.id.lv_message));
        // The bill text names last month. Calendar.MONTH is zero-based, so +1 gives the month
        // number: a run in January gives MONTH 11 after add(-1), and the expected text names month
        // 12.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("违章提醒", "您的爱车有2条新违章记录", "账单提醒",
                "您的爱车" + (last.get(Calendar.MONTH) + 1) + "月账单已出")));
    }

    @Test
    public void letterArrivingWhileNoTaskOfTheAppRunsIsListed() throws Exception {
        // the task list the service reads is empty
        Cloud.signIn("zhangwei", "zw123456");
        final FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The controller is kept so the service can be destroyed at the end of the test.
        ServiceController<ReceiveSocketMessageService> service = Robolectric.buildService(ReceiveSocketMessageService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

        // Nothing waits for the channel before posting, so the 10000 ms poll below has to cover
        // both the connection and the delivery.
        cloud.post("lina", "send_private_chat", letter("1", "明天出发吗？"));
        main.findViewById(R.id.ac_main_tab_message).performClick();
        assertTrue("not listed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView rows = (ListView) main.findViewById(R.id.lv_message);
                return rows != null && Cloud.texts(rows).contains("明天出发吗？");
            }
        }, 10000));
        // stopped, its channel does not take the next test's messages
        service.destroy();
    }

    @Test
    public void messageScreensShowTheirListOnceWhenRecreated() {
        Cloud.signIn("zhangwei", "zw123456");
        // a rotation recreates the screen from its saved state
        Activity notices = Robolectric.buildActivity(SystemMessageActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) notices.findViewById(R.id.ll_system_message)).getChildCount());
        Activity cars = Robolectric.buildActivity(MyCarMessageActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) cars.findViewById(R.id.ll_my_car_message)).getChildCount());
    }

    @Test
    public void infoOfAnUnknownSenderIsAskedForOnceMoreOnly() {
        Cloud.signIn("zhangwei", "zw123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        cloud.startMessageService();
        // a letter from a sender the cloud does not know: it refuses their info
        cloud.tsp.pushTo(cloud.tsp.findUser("zhangwei"), "{\"commandType\":24,\"promoter\":\"99\",\"msgType\":\"1\","
                + "\"msgContent\":\"你好\",\"time\":\"" + FileUtils.getCurrentTime() + "\"}");
        // The path is the value of the app's own url string. TspServer records each request path
        // in requested with its leading slashes trimmed, so the two compare equal.
        final String path = RuntimeEnvironment.getApplication().getString(R.string.url_get_user_info_by_user_id);
        assertTrue("not asked", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.tsp.requested.contains(path);
            }
        }, 5000));
        // asked again once, then no more
        Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 2000);
        assertEquals(2, Collections.frequency(cloud.tsp.requested, path));
    }

    @Test
    public void unreadSessionsAreTheSignedInUsers() {
        // lina and zhangwei share the phone: each has an unread letter in the shared table
        Cloud.signIn("lina", "ln123456");
        unread("1", "周六见");
        Cloud.signIn("zhangwei", "zw123456");
        unread("2", "明天出发吗？");
        // Both rows are in the one table; with the second user signed in, the query must return
        // only that user's session.
        List<ChatInfoSession> sessions = new ChatInfoSessionDBAdapter(RuntimeEnvironment.getApplication())
                .selectAllUnReaderChatInfoSession();
        assertEquals(1, sessions.size());
        assertEquals("明天出发吗？", sessions.get(0).getChatContent());
    }

    /** Keeps an unread session with the user, as the service does for a pushed letter. */
    private static void unread(String threadId, String text) {
        // Only thread id, read flag and text are set. The flag is the CHAT_UNREAD value as a
        // string, so the session is stored as unread.
        ChatInfoHistoryEntity letter = new ChatInfoHistoryEntity();
        letter.setThreadId(threadId);
        letter.setReadFlag(String.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()));
        letter.setChatContent(text);
        new ChatInfoSessionDBAdapter(RuntimeEnvironment.getApplication()).updateChatInfoSession(letter);
    }

    /** The screen on top of the task list the service reads (the host keeps none of its own). */
    public static void onTop(ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Each call replaces the task list with this single entry, so the given screen is the only
        // and top one.
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /**
     * Builds the body of a send_private_chat request: chat type "1", the text and the current time
     * from FileUtils, addressed to user id to.
     */
    public static SendPrivateLetterRequest letter(String to, String text) {
        ChatInfo chat = new ChatInfo();
        chat.setChatType("1");
        chat.setChatContent(text);
        chat.setChatTime(FileUtils.getCurrentTime());
        SendPrivateLetterRequest request = new SendPrivateLetterRequest();
        request.setUserId(to);
        request.setChatInfo(chat);
        return request;
    }
}
