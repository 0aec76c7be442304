// Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocationManager), which no
// registry serves. Not a location service of its own: it hands on to Android's LocationManager (GPS and
// network providers) and Geocoder, and calls the listener with error 0 for each fix.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TencentLocationManager {
    private static final String TAG = "TencentLocation";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    // Geocoder lookups block, so they run off the main thread.
    private final ExecutorService geocoding = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "geocoder");
        t.setDaemon(true);
        return t;
    });
    private final Map<TencentLocationListener, Updates> updates = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new TencentLocationManager(app);
        return instance;
    }

    /**
     * Starts fixes every request interval on the main thread, the last known one at once.
     * Returns 0 when started, 1 when the device has no GPS or network provider, 2 when the
     * location permission is missing.
     */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        Updates u = new Updates(request, listener);
        List<String> all = locationManager.getAllProviders();
        boolean started = false, denied = false;
        Location last = null;
        for (String provider : PROVIDERS) {
            if (!all.contains(provider))
                continue;
            try {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, u, Looper.getMainLooper());
                started = true;
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime()))
                    last = l;
            } catch (SecurityException e) {
                // GPS needs the fine location permission; the network provider may still answer.
                denied = true;
            }
        }
        if (!started)
            return denied ? 2 : 1;
        updates.put(listener, u);
        if (last != null)
            u.report(last);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Updates u = updates.remove(listener);
        if (u != null)
            locationManager.removeUpdates(u);
    }

    private String address(Location l, int level) {
        if (level != TencentLocationRequest.REQUEST_LEVEL_GEO && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null)
                        return a.getAddressLine(0);
                    StringBuilder sb = new StringBuilder();
                    for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                            a.getThoroughfare(), a.getFeatureName()})
                        if (part != null)
                            sb.append(part);
                    if (sb.length() > 0)
                        return sb.toString();
                }
            } catch (Exception e) {
                Log.w(TAG, "geocoder: " + e);
            }
        }
        return String.format(Locale.US, "%.6f, %.6f", l.getLatitude(), l.getLongitude());
    }

    /** One listener's registration with the providers. */
    private class Updates implements LocationListener {
        final TencentLocationRequest request;
        final TencentLocationListener listener;
        long lastGps = -1;

        Updates(TencentLocationRequest request, TencentLocationListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // One fix per interval: network fixes only while GPS has been silent for an interval.
            long now = SystemClock.elapsedRealtime();
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider()))
                lastGps = now;
            else if (lastGps >= 0 && now - lastGps < request.getInterval())
                return;
            report(location);
        }

        void report(final Location location) {
            geocoding.execute(() -> {
                final String address = address(location, request.getRequestLevel());
                main.post(() -> {
                    // Only successful fixes reach the listener, each with error 0 and an empty
                    // reason. The SDK itself can also report failures with a nonzero error code,
                    // but nothing here does. A failed geocoding lookup still arrives as a success,
                    // with the coordinates as text in place of the address.
                    if (updates.get(listener) == this)
                        listener.onLocationChanged(new Fix(location, address), 0, "");
                });
            });
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onStatusUpdate(provider, TencentLocationListener.STATUS_ENABLED, provider + " enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onStatusUpdate(provider, TencentLocationListener.STATUS_DISABLED, provider + " disabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status == LocationProvider.AVAILABLE)
                onProviderEnabled(provider);
            else
                onProviderDisabled(provider);
        }
    }

    private static class Fix implements TencentLocation {
        final double latitude, longitude;
        final String address;

        Fix(Location l, String address) {
            latitude = l.getLatitude();
            longitude = l.getLongitude();
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }
    }
}
