/*
 * Decides whether the device's location is currently between today's official sunrise and sunset.
 * checkDaytime stores the context and refreshes the location from the network provider's last
 * known fix. It then compares the current time with sunrise and sunset computed by the
 * sunrise-sunset library. One shared instance keeps the context and location between calls.
 */
package com.obvetro.utils;

import android.content.Context;
import android.location.LocationManager;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;

/**
 * Check if planet is currently in daylight (in device's location)
 *
 * Considers sunrise and sunset hours
 * Gets the last known network location
 * Uses Sunrisesunset java package
 *
 */
public class DaylightChecker {

    // singleton instance
    private static final DaylightChecker ourInstance = new DaylightChecker();

    public static DaylightChecker getInstance() {
        return ourInstance;
    }

    Context context;
    Location location;

    /**
     * The location field is replaced only when a last known fix exists. Otherwise any earlier
     * location stays in use, and before the first fix the field stays null.
     */
    private void updateLocation(){

        // Network location only
        LocationManager lm = (LocationManager)context.getSystemService(context.LOCATION_SERVICE);
        String locationProvider = android.location.LocationManager.NETWORK_PROVIDER;

        if (locationProvider != null && lm != null) {

            android.location.Location lastKnownLocation = lm.getLastKnownLocation(locationProvider);

            if (lastKnownLocation != null) {
                location = new Location(String.valueOf(lastKnownLocation.getLatitude()), String.valueOf(lastKnownLocation.getLongitude()));
            }
        }
    }

    private boolean isDaytime(){

        // daytime is assumed while no location is known
        boolean result = true;

        if(location != null){
            SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, Calendar.getInstance().getTimeZone());

            Calendar sunriseCalendar = calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance());
            Calendar sunsetCalendar = calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance());

            if(Calendar.getInstance().getTimeInMillis() > sunriseCalendar.getTimeInMillis()){

            }

            // Night means after sunset or before sunrise. With sunrise 06:30 and sunset 19:45,
            // 05:00 and 21:00 give false, while 12:00 keeps true. Each test reads a fresh
            // Calendar.
            if(Calendar.getInstance().getTimeInMillis() > sunsetCalendar.getTimeInMillis()
                    || Calendar.getInstance().getTimeInMillis() < sunriseCalendar.getTimeInMillis()){

                result = false;

            }

        }

        return result;

    }

    public boolean checkDaytime(Context context){
        this.context = context;
        updateLocation();
        return isDaytime();
    }

}
