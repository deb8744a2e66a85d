package com.ralnoro.graphics.util;

/**
 * Binary search in sorted index lists.
 */
public class Search {

    /**
     * Looks val up in the first uselen entries of the ascending array vec (all of it when uselen
     * is negative). Returns its index, or -(insertion point + 1) when it is not there.
     */
    public static int binarylookup(int val, int[] vec, int uselen) {
        if (vec == null)
            return -1;
        int lo = 0;
        int hi = ((uselen < 0 || uselen > vec.length) ? vec.length : uselen) - 1;
        while (lo <= hi) {
            int mi = (lo + hi) >>> 1;
            if (vec[mi] < val)
                lo = mi + 1;
            else if (vec[mi] > val)
                hi = mi - 1;
            else
                return mi;
        }
        return -(lo + 1);
    }
}
