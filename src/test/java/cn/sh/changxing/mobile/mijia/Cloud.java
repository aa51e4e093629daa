package cn.sh.changxing.mobile.mijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoHistoryDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.ChatInfoSessionDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupMemberListAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MemberListDBAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.MessageRemindDBAdapter;
import cn.sh.changxing.mobile.mijia.message.service.ReceiveSocketMessageService;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.utils.JsonUtils;
import cn.sh.changxing.stub.globaleyes.CameraServer;
import cn.sh.changxing.stub.mapweb.PlaceDetailServer;
import cn.sh.changxing.stub.push.PushServer;
import cn.sh.changxing.stub.tsp.TspServer;
import cn.sh.changxing.stub.tsp.User;
import cn.sh.sis.globaleyes.constas.EnvInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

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
        // the app's login preferences helpers are static: bind them to this test's application
        for (Class<?> type : new Class<?>[] { LoginDataAdapter.class, FavoriteAddrDbAdapter.class,
                ChatInfoSessionDBAdapter.class, ChatInfoHistoryDBAdapter.class, MemberListDBAdapter.class,
                GroupInfoDBAdapter.class, GroupMemberListAdapter.class, MessageRemindDBAdapter.class }) {
            // Every class listed must declare a static mSharedPreferenceHelper field, or
            // setStaticField throws.
            ReflectionHelpers.setStaticField(type, "mSharedPreferenceHelper", null);
        }
        push = new PushServer(context.getString(R.string.url_message_channel_appid),
                context.getString(R.string.url_message_channel_secret),
                Charset.forName(context.getString(R.string.url_message_channel_encode)));
        // tsp is handed push, so it is built after it.
        tsp = new TspServer(context.getString(R.string.url_tsp_local), push);
        // Listens at the same URL the app uses for the camera service.
        cameras = new CameraServer(EnvInfo.GLOBALEYES_PROVINCE_HTTP_URL);
        places = new PlaceDetailServer("http://map.baidu.com/");
    }

    /** What was printed on the console since the first start (the stand-ins print the SMS codes they send). */
    private static StringBuffer console;

    public Cloud start() throws IOException {
        // Only the first start wraps System.out, so later starts reuse the same capture and the
        // wrappers never stack.
        if (console == null) {
            console = new StringBuffer();
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {

                @Override
                public void write(int b) {
                    // Still echoed to the real console.
                    out.write(b);
                    // Takes one byte as one char, which is exact only for ASCII, such as the SMS
                    // lines matched later.
                    console.append((char) b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    // the run in one call: the captured stream decodes a character's bytes together
                    out.write(b, off, len);
                    console.append(new String(b, off, len, Charset.defaultCharset()));
                }
            }, true));
        }
        // stop undoes these in reverse order.
        push.start();
        tsp.start();
        cameras.start();
        places.start();
        return this;
    }

    public void stop() throws IOException {
        // answers still on their way are delivered: a Volley request whose answer is never delivered
        // holds back every later request to the same address (its queues are static)
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // Never true, so stop always idles the full wait: seven rounds of 50 ms, at 0, 50,
                // ... 300.
                return false;
            }
        }, 300);
        places.stop();
        cameras.stop();
        tsp.stop();
        push.stop();
        // LoginDataAdapter keeps its preferences in a static field that outlives the test's
        // application: signed out, the next test starts as a fresh install would
        new LoginDataAdapter(RuntimeEnvironment.getApplication()).clearAccountData();
        // the Controller outlives the application too: this test's screens hear no later test's events
        Controller.getInstance().init();
    }

    /** Runs the main looper (Volley's answers, timers) until the condition holds; false on timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        try {
            // Checks at 0, 50, ... millis inclusive. For example, 5000 gives 101 checks, each
            // after 50 ms of looper time, with 50 ms of real sleep for server threads.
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

    /** Waits for the cloud stand-in to "send" an SMS code to the phone (it prints it); returns it, once. */
    public static String smsCode(String mobile) {
        final Pattern sent = Pattern.compile("SMS to " + mobile + ": verification code (\\d+)");
        final String[] code = new String[1];
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                Matcher matcher = sent.matcher(console.toString());
                if (!matcher.find()) {
                    return false;
                }
                code[0] = matcher.group(1);
                // Drops the matched line and everything before it, so the same code is never
                // returned twice.
                console.delete(0, matcher.end());
                return true;
            }
        }, 5000);
        // Null when no matching code is printed within 5 s.
        return code[0];
    }

    /**
     * Signs in on the sign-in screen with its fields and button; returns the screen once signed in and
     * closed (after its user info query and head picture download).
     */
    public static Activity signIn(String name, String password) {
        // the app's login preferences helper is static: bind it to this test's application
        ReflectionHelpers.setStaticField(LoginDataAdapter.class, "mSharedPreferenceHelper", null);
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_user_name_txt)).setText(name);
        ((EditText) signIn.findViewById(R.id.sign_in_password_txt)).setText(password);
        // The click starts the app's own sign-in request; waitFor's looper runs deliver the
        // answer.
        signIn.findViewById(R.id.sign_in_button).performClick();
        final LoginDataAdapter login = new LoginDataAdapter(signIn);
        if (!waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // Signed in means a non-empty token is stored and the screen is finishing.
                return login.getAccountToken() != null && login.getAccountToken().length() > 0
                        && signIn.isFinishing();
            }
        }, 10000)) {
            // Throws instead of returning, so a test never goes on signed out.
            throw new IllegalStateException("not signed in as " + name);
        }
        return signIn;
    }

    /** Types the text into the activity's field. */
    public static void enter(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Holds when the activity's view is shown (its fragment on screen). */
    public static Callable<Boolean> shown(final Activity activity, final int view) {
        return new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // findViewById is null before the view is in the tree. isShown also needs every
                // parent visible and attached.
                return activity.findViewById(view) != null && activity.findViewById(view).isShown();
            }
        };
    }

    /** Holds when the activity is finishing. */
    public static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Waits for the next toast and returns its text (a plain one, or the app's own toast view). */
    public static String toastText() {
        // Counted before waiting, so only a toast shown after this call counts.
        final int shown = ShadowToast.shownToastCount();
        if (!waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > shown;
            }
        }, 5000)) {
            return null;
        }
        Toast toast = ShadowToast.getLatestToast();
        // The app's own toast view keeps its text in my_toast_text; a plain toast's text comes
        // from the shadow.
        TextView custom = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.my_toast_text);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast with the text to be the latest one shown; false on timeout. */
    public static boolean waitForToast(final String text) {
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compares with the latest toast only, so a later toast hides an earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    /** The list (a pull-to-refresh one's list too) once it is shown with rows. */
    public static AdapterView<?> waitForRows(final Activity activity, final int id) {
        final AdapterView<?>[] list = new AdapterView<?>[1];
        // Fails the test, rather than returning null, when no rows appear within 5 s.
        Assert.assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View view = activity.findViewById(id);
                // A pull-to-refresh view wraps its list. Any other view must be an AdapterView, or
                // the cast fails and waitFor throws.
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
        // The rows go into the message, so a failure shows what was there.
        Assert.assertEquals(rows.toString(), expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            // contains, not equals: each expected text need only be part of its row's texts.
            Assert.assertTrue(rows.toString(), rows.get(i).contains(expected[i]));
        }
    }

    /** The visible texts of each row the list's adapter makes, one string a row; rows without text left out. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            // Builds a fresh view for each position, so rows off screen are read too.
            texts(adapter.getView(i, null, list), texts);
            // Rows without text are dropped, so assertRows' indexes count only rows with text.
            if (!texts.isEmpty()) {
                rows.add(texts.toString());
            }
        }
        return rows;
    }

    /**
     * What another (seed) user does from their own app: posts the request body to the cloud route
     * signed in as that user; returns the response JSON.
     */
    public String post(String userName, String path, Object body) throws IOException {
        User user = tsp.findUser(userName);
        HttpEntityRequest<Object> request = new HttpEntityRequest<Object>();
        request.setBody(body);
        Context context = RuntimeEnvironment.getApplication();
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.url_tsp_local) + path)
                .openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("AccessToken", tsp.signIn(user));
        connection.setRequestProperty("UserName", user.userName);
        OutputStream out = connection.getOutputStream();
        // Written as the app writes its requests: the body is wrapped in HttpEntityRequest and
        // serialized by the app's JsonUtils.
        out.write(JsonUtils.toJson(request).getBytes("UTF-8"));
        out.close();
        // With \A as the delimiter, next() returns the whole stream as one token, and an empty
        // body gives "". A status of 400 or more throws IOException from getInputStream.
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        try {
            return in.hasNext() ? in.next() : "";
        } finally {
            in.close();
        }
    }

    /** The texts a list shows: of each row its adapter makes, header and footer rows included. */
    public static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // No recycled view is passed, so each position builds its own.
            texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    /** The visible texts of the view tree. */
    public static void texts(View view, List<String> texts) {
        // A GONE or INVISIBLE view hides its whole subtree, which is skipped.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; EditText and Button count too, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the message service the main screen started, as the system would; waits for its channel. */
    public void startMessageService() {
        Context app = RuntimeEnvironment.getApplication();
        // Taking the intent consumes it, so a second call finds none and throws.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new IllegalStateException("no service started");
        }
        // startCommand(0, 1): no flags, start ID 1.
        Robolectric.buildService(ReceiveSocketMessageService.class, intent).create().startCommand(0, 1);
        // The channel is looked up under the signed-in account's token, which is read after the
        // service starts.
        final String token = new LoginDataAdapter(app).getAccountToken();
        if (!waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return push.isConnected(token);
            }
        }, 10000)) {
            throw new IllegalStateException("no message channel");
        }
    }
}
