package com.ralnoro.graphics.util.attrmap;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.MarkerAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;

import java.util.LinkedHashMap;

/**
 * The look of each group value of a discrete attribute map: for each value its fill, marker, line
 * and text attributes, any of which may be left null.
 */
public class DiscreteAttributeMap
{
  private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();

  public static class Entry
  {
    private final FillAttrs fillAttrs;
    private final MarkerAttrs markerAttrs;
    private final LineAttrs lineAttrs;
    private final TextAttrs textAttrs;

    public Entry(FillAttrs fillAttrs, MarkerAttrs markerAttrs, LineAttrs lineAttrs, TextAttrs textAttrs)
    {
      this.fillAttrs = fillAttrs;
      this.markerAttrs = markerAttrs;
      this.lineAttrs = lineAttrs;
      this.textAttrs = textAttrs;
    }

    public FillAttrs getFillAttrs()
    {
      return fillAttrs;
    }

    public MarkerAttrs getMarkerAttrs()
    {
      return markerAttrs;
    }

    public LineAttrs getLineAttrs()
    {
      return lineAttrs;
    }

    public TextAttrs getTextAttrs()
    {
      return textAttrs;
    }
  }

  public void put(String value, Entry entry)
  {
    entries.put(value, entry);
  }

  /** @return the entry of a value, or null when it has none */
  public Entry get(String value)
  {
    return entries.get(value);
  }

  /** @return the values that have entries, in the order they were put */
  public String[] getValues()
  {
    return entries.keySet().toArray(new String[entries.size()]);
  }
}
