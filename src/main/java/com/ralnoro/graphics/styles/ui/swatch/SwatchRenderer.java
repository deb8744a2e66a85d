/*
 * Renders list cells. The single label is returned for every cell, so each call resets the
 * colours, text, icon and tool tip left by the previous item.
 */
package com.ralnoro.graphics.styles.ui.swatch;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renders a colour as a swatch (with its #rrggbb as tool tip) and any other item as its text.
 */
public class SwatchRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;

    public SwatchRenderer() {
        super();
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        if (value instanceof Color) {
            final Color c = (Color)value;
            setText(null);
            // The alpha byte is masked off, so Color(255, 128, 0) shows as #ff8000.
            setToolTipText(String.format("#%06x", c.getRGB() & 0xffffff));
            setIcon(new Icon() {
                public void paintIcon(Component comp, Graphics g, int x, int y) {
                    g.setColor(c);
                    g.fillRect(x, y, 14, 14);
                    g.setColor(Color.gray);
                    g.drawRect(x, y, 14, 14);
                }

                public int getIconWidth() {
                    // The reported size is 15 because the 14-pixel outline drawn from x to x + 14
                    // covers 15 pixels.
                    return 15;
                }

                public int getIconHeight() {
                    return 15;
                }
            });
        }
        else {
            setIcon(null);
            setToolTipText(null);
            setText(value == null ? "" : value.toString());
        }
        return this;
    }
}
