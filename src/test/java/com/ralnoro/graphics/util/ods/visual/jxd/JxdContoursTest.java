/*
 * Drives JxdContours end to end against a Channel that records what is drawn. The calls run in
 * order: create, attach X, Y and Z columns, build and draw; the test then inspects the collected
 * primitives and texts. The first test uses z = x + y, so every contour segment must lie on the
 * line x + y = level, and it also checks interpolation at a point and the highlight. The second
 * test checks that levels are worked out again when the data source is replaced before a new
 * build.
 */
package com.ralnoro.graphics.util.ods.visual.jxd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.ods.data.BaseData;
import com.ralnoro.graphics.util.ods.data.BaseDataVariable;
import com.ralnoro.graphics.util.ods.data.DataVariableInterface;
import com.ralnoro.graphics.util.ods.visual.ColorRamp;

import java.awt.Color;
import org.junit.jupiter.api.Test;

class JxdContoursTest
{
  /**
   * Wraps an array as a Double-typed variable, passing the name for both of its name arguments.
   */
  private static BaseDataVariable column(String name, double[] values)
  {
    return new BaseDataVariable(null, Double.class, name, name, values);
  }

  @Test
  void drawsContourLevelsOverAGrid()
  {
    // z = x + y on a 3 by 3 grid
    double[] x = { 0, 1, 2, 0, 1, 2, 0, 1, 2 };
    double[] y = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
    double[] z = new double[9];
    for (int i = 0; i < 9; i++)
      z[i] = x[i] + y[i];
    BaseDataVariable zVar = column("Z", z);
    assertEquals(9, zVar.GetNumberValues());
    // The grid maximum of x + y is 2 + 2 = 4.
    assertEquals(4.0, ((Number) zVar.GetMaximumValue()).doubleValue());
    assertEquals(0, zVar.GetNumberMissing());

    Channel channel = new Channel();
    JxdContours contours = new JxdContours(channel);
    // Create must succeed before the data source, ramp and levels are set and Build is called.
    assertTrue(contours.Create());
    contours.SetDataSourceObject(new BaseData(new DataVariableInterface[] { column("X", x), column("Y", y), zVar }));
    contours.SetColorRamp(new ColorRamp(new Color[] { Color.blue, Color.red }, null));
    // Levels are given explicitly here; the second test leaves them to be chosen from the data.
    contours.SetLevels(new double[] { 1, 3 });
    assertTrue(contours.Build(null));
    contours.Draw(null, false);

    // level 1 crosses cell (0,0) once; level 3 crosses cells (1,0), (0,1) and (1,1)
    assertEquals(4, channel.primitives.size());
    Channel.Primitive first = channel.primitives.get(0);
    assertEquals(1, first.mode);
    // Level 1 lies a quarter of the way through the z range of 0 to 4, so the blue-to-red ramp
    // gives red 0.25 * 255 = 63.75, shown as 64, and blue 0.75 * 255 = 191.25, shown as 191.
    assertEquals(new Color(64, 0, 191), first.color);
    for (Channel.Primitive p : channel.primitives)
    {
      double[] a = p.vertices.get(0);
      double[] b = p.vertices.get(1);
      double level = (p == first) ? 1 : 3;
      assertEquals(level, a[0] + a[1], 1e-9);
      assertEquals(level, b[0] + b[1], 1e-9);
    }

    // Inside the cell, the value at (1.5, 1.0) matches the plane exactly: 1.5 + 1.0 = 2.5.
    assertEquals(2.5, contours.GetValueAtLocation(1.5, 1.0, 0).doubleValue(), 1e-9);
    assertTrue(contours.SetHighlightLocation(2, 1));
    // The contour primitives are cleared, so only what DrawHighlight adds gets inspected; at grid
    // point (2, 1), z is 3.
    channel.primitives.clear();
    contours.DrawHighlight(null);
    assertEquals("3.0", channel.texts.get(0).text);
    assertEquals(Color.red, channel.primitives.get(0).color);
  }

  @Test
  void levelsOfTheResponseFollowANewDataSource()
  {
    double[] x = { 0, 1, 0, 1 };
    double[] y = { 0, 0, 1, 1 };
    Channel channel = new Channel();
    JxdContours contours = new JxdContours(channel);
    assertTrue(contours.Create());
    contours.SetDataSourceObject(new BaseData(new DataVariableInterface[] { column("X", x), column("Y", y), column("Z", new double[] { 0, 1, 1, 2 }) }));
    assertTrue(contours.Build(null));
    // The new Z runs from 0 to 12, so the levels must be worked out again; levels kept from the
    // first build, over 0 to 2, would put the first segment somewhere else.
    contours.SetDataSourceObject(new BaseData(new DataVariableInterface[] { column("X", x), column("Y", y), column("Z", new double[] { 0, 6, 6, 12 }) }));
    assertTrue(contours.Build(null));
    // Clearing makes sure that index 0 comes from this draw.
    channel.primitives.clear();
    contours.Draw(null, false);
    // the first of five levels over 0 to 12 is 2, where 6 (x + y) = 2
    double[] a = channel.primitives.get(0).vertices.get(0);
    assertEquals(2, 6 * (a[0] + a[1]), 1e-9);
  }
}
