package com.ralnoro.text;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A format defined by the user as a table of values and their labels. A value without a label
 * is written as it is, numbers through BEST.
 */
public class SASUserDefinedFormat extends SASFormat {

    private static final long serialVersionUID = 1L;

    private final Map<Object, String> labels = new LinkedHashMap<Object, String>();

    public SASUserDefinedFormat(String name, Map<?, String> labels) {
        super(name.toUpperCase(), 0, 0, false, name.toUpperCase(), Locale.getDefault());
        this.labels.putAll(labels);
    }

    protected String formatValue(Object value) {
        String label = labels.get(value instanceof Number ? Double.valueOf(((Number)value).doubleValue()) : value);
        if (label == null && value instanceof Number)
            label = labels.get(value);
        if (label != null)
            return label;
        if (value instanceof Number)
            return SASNumericFormat.best(((Number)value).doubleValue(), 12);
        return value == null ? "" : value.toString();
    }
}
