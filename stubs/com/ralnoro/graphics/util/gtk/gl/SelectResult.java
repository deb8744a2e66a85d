/*
 * STAND-IN for the toolkit's GL renderer: a picked value of an element.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.Element;

public class SelectResult
{
  private final Element element;
  private final int valueIndex;

  public SelectResult(Element element, int valueIndex)
  {
    this.element = element;
    this.valueIndex = valueIndex;
  }

  public Element getElement()
  {
    return element;
  }

  public int getValueIndex()
  {
    return valueIndex;
  }
}
