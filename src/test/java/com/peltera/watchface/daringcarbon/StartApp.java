/*
 * Runs the app end to end on Robolectric's phone and writes four PNG pictures: the two widgets,
 * the preview and the live wallpaper. It starts the local weather server on a free port and stores
 * settings that point the app at it. It grants coarse location and sets a London network fix. It
 * then places both widgets so their services run, sends battery and tick broadcasts, and settles
 * before saving.
 */
package com.peltera.watchface.daringcarbon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.peltera.watchface.daringcarbon.watchface.LiveWallpaper;
import com.peltera.watchface.daringcarbon.watchface.PreviewActivity;
import com.peltera.watchface.daringcarbon.widgets.ClockWidgetLarge;
import com.peltera.watchface.daringcarbon.widgets.ClockWidgetSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;

import weatherstub.WeatherStub;

/**
 * The README's start: the weather stand-in, then the app on Robolectric's phone as a user would
 * have it, writing what it shows under target/start. -Dsettings=key=value,... sets more of the
 * settings that the app's settings screen would write (true/false, a whole number, or text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the one chosen.
        WeatherStub stub = new WeatherStub(Paths.get("stubs/weatherstub/stations.csv"), 0);
        Phone phone = new Phone();
        SharedPreferences.Editor editor = phone.prefs.edit().putBoolean("isWeatherSwitch", true)
                .putBoolean("isPhoneSwitch", true).putString("weatherUrl", stub.url());
        // With no property, "" splits into one empty entry without "=", which the length check
        // skips. Each entry is typed by its value: "a=false" becomes a boolean, "a=-3" an int and
        // "a=Home" a string.
        for (String setting : System.getProperty("settings", "").split(",")) {
            String[] pair = setting.split("=");
            if (pair.length < 2) {
                continue;
            }
            if (pair[1].equals("true") || pair[1].equals("false")) {
                editor.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
            } else if (pair[1].matches("-?\\d+")) {
                editor.putInt(pair[0], Integer.parseInt(pair[1]));
            } else {
                editor.putString(pair[0], pair[1]);
            }
        }
        // These puts follow the three defaults in the same editor, so a setting passed on the
        // command line replaces a default.
        editor.commit();
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location london = new Location(LocationManager.NETWORK_PROVIDER);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        // As in WeatherServiceTest, the weather fetch depends on this last known network fix, so
        // it decides which station answers.
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, london);

        phone.place(ClockWidgetLarge.class, 1);
        phone.place(ClockWidgetSmall.class, 2);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        phone.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Waits for the redraws that the placements and broadcasts set off, so the saved widgets
        // show them.
        phone.settle();

        new File("target/start").mkdirs();
        save(phone.shown(1), "target/start/widget-large.png");
        save(phone.shown(2), "target/start/widget-small.png");

        ActivityController<PreviewActivity> preview = phone.openPreview();
        // Real time must pass for the face's clock to move before idling the looper runs the next
        // frame.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        save(Phone.shown(preview), "target/start/preview.png");
        preview.pause();

        Phone.BitmapSurface surface = new Phone.BitmapSurface(720, 1280);
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
        engine.onCreate(surface);
        // Becoming visible makes the engine draw into the surface's bitmap, which is saved right
        // after.
        engine.onVisibilityChanged(true);
        save(surface.bitmap, "target/start/wallpaper.png");
        engine.onVisibilityChanged(false);
        stub.stop();
    }

    static void save(android.graphics.Bitmap picture, String path) throws Exception {
        Phone.save(picture, path);
        System.out.println("wrote " + new File(path).getAbsolutePath());
    }
}
