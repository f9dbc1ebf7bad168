/*
 * Checks that capitalize upper-cases each word's first letter and lowers the rest, keeps runs of
 * spaces, and returns "" for text that begins with a space.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertEquals;

import com.peltera.watchface.daringcarbon.weather.OpenWeather.StringFormater;

import org.junit.Test;

public class StringFormaterTest {

    @Test
    public void capitalizesEachSpaceSeparatedWord() {
        assertEquals("Light Rain", StringFormater.capitalize("light RAIN"));
        assertEquals("Broken  Clouds", StringFormater.capitalize("broken  clouds"));
        assertEquals("", StringFormater.capitalize(" leading space"));
    }
}
