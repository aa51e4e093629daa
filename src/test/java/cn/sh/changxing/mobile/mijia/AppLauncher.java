package cn.sh.changxing.mobile.mijia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.sh.changxing.mobile.mijia.activity.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app in its host, Robolectric, from the launcher activity, with the
 * server stand-ins started. It lets the app run its own course, passes the guide on a first run as a
 * user would (pages to the last and taps enter), and prints and saves (target/screens) each screen.
 * Not a test of its own: surefire's pattern leaves it out; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppLauncher {

    @Test
    public void launch() throws IOException {
        Cloud cloud = new Cloud().start();
        try {
            // setup() drives the startup screen through create, start and resume.
            Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
            int screen = 0;
            // Screen 1 is shown after up to 1 s, whether or not the startup screen has already
            // moved on.
            Intent next = runUntilNextActivity(activity, 1000);
            show(activity, ++screen);
            if (next == null) {
                // Still nothing: waits up to 4 s more, 5 s in all.
                next = runUntilNextActivity(activity, 4000);
            }
            // Nothing started after 5 s: the screen is taken to be the first-run guide, so it is
            // shown and passed.
            if (next == null) {
                show(activity, ++screen);
                if (passGuide(activity)) {
                    next = runUntilNextActivity(activity, 1000);
                }
            }
            // Follows each started activity, stopping at screen 8 or when one starts nothing
            // within 2 s.
            while (next != null && screen < 8) {
                activity = start(next);
                next = runUntilNextActivity(activity, 2000);
                show(activity, ++screen);
            }
        } finally {
            cloud.stop();
        }
    }

    /** Runs the app's main looper (and so its timers and tasks) until it starts another activity. */
    public static Intent runUntilNextActivity(Activity activity, long millis) {
        // Each step gives the looper 100 ms, then sleeps 100 ms so server threads can answer. For
        // example, 1000 ms gives 10 steps.
        for (long waited = 0; waited < millis; waited += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Taking the intent removes it, so each start is returned only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    public static Activity start(Intent intent) {
        try {
            // Needs an explicit component; an implicit intent has none and throws
            // NullPointerException here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // Passing the intent hands the activity its extras.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** On the first-run guide: pages to its last page and taps its enter button. */
    public static boolean passGuide(Activity activity) {
        View pager = activity.findViewById(R.id.homepage_vp_advertisement);
        if (!(pager instanceof ViewPager) || ((ViewPager) pager).getAdapter() == null) {
            return false;
        }
        ViewPager guide = (ViewPager) pager;
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        // Lets the pager settle and lay out the last page before its button is looked for.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // every page has the button; the last page's one leads on
        for (int i = 0; i < guide.getChildCount(); i++) {
            View enter = guide.getChildAt(i).findViewById(R.id.bt_guide_enter);
            if (enter != null && enter.hasOnClickListeners()) {
                return enter.performClick();
            }
        }
        return false;
    }

    /** Prints the activity and the visible texts of its view tree, and saves a PNG of it. */
    static void show(Activity activity, int number) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at 480x800, which is w480dp-h800dp at mdpi, so the drawing
        // has a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<String>();
        Cloud.texts(root, texts);
        System.out.println("== screen " + number + ": " + activity.getClass().getName());
        System.out.println("   " + texts);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is not checked: an existing folder is fine, and a real failure shows up in
        // FileOutputStream.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir,
                String.format("%02d-%s.png", number, activity.getClass().getSimpleName())));
        try {
            // The quality of 100 has no effect on lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
