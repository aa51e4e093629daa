/*
 * getErrorMsg turns a response head into display text. A code listed in common_define_code yields
 * the common_define entry at the same index. Any other code yields the server's message, or
 * common_unknown_error when that message is empty. A null head yields the network-error text.
 */
package cn.sh.changxing.mobile.mijia.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessageUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ResponseHead head(String code, String message) {
        ResponseHead head = new ResponseHead();
        head.setResCode(code);
        head.setResMessage(message);
        return head;
    }

    @Test
    public void configuredCodeGivesItsMessage() {
        String[] codes = context.getResources().getStringArray(R.array.common_define_code);
        String[] messages = context.getResources().getStringArray(R.array.common_define);
        // The last index is used so that the test depends on the two arrays staying paired by
        // position right up to their end.
        int last = codes.length - 1;
        assertEquals(messages[last], ErrorMessageUtil.getErrorMsg(context, head(codes[last], "server text")));
    }

    @Test
    public void unknownCodeFallsBackToServerMessageThenUnknownText() {
        assertEquals("server text", ErrorMessageUtil.getErrorMsg(context, head("no-such-code", "server text")));
        assertEquals(context.getString(R.string.common_unknown_error),
                ErrorMessageUtil.getErrorMsg(context, head("no-such-code", "")));
    }

    @Test
    public void missingHeadIsANetworkError() {
        assertEquals(context.getString(R.string.mycar_network_error), ErrorMessageUtil.getErrorMsg(context, null));
    }
}
