package com.ralnoro.graphics.styles.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Shows a colour as a swatch with a thin outline on the component's background; no colour
 * leaves the swatch empty.
 */
public class ColorRenderer extends JComponent {

    private static final long serialVersionUID = 1L;

    private Color color = null;

    public ColorRenderer() {
        super();
        setOpaque(true);
    }

    public void setColor(Color c) {
        color = c;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground() == null ? Color.white : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        int w = Math.max(getWidth() - 20, 4);
        int h = Math.max(getHeight() - 10, 4);
        if (color != null) {
            g.setColor(color);
            g.fillRect(10, 5, w, h);
        }
        g.setColor(Color.gray);
        g.drawRect(10, 5, w, h);
    }
}
