/*
 * Checks the URL that getFinalUrl builds from a base, a query and a key.
 */
package cn.sh.sis.globaleyes.net;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed address the coordinate conversion asks for. */
@RunWith(RobolectricTestRunner.class)
public class HttpCoordConvertTest {

    @Test
    public void theSignatureEndsTheAddressOnOneLine() {
        String url = new HttpCoordConvert().getFinalUrl("http://127.0.0.1/convert?", "from=1&to=5", "c2VjcmV0");
        // The match requires the query right after the base, then a key parameter of letters,
        // digits, _, = or - and nothing after it, so a line break would fail.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1/convert\\?from=1&to=5&key=[A-Za-z0-9_=-]+"));
    }
}
