/*
 * Holds one saved favorite as a plain mutable bean: every field is a String or wrapper type that
 * may be null, set all at once through the full constructor or one at a time through setters, and
 * read back unchanged through getters, with no checks or derived values.
 */
package cn.sh.sis.globaleyes.data.entity;

public class FavoriteGlobalEye {

    private String puName;
    private String geyeId;
    private String geyeType;
    private Integer deviceType;
    private Integer Plid;
    private String favoriteName;
    /**
     * Coordinates are kept as whole numbers; no unit or scale is applied to them here.
     */
    private Integer longitude;
    private Integer latitude;

    /**
     * Leaves every field null until a setter is called.
     */
    public FavoriteGlobalEye() {
    }

    /**
     * Each argument is assigned to the field of the same name, and null is accepted for any of
     * them.
     */
    public FavoriteGlobalEye(String puName, String geyeId, String geyeType,
            Integer deviceType, Integer Plid, String favoriteName,
            Integer longitude, Integer latitude) {
        this.puName = puName;
        this.geyeId = geyeId;
        this.geyeType = geyeType;
        this.deviceType = deviceType;
        this.Plid = Plid;
        this.favoriteName = favoriteName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getPuName() {
        return puName;
    }

    public void setPuName(String puName) {
        this.puName = puName;
    }

    public String getGeyeId() {
        return geyeId;
    }

    public void setGeyeId(String geyeId) {
        this.geyeId = geyeId;
    }

    public String getGeyeType() {
        return geyeType;
    }

    public void setGeyeType(String geyeType) {
        this.geyeType = geyeType;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getPlid() {
        return Plid;
    }

    public void setPlid(Integer plid) {
        // The field name starts with an upper-case letter, so it differs from the parameter plid
        // by case alone and can be assigned without this.
        Plid = plid;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        this.favoriteName = favoriteName;
    }

    public Integer getLongitude() {
        return longitude;
    }

    public void setLongitude(Integer longitude) {
        this.longitude = longitude;
    }

    public Integer getLatitude() {
        return latitude;
    }

    public void setLatitude(Integer latitude) {
        this.latitude = latitude;
    }

}
