package com.ralnoro.graphics.util;

/**
 * Axis settings shared with the date-time tick layout.
 */
public class ZxAxis {

    /**
     * A time interval for date-time ticks: its units, the interval code (one of the
     * TIME_INTERVAL_ codes) and its multiplier.
     */
    public static class Interval {
        public char units;
        public int intcode;
        public short intper;

        public Interval() {
        }
    }
}
