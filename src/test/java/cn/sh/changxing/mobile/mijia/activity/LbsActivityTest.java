/*
 * Robolectric tests of LbsActivity, the map screen. Each test opens the activity against a fresh
 * Cloud, drives it with clicks, taps and typed keywords, and checks visible texts, toasts,
 * dialogs, popups, started intents and the state of logic singletons. The screen stacks its pages
 * as fragments: top reads the view of the fragment that peekFragment returns, and most helpers
 * look for widgets there. Cloud.waitFor polls a Callable until it is true or the timeout passes.
 * shows and topIs are such conditions, and idle is a fixed wait. texts and find walk only visible
 * views, depth first.
 */
package cn.sh.changxing.mobile.mijia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.lbs.AroundPoiResultInMapFragment;
import cn.sh.changxing.mobile.mijia.fragment.lbs.FavoritePoiFragment;
import cn.sh.changxing.mobile.mijia.logic.lbs.GlobalEyesInfoLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchPoiLogic;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import com.baidu.mapapi.map.MyLocationData;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen: my position, POI search, nearby, favourites, navigation, offline maps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LbsActivityTest {

    private Cloud cloud;

    @Before
    public void startCloud() throws Exception {
        // Cleared before the Cloud starts, so no singleton from an earlier test's application is
        // reused.
        dropSingletons();
        cloud = new Cloud().start();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void mapShowsMyPositionAndTheTappedPlace() {
        final LbsActivity map = open();
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // Polls until the map has received any location data.
                return map.getMapViewFragment().getBaiduMap().getLocationData() != null;
            }
        }, 3000));
        // the location stand-in's default position: the first place of its data, 人民广场
        MyLocationData me = map.getMapViewFragment().getBaiduMap().getLocationData();
        // Both coordinates must match to within 1e-4 degrees.
        assertEquals(31.2376, me.latitude, 1e-4);
        assertEquals(121.482, me.longitude, 1e-4);

        View mapView = map.findViewById(R.id.bmapView);
        // A tap on the map centre must bring up the place under it, shown by its name and then its
        // full address.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertTrue(Cloud.waitFor(shows(map, "人民广场"), 2000));
        assertTrue(texts(map.getWindow().getDecorView()).contains("上海市黄浦区人民大道120号"));
    }

    @Test
    public void searchShowsPlacesWithRatingPriceAndPicture() {
        LbsActivity map = open();
        searchFromAround(map, "美食");
        View results = top(map);
        assertTrue(texts(results).contains("1.老正兴菜馆"));
        // rating and price come with the details (event 1033), the picture from the place page
        assertTrue(Cloud.waitFor(shows(map, "￥120.0 /人"), 3000));
        // The picture address is stored under the place id and arrives separately, so it is polled
        // for.
        assertTrue(Cloud.waitFor(() -> SearchDataManage.getInstance().getDetailPicAddr("0b7e5f2c9a6d4e1f8c3a0022") != null, 3000));
        String picture = SearchDataManage.getInstance().getDetailPicAddr("0b7e5f2c9a6d4e1f8c3a0022");
        assertEquals("http://map.baidu.com/pic/food.png", picture);
        // a tap on the card opens its details, with the picture
        View card = find(top(map), "1.老正兴菜馆");
        // Climbs from the matching text view through its parents until one has a click listener,
        // which is treated as the card; this assumes such a parent exists.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        idle(300);
        // The details open in a popup window, and the most recent one the application recorded is
        // checked.
        PopupWindow details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(details != null && details.isShowing());
        List<String> texts = texts(details.getContentView());
        assertTrue(texts.toString(), texts.contains("老正兴菜馆") && texts.contains("021-63222624")
                && texts.contains("上海市黄浦区福州路556号"));
        // The cached file name comes from FileUtils.changePicUrl applied to the picture address;
        // the test waits until that file is non-empty.
        final File cached = new File(EnvInfo.getInstance().getmCachePath(), FileUtils.changePicUrl(picture));
        assertTrue("picture not fetched", Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return cached.length() > 0;
            }
        }, 3000));
    }

    @Test
    public void nearbyByTypeShowsThePlacesOfThatTypeNearestFirst() {
        LbsActivity map = open();
        // Menu item 0 of the main grid opens the nearby screen with its grid of place types.
        clickMenu(map, R.id.gv_lbs_map_menu, 0);
        AdapterView<?> types = (AdapterView<?>) top(map).findViewById(R.id.gv_around_poi_type);
        // no filling station within 5 km of 人民广场
        clickItem(types, 2);
        idle(1000);
        // An empty result shows only a toast, and the nearby screen stays on top.
        assertEquals(map.getString(R.string.lbs_search_result_is_null), ShadowToast.getTextOfLatestToast());

        clickItem(types, 0);
        assertTrue(Cloud.waitFor(topIs(map, AroundPoiResultInMapFragment.class), 3000));
        List<String> texts = texts(top(map));
        assertTrue(texts.toString(), texts.contains("美食") && texts.contains("1/3"));
        int first = texts.indexOf("1.老正兴菜馆");
        // texts keeps tree order, so the distance view follows the name; for example, index first
        // + 1 must be 228米.
        assertTrue(texts.toString(), first >= 0 && "228米".equals(texts.get(first + 1)));
        assertTrue(texts.toString(), texts.contains("2.南翔馒头店(豫园店)") && texts.contains("3.星巴克(南京西路店)"));
    }

    @Test
    public void aSecondSearchFromTheResultsGetsItsResults() {
        LbsActivity map = open();
        searchFromAround(map, "美食");
        // the keyword bar opens a new search screen in place of the first one
        top(map).findViewById(R.id.tv_around_poi_result_switch_bar_view_poi_name).performClick();
        search(map, "加油站");
        assertTrue(Cloud.waitFor(shows(map, "1.中国石化加油站(延安西路)"), 3000));
        // The loading dialog must be gone or never shown once the second results appear.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading == null || !loading.isShowing());
    }

    @Test
    public void aKeywordSearchWithNoResultsLeavesTheNextSearchAlone() {
        // a route's place asks for filling stations near 人民广场: there are none
        Intent keyword = new Intent("cn.sh.changxing.mobile.mijia.action.SHOW_POI_RESULT_LIST_WITH_KEYWORD");
        keyword.putExtra("keyword", "加油站");
        keyword.putExtra("latitude", 31.2376);
        keyword.putExtra("longitude", 121.482);
        LbsActivity map = Robolectric.buildActivity(LbsActivity.class, keyword).setup().get();
        idle(1000);
        // The keyword search runs from the launch intent, with no clicks needed.
        assertEquals(map.getString(R.string.lbs_search_result_is_null), ShadowToast.getTextOfLatestToast());

        // nearby food then shows its own results over the nearby screen, and nothing else
        clickMenu(map, R.id.gv_lbs_map_menu, 0);
        clickItem((AdapterView<?>) top(map).findViewById(R.id.gv_around_poi_type), 0);
        assertTrue(Cloud.waitFor(topIs(map, AroundPoiResultInMapFragment.class), 3000));
        // The count must be exactly 2, so any extra page left behind by the empty keyword search
        // would fail here.
        assertEquals(2, map.getPausedFragmentSize());
    }

    @Test
    public void favouritePlaceIsListedInFavourites() {
        // Signed in before the activity opens, so the favourite is saved for that account.
        Cloud.signIn("zhangwei", "zw123456");
        LbsActivity map = open();
        View mapView = map.findViewById(R.id.bmapView);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertTrue(Cloud.waitFor(shows(map, "人民广场"), 2000));
        // Item 2 of the place menu adds the tapped place as a favourite; item 2 of the main menu
        // later opens the favourites list.
        clickMenu(map, R.id.gv_lbs_map_poi_menu, 2);
        assertEquals(map.getString(R.string.lbs_map_around_poi_favorite_success), ShadowToast.getTextOfLatestToast());

        clickMenu(map, R.id.gv_lbs_map_menu, 2);
        assertTrue(Cloud.waitFor(topIs(map, FavoritePoiFragment.class), 2000));
        assertTrue(Cloud.waitFor(shows(map, "人民广场"), 2000));
    }

    @Test
    public void nearbyOfAFavouritePlaceShowsItFavourited() {
        // lina has no car, whose marker could lie on the tapped place
        Cloud.signIn("lina", "ln123456");
        LbsActivity map = open();
        View mapView = map.findViewById(R.id.bmapView);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertTrue(Cloud.waitFor(shows(map, "人民广场"), 2000));
        clickMenu(map, R.id.gv_lbs_map_poi_menu, 2);
        // Item 0 of the place menu opens the nearby menu for the same place, which must then label
        // it as favourited.
        clickMenu(map, R.id.gv_lbs_map_poi_menu, 0);
        List<String> texts = texts(top(map).findViewById(R.id.gv_lbs_map_around_poi_menu));
        assertTrue(texts.toString(), texts.contains("已收藏"));
    }

    @Test
    public void anEarlierResultPageKeepsItsPlaces() {
        LbsActivity map = open();
        final SearchPoiLogic search = SearchPoiLogic.getInstance(map);
        // Cleared first, so both pages must come from these two searches.
        search.mPoiInfoMap.clear();
        // 30 places hold 上海, ten a page
        for (final int page : new int[] {0, 1}) {
            search.search("上海", page, false);
            assertTrue(Cloud.waitFor(new Callable<Boolean>() {

                @Override
                public Boolean call() {
                    // Each page is waited for before the next search starts; page 0 is then
                    // checked after page 1 has loaded.
                    return search.mPoiInfoMap.get(page) != null;
                }
            }, 3000));
        }
        assertEquals("人民广场", search.mPoiInfoMap.get(0).get(0).name);
    }

    @Test
    public void navigationToADestinationOpensTheNavigator() {
        LbsActivity map = open();
        idle(500);
        // Item 1 of the main menu opens the destination search, and the first result starts
        // navigation.
        clickMenu(map, R.id.gv_lbs_map_menu, 1);
        search(map, "外滩");
        assertTrue(Cloud.waitFor(shows(map, "外滩"), 3000));
        clickItem((AdapterView<?>) top(map).findViewById(R.id.dest_result_listview), 0);
        // The navigator intent is either caught by AppLauncher while the looper runs or only
        // recorded, so the recorded one is used as a fallback.
        Intent navigator = AppLauncher.runUntilNextActivity(map, 2000);
        if (navigator == null) {
            navigator = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no navigator", navigator);
        Activity navi = AppLauncher.start(navigator);
        List<String> texts = texts(navi.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(navi.getString(R.string.navigator_my_location)) && texts.contains("外滩"));
    }

    @Test
    public void aMapLeftBehindNoLongerFollowsTheLocationMode() {
        ActivityController<LbsActivity> left = Robolectric.buildActivity(LbsActivity.class).setup();
        idle(1000);
        View leftButton = left.get().findViewById(R.id.btn_map_oper_my_location);
        // The first map is destroyed, but its button is kept, along with the background it had at
        // that point.
        left.pause().stop().destroy();
        Drawable leftIcon = leftButton.getBackground();

        LbsActivity map = open();
        // Waits for a current location so the mode button has a position to act on.
        assertTrue(Cloud.waitFor(() -> CXApplication.getInstance().getCurrentLocation() != null, 3000));
        View button = map.findViewById(R.id.btn_map_oper_my_location);
        Drawable icon = button.getBackground();
        button.performClick();
        // The live map's icon changes after the click, while the destroyed map's button keeps the
        // same drawable object.
        assertNotSame(icon, button.getBackground());
        assertSame(leftIcon, leftButton.getBackground());
    }

    /** The offline maps screen, from the map's menu, with 杭州市 downloaded and the local list shown. */
    private static LbsActivity hangzhouDownloaded() {
        LbsActivity map = open();
        // Main menu item 3 opens map settings, and its action 0 opens offline maps. From there the
        // city list is used to start the download of the city, and the waits give the download
        // time before the local list is shown.
        clickMenu(map, R.id.gv_lbs_map_menu, 3);
        clickItem((AdapterView<?>) top(map).findViewById(R.id.lv_map_setting_fragment_actions), 0);
        idle(500);
        top(map).findViewById(R.id.offline_map_buttonTitle_layout_cityListButton).performClick();
        idle(500);
        // The city name's parent is the row that holds its download button.
        View city = ((View) find(top(map), "杭州市").getParent());
        city.findViewById(R.id.offline_map_city_download).performClick();
        idle(4000);
        top(map).findViewById(R.id.offline_map_buttonTitle_layout_localButton).performClick();
        idle(500);
        return map;
    }

    @Test
    public void offlineMapOfACityIsDownloaded() {
        LbsActivity map = hangzhouDownloaded();
        View local = (View) find(top(map), "杭州市").getParent();
        assertEquals(map.getString(R.string.lbs_offline_map_status_finished),
                ((TextView) local.findViewById(R.id.offline_map_local_status)).getText().toString());
    }

    @Test
    public void backLeavesOfflineMapEditModeAndEditOpensItAgain() {
        LbsActivity map = hangzhouDownloaded();
        TextView edit = (TextView) top(map).findViewById(R.id.offline_map_title_layout_edit_finish);
        // Edit mode swaps the title text to finish. Back must leave edit mode but keep the button
        // visible, and a second click shows the bottom edit bar.
        edit.performClick();
        assertEquals(map.getString(R.string.lbs_title_finish), edit.getText().toString());
        map.onBackPressed();
        idle(300);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(map.getString(R.string.lbs_title_edit), edit.getText().toString());
        edit.performClick();
        assertEquals(View.VISIBLE, top(map).findViewById(R.id.offline_map_buttonBottom_edite_layout).getVisibility());
    }

    /**
     * The app keeps some singletons for its process, holding the application they were made with; each
     * test has a new application, so those an earlier test made are dropped.
     */
    static void dropSingletons() throws Exception {
        // The static field is read by reflection. Its task is finished before the field is
        // cleared, so it does not keep running with the old application.
        Field cameras = GlobalEyesInfoLogic.class.getDeclaredField("mGlobalEyesInfoLogicInst");
        cameras.setAccessible(true);
        if (cameras.get(null) != null) {
            ((GlobalEyesInfoLogic) cameras.get(null)).finishGeyeListTask();
            cameras.set(null, null);
        }
    }

    private static LbsActivity open() {
        LbsActivity map = Robolectric.buildActivity(LbsActivity.class).setup().get();
        idle(1000);
        return map;
    }

    /** 周边, then its search bar, then a search for the keyword; waits for the results on the map. */
    private static void searchFromAround(LbsActivity map, String key) {
        clickMenu(map, R.id.gv_lbs_map_menu, 0);
        top(map).findViewById(R.id.tv_map_search_action_bar_search).performClick();
        search(map, key);
        assertTrue(Cloud.waitFor(topIs(map, AroundPoiResultInMapFragment.class), 3000));
    }

    private static void search(LbsActivity map, String key) {
        idle(300);
        ((EditText) top(map).findViewById(R.id.search_poi_title_layout_keyEditText)).setText(key);
        top(map).findViewById(R.id.search_poi_title_layout_searchButton).performClick();
    }

    private static void clickMenu(LbsActivity map, int gridId, int position) {
        // Looks in the top fragment first, when there is one, and otherwise in the activity
        // itself; then waits 300 ms.
        AdapterView<?> grid = null;
        View top = map.peekFragment() == null ? null : top(map);
        if (top != null) {
            grid = (AdapterView<?>) top.findViewById(gridId);
        }
        if (grid == null) {
            grid = (AdapterView<?>) map.findViewById(gridId);
        }
        clickItem(grid, position);
        idle(300);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Children are indexed from the first visible row; for example, position 2 with first
        // visible row 0 is child 2. The row may be null if it is not laid out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static View top(LbsActivity map) {
        // Requires a fragment on the stack; peekFragment returning null makes this throw.
        return map.peekFragment().fragment.getView();
    }

    private static Callable<Boolean> topIs(final LbsActivity map, final Class<? extends FragmentEx> type) {
        return new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // True only once the top fragment has the wanted type and its view has been
                // created.
                return map.peekFragment() != null && type.isInstance(map.peekFragment().fragment)
                        && map.peekFragment().fragment.getView() != null;
            }
        };
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // Matches whole texts only, on any visible view in the window.
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** Lets the app run (its looper, the stand-ins' answers) for a while. */
    private static void idle(long millis) {
        Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return false;
            }
        }, millis);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown text view of the text. */
    private static TextView find(View view, String text) {
        // An invisible view ends the search of its whole subtree, so hidden text is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Returns the first match in depth-first order, comparing the whole text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A visible TextView adds its own text before its children are visited, giving pre-order,
        // which tests rely on when they use indexOf.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
