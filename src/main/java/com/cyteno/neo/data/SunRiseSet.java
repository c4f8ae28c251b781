package com.cyteno.neo.data;

import android.location.LocationManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset at the last known location, for the automatic dark mode. longitude is
 * stored west-positive (SenaNeoData.initialize stores the negated location longitude).
 * darkModeDayCurrent is true between sunrise and sunset; it is recomputed by
 * updateDarkModeDayCurrent and stays true (day) until then.
 */
public class SunRiseSet {

    public static LocationManager locationManager = null;
    public static boolean locationUpdatesEnabled = false;
    public static double latitude = 0;
    public static double longitude = 0;
    public static boolean darkModeDayCurrent = true;

    // official zenith of sunrise and sunset, in degrees
    private static final double ZENITH = 90.833;

    /**
     * Sets darkModeDayCurrent for the current time and returns it.
     */
    public static boolean updateDarkModeDayCurrent()
    {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double hourNow = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
        int dayOfYear = now.get(Calendar.DAY_OF_YEAR);

        double rise = getUTCHour(dayOfYear, true);
        double set = getUTCHour(dayOfYear, false);

        if (Double.isNaN(rise) || Double.isNaN(set)) {
            // The sun stays up (polar day) or down (polar night) all day.
            darkModeDayCurrent = Double.isInfinite(rise);
        } else if (rise < set) {
            darkModeDayCurrent = (hourNow >= rise && hourNow < set);
        } else {
            darkModeDayCurrent = (hourNow >= rise || hourNow < set);
        }
        return darkModeDayCurrent;
    }

    /**
     * Hour (UTC, 0 to 24) of sunrise or sunset on the day of the year, by the sunrise equation
     * of the Almanac for Computers. Without a sunrise that day: NaN for a sun that never rises,
     * and for a sun that never sets positive infinity for the sunrise (NaN for the sunset).
     */
    private static double getUTCHour(int dayOfYear, boolean sunrise)
    {
        double eastLongitudeHour = -longitude / 15.0;
        double t = dayOfYear + ((sunrise ? 6.0 : 18.0) - eastLongitudeHour) / 24.0;

        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly) + 282.634, 360);

        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)))), 360);
        rightAscension += Math.floor(trueLongitude / 90) * 90 - Math.floor(rightAscension / 90) * 90;
        rightAscension /= 15;

        double sinDeclination = 0.39782 * sin(trueLongitude);
        double cosDeclination = Math.cos(Math.asin(sinDeclination));
        double cosHour = (Math.cos(Math.toRadians(ZENITH)) - sinDeclination * sin(latitude)) / (cosDeclination * Math.cos(Math.toRadians(latitude)));
        if (cosHour > 1) {
            return Double.NaN;
        }
        if (cosHour < -1) {
            return sunrise ? Double.POSITIVE_INFINITY : Double.NaN;
        }

        double hourAngle = Math.toDegrees(Math.acos(cosHour));
        if (sunrise) {
            hourAngle = 360 - hourAngle;
        }
        hourAngle /= 15;

        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        return normalize(localMeanTime - eastLongitudeHour, 24);
    }

    private static double sin(double degrees)
    {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double normalize(double value, double range)
    {
        double result = value % range;
        return (result < 0) ? result + range : result;
    }
}
