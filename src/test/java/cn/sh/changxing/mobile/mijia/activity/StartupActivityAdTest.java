/*
 * Runs the splash-to-home flow twice against a local Cloud server to check the advertisements it
 * serves. On the first run the test passes the splash and the guide and opens the main screen. It
 * waits until the home pager holds four ads, then pages through them, checking each image's tag
 * and the VIEW intent its click starts. The second run starts the splash again once the start-up
 * ad image has been written under the app's files folder, and checks that the splash displays it
 * before the main screen follows. The server is stopped in finally, so a failed assertion does not
 * leave it running.
 */
package cn.sh.changxing.mobile.mijia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start-up and home advertisements of the cloud: the home tab pages through them, the next splash shows its ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupActivityAdTest {

    @Test
    public void homeAdsPageAndOpenTheirLinksThenTheSplashShowsTheStartupAd() throws Exception {
        Cloud cloud = new Cloud().start();
        try {
            // first run: the guide, then the home tab, which fetches the ads
            Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            // The returned intent is ignored; on this first run the guide has to be passed before
            // the main screen's intent can be taken.
            AppLauncher.runUntilNextActivity(startup, 4000);
            assertTrue(AppLauncher.passGuide(startup));
            Activity main = AppLauncher.start(shadowOf(startup).getNextStartedActivity());
            final ViewPager ads = (ViewPager) main.findViewById(R.id.homepage_vp_advertisement);
            assertTrue("home ads fetched", Cloud.waitFor(new Callable<Boolean>() {

                @Override
                public Boolean call() {
                    // Polled until it holds or 10000 ms pass, because the ads arrive
                    // asynchronously and a single read right after start could see fewer.
                    return ads.getAdapter().getCount() == 4;
                }
            }, 10000));
            String[] links = { "insurance", "maintenance", "selfdrive", "carwash" };
            View screen = main.getWindow().getDecorView();
            for (int page = 0; page < links.length; page++) {
                ads.setCurrentItem(page, false);
                // The whole window is measured and laid out after each page change so that the
                // pager positions its children; before layout, every child's left edge is 0.
                screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                screen.layout(0, 0, 480, 800);
                ImageView shown = null;
                for (int i = 0; i < ads.getChildCount(); i++) {
                    // The shown page is the child whose left edge equals the pager's scroll
                    // offset. For example, with pages w wide, setCurrentItem(2, false) scrolls to
                    // 2w, where page 2 starts. If no child matches, shown stays null and getTag
                    // throws.
                    if (ads.getChildAt(i).getLeft() == ads.getScrollX()) {
                        shown = (ImageView) ads.getChildAt(i);
                    }
                }
                assertEquals("http://ad.example.com/" + links[page], shown.getTag());
                shown.performClick();
                Intent open = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                assertEquals("http://ad.example.com/" + links[page], open.getDataString());
            }

            // the start-up ad the home tab fetched is saved; the next start: the splash shows it, then the main screen
            final File saved = new File(main.getFilesDir(), "Advertisement/ADVERTISEMENT_TYPE_STARTUP0.jpg");
            // Polled because the image file can be written after the home ads are already on
            // screen.
            assertTrue("start-up ad not saved", Cloud.waitFor(() -> saved.exists(), 10000));
            startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            BitmapDrawable ad = (BitmapDrawable) ((ImageView) startup.findViewById(R.id.im_pic_ctmobile_load_bg)).getDrawable();
            assertNotNull("no start-up ad", ad);
            Bitmap picture = ad.getBitmap();
            // Native graphics mode decodes the saved file for real, so these are the picture's
            // actual pixel dimensions.
            assertEquals(240, picture.getWidth());
            assertEquals(400, picture.getHeight());
            // The guide was passed in the first run, so this time the splash itself must start the
            // main screen within 4000 ms.
            Intent next = AppLauncher.runUntilNextActivity(startup, 4000);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            cloud.stop();
        }
    }
}
