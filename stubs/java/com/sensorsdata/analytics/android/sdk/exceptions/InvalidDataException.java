// Stand-in for the old SensorsData SDK's InvalidDataException (checked, as the app's catch blocks expect).
// Nothing external.
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {
}
