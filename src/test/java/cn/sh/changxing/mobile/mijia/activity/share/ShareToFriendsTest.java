/*
 * Robolectric tests of sharing to friends, run against a local Cloud server and its push channel.
 * A typical test signs in one account with its message service connected, has a second account
 * write a letter so that the two are friends, then shares a place, picture, POI or route through
 * the channel picker and the friends list. listed then signs the same app in as the receiver and
 * looks for the share in the messages tab. Route tests also tap the route card in the chat and
 * check the route screen it opens. The SMS tests use contacts without accounts and check the
 * message handed to SmsManager.
 */
package cn.sh.changxing.mobile.mijia.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.PhoneContacts;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CreateGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendPrivateLetterRequest;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.message.service.ReceiveSocketMessageService;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.IllegalClickUtil;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing to friends (road pals) through the channel picker: the friend or group chat picked on the
 * friends list gets the share pushed, and their app shows it in its messages tab; a shared route opens
 * from its card in the letter or group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToFriendsTest {

    /**
     * main is set by listed to the last main screen built; openRow and the group test read the
     * messages tab from it.
     */
    private Cloud cloud;
    private Application app;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        // Cleared after each test so the first tap of the next test is not dropped as too quick.
        forgetLastTap();
    }

    /** The app's guard against quick second taps keeps the last tap's time, and each test's clock starts again. */
    private static void forgetLastTap() throws Exception {
        Field last = IllegalClickUtil.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // The field is static, so the target is null; 0 counts as no earlier tap.
        last.setLong(null, 0);
    }

    @Test
    public void sharesAPlaceOfTheMapWithAFriend() throws Exception {
        signInWithFriendLina();
        Bundle data = new Bundle();
        // Share type 1 with the place under "share_info" is the bundle the channel picker reads.
        data.putInt("share_type", 1);
        data.putSerializable("share_info", new PoiInfoEx(bund()));
        Activity channels = AppLauncher.start(new Intent(app, ChannelSelectActivity.class).putExtras(data));

        pickFriend(channels, "路友", "李娜");
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return "分享成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // The picker closes itself once the share succeeds.
        assertTrue(channels.isFinishing());

        // The receiver's app is the same app signed in again, so this also reconnects the push
        // channel under that account.
        assertTrue(listed("lina", "ln123456", "位置"));
    }

    @Test
    public void sharesAPictureWithAFriendAndWithAnotherApp() throws Exception {
        signInWithFriendLina();
        File picture = new File(app.getCacheDir(), "road.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Activity preview = AppLauncher.start(new Intent(app, SDRoutePicPreviewActivity.class)
                .putStringArrayListExtra("IMAGE_LIST", new ArrayList<String>(Collections.singletonList(picture.getPath())))
                .putExtra("IMAGE_INDEX", 1));
        preview.findViewById(R.id.sd_pic_preview_share).performClick();
        Activity channels = AppLauncher.start(shadowOf(preview).getNextStartedActivity());

        click(channels, "微信好友");
        // No other app is installed here, so the test checks only that the share callback logged
        // its completion line.
        assertTrue(ShadowLog.getLogs().toString().contains("ChannelSelectActivity---onComplete"));

        pickFriend(channels, "路友", "李娜");
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return "分享成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));

        assertTrue(listed("lina", "ln123456", "图片"));
    }

    @Test
    public void sharesAPositionWithContactsThoseWithoutTheAppBySms() throws Exception {
        PhoneContacts.install();
        PhoneContacts.add("李娜", "138 0000 0002", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // Example: "+86 139 1234 5678" must reach SmsManager as "13912345678", without the country
        // code and spaces.
        PhoneContacts.add("陈明", "+86 139 1234 5678", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        Cloud.signIn("zhangwei", "zw123456");
        Bundle data = new Bundle();
        data.putSerializable("share_info", new PoiInfoEx(bund()));
        Activity share = AppLauncher.start(new Intent(app, POIShareActivity.class).putExtras(data));
        final ListView contacts = (ListView) share.findViewById(R.id.share_user_contact_listview);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return row(contacts, "陈明") >= 0;
            }
        }, 5000));
        // Both contacts are selected; only the one with no account triggers the SMS offer.
        contacts.performItemClick(null, row(contacts, "李娜"), 0);
        contacts.performItemClick(null, row(contacts, "陈明"), 0);
        share.findViewById(R.id.fragment_contact_pick_confrim).performClick();

        // 陈明 has no account: the app offers to send him the position by SMS
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.share_send_dialog_confirm) != null;
            }
        }, 5000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the user reads the dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.share_send_dialog_confirm).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13912345678", sms.getDestinationAddress());
        // The text combines the sender's nickname, the address and the coordinates in a fixed
        // format; any change to that format breaks this check.
        assertEquals("张伟与您分享了位置：上海市黄浦区中山东一路（31.2416,121.4906）", sms.getText());

        // The contact who has an account gets the position in the app even though the other was
        // sent an SMS.
        assertTrue(listed("lina", "ln123456", "位置"));
    }

    @Test
    public void sendsThePositionBySmsAfterTheScreenIsTurnedWhileItAsks() throws Exception {
        PhoneContacts.install();
        PhoneContacts.add("陈明", "+86 139 1234 5678", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        Cloud.signIn("zhangwei", "zw123456");
        Bundle data = new Bundle();
        data.putSerializable("share_info", new PoiInfoEx(bund()));
        ActivityController<POIShareActivity> share = Robolectric.buildActivity(POIShareActivity.class,
                new Intent(app, POIShareActivity.class).putExtras(data)).setup();
        final ListView contacts = (ListView) share.get().findViewById(R.id.share_user_contact_listview);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return row(contacts, "陈明") >= 0;
            }
        }, 5000));
        contacts.performItemClick(null, row(contacts, "陈明"), 0);
        share.get().findViewById(R.id.fragment_contact_pick_confrim).performClick();
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.share_send_dialog_confirm) != null;
            }
        }, 5000));

        // the phone is turned while the dialog asks; the screen comes back with it
        share.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_send_dialog_confirm).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertTrue("no SMS sent", sms != null);
        assertEquals("13912345678", sms.getDestinationAddress());
        assertEquals("张伟与您分享了位置：上海市黄浦区中山东一路（31.2416,121.4906）", sms.getText());
    }

    @Test
    public void sharesASearchedPoiWithAFriend() throws Exception {
        signInWithFriendLina();
        // the POI's detail, as the map's search fetched and kept it
        final List<PoiDetailResult> found = new ArrayList<PoiDetailResult>();
        // Runs a real detail search for the POI uid and stores its result in SearchDataManage,
        // where the share reads a searched place's details.
        PoiSearch search = PoiSearch.newInstance();
        search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult result) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                found.add(result);
            }
        });
        search.searchPoiDetail(new PoiDetailSearchOption().poiUid(BUND));
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return !found.isEmpty();
            }
        }, 3000));
        PoiInfoDetailEx detail = new PoiInfoDetailEx(found.get(0));
        SearchDataManage.getInstance().setPoiInfoDetailData(BUND, detail);
        FavoriteAddrEntity place = bund();
        // Giving the place the same uid ties the share to the stored detail.
        place.setUid(BUND);
        Bundle data = new Bundle();
        data.putInt("share_type", 1);
        data.putSerializable("share_info", new PoiInfoEx(place));
        Activity channels = AppLauncher.start(new Intent(app, ChannelSelectActivity.class).putExtras(data));

        pickFriend(channels, "路友", "李娜");
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return "分享成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));

        // The receiver's row shows the place's name rather than a generic position label.
        assertTrue(listed("lina", "ln123456", "外滩"));
    }

    @Test
    public void sharesARouteWithAFriend() throws Exception {
        signInWithFriendLina();
        shareRoute("李娜");

        // her messages tab: the route, with its summary the app fetched
        assertTrue(listed("lina", "ln123456", ROUTE_SUMMARY));
        // 张伟's letters: the route card's intent is resolved by the app's manifest, as the system does
        Intent card = tapRouteCard(openRow(ROUTE_SUMMARY), R.id.lv_letter);
        // The card's intent is matched against the manifest, then given the resolved class name so
        // AppLauncher can build it.
        ResolveInfo screen = app.getPackageManager().resolveActivity(card, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SDRouteActivity.class.getName(), screen.activityInfo.name);
        assertShowsRoute(AppLauncher.start(card.setClassName(app, screen.activityInfo.name)));
    }

    @Test
    public void sharesARouteWithAGroupChat() throws Exception {
        signInWithFriendLina();
        // lina makes a group chat of the three
        CreateGroupRequest create = new CreateGroupRequest();
        List<MemberId> members = new ArrayList<MemberId>();
        // Ids "1" and "3" plus the creator make three members, whose nicknames form GROUP_NAME.
        for (String id : new String[] {"1", "3"}) {
            MemberId member = new MemberId();
            member.setMemberId(id);
            members.add(member);
        }
        create.setMemberList(members);
        cloud.post("lina", "create_group", create);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // The group counts as created once it reaches the local database through the push
                // channel.
                return !new GroupInfoDBAdapter(app).selectAllGroupInfo().isEmpty();
            }
        }, 5000));
        shareRoute(GROUP_NAME);

        // her messages tab: the group's row under its name, with the route
        assertTrue(listed("lina", "ln123456", ROUTE_SUMMARY));
        ListView rows = (ListView) main.findViewById(R.id.lv_message);
        // The failure message lists the row texts.
        assertTrue(Cloud.texts(rows).toString(), row(rows, GROUP_NAME) >= 0);
        // The group's name and the route summary must be found in the same row.
        assertEquals(row(rows, ROUTE_SUMMARY), row(rows, GROUP_NAME));
        Intent card = tapRouteCard(openRow(GROUP_NAME), R.id.lv_group_letter);
        assertShowsRoute(AppLauncher.start(card));
    }

    private static final String ROUTE_SUMMARY = "从人民广场出发，沿南京东路到外滩看万国建筑，再过江登东方明珠看陆家嘴夜景。";
    private static final String GROUP_NAME = "李娜,张伟,王芳";

    /** 张伟 opens route 101, taps 分享 once its detail is in, and shares it to the road pal or group picked. */
    private void shareRoute(String to) {
        final Activity route = AppLauncher.start(new Intent(app, SDRouteActivity.class).putExtra("ROUTEID", "101"));
        final Intent[] share = new Intent[1];
        // The button is tapped again on each poll because it starts nothing useful until the route
        // detail has loaded; every poll takes the next started intent off the queue.
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // 分享, once the route's detail is in
                route.findViewById(R.id.route_detail_share_button).performClick();
                share[0] = shadowOf(route).getNextStartedActivity();
                return share[0] != null && share[0].getSerializableExtra("share_info") != null;
            }
        }, 5000));
        Activity channels = AppLauncher.start(share[0]);
        pickFriend(channels, "路友", to);
        // Blocks until that toast shows; the share fails if it never does.
        assertTrue(Cloud.waitForToast("分享成功"));
    }

    /** Taps the messages tab's row that shows the text and opens the screen it starts. */
    private Activity openRow(String text) {
        // Takes every intent already started by main off the queue, so the next one read is the
        // one this row starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before
        }
        ListView rows = (ListView) main.findViewById(R.id.lv_message);
        rows.performItemClick(null, row(rows, text), 0);
        return AppLauncher.start(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the route card of the chat's list, once it shows, and returns the intent it starts. */
    private static Intent tapRouteCard(Activity chat, int list) {
        final ListView letters = (ListView) chat.findViewById(list);
        final View[] card = new View[1];
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                for (int i = 0; letters.getAdapter() != null && i < letters.getAdapter().getCount(); i++) {
                    card[0] = letters.getAdapter().getView(i, null, letters).findViewById(R.id.rl_chat_info_route_detail);
                    if (card[0] != null && card[0].getVisibility() == View.VISIBLE) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000));
        assertEquals("外滩陆家嘴一日游 约1天",
                ((TextView) card[0].findViewById(R.id.txt_chat_info_route_detail_title)).getText().toString());
        card[0].performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    private static void assertShowsRoute(Activity route) {
        // Waits for the route screen's detail list and checks its first row starts with the
        // route's description.
        assertTrue(Cloud.rows(Cloud.waitForRows(route, R.id.route_detail_listview)).get(0).contains("从人民广场出发"));
    }

    /** The map's uid of 外滩. */
    private static final String BUND = "0b7e5f2c9a6d4e1f8c3a0003";

    private static FavoriteAddrEntity bund() {
        FavoriteAddrEntity bund = new FavoriteAddrEntity();
        bund.setPoiName("外滩");
        bund.setAddr("上海市黄浦区中山东一路");
        bund.setLatitude(31.2416);
        bund.setLongitude(121.4906);
        return bund;
    }

    /** The position of the list's row that shows the text, or -1. */
    public static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first through child views; only exact, whole-text matches count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** zhangwei signs in with his app's message channel open; lina writes to him, so they are friends. */
    private void signInWithFriendLina() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        receiveMessages();
        ChatInfo chat = new ChatInfo();
        chat.setChatType("1");
        chat.setChatContent("到了吗？");
        // Stamped with the current time, as the app's own letters are.
        chat.setChatTime(FileUtils.getCurrentTime());
        SendPrivateLetterRequest letter = new SendPrivateLetterRequest();
        letter.setUserId("1");
        letter.setChatInfo(chat);
        cloud.post("lina", "send_private_chat", letter);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return new ChatInfoSessionDBAdapter(app)
                        .selectAllChatInfoSession().size() > 0;
            }
        }, 5000));
    }

    /** Picks the channel, then the friend on the friends list it opens, and hands the choice back. */
    private void pickFriend(Activity channels, String channel, String friend) {
        click(channels, channel);
        ShadowActivity.IntentForResult pick = shadowOf(channels).getNextStartedActivityForResult();
        final Activity users = AppLauncher.start(pick.intent);
        final ListView list = (ListView) users.findViewById(R.id.ac_share_friendlist_list);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return row(list, friend) >= 0;
            }
        }, 5000));
        list.performItemClick(null, row(list, friend), 0);
        users.findViewById(R.id.ac_friend_list_finish).performClick();
        // Finish must set RESULT_OK before its result is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        shadowOf(channels).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(users).getResultIntent());
    }

    /** Taps the channel of that name on the channel picker. */
    static void click(Activity channels, String channel) {
        // Matches the channel by its shown name; throws AssertionError if no cell has that name.
        AdapterView<?> grid = (AdapterView<?>) channels.findViewById(R.id.ac_share_channel_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_share_channel_name);
            if (channel.equals(name.getText().toString())) {
                grid.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no channel " + channel);
    }

    /** Opens the app's main screen with its message channel, as the app does once signed in. */
    private void receiveMessages() {
        // Building the main screen starts the message service, whose intent is read from the queue
        // below.
        Robolectric.buildActivity(MainActivity.class).setup();
        // the task list the service reads: another app's screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent service = shadowOf(app).getNextStartedService();
        // Skips other started services, matching this one by component class name, or by action
        // when the intent has no component.
        while (service != null && !ReceiveSocketMessageService.class.getName().equals(service.getComponent() == null
                ? service.getAction() : service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // The service is built and started by the test; the wait then lasts until the push server
        // sees this account's token connected, for up to 10 seconds.
        Robolectric.buildService(ReceiveSocketMessageService.class, service).create().startCommand(0, 1);
        final String token = new LoginDataAdapter(app).getAccountToken();
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return cloud.push.isConnected(token);
            }
        }, 10000));
    }

    /** Whether the messages tab of the user's app (main), once they sign in on it, lists the text. */
    private boolean listed(String name, String password, final String text) {
        // Signing in switches this same app to the named account, so everything below runs as that
        // user.
        Cloud.signIn(name, password);
        receiveMessages();
        // A new main screen, kept in main for openRow and the group test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ac_main_tab_message).performClick();
        return Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                ListView rows = (ListView) main.findViewById(R.id.lv_message);
                // Returns false after 5000 ms without failing, so each caller asserts on the
                // result itself.
                return rows != null && Cloud.texts(rows).contains(text);
            }
        }, 5000);
    }
}
