/*
 * Handles a tap on a favourited POI marker by opening the popup activity for that POI, with the
 * POI passed as a Parcelable extra.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.marker;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MarkerInfoEntity;

public class FavoritedPoiMarkerType extends BaseMarkerType {

    @Override
    public void onMarkerClick(MarkerInfoEntity markInfo) {
        try {
            Context appContext = EnvInfo.getInstance().getAppContext();
            Intent intent = new Intent("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_FAVORITED_POI_POPUP_BAR");
            // The cast requires the PoiInfoEx to be Parcelable at runtime; a ClassCastException is
            // caught below, and then nothing opens.
            intent.putExtra("ShownPoiInfo", (Parcelable) markInfo.getPoiInfoEx());
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity; EXCLUDE_FROM_RECENTS keeps the popup out of the recent-apps
            // list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            appContext.startActivity(intent);
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
