/*
 * While the service runs, it keeps a receiver registered for minute ticks and battery changes, and
 * each broadcast redraws the placed widgets. Battery broadcasts first store the level as a
 * percentage string. A "Start" intent registers the receiver once; any other start, including a
 * sticky restart with a null intent, stops the service when no widget is marked placed.
 */
package com.peltera.watchface.daringcarbon.widgets;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;

import com.peltera.watchface.daringcarbon.utils.Utils;

/**
 * Redraws the widgets each minute and when the phone's battery changes, storing its level as
 * "phoneBattery".
 */
public class RefreshService extends Service {

    private final String SHARED_PREF_NAME = "DaringCarbon_Prefs";
    private SharedPreferences sharedPrefs;
    /**
     * Guards against registering twice across repeated starts, and against unregistering in
     * onDestroy a receiver that was never registered.
     */
    private boolean isRegistered = false;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is scaled to percent with integer division; level 45 of scale 50
                // stores "90%".
                sharedPrefs.edit().putString("phoneBattery", level * 100 / scale + "%").commit();
            }
            Utils.updateWidgets(context, sharedPrefs);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigned before registration, so the receiver never runs with this field unset.
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (intent != null && "Start".equals(intent.getAction())) {
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                registerReceiver(refreshReceiver, filter);
                isRegistered = true;
            }
        } else if (!Utils.isFaceActive(sharedPrefs)) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (isRegistered) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
