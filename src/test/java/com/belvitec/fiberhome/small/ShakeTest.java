package com.belvitec.fiberhome.small;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.lotterydraw.ShakeActivity;

import org.junit.Test;
import com.belvitec.R;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** E12: shaking the phone on the lottery screen enters the caller once. */
public class ShakeTest extends SmallTestCase {

    @Test
    public void shakeEntersTheLotteryOnce() {
        loginAs("13800000001", "123456");
        SensorManager sensors = (SensorManager) MyApplication.getApplication().getSystemService(Context.SENSOR_SERVICE);
        final ShadowSensorManager device = shadowOf(sensors);
        // Added before the screen opens, so the screen finds an accelerometer to listen to.
        device.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // the shake sound (R.raw.jinbi): what the device's player would know of it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belvitec/" + R.raw.jinbi), new ShadowMediaPlayer.MediaInfo(800, 0));
        open(ShakeActivity.class, new Intent()); // what ChatActivity's btn_small_yao starts
        // Kept in an array so the swing direction carries over between shake calls.
        final float[] sign = {1};
        // Shaking repeats until the entry reaches the server.
        waitFor(() -> {
            shake(device, sign);
            return !server.store().list("lotteryEntries").isEmpty();
        });
        assertEquals(10001, server.store().list("lotteryEntries").get(0).get("userId").getAsLong());
        assertEquals("13800000001", server.store().list("lotteryEntries").get(0).get("tel").getAsString());
        // Forty more shakes, each giving pending work a turn, must still leave a single entry.
        for (int i = 0; i < 40; i++) { // shaking on: the entry is not sent again
            shake(device, sign);
            waitFor(() -> true);
        }
        assertEquals(1, server.store().list("lotteryEntries").size());
    }

    /**
     * Two accelerometer readings 100 ms of real time apart (ShakeListener times them with the wall clock), swinging
     * x and y the other way each time.
     */
    private static void shake(ShadowSensorManager device, float[] sign) {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                try {
                    // A real sleep, since the listener reads the wall clock; the forty shakes cost
                    // at least 4 s.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
            // x and y swing by ±15 against gravity's 9.8 on z. The sign flips twice per call, so
            // every shake goes +15 then -15.
            SensorEvent e = SensorEventBuilder.newBuilder(accelerometer, new float[]{15 * sign[0], 15 * sign[0], 9.8f}).build();
            sign[0] = -sign[0];
            device.sendSensorEventToListeners(e);
        }
    }
}
