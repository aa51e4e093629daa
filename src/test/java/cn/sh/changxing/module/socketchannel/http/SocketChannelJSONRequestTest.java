/*
 * Checks that SocketChannelJSONRequest parses a raw JSON body into the type named by its
 * TypeReference.
 */
package cn.sh.changxing.module.socketchannel.http;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel registration answer, parsed by the request that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class SocketChannelJSONRequestTest {

    @Test
    public void parsesTheAnswerIntoItsResponseType() throws Exception {
        // Both listeners are null and parseNetworkResponse is called directly, so nothing is sent
        // and no callback runs.
        SocketChannelJSONRequest<SocketChannelResponseData> request = new SocketChannelJSONRequest<SocketChannelResponseData>(
                "http://127.0.0.1/message/channel", new SocketChannelRequestData(),
                new TypeReference<SocketChannelResponseData>() {}, null, null);
        // The body carries result "0" and port "7000" as strings; the parsed object is read back
        // through the response's result field.
        Response<SocketChannelResponseData> response = request.parseNetworkResponse(
                new NetworkResponse("{\"result\":\"0\",\"port\":\"7000\"}".getBytes("UTF-8")));
        assertEquals("7000", response.result.port);
    }
}
