/*
 * Gets one location fix per start and turns it into an address, then posts the result to the
 * static handler. A cached fix from any enabled provider is used when there is one; otherwise
 * updates are requested from the first enabled provider. The listener stops after the first fix,
 * and geocoding runs on a worker thread.
 */
package com.bradavia.jjh.service;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.bradavia.jjh.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位服务：取得一次位置并转成地址，发给 handler。what = -100 with a Bundle of province, city,
 * district, street, streetNumber, x (longitude), y (latitude); what = -101 when it fails.
 */
public class LocationService extends Service {
    /**
     * Static and shared by every start, so it must be set through setHandler before the service
     * starts; while it is null, results are dropped.
     */
    private static Handler handler;
    private LocationManager lm;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates are removed at the first fix, so only one location is geocoded per request.
            lm.removeUpdates(this);
            geocode(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Only enabled providers are returned, and the first one holding a cached fix wins, so
            // no new fix is requested.
            List<String> providers = lm.getProviders(true);
            for (String provider : providers) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    geocode(last);
                    return START_NOT_STICKY;
                }
            }
            // With no enabled provider there is nothing to ask, so failure is sent at once.
            if (providers.isEmpty()) {
                send(-101, null);
            } else {
                // A zero interval and zero distance give the first fix as soon as possible.
                // Callbacks arrive on the main looper, so the listener needs no looper thread of
                // its own.
                lm.requestLocationUpdates(providers.get(0), 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            send(-101, null);
        }
        // START_NOT_STICKY: the system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Geocoder may block on the network, so it runs on its own thread.
     */
    private void geocode(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locale.CHINA sets the language of the address names; only the best match is
                    // asked for.
                    List<Address> list = new Geocoder(LocationService.this, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list == null || list.isEmpty()) {
                        send(-101, null);
                        return;
                    }
                    Address a = list.get(0);
                    Bundle b = new Bundle();
                    b.putString("province", a.getAdminArea());
                    b.putString("city", a.getLocality());
                    b.putString("district", a.getSubLocality());
                    b.putString("street", a.getThoroughfare());
                    b.putString("streetNumber", a.getSubThoroughfare());
                    // x is longitude and y is latitude, sent as decimal strings such as "116.4".
                    b.putString("x", location.getLongitude() + "");
                    b.putString("y", location.getLatitude() + "");
                    send(-100, b);
                } catch (IOException | IllegalArgumentException e) {
                    LogUtils.i("haha", "定位地址解析失败 " + e);
                    send(-101, null);
                }
            }
        }).start();
    }

    /**
     * Called from the main thread and from the geocode thread; the message is handled on the
     * handler's own thread.
     */
    private static void send(int what, Bundle data) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            if (data != null) {
                msg.setData(data);
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        // lm is still null if onStartCommand never ran.
        if (lm != null) {
            lm.removeUpdates(listener);
        }
        super.onDestroy();
    }
}
