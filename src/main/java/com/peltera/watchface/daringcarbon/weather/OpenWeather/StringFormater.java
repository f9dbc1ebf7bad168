/*
 * Title-cases a space-separated string, upper-casing the first character of each word and
 * lower-casing the rest while keeping the single-space separators.
 */
package com.peltera.watchface.daringcarbon.weather.OpenWeather;

public class StringFormater {
    public static String capitalize(final String line) {
        final String[] words = line.split(" ");
        final StringBuilder builder = new StringBuilder();

        // When words[0] is empty, as for an empty line or one that starts with a space, nothing is
        // appended and the result is an empty string.
        if (words[0].length() > 0) {
            builder.append(Character.toUpperCase(words[0].charAt(0)));
            // Example: "hELLO wORLD" becomes "Hello World".
            builder.append(words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                builder.append(" ");
                // consecutive spaces produce empty words
                if (words[i].length() > 0) {
                    builder.append(Character.toUpperCase(words[i].charAt(0)));
                    builder.append(words[i].subSequence(1, words[i].length()).toString().toLowerCase());
                }
            }
        }
        return builder.toString();
    }
}
