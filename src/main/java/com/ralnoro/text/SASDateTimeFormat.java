/*
 * Formats day, second and time-of-day counts as date and time text, chosen by the base name, for
 * names of the NAMEw.d kind that the SASFormat parser maps here. formatValue turns the value into
 * a double, splits a datetime into a day count and the seconds of that day, and sends each part to
 * the time helper or the date helper with the width. The result is cut to the width and
 * right-aligned. With no width given, the width comes from the table of default widths.
 */
package com.ralnoro.text;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * Date, time and datetime formats. Dates are counted in days from 1 January 1960, datetimes in
 * seconds from its midnight and times in seconds from midnight. Names starting with DT take a
 * datetime and write its date with the rest of the name (DTDATE as DATE, DTWKDATX as WEEKDATE).
 * Month and day names are English.
 */
public class SASDateTimeFormat extends SASFormat {

    private static final long serialVersionUID = 1L;

    /**
     * Day 0 of every date count; a day count n is EPOCH plus n days.
     */
    private static final LocalDate EPOCH = LocalDate.of(1960, 1, 1);

    /**
     * Runs parallel to DEFAULT_WIDTHS: both arrays have 39 entries, and a name's default width
     * sits at the same index, so any name added here needs a width at the same position there.
     */
    private static final String[] NAMES = {"DATE", "DAY", "WEEKDAY", "DOWNAME", "MONTH", "MONNAME", "QTR", "QTRR",
        "YEAR", "JULDAY", "JULIAN", "DDMMYY", "MMDDYY", "MMDDYYS", "YYMMDD", "WEEKDATE", "WEEKDATX", "WORDDATE",
        "WORDDATX", "MONYY", "MMYY", "YYMM", "YYMON", "YYQ", "YYQR", "DATETIME", "DATEAMPM", "TIME", "TIMEAMPM",
        "TOD", "HHMM", "HOUR", "MMSS", "DTDATE", "DTMONYY", "DTYEAR", "DTWKDATX", "DTYYQC", "DTSEMIYEAR"};
    private static final int[] DEFAULT_WIDTHS = {7, 2, 1, 9, 2, 9, 1, 3,
        4, 3, 5, 8, 8, 8, 8, 29, 29, 18,
        18, 5, 7, 7, 7, 6, 8, 16, 19, 8, 11,
        8, 5, 2, 5, 7, 5, 4, 29, 6, 4};

    /**
     * Indexed by quarter minus one, (month - 1) / 3, which is always 0 to 3.
     */
    private static final String[] ROMAN = {"I", "II", "III", "IV"};

    static boolean isDateTimeName(String base) {
        return indexOf(base) >= 0;
    }

    private static int indexOf(String base) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equals(base))
                return i;
        return -1;
    }

    SASDateTimeFormat(String base, int w, boolean widthGiven, String name, Locale locale) {
        // indexOf must find base, which isDateTimeName checks; an unlisted base gives index -1 and
        // an ArrayIndexOutOfBoundsException.
        super(base, widthGiven ? w : DEFAULT_WIDTHS[indexOf(base)], 0, widthGiven, name, locale);
    }

    public boolean isNumericFormat() {
        return true;
    }

    protected String formatValue(Object value) {
        double v = toDouble(value);
        if (Double.isNaN(v))
            return rightAlign(".", width);
        String base = baseName;
        long seconds = -1;
        if (base.equals("DATETIME") || base.equals("DATEAMPM")) {
            // floorMod keeps the seconds at 0 or more for negative values. For example, 90061
            // gives seconds 3661 and day 1, that is 2 January 1960 at 01:01:01.
            seconds = Math.floorMod((long)Math.floor(v), 86400L);
            v = Math.floor(v / 86400);
        }
        else if (base.startsWith("DT")) {
            v = Math.floor(v / 86400);
            // Strips "DT" to reuse the date cases: DTDATE becomes DATE, and DTSEMIYEAR becomes
            // SEMIYEAR, which the date helper treats as YEAR.
            base = base.equals("DTWKDATX") ? "WEEKDATE" : base.equals("DTYYQC") ? "YYQ" : base.substring(2);
        }
        String s;
        if (base.equals("TIME") || base.equals("TOD") || base.equals("HHMM") || base.equals("HOUR")
                || base.equals("MMSS") || base.equals("TIMEAMPM"))
            s = time(base, (long)Math.floor(v), width);
        else {
            LocalDate d = EPOCH.plusDays((long)Math.floor(v));
            // The date part of a datetime is always written as DATE, in 9 characters from width 18
            // up and in 7 below. DATETIME16 of 90061 thus starts with "02JAN60".
            s = seconds >= 0 ? date("DATE", d, width >= 18 ? 9 : 7) : date(base, d, width);
            if (seconds >= 0) {
                // The room left for the time after the date and its colon: 16 - 7 - 1 = 8 gives
                // "01:01:01", so the result is "02JAN60:01:01:01". DATETIME drops the time when
                // fewer than 2 characters are left.
                int tw = width - s.length() - 1;
                if (base.equals("DATEAMPM"))
                    s = s + ":" + time("TIMEAMPM", seconds, Math.max(tw, 2));
                else if (tw >= 2)
                    s = s + ":" + time("TOD", seconds, tw);
            }
        }
        // Cuts from the right, so a width too small keeps the start of the text.
        if (s.length() > width)
            s = s.substring(0, width);
        return rightAlign(s, width);
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }

    private static String time(String base, long secs, int w) {
        // Hours are not wrapped at 24, so TIME shows 90000 seconds as 25:00:00. Only TIMEAMPM
        // takes the hour modulo 24 or 12.
        long h = Math.floorDiv(secs, 3600L);
        int m = (int)(Math.floorMod(secs, 3600L) / 60);
        int s = (int)Math.floorMod(secs, 60L);
        if (base.equals("HOUR"))
            return Long.toString(h);
        if (base.equals("MMSS"))
            return (h * 60 + m) + ":" + two(s);
        if (base.equals("TIMEAMPM")) {
            String ampm = (h % 24) < 12 ? " AM" : " PM";
            // Hours 0 and 12 show as 12. Width 11 or more adds seconds, 8 to 10 gives h:mm, and a
            // narrower width gives the hour alone.
            long h12 = h % 12 == 0 ? 12 : h % 12;
            String t = w >= 11 ? h12 + ":" + two(m) + ":" + two(s) : w >= 8 ? h12 + ":" + two(m) : Long.toString(h12);
            return t + ampm;
        }
        String hh = base.equals("TOD") ? two((int)h) : Long.toString(h);
        // HHMM always drops the seconds. Other names show hh:mm at widths 5 to 7, only the hour
        // below 5, and hh:mm:ss from 8 up. TOD pads the hour to two digits.
        if (base.equals("HHMM") || w < 8 && w >= 5)
            return hh + ":" + two(m);
        if (w < 5)
            return hh;
        return hh + ":" + two(m) + ":" + two(s);
    }

    private static String month(LocalDate d, TextStyle style) {
        return d.getMonth().getDisplayName(style, Locale.ENGLISH);
    }

    private static String dayName(LocalDate d, TextStyle style) {
        return d.getDayOfWeek().getDisplayName(style, Locale.ENGLISH);
    }

    private static String year(LocalDate d, boolean four) {
        String y = Integer.toString(d.getYear());
        return four ? y : y.substring(y.length() - 2);
    }

    private static String date(String base, LocalDate d, int w) {
        int day = d.getDayOfMonth();
        int mon = d.getMonthValue();
        String mmm = month(d, TextStyle.SHORT).toUpperCase();
        switch (base) {
        case "DAY":
            return Integer.toString(day);
        case "WEEKDAY":
            // Turns the ISO numbering, Monday 1 to Sunday 7, into Sunday 1 to Saturday 7: 7 % 7 +
            // 1 = 1.
            return Integer.toString(d.getDayOfWeek().getValue() % 7 + 1);
        case "DOWNAME":
            return dayName(d, TextStyle.FULL);
        case "MONTH":
            return Integer.toString(mon);
        case "MONNAME":
            return month(d, TextStyle.FULL);
        case "QTR":
            return Integer.toString((mon - 1) / 3 + 1);
        case "QTRR":
            return ROMAN[(mon - 1) / 3];
        case "YEAR":
        case "SEMIYEAR":
            return year(d, w >= 4);
        case "JULDAY":
            return Integer.toString(d.getDayOfYear());
        case "JULIAN": {
            String doy = Integer.toString(d.getDayOfYear());
            // Pads the day of the year to three digits: 5 February 1960 gives "60036" at the
            // default width 5 and "1960036" from width 7.
            while (doy.length() < 3)
                doy = "0" + doy;
            return year(d, w >= 7) + doy;
        }
        case "DDMMYY":
        case "MMDDYY":
        case "MMDDYYS":
        case "YYMMDD": {
            // A four-digit year comes from width 10, separators from width 8. 2 January 1960 in
            // MMDDYY gives "010260" at 6, "01/02/60" at 8 and "01/02/1960" at 10.
            boolean four = w >= 10;
            String sep = w >= 8 ? (base.equals("YYMMDD") ? "-" : "/") : "";
            String y = year(d, four);
            if (base.equals("DDMMYY"))
                return two(day) + sep + two(mon) + sep + y;
            if (base.equals("YYMMDD"))
                return y + sep + two(mon) + sep + two(day);
            return two(mon) + sep + two(day) + sep + y;
        }
        case "WEEKDATE":
        case "WEEKDATX":
            // Richer text as the width grows: from "Sat" below 9 up to a full day name, a full
            // month name and a four-digit year from 29.
            if (w < 9)
                return dayName(d, TextStyle.SHORT);
            if (w < 15)
                return dayName(d, TextStyle.FULL);
            if (w < 17)
                return dayName(d, TextStyle.SHORT) + ", " + month(d, TextStyle.SHORT) + " " + day + ", " + year(d, false);
            if (w < 23)
                return dayName(d, TextStyle.SHORT) + ", " + month(d, TextStyle.SHORT) + " " + day + ", " + year(d, true);
            if (w < 29)
                return dayName(d, TextStyle.FULL) + ", " + month(d, TextStyle.SHORT) + " " + day + ", " + year(d, true);
            return dayName(d, TextStyle.FULL) + ", " + month(d, TextStyle.FULL) + " " + day + ", " + year(d, true);
        case "WORDDATE":
        case "WORDDATX":
            if (w < 12)
                return month(d, TextStyle.FULL);
            if (w < 18)
                return month(d, TextStyle.SHORT) + " " + day + ", " + year(d, true);
            return month(d, TextStyle.FULL) + " " + day + ", " + year(d, true);
        case "MONYY":
            // Upper-case month abbreviation: "JAN60" at width 5 and "JAN1960" from 7.
            return mmm + year(d, w >= 7);
        case "MMYY":
            return two(mon) + "M" + year(d, w >= 7);
        case "YYMM":
            return year(d, w >= 7) + "M" + two(mon);
        case "YYMON":
            return year(d, w >= 7) + mmm;
        case "YYQ":
            // The quarter is (month - 1) / 3 + 1, so May gives 2. The year has four digits from
            // width 6: "1960Q2".
            return year(d, w >= 6) + "Q" + ((mon - 1) / 3 + 1);
        case "YYQR":
            return year(d, w >= 8) + "Q" + ROMAN[(mon - 1) / 3];
        default:
            // DATE, also the date part of DATETIME
            if (w < 7)
                return two(day) + mmm;
            if (w < 9)
                return two(day) + mmm + year(d, false);
            if (w < 11)
                return two(day) + mmm + year(d, true);
            return two(day) + "-" + mmm + "-" + year(d, true);
        }
    }
}
