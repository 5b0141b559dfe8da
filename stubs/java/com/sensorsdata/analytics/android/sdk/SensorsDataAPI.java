// Stand-in for the old SensorsData analytics API (com.sensorsdata.analytics.android.sdk.SensorsDataAPI).
// It keeps no data and sends nothing: no analytics server is contacted.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONObject;

public class SensorsDataAPI {

    public enum DebugMode {
        DEBUG_OFF
    }

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private SensorsDataAPI() {
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance(Context context, String serverURL, String configureURL,
                                                DebugMode debugMode) {
        return INSTANCE;
    }

    /** Sends nothing. */
    public void track(String eventName, JSONObject properties) throws InvalidDataException {
    }

    /** Sends nothing. */
    public void trackTimer(String eventName) throws InvalidDataException {
    }
}
