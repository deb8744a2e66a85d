/*
 * Maps each category value of a discrete variable to fill, marker, line and text attributes, and
 * exposes them as per-row pipes. Each pipe reads the row's string from variable, normalises it
 * with fixValue and looks it up in attrMap, using the stored attribute when it is set. Otherwise
 * it falls back to the matching mapper, then to the matching plain pipe or a stored default, and
 * finally returns -1 or null. Transparency settings, marker-scaling ratios and the DPI factor are
 * mapper-level state that every pipe call reads. The pipes use variable and attrMap without null
 * checks, so both must be set before any getValue call.
 */
package com.ralnoro.graphics.common.attrmap;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.MarkerAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;
import com.ralnoro.graphics.util.SASLinePatterns;
import com.ralnoro.graphics.util.attrmap.DiscreteAttributeMap;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.AResetAction;
import com.ralnoro.graphics.util.gtk.ColorMapper;
import com.ralnoro.graphics.util.gtk.ColorPipe;
import com.ralnoro.graphics.util.gtk.Formatter;
import com.ralnoro.graphics.util.gtk.IntegerPipe;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericMapper;
import com.ralnoro.graphics.util.gtk.NumericPipe;
import com.ralnoro.graphics.util.gtk.Pipe;
import com.ralnoro.graphics.util.gtk.StringPipe;

import java.awt.Color;
import java.util.HashMap;

public class DiscreteAttrMapper extends AttrMapper
{
  /**
   * Source of each row's category string; every pipe's init forwards to it, and getFormatter
   * returns its formatter.
   */
  public StringPipe variable;

  /**
   * First-level fallbacks, consulted only when the attribute map has no usable value for the row.
   * Each one is re-initialised with a fresh AInitAction on every call that reaches it.
   */
  public ColorMapper fillColorMapper = null;
  public ColorMapper lineColorMapper = null;
  public NumericMapper linePatternMapper = null;
  public NumericMapper lineThicknessMapper = null;
  public ColorMapper markerColorMapper = null;
  public NumericMapper markerSymbolMapper = null;
  /**
   * A plain numeric pipe rather than a mapper, yet still initialised on each use. MarkerSizePipe
   * and MarkerEdgeThicknessPipe both read it, and its value is never passed through scaleMarker.
   */
  public NumericPipe markerSizeMapper = null;
  public ColorMapper markerFillColorMapper = null;
  public ColorMapper textColorMapper = null;
  public NumericMapper textStyleMapper = null;

  /**
   * Second-level fallbacks, used only when the matching mapper is null. Marker size and line
   * thickness have none here; their pipes fall back to per-instance defaults instead.
   */
  public ColorPipe fillColorPipe = null;
  public ColorPipe lineColorPipe = null;
  public IntegerPipe linePatternPipe = null;
  public ColorPipe markerColorPipe = null;
  public IntegerPipe markerSymbolPipe = null;
  public ColorPipe markerFillColorPipe = null;
  public ColorPipe textColorPipe = null;
  public IntegerPipe textStylePipe = null;

  /**
   * Pipe instances handed to consumers. Each reads this mapper's fields at call time, so later
   * setter calls affect values that are already wired up.
   */
  public final ColorPipe fillColor = new FillColorPipe();
  public final ColorPipe markerFillColor = new MarkerFillColorPipe();
  public final MarkerColorPipe markerColor = new MarkerColorPipe();
  public final MarkerSymbolPipe markerSymbol = new MarkerSymbolPipe();
  /**
   * Size and thickness pipes are kept per caller-chosen key, because each needs its own default;
   * the add methods fill these maps.
   */
  public final HashMap<String, MarkerSizePipe> markerSize = new HashMap<String, MarkerSizePipe>();

  public final HashMap<String, MarkerEdgeThicknessPipe> markerEdgeThickness = new HashMap<String, MarkerEdgeThicknessPipe>();
  public final LineColorPipe lineColor = new LineColorPipe();
  public final LinePatternPipe linePattern = new LinePatternPipe();
  public final LineStipplePatternPipe lineStipplePattern = new LineStipplePatternPipe();
  public final LineStippleFactorPipe lineStippleFactor = new LineStippleFactorPipe();
  public final HashMap<String, LineThicknessPipe> lineThickness = new HashMap<String, LineThicknessPipe>();
  public final TextColorPipe textColor = new TextColorPipe();
  public final TextStylePipe textStyle = new TextStylePipe();

  /**
   * Lookups are keyed by the fixValue-normalised string, not the raw variable value.
   */
  private DiscreteAttributeMap attrMap;

  /**
   * Fill and marker amounts take effect only when the matching use flag is true. Line and text
   * amounts are always applied to colors found in the map.
   */
  private double fillTransparency = 0.0;
  private double markerTransparency = 0.0;
  private double lineTransparency = 0.0;
  private double textTransparency = 0.0;

  private boolean useFillTransparency = false;
  private boolean useMarkerTransparency = false;
  /**
   * When true, fixValue trims surrounding whitespace before lookup, so " A " and "A" share an
   * entry.
   */
  private boolean trimOn = false;

  public DiscreteAttrMapper(DiscreteAttributeMap attrMap)
  {
    this.attrMap = attrMap;
  }

  /**
   * Leaves attrMap null. The String accessors then return their empty result, but the pipes and
   * the getMax methods need setAttrMap called first.
   */
  public DiscreteAttrMapper()
  {
    this(null);
  }

  public DiscreteAttributeMap getAttrMap()
  {
    return attrMap;
  }

  public void setAttrMap(DiscreteAttributeMap attrMap)
  {
    this.attrMap = attrMap;
  }

  /**
   * HashMap.put replaces any pipe already stored under the same key.
   */
  public void addLineThicknessPipe(String key, int defaultValue)
  {
    lineThickness.put(key, new LineThicknessPipe(defaultValue));
  }

  public void addMarkerSizePipe(String key, int defaultValue)
  {
    markerSize.put(key, new MarkerSizePipe(defaultValue));
  }

  /**
   * The new pipe takes its size from the map or mapper; the four-argument overload can pin it to
   * defaultSize instead.
   */
  public void addMarkerEdgeThicknessPipe(String key, int defaultSize, int defaultWeight)
  {
    markerEdgeThickness.put(key, new MarkerEdgeThicknessPipe(defaultSize, defaultWeight));
  }

  public void addMarkerEdgeThicknessPipe(String key, int defaultSize, int defaultWeight, boolean fixedSize)
  {
    markerEdgeThickness.put(key, new MarkerEdgeThicknessPipe(defaultSize, defaultWeight, fixedSize));
  }

  /**
   * State for scaleMarker: minMarkerSize is the floor scaling may not cross, and ratioH and ratioW
   * set how much sizes shrink.
   */
  private boolean scaleMarkers = false;
  private int minMarkerSize = 5;
  private double ratioH = 1;
  private double ratioW = 1;
  /**
   * getMarkerEdgeWidth divides marker size by this factor before applying its thresholds, then
   * multiplies the width back.
   */
  private double dataDPIScaleFactor = 1;

  public boolean isTrimOn()
  {
    return trimOn;
  }

  public void setTrimOn(boolean trimOn)
  {
    this.trimOn = trimOn;
  }

  public double getFillTransparency()
  {
    return fillTransparency;
  }

  public void setFillTransparency(double fillTransparency)
  {
    this.fillTransparency = fillTransparency;
  }

  public double getMarkerTransparency()
  {
    return markerTransparency;
  }

  public void setMarkerTransparency(double markerTransparency)
  {
    this.markerTransparency = markerTransparency;
  }

  public double getLineTransparency()
  {
    return lineTransparency;
  }

  public void setLineTransparency(double lineTransparency)
  {
    this.lineTransparency = lineTransparency;
  }

  public boolean isUseMarkerTransparency()
  {
    return useMarkerTransparency;
  }

  public void setUseMarkerTransparency(boolean useMarkerTransparency)
  {
    this.useMarkerTransparency = useMarkerTransparency;
  }

  public boolean isUseFillTransparency()
  {
    return useFillTransparency;
  }

  public void setUseFillTransparency(boolean useFillTransparency)
  {
    this.useFillTransparency = useFillTransparency;
  }

  public double getTextTransparency()
  {
    return textTransparency;
  }

  public void setTextTransparency(double textTransparency)
  {
    this.textTransparency = textTransparency;
  }

  public boolean isScaleMarkers()
  {
    return scaleMarkers;
  }

  public void setScaleMarkers(boolean scaleMarkers)
  {
    this.scaleMarkers = scaleMarkers;
  }

  public double getRatioH()
  {
    return ratioH;
  }

  public void setRatioH(double h)
  {
    ratioH = h;
  }

  public double getRatioW()
  {
    return ratioW;
  }

  public void setRatioW(double w)
  {
    ratioW = w;
  }

  public int getMinMarkerSize()
  {
    return minMarkerSize;
  }

  public void setMinMarkerSize(int minMarkerSize)
  {
    this.minMarkerSize = minMarkerSize;
  }

  /**
   * Set the data DPI scaling factor
   * 
   * @param d The data DPI scaling factor
   */
  public void setDataDPIScaleFactor(double d)
  {
    dataDPIScaleFactor = d;
  }

  /**
   * Get the data DPI scaling factor
   * 
   * @return The current data DPI scaling factor
   */
  public double getDataDPIScaleFactor()
  {
    return dataDPIScaleFactor;
  }

  /**
   * Scans every value in the attribute map using the raw, unscaled sizes. Values with no size give
   * -1, which the max against a starting 0 ignores. For sizes 7, unset and 12 the result is 12; an
   * empty or null value list gives 0.
   */
  public int getMaxMarkerSize()
  {
    String[] val = attrMap.getValues();
    if ((val == null) || (val.length == 0))
    {
      return 0;
    }
    int ms = 0;
    for (int i = 0; i < val.length; i++)
    {
      ms = Math.max(ms, getMarkerSize(val[i]));
    }
    return ms;
  }

  /**
   * Same scan as getMaxMarkerSize, over line widths; unset widths count as -1 and lose to the
   * starting 0.
   */
  public int getMaxLineThickness()
  {
    String[] val = attrMap.getValues();
    if ((val == null) || (val.length == 0))
    {
      return 0;
    }
    int lt = 0;
    for (int i = 0; i < val.length; i++)
    {
      lt = Math.max(lt, getLineThickness(val[i]));
    }
    return lt;
  }

  /**
   * Shrinks a size by the fourth root of the smaller ratio, never growing it and never pushing it
   * below minMarkerSize. For example, ms 10, ratioW 0.5 and ratioH 0.8 give 10 * 0.841 + 0.5 =
   * 8.91, which is kept above 5 and truncates to 8. A size already under the floor, such as 3,
   * stays 3 because of the outer min.
   */
  private int scaleMarker(int ms)
  {
    if (!scaleMarkers)
    {
      return ms;
    }
    double newSize = (ms * Math.pow(Math.min(ratioW, ratioH), 0.25)) + 0.5;
    return (int) Math.min(ms, Math.max(minMarkerSize, newSize));
  }

  /**
   * Shared base for the two fill-color pipes: init forwards to variable, and reset does nothing.
   */
  private class FillAttrsPipe implements Pipe
  {
    public void init(AInitAction action)
    {
      variable.init(action);

    }

    public void reset(AResetAction action)
    {
    }

    /**
     * A MissingValueException from variable is swallowed and yields null, so the caller moves on
     * to its fallbacks. A value absent from the map also yields null.
     */
    protected FillAttrs getFillAttrs(int i)
    {
      FillAttrs result = null;
      String str = null;
      try
      {
        str = variable.getValue(i);
        str = fixValue(str);
        if (attrMap.get(str) != null)
        {
          result = attrMap.get(str).getFillAttrs();
        }
      }
      catch (MissingValueException e)
      {
      }
      return result;
    }

    /**
     * Lets MarkerFillColorPipe take its transparency from the same value's marker attributes.
     */
    protected MarkerAttrs getMarkerAttrs(int i)
    {
      MarkerAttrs result = null;
      String str = null;
      try
      {
        str = variable.getValue(i);
        str = fixValue(str);
        if (attrMap.get(str) != null)
        {
          result = attrMap.get(str).getMarkerAttrs();
        }
      }
      catch (MissingValueException e)
      {
      }
      return result;
    }

    public Formatter getFormatter()
    {
      return variable.getFormatter();
    }
  }

  private class FillColorPipe extends FillAttrsPipe implements ColorPipe
  {
    /**
     * Uses the map's fill color first. When useFillTransparency is on, the global fillTransparency
     * replaces the value's own. Colors from the mapper or pipe fallbacks are returned without any
     * transparency applied.
     */
    public Color getValue(int index) throws MissingValueException
    {
      FillAttrs fa = getFillAttrs(index);
      if ((fa != null) && (fa.getColor() != null))
      {
        if (useFillTransparency)
          return AttrMapper.applyTransparency(fa.getColor(), fillTransparency);
        else
        {
          // A negative per-value transparency is clamped to 0 before it is applied; for example,
          // -1 becomes 0 while 0.3 stays 0.3.
          double ft = fa.getTransparency() < 0 ? 0 : fa.getTransparency();
          return AttrMapper.applyTransparency(fa.getColor(), ft);
        }
      }
      if (fillColorMapper != null)
      {
        // The mapper is re-initialised on every row it serves, not once per pass.
        fillColorMapper.init(new AInitAction());
        return fillColorMapper.getValue(index);
      }
      if (fillColorPipe != null)
      {
        return fillColorPipe.getValue(index);
      }
      return null;
    }
  }

  private class MarkerFillColorPipe extends FillAttrsPipe implements ColorPipe
  {
    /**
     * Takes the color from the value's fill attributes but the transparency from its marker
     * attributes, unless the global marker transparency is switched on.
     */
    public Color getValue(int index) throws MissingValueException
    {
      FillAttrs fa = getFillAttrs(index);
      if ((fa != null) && (fa.getColor() != null))
      {
        if (useMarkerTransparency)
          return AttrMapper.applyTransparency(fa.getColor(), markerTransparency);
        else
        {
          MarkerAttrs ma = getMarkerAttrs(index);
          // With no marker attributes, or a negative transparency, 0 is used; a value of 0.4 is
          // applied as given.
          double mt = ((ma != null) && (ma.getTransparency() >= 0)) ? ma.getTransparency() : 0;
          return AttrMapper.applyTransparency(fa.getColor(), mt);
        }
      }
      if (markerFillColorMapper != null)
      {
        markerFillColorMapper.init(new AInitAction());
        return markerFillColorMapper.getValue(index);
      }
      if (markerFillColorPipe != null)
      {
        return markerFillColorPipe.getValue(index);
      }
      return null;
    }
  }

  /**
   * Shared base for the marker pipes, with the same init forwarding and no-op reset as the fill
   * base.
   */
  private class MarkerAttrsPipe implements Pipe
  {
    public void init(AInitAction action)
    {
      variable.init(action);
    }

    public void reset(AResetAction action)
    {
    }

    protected MarkerAttrs getMarkerAttrs(int i)
    {
      MarkerAttrs result = null;
      String str = null;
      try
      {
        str = variable.getValue(i);
        str = fixValue(str);
        if (attrMap.get(str) != null)
        {
          result = attrMap.get(str).getMarkerAttrs();
        }
      }
      catch (MissingValueException e)
      {
      }
      return result;
    }

    public Formatter getFormatter()
    {
      return variable.getFormatter();
    }
  }

  private class MarkerColorPipe extends MarkerAttrsPipe implements ColorPipe
  {
    /**
     * Same three-step chain as the fill color pipe. The global markerTransparency overrides the
     * value's own when useMarkerTransparency is set, and a negative per-value transparency becomes
     * 0.
     */
    public Color getValue(int index) throws MissingValueException
    {
      MarkerAttrs ma = getMarkerAttrs(index);
      if ((ma != null) && (ma.getColor() != null))
      {
        if (useMarkerTransparency)
          return AttrMapper.applyTransparency(ma.getColor(), markerTransparency);
        else
        {
          double mt = ma.getTransparency() >= 0 ? ma.getTransparency() : 0;
          return AttrMapper.applyTransparency(ma.getColor(), mt);
        }
      }
      if (markerColorMapper != null)
      {
        markerColorMapper.init(new AInitAction());
        return markerColorMapper.getValue(index);
      }
      if (markerColorPipe != null)
      {
        return markerColorPipe.getValue(index);
      }
      return null;
    }
  }

  private class MarkerSymbolPipe extends MarkerAttrsPipe implements IntegerPipe
  {
    /**
     * A shape of 0 or more from the map wins. A mapper result is truncated to int, and -1 means no
     * source supplied a symbol.
     */
    public int getValue(int index) throws MissingValueException
    {
      MarkerAttrs ma = getMarkerAttrs(index);
      if ((ma != null) && (ma.getShape() >= 0))
      {
        return ma.getShape();
      }
      if (markerSymbolMapper != null)
      {
        markerSymbolMapper.init(new AInitAction());
        return (int) markerSymbolMapper.getValue(index);
      }
      if (markerSymbolPipe != null)
      {
        return markerSymbolPipe.getValue(index);
      }
      return -1;
    }
  }

  /**
   * Map sizes pass through scaleMarker, but a mapper result is only truncated, and the default is
   * returned unscaled.
   */
  public class MarkerSizePipe extends MarkerAttrsPipe implements IntegerPipe
  {
    private int defaultValue = -1;

    public MarkerSizePipe(int defaultValue)
    {
      this.defaultValue = defaultValue;
    }

    public int getValue(int index) throws MissingValueException
    {
      MarkerAttrs ma = getMarkerAttrs(index);
      if ((ma != null) && (ma.getSize() >= 0))
      {
        return scaleMarker(ma.getSize());
      }
      if (markerSizeMapper != null)
      {
        markerSizeMapper.init(new AInitAction());
        return (int) markerSizeMapper.getValue(index);
      }
      // A negative default collapses to the same -1 as having no source at all.
      if (this.defaultValue >= 0)
      {
        return this.defaultValue;
      }
      return -1;
    }
  }

  /**
   * Converts a marker's size and weight into an edge stroke width, so that larger markers get
   * thicker outlines.
   */
  public class MarkerEdgeThicknessPipe extends MarkerAttrsPipe implements IntegerPipe
  {
    private int defaultSize = -1;
    private int defaultWeight = -1;
    private boolean fixedSize = false;

    public MarkerEdgeThicknessPipe(int defaultSize, int defaultWeight)
    {
      this(defaultSize, defaultWeight, false);
    }

    public MarkerEdgeThicknessPipe(int defaultSize, int defaultWeight, boolean fixedSize)
    {
      this.defaultSize = defaultSize;
      this.defaultWeight = defaultWeight;
      this.fixedSize = fixedSize;
    }

    public int getValue(int index) throws MissingValueException
    {
      // Size starts at defaultSize. When fixedSize is true, it stays there even if the map or the
      // mapper has a size for the value.
      double size = this.defaultSize;
      MarkerAttrs ma = getMarkerAttrs(index);
      if (!fixedSize)
      {
        if ((ma != null) && (ma.getSize() >= 0))
        {
          size = scaleMarker(ma.getSize());
        }
        else if (markerSizeMapper != null)
        {
          markerSizeMapper.init(new AInitAction());
          size = markerSizeMapper.getValue(index);
        }
      }
      // The weight comes from the value's marker attributes when it is 0 or more; otherwise
      // defaultWeight is used, which may itself be -1.
      int weight = ((ma != null) && (ma.getWeight() >= 0)) ? ma.getWeight() : defaultWeight;
      return getMarkerEdgeWidth(size, weight);
    }

    /**
     * Weight 2 and weight 1 start growing beyond ratio 2 (exponents 0.7 and 0.65, minimum widths 2
     * and 1). Any other weight, including -1, uses exponent 0.5 beyond ratio 3. With factor 1,
     * size 21 and weight 2 give ratio 3 and width 2 + 1 = 3. Size 35 with the default weight gives
     * 1 + sqrt(2), truncated to 2.
     */
    private int getMarkerEdgeWidth(double size, int weight)
    {
      double width;
      double ratio; // the ratio of actual marker size to default (7)
      double power;
      double minWidth;
      
      // Dividing first makes the thresholds apply in base-resolution units. For example, with
      // factor 2, size 42 and weight 1 become ratio 3, width 2, and then 4 after scaling back.
      size /= dataDPIScaleFactor;
      ratio = size / 7.0;
      
      if (weight == 2)
      {
        power = 0.7;
        minWidth = 2.0;
        if (ratio <= 2.0)
          width = minWidth;
        else
          width = minWidth + Math.pow(ratio - 2.0, power);
      }
      else if (weight == 1)
      {
        power = 0.65;
        minWidth = 1.0;
        if (ratio <= 2.0)
          width = minWidth;
        else
          width = minWidth + Math.pow(ratio - 2.0, power);
      }
      else // default weight
      {
        power = 0.5;
        minWidth = 1.0;
        if (ratio <= 3.0)
          width = minWidth;
        else
          width = minWidth + Math.pow(ratio - 3.0, power);
      }
      // The width is floored at 1 and then truncated toward zero.
      width = Math.max(1, width * dataDPIScaleFactor);
      return (int) width;
    }
  }

  /**
   * Shared base for the line pipes, with the same init forwarding and no-op reset as the other
   * bases.
   */
  private class LineAttrsPipe implements Pipe
  {
    public void init(AInitAction action)
    {
      variable.init(action);
    }

    public void reset(AResetAction action)
    {
    }

    protected LineAttrs getLineAttrs(int i)
    {
      LineAttrs result = null;
      String str = null;
      try
      {
        str = variable.getValue(i);
        str = fixValue(str);
        if (attrMap.get(str) != null)
        {
          result = attrMap.get(str).getLineAttrs();
        }
      }
      catch (MissingValueException mve)
      {
      }
      return result;
    }

    public Formatter getFormatter()
    {
      return variable.getFormatter();
    }
  }

  public class LineColorPipe extends LineAttrsPipe implements ColorPipe
  {
    /**
     * lineTransparency is always applied to map colors; unlike fill and markers, there is no flag
     * and no per-value transparency.
     */
    public Color getValue(int index) throws MissingValueException
    {
      LineAttrs la = getLineAttrs(index);
      if ((la != null) && (la.getColor() != null))
      {
        return AttrMapper.applyTransparency(la.getColor(), lineTransparency);
      }
      if (lineColorMapper != null)
      {
        lineColorMapper.init(new AInitAction());
        return lineColorMapper.getValue(index);
      }
      if (lineColorPipe != null)
      {
        return lineColorPipe.getValue(index);
      }
      return null;
    }
  }

  private class LinePatternPipe extends LineAttrsPipe implements IntegerPipe
  {
    /**
     * Returns the pattern number itself; the two stipple pipes below walk the same source chain
     * and convert its result.
     */
    public int getValue(int index) throws MissingValueException
    {
      LineAttrs la = getLineAttrs(index);
      if ((la != null) && (la.getLinePattern() >= 0))
      {
        return la.getLinePattern();
      }
      if (linePatternMapper != null)
      {
        linePatternMapper.init(new AInitAction());
        return (int) linePatternMapper.getValue(index);
      }
      if (linePatternPipe != null)
      {
        return linePatternPipe.getValue(index);
      }
      return -1;
    }
  }

  private class LineStipplePatternPipe extends LineAttrsPipe implements IntegerPipe
  {
    /**
     * Same sources and order as LinePatternPipe, with each found pattern turned into a stipple
     * pattern by SASLinePatterns; -1 when no source applies.
     */
    public int getValue(int index) throws MissingValueException
    {
      LineAttrs la = getLineAttrs(index);
      if ((la != null) && (la.getLinePattern() >= 0))
      {
        return SASLinePatterns.getStipplePattern(la.getLinePattern());
      }
      if (linePatternMapper != null)
      {
        linePatternMapper.init(new AInitAction());
        return SASLinePatterns.getStipplePattern((int) linePatternMapper.getValue(index));
      }
      if (linePatternPipe != null)
      {
        return SASLinePatterns.getStipplePattern(linePatternPipe.getValue(index));
      }
      return -1;
    }
  }

  private class LineStippleFactorPipe extends LineAttrsPipe implements IntegerPipe
  {
    /**
     * Same chain again, producing the stipple factor instead, so pattern and factor stay in step
     * for a row.
     */
    public int getValue(int index) throws MissingValueException
    {
      LineAttrs la = getLineAttrs(index);
      if ((la != null) && (la.getLinePattern() >= 0))
      {
        return SASLinePatterns.getStippleFactor(la.getLinePattern());
      }
      if (linePatternMapper != null)
      {
        linePatternMapper.init(new AInitAction());
        return SASLinePatterns.getStippleFactor((int) linePatternMapper.getValue(index));
      }
      if (linePatternPipe != null)
      {
        return SASLinePatterns.getStippleFactor(linePatternPipe.getValue(index));
      }
      return -1;
    }
  }

  /**
   * Uses the width from the map first, then the mapper truncated to int, then a non-negative
   * default; there is no plain-pipe fallback for thickness.
   */
  public class LineThicknessPipe extends LineAttrsPipe implements IntegerPipe
  {
    private int defaultValue = -1;

    public LineThicknessPipe(int defaultValue)
    {
      this.defaultValue = defaultValue;
    }

    public int getValue(int index) throws MissingValueException
    {
      LineAttrs la = getLineAttrs(index);
      if ((la != null) && (la.getWidth() >= 0))
      {
        return la.getWidth();
      }
      if (lineThicknessMapper != null)
      {
        lineThicknessMapper.init(new AInitAction());
        return (int) lineThicknessMapper.getValue(index);
      }
      if (this.defaultValue >= 0)
      {
        return this.defaultValue;
      }
      return -1;
    }
  }

  /**
   * Shared base for the text pipes, with the same init forwarding and no-op reset as the other
   * bases.
   */
  private class TextAttrsPipe implements Pipe
  {
    public void init(AInitAction action)
    {
      variable.init(action);
    }

    public void reset(AResetAction action)
    {
    }

    protected TextAttrs getTextAttrs(int i)
    {
      TextAttrs result = null;
      String str = null;
      try
      {
        str = variable.getValue(i);
        str = fixValue(str);
        if (attrMap.get(str) != null)
        {
          result = attrMap.get(str).getTextAttrs();
        }
      }
      catch (MissingValueException mve)
      {
      }
      return result;
    }

    public Formatter getFormatter()
    {
      return variable.getFormatter();
    }
  }

  private class TextStylePipe extends TextAttrsPipe implements IntegerPipe
  {
    /**
     * Only a value whose text attributes carry a font supplies a style from the map, namely that
     * font's style; otherwise the mapper, then the pipe, then -1.
     */
    public int getValue(int index) throws MissingValueException
    {
      TextAttrs ta = getTextAttrs(index);
      if ((ta != null) && (ta.getFont() != null))
      {
        return ta.getFont().getStyle();
      }
      if (textStyleMapper != null)
      {
        textStyleMapper.init(new AInitAction());
        return (int) textStyleMapper.getValue(index);
      }
      if (textStylePipe != null)
      {
        return textStylePipe.getValue(index);
      }
      return -1;
    }
  }

  public class TextColorPipe extends TextAttrsPipe implements ColorPipe
  {
    /**
     * textTransparency is always applied to map colors; fallback colors are returned unchanged.
     */
    public Color getValue(int index) throws MissingValueException
    {
      TextAttrs ta = getTextAttrs(index);
      if ((ta != null) && (ta.getColor() != null))
      {
        return AttrMapper.applyTransparency(ta.getColor(), textTransparency);
      }
      if (textColorMapper != null)
      {
        textColorMapper.init(new AInitAction());
        return textColorMapper.getValue(index);
      }
      if (textColorPipe != null)
      {
        return textColorPipe.getValue(index);
      }
      return null;
    }
  }

  // accessors - shortcut ways to get various attribute parts directly
  public Color getFillColor(String value)
  {
    // Unlike the pipes, these accessors return the raw stored attribute, with no transparency,
    // scaling or fallback. A null map, a null value or an absent entry gives null, -1 or 0.0.
    if ((attrMap == null) || (value == null))
      return null;
    value = fixValue(value);
    FillAttrs fa = null;
    if (attrMap.get(value) != null)
      fa = attrMap.get(value).getFillAttrs();
    return ((fa != null) && (fa.getColor() != null))? fa.getColor(): null;
  }

  public double getFillTransparency(String value)
  {
    if ((attrMap == null) || (value == null))
      return 0.0;
    value = fixValue(value);
    FillAttrs fa = null;
    if (attrMap.get(value) != null)
      fa = attrMap.get(value).getFillAttrs();
    // A negative stored transparency is reported as 0.0, matching the clamping done in
    // FillColorPipe.
    return ((fa != null) && (fa.getTransparency() >= 0))? fa.getTransparency(): 0.0;
  }

  public Color getMarkerColor(String value)
  {
    if ((attrMap == null) || (value == null))
      return null;
    value = fixValue(value);
    MarkerAttrs ma = null;
    if (attrMap.get(value) != null)
      ma = attrMap.get(value).getMarkerAttrs();
    return ((ma != null) && (ma.getColor() != null))? ma.getColor(): null;
  }

  public double getMarkerTransparency(String value)
  {
    if ((attrMap == null) || (value == null))
      return 0.0;
    value = fixValue(value);
    MarkerAttrs ma = null;
    if (attrMap.get(value) != null)
      ma = attrMap.get(value).getMarkerAttrs();
    return ((ma != null) && (ma.getTransparency() >= 0))? ma.getTransparency(): 0.0;
  }

  public int getMarkerSymbol(String value)
  {
    if ((attrMap == null) || (value == null))
      return -1;
    value = fixValue(value);
    MarkerAttrs ma = null;
    if (attrMap.get(value) != null)
      ma = attrMap.get(value).getMarkerAttrs();
    return ((ma != null) && (ma.getShape() >= 0))? ma.getShape(): -1;
  }

  public int getMarkerSize(String value)
  {
    if ((attrMap == null) || (value == null))
      return -1;
    value = fixValue(value);
    MarkerAttrs ma = null;
    if (attrMap.get(value) != null)
      ma = attrMap.get(value).getMarkerAttrs();
    // Returns the size before scaleMarker, which is why getMaxMarkerSize reports unscaled sizes.
    return ((ma != null) && (ma.getSize() >= 0))? ma.getSize(): -1;
  }

  public int getMarkerWeight(String value)
  {
    if ((attrMap == null) || (value == null))
      return -1;
    value = fixValue(value);
    MarkerAttrs ma = null;
    if (attrMap.get(value) != null)
      ma = attrMap.get(value).getMarkerAttrs();
    // -1 when unset.
    return ((ma != null) && (ma.getWeight() >= 0))? ma.getWeight(): -1;
  }

  public Color getLineColor(String value)
  {
    if ((attrMap == null) || (value == null))
      return null;
    value = fixValue(value);
    LineAttrs la = null;
    if (attrMap.get(value) != null)
      la = attrMap.get(value).getLineAttrs();
    return ((la != null) && (la.getColor() != null))? la.getColor(): null;
  }

  public int getLinePattern(String value)
  {
    if ((attrMap == null) || (value == null))
      return -1;
    value = fixValue(value);
    LineAttrs la = null;
    if (attrMap.get(value) != null)
      la = attrMap.get(value).getLineAttrs();
    return ((la != null) && (la.getLinePattern() >= 0))? la.getLinePattern(): -1;
  }

  public int getLineThickness(String value)
  {
    if ((attrMap == null) || (value == null))
      return -1;
    value = fixValue(value);
    LineAttrs la = null;
    if (attrMap.get(value) != null)
      la = attrMap.get(value).getLineAttrs();
    return ((la != null) && (la.getWidth() >= 0))? la.getWidth(): -1;
  }

  public Color getTextColor(String value)
  {
    if ((attrMap == null) || (value == null))
      return null;
    value = fixValue(value);
    TextAttrs ta = null;
    if (attrMap.get(value) != null)
      ta = attrMap.get(value).getTextAttrs();
    return ((ta != null) && (ta.getColor() != null))? ta.getColor(): null;
  }

  // HELPER METHODS //
  private String fixValue(String value)
  {
    // Null passes through unchanged. With trimOn, "  A " becomes "A" and "   " becomes "" and then
    // " ". Without trimming, "   " stays as it is.
    if (value == null)
      return null;
    if (trimOn)
      value = value.trim();
    // An empty string is replaced by a single space before lookup, so the map must hold an entry
    // keyed " " for empty categories to match.
    if (value.equals(""))
      value = " ";
    return value;
  }
}
