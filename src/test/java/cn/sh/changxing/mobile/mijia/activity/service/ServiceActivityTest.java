/*
 * Checks the service screen's tiles and the screens behind them against the Cloud stub. Signed
 * out, the package, telecontrol and my-car tiles start sign-in, while road info opens a web page.
 * Signed in, the package tile's screen reads the bound car's plan and usage, and its bill page
 * shows totals, fee levels and items for last month and the month before. Further tests pick bill
 * months again, rebuild the bill page from saved state passed through a Parcel, and follow the
 * road page's telephone link. Helpers tap a grid tile, open the bill menu through private fields,
 * and read a view's text.
 */
package cn.sh.changxing.mobile.mijia.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.WebActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivityTest;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Services: the tiles that need a user ask for sign-in; package, usage, bill and road info. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    /**
     * Positions of tiles in the service grid, as passed to performItemClick.
     */
    private static final int PACKAGE = 0;
    private static final int TELECONTROL = 2;
    private static final int MY_CAR = 3;
    private static final int ROAD_INFO = 5;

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
    public void tilesNeedingAUserAskForSignIn() {
        // Built with no one signed in, since setUp does not sign in.
        Activity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        for (int tile : new int[] { PACKAGE, TELECONTROL, MY_CAR }) {
            assertEquals(SignInActivity.class.getName(), tap(service, tile).getComponent().getClassName());
        }
        assertEquals(WebActivity.class.getName(), tap(service, ROAD_INFO).getComponent().getClassName());
    }

    @Test
    public void packageUsageAndBillOfTheBoundCar() {
        Cloud.signIn("zhangwei", "zw123456");
        Activity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        final Activity query = AppLauncher.start(tap(service, PACKAGE));
        // the car picker returns the one bound car at once
        Intent pick = shadowOf(query).getNextStartedActivityForResult().intent;
        Activity picker = AppLauncher.start(pick);
        Cloud.waitFor(() -> picker.isFinishing(), 5000);
        shadowOf(query).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits until both the bill and the SMS count are filled, since each arrives on its own.
        Cloud.waitFor(() -> text(query, R.id.tv_pay_bill).length() > 0 && text(query, R.id.tv_sms_number).length() > 0, 5000);
        assertEquals("车联网畅享套餐", text(query, R.id.tv_package_name));
        assertEquals("剩余716.80M", text(query, R.id.tv_residual_flow));
        assertEquals("64分钟", text(query, R.id.tv_surplus_time));
        assertEquals("38条", text(query, R.id.tv_sms_number));
        assertEquals("本月已用36.80元", text(query, R.id.tv_pay_bill));

        // the bill's details of last month: total, its levels and its items
        query.findViewById(R.id.rl_package_billing_details).performClick();
        final Activity bill = AppLauncher.start(shadowOf(query).getNextStartedActivity());
        Cloud.waitFor(() -> text(bill, R.id.ll_monthly_basic_value).length() > 0, 5000);
        assertEquals("43.70元", text(bill, R.id.ll_monthly_basic_value));
        ListView levels = (ListView) bill.findViewById(R.id.list_fee_level);
        // Three fee levels, with the second row's value checked.
        assertEquals(3, levels.getAdapter().getCount());
        TextView level = (TextView) levels.getAdapter().getView(1, null, levels).findViewById(R.id.tv_value);
        assertEquals("12.80元", level.getText().toString());
        assertEquals(3, ((ListView) bill.findViewById(R.id.list_data_fee)).getAdapter().getCount());

        // the month before from the month menu: its own amounts
        bill.findViewById(R.id.rl_bill_date).performClick();
        // The month menu's popup is reached through the private field mMenuBillDate and that
        // object's mPopupWindow, so renaming either field breaks this line.
        PopupWindow menu = ReflectionHelpers.getField(ReflectionHelpers.getField(bill, "mMenuBillDate"), "mPopupWindow");
        ((ListView) menu.getContentView().findViewById(R.id.pop_menu_user_list)).performItemClick(null, 1, 1);
        // Position 1 of the menu is the month before, whose total differs from last month's.
        Cloud.waitFor(() -> text(bill, R.id.ll_monthly_basic_value).equals("30.60元"), 5000);
        assertEquals("30.60元", text(bill, R.id.ll_monthly_basic_value));
    }

    @Test
    public void aBillMonthPickedAgainShowsItsOwnAmounts() {
        Cloud.signIn("zhangwei", "zw123456");
        final Activity bill = Robolectric.buildActivity(BillDetailActivity.class, billOf("101")).setup().get();
        Cloud.waitFor(() -> text(bill, R.id.ll_monthly_basic_value).equals("43.70元"), 5000);
        pickMonth(bill, 1);
        Cloud.waitFor(() -> text(bill, R.id.ll_monthly_basic_value).equals("30.60元"), 5000);
        // last month again, from what was already fetched
        pickMonth(bill, 0);
        // Asserted with no wait, so the amount has to be shown as soon as the month is picked.
        assertEquals("43.70元", text(bill, R.id.ll_monthly_basic_value));
    }

    @Test
    public void aBillRestoredFromItsSavedStateShowsItsAmounts() {
        Cloud.signIn("zhangwei", "zw123456");
        ActivityController<BillDetailActivity> first = Robolectric.buildActivity(BillDetailActivity.class, billOf("101")).setup();
        Cloud.waitFor(() -> text(first.get(), R.id.ll_monthly_basic_value).equals("43.70元"), 5000);
        Bundle saved = new Bundle();
        // Holds what the page saves about itself after its amounts have loaded.
        first.saveInstanceState(saved);
        // the state as the system keeps it for a process it restarts: written to a parcel and read back
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // The read position is rewound to 0 so readBundle starts at the bundle's first byte.
        parcel.setDataPosition(0);
        // The activity's class loader is given so the bundle's own classes can be read back.
        Bundle restored = parcel.readBundle(BillDetailActivity.class.getClassLoader());
        parcel.recycle();
        Activity bill = Robolectric.buildActivity(BillDetailActivity.class, billOf("101")).setup(restored).get();
        // Checked with no wait: the restored page must show the amount from its saved state.
        assertEquals("43.70元", text(bill, R.id.ll_monthly_basic_value));
    }

    @Test
    public void roadInfoPageAndItsTelephoneLink() throws Exception {
        Activity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        WebActivity web = (WebActivity) AppLauncher.start(tap(service, ROAD_INFO));
        WebView view = (WebView) web.findViewById(R.id.wv_web_info_view_area);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page is served by the stub at a local address, so the test can fetch it itself.
        assertEquals("http://127.0.0.1:18080/service/road_info", url);
        String page;
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole stream one token, so next() returns the full
            // page.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("延安高架东向西施工"));
        assertTrue(page.contains("<a href=\"tel:12122\">"));

        // the link calls, which the app may do
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:12122");
        Intent call = shadowOf(web).getNextStartedActivity();
        // The link must start a direct call (ACTION_CALL), not just the dialer, with the same tel:
        // URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12122", call.getDataString());
        // A direct call needs CALL_PHONE, so the app must request that permission in its package
        // info.
        String[] permissions = web.getPackageManager().getPackageInfo(web.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(permissions).contains(Manifest.permission.CALL_PHONE));
    }

    /**
     * Opens the bill page for a car number passed as the "carNumber" extra.
     */
    private static Intent billOf(String carNumber) {
        return new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class).putExtra("carNumber", carNumber);
    }

    /** Picks the month at this place of the bill's month menu. */
    private static void pickMonth(Activity bill, int position) {
        // Opens the month menu before picking from its list.
        bill.findViewById(R.id.rl_bill_date).performClick();
        PopupWindow menu = ReflectionHelpers.getField(ReflectionHelpers.getField(bill, "mMenuBillDate"), "mPopupWindow");
        ((ListView) menu.getContentView().findViewById(R.id.pop_menu_user_list)).performItemClick(null, position, position);
    }

    /** Taps the service's tile; the screen it starts. */
    private static Intent tap(Activity service, int tile) {
        GridView grid = (GridView) service.findViewById(R.id.ac_service_grid);
        grid.performItemClick(null, tile, 0);
        Intent intent = shadowOf(service).getNextStartedActivity();
        // Fails right here if the tile started nothing.
        assertNotNull(intent);
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
