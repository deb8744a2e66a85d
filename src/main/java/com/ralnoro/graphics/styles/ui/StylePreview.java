package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.Style;

import java.awt.Point;
import java.awt.event.ActionListener;

/**
 * A view of a style. With rollover on it shows the element under the mouse; a click on an
 * element is reported to the action listeners with the element's name as the command.
 */
public interface StylePreview {

    public void addActionListener(ActionListener listener);

    public void removeActionListener(ActionListener listener);

    public void setStyle(Style style);

    public boolean isRolloverEnabled();

    public void setRolloverEnabled(boolean enable);

    /** The name of the style element drawn at p, or null. */
    public String getStyleElementAt(Point p);
}
