/*
 * Robolectric checks of the zoom content pane. Scrolling the pane to open a left menu should scale
 * its content down in step with the scroll, and setMode should reject every mode but LEFT and
 * RIGHT. The first test measures and lays out the menu at fixed sizes, so the expected scales are
 * exact numbers.
 */
package cn.sh.changxing.component.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import com.nineoldandroids.view.ViewHelper;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomZoomViewAboveTest {

	@Test
	public void contentShrinksAsTheLeftMenuOpens() {
		Context context = RuntimeEnvironment.getApplication();
		SlidingZoomMenu menu = new SlidingZoomMenu(context);
		menu.setMode(SlidingMenu.LEFT);
		// 500 wide with 100 of the content left showing: the menu is 400 wide.
		menu.setBehindOffset(100);
		View content = new View(context);
		// The view goes straight into the pane, so its scale and pivot can be read back through
		// ViewHelper.
		menu.mZoomViewAbove.addView(content);
		menu.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		menu.layout(0, 0, 500, 800);

		// The expected values fit scale = 1 - 0.2 × |scroll| / 400: fully open at -400 gives 0.8,
		// half open at -200 gives 0.9, and closed at 0 gives 1.0.
		menu.mZoomViewAbove.scrollTo(-400, 0);
		assertEquals(0.8f, ViewHelper.getScaleX(content), 1e-4f);
		assertEquals(0.8f, ViewHelper.getScaleY(content), 1e-4f);
		// The pivot is expected at x = 500, the right edge of the laid-out width.
		assertEquals(500f, ViewHelper.getPivotX(content), 1e-4f);

		menu.mZoomViewAbove.scrollTo(-200, 0);
		assertEquals(0.9f, ViewHelper.getScaleX(content), 1e-4f);

		menu.mZoomViewAbove.scrollTo(0, 0);
		assertEquals(1.0f, ViewHelper.getScaleX(content), 1e-4f);
	}

	@Test
	public void onlyLeftAndRightModesAreTaken() {
		CustomZoomViewAbove above = new CustomZoomViewAbove(RuntimeEnvironment.getApplication());
		above.setMode(SlidingMenu.LEFT);
		above.setMode(SlidingMenu.RIGHT);
		try {
			// 2 is neither LEFT nor RIGHT, while the two calls above must not throw.
			above.setMode(2);
			fail("mode 2 was taken");
		} catch (UnsupportedOperationException expected) {
		}
	}
}
