package cn.sh.sis.globaleyes.net;

/**
 * Common interface for objects whose coordinates can be converted.
 * 
 * 
 */
public interface ICoordinateConvert {
    /**
     * Get lat as String.
     * 
     * @return String Latitude.
     */
    public String getLatitudeStr();

    /**
     * Get Long as String.
     * 
     * @return String Longitude.
     */
    public String getLongitudeStr();
}
