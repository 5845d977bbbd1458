// Stand-in for Baidu's LocationClient. There is no location service here: start reports once, on the main
// thread, to the registered listeners' onReceiveLocation the position given by the system property
// baidu.location ("lat,lon"), or a failed fix (both coordinates Double.MIN_VALUE) when it is not set or not readable.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLocOption(LocationClientOption option) {
        // The option is only stored and its scan span is never read, so unlike Baidu's client a
        // nonzero span never repeats reports.
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final BDLocation location = readLocation();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    private static BDLocation readLocation() {
        String value = System.getProperty("baidu.location");
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    double lat = Double.parseDouble(parts[0].trim());
                    double lon = Double.parseDouble(parts[1].trim());
                    return new BDLocation(lat, lon, BDLocation.TYPE_GPS);
                } catch (NumberFormatException ignored) {
                    // a failed fix below
                }
            }
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TYPE_FAILED);
    }
}
