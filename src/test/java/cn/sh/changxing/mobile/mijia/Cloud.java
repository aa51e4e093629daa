package cn.sh.changxing.mobile.mijia;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.stub.push.PushServer;
import cn.sh.changxing.stub.tsp.TspServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: the server stand-ins started in-process at the app's own addresses (the push channel is
 * registered through the cloud's message/channel), and the app's own sign-in driven as a user would.
 */
public class Cloud {

    public final PushServer push;
    public final TspServer tsp;

    public Cloud() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        push = new PushServer(context.getString(R.string.url_message_channel_appid),
                context.getString(R.string.url_message_channel_secret),
                Charset.forName(context.getString(R.string.url_message_channel_encode)));
        tsp = new TspServer(context.getString(R.string.url_tsp_local), push);
    }

    public Cloud start() throws IOException {
        push.start();
        tsp.start();
        return this;
    }

    public void stop() throws IOException {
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

    /** Waits for the toast with the text to be the latest one shown; false on timeout. */
    public static boolean waitForToast(final String text) {
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    /** The list (a pull-to-refresh one's list too) once it is shown with rows. */
    public static AdapterView<?> waitForRows(final Activity activity, final int id) {
        final AdapterView<?>[] list = new AdapterView<?>[1];
        Assert.assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View view = activity.findViewById(id);
                list[0] = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView()
                        : (AdapterView<?>) view;
                return list[0] != null && list[0].isShown() && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
            }
        }, 5000));
        return list[0];
    }

    /** The list's rows hold these texts, one a row, in this order. */
    public static void assertRows(AdapterView<?> list, String... expected) {
        List<String> rows = rows(list);
        Assert.assertEquals(rows.toString(), expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            Assert.assertTrue(rows.toString(), rows.get(i).contains(expected[i]));
        }
    }

    /** The visible texts of each row the list's adapter makes, one string a row; rows without text left out. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            texts(adapter.getView(i, null, list), texts);
            if (!texts.isEmpty()) {
                rows.add(texts.toString());
            }
        }
        return rows;
    }

    /** The visible texts of the view tree. */
    public static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
