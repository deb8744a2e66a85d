/*
 * Writes numbers in fixed, grouped, percent, zero-padded, hex or best-fit form, chosen by the base
 * name. formatValue builds the text, and when it is wider than the width it falls back to best,
 * which searches for the most precise text that fits. SASUserDefinedFormat also calls best for
 * unlabeled numbers.
 */
package com.ralnoro.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numeric formats: w.d (also F), BEST, COMMA, DOLLAR, PERCENT, Z and HEX.
 */
public class SASNumericFormat extends SASFormat {

    private static final long serialVersionUID = 1L;

    /**
     * The empty name is the bare w.d format, as in "8.2". The width at each index in
     * DEFAULT_WIDTHS belongs to the name at the same index.
     */
    private static final String[] NAMES = {"", "F", "BEST", "COMMA", "DOLLAR", "PERCENT", "Z", "HEX"};
    private static final int[] DEFAULT_WIDTHS = {12, 12, 12, 6, 6, 6, 1, 8};

    static boolean isNumericName(String base) {
        return indexOf(base) >= 0;
    }

    private static int indexOf(String base) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equals(base))
                return i;
        return -1;
    }

    SASNumericFormat(String base, int w, int d, boolean widthGiven, String name, Locale locale) {
        super(base, widthGiven ? w : DEFAULT_WIDTHS[indexOf(base)], d, widthGiven, name, locale);
    }

    public boolean isNumericFormat() {
        return true;
    }

    protected String formatValue(Object value) {
        double v = toDouble(value);
        if (Double.isNaN(v))
            return rightAlign(".", width);
        String s;
        if (baseName.equals("BEST"))
            s = best(v, width);
        else if (baseName.equals("HEX")) {
            // The value is truncated to a long. Leading zeros pad it out, then it is cut to its
            // last width digits: 255 in HEX4 gives "00FF", and -1 in HEX8 gives "FFFFFFFF".
            s = Long.toHexString((long)v).toUpperCase();
            while (s.length() < width)
                s = "0" + s;
            s = s.substring(s.length() - width);
        }
        else if (baseName.equals("Z")) {
            // The sign takes one place of the width: -3.5 in Z6.1 pads "3.5" to "003.5", then
            // gives "-003.5".
            s = fixed(Math.abs(v), decimals);
            while (s.length() < width - (v < 0 ? 1 : 0))
                s = "0" + s;
            if (v < 0)
                s = "-" + s;
        }
        else if (baseName.equals("COMMA"))
            s = grouped(v, decimals, "");
        else if (baseName.equals("DOLLAR"))
            s = grouped(v, decimals, "$");
        else if (baseName.equals("PERCENT"))
            s = fixed(v * 100, decimals) + "%";
        else
            s = fixed(v, decimals);
        // A value too wide for the width falls back to the best fit in that width.
        if (s.length() > width)
            s = best(v, width);
        return rightAlign(s, width);
    }

    private static String fixed(double v, int d) {
        // BigDecimal.valueOf starts from the shortest decimal text of the double, so 2.675 rounds
        // HALF_UP to "2.68".
        return BigDecimal.valueOf(v).setScale(d, RoundingMode.HALF_UP).toPlainString();
    }

    private static String grouped(double v, int d, String prefix) {
        StringBuilder p = new StringBuilder(prefix + "#,##0");
        if (d > 0) {
            p.append('.');
            for (int i = 0; i < d; i++)
                p.append('0');
        }
        // US symbols make the text use "," and "." in any locale. 1234567.891 in COMMA12.2 gives
        // "1,234,567.89".
        DecimalFormat df = new DecimalFormat(p.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(v));
    }

    /**
     * The most precise text of v that fits in w characters: an integer when it is one, else as
     * many decimals as fit, else scientific notation.
     */
    static String best(double v, int w) {
        // The 1e15 limit keeps the long conversion exact. 42 in BEST12 gives "42".
        if (v == Math.rint(v) && Math.abs(v) < 1e15) {
            String s = Long.toString((long)v);
            if (s.length() <= w)
                return s;
        }
        for (int d = w; d >= 1; d--) {
            String s = BigDecimal.valueOf(v).setScale(d, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            // Rejects a rounded text that reads as zero, so a tiny value goes on to scientific
            // notation. best(3.14159, 5) tries "3.1416" and then returns "3.142".
            if (s.length() <= w && Double.parseDouble(s) != 0)
                return s;
        }
        for (int m = w; m >= 0; m--) {
            // Drops the plus sign and one leading exponent zero: 1e20 in width 12 gives
            // "1.0000000E20".
            String s = String.format(Locale.US, "%." + m + "E", v).replace("E+0", "E").replace("E+", "E").replace("E-0", "E-");
            if (s.length() <= w)
                return s;
        }
        // When nothing fits, the result is all stars: best(-5, 1) gives "*".
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < w; i++)
            stars.append('*');
        return stars.toString();
    }
}
