/*
 * Robolectric tests that drive UserInfoActivity against a local Cloud server and check both the
 * screen and the server's User record. Each test signs an account in, builds the activity, taps
 * its views, and waits with Cloud.waitFor for a view to show or for server state to change. Before
 * each test a fresh Cloud is started and stored account data is cleared, so no sign-in carries
 * over between tests. Several tests pause, cancel or destroy the screen while a request is still
 * open, then check that the request's result still lands. takePhoto is shared by the photo tests.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import static android.os.Looper.getMainLooper;
import static cn.sh.changxing.mobile.mijia.Cloud.enter;
import static cn.sh.changxing.mobile.mijia.Cloud.shown;
import static cn.sh.changxing.mobile.mijia.Cloud.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.PhotoPickActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.stub.tsp.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user info screen: nickname, gender, password, bound phone and head picture. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Holds the running server; one test replaces it partway through, and stopCloud stops
     * whichever instance it holds at the end.
     */
    private Cloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new Cloud().start();
        // Clears the saved account so each test starts signed out; Cloud.signIn in the test then
        // writes a fresh account.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void nicknameGenderPasswordAndPhone() {
        // Sign-in must come before building the activity, because setup() runs the screen's
        // creation with whatever account is stored then.
        Cloud.signIn("wangfang", "wf123456");
        // The later assertions read this same object after each request without fetching it again,
        // so they rely on it reflecting the server's updates.
        User user = cloud.tsp.findUser("wangfang");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        info.findViewById(R.id.user_info_nickname_layout).performClick();
        // The nickname field showing means the edit view has replaced the info view; entering text
        // earlier would find no field.
        assertTrue(Cloud.waitFor(shown(info, R.id.modify_nickname_name), 1000));
        enter(info, R.id.modify_nickname_name, "芳芳");
        info.findViewById(R.id.modify_nickname_confirm).performClick();
        // The info view's nickname text showing again marks the save as answered; the waits for
        // the password and phone edits below work the same way.
        assertTrue(Cloud.waitFor(shown(info, R.id.user_info_nickname_txt), 5000));
        assertEquals("芳芳", user.nickName);
        assertEquals("芳芳", text(info, R.id.user_info_nickname_txt));

        info.findViewById(R.id.user_info_gender_layout).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        // The gender menu uses the picture menu's layout, so its first item's id is
        // select_pic_menu_take_a_pic; the assertions below expect that item to store gender "1"
        // with the R.string.man label.
        genders.findViewById(R.id.select_pic_menu_take_a_pic).performClick();
        toastText();
        assertEquals("1", user.gender);
        assertEquals(info.getString(R.string.man), text(info, R.id.user_info_gender_txt));

        info.findViewById(R.id.user_info_update_pw_layout).performClick();
        assertTrue(Cloud.waitFor(shown(info, R.id.modify_pw_old_pw_txt), 1000));
        enter(info, R.id.modify_pw_old_pw_txt, "wf123456");
        enter(info, R.id.modify_pw_new_pw_txt, "wf888888");
        info.findViewById(R.id.modify_pw_confirm).performClick();
        assertTrue(Cloud.waitFor(shown(info, R.id.user_info_nickname_txt), 5000));
        // The server record, not the screen, proves the new password was sent; the old one must
        // match for the change to go through.
        assertEquals("wf888888", user.password);

        info.findViewById(R.id.user_info_phone_layout).performClick();
        assertTrue(Cloud.waitFor(shown(info, R.id.fragment_show_phone_change_button), 1000));
        info.findViewById(R.id.fragment_show_phone_change_button).performClick();
        assertTrue(Cloud.waitFor(shown(info, R.id.bind_phone_user_name_txt), 1000));
        enter(info, R.id.bind_phone_user_name_txt, "13612345678");
        info.findViewById(R.id.bind_phone_get_verification_code).performClick();
        // The code is the one the server issued to this number after the get-code tap, so the tap
        // must come first.
        enter(info, R.id.bind_phone_code_txt, Cloud.smsCode("13612345678"));
        info.findViewById(R.id.bind_phone_next_button).performClick();
        assertTrue(Cloud.waitFor(shown(info, R.id.fragment_show_phone_text), 5000));
        // The phone view returning and the server's mobile field changing together show that the
        // binding went through.
        assertEquals("13612345678", user.mobile);
    }

    @Test
    public void headPictureUploadedThenShownAfterSigningInAnew() throws Exception {
        Cloud.signIn("lina", "ln123456");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_head_photo).performClick();
        // The album entry starts PhotoPickActivity for a result; the test plays the picker by
        // answering that request itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_menu_select_from_album).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());

        // the picker answers with the photo the user chose
        File photo = new File(info.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 2x2 PNG is written so that the crop screen and the later decode checks have a
        // valid image to work on.
        Bitmap.createBitmap(new int[] { Color.RED, Color.RED, Color.RED, Color.RED }, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The answer carries the chosen path under "path_list" in a list of strings, in the shape
        // the picker returns.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("path_list", new ArrayList<String>(Arrays.asList(photo.getPath()))));
        assertTrue(Cloud.waitFor(shown(info, R.id.userinfo_cut_pic_comfirm), 1000));
        info.findViewById(R.id.userinfo_cut_pic_comfirm).performClick();
        final User user = cloud.tsp.findUser("lina");
        // The upload counts as done once the server record gets a head picture id.
        assertTrue("uploaded", Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return user.headPicId != null;
            }
        }, 5000));
        // The loading dialog shown after the upload is read now; its closing is taken as the sign
        // that the picture was fetched back.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("fetched back", Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        }, 5000));
        byte[] uploaded = cloud.tsp.getFile(user.headPicId);
        // The stored bytes must decode as a bitmap, so an actual image reached the server and not
        // an empty or broken body.
        assertNotNull(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length));

        // signed out, and on a phone without the picture: signing in fetches it
        File head = new File(new LoginDataAdapter(info).getHeadFilePath());
        info.findViewById(R.id.user_info_exit).performClick();
        // Deleting the local copy makes the next sign-in download it from the server; the test
        // fails if the file was never written.
        assertTrue(head.delete());
        Cloud.signIn("lina", "ln123456");
        assertEquals(info.getString(R.string.login_login_success_ok), ShadowToast.getTextOfLatestToast());
        assertTrue("the picture is fetched again", head.exists());
        assertNotNull(BitmapFactory.decodeFile(head.getPath()));
    }

    @Test
    public void wrongOldPasswordRefusedAndAnExpiredSignInAsksToSignInAgain() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_update_pw_layout).performClick();
        assertTrue(Cloud.waitFor(shown(info, R.id.modify_pw_old_pw_txt), 1000));
        enter(info, R.id.modify_pw_old_pw_txt, "zw000000");
        enter(info, R.id.modify_pw_new_pw_txt, "zw888888");
        info.findViewById(R.id.modify_pw_confirm).performClick();
        // A wrong old password is refused with the server's message, and the stored password stays
        // as it was.
        assertEquals("密码错误", toastText());
        assertEquals("zw123456", cloud.tsp.findUser("zhangwei").password);

        // the cloud starts anew: the app's sign-in is no longer known
        cloud.stop();
        // A new server knows no session token, so tapping confirm again sends the same change with
        // a token the server rejects.
        cloud = new Cloud().start();
        info.findViewById(R.id.modify_pw_confirm).performClick();
        toastText();
        // The sign-in screen is started from the application context, so its intent is read from
        // the application's shadow and not the activity's.
        Intent signIn = shadowOf(info.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("TOKEN_OVERDUE", false));
    }

    @Test
    public void headPictureUploadGoesOnAfterTheScreenIsLeft() throws Exception {
        Cloud.signIn("lina", "ln123456");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Activity info = controller.get();
        takePhoto(controller);
        info.findViewById(R.id.userinfo_cut_pic_comfirm).performClick();
        // the upload starts; the user cancels its dialog and leaves before the cloud answers
        while (!(ShadowDialog.getLatestDialog() instanceof DialogLoading) && !shadowOf(getMainLooper()).isIdle()) {
            shadowOf(getMainLooper()).runOneTask();
        }
        ShadowDialog.getLatestDialog().cancel();
        info.finish();
        // The screen is fully destroyed before the upload answers, so anything that still arrives
        // is handled without it.
        controller.pause().stop().destroy();
        final File head = new File(new LoginDataAdapter(info).getHeadFilePath());
        // The head file is removed after the screen is gone; the wait below passes only if the
        // finished upload writes it again.
        assertTrue(head.delete());
        assertTrue("the uploaded picture is fetched back", Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return head.exists();
            }
        }, 5000));
    }

    @Test
    public void nicknameSavedAfterTheScreenIsLeft() {
        Cloud.signIn("wangfang", "wf123456");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Activity info = controller.get();
        info.findViewById(R.id.user_info_nickname_layout).performClick();
        assertTrue(Cloud.waitFor(shown(info, R.id.modify_nickname_name), 1000));
        enter(info, R.id.modify_nickname_name, "芳芳");
        info.findViewById(R.id.modify_nickname_confirm).performClick();
        // the user cancels the dialog and goes back twice before the cloud answers
        ShadowDialog.getLatestDialog().cancel();
        info.onBackPressed();
        info.onBackPressed();
        // With the screen gone before the answer, the wait below checks the locally stored
        // nickname rather than any view.
        controller.pause().stop().destroy();
        final LoginDataAdapter login = new LoginDataAdapter(info);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return "芳芳".equals(login.getAccountNickName());
            }
        }, 5000));
    }

    @Test
    public void cancelledCroppingIsNotOfferedAgainOnResume() throws Exception {
        Cloud.signIn("lina", "ln123456");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Activity info = controller.get();
        takePhoto(controller);
        // the user backs out of cropping; later the screen comes to the front again
        info.findViewById(R.id.userinfo_cut_pic_cancel).performClick();
        // Runs the cancel's queued work before the screen is paused and resumed.
        shadowOf(getMainLooper()).idle();
        // Pausing and resuming re-runs the resume path, which offers a pending photo for cropping
        // (see takePhoto); the info view must show instead.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(info, R.id.user_info_nickname_txt).call());
    }

    /** Takes a photo from the head picture menu: the camera saves it, and back on the screen it is offered for cropping. */
    private static void takePhoto(ActivityController<UserInfoActivity> controller) throws Exception {
        Activity info = controller.get();
        info.findViewById(R.id.user_info_head_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_menu_take_a_pic).performClick();
        Uri output = shadowOf(info).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(new int[] { Color.RED, Color.RED, Color.RED, Color.RED }, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        controller.pause().resume();
        assertTrue(Cloud.waitFor(shown(info, R.id.userinfo_cut_pic_comfirm), 1000));
    }

    private static String text(Activity activity, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // no such view is present.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
