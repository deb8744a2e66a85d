package com.ralnoro.graphics.util;

import java.util.Vector;

/**
 * A list kept in ascending order of its Comparable elements.
 */
public class SortedVector {

    private final Vector elements = new Vector();

    /** Inserts o after the elements that are not greater than it. */
    public void addElement(Comparable o) {
        int i = elements.size();
        while (i > 0 && o.compareTo(elements.elementAt(i - 1)) < 0)
            i--;
        elements.insertElementAt(o, i);
    }

    public int size() {
        return elements.size();
    }

    public Object elementAt(int i) {
        return elements.elementAt(i);
    }
}
