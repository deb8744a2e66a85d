package com.ralnoro.graphics.styles;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered collection of styles, each with the source it came from (a File, or null), and one
 * current style. Listeners hear "currentStyleChanged" when the current style changes and
 * "styleAdded" when a style is added.
 */
public class StyleCollection {

    public static final String CURRENT_STYLE_CHANGED = "currentStyleChanged";
    public static final String STYLE_ADDED = "styleAdded";

    private final List<Style> styles = new ArrayList<Style>();
    private final List<Object> sources = new ArrayList<Object>();
    private Style currentStyle = null;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    /** An empty collection. */
    public StyleCollection() {
    }

    /** A collection that holds the predefined styles when builtins is true. */
    public StyleCollection(boolean builtins) {
        if (builtins) {
            Style[] p = PredefinedStyles.getStyles();
            for (int i = 0; i < p.length; i++)
                addStyle(p[i], null);
        }
    }

    public void addStyle(Style style) {
        addStyle(style, null);
    }

    /** Adds a style with its source; null is ignored. The first style becomes the current one. */
    public void addStyle(Style style, Object source) {
        if (style == null)
            return;
        styles.add(style);
        sources.add(source);
        if (currentStyle == null)
            currentStyle = style;
        listeners.firePropertyChange(STYLE_ADDED, null, style);
    }

    public int getStyleCount() {
        return styles.size();
    }

    public Style getStyleAt(int i) {
        return (i >= 0 && i < styles.size()) ? styles.get(i) : null;
    }

    public Object getStyleSource(int i) {
        return (i >= 0 && i < sources.size()) ? sources.get(i) : null;
    }

    public int indexOf(Style style) {
        for (int i = 0; i < styles.size(); i++)
            if (styles.get(i) == style)
                return i;
        return -1;
    }

    /** The style added with the given source, or null. */
    public Style getStyleForSource(Object source) {
        if (source == null)
            return null;
        for (int i = 0; i < sources.size(); i++)
            if (source.equals(sources.get(i)))
                return styles.get(i);
        return null;
    }

    public Style getCurrentStyle() {
        return currentStyle;
    }

    /** Makes a style of this collection the current one; any other style is ignored. */
    public void setCurrentStyle(Style style) {
        if (style == currentStyle || indexOf(style) < 0)
            return;
        Style old = currentStyle;
        currentStyle = style;
        listeners.firePropertyChange(CURRENT_STYLE_CHANGED, old, style);
    }

    public void addChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }
}
