package com.peltera.watchface.daringcarbon.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date for the face's date plate: the day of the week and the date on two lines, or the
 * whole date on one.
 */
public class DateFormatter {

    /* The date patterns that the dateFormat setting picks from; 2 is the face's default. */
    private static final String[] DATE_PATTERNS = {"d MMM", "MMM d", "MMM, d", "d/M", "M/d"};

    private final int dateLines;
    private final int dateFormat;
    private final boolean isAbrev;

    /**
     * dateFormat indexes DATE_PATTERNS, so it must be 0 to 4. Any other value throws when a date
     * is formatted.
     */
    public DateFormatter(int dateLines, int dateFormat, boolean isAbrev) {
        this.dateLines = dateLines;
        this.dateFormat = dateFormat;
        this.isAbrev = isAbrev;
    }

    public String[] getDateStringArray() {
        Date today = new Date();
        String dayOfWeek = new SimpleDateFormat(isAbrev ? "EEE" : "EEEE", Locale.getDefault()).format(today);
        String date = new SimpleDateFormat(DATE_PATTERNS[dateFormat], Locale.getDefault()).format(today);
        // On one line the day and the date are joined by a space. The second slot stays null, so
        // callers always get two entries.
        if (dateLines == 1) {
            return new String[]{dayOfWeek + " " + date, null};
        }
        return new String[]{dayOfWeek, date};
    }
}
