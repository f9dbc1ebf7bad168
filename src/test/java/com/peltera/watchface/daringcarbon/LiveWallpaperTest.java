/*
 * Runs the wallpaper engine on a 720 by 1280 bitmap surface and finds where the frame lands by
 * scanning in from the edges past black pixels. It checks the frame's top and right edges for the
 * default and other placements, and the frame and bezel colours. It also checks that drawing
 * repeats only while visible and how the launcher's scroll offset moves the face.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.peltera.watchface.daringcarbon.watchface.LiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveWallpaperTest {

    private final Phone phone = new Phone();
    /**
     * The size matches the configured 360 by 640 dp screen at xhdpi, two pixels per dp.
     */
    private final Phone.BitmapSurface surface = new Phone.BitmapSurface(720, 1280);

    private WallpaperService.Engine engine() {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
        engine.onCreate(surface);
        // Becoming visible draws at once and starts the repeating draw.
        engine.onVisibilityChanged(true);
        return engine;
    }

    /* The frame's top edge along a column, and its right edge along a row. */
    private int frameTop(int x) {
        int top = 0;
        // Stops at the first non-black pixel, the frame's outer edge.
        while (surface.bitmap.getPixel(x, top) == Color.BLACK) {
            top++;
        }
        return top;
    }

    private int frameRight(int y) {
        int right = surface.bitmap.getWidth() - 1;
        while (surface.bitmap.getPixel(right, y) == Color.BLACK) {
            right--;
        }
        return right;
    }

    @Test
    public void theFaceInItsFrameIsDrawnAtTheTopWhileVisible() {
        WallpaperService.Engine engine = engine();
        int top = frameTop(360);
        // By default the frame starts at 2.5% of the height, 32 pixels, and spans the full
        // 720-pixel width, so its middle row is top + 360 and its right edge is 719.
        assertEquals(Math.round(1280 * 0.025f), top, 2);
        assertEquals(719, frameRight(top + 360), 2);
        ClockWidgetTest.assertColor(0xFFC0C7CF, surface.bitmap.getPixel(360, top + 10));
        ClockWidgetTest.assertColor(0xFF8A929C, surface.bitmap.getPixel(360, top + 120));

        int posted = surface.posted;
        // With the 20 ms default interval, 200 ms of idling should post frames; once the engine is
        // invisible, none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(surface.posted > posted);
        engine.onVisibilityChanged(false);
        posted = surface.posted;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(posted, surface.posted);
        engine.onDestroy();
    }

    @Test
    public void placementSetsTheHeightAndScrollingMovesOnlyAFaceOfSizeZero() {
        phone.prefs.edit().putInt("wallpaperPlacement", 3).commit();
        WallpaperService.Engine engine = engine();
        // Placement 3 puts the frame's bottom at 66% of the height: 1280 × 0.66 rounds to 845, so
        // its top is 845 − 720 = 125.
        assertEquals(Math.round(1280 * 0.66f) - 720, frameTop(360), 2);
        // A pixel offset of -100 must leave the default-size frame's right edge at 719.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(719, frameRight(Math.round(1280 * 0.66f) - 360), 2);

        // Placement 4 with size 0 puts the bottom at 1101, and the same offset now shifts the
        // frame 100 pixels left, to a right edge of 619; its top is therefore measured 100 pixels
        // left of centre.
        phone.prefs.edit().putInt("wallpaperPlacement", 4).putInt("wallpaperSize", 0).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(619, frameRight(Math.round(1280 * 0.86f) - 360), 2);
        assertEquals(Math.round(1280 * 0.86f) - 720, frameTop(260), 2);
    }
}
