/*
 * Translates a numeric weather condition code, grouped by hundreds as the section comments show,
 * into another numeric code for use elsewhere; any input outside the listed ranges keeps the
 * default value.
 */
package com.peltera.watchface.daringcarbon.weather.OpenWeather;

public class ConvertCondition {

    /**
     * Each range is tested by its own if, not an else chain, so a later match would overwrite an
     * earlier one; the ranges as written do not overlap, so any input matches at most one. For
     * example 781 yields 2, 905 yields 24 and 960 yields 37.
     */
    public static int ConvertConditionResult(int result) {
        // Codes in the gaps, such as 505 to 510, 603 to 610 or 805 to 899, and any negative or
        // very large value, return this default.
        int tempResult = 3200; //Not Available
        //Thunderstorm
        if (result >= 200 && result <= 232) {
            tempResult = 4;
        }
        //Drizzle
        if (result >= 300 && result <= 321) {
            tempResult = 9;
        }
        //Rain
        if (result >= 500 && result <= 501) {
            tempResult = 11;
        } else if (result >= 502 && result <= 504) {
            tempResult = 12;
        }
        if (result == 511) {
            tempResult = 10;
        }
        if (result >= 520 && result <= 521) {
            tempResult = 11;
        } else if (result >= 522 && result <= 531) {
            tempResult = 12;
        }
        //Snow
        if (result == 600) {
            tempResult = 14;
        }
        if (result == 601) {
            tempResult = 16;
        }
        if (result == 602) {
            tempResult = 41;
        }
        if (result >= 611 && result <= 612) {
            tempResult = 8;
        }
        if (result >= 615 && result <= 620) {
            tempResult = 5;
        }
        if (result >= 621 && result <= 622) {
            tempResult = 10;
        }
        //Atmosphere
        if (result >= 701 && result <= 771) {
            tempResult = 15;
        }
        if (result == 781) {
            tempResult = 2;
        }
        //Clear
        if (result == 800) {
            tempResult = 32;
        }
        //Clouds
        if (result >= 801 && result <= 804) {
            // All four codes 801 through 804 give the same result, and 951 further down maps to it
            // too.
            tempResult = 44;
        }
        //Extreme
        if (result >= 900 && result <= 902) {
            tempResult = 2;
        }
        if (result == 903) {
            tempResult = 25;
        }
        if (result == 904) {
            tempResult = 36;
        }
        if (result == 905) {
            tempResult = 24;
        }
        if (result == 906) {
            tempResult = 17;
        }
        //Additional
        if (result == 951) {
            tempResult = 44;
        }
        if (result >= 952 && result <= 955) {
            tempResult = 20;
        }
        if (result == 956) {
            tempResult = 24;
        }
        if (result >= 957 && result <= 959) {
            tempResult = 24;
        }
        if (result == 960) {
            tempResult = 37;
        }
        if (result == 961 || result == 962) {
            tempResult = 2;
        }
        return tempResult;
    }

}
