/*
 * Exercises group chat end to end under Robolectric against a Cloud stub that is started before
 * each test and stopped after it. The first test builds a group from zhangwei's letter page with a
 * friend picked on the member page, and sends a message each way. It then removes, re-adds,
 * renames, hands over and exits the group from the group's page, checking each change through what
 * lina's account reads from the stub. The second test has lina create the group over the stub,
 * opens its chat as zhangwei, and feeds a camera result so the photo row in the chat history
 * reaches the success status. Small helpers deliver picker results, press the latest confirmation
 * dialog and poll for up to 5000 ms until a condition holds.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDPrivateLetterActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CreateGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendGroupChatRequest;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MessageEntity;
import cn.sh.changxing.mobile.mijia.message.service.PushedLetterTest;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoType;
import cn.sh.changxing.mobile.mijia.view.entity.together.SendStatus;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Groups: create one from a letter's member page, chat in it both ways, then manage it from its page. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Stub server for the whole test: setUp starts a new one and tearDown stops it, and every
     * cloud.post and the app's own requests go through it.
     */
    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        // start() returns the instance itself, which is why its result can be assigned straight to
        // the field.
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test even when an assertion failed, so the stub's server is stopped
        // before the next test starts a new one.
        cloud.stop();
    }

    @Test
    public void createChatAddRemoveRenameHandOverAndExit() throws Exception {
        // lina and wangfang have written to zhangwei: they are his friends
        cloud.post("lina", "send_private_chat", PushedLetterTest.letter("1", "你好"));
        cloud.post("wangfang", "send_private_chat", PushedLetterTest.letter("1", "你好"));
        // Sign-in comes after the two letters are posted, so the account that signs in is the one
        // those letters went to.
        Cloud.signIn("zhangwei", "zw123456");
        // The main screen is set up and reported as the top component before the message service
        // starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        PushedLetterTest.onTop(new android.content.ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        cloud.startMessageService();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDPrivateLetterActivity.class)
                .putExtra("userInfo", (android.os.Parcelable) new UserInfo("2", "李娜", "1"));
        PushedLetterTest.onTop(intent.getComponent());
        Activity letters = Robolectric.buildActivity(SDPrivateLetterActivity.class, intent).setup().get();
        letters.findViewById(R.id.imb_letter_publisher_ico).performClick();
        // The publisher icon's click starts the member page; getNextStartedActivity returns that
        // intent and AppLauncher.start brings it up.
        Activity members = AppLauncher.start(shadowOf(letters).getNextStartedActivity());
        GridView grid = (GridView) members.findViewById(R.id.gv_userInfo_List);
        // The click at position 2 starts an activity whose result pick delivers next.
        grid.performItemClick(null, 2, 0);
        // the friend picker gives back wangfang
        pick(members, new MessageEntity("3", new UserInfo("3", "王芳", "1"), null, false));
        // Waits up to 5000 ms for the member page to start its next activity, which must be the
        // group chat carrying the new group's id.
        Intent chatIntent = AppLauncher.runUntilNextActivity(members, 5000);
        assertEquals(SDGroupChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        String groupId = chatIntent.getStringExtra("groupId");
        PushedLetterTest.onTop(chatIntent.getComponent());
        FragmentActivity chat = (FragmentActivity) AppLauncher.start(chatIntent);

        EditText text = (EditText) chat.findViewById(R.id.ed_group_letter);
        text.setText("大家好");
        // IME_ACTION_SEND sends the typed text without a tap on a send button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForText(chat, "大家好");
        // The same request object later serves as the body of get_group_member, because it carries
        // the group id.
        SendGroupChatRequest answer = new SendGroupChatRequest();
        answer.setGroupId(groupId);
        answer.setChatInfo(PushedLetterTest.letter("", "一起出发").getChatInfo());
        cloud.post("wangfang", "send_group_chat", answer);
        waitForText(chat, "一起出发");
        // cloud.post returns the reply as text, so membership is checked by substring.
        assertTrue(cloud.post("lina", "get_group_member", answer).contains("王芳"));

        // the group's page: remove wangfang, add her back, rename, hand over to a member, exit
        chat.findViewById(R.id.imb_group_letter_publisher_ico).performClick();
        final Activity manage = AppLauncher.start(shadowOf(chat).getNextStartedActivity());
        final GridView cells = (GridView) manage.findViewById(R.id.gv_group_userInfo_List);
        // The last cell opens a picker; the member picked there leaves the group only after the
        // confirmation dialog is accepted.
        cells.performItemClick(null, cells.getCount() - 1, 0);
        pick(manage, new MessageEntity("3", new UserInfo("3", "王芳", "1"), null, false));
        confirm();
        waitForCloud("lina", "get_group_member", answer, "王芳", false);
        // The cell before last opens a picker whose picked member is added back, with no dialog to
        // confirm.
        cells.performItemClick(null, cells.getCount() - 2, 0);
        pick(manage, new MessageEntity("3", new UserInfo("3", "王芳", "1"), null, false));
        waitForCloud("lina", "get_group_member", answer, "王芳", true);

        manage.findViewById(R.id.rl_set_group_name).performClick();
        final Activity name = AppLauncher.start(shadowOf(manage).getNextStartedActivity());
        ((EditText) name.findViewById(R.id.ed_set_group_name)).setText("五一车队");
        name.findViewById(R.id.btn_set_group_name_save).performClick();
        // get_group_list takes no body; the new name must show up in lina's list.
        waitForCloud("lina", "get_group_list", null, "五一车队", true);

        manage.findViewById(R.id.rl_set_group_owner).performClick();
        Activity owner = AppLauncher.start(shadowOf(manage).getNextStartedActivity());
        ListView others = (ListView) owner.findViewById(R.id.lv_select_group_owner);
        // The first row of the candidate list is chosen as the new owner before confirming.
        others.performItemClick(null, 0, 0);
        owner.findViewById(R.id.btn_changer_group_owner_confirm).performClick();
        confirm();
        // Passes once lina's group list no longer names member "1" as the group's owner.
        waitForCloud("lina", "get_group_list", null, "\"groupOwnerID\":\"1\"", false);

        manage.findViewById(R.id.btn_group_delete_exit).performClick();
        confirm();
        // After the exit, zhangwei's nickname must be gone from the member list that lina reads.
        waitForCloud("lina", "get_group_member", answer, "张伟", false);
    }

    @Test
    public void aPhotoTakenInTheChatIsUploadedAndMarkedSent() throws Exception {
        // lina makes a group with zhangwei
        CreateGroupRequest create = new CreateGroupRequest();
        MemberId zhangwei = new MemberId();
        zhangwei.setMemberId("1");
        create.setMemberList(Collections.singletonList(zhangwei));
        // The group id is captured from the JSON reply of create_group; find() must succeed before
        // group(1) is read.
        Matcher created = Pattern.compile("\"groupId\":\"([^\"]+)\"").matcher(cloud.post("lina", "create_group", create));
        assertTrue(created.find());
        final String groupId = created.group(1);
        // zhangwei signs in only after lina has made the group, so it already exists when its chat
        // opens.
        Cloud.signIn("zhangwei", "zw123456");
        FragmentActivity chat = (FragmentActivity) AppLauncher.start(
                new Intent(RuntimeEnvironment.getApplication(), SDGroupChatActivity.class).putExtra("groupId", groupId));
        final TextView title = (TextView) chat.findViewById(R.id.txt_group_letter_publisher);
        // A non-empty title is taken as the sign that the group's data has loaded.
        assertTrue("group not loaded", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().length() > 0;
            }
        }, 5000));

        // the camera writes its picture where the app asks it to
        chat.findViewById(R.id.btn_group_private_letter_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        // The camera intent carries the output Uri in EXTRA_OUTPUT; the test writes the picture to
        // that path itself, as a camera app would.
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 64 by 48 bitmap filled with one colour, compressed as JPEG at quality 90, makes a
        // small valid picture file.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the app has to take the picture from the output
        // path it asked for.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // uploaded and sent to the group: its row is marked sent
        final ChatInfoHistoryDBAdapter history = new ChatInfoHistoryDBAdapter(chat);
        assertTrue("photo not sent", Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatInfoHistoryEntity row : history.selectAllChatInfo(groupId)) {
                    // Row fields are compared with the string form of the enum values, so a photo
                    // row counts only once its send status is SUCCESS.
                    if (String.valueOf(ChatInfoType.CHAT_TYPE_PHOTO.value()).equals(row.getChatType())
                            && String.valueOf(SendStatus.SUCCESS.value()).equals(row.getSendStatus())) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000));
    }

    /** Gives back what the friend picker returns. */
    private static void pick(Activity activity, MessageEntity picked) {
        // The result goes to the activity most recently started; the list is cast to Serializable
        // so putExtra takes the Serializable overload under the key "user_list".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("user_list", (Serializable) new ArrayList<MessageEntity>(
                        Collections.singletonList(picked))));
    }

    /**
     * Presses confirm on the most recent dialog, so it must follow the click that opens that
     * dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim_no_title_confirm).performClick();
    }

    /** Waits until what another member's app reads from the route holds (or no longer holds) the text. */
    private void waitForCloud(final String user, final String path, final Object body, final String text,
            final boolean holds) {
        // The failure message says which way the check failed; each poll posts again until
        // contains(text) equals holds or 5000 ms pass.
        assertTrue(path + (holds ? " lacks " : " still holds ") + text, Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return cloud.post(user, path, body).contains(text) == holds;
            }
        }, 5000));
    }

    /**
     * Polls the chat list's visible texts, as collected by Cloud.texts, until the text appears or
     * 5000 ms pass.
     */
    private static void waitForText(FragmentActivity chat, final String text) {
        final ListView list = (ListView) chat.findViewById(R.id.lv_group_letter);
        assertTrue("not shown: " + text, Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.texts(list).contains(text);
            }
        }, 5000));
    }
}
