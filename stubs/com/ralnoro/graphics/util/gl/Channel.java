/*
 * STAND-IN for the GL drawing channel (com.ralnoro.graphics.util.gl.Channel), a renderer that is
 * not available here. It draws nothing; it keeps what it is given (the values a network drew, and
 * the attribute calls) so that a run can read them back.
 */
package com.ralnoro.graphics.util.gl;

import com.ralnoro.graphics.util.gtk.gl.DrawnValue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;

public class Channel
{
  /** Every value drawn through this channel, in order. */
  public final List<DrawnValue> drawn = new ArrayList<DrawnValue>();

  private final Component component = new JPanel();
  private int attribDepth = 0;

  public Component getComponent()
  {
    return component;
  }

  public void glPushAttrib(int mask)
  {
    attribDepth++;
  }

  public void glPopAttrib()
  {
    attribDepth--;
  }

  public int getAttribDepth()
  {
    return attribDepth;
  }

  public void glDisable(int capability)
  {
  }
}
