package com.peltera.watchface.daringcarbon.watchface;

public class ConverterUtil {

    /* Rounds to a whole degree. */
    public static int convertFahrenheitToCelsius(int fahrenheit) {
        // The integer product comes first. For 71: 39 * 5 = 195, and 195 / 9 = 21.67, which rounds
        // to 22.
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }
}
