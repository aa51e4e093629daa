package cn.sh.changxing.mobile.mijia.activity.selfdriving.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendGroupChatRequest;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.message.service.PushedLetterTest;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Groups: create one from a letter's member page, chat in it both ways, rename it. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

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
    public void createChatAndRename() throws Exception {
        // lina and wangfang have written to zhangwei: they are his friends
        cloud.post("lina", "send_private_chat", PushedLetterTest.letter("1", "你好"));
        cloud.post("wangfang", "send_private_chat", PushedLetterTest.letter("1", "你好"));
        Cloud.signIn("zhangwei", "zw123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        PushedLetterTest.onTop(new android.content.ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        cloud.startMessageService();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDPrivateLetterActivity.class)
                .putExtra("userInfo", (android.os.Parcelable) new UserInfo("2", "李娜", "1"));
        PushedLetterTest.onTop(intent.getComponent());
        Activity letters = Robolectric.buildActivity(SDPrivateLetterActivity.class, intent).setup().get();
        letters.findViewById(R.id.imb_letter_publisher_ico).performClick();
        Activity members = AppLauncher.start(shadowOf(letters).getNextStartedActivity());
        GridView grid = (GridView) members.findViewById(R.id.gv_userInfo_List);
        grid.performItemClick(null, 2, 0);
        // the friend picker gives back wangfang
        MessageEntity picked = new MessageEntity("3", new UserInfo("3", "王芳", "1"), null, false);
        shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("user_list", (Serializable) new ArrayList<MessageEntity>(
                        Collections.singletonList(picked))));
        Intent chatIntent = AppLauncher.runUntilNextActivity(members, 5000);
        assertEquals(SDGroupChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        String groupId = chatIntent.getStringExtra("groupId");
        PushedLetterTest.onTop(chatIntent.getComponent());
        FragmentActivity chat = (FragmentActivity) AppLauncher.start(chatIntent);

        EditText text = (EditText) chat.findViewById(R.id.ed_group_letter);
        text.setText("大家好");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForText(chat, "大家好");
        SendGroupChatRequest answer = new SendGroupChatRequest();
        answer.setGroupId(groupId);
        answer.setChatInfo(PushedLetterTest.letter("", "一起出发").getChatInfo());
        cloud.post("wangfang", "send_group_chat", answer);
        waitForText(chat, "一起出发");
        assertTrue(cloud.post("lina", "get_group_member", answer).contains("王芳"));

        GroupInfo group = new GroupInfo();
        group.setGroupId(groupId);
        final Activity name = Robolectric.buildActivity(SDSetGroupNameActivity.class,
                new Intent().putExtra("groupInfo", (android.os.Parcelable) group)).setup().get();
        ((EditText) name.findViewById(R.id.ed_set_group_name)).setText("五一车队");
        name.findViewById(R.id.btn_set_group_name_save).performClick();
        assertTrue("not renamed", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.isFinishing();
            }
        }, 5000));
        assertTrue(cloud.post("lina", "get_group_list", null).contains("五一车队"));
    }

    private static void waitForText(FragmentActivity chat, final String text) {
        final ListView list = (ListView) chat.findViewById(R.id.lv_group_letter);
        assertTrue("not shown: " + text, Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.texts(list).contains(text);
            }
        }, 5000));
    }
}
