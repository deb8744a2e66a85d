package com.ralnoro.graphics.common.attrmap;

import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.AResetAction;
import com.ralnoro.graphics.util.gtk.ColorPipe;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericPipe;

import java.awt.Color;

/**
 * Colors rows by a numeric value over a continuous color range, shared by the charts of one
 * graph so that they color alike. A chart points variable at its color variable's values and
 * connects its elements from color.
 */
public class RangeAttrMapper extends AttrMapper
{
  public NumericPipe variable;

  private ContinuousRangeToColorMap map;

  public final ColorPipe color = new ColorPipe()
  {
    public Color getValue(int index) throws MissingValueException
    {
      double v;
      try
      {
        v = variable.getValue(index);
      }
      catch (MissingValueException e)
      {
        v = Double.NaN;
      }
      return map.getValue(v);
    }

    public void init(AInitAction action)
    {
      if (variable != null)
      {
        variable.init(action);
      }
    }

    public void reset(AResetAction action)
    {
    }
  };

  public RangeAttrMapper(ContinuousRangeToColorMap map)
  {
    this.map = map;
  }
}
