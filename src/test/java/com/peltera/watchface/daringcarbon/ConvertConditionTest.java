/*
 * Pins the mapping from weather-service ids to the face's condition codes, including 3200 both for
 * an id with no match and for -1.
 */
package com.peltera.watchface.daringcarbon;

import static org.junit.Assert.assertEquals;

import com.peltera.watchface.daringcarbon.weather.OpenWeather.ConvertCondition;

import org.junit.Test;

public class ConvertConditionTest {

    @Test
    public void mapsWeatherIdsToConditionCodes() {
        // Each expected code here except 3200 has its own case in WeatherIcons.
        assertEquals(4, ConvertCondition.ConvertConditionResult(211));
        assertEquals(11, ConvertCondition.ConvertConditionResult(501));
        assertEquals(12, ConvertCondition.ConvertConditionResult(502));
        assertEquals(32, ConvertCondition.ConvertConditionResult(800));
        assertEquals(44, ConvertCondition.ConvertConditionResult(804));
        assertEquals(3200, ConvertCondition.ConvertConditionResult(250));
        assertEquals(3200, ConvertCondition.ConvertConditionResult(-1));
    }
}
