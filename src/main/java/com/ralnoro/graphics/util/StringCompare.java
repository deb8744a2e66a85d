package com.ralnoro.graphics.util;

/**
 * Null-safe string comparison used for sorting and searching names and values. A null string
 * sorts before every other string, and two nulls are equal.
 */
public class StringCompare {

    public static int compareTo(String a, String b) {
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }

    public static boolean equals(String a, String b) {
        return compareTo(a, b) == 0;
    }
}
