/*
 * Holds a parsed convert reply: a status string, a message and a list of CoordConvertPoint
 * objects, filled by setValueFromJsonObject through the inherited getJsonValue helper.
 * HttpCoordConvert maps the status to its enum, where only "ok" means success.
 */
package cn.sh.sis.globaleyes.net;

import cn.sh.sis.globaleyes.net.base.BaseResultObject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapped the result body.
 * 
 * 
 */
public class CoordConvertResult extends BaseResultObject {

    private String status;
    private String message;
    private List<CoordConvertPoint> points;

    @Override
    public void setValueFromJsonObject(JSONObject jsonObj) throws JSONException {

        this.status = (String) getJsonValue(jsonObj, "status", String.class);
        this.message = (String) getJsonValue(jsonObj,
                "message", String.class);
        // The extra element class tells the helper to build each array entry as a
        // CoordConvertPoint; the cast to the generic List is unchecked.
        this.points = (List<CoordConvertPoint>) getJsonValue(jsonObj,
                "points", List.class, CoordConvertPoint.class);

    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<CoordConvertPoint> getPoints() {
        return points;
    }
}
