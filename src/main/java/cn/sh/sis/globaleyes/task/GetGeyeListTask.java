/*
 * Fetches the cameras of one city in the background and fills the coordinates each camera is shown
 * at. doInBackground sends a GET_GEYE_LIST request and appends the returned cameras to nearbyList.
 * Unless the third parameter asks for conversion, it then copies each camera's raw latitude and
 * longitude into its converted fields. convertPointData and updateGlobalEyes form a separate
 * conversion route: they send cameras with non-zero coordinates to the coordinate service and
 * write the returned points back.
 */
package cn.sh.sis.globaleyes.task;

import android.content.Context;

import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;
import cn.sh.sis.globaleyes.net.CoordConvertPoint;
import cn.sh.sis.globaleyes.net.CoordConvertRequest;
import cn.sh.sis.globaleyes.net.CoordConvertResult;
import cn.sh.sis.globaleyes.net.HttpCoordConvert;
import cn.sh.sis.globaleyes.net.ICoordinateConvert;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取附近Global Eye列表的异步线程任务
 */
public class GetGeyeListTask extends CommonAsyncTask {
    /**
     * Passed as the optional third parameter to select the conversion branch; any other value, or
     * no third parameter, copies the raw coordinates.
     */
    public static final String POINT_NEED_CONVERT = "need convert";
    /**
     * A camera whose latitude and longitude both equal this string is left out of conversion.
     */
    private static final String EMPTY_POINT_STRING = "0";
    private List<GlobalEyeEntity> nearbyList = new ArrayList<GlobalEyeEntity>();
    private List<ICoordinateConvert> mConvertDataSource = new ArrayList<ICoordinateConvert>();
    private HttpCoordConvert mHttpCoordConvert = new HttpCoordConvert();

    public GetGeyeListTask(AsyncUpdate asyncUpdate, Context context, int asyncUpdateType) {
        super(asyncUpdate, context, asyncUpdateType);
        nearbyList.clear();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Token and city id are required at indices 0 and 1; a third entry is read only when
        // exactly three are given.
        String totokn = (String) params[0];
        String cityId = (String) params[1];
        String temp = null;
        if (params.length == 3) {
            temp = (String) params[2];
        }
        boolean isConvert = false;
        if (POINT_NEED_CONVERT.equals(temp)) {
            isConvert = true;
        }

        ClientRequest reqEntity = new ClientRequest(ClientRequest.OperType.GET_GEYE_LIST);
        SysInfoUtils.initClientRequestHead(reqEntity.getClientRequestHead(), totokn);
        reqEntity.getClientRequestBody().setCityID(cityId);
        try {
            final ClientResponse res = client.execute(reqEntity);
            if (!"0".equals(res.getClientResponseHead().getResultCode())) {
                return FAIL;
            }

            if (res != null) {
                if (res.getClientResponseBody().getGlobalEyeList() != null
                        && res.getClientResponseBody().getGlobalEyeList().size() > 0) {
                    for (GlobalEyeEntity globalEyeEntity : res.getClientResponseBody().getGlobalEyeList()) {
                        nearbyList.add(globalEyeEntity);
                    }
                    if (isConvert) {
                        boolean ret = false;
                        synchronized (GetGeyeListTask.this) {
                            if (!ret) {
                                return FAIL;
                            }
                        }
                    } else {
                        // Without conversion, each camera's converted coordinates equal its raw
                        // ones, in degrees. An empty camera list skips this step and still returns
                        // SUCCESS.
                        copyCamPoiToConvertPoi();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return FAIL;
        }

        return SUCCESS;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
    }

    /**
     * 将附近摄像机的坐标原始点直接赋值给转换后的点
     */
    private void copyCamPoiToConvertPoi() {
        try {
            for (GlobalEyeEntity eyeEntity : nearbyList) {
                eyeEntity.setConvertLatitude(eyeEntity.getCameraLat(), GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
                eyeEntity.setConvertLongitude(eyeEntity.getCameraLon(), GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so a failure part way leaves earlier cameras updated and
            // the rest untouched.
            e.printStackTrace();
        }
    }

    /**
     * 根据请求返回结果列表点信息将nearByList中的点信息进行更新
     *
     * @param points
     */
    private void updateGlobalEyes(final List<CoordConvertPoint> points) {
        try {
            int i = 0;
            // Points pair with mConvertDataSource by position, so points.get(0) goes to the first
            // camera with non-zero coordinates; convertPointData calls this only when both lists
            // have the same size.
            for (CoordConvertPoint convertPoint : points) {
                GlobalEyeEntity eyeEntity = (GlobalEyeEntity) mConvertDataSource.get(i);
                eyeEntity.setConvertLatitude(convertPoint.getLatitude(), GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
                eyeEntity.setConvertLongitude(convertPoint.getLongitude(), GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
                i++;
            }

            for (int j = 0; j < mConvertDataSource.size(); j++) {
                for (int k = 0; k < nearbyList.size(); k++) {
                    GlobalEyeEntity entity = (GlobalEyeEntity) mConvertDataSource.get(j);
                    // Matches by camera id. If camera "A" converts to (31.2, 121.4), every
                    // nearbyList entry with id "A" gets those degrees, duplicates included. A null
                    // id throws and ends the update, and the exception is caught below.
                    if (entity.getCameraId().equals(nearbyList.get(k).getCameraId())) {
                        nearbyList.get(k).setConvertLatitude(entity.getConvertLatitude(), GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
                        nearbyList.get(k).setConvertLongitude(entity.getConvertLongitude(), GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从库获取的摄像机列表经纬度坐标值需经过转换后方能使用，经纬度都为"0"的点不参与转换
     *
     * @param appId
     * @param token
     * @return
     */
    private boolean convertPointData(final String appId, final String token) {
        // Cleared first, so a repeated call does not pair cameras from an earlier call with new
        // points.
        mConvertDataSource.clear();
        boolean ret = false;
        if (nearbyList != null) {
            for (GlobalEyeEntity entity : nearbyList) {
                // Only cameras with both coordinates equal to "0" are skipped; a camera with
                // latitude "0" and a real longitude is still sent.
                if (!(EMPTY_POINT_STRING.equals(entity.getCameraLat()) && EMPTY_POINT_STRING.equals(entity.getCameraLon()))) {
                    mConvertDataSource.add(entity);
                }
            }
            CoordConvertResult result = mHttpCoordConvert.convertPoints(new CoordConvertRequest(mConvertDataSource, appId, token));
            // Succeeds only when the service status is NORMAL and exactly one point came back per
            // camera sent. If 5 cameras are sent and 4 points come back, it returns false without
            // changing any coordinates.
            if (HttpCoordConvert.HttpCoordConvertResStatus.NORMAL.equals(mHttpCoordConvert.getHttpCoordConvertResStatus())
                    && (result.getPoints().size() == mConvertDataSource.size())) {
                updateGlobalEyes(result.getPoints());
                ret = true;
            }
        }
        return ret;
    }

    public List<GlobalEyeEntity> getList() {
        return nearbyList;
    }
}
