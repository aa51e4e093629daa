/*
 * Tests the favourite-places sync service against a local Cloud, with the user signed in. Each
 * test puts a place into the local database and opens the map screen. runSync then finds the start
 * intent the screen sent, runs AddressBookSynchronizeService on it, and waits until the local list
 * reads as an expected "name/poi" text. A second sync is started by destroying the map after a
 * local change. In one test that change is a rename; in the other it is a deletion, after an extra
 * upload acting as another phone has added a place to the cloud.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.AddressBookUpload;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.db.AddressBookUtils;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookUploadRequestBody;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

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

/**
 * Address book (the map's favourite places) sync: started by the map screen when it opens and when it
 * is left with changed favourites; the phone's list is merged with the cloud's and written back.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookSynchronizeServiceTest {

    private Cloud cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
        app = RuntimeEnvironment.getApplication();
        Cloud.signIn("zhangwei", "zw123456");
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void syncsWhenTheMapOpensAndWhenItIsLeft() {
        // No favourite name is set here; after the sync, the expected text shows 外滩 as both name
        // and poi.
        favourite("外滩", 121.4906, 31.2416);
        // the home screen's 地图
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_entry_map).performClick();
        // The map is built from the intent the home entry started, so it opens the same way the
        // home screen opens it.
        ActivityController<LbsActivity> map = Robolectric.buildActivity(LbsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // the cloud held 公司 (东方明珠) from an earlier phone
        runSync("公司/东方明珠 外滩/外滩");

        // Index 0 is 公司, the place the cloud held, as the expected order "公司/东方明珠 外滩/外滩" shows.
        FavoriteAddrEntity office = new AddressBookUtils(app).getAddressBookList().get(0);
        office.setFavoriteName("单位");
        // Stamps the rename with the current time, as a user edit on the phone would be.
        office.setLastUpdateTime(office.getCurrentTime());
        new FavoriteAddrDbAdapter(app).updateAddressBook(office);
        // Destroying the map after the favourites changed is what starts the second sync.
        map.pause().stop().destroy();
        runSync("单位/东方明珠 外滩/外滩");
    }

    @Test
    public void aPlaceDeletedOnThePhoneGoesAndOneAddedElsewhereStays() {
        favourite("外滩", 121.4906, 31.2416);
        ActivityController<LbsActivity> map = Robolectric.buildActivity(LbsActivity.class).setup();
        runSync("公司/东方明珠 外滩/外滩");

        // meanwhile the user's other phone, synced to the same version, adds a place
        AddressBookUtils utils = new AddressBookUtils(app);
        // The body carries this phone's current list and version, so the cloud sees it as a phone
        // synced to the same version.
        AddressBookUploadRequestBody other = utils.getUploadRequestBody();
        FavoriteAddrEntity square = new FavoriteAddrEntity();
        square.setPoiName("人民广场");
        square.setFavoriteName("人民广场");
        square.setAddr("上海市黄浦区人民大道");
        square.setLongitude(121.4737);
        square.setLatitude(31.2304);
        other.getAddressBookList().add(square);
        // A one-element array lets the anonymous listener write back; null means no answer yet,
        // and "fail" means a refusal.
        final String[] uploaded = { null };
        new AddressBookUpload(app, new AddressBookUpload.OnRespReceiveUploadListener() {

            @Override
            public void onSuccessUpload(String result) {
                uploaded[0] = result;
            }

            @Override
            public void onFailUpload(ResponseHead head) {
                uploaded[0] = "fail";
            }
        }).start(other);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return uploaded[0] != null;
            }
        }, 5000));
        // "0" is the result a successful upload reports.
        assertEquals("0", uploaded[0]);

        // and this phone deletes 外滩 before leaving the map
        new FavoriteAddrDbAdapter(app).deleteFavoriteAddr(utils.getAddressBookList().get(1));
        map.pause().stop().destroy();
        // 外滩 is gone on both sides, while 人民广场 from the other upload is kept and comes first.
        runSync("人民广场/人民广场 公司/东方明珠");
    }

    /**
     * Inserts a place straight into the local database, with a fixed address and the current time
     * as its update time.
     */
    private void favourite(String poi, double longitude, double latitude) {
        FavoriteAddrEntity place = new FavoriteAddrEntity();
        place.setPoiName(poi);
        place.setAddr("上海市");
        place.setLongitude(longitude);
        place.setLatitude(latitude);
        place.setLastUpdateTime(place.getCurrentTime());
        new FavoriteAddrDbAdapter(app).insertFavoriteAddr(place);
    }

    /** Runs the sync service the map started until the phone holds the places "name/poi ...". */
    private void runSync(final String places) {
        // The snapshot is taken before the service runs; the wait requires it to change, so a list
        // that already matches the expected text cannot end the wait early.
        final String snapshot = new AddressBookUtils(app).getSnapshot();
        Intent started = shadowOf(app).getNextStartedService();
        // Started services with other actions are passed over until the sync's start action is
        // found.
        while (!"cn.sh.changxing.mobile.mijia.addressbook.synchronize.start".equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Runs the service's onCreate and then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(AddressBookSynchronizeService.class, started).create().startCommand(0, 1);
        assertTrue(Cloud.waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // The wait needs three things: the service's static mSyncProcess flag set, a
                // changed snapshot, and the list text equal to places. It gives up after 8000 ms.
                return AddressBookSynchronizeService.mSyncProcess && !snapshot.equals(new AddressBookUtils(app).getSnapshot())
                        && places.equals(phonePlaces());
            }
        }, 8000));
    }

    private String phonePlaces() {
        return text(new AddressBookUtils(app).getAddressBookList());
    }

    /**
     * Joins "favoriteName/poiName" for each place with single spaces, so two places give "公司/东方明珠
     * 外滩/外滩" and an empty list gives "".
     */
    private static String text(List<FavoriteAddrEntity> places) {
        StringBuilder text = new StringBuilder();
        for (FavoriteAddrEntity place : places) {
            text.append(text.length() == 0 ? "" : " ").append(place.getFavoriteName()).append("/").append(place.getPoiName());
        }
        return text.toString();
    }
}
