/*
 * STAND-IN for the toolkit's GL renderer (com.ralnoro.graphics.util.gtk.gl.NetworkRoot): it
 * keeps the elements it is given and, on draw, the values each element drew (getDrawn), and it
 * picks drawn values by their screen boxes. Nothing is rasterised.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NetworkRoot
{
  private final Channel channel;
  private final List<Element> elements = new ArrayList<Element>();
  private final List<DrawnValue> drawn = new ArrayList<DrawnValue>();

  public NetworkRoot(Channel channel)
  {
    this.channel = channel;
  }

  public Channel getChannel()
  {
    return channel;
  }

  /** An element that isn't there (null) is ignored. */
  public void addElement(Element element)
  {
    if (element != null)
      elements.add(element);
  }

  public void removeElement(Element element)
  {
    elements.remove(element);
  }

  public void removeAllElements()
  {
    elements.clear();
  }

  public List<Element> getElements()
  {
    return elements;
  }

  /** The values drawn by the last draw. */
  public List<DrawnValue> getDrawn()
  {
    return drawn;
  }

  public void draw()
  {
    draw(channel, false);
  }

  public void draw(Channel aChannel, boolean select)
  {
    drawn.clear();
    for (Element e : elements)
    {
      GlElement element = (GlElement) e;
      int n = element.getValueCount();
      for (int i = 0; i < n; i++)
      {
        Map<String, Object> values = element.getValues(i);
        if (values != null)
          drawn.add(new DrawnValue(element, i, values, element.getBounds(values)));
      }
    }
    if (aChannel != null)
      aChannel.drawn.addAll(drawn);
  }

  /**
   * Draws and returns the values of select-enabled elements whose boxes meet the rectangle.
   */
  public Vector<SelectResult> select(int x, int y, int w, int h, boolean detail, boolean all)
  {
    draw(null, true);
    Vector<SelectResult> result = new Vector<SelectResult>();
    for (DrawnValue d : drawn)
    {
      double[] b = d.bounds;
      if ((b == null) || !Boolean.TRUE.equals(d.get("selectEnabled")))
        continue;
      if ((b[0] <= x + w) && (x <= b[0] + b[2]) && (b[1] <= y + h) && (y <= b[1] + b[3]))
        result.add(new SelectResult(d.element, d.index));
    }
    return result;
  }
}
