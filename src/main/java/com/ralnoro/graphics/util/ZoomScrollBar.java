package com.ralnoro.graphics.util;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JScrollBar;

/**
 * A scroll bar that zooms a view: its visible amount is the part of the data shown.
 */
public class ZoomScrollBar extends JScrollBar
{
  private static final long serialVersionUID = 1L;

  public ZoomScrollBar(int orientation)
  {
    super(orientation);
  }

  /**
   * The length of one arrow button along the bar, as the current look and feel makes it; 0 when
   * it has none. Views line their data up with the track between the buttons.
   */
  public int getArrowButtonWidth()
  {
    Component[] children = getComponents();
    for (int i = 0; i < children.length; i++)
    {
      if (children[i] instanceof JButton)
      {
        Component b = children[i];
        int w = getOrientation() == HORIZONTAL ? b.getWidth() : b.getHeight();
        if (w == 0)
          w = getOrientation() == HORIZONTAL ? b.getPreferredSize().width : b.getPreferredSize().height;
        return w;
      }
    }
    return 0;
  }
}
