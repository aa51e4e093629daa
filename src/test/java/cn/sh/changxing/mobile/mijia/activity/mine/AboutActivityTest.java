/*
 * Checks the version check, the update download and the licence text against a local Cloud server,
 * which is started before and stopped after each test. Account data is cleared at the start, so
 * each test begins signed out. startMainAndCheckVersion is the shared entry: it starts the main
 * screen, waits until a version URL is stored in shared preferences, and starts the message
 * service the main screen requested. The update test walks through mine, settings and about,
 * confirms the dialog, and compares the downloaded package byte for byte with the server's copy.
 * The other version test sets the installed version code to show both the latest and the update
 * states.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import static cn.sh.changxing.mobile.mijia.Cloud.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInRegistActivity;
import cn.sh.changxing.mobile.mijia.message.service.ReceiveSocketMessageService;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings and about: the version check, the update download, and the licence text. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * A fresh server for every test; its tsp part also holds the published update file that the
     * download is compared with.
     */
    private Cloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new Cloud().start();
        // Clears any saved account so that no test inherits a sign-in from an earlier one.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void newerVersionPromptedAndItsConfirmDownloadsIt() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        Activity main = startMainAndCheckVersion();
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        // Waits up to 1000 ms for the mine tab's settings entry; the result is not checked, so a
        // missing view fails at the click below instead.
        Cloud.waitFor(shown(main, R.id.mine_setting_layout), 1000);
        main.findViewById(R.id.mine_setting_layout).performClick();
        Activity settings = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.ac_setting_about_lay).performClick();
        final Activity about = AppLauncher.start(shadowOf(settings).getNextStartedActivity());
        // The update-now state is expected, meaning the server offers a version newer than the
        // installed one.
        assertEquals(about.getString(R.string.about_version_update_now), text(about, R.id.ac_about_version_status));
        assertEquals("最新版本：2.0", text(about, R.id.ac_about_new_version_text));

        about.findViewById(R.id.ac_about_version_lay).performClick();
        // Confirming in the dialog is what starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim_no_title_confirm).performClick();
        final Intent[] install = new Intent[1];
        assertTrue("downloaded", Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // Each poll takes the next started activity; the intent is kept in a one-element
                // array because the anonymous class can only write through a final reference.
                install[0] = shadowOf(about).getNextStartedActivity();
                return install[0] != null;
            }
        }, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        String url = SharePreferUtils.getStringPrefer("version_url", "");
        // The file id is the text after fileId= in the stored version URL; for example, a URL
        // ending in fileId=abc asks the server for abc.
        byte[] published = cloud.tsp.getFile(url.substring(url.indexOf("fileId=") + "fileId=".length()));
        // The downloaded file is found through the install intent's data path, and its bytes must
        // equal the published ones exactly.
        assertArrayEquals(published, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void sameVersionIsTheLatestAndCancelDownloadsNothing() {
        PackageInfo installed = shadowOf(CXApplication.getInstance().getPackageManager())
                .getInternalMutablePackageInfo(CXApplication.getInstance().getPackageName());
        // Sets the version code the package manager reports for the app itself. With 2 the check
        // finds nothing newer; with 1, below, an update is offered.
        installed.versionCode = 2;
        startMainAndCheckVersion();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_version_latest), text(about, R.id.ac_about_version_status));
        assertEquals(View.GONE, about.findViewById(R.id.ac_about_new_version_text).getVisibility());

        installed.versionCode = 1;
        // no package downloaded yet (the app's data folder outlives a test)
        new File(EnvInfo.getInstance().getmDataPath(), "mijia_update.apk").delete();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.ac_about_version_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim_no_title_cancel).performClick();
        // After cancel the progress area must stay hidden, showing that no download began.
        assertEquals(View.GONE, about.findViewById(R.id.ac_about_progress_lay).getVisibility());
    }

    @Test
    public void licenceShowsTheCloudsText() {
        Activity regist = Robolectric.buildActivity(SignInRegistActivity.class).setup().get();
        regist.findViewById(R.id.regist_user_agreement).performClick();
        final Activity licence = AppLauncher.start(shadowOf(regist).getNextStartedActivity());
        // The licence text comes from the server asynchronously, so the content is polled for up
        // to 5000 ms.
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return text(licence, R.id.tv_login_spefification_content).contains("用户使用协议");
            }
        }, 5000));
    }

    /** The main screen, its version check answered, and the message service it starts running. */
    private static Activity startMainAndCheckVersion() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("version checked", Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // A non-empty version_url preference marks that the check's answer has been
                // stored.
                return SharePreferUtils.getStringPrefer("version_url", "").length() > 0;
            }
        }, 5000));
        // Robolectric only records the service start the main screen requested, so the service is
        // then created and started by hand with that intent.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(ReceiveSocketMessageService.class, service).create().startCommand(0, 1);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
