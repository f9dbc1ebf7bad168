/*
 * Places a large clock widget with the phone battery shown and checks the refresh service it
 * starts. The service must redraw on battery and minute-tick broadcasts, then stop once the widget
 * is removed.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import com.peltera.watchface.daringcarbon.widgets.ClockWidgetLarge;
import com.peltera.watchface.daringcarbon.widgets.RefreshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshServiceTest {

    private final Phone phone = new Phone();

    @Test
    public void ticksAndBatteryChangesRedrawUntilTheLastWidgetGoes() {
        phone.prefs.edit().putBoolean("isPhoneSwitch", true).commit();
        phone.place(ClockWidgetLarge.class, 1);
        assertTrue(phone.services.containsKey(RefreshService.class.getName()));

        Bitmap before = phone.shown(1);
        // A level of 114 on a scale of 200 is 57 percent, which is the string expected in the
        // settings.
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 114).putExtra(BatteryManager.EXTRA_SCALE, 200));
        phone.settle();
        assertEquals("57%", phone.prefs.getString("phoneBattery", null));
        // assertNotSame compares references, so it passes only if a new bitmap was handed to the
        // widget.
        assertNotSame(before, phone.shown(1));

        before = phone.shown(1);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        phone.settle();
        assertNotSame(before, phone.shown(1));

        phone.remove(ClockWidgetLarge.class);
        // Phone drops a service from its map once it has destroyed it.
        assertFalse(phone.services.containsKey(RefreshService.class.getName()));
    }
}
