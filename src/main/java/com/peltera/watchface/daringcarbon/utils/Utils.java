/*
 * Static helpers shared by the widgets, the services and the faces. They start or stop the refresh
 * and weather services by intent action, and redraw whichever widget kinds the preferences mark as
 * placed. They also time periodic checks against stored timestamps and cancel the weather alarm
 * through the same PendingIntent the weather service arms. Each widget redraw builds one bitmap
 * per widget kind and hands the same RemoteViews to every placed instance of that kind.
 */
package com.peltera.watchface.daringcarbon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.peltera.watchface.daringcarbon.R;
import com.peltera.watchface.daringcarbon.watchface.DrawWatchFace;
import com.peltera.watchface.daringcarbon.weather.OpenWeather.WeatherService;
import com.peltera.watchface.daringcarbon.widgets.ClockWidgetLarge;
import com.peltera.watchface.daringcarbon.widgets.ClockWidgetSmall;
import com.peltera.watchface.daringcarbon.widgets.RefreshService;

public class Utils {

    /**
     * RefreshService registers its receiver only for "Start"; with any other action it stops
     * itself unless a widget is still marked placed.
     */
    public static void refreshServiceAction(Context context, String action) {
        context.startService(new Intent(context, RefreshService.class).setAction(action));
    }

    /* "Start" starts the weather service, fetching now when fetch is true; "Stop" stops it. */
    public static void weatherServiceAction(Context context, String action, boolean fetch) {
        Intent intent = new Intent(context, WeatherService.class).setAction(action);
        if (action.equals("Stop")) {
            context.stopService(intent);
        } else {
            context.startService(intent.putExtra(WeatherService.EXTRA_FETCH, fetch));
        }
    }

    /* True when interval ms have passed since the time stored under key, or none is stored. */
    public static boolean timeToCheck(PelteraData pelteraData, String key, long interval) {
        // With nothing stored, the default 0 makes the difference the whole clock value, so the
        // check passes at once; a time stored 30 minutes ago with a 45-minute interval gives
        // false.
        return System.currentTimeMillis() - pelteraData.getLong(key, 0) >= interval;
    }

    /**
     * Each kind is redrawn only when its flag is set, so a kind whose flag is cleared keeps its
     * last image.
     */
    public static void updateWidgets(Context context, SharedPreferences sharedPrefs) {
        if (sharedPrefs.getBoolean("isLargeWidgetActive", false)) {
            updateWidgets(context, ClockWidgetLarge.class, R.dimen.widget_large_size);
        }
        if (sharedPrefs.getBoolean("isSmallWidgetActive", false)) {
            updateWidgets(context, ClockWidgetSmall.class, R.dimen.widget_small_size);
        }
    }

    private static void updateWidgets(Context context, Class<?> provider, int sizeId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider));
        // Returning here skips building and drawing a face when no instance of this kind is on the
        // home screen.
        if (appWidgetIds.length == 0) {
            return;
        }
        // The face is built in widget mode at the kind's pixel size from dimensions, with a null
        // view argument, and its bitmap is read back after createWatchWidget.
        DrawWatchFace watchFace = new DrawWatchFace(context, null, true, context.getResources().getDimensionPixelSize(sizeId));
        watchFace.createWatchWidget();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
        views.setImageViewBitmap(R.id.widget_image, watchFace.getWidgetBitmap());
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /* While either widget is placed. */
    public static boolean isFaceActive(SharedPreferences sharedPrefs) {
        return sharedPrefs.getBoolean("isLargeWidgetActive", false) || sharedPrefs.getBoolean("isSmallWidgetActive", false);
    }

    public static void cancelWeatherAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because alarmIntent builds an equal intent with the same request code
        // as the one armed in WeatherService.
        alarmManager.cancel(WeatherService.alarmIntent(context));
    }

    /* The drawable, scaled to fit a square of that side. */
    public static Bitmap getBitmapFromResource(Resources resources, int resourceId, float side) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        // The smaller ratio keeps the aspect within the square; a 200 by 100 drawable into side 50
        // gives ratio 0.25 and a 50 by 25 bitmap.
        float ratio = Math.min(side / bitmap.getWidth(), side / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}
