// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): the device's location is the one a run sets with
// setTestLocation; start() reports it (or, until one is set, a TypeCriteriaException failure) to the registered listeners
// on the main thread, once, or every scanSpan ms (>= 1000) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static volatile BDLocation testLocation;

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = testLocation != null ? testLocation : new BDLocation();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan < 1000) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /** Sets the location the device reports from now on (null: no fix). */
    public static void setTestLocation(BDLocation location) {
        testLocation = location;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
