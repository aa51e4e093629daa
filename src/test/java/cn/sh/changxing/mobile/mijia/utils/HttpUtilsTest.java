/*
 * isLoadError is true for HttpUtils.RES_CODE_LOGIN_INVALID, and false for both "0" and null.
 */
package cn.sh.changxing.mobile.mijia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpUtilsTest {

    @Test
    public void onlyTheExpiredLoginCodeIsALoadError() {
        assertTrue(HttpUtils.isLoadError(HttpUtils.RES_CODE_LOGIN_INVALID));
        assertFalse(HttpUtils.isLoadError("0"));
        assertFalse(HttpUtils.isLoadError(null));
    }
}
