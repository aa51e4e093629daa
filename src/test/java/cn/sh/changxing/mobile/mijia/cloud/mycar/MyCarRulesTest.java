/*
 * Sends car-binding and track-history requests through the app's request classes to a local Cloud
 * and checks the message each bad case is refused with. Both tests' listeners write into one
 * shared AtomicReference. answer clears it, runs the request and polls for up to 5000 ms, so
 * requests run one at a time and each result is read before the next is sent.
 */
package cn.sh.changxing.mobile.mijia.cloud.mycar;

import static org.junit.Assert.assertEquals;

import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivityTest;
import cn.sh.changxing.mobile.mijia.model.mycar.AddBindVehicleResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitResponseBody;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules binding and track replay rest on, refused with their messages. */
@RunWith(RobolectricTestRunner.class)
public class MyCarRulesTest {

    private Cloud cloud;
    /**
     * Holds either a success text such as "6 points" or the refusal message of the last request.
     */
    private final AtomicReference<String> answer = new AtomicReference<String>();

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void aTerminalBindsOneCarOnlyAndMustExist() {
        Cloud.signIn("lina", "ln123456");
        AddBindVehicle bind = new AddBindVehicle(new AddBindVehicle.OnRespReceiveListener() {

            @Override
            public void onSuccess(AddBindVehicleResponseBody body) {
                answer.set("bound " + body.getCarNumber());
            }

            @Override
            public void onFail(ResponseHead head) {
                answer.set(head.getResMessage());
            }
        });
        // zhangwei's car is bound to it, with this very code
        assertEquals("该车载终端已绑定其他车辆", answer(() -> bind.start("0201", "13912340001", "482916")));
        // Only the second argument differs from the call above, and the refusal now reports a
        // missing terminal.
        assertEquals("车载终端不存在", answer(() -> bind.start("0201", "13912340009", "482916")));
        // A first argument of 9999 is refused as an unknown car model.
        assertEquals("车型不存在", answer(() -> bind.start("9999", "13912340003", "246810")));
    }

    @Test
    public void aTrackIsAskedForAWellFormedTimeSpan() {
        Cloud.signIn("zhangwei", "zw123456");
        GetMyCarHisOrbit track = new GetMyCarHisOrbit();
        track.setReqResultListener(new GetMyCarHisOrbit.OnRespReceiveListener() {

            @Override
            public void onSuccess(HisOrbitResponseBody body) {
                answer.set(body.getHistoryDataList().size() + " points");
            }

            @Override
            public void onFail(ResponseHead head) {
                answer.set(head.getResMessage());
            }
        });
        // 09:00:00 to 09:50:00 on one day, in "yyyyMMdd HHmmss", gives 6 points; the last two
        // arguments stay the same in every call.
        assertEquals("6 points", answer(() -> track.start("101", "20261210 090000", "20261210 095000", "1", "15")));
        // The same two times with start and end swapped.
        assertEquals("结束时间早于开始时间", answer(() -> track.start("101", "20261210 095000", "20261210 090000", "1", "15")));
        assertEquals("日期格式不正确", answer(() -> track.start("101", "2026-12-10 09:00", "20261210 095000", "1", "15")));
        // The digits are well shaped, but days 32 and 33 do not exist, so the format check also
        // covers calendar validity.
        assertEquals("日期格式不正确", answer(() -> track.start("101", "20261232 090000", "20261233 095000", "1", "15")));
        // an unbound car has no track
        assertEquals("车辆未绑定车载终端", answer(() -> track.start("103", "20261210 090000", "20261210 095000", "1", "15")));
    }

    /** Sends the request; the answer it reports. */
    private String answer(Runnable request) {
        // Cleared first so a leftover answer is not read; if nothing arrives within 5000 ms, null
        // is returned and the assertion fails against it.
        answer.set(null);
        request.run();
        Cloud.waitFor(() -> answer.get() != null, 5000);
        return answer.get();
    }
}
