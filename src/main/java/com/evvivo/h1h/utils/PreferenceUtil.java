/*
 * Reads and writes the last known location in the private SharedPreferences file named location.
 * putCityInfo replaces the whole stored set from a map. Each getter falls back to a fixed default
 * when its key is missing. A getter called before any save, or for a key the last map lacked,
 * therefore returns that default.
 */
package com.evvivo.h1h.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceUtil {

    public static class LocationInfo {
        public static final String ADCODE = "citycode";
        public static final String CITY = "city";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String FORMATTED_ADDRESS = "formatted_address";
        public static final String ADDRESS = "address";

        /**
         * Name of the preferences file that every method here opens.
         */
        public static final String LOCATIONINFO = "location";

        public static String getCity(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(LOCATIONINFO, Context.MODE_PRIVATE);
            return preferences.getString(CITY, "北京市");

        }

        public static String getAddress(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(LOCATIONINFO, Context.MODE_PRIVATE);
            // Falls back to the same text as getCity when no address was saved.
            return preferences.getString(ADDRESS, "北京市");
        }

        public static String getCityCode(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(LOCATIONINFO, Context.MODE_PRIVATE);
            return preferences.getString(ADCODE, "1100");
        }

        /**
         * 保存地址信息
         *
         * @param addressMap
         */
        public static void putCityInfo(Map<String, Object> addressMap,
                                       Context context) {
            // A null map returns before anything is cleared, so the old location stays stored.
            if (addressMap == null) {
                return;
            }

            SharedPreferences preferences = context
                    .getSharedPreferences(LOCATIONINFO, Context.MODE_PRIVATE);
            if ((preferences != null)) {
                // Clearing first removes keys the new map lacks, so old and new values never mix;
                // a map holding only city makes getLatitude return its default again.
                preferences.edit().clear().commit();
            }
            SharedPreferences.Editor editor = preferences.edit();

            if (addressMap.get(CITY) != null) {
                editor.putString(CITY, (String) addressMap.get(CITY));
            }
            // The map key is adcode, but the value is stored under citycode, the key getCityCode
            // reads.
            if (addressMap.get("adcode") != null) {
                editor.putString(ADCODE, (String) addressMap.get("adcode"));
            }

            if (addressMap.get(LATITUDE) != null) {
                // Coordinates must arrive as Double objects, because the cast fails for any other
                // type; they are stored as text, so 31.2 becomes "31.2".
                editor.putString(LATITUDE, ((Double) addressMap.get(LATITUDE))
                        .toString());
            }

            if (addressMap.get(LONGITUDE) != null) {
                editor.putString(LONGITUDE, ((Double) addressMap.get(LONGITUDE))
                        .toString());
            }

            if (addressMap.get(ADDRESS) != null) {
                editor.putString(ADDRESS, (String) addressMap
                        .get(ADDRESS));
            }
            // commit writes synchronously, so the values are on disk before the method returns.
            editor.commit();
        }

        public static String getLatitude(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(LOCATIONINFO, Context.MODE_PRIVATE);
            return preferences.getString(LATITUDE, "39.5427");//北京
        }

        public static String getLongitude(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(LOCATIONINFO, Context.MODE_PRIVATE);
            return preferences.getString(LONGITUDE, "116.2317");//北京
        }

    }
}
