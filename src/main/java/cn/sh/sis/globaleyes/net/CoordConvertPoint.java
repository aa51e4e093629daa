/*
 * Maps one converted point from a JSON reply. It reads the lat and lng members as strings through
 * the inherited getJsonValue helper and exposes them through getters.
 */
package cn.sh.sis.globaleyes.net;

import cn.sh.sis.globaleyes.net.base.BaseResultObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapped the result body points.
 * 
 * 
 */
public class CoordConvertPoint extends BaseResultObject {

    private String latitude;

    private String longitude;

    @Override
    public void setValueFromJsonObject(JSONObject jsonObj) throws JSONException {

        // Keys are lat and lng, the same names CoordConvertObj writes into each request point.
        this.latitude = (String) getJsonValue(jsonObj,
                "lat", String.class);
        this.longitude = (String) getJsonValue(jsonObj,
                "lng", String.class);

    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
