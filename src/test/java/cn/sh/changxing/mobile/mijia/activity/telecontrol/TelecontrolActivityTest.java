/*
 * Signs in as a user with two cars and opens the remote-control screen against a local Cloud. It
 * checks that the pager gets one page per car and that the title names the car of whichever page
 * is shown.
 */
package cn.sh.changxing.mobile.mijia.activity.telecontrol;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Remote control: a page per car of the user, the title naming the car of the page shown. */
@RunWith(RobolectricTestRunner.class)
public class TelecontrolActivityTest {

    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void onePagePerCarTitleFollowsThePage() {
        Cloud.signIn("zhangwei", "zw123456");
        final TelecontrolActivity telecontrol = Robolectric.buildActivity(TelecontrolActivity.class).setup().get();
        final ViewPager pager = (ViewPager) telecontrol.findViewById(R.id.ac_telecontrol_viewpager);
        // The adapter is set only once the car list arrives from the cloud, so the test polls for
        // it for up to 5000 ms before counting pages.
        Cloud.waitFor(() -> pager.getAdapter() != null, 5000);
        assertEquals(2, pager.getAdapter().getCount());
        TextView title = (TextView) telecontrol.findViewById(R.id.common_title_text);
        assertEquals("张伟的帕萨特", title.getText().toString());
        // The title is read right after each page switch with no wait, so it must change as the
        // page changes.
        pager.setCurrentItem(1);
        assertEquals("家里的途观", title.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("张伟的帕萨特", title.getText().toString());
    }
}
