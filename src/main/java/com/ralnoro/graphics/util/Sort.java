package com.ralnoro.graphics.util;

/**
 * In-place sorting of index lists.
 */
public class Sort {

    /**
     * Sorts the first len entries of a in ascending order with a heap sort; a negative len sorts
     * the whole array.
     */
    public static void heapsort(int[] a, int len) {
        if (a == null)
            return;
        int n = (len < 0 || len > a.length) ? a.length : len;
        for (int i = n / 2 - 1; i >= 0; i--)
            siftDown(a, i, n);
        for (int end = n - 1; end > 0; end--) {
            int t = a[0];
            a[0] = a[end];
            a[end] = t;
            siftDown(a, 0, end);
        }
    }

    private static void siftDown(int[] a, int i, int n) {
        while (2 * i + 1 < n) {
            int c = 2 * i + 1;
            if (c + 1 < n && a[c + 1] > a[c])
                c++;
            if (a[i] >= a[c])
                return;
            int t = a[i];
            a[i] = a[c];
            a[c] = t;
            i = c;
        }
    }
}
