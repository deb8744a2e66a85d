package com.ralnoro.graphics.util;

/**
 * One bin of a binned axis: a numeric interval [min, max], or a discrete value, with its index.
 */
public class Bin {

    /** A value on a boundary belongs to the bin that starts there: min <= v < max. */
    public static final int INCLUDE_LOWER = 0;
    /** A value on a boundary belongs to the bin that ends there: min < v <= max. */
    public static final int INCLUDE_UPPER = 1;

    private double min = Double.NaN;
    private double max = Double.NaN;
    private int index = -1;
    private String discreteValue = null;

    public Bin() {
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDiscreteValue() {
        return discreteValue;
    }

    public void setDiscreteValue(String discreteValue) {
        this.discreteValue = discreteValue;
    }

    public double getLength() {
        return max - min;
    }

    public double getMidpoint() {
        return (min + max) / 2;
    }

    /**
     * Whether value lies in this bin; inclusionRule (INCLUDE_LOWER or INCLUDE_UPPER) decides which
     * boundary belongs to it.
     */
    public boolean contains(double value, int inclusionRule) {
        if (inclusionRule == INCLUDE_UPPER)
            return value > min && value <= max;
        return value >= min && value < max;
    }
}
