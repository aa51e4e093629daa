/*
 * On a global-eye marker tap, moves the map to the marker's POI without animation. When the
 * marker's tag holds a GlobalEyeEntity, it also opens the video activity with that camera's id,
 * type, name and coordinates, plus fixed plid and device-type values.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.marker;

import android.content.Context;
import android.content.Intent;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.activity.GlobalEyesVideoActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MarkerInfoEntity;
import cn.sh.sis.globaleyes.constas.GlobalEyeConstants;
import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;

import com.baidu.mapapi.map.BaiduMap;

public class GlobalEyeMarkerType extends BaseMarkerType {
    
    /**
     * 跳转全局眼页面
     * @param markInfo
     */
    @Override
    public void onMarkerClick(MarkerInfoEntity markInfo) {
        try {
            BdLbsManagerAdapter mapAdapter = BdLbsManagerAdapter.getInstance();
            BaiduMap baiduMap = mapAdapter.getBaiduMap();
            // The map moves even when no camera entity is attached; a null POI throws here, which
            // skips the video as well.
            mapAdapter.jumpMapLocWithoutAnimation(baiduMap, markInfo.getPoiInfoEx().location);
            // Whoever creates the marker must set the tag; a tag of any other type throws a
            // ClassCastException, which is caught below.
            GlobalEyeEntity globalEye = (GlobalEyeEntity) markInfo.getTag();
            if (null != globalEye) {
                Context context = EnvInfo.getInstance().getAppContext();
                Intent intent = new Intent(context, GlobalEyesVideoActivity.class);
                intent.putExtra("geyeId", globalEye.getCameraId());
                intent.putExtra("geyetype", globalEye.getCameraType());
                intent.putExtra("puName", globalEye.getCameraName());
                // Coordinates are passed in whatever unit the Second128 getters return, under the
                // keys latitude and longitude.
                intent.putExtra("latitude", globalEye.getLatitudeSecond128());
                intent.putExtra("longitude", globalEye.getLongitudeSecond128());
                intent.putExtra("plid", GlobalEyeConstants.Plid.CHINATEL_CAR_MACHINE.getOriginal());
                intent.putExtra("device type", GlobalEyeConstants.DeviceType.ANDROID.getOriginal());

                // The application context has no task of its own, so NEW_TASK is required here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
