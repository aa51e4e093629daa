/*
 * Drives the car list screen and its child screens under Robolectric, against a test server
 * started before each test and stopped after it. Each screen that a click opens is caught and
 * started by next. The helpers fill in fields, pick from lists or dialogs and wait on toasts, so
 * every step runs on a real activity instance. Results on the car page are read back by view id,
 * and the pager's single page is checked again after each flow. The plate checks run on the input
 * screen alone, built straight from an intent.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My cars: add with vehicle type, code and licence place, edit, unbind, bind again, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyCarActivityTest {

    /**
     * A fresh test server for each test, so cars created on the server in one test do not carry
     * into the next.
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
    public void addEditUnbindBindAndDeleteACar() {
        Cloud.signIn("lina", "ln123456");
        final MyCarActivity myCar = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        // The pager's adapter is set only once the car list has loaded. This wait's result is not
        // checked, so if the adapter never comes, the count assertion below is what fails.
        Cloud.waitFor(() -> pager(myCar).getAdapter() != null, 5000);
        // There is one page even before any car is added. After the delete at the end the count is
        // still one, with an empty name.
        assertEquals(1, pager(myCar).getAdapter().getCount());
        // add: vehicle type and terminal, then the terminal's code (a wrong one refused)
        myCar.findViewById(R.id.fragment_mycar_add).performClick();
        Activity add = next(myCar);
        pickVehicleType(add);
        assertEquals("大众 帕萨特", text(add, R.id.tv_mycar_frag_detail_vehicle_type));
        ((EditText) add.findViewById(R.id.tv_mycar_frag_detail_sim_no)).setText("13912340003");
        add.findViewById(R.id.btn_mycar_info_next).performClick();
        Activity verify = next(add);
        // The same verify screen takes a wrong code and then a right one. enterCode resets toasts
        // between them, so the first error toast cannot satisfy the second wait.
        assertEquals("验证码错误", enterCode(verify, "111111", "验证码错误"));
        assertEquals("车辆绑定成功", enterCode(verify, "246810", "车辆绑定成功"));
        // then its name, licence place and number, engine number
        Activity input = next(verify);
        // Place index 2 in the place list gives the 沪 prefix. The lower-case b66666 comes back as
        // 沪B66666 on the car page.
        fillIn(input, "家用车", 2, "b66666", "EA888777");
        // saved, the add and verify screens close too: the user is back on the car page
        assertTrue(input.isFinishing() && verify.isFinishing() && add.isFinishing());
        assertEquals(1, pager(myCar).getAdapter().getCount());
        assertEquals("家用车", text(myCar, R.id.item_mycar_fragment_name));
        assertEquals("沪B66666", text(myCar, R.id.item_mycar_fragment_licence));
        // The page's type field shows a shorter text than the full type checked right after
        // picking.
        assertEquals("帕萨特", text(myCar, R.id.item_mycar_fragment_type));

        // edit: same terminal, on to the car's details
        myCar.findViewById(R.id.item_mycar_fragment_edit_lay).performClick();
        Activity edit = next(myCar);
        edit.findViewById(R.id.btn_mycar_info_next).performClick();
        // A place index of -1 keeps the place already set, so the car keeps 沪B66666 with the
        // number entered in upper case.
        fillIn(next(edit), "上班用车", -1, "B66666", "EA888777");
        assertTrue(edit.isFinishing());
        assertEquals("上班用车", text(myCar, R.id.item_mycar_fragment_name));

        // unbind
        myCar.findViewById(R.id.item_mycar_fragment_type).performClick();
        Activity unbind = next(myCar);
        unbind.findViewById(R.id.btn_mycar_bind_vehicle).performClick();
        // Unbinding asks for confirmation in a dialog first.
        confirm();
        Cloud.waitFor(() -> "车辆解绑成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("未添加", text(myCar, R.id.item_mycar_fragment_type));

        // bind again
        myCar.findViewById(R.id.item_mycar_fragment_type).performClick();
        Activity bind = next(myCar);
        pickVehicleType(bind);
        ((EditText) bind.findViewById(R.id.tv_mycar_frag_detail_sim_no)).setText("13912340003");
        bind.findViewById(R.id.btn_mycar_bind_vehicle).performClick();
        verify = next(bind);
        // The second binding checks the code the same way as the first: 246811 is refused and
        // 246810 is accepted.
        assertEquals("验证码错误", enterCode(verify, "246811", "验证码错误"));
        assertEquals("车辆绑定成功", enterCode(verify, "246810", "车辆绑定成功"));
        assertEquals("帕萨特", text(myCar, R.id.item_mycar_fragment_type));

        // delete: a long press shows the delete button
        myCar.findViewById(R.id.item_mycar_fragment_edit_lay).performLongClick();
        myCar.findViewById(R.id.item_mycar_fragment_delete).performClick();
        confirm();
        // The deleted car's page stays in the pager with blank fields; the pager does not drop to
        // zero pages.
        Cloud.waitFor(() -> text(myCar, R.id.item_mycar_fragment_name).isEmpty(), 5000);
        assertEquals("", text(myCar, R.id.item_mycar_fragment_name));
        assertEquals(1, pager(myCar).getAdapter().getCount());
    }

    @Test
    public void addACarWithoutATerminal() {
        Cloud.signIn("lina", "ln123456");
        final MyCarActivity myCar = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        Cloud.waitFor(() -> pager(myCar).getAdapter() != null, 5000);
        myCar.findViewById(R.id.fragment_mycar_add).performClick();
        Activity add = next(myCar);
        // Skips the terminal steps, so no type, SIM number or code is entered and the input screen
        // follows the add screen directly.
        add.findViewById(R.id.tv_jump).performClick();
        // Index 11 of the place list gives the 浙 prefix seen below. An empty engine number is
        // accepted.
        fillIn(next(add), "周末用车", 11, "E12345", "");
        assertTrue(add.isFinishing());
        assertEquals(1, pager(myCar).getAdapter().getCount());
        assertEquals("周末用车", text(myCar, R.id.item_mycar_fragment_name));
        assertEquals("浙E12345", text(myCar, R.id.item_mycar_fragment_licence));
        assertEquals("未添加", text(myCar, R.id.item_mycar_fragment_type));
    }

    @Test
    public void aPlateIsAPlaceAndANumber() {
        Cloud.signIn("zhangwei", "zw123456");
        // Only the car number is set on this car. Passing it in the detailInfo extra opens the
        // input screen without going through the list and add flow.
        MyCarInfo car = new MyCarInfo();
        car.setCarNumber("103");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCarInfoInputlActivity.class);
        Activity input = Robolectric.buildActivity(MyCarInfoInputlActivity.class,
                intent.putExtra("detailInfo", car)).setup().get();
        // The checks come in a fixed order: a missing place is refused before the number is looked
        // at, so C88888 fails on the place alone.
        save(input, "C88888");
        assertEquals("请选择车牌归属地", ShadowToast.getTextOfLatestToast());
        ((TextView) input.findViewById(R.id.mycar_info_input_license_belong)).setText("沪");
        save(input, "");
        assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
        // Five digits with no leading letter fail the format check. c88888, with its lower-case
        // letter, passes and closes the screen.
        save(input, "88888");
        assertEquals("车牌号码格式不正确", ShadowToast.getTextOfLatestToast());
        save(input, "c88888");
        assertTrue(input.isFinishing());
    }

    /**
     * Toasts are reset first so that a toast left from the previous save cannot end the wait. The
     * wait ends on a new toast or on the screen finishing, and the caller's assertion tells which
     * one happened.
     */
    private static void save(Activity input, String number) {
        ShadowToast.reset();
        ((EditText) input.findViewById(R.id.mycar_info_input_license_number)).setText(number);
        input.findViewById(R.id.mycar_info_input_save).performClick();
        Cloud.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || input.isFinishing(), 5000);
    }

    /** Opens the vehicle type picker and takes its first type. */
    private static void pickVehicleType(Activity activity) {
        activity.findViewById(R.id.layout_mycar_frag_detail_vehicle_type).performClick();
        // Waits until the latest dialog is no longer showing before confirming the type.
        Cloud.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        activity.findViewById(R.id.fragment_mycar_select_vehtpe_confirm).performClick();
        Cloud.waitFor(() -> true, 100);
    }

    /** Fills in the car's details (the licence place picked at its index, -1 to keep it) and saves. */
    private static void fillIn(Activity input, String name, int place, String number, String engine) {
        ((EditText) input.findViewById(R.id.mycar_info_input_car_name)).setText(name);
        // A negative index skips the place picker entirely.
        if (place >= 0) {
            input.findViewById(R.id.mycar_info_input_license_belong).performClick();
            // The picker is started by hand from the intent the input screen fires, waiting at
            // most one second for that intent.
            Intent request = AppLauncher.runUntilNextActivity(input, 1000);
            Activity belong = AppLauncher.start(request);
            ((ListView) belong.findViewById(R.id.lv_mycar_detail_select_attr_list01)).performItemClick(null, place, 0);
            // The picker is a separate activity built here, so its result is not delivered on its
            // own. Handing its result code and intent to the input screen is what sets the chosen
            // place.
            shadowOf(input).receiveResult(request, shadowOf(belong).getResultCode(), shadowOf(belong).getResultIntent());
        }
        ((EditText) input.findViewById(R.id.mycar_info_input_license_number)).setText(number);
        ((EditText) input.findViewById(R.id.mycar_info_input_engine_number)).setText(engine);
        input.findViewById(R.id.mycar_info_input_save).performClick();
        // A valid form finishes the input screen on save. Callers then assert that the screens
        // behind it are finishing too.
        Cloud.waitFor(() -> input.isFinishing(), 5000);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taps the confirm button of whichever dialog showed last: the unbind or the delete
        // confirmation.
        dialog.findViewById(R.id.dialog_confrim_no_title_confirm).performClick();
    }


    /** Enters the code and confirms; the toast shown, once it is the expected one. */
    private static String enterCode(Activity verify, String code, String expected) {
        // The reset makes sure only a toast raised by this code entry counts.
        ShadowToast.reset();
        ((EditText) verify.findViewById(R.id.et_mycar_verify_vehicle_verifyno)).setText(code);
        verify.findViewById(R.id.btn_mycar_verify_vehicle_ok).performClick();
        Cloud.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Returns the latest toast even when the wait timed out. That way the caller's
        // assertEquals reports the toast actually shown, or null, instead of a bare timeout.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity next(Activity activity) {
        // Waits up to five seconds for the screen to start another activity, then starts that
        // intent as a real activity.
        Intent intent = AppLauncher.runUntilNextActivity(activity, 5000);
        assertNotNull("no next screen after " + activity, intent);
        return AppLauncher.start(intent);
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.fragment_mycar_pager);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
