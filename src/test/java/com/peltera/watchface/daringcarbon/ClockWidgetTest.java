/*
 * Robolectric tests with native graphics that place and remove the clock widgets through the Phone
 * helper. They check the drawn bitmaps, the preference flags, the running services and the weather
 * alarm. The two static checks, for the face within its frame and for a colour within tolerance,
 * are shared with the other face tests.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.peltera.watchface.daringcarbon.weather.OpenWeather.WeatherService;
import com.peltera.watchface.daringcarbon.widgets.ClockWidgetLarge;
import com.peltera.watchface.daringcarbon.widgets.ClockWidgetSmall;
import com.peltera.watchface.daringcarbon.widgets.RefreshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetTest {

    private final Phone phone = new Phone();

    /* The face's bezel and the frame's ring, each at its distance up and left of the centre. */
    static void assertFaceInFrame(Bitmap picture, int frameColor) {
        // diagonal is half divided by √2, so a point at fraction f of the radius along the up-left
        // diagonal sits at half − f·diagonal on both axes; width 400 gives half 200, diagonal
        // 141.42, the bezel sampled at (103, 103) and the ring at (72, 72).
        float half = picture.getWidth() / 2f, diagonal = half * 0.7071f;
        // The corner outside the round frame must stay transparent.
        assertEquals(Color.TRANSPARENT, picture.getPixel(1, 1));
        assertColor(0xFF8A929C, picture.getPixel((int) (half - 0.683f * diagonal), (int) (half - 0.683f * diagonal)));
        assertColor(frameColor, picture.getPixel((int) (half - 0.9f * diagonal), (int) (half - 0.9f * diagonal)));
    }

    static void assertColor(int expected, int actual) {
        // Colours match when red, green and blue differ by under 24 in total and the actual one is
        // opaque; #FF8C9098 against #FF8A929C differs by 2 + 2 + 4 = 8 and passes.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("#%08X instead of #%08X", actual, expected), distance < 24 && Color.alpha(actual) == 255);
    }

    private AlarmManager alarms() {
        return (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void largeWidgetDrawsTheFaceAndRunsTheServicesWhilePlaced() {
        // With the weather switch on, placing the large widget is expected to start the weather
        // service and its 45-minute alarm.
        phone.prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        phone.place(ClockWidgetLarge.class, 1, 2);

        assertTrue(phone.prefs.getBoolean("isLargeWidgetActive", false));
        assertFalse(phone.prefs.getBoolean("isSmallWidgetActive", false));
        assertFaceInFrame(phone.shown(1), 0xFFC0C7CF);
        assertFaceInFrame(phone.shown(2), 0xFFC0C7CF);
        assertTrue(phone.services.containsKey(RefreshService.class.getName()));
        assertTrue(phone.services.containsKey(WeatherService.class.getName()));
        assertEquals(45 * 60 * 1000L, shadowOf(alarms()).getNextScheduledAlarm().interval);

        // Removing the only placed widget must stop the weather service and clear its alarm.
        phone.remove(ClockWidgetLarge.class);
        assertFalse(phone.prefs.getBoolean("isLargeWidgetActive", true));
        assertFalse(phone.services.containsKey(WeatherService.class.getName()));
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void smallWidgetDrawsASmallerFaceAndOutlivesTheLargeOne() {
        phone.place(ClockWidgetSmall.class, 3);
        assertTrue(phone.prefs.getBoolean("isSmallWidgetActive", false));
        assertFalse(phone.prefs.getBoolean("isLargeWidgetActive", false));
        assertFaceInFrame(phone.shown(3), 0xFFC0C7CF);
        // The weather switch is not set in this test, and no weather service is expected to run.
        assertFalse(phone.services.containsKey(WeatherService.class.getName()));

        phone.place(ClockWidgetLarge.class, 4);
        assertTrue(phone.shown(3).getWidth() < phone.shown(4).getWidth());
        phone.remove(ClockWidgetLarge.class);
        assertTrue(phone.services.containsKey(RefreshService.class.getName()));
        Bitmap large = phone.shown(4), small = phone.shown(3);
        // A minute tick redraws only the kinds still flagged: the large widget's last bitmap stays
        // the same object, while the small one is replaced.
        phone.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        phone.settle();
        assertSame(large, phone.shown(4));
        assertNotSame(small, phone.shown(3));
        assertFaceInFrame(phone.shown(3), 0xFFC0C7CF);
    }
}
