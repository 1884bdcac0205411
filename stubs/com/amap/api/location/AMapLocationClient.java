// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): the device's location is the one a run sets
// with setTestLocation; startLocation() reports it (or, until one is set, an error-13 failure) to the listener on the main
// thread, once (onceLocation) or every interval ms until stopLocation().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile AMapLocation testLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = testLocation;
            if (location == null) {
                location = new AMapLocation("lbs");
                location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
                location.setErrorInfo("定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用");
            }
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    /** Sets the location the device reports from now on (null: no fix). */
    public static void setTestLocation(AMapLocation location) {
        testLocation = location;
    }

    /**
     * Ignores the context and uses only onceLocation and interval, unlike the SDK client, which
     * needs the context and honours the other options.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
