/*
 * Acts on "Start" intents: each start re-arms a repeating alarm that starts the service again with
 * a fetch 45 minutes later. When asked to fetch, it builds a request from the network provider's
 * last known location and runs it on a background thread. The result, a condition code from
 * ConvertCondition and a rounded temperature, is written on the main thread to the "data" store
 * along with the check time. The placed widgets are then redrawn from it.
 */
package com.peltera.watchface.daringcarbon.weather.OpenWeather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.peltera.watchface.daringcarbon.R;
import com.peltera.watchface.daringcarbon.utils.PelteraData;
import com.peltera.watchface.daringcarbon.utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the current weather at the phone's last known location every 45 minutes, stores it in
 * PelteraData "data" and redraws the widgets.
 */
public class WeatherService extends Service {

    public static final String EXTRA_FETCH = "fetch";
    /**
     * 45 minutes in ms, 2,700,000, used both as the first delay and as the repeat.
     */
    private static final long INTERVAL = 45 * 60 * 1000L;
    private final String TAG = "WeatherService";
    private final String SHARED_PREF_NAME = "DaringCarbon_Prefs";

    /* Starts this service again with a fetch; the same for setting and cancelling the alarm. */
    public static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, WeatherService.class).setAction("Start").putExtra(EXTRA_FETCH, true);
        // Building it the same way each time yields a matching PendingIntent, which is what lets
        // Utils.cancelWeatherAlarm cancel the alarm set here; FLAG_UPDATE_CURRENT refreshes its
        // extras in place.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "Start".equals(intent.getAction())) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Setting the alarm on every start replaces the earlier one for the same
            // PendingIntent, so repeated starts push the next fetch to 45 minutes from now instead
            // of stacking alarms.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, INTERVAL, alarmIntent(this));
            if (intent.getBooleanExtra(EXTRA_FETCH, false)) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Without a fix from the network provider nothing is fetched, and the stored
                // weather stays as it was until the next alarm.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    // Units are imperial, so the stored temperature is in Fahrenheit, which
                    // DrawWatchFaceTest expects the face to convert when Celsius is chosen.
                    String url = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString("weatherUrl", "https://api.openweathermap.org/data/2.5/weather")
                            + "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
                            + "&units=imperial&appid=" + getString(R.string.weather_api_key);
                    new FetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                }
            }
        }
        // A sticky service may be restarted with a null intent, which the check above lets through
        // without arming or fetching.
        return START_STICKY;
    }

    /* Answers the condition code and the temperature, or null when the request fails. */
    private class FetchTask extends AsyncTask<String, Void, int[]> {
        @Override
        protected int[] doInBackground(String... url) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads to the end of the stream so the whole body is parsed at once; the
                    // buffer size only sets the chunk.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    JSONObject weather = new JSONObject(body.toString("UTF-8"));
                    // The first entry of "weather" gives the id to convert; "main.temp", for
                    // example 71.6, rounds to 72.
                    return new int[]{
                            ConvertCondition.ConvertConditionResult(weather.getJSONArray("weather").getJSONObject(0).getInt("id")),
                            (int) Math.round(weather.getJSONObject("main").getDouble("temp"))};
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.d(TAG, "weather request failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(int[] weather) {
            if (weather != null) {
                // Runs on the main thread; the time stored here is what a timeToCheck call on
                // "weatherLastChecked" would compare against.
                PelteraData pelteraData = new PelteraData(WeatherService.this, "data", "PLACEHOLDER_KEY!");
                pelteraData.putInt("weatherCondition", weather[0]);
                pelteraData.putInt("currentTemp", weather[1]);
                pelteraData.putLong("weatherLastChecked", System.currentTimeMillis());
                Utils.updateWidgets(WeatherService.this, getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
