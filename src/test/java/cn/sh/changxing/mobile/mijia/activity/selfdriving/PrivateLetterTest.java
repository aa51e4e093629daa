/*
 * Checks private letters end to end. One account writes a letter from the letter screen and an
 * answer is pushed to it from the server; the other account, signed in afterwards, finds the
 * letter waiting. The second test records a voice message by touching the talk button and writing
 * the recording file itself. The receiver then plays it, and the downloaded bytes are compared
 * with those sent. Each account switch signs in and builds the main screen, and where letters must
 * arrive it starts the message service before the letter screen is opened.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.message.service.PushedLetterTest;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Private letters: write to a member, see the letter and their answer; the member reads it when they connect. */
@RunWith(RobolectricTestRunner.class)
public class PrivateLetterTest {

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
    public void letterAndAnswerShowInTheChatAndWaitForTheOfflineReceiver() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Letters pushed while this screen is open arrive through the message service, so the
        // service is started before the screen opens.
        cloud.startMessageService();
        // User id 2 is the member being written to and 1 is the writer. The answer below and the
        // receiver's screen use the same ids.
        final FragmentActivity letters = open("2", "李娜");
        EditText text = (EditText) letters.findViewById(R.id.ed_letter);
        text.setText("周六八点人民广场集合");
        // The keyboard's send action sends the letter; no send button is pressed.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForText(letters, "周六八点人民广场集合");

        // chat times count seconds: the answer comes in a later one than the letter
        Thread.sleep(1000);
        // The answer is posted on the server as the other account, addressed to user 1, and is
        // expected to arrive through the running message service.
        cloud.post("lina", "send_private_chat", PushedLetterTest.letter("1", "好的，不见不散"));
        waitForText(letters, "好的，不见不散");

        // lina was offline: her app gets the letter once she signs in
        Cloud.signIn("lina", "ln123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        cloud.startMessageService();
        // The letter was sent while the receiver's app was not running, so it can only show here
        // if it is fetched after the receiver signs in.
        waitForText(open("1", "张伟"), "周六八点人民广场集合");
    }

    @Test
    public void voiceIsUploadedSentAndPlayedByTheReceiver() throws Exception {
        // External storage is reported as mounted before any screen opens. Both the recording and
        // the downloaded voice file are written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Cloud.signIn("zhangwei", "zw123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity letters = open("2", "李娜");
        // The voice button swaps the text field for the hold-to-talk button used below.
        letters.findViewById(R.id.btn_letter_voice).performClick();
        View talk = letters.findViewById(R.id.btn_letter_voice_on);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the phone's microphone: the recording's bytes where the app's recorder writes them
        byte[] voice = "#!AMR\nvoice of zhangwei".getBytes("UTF-8");
        // The file is written between the press and the release, so the upload that follows the
        // release carries exactly these bytes. The last assertion compares them with the
        // downloaded copy.
        Files.write(((File) ReflectionHelpers.getField(letters, "myRecAudioFile")).toPath(), voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
        // uploaded, then sent as a voice message with the file's id
        assertTrue("not sent", Cloud.waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.endsWith("chat send Success")), 5000));

        Cloud.signIn("lina", "ln123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        cloud.startMessageService();
        final ListView list = (ListView) open("1", "张伟").findViewById(R.id.lv_letter);
        // A lambda can only capture effectively final locals, so one-element arrays let the lambda
        // below hand back the row it finds.
        final View[] sound = new View[1];
        final ChatInfoHistoryEntity[] row = new ChatInfoHistoryEntity[1];
        assertTrue("no voice row", Cloud.waitFor(() -> {
            // Rows are built fresh from the adapter on every check. If several rows show a sound
            // icon, the last one wins.
            for (int i = 0; i < list.getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_chat_info_sound);
                if (item != null && item.getVisibility() == View.VISIBLE) {
                    sound[0] = item;
                    row[0] = (ChatInfoHistoryEntity) list.getAdapter().getItem(i);
                }
            }
            return sound[0] != null;
        }, 5000));
        sound[0].performClick();
        // The played file sits in the app's sound folder. Its name is the row's chat content,
        // which holds the uploaded file's id, plus .amr.
        final File played = new File(EnvInfo.getInstance().getmSoundFilePath(), row[0].getChatContent() + ".amr");
        assertTrue("not downloaded", Cloud.waitFor(() -> played.exists(), 5000));
        assertArrayEquals(voice, Files.readAllBytes(played.toPath()));
    }

    /** The letter screen with a member, as the messages tab and member lists open it. */
    private static FragmentActivity open(String userId, String nickName) {
        // UserInfo is cast to Parcelable so that putExtra picks its Parcelable overload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDPrivateLetterActivity.class)
                .putExtra("userInfo", (android.os.Parcelable) new UserInfo(userId, nickName, "0"));
        PushedLetterTest.onTop(intent.getComponent());
        return Robolectric.buildActivity(SDPrivateLetterActivity.class, intent).setup().get();
    }

    private static void waitForText(FragmentActivity letters, final String text) {
        final ListView list = (ListView) letters.findViewById(R.id.lv_letter);
        // Cloud.texts collects the list's texts, and the check repeats until it holds or five
        // seconds pass.
        assertTrue("not shown: " + text, Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.texts(list).contains(text);
            }
        }, 5000));
    }
}
