/*
 * Maps the condition codes stored by the weather service to one of the weather drawables and
 * decodes it. Several codes share an icon, and any code without a case, such as 3200 for an
 * unmatched weather id, falls to the not-available icon.
 */
package com.peltera.watchface.daringcarbon.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltera.watchface.daringcarbon.R;

/**
 * The icon for the kind of weather of a ConvertCondition code.
 */
public class WeatherIcons {

    public static Bitmap getWeatherIcon(int condition, Context context) {
        // A new bitmap is decoded on each call; nothing is cached here.
        return BitmapFactory.decodeResource(context.getResources(), getWeatherIconId(condition));
    }

    private static int getWeatherIconId(int condition) {
        // ConvertConditionTest pins 4, 11, 12, 32 and 44 as results, which land here on storm,
        // rain, rain, clear and cloudy.
        switch (condition) {
            case 4:
            case 37:
                return R.drawable.weather_storm;
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
                return R.drawable.weather_rain;
            case 14:
            case 16:
            case 41:
                return R.drawable.weather_snow;
            case 15:
            case 20:
                return R.drawable.weather_fog;
            case 2:
            case 24:
                return R.drawable.weather_wind;
            case 25:
                return R.drawable.weather_cold;
            case 32:
                return R.drawable.weather_clear;
            case 36:
                return R.drawable.weather_hot;
            case 44:
                return R.drawable.weather_cloudy;
            default:
                // 3200, and -1 while nothing was fetched
                return R.drawable.weather_na;
        }
    }
}
