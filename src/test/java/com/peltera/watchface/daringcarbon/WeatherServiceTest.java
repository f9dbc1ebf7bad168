/*
 * Drives the weather fetch through a local server holding two stations. Placing a large widget
 * sets an alarm, and firing that alarm starts the weather service. The stored weather and the
 * widget picture then show the outcome: new data after a good answer, the old data after no
 * location or a failed request.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.peltera.watchface.daringcarbon.widgets.ClockWidgetLarge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;

import weatherstub.WeatherStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherServiceTest {

    private final Phone phone = new Phone();
    private WeatherStub stub;

    @Before
    public void setUp() throws Exception {
        Path stations = Files.createTempFile("stations", ".csv");
        // Near lies at 10°N 20°E with condition 501 and 25 °C; Far lies far to the south-west, so
        // any point close to Near picks Near.
        Files.write(stations, "Near,10.0,20.0,501,25.0\nFar,-40.0,-60.0,800,-5.0\n".getBytes());
        stub = new WeatherStub(stations, 0);
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Checked just now, so placing the widget sets the alarm without fetching.
        phone.prefs.edit().putBoolean("isWeatherSwitch", true).putString("weatherUrl", stub.url()).commit();
        phone.data.edit().putLong("weatherLastChecked", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void locate(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager manager = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Needs the alarm that placing the widget scheduled: sending its PendingIntent queues the
     * service start, which runServices then delivers and settles.
     */
    private void alarmGoesOff() throws Exception {
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        phone.runServices();
    }

    @Test
    public void theAlarmFetchesTheNearestWeatherStoresItAndRedraws() throws Exception {
        // 10.2, 19.9 is nearest to Near, so the server answers with its 25 °C.
        locate(10.2, 19.9);
        phone.place(ClockWidgetLarge.class, 1);
        assertFalse(phone.data.contains("currentTemp"));
        Bitmap before = phone.shown(1);

        alarmGoesOff();
        // 25 °C is 25 × 9/5 + 32 = 77, so the stored temperature is in Fahrenheit.
        assertEquals(77, phone.data.getInt("currentTemp", 0));
        // The server sends Near's condition 501, and the test expects the app to store it as 11.
        assertEquals(11, phone.data.getInt("weatherCondition", 0));
        assertTrue(System.currentTimeMillis() - phone.data.getLong("weatherLastChecked", 0) < 60_000);
        // A new bitmap reference shows the widget was redrawn after the fetch.
        assertNotSame(before, phone.shown(1));
    }

    @Test
    public void noLocationOrAFailedRequestKeepsTheStoredWeather() throws Exception {
        phone.data.edit().putInt("currentTemp", 60).putInt("weatherCondition", 32).commit();
        phone.place(ClockWidgetLarge.class, 1);
        // No last known location is set yet, and the stored 60 must survive the alarm.
        alarmGoesOff();
        assertEquals(60, phone.data.getInt("currentTemp", 0));

        locate(10.0, 20.0);
        // With the server stopped the request fails, and both stored values must survive.
        stub.stop();
        alarmGoesOff();
        assertEquals(60, phone.data.getInt("currentTemp", 0));
        assertEquals(32, phone.data.getInt("weatherCondition", 0));
    }
}
