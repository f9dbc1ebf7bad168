/*
 * Checks the preview activity's clock face under Robolectric's native graphics. While resumed it
 * redraws as real seconds pass, and while paused it holds still. Its digital time follows a time
 * zone change only when the stored digital zone is "default". Phone opens each preview and settles
 * its startup work, and the tests then drive the paused main looper by hand.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.peltera.watchface.daringcarbon.watchface.PreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private final Phone phone = new Phone();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // The default zone is JVM-wide, so without this the zone test's changes would carry into
        // later tests.
        TimeZone.setDefault(zone);
    }

    /* A copy of the preview after a second of real time and one more turn of its loop. */
    static Bitmap aSecondLater(ActivityController<PreviewActivity> preview) throws InterruptedException {
        // The face reads the real clock, so only a real sleep moves it past a second; idling the
        // looper then runs the redraw that has come due.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The copy freezes this moment's pixels for comparison with a later picture.
        return Phone.shown(preview).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void theFaceTicksWhileResumedAndStopsWhilePaused() throws Exception {
        ActivityController<PreviewActivity> preview = phone.openPreview();
        Bitmap face = Phone.shown(preview).copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(320, face.getWidth());
        ClockWidgetTest.assertColor(0xFF8A929C, face.getPixel(52, 52));

        Bitmap later = aSecondLater(preview);
        assertFalse(face.sameAs(later));
        preview.pause();
        // No redraw runs while paused, so two pictures a second apart match.
        assertTrue(later.sameAs(aSecondLater(preview)));
        preview.resume();
        assertFalse(later.sameAs(aSecondLater(preview)));
        preview.pause().stop().destroy();
    }

    /* Only the digital time is drawn, so the pictures differ by its hours and minutes alone. */
    private Bitmap afterTheZoneMovesFromUtcToKarachi(String digitalZone) {
        phone.prefs.edit().putBoolean("isSecondsSwitch", false).putBoolean("isDateSwitch", false)
                .putString("digitalTimeZoneSelectedId", digitalZone).commit();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ActivityController<PreviewActivity> preview = phone.openPreview();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"));
        phone.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Karachi"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Phone.shown(preview).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void aTimeZoneChangeMovesTheDigitalTimeUnlessItNamesItsZone() throws Exception {
        // Waits until no more than 50 seconds of the minute have passed, so the four pictures
        // below fall in one minute and differ only by zone.
        while (System.currentTimeMillis() % 60_000 > 50_000) {
            Thread.sleep(500);
        }
        Bitmap followed = afterTheZoneMovesFromUtcToKarachi("default");
        // The default zone is still Karachi here, so a freshly opened preview draws the same
        // hours.
        assertTrue(followed.sameAs(Phone.shown(phone.openPreview())));
        Bitmap kept = afterTheZoneMovesFromUtcToKarachi("UTC");
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertTrue(kept.sameAs(Phone.shown(phone.openPreview())));
        // Karachi is five hours ahead of UTC, so the hour digits differ.
        assertFalse(kept.sameAs(followed));
    }
}
