package cn.sh.changxing.mobile.mijia;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.stub.globaleyes.CameraServer;
import cn.sh.changxing.stub.mapweb.PlaceDetailServer;
import cn.sh.changxing.stub.push.PushServer;
import cn.sh.changxing.stub.tsp.TspServer;
import cn.sh.sis.globaleyes.constas.EnvInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the server stand-ins started in-process at the app's own addresses (the push channel is
 * registered through the cloud's message/channel), and the app's own sign-in driven as a user would.
 */
public class Cloud {

    public final PushServer push;
    public final TspServer tsp;
    /** The traffic camera service and the map vendor's place pages (hosts file stubs/server/hosts). */
    public final CameraServer cameras;
    public final PlaceDetailServer places;

    public Cloud() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        push = new PushServer(context.getString(R.string.url_message_channel_appid),
                context.getString(R.string.url_message_channel_secret),
                Charset.forName(context.getString(R.string.url_message_channel_encode)));
        tsp = new TspServer(context.getString(R.string.url_tsp_local), push);
        cameras = new CameraServer(EnvInfo.GLOBALEYES_PROVINCE_HTTP_URL);
        places = new PlaceDetailServer("http://map.baidu.com/");
    }

    public Cloud start() throws IOException {
        push.start();
        tsp.start();
        cameras.start();
        places.start();
        return this;
    }

    public void stop() throws IOException {
        places.stop();
        cameras.stop();
        tsp.stop();
        push.stop();
    }

    /** Runs the main looper (Volley's answers, timers) until the condition holds; false on timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        try {
            for (long waited = 0; waited <= millis; waited += 50) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(50);
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in on the sign-in screen with its fields and button; returns the screen once signed in. */
    public static Activity signIn(String name, String password) {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_user_name_txt)).setText(name);
        ((EditText) signIn.findViewById(R.id.sign_in_password_txt)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        final LoginDataAdapter login = new LoginDataAdapter(signIn);
        if (!waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return login.getAccountToken() != null && login.getAccountToken().length() > 0;
            }
        }, 5000)) {
            throw new IllegalStateException("not signed in as " + name);
        }
        return signIn;
    }
}
