/*
 * Checks that a waterfall chart turns a category variable and a response variable of steps into a
 * running total drawn as floating bars. An optional initial bar comes before the steps, a final
 * bar shows the total, and each bar gets one value label. The helpers attach the variables to a
 * chart, spread the category slots evenly across a width, map the response range onto 0 to 200,
 * draw, and filter the drawn values by element type. Further tests check that hiding the initial
 * bar after a draw takes effect on the next draw, that the chart works without an initial value,
 * and that the older parm object draws the same bars and keeps one baseline when connected twice.
 */
package com.ralnoro.graphics.common.waterfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.StringVector;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.gl.Bar;
import com.ralnoro.graphics.util.gtk.gl.DrawnValue;
import com.ralnoro.graphics.util.gtk.gl.LineSegment;
import com.ralnoro.graphics.util.gtk.gl.RasterLabel;
import com.ralnoro.text.SASFormat;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class WaterfallChartObjectTest
{
  /**
   * Keeps only the drawn values whose element is an instance of the given type, in drawn order.
   */
  private static List<DrawnValue> of(List<DrawnValue> drawn, Class<?> type)
  {
    List<DrawnValue> list = new ArrayList<DrawnValue>();
    for (DrawnValue d : drawn)
      if (type.isInstance(d.element))
        list.add(d);
    return list;
  }

  /** Gives the chart, on a new channel and with bar labels, the categories and their steps. */
  private static WaterfallChartObject withSteps(WaterfallChartObject chart, String[] categories, double[] steps)
  {
    chart.setShowBarLabels(true);
    // Labels are formatted with BEST8, and the tests compare them trimmed.
    chart.setBarLabelFormat(SASFormat.getInstance("BEST8"));
    chart.setChannel(new Channel());
    StringVectorVariable category = new StringVectorVariable();
    category.connectFrom(categories);
    chart.setCategoryVariable(category);
    NumericVectorVariable response = new NumericVectorVariable();
    response.connectFrom(steps);
    chart.setResponseVariable(response);
    return chart;
  }

  /**
   * Connects the chart, its slots spread from 0 to width and its response from min to max over 0
   * to 200, draws it and returns what it drew.
   */
  private static List<DrawnValue> draw(WaterfallChartObject chart, String[] slotNames, double width, double min, double max)
  {
    StringVector slots = new StringVector();
    for (String s : slotNames)
      slots.addValue(s);
    // With five slots over 0 to 400, the slots sit 100 apart, from 0 to 400.
    StringToNumericMap categoryMap = new StringToNumericMap(0, width);
    categoryMap.addStringPipe(slots);
    categoryMap.init(new AInitAction());
    // Only the category and response maps are set; the other seven slots are null.
    assertTrue(chart.connectNetwork(categoryMap, new ContinuousRangeToNumericMap(min, max, 0, 200),
        null, null, null, null, null, null, null));
    chart.draw();
    return chart.getNetworkRoot().getDrawn();
  }

  @Test
  void drawsTheRunningTotalAsBars()
  {
    WaterfallChartObject chart = new WaterfallChartObject();
    chart.setInitialBarValue(10);
    withSteps(chart, new String[] { "Q1", "Q2", "Q3" }, new double[] { 5, -20, 3 });
    // running totals 15, -5, -2 and the initial 10 with the baseline 0
    ContinuousRange range = (ContinuousRange) chart.getDataRange((byte) 2);
    // The range covers -5 from Q2's total and 15 from Q1's total.
    assertEquals(-5.0, range.getMin());
    assertEquals(15.0, range.getMax());

    List<DrawnValue> drawn = draw(chart, new String[] { "Initial", "Q1", "Q2", "Q3", "Final" }, 400, -5, 15);
    List<DrawnValue> bars = of(drawn, Bar.class);
    assertEquals(5, bars.size());
    // initial bar 0 -> 10, steps 10 -> 15 -> -5 -> -2, final bar 0 -> -2 (data 0 maps to 50)
    double[][] expected = { { 0, 50, 150 }, { 100, 150, 200 }, { 200, 200, 0 }, { 300, 0, 30 }, { 400, 50, 30 } };
    for (int i = 0; i < 5; i++)
    {
      assertEquals(expected[i][0], bars.get(i).getNumber("position"), 1e-9);
      assertEquals(expected[i][1], bars.get(i).getNumber("startValue"), 1e-9);
      assertEquals(expected[i][2], bars.get(i).getNumber("endValue"), 1e-9);
    }
    // labels show the initial value, each step and the final total (trimmed when drawn)
    List<DrawnValue> labels = of(drawn, RasterLabel.class);
    assertEquals(5, labels.size());
    assertEquals("10", ((String) labels.get(0).get("string")).trim());
    // Label 2 belongs to Q2 and shows its step of -20, not its total of -5.
    assertEquals("-20", ((String) labels.get(2).get("string")).trim());
    assertEquals("-2", ((String) labels.get(4).get("string")).trim());
  }

  @Test
  void anInitialBarHiddenAfterADrawIsNotDrawnAgain()
  {
    WaterfallChartObject chart = new WaterfallChartObject();
    chart.setInitialBarValue(10);
    withSteps(chart, new String[] { "Q1", "Q2", "Q3" }, new double[] { 5, -20, 3 });
    String[] slots = { "Initial", "Q1", "Q2", "Q3", "Final" };
    // This first draw matters, because the test checks that hiding the initial bar after a draw
    // still drops that bar.
    draw(chart, slots, 400, -5, 15);
    chart.setShowInitialBar(false);
    // With the initial bar gone, the three steps and the final bar remain.
    assertEquals(4, of(draw(chart, slots, 400, -5, 15), Bar.class).size());
  }

  @Test
  void withoutAnInitialValueTheStepsAndTheTotalAreDrawn()
  {
    WaterfallChartObject chart = withSteps(new WaterfallChartObject(), new String[] { "Q1", "Q2" }, new double[] { 5, -20 });
    // Three slots over 0 to 200 place Q1, Q2 and Final at 0, 100 and 200; the range -15 to 5 gives
    // 10 pixels per unit, so 0 maps to 150.
    List<DrawnValue> drawn = draw(chart, new String[] { "Q1", "Q2", "Final" }, 200, -15, 5);
    List<DrawnValue> bars = of(drawn, Bar.class);
    assertEquals(3, bars.size());
    // steps 0 -> 5 -> -15 and the final bar 0 -> -15 (data -15 maps to 0)
    assertEquals(150.0, bars.get(0).getNumber("startValue"), 1e-9);
    // Q2 starts at the total of 5 (pixel 200) and falls 20 to -15 (pixel 0).
    assertEquals(200.0, bars.get(1).getNumber("startValue"), 1e-9);
    assertEquals(0.0, bars.get(1).getNumber("endValue"), 1e-9);
    assertEquals(200.0, bars.get(2).getNumber("position"), 1e-9);
    List<DrawnValue> labels = of(drawn, RasterLabel.class);
    assertEquals(3, labels.size());
    // The second label is Q2's step.
    assertEquals("-20", ((String) labels.get(1).get("string")).trim());
  }

  @Test
  void olderParmObjectDrawsTheSameBars()
  {
    WaterfallParmObject chart = new WaterfallParmObject();
    chart.setInitialBarValue(10);
    Channel channel = new Channel();
    chart.setChannel(channel);
    StringVectorVariable category = new StringVectorVariable();
    category.connectFrom(new String[] { "Q1", "Q2", "Q3" });
    chart.setCategoryVariable(category);
    NumericVectorVariable response = new NumericVectorVariable();
    response.connectFrom(new double[] { 5, -20, 3 });
    chart.setResponseVariable(response);
    StringVector slots = new StringVector();
    for (String s : new String[] { "Initial", "Q1", "Q2", "Q3", "Final" })
      slots.addValue(s);
    StringToNumericMap categoryMap = new StringToNumericMap(0, 400);
    categoryMap.addStringPipe(slots);
    categoryMap.init(new AInitAction());
    ContinuousRangeToNumericMap responseMap = new ContinuousRangeToNumericMap(-5, 15, 0, 200);
    // The parm object's connectNetwork takes six maps; it is called twice so the test can check
    // that reconnecting does not add a second baseline.
    assertTrue(chart.connectNetwork(categoryMap, responseMap, null, null, null, null));
    assertTrue(chart.connectNetwork(categoryMap, responseMap, null, null, null, null));
    chart.draw();

    // This object's drawn values are read from the channel it was given.
    List<DrawnValue> bars = of(channel.drawn, Bar.class);
    assertEquals(5, bars.size());
    // The pixels match the newer chart: Q2 runs from 200 to 0, and the final bar ends at 30 for
    // the total of -2.
    assertEquals(200.0, bars.get(2).getNumber("startValue"), 1e-9);
    assertEquals(0.0, bars.get(2).getNumber("endValue"), 1e-9);
    assertEquals(30.0, bars.get(4).getNumber("endValue"), 1e-9);
    // a reconnect leaves one baseline
    assertEquals(1, of(channel.drawn, LineSegment.class).size());
  }
}
