/*
 * Checks what NetUtils.checkNetworkType answers when the connectivity and telephony shadows
 * describe a phone on LTE mobile data with Wi-Fi off.
 */
package cn.sh.changxing.module.http.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the network check tells of the phone's connection. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void mobileDataOnLteIsANetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so that reading the telephony network type is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set disconnected and mobile connected with the LTE subtype. The telephony
        // shadow gets LTE too, so every source NetUtils might read agrees.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
                true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(NetUtils.TYPE_OTHER_NET, NetUtils.checkNetworkType(app));
    }
}
