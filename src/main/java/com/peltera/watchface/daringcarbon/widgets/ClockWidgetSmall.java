/*
 * Home-screen widget provider for the small clock, mirroring the large one under the
 * isSmallWidgetActive key. The first placement sets the flag, starts the refresh service and, if
 * the weather switch is on, starts weather. Each update re-marks the flag and redraws the widgets.
 * Removing the last instance clears the flag and stops weather only when Utils.isFaceActive
 * returns false.
 */
package com.peltera.watchface.daringcarbon.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.daringcarbon.utils.PelteraData;
import com.peltera.watchface.daringcarbon.utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class ClockWidgetSmall extends AppWidgetProvider {

    /**
     * Static, so every instance shares these; each callback re-fetches them from the context.
     */
    private static SharedPreferences sharedPrefs;
    private final String TAG = "ClockWidgetSmall";
    private final String SHARED_PREF_NAME = "DaringCarbon_Prefs";
    private static SharedPreferences.Editor prefEditor;
    private PelteraData pelteraData;
    final static String UPDATE_TIME = "com.peltera.watchface.daringcarbon.WIDGET_UPDATE";

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled()");
        super.onEnabled(context);
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // commit blocks until the flag is written, so it is stored before the Utils calls that
        // follow.
        prefEditor.putBoolean("isSmallWidgetActive", true).commit();
        pelteraData = new PelteraData(context, "data", "PLACEHOLDER_KEY!");
        Utils.refreshServiceAction(context, "Start");
        if(sharedPrefs.getBoolean("isWeatherSwitch", false)){
            // The weather start receives timeToCheck's result for the weatherLastChecked key with
            // a 2,700,000 ms (45 minute) interval.
            Utils.weatherServiceAction(context, "Start", Utils.timeToCheck(pelteraData, "weatherLastChecked", 45*60*1000L));
        }
        Utils.updateWidgets(context, sharedPrefs);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled()");
        super.onDisabled(context);
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        prefEditor.putBoolean("isSmallWidgetActive", false).commit();
        pelteraData = new PelteraData(context, "data", "PLACEHOLDER_KEY!");
        // The service calls here use the application context, unlike onEnabled, which passes the
        // receiver's context directly.
        Utils.refreshServiceAction(context.getApplicationContext(), "");
        // Weather and its alarm are cancelled only when isFaceActive returns false.
        if (!Utils.isFaceActive(sharedPrefs)) {
            Utils.weatherServiceAction(context.getApplicationContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", 45*60*1000L));
            Utils.cancelWeatherAlarm(context.getApplicationContext());
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate()");
        // There may be multiple widgets active, so update all of them
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // Sets the flag true on every update as well as in onEnabled before redrawing all widgets.
        prefEditor.putBoolean("isSmallWidgetActive", true).commit();
        Utils.updateWidgets(context, sharedPrefs);
    }
}
