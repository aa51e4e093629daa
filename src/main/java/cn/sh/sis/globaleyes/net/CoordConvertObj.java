/*
 * Captures one point's latitude and longitude strings and renders them as a small JSON object for
 * a convert request.
 */
package cn.sh.sis.globaleyes.net;

public class CoordConvertObj {

    private String lat;
    private String lng;

    public CoordConvertObj() {
    }

    public CoordConvertObj(ICoordinateConvert globalEye) {
        this.lat = globalEye.getLatitudeStr();
        this.lng = globalEye.getLongitudeStr();
    }

    public String getRequestBody() {
        // A null in either value gives an empty string, which the request builder skips when
        // joining points.
        if (lat != null && lng != null) {
            return "{\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}";
        }
        return "";
    }
}
