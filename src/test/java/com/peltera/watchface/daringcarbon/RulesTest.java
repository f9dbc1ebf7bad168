/*
 * Unit checks against the clock, the Robolectric application or fixed inputs: date lines,
 * Fahrenheit conversion, the check interval and weather icons.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltera.watchface.daringcarbon.utils.DateFormatter;
import com.peltera.watchface.daringcarbon.utils.PelteraData;
import com.peltera.watchface.daringcarbon.utils.Utils;
import com.peltera.watchface.daringcarbon.watchface.ConverterUtil;
import com.peltera.watchface.daringcarbon.watchface.WeatherIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* The rules that the face and the services rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String today(String pattern) {
        // The expected strings are formatted in US English, matching the default locale the date
        // test sets.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Test
    public void dateLinesFollowTheFormatAbbreviationAndLineCount() {
        // The JVM default locale is set so DateFormatter's weekday and month names come out in
        // English.
        Locale.setDefault(Locale.US);
        // The asserts show the first argument as the line count and the last as abbreviation: full
        // names first, then short names in day-first order.
        assertArrayEquals(new String[]{today("EEEE"), today("MMM, d")}, new DateFormatter(2, 2, false).getDateStringArray());
        assertArrayEquals(new String[]{today("EEE"), today("d MMM")}, new DateFormatter(2, 0, true).getDateStringArray());
        String[] oneLine = new DateFormatter(1, 4, false).getDateStringArray();
        assertEquals(today("EEEE") + " " + today("M/d"), oneLine[0]);
        // With one line, the weekday and the numeric date are joined by a space, and the second
        // slot stays null.
        assertNull(oneLine[1]);
    }

    @Test
    public void fahrenheitConvertsToWholeCelsius() {
        assertEquals(0, ConverterUtil.convertFahrenheitToCelsius(32));
        // (71 − 32) × 5/9 is 21.67, so 22 shows rounding to the nearest degree; 33 gives 0.56,
        // which rounds to 1.
        assertEquals(22, ConverterUtil.convertFahrenheitToCelsius(71));
        assertEquals(1, ConverterUtil.convertFahrenheitToCelsius(33));
        assertEquals(-40, ConverterUtil.convertFahrenheitToCelsius(-40));
    }

    @Test
    public void timeToCheckWhenNoneIsStoredOrTheIntervalHasPassed() {
        PelteraData data = new PelteraData(context, "data", "PLACEHOLDER_KEY!");
        long interval = 45 * 60 * 1000L;
        // With no time stored, a check is due.
        assertTrue(Utils.timeToCheck(data, "weatherLastChecked", interval));
        data.putLong("weatherLastChecked", System.currentTimeMillis() - interval + 60_000);
        // 44 minutes since the last check is inside the 45-minute interval.
        assertFalse(Utils.timeToCheck(data, "weatherLastChecked", interval));
        data.putLong("weatherLastChecked", System.currentTimeMillis() - interval);
        // Exactly one interval ago, plus the milliseconds between the two calls, counts as due.
        assertTrue(Utils.timeToCheck(data, "weatherLastChecked", interval));
    }

    @Test
    public void eachKindOfWeatherHasItsIconAndNothingFetchedShowsNotAvailable() {
        Bitmap clear = WeatherIcons.getWeatherIcon(32, context);
        Bitmap notAvailable = WeatherIcons.getWeatherIcon(3200, context);
        assertFalse(clear.sameAs(WeatherIcons.getWeatherIcon(44, context)));
        assertFalse(clear.sameAs(notAvailable));
        // Codes 11 and 12 share a picture, and −1 draws the same as 3200.
        assertTrue(WeatherIcons.getWeatherIcon(11, context).sameAs(WeatherIcons.getWeatherIcon(12, context)));
        assertTrue(notAvailable.sameAs(WeatherIcons.getWeatherIcon(-1, context)));
    }
}
