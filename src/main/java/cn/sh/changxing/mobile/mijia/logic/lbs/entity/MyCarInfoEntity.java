/*
 * Carries a car's position, car number, address and last-report time for display. The time is
 * stored already formatted for the screen, not as the raw input string.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs.entity;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;

import java.util.Date;

public class MyCarInfoEntity {
    private double mLongitude;
    private double mLatitude;
    private String mCarNumber;
    private String mAddress;
    private String mLastTime;

    /**
     * Strings start as null and coordinates as zero, so getLastTime returns null until setLastTime
     * runs; after that it is never null.
     */
    public MyCarInfoEntity() {
        mLastTime = null;
        mCarNumber = null;
        mAddress = null;
        mLatitude = 0;
        mLongitude = 0;
    }

    /**
     * The time is copied straight from the getter, not through setLastTime. That matters: the
     * stored value is already formatted, so passing it back through the setter would fail the
     * raw-pattern parse and leave an empty string.
     */
    public MyCarInfoEntity(MyCarInfoEntity mycar) {
        this.mLastTime = mycar.getLastTime();
        this.mCarNumber = mycar.getCarNumber();
        this.mAddress = mycar.getAddress();
        this.mLatitude = mycar.getLatitude();
        this.mLongitude = mycar.getLongitude();
    }
    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getLastTime() {
        return mLastTime;
    }

    public void setLastTime(String lastTime) {
        // The raw time is parsed with a 24-hour "HH" pattern; any parse failure stores an empty
        // string rather than null.
        Date date = DateUtils.getDateFromString(lastTime, "yyyyMMdd HHmmss");
        String showTime = "";
        if (null != date) {
            // The display pattern comes from the mycar_time_date string resource through the
            // application singleton, so this setter needs that instance to exist.
            showTime = DateUtils.getStringFromDate(date, CXApplication.getInstance().getResources().getString(R.string.mycar_time_date));
        }
        this.mLastTime = showTime;
    }

    public String getCarNumber() {
        return mCarNumber;
    }

    public void setCarNumber(String carNumber) {
        mCarNumber = carNumber;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
