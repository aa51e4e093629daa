/*
 * Checks the traffic-violation query screen against the Cloud stub. One test reaches it from the
 * service grid while signed in, passes the car picker's result back to it and reads the listed
 * violations. The other starts the screen directly with plate and engine extras and reads its
 * prompt for a car with no violations, a refused engine number and an empty engine number.
 */
package cn.sh.changxing.mobile.mijia.activity.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Violations of a car by its licence plate and engine number. */
@RunWith(RobolectricTestRunner.class)
public class IllegalQueryActivityTest {

    /**
     * Started in setUp and stopped in tearDown for each test.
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
    public void violationsOfTheBoundCarListed() {
        Cloud.signIn("zhangwei", "zw123456");
        Activity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        ((GridView) service.findViewById(R.id.ac_service_grid)).performItemClick(null, 1, 0);
        // Tile 1 of the service grid starts the query screen.
        final Activity query = AppLauncher.start(shadowOf(service).getNextStartedActivity());
        // the car picker returns the one bound car at once
        Intent pick = shadowOf(query).getNextStartedActivityForResult().intent;
        Activity picker = AppLauncher.start(pick);
        Cloud.waitFor(() -> picker.isFinishing(), 5000);
        // Once the picker has finished, its own result code and intent are handed back to the
        // query screen, as the system would do.
        shadowOf(query).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final ListView list = (ListView) query.findViewById(R.id.lv_resuilt_info);
        // The wait's result is not asserted; the count check that follows reports the failure if
        // the list never fills.
        Cloud.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0, 5000);
        // Two violations are expected for the bound car, with the first row's place text checked
        // exactly.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("违章地点：黄浦区人民大道西藏中路口",
                ((TextView) first.findViewById(R.id.txt_illegal_result_position)).getText().toString());
    }

    @Test
    public void aCarWithoutViolationsOrWithoutAnEngineNumber() {
        Cloud.signIn("zhangwei", "zw123456");
        // as the car's page asks: by licence place, number and engine number
        Activity none = query("沪", "C88888", "EA211035");
        Cloud.waitFor(() -> text(none).equals("暂无违章记录"), 5000);
        assertEquals("暂无违章记录", text(none));
        // a wrong engine number is refused
        Activity wrong = query("沪", "A12345", "EA000000");
        Cloud.waitFor(() -> text(wrong).length() > 0, 5000);
        // The engine number "EA000000" is refused, so the screen shows the failure prompt.
        assertEquals("违章查询失败，请稍后再试", text(wrong));
        // an empty one is not sent
        assertEquals("车辆信息不完整，无法查询", text(query("沪", "A12345", "")));
    }

    private static Activity query(String place, String number, String engine) {
        // The screen is started with the extras that the car's page sets: province, plate number
        // and engine number.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("cn.sh.changxing.mobile.mijia",
                IllegalQueryActivity.class.getName());
        intent.putExtra(IllegalQueryActivity.PROVINCE, place);
        intent.putExtra(IllegalQueryActivity.CAR_LICENSE_NO, number);
        intent.putExtra(IllegalQueryActivity.CAR_ENGINE_NO, engine);
        return Robolectric.buildActivity(IllegalQueryActivity.class, intent).setup().get();
    }

    private static String text(Activity query) {
        TextView prompt = (TextView) query.findViewById(R.id.tv_prompt);
        // A hidden prompt reads as "", so waits on a non-empty text pass only once the prompt is
        // shown.
        return prompt.getVisibility() == View.VISIBLE ? prompt.getText().toString() : "";
    }
}
