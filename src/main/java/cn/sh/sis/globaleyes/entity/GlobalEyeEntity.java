/*
 * Describes one camera as read from JSON, plus a separate pair of converted coordinates. The
 * Expose-marked camera fields carry the raw values. The converted pair starts at "0" and is set
 * later through unit-aware setters. When the unit is SECOND128, the input is turned into degrees
 * before it is stored. The Second128 getters parse the stored pair as degrees and scale it to
 * integers in units of 1/128 arc second. The ICoordinateConvert methods return the raw cameraLat
 * and cameraLon rather than the converted pair.
 */
package cn.sh.sis.globaleyes.entity;

import cn.sh.sis.globaleyes.net.ICoordinateConvert;

import com.google.gson.annotations.Expose;

public class GlobalEyeEntity implements ICoordinateConvert {

    /**
     * GlobalEye service return ID of GlobalEye.
     */
    public static final String GLOBAL_EYE_GEYE_ID = "geyeId";
    /**
     * GlobalEye service return puName of GlobalEye.
     */
    public static final String GLOBAL_EYE_PUNAME = "puName";
    /**
     * Key names under which camera attributes are looked up elsewhere; several contain spaces or
     * lower-case forms, so they must be matched exactly as written.
     */
    public static final String GLOBAL_EYE_GEYE_TYPE = "geyetype";
    public static final String GLOBAL_EYE_LATITUDE = "latitude";
    public static final String GLOBAL_EYE_LONGITUDE = "longitude";
    public static final String GLOBAL_EYE_DEVICE_TYPE = "device type";
    public static final String GLOBAL_EYE_STREAMTYPE = "streaming type";
    public static final String GLOBAL_EYE_PLID = "plid";

    /**
     * Stored as the converted value when the unit argument is neither enum constant, which with
     * two constants can only mean a null unit.
     */
    public static final String SIWEI_POINTERROR_VALUE = "-2";

    /**
     * With Gson set to expose only annotated fields, these camera fields take part in JSON mapping
     * while the converted pair below does not.
     */
    @Expose
    private String cameraId;
    @Expose
    private String cameraName;
    @Expose
    private String cameraLat;
    @Expose
    private String cameraLon;
    @Expose
    private String cameraProvince;
    @Expose
    private String cameraCity;
    @Expose
    private String cameraCounty;
    @Expose
    private String cameraAddress;
    @Expose
    private String cameraType;
    @Expose
    private String onLine;

    /**
     * Latitude after convert.
     */
    private String mConvertLatitude = "0";

    /**
     * Longitude after convert.
     */
    private String mConvertLongitude = "0";

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCameraLat() {
        return cameraLat;
    }

    public void setCameraLat(String cameraLat) {
        this.cameraLat = cameraLat;
    }

    public String getCameraLon() {
        return cameraLon;
    }

    public void setCameraLon(String cameraLon) {
        this.cameraLon = cameraLon;
    }

    public String getCameraProvince() {
        return cameraProvince;
    }

    public void setCameraProvince(String cameraProvince) {
        this.cameraProvince = cameraProvince;
    }

    public String getCameraCity() {
        return cameraCity;
    }

    public void setCameraCity(String cameraCity) {
        this.cameraCity = cameraCity;
    }

    public String getCameraCounty() {
        return cameraCounty;
    }

    public void setCameraCounty(String cameraCounty) {
        this.cameraCounty = cameraCounty;
    }

    public String getCameraAddress() {
        return cameraAddress;
    }

    public void setCameraAddress(String cameraAddress) {
        this.cameraAddress = cameraAddress;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getOnLine() {
        return onLine;
    }

    public void setOnLine(String onLine) {
        this.onLine = onLine;
    }

    /**
     * Unit of latitude/longitude.
     */
    public enum SIWEI_COORD_UNIT_TYPE {
        /**
         * Default unit.
         */
        DEGREE,
        /**
         * Second * 128.
         */
        SECOND128;
    }

    /**
     * Get lat as Second128.
     * 
     * @return Lat as Second128.
     */
    public int getLatitudeSecond128() {
        // Parses the stored degree string; the default "0" gives 0, the error marker "-2" gives
        // -921600, and non-numeric text throws NumberFormatException.
        String souceLat = mConvertLatitude;
        double degree = Double.valueOf(souceLat);

        return convertDegreeToSecond128(degree);
    }

    /**
     * Get Long as Second128.
     * 
     * @return int Long.
     */
    public int getLongitudeSecond128() {
        String souceLon = mConvertLongitude;
        double degree = Double.valueOf(souceLon);

        return convertDegreeToSecond128(degree);
    }

    /**
     * Convert from degree to Second128.
     * 
     * @param deg The longitude/latitude as degree.
     * @return int
     */
    public static int convertDegreeToSecond128(double deg) {
        // One degree is 3600 seconds, each split into 128 parts, so 31.2 degrees gives 3600 * 31.2
        // * 128 = 14376960. Math.round yields a long, and the int cast fits any magnitude up to
        // about 4660 degrees.
        double convertResult = 3600 * deg * 128;
        return (int) Math.round(convertResult);
    }

    /**
     * Convert from Second128 to degree.
     * 
     * @param value String value of longitude/latitude.
     * @return double
     */
    public static double convertSecond128ToDegree(String value) {
        // Integer.parseInt rejects null, decimals and text with NumberFormatException. For
        // example, "14376960" gives 14376960 / 3600.0 / 128.0 = 31.2.
        int sValue = Integer.parseInt(value);
        double deg = sValue / 3600.0 / 128.0;
        return deg;
    }

    /**
     * Set values for latitude.
     * 
     * @param convertLatitude Value of latitude.
     * @param unit Value of unit.
     */
    public void setConvertLatitude(String convertLatitude, SIWEI_COORD_UNIT_TYPE unit) {

        // A DEGREE value is stored as given without parsing, so a bad string only fails later in
        // getLatitudeSecond128. A SECOND128 value is converted first; for example, "14376960" is
        // stored as "31.2".
        if (unit == SIWEI_COORD_UNIT_TYPE.DEGREE) {
            mConvertLatitude = convertLatitude;
        } else if (unit == SIWEI_COORD_UNIT_TYPE.SECOND128) {
            mConvertLatitude = String.valueOf(convertSecond128ToDegree(convertLatitude));
        } else {
            mConvertLatitude = SIWEI_POINTERROR_VALUE;
        }
    }

    /**
     * Set value for longitude.
     * 
     * @param convertLongitude Value of longitude.
     * @param unit Value of unit.
     */
    public void setConvertLongitude(String convertLongitude, SIWEI_COORD_UNIT_TYPE unit) {

        // The same branching as the latitude setter, so after a DEGREE or SECOND128 call the
        // stored longitude is in degrees.
        if (unit == SIWEI_COORD_UNIT_TYPE.DEGREE) {
            mConvertLongitude = convertLongitude;
        } else if (unit == SIWEI_COORD_UNIT_TYPE.SECOND128) {
            mConvertLongitude = String.valueOf(convertSecond128ToDegree(convertLongitude));
        } else {
            mConvertLongitude = SIWEI_POINTERROR_VALUE;
        }
    }

    public String getConvertLongitude() {
        return mConvertLongitude;
    }

    public String getConvertLatitude() {
        return mConvertLatitude;
    }

    @Override
    public String getLatitudeStr() {
        // Returns the raw camera latitude, not the converted one, so a CoordConvertObj built from
        // this entity sends the unconverted value.
        return cameraLat;
    }

    @Override
    public String getLongitudeStr() {
        return cameraLon;
    }
}
