/*
 * Checks how the face reacts to its settings by placing a large widget once, changing preferences
 * or stored data, and redrawing. It then compares crops or single pixels of the drawn bitmap.
 * Crops are given as fractions of the face, which sits centred in the widget bitmap with the frame
 * 1.4 times its width around it.
 */
package com.peltera.watchface.daringcarbon;

import static com.peltera.watchface.daringcarbon.ClockWidgetTest.assertColor;
import static com.peltera.watchface.daringcarbon.ClockWidgetTest.assertFaceInFrame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.peltera.watchface.daringcarbon.watchface.DrawWatchFace;
import com.peltera.watchface.daringcarbon.widgets.ClockWidgetLarge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/* The face as its settings say, seen in a placed large widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawWatchFaceTest {

    private final Phone phone = new Phone();

    @Before
    public void setUp() {
        phone.prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        // Every test redraws widget id 1 of this placement.
        phone.place(ClockWidgetLarge.class, 1);
    }

    /* The face redrawn after the settings change, cut to a box given in fractions of the face. */
    private Bitmap redrawn(float left, float top, float right, float bottom) {
        phone.update(ClockWidgetLarge.class, 1);
        Bitmap picture = phone.shown(1);
        // A 280-pixel bitmap gives a 200-pixel face offset by 40, so a left fraction of 0.5 starts
        // the crop at x 140.
        float face = picture.getWidth() / 1.4f, offset = (picture.getWidth() - face) / 2;
        return Bitmap.createBitmap(picture, (int) (offset + left * face), (int) (offset + top * face),
                (int) ((right - left) * face), (int) ((bottom - top) * face));
    }

    private Bitmap temperature(int stored, boolean celsius) {
        phone.data.edit().putInt("currentTemp", stored).commit();
        phone.prefs.edit().putBoolean("isCelciusRadio", celsius).commit();
        return redrawn(0.5f, 0.08f, 0.65f, 0.16f);
    }

    @Test
    public void theStoredFahrenheitShowsInCelsiusOrAsItIs() {
        // 71 °F is (71 − 32) × 5 / 9 = 21.67, which rounds to 22, so the Celsius reading of a
        // stored 71 must look exactly like 22 shown as it is, and unlike 71.
        Bitmap celsius = temperature(71, true);
        assertTrue(celsius.sameAs(temperature(22, false)));
        assertFalse(celsius.sameAs(temperature(71, false)));
    }

    @Test
    public void twentyFourHourTimeDropsTheAmPmMark() {
        Bitmap twelveHour = redrawn(0.55f, 0.57f, 0.64f, 0.615f);
        phone.prefs.edit().putBoolean("isArmyTimeSwitch", true).commit();
        Bitmap plate = redrawn(0.55f, 0.57f, 0.64f, 0.615f);
        assertFalse(twelveHour.sameAs(plate));
        for (int x = 0; x < plate.getWidth(); x++) {
            // Across the crop's middle row only the plate colour may remain once the AM/PM mark is
            // gone.
            assertColor(0xFF3A414C, plate.getPixel(x, plate.getHeight() / 2));
        }
    }

    @Test
    public void ambientOutlineModeBlackensTheFaceAndGrayscaleKeepsIt() {
        assertColor(0xFF1E2228, redrawn(0.3f, 0.3f, 0.32f, 0.32f).getPixel(0, 0));
        // Ambient with screen mode 0 must turn the face's sample black, while mode 2 below keeps
        // the normal face colour.
        phone.prefs.edit().putBoolean("inAmbientMode", true).putInt("screenMode", 0).commit();
        assertColor(0xFF000000, redrawn(0.3f, 0.3f, 0.32f, 0.32f).getPixel(0, 0));
        phone.prefs.edit().putInt("screenMode", 2).commit();
        assertColor(0xFF1E2228, redrawn(0.3f, 0.3f, 0.32f, 0.32f).getPixel(0, 0));
    }

    @Test
    public void widgetImagePicksTheFrame() {
        // Frame choices 2 and 7 must give different ring colours at the frame sample.
        phone.prefs.edit().putInt("widgetImage", 2).commit();
        phone.update(ClockWidgetLarge.class, 1);
        assertFaceInFrame(phone.shown(1), 0xFFD4AF37);
        phone.prefs.edit().putInt("widgetImage", 7).commit();
        phone.update(ClockWidgetLarge.class, 1);
        assertFaceInFrame(phone.shown(1), 0xFFE67E22);
    }

    @Test
    public void thirdPartyDataTakesItsSlotUnlessItHasTooFewFields() {
        // A seven-field step string leaves the plate colour at this spot, while a three-field one
        // gives a different colour there.
        phone.prefs.edit().putBoolean("isThirdPartyCompStep", true).putString("COMPLICATION_STEP_DATA", "false_12_km_-1_-1_-1_false").commit();
        assertColor(0xFF3A414C, redrawn(0.82f, 0.4f, 0.84f, 0.42f).getPixel(0, 0));
        phone.prefs.edit().putString("COMPLICATION_STEP_DATA", "false_12_km").commit();
        assertColor(0xFF2C323A, redrawn(0.82f, 0.4f, 0.84f, 0.42f).getPixel(0, 0));
    }

    @Test
    public void aRangeIsDrawnFromItsMinimumInTheWatchAndStepSlots() {
        phone.prefs.edit().putBoolean("isThirdPartyCompWatch", true).putBoolean("isThirdPartyCompStep", true)
                .putString("COMPLICATION_WATCH_DATA", "false_x_y_25_0_50_false")
                .putString("COMPLICATION_STEP_DATA", "false_x_y_25_0_50_false").commit();
        Bitmap watch = redrawn(0, 0.35f, 0.25f, 0.65f), step = redrawn(0.75f, 0.35f, 1, 0.65f);
        // Each of the fourth to sixth fields is 10 above its earlier value, so their differences
        // stay 25 and 50; identical crops show the drawing depends only on those differences.
        phone.prefs.edit().putString("COMPLICATION_WATCH_DATA", "false_x_y_35_10_60_false")
                .putString("COMPLICATION_STEP_DATA", "false_x_y_35_10_60_false").commit();
        assertTrue(watch.sameAs(redrawn(0, 0.35f, 0.25f, 0.65f)));
        assertTrue(step.sameAs(redrawn(0.75f, 0.35f, 1, 0.65f)));
    }

    @Test
    public void aFaceInWidgetModeSetsUpInTheBackgroundWithoutARefreshLoop() {
        // The face is built in widget mode with no view, and once the looper settles the setup
        // flag must be stored.
        new DrawWatchFace(phone.app, null, true, 200).createWatch();
        phone.settle();
        assertTrue(phone.prefs.getBoolean("drawWatchfaceSetup", false));
    }
}
