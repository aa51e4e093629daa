/*
 * Tests contact sync from its screen against a local Cloud, with PhoneContacts installed as the
 * phone's contacts provider before each test. sync taps the upload button, checks the preparing
 * text, runs the ContactsSynchronizeService the tap started, and waits for the finished layout.
 * cloudContacts downloads the cloud's list with the app's DownloadContacts, and the cloud, the
 * local database and the expectations are compared as "name:number,number" text. The tests cover a
 * merge, an edited number, a deletion alongside an add from another upload, an empty phone, and
 * cancelling an upload left running after the screen closed.
 */
package cn.sh.changxing.mobile.mijia.fragment.contacts.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.PhoneContacts;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.ContactsSynchronizeActivity;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.DownloadContacts;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.db.ContactUtils;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Contact;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.ContactsUploadRequestBody;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.service.ContactsSynchronizeService;

import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts sync from its screen: the phone's contacts (in a contacts provider as a phone holds them:
 * raw contacts with name and number data rows) are uploaded and merged with what the cloud holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSynchronizeFragmentTest {

    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
        PhoneContacts.install();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void syncsThePhonesContactsWithTheCloudsOnes() {
        Cloud.signIn("zhangwei", "zw123456");
        // The number keeps its spaces, and the expected text shows it stored exactly as written.
        PhoneContacts.add("李娜", "138 0000 0002", Phone.TYPE_MOBILE);
        PhoneContacts.add("王芳", "13800000003", Phone.TYPE_MOBILE);
        // the mine tab's 通讯录同步
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        // Idles the main looper so the mine tab's content is in place before its sync entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_contacts_synchronize).performClick();
        // AppLauncher starts the sync screen from the intent the entry recorded.
        Activity screen = AppLauncher.start(shadowOf(main).getNextStartedActivity());

        sync(screen);
        // 2 counts the phone's contacts, not the three in the merged list.
        assertEquals("已同步2位联系人", text(screen, R.id.contacts_synchronize_uploaded_tex2));
        // the cloud held 李娜 (the same number) and 赵强 from the old phone; the phone gets the merged list
        String merged = "李娜:138 0000 0002 王芳:13800000003 赵强:021-62345678";
        assertEquals(merged, cloudContacts());
        // The merged list also lands in the app's local contacts database.
        assertEquals(merged, text(new ContactUtils(RuntimeEnvironment.getApplication()).getAllContacts()));

        // Changing the number on the phone and syncing from a fresh screen replaces the old number
        // rather than adding a second one.
        PhoneContacts.setNumber("王芳", "13900000003");
        screen = Robolectric.buildActivity(ContactsSynchronizeActivity.class).setup().get();
        sync(screen);
        merged = "李娜:138 0000 0002 王芳:13900000003 赵强:021-62345678";
        assertEquals(merged, cloudContacts());
        assertEquals(merged, text(new ContactUtils(RuntimeEnvironment.getApplication()).getAllContacts()));
    }

    @Test
    public void aContactDeletedOnThePhoneGoesAndOneAddedElsewhereComes() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        PhoneContacts.add("李娜", "13800000002", Phone.TYPE_MOBILE);
        sync(Robolectric.buildActivity(ContactsSynchronizeActivity.class).setup().get());
        // the user's other phone, synced to the same version, adds 周杰
        ContactUtils utils = new ContactUtils(RuntimeEnvironment.getApplication());
        // Built from the local database, so the body carries the version this phone last synced.
        ContactsUploadRequestBody other = utils.getUploadRequestBody();
        Contact zhou = new Contact();
        zhou.setContactName("周杰");
        cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Phone number = new cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Phone();
        number.setPhone("13700000007");
        number.setRemark("2");
        zhou.setPhoneList(Collections.singletonList(number));
        other.getContactList().add(zhou);
        // Uploaded straight to the cloud as zhangwei, before this phone's next sync.
        cloud.post("zhangwei", "contactsync/upload_contacts", other);

        // 李娜 is deleted on the phone after the last sync, so she leaves both sides while 周杰 from
        // the other upload comes down.
        PhoneContacts.delete("李娜");
        sync(Robolectric.buildActivity(ContactsSynchronizeActivity.class).setup().get());
        assertEquals("赵强:021-62345678 周杰:13700000007", cloudContacts());
        assertEquals("赵强:021-62345678 周杰:13700000007", text(utils.getAllContacts()));
    }

    @Test
    public void aPhoneWithoutContactsUploadsNothing() {
        Cloud.signIn("zhangwei", "zw123456");
        Activity screen = Robolectric.buildActivity(ContactsSynchronizeActivity.class).setup().get();
        screen.findViewById(R.id.contacts_synchronize_upload).performClick();
        // Even with no contacts on the phone, the tap starts the sync service, which is run here.
        startService(screen);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // This run ends with a toast rather than the finished layout, so the latest toast
                // is polled for up to 5000 ms.
                return "云端暂无通讯录数据".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contacts_upload_layout).getVisibility());
        // The cloud still holds its two contacts.
        assertEquals("李娜:13800000002 赵强:021-62345678", cloudContacts());
    }

    @Test
    public void anUploadLeftRunningIsCancelledOnTheReopenedScreen() {
        Cloud.signIn("zhangwei", "zw123456");
        PhoneContacts.add("李娜", "13800000002", Phone.TYPE_MOBILE);
        ActivityController<ContactsSynchronizeActivity> first = Robolectric.buildActivity(ContactsSynchronizeActivity.class).setup();
        first.get().findViewById(R.id.contacts_synchronize_upload).performClick();
        // the user goes back while it uploads, and opens the screen again
        first.get().findViewById(R.id.btn_contacts_synchronize_back).performClick();
        // The first screen is destroyed while its upload is still marked as running; the reopened
        // screen shows the uploading layout, so that state outlives the screen.
        first.pause().stop().destroy();
        Activity screen = Robolectric.buildActivity(ContactsSynchronizeActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contacts_uploading_layout).getVisibility());

        screen.findViewById(R.id.contacts_synchronize_uploading_cancel).performClick();
        // Confirms the cancel in the dialog, after which the screen is back at its start layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contacts_upload_layout).getVisibility());
    }

    /** Taps the sync button, runs the service it starts and waits for the screen to show the end. */
    private void sync(final Activity screen) {
        screen.findViewById(R.id.contacts_synchronize_upload).performClick();
        // The preparing text shows right after the tap, before the service has run.
        assertEquals("正在准备同步…", text(screen, R.id.contacts_synchronize_uploading_ratio));
        startService(screen);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return screen.findViewById(R.id.contacts_uploaded_layout).getVisibility() == View.VISIBLE;
            }
        }, 5000));
    }

    private static void startService(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedService();
        // Started services with other actions are passed over until the sync action is found.
        while (!"cn.sh.cx.mobile.contacts.synchronize".equals(started.getAction())) {
            started = shadowOf(screen).getNextStartedService();
        }
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(ContactsSynchronizeService.class, started).create().startCommand(0, 1);
    }

    /** The cloud's contacts, downloaded with the app's own request: "name:number,number ...". */
    private static String cloudContacts() {
        final List<ContactsUploadRequestBody> got = new ArrayList<ContactsUploadRequestBody>();
        new DownloadContacts(RuntimeEnvironment.getApplication(), new DownloadContacts.OnRespReceiveDownloadListener() {

            @Override
            public void onSuccessDownload(ContactsUploadRequestBody resp) {
                got.add(resp);
            }

            @Override
            public void onFailDownload(String message) {
                throw new AssertionError(message);
            }
        }).start();
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        }, 5000));
        // Only the first download's list is read.
        return text(got.get(0).getContactList());
    }

    /** "name:number,number ..." */
    private static String text(List<Contact> contacts) {
        // Contacts are joined by single spaces and each contact's numbers by commas, so 赵强 with
        // one number gives "赵强:021-62345678"; a contact without numbers ends in ":".
        StringBuilder text = new StringBuilder();
        for (Contact contact : contacts) {
            text.append(text.length() == 0 ? "" : " ").append(contact.getContactName()).append(":");
            for (int i = 0; i < contact.getPhoneList().size(); i++) {
                text.append(i == 0 ? "" : ",").append(contact.getPhoneList().get(i).getPhone());
            }
        }
        return text.toString();
    }

    private static String text(Activity screen, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
