/*
 * Checks that a group chat pushed from another account while the app is in the background raises a
 * notification, shows up in the messages tab and opens the group's chat. The cloud stub is first
 * driven directly: one account creates a group containing member "1", names it and later posts the
 * chat. The test user signs in and the main activity is built. PushedLetterTest.onTop then puts
 * the launcher's component on top, and only after that is the message service started. Each later
 * check uses Cloud.waitFor, which keeps polling a condition until it holds or 5000 ms pass,
 * because the push and the list refresh arrive asynchronously.
 */
package cn.sh.changxing.mobile.mijia.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.group.SDGroupChatActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CreateGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendGroupChatRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SetGroupNameRequest;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushed messages: a group chat another member writes while the app is in the background shows as a
 * notification and as the group's row in the messages tab, which opens the group's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushedGroupChatTest {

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
    public void groupChatFromAnotherMemberIsNotifiedListedAndOpensTheGroup() throws Exception {
        CreateGroupRequest create = new CreateGroupRequest();
        MemberId me = new MemberId();
        me.setMemberId("1");
        create.setMemberList(Collections.singletonList(me));
        // The (?s) flag lets the dots span line breaks, so the whole answer is replaced by the
        // captured id: an answer of {"groupId":"g7"} yields "g7". If the pattern does not match,
        // replaceFirst returns the answer text unchanged.
        String groupId = cloud.post("lina", "create_group", create).replaceFirst("(?s).*\"groupId\":\"([^\"]+)\".*", "$1");
        SetGroupNameRequest name = new SetGroupNameRequest();
        name.setGroupId(groupId);
        name.setGroupName("周末车友");
        cloud.post("lina", "set_group_name", name);
        Cloud.signIn("zhangwei", "zw123456");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PushedLetterTest.onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        cloud.startMessageService();

        SendGroupChatRequest chat = new SendGroupChatRequest();
        chat.setGroupId(groupId);
        // The chat content is taken from PushedLetterTest.letter, so the group chat carries the
        // same chat-info shape as a pushed letter; the empty first argument is passed as it is.
        chat.setChatInfo(PushedLetterTest.letter("", "八点出发").getChatInfo());
        cloud.post("lina", "send_group_chat", chat);
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getContentText is a CharSequence, so String.valueOf turns it into a comparable
                // string; a missing text becomes "null" and simply does not match.
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    if ("八点出发".equals(String.valueOf(shadowOf(notification).getContentText()))) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000));

        main.findViewById(R.id.ac_main_tab_message).performClick();
        // The anonymous Callable can only capture a final local variable, and main is not declared
        // final, so it is copied here.
        final FragmentActivity home = main;
        assertTrue("not in the messages tab", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView rows = (ListView) home.findViewById(R.id.lv_message);
                // The list may not exist until the messages fragment has been inflated, so a null
                // view counts as "not yet" rather than failing.
                return rows != null && Cloud.texts(rows).contains("八点出发");
            }
        }, 5000));
        ListView rows = (ListView) main.findViewById(R.id.lv_message);
        assertTrue(Cloud.texts(rows).toString(), Cloud.texts(rows).contains("周末车友"));
        // Position 0 is the first row of the list.
        rows.performItemClick(null, 0, 0);
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(SDGroupChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(groupId, group.getStringExtra("groupId"));
    }
}
