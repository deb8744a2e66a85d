/*
 * Checks a heatmap in two stages. First, a binning utility counts x,y observations into a grid of
 * cells and exposes only the non-empty cells as result variables. Second, a heatmap object draws
 * those cells, colored by count, and answers ticks, picks and selections; a picked cell maps back
 * through the binning utility to its bin. Two smaller tests check that rows missing every value
 * are skipped while binning, and that a mean color ramp spans the bins' means.
 */
package com.ralnoro.graphics.common.heatmap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.util.Bin;
import com.ralnoro.graphics.util.BinValues;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.gl.DrawnValue;
import com.ralnoro.graphics.util.gtk.gl.SelectResult;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class HeatmapTest
{
  /**
   * Wraps the given values in a connected numeric vector variable.
   */
  private static NumericVectorVariable numbers(double... values)
  {
    NumericVectorVariable v = new NumericVectorVariable();
    v.connectFrom(values);
    return v;
  }

  @Test
  void binsIntoCellsAndDrawsThem()
  {
    HeatmapBinningUtility binning = new HeatmapBinningUtility();
    binning.setXVariable(numbers(1, 2, 6, 7, 8));
    binning.setYVariable(numbers(1, 1, 6, 6, 9));
    binning.setXNumberOfBins(2);
    binning.setYNumberOfBins(2);
    // Two bins over 0 to 10 make each cell 5 wide, so points 1 and 2 land in cell 0,0 and points
    // 6, 7 and 8 (with y 6, 6 and 9) land in cell 1,1.
    binning.computeBins(new ContinuousRange(0, 10), new ContinuousRange(0, 10), false, false);

    assertEquals(2.0, binning.getBinCount(0, 0));
    assertEquals(0.0, binning.getBinCount(0, 1));
    assertEquals(3.0, binning.getBinCount(1, 1));
    // Observation 2 has x 6, which falls in the upper x bin.
    assertEquals(1, binning.getXBinIndex(2));
    assertArrayEquals(new int[] { 2, 3, 4 }, binning.getObservationIndices(1, 1));
    // Cell 1,1 is the second non-empty cell after cell 0,0, so it sits at index 1 in the result
    // variables.
    assertEquals(1, binning.getBinVariableIndex(1, 1));
    // only the non-empty cells are in the result variables
    NumericVariable x = (NumericVariable) binning.getXBinVariable();
    assertArrayEquals(new double[] { 2.5, 7.5 }, x.newValueArray());
    assertArrayEquals(new double[] { 2, 3 }, ((NumericVariable) binning.getBinCountVariable()).newValueArray());

    HeatmapParmObject heatmap = new HeatmapParmObject();
    heatmap.setXVariable(x);
    heatmap.setYVariable(binning.getYBinVariable());
    heatmap.setColorVariable(binning.getBinCountVariable());
    // A step of 5 data units is 50 pixels on the map from 0–10 to 0–100, so each cell is drawn 50
    // wide.
    heatmap.setXStep(5);
    heatmap.setYStep(5);
    Channel channel = new Channel();
    heatmap.setChannel(channel);
    ContinuousRangeToNumericMap axis = new ContinuousRangeToNumericMap(0, 10, 0, 100);
    // The color ramp runs from count 2 to count 3, and the test expects its ends to be blue and
    // red.
    ContinuousRangeToColorMap colors = new ContinuousRangeToColorMap(2, 3);
    assertEquals(true, heatmap.connectNetwork(axis, axis, colors, null, null, null));
    heatmap.draw();

    assertEquals(2, channel.drawn.size());
    DrawnValue cell = channel.drawn.get(1);
    // The cell midpoint 7.5 maps to 75.
    assertEquals(75.0, cell.getNumber("coordX"), 1e-9);
    assertEquals(50.0, cell.getNumber("sizeX"), 1e-9);
    assertEquals(Color.red, cell.get("color"));
    assertEquals(Color.blue, channel.drawn.get(0).get("color"));
    // ticks at the cell midpoints, or at both edges of each cell with end labels
    assertArrayEquals(new Object[] { 2.5, 7.5 }, heatmap.getTickmarkValuesForDimension((byte) 1));
    heatmap.setXEndLabels(true);
    // With end labels, each cell gives its two edges, which are its midpoint minus and plus half
    // the step of 5.
    assertArrayEquals(new Object[] { 0.0, 5.0, 5.0, 10.0 }, heatmap.getTickmarkValuesForDimension((byte) 1));
    // cells in a single column: no step between x values, one tick
    HeatmapParmObject column = new HeatmapParmObject();
    column.setXVariable(numbers(2.5, 2.5));
    assertArrayEquals(new Object[] { 2.5 }, column.getTickmarkValuesForDimension((byte) 1));

    // A 2 by 2 box at 70,70 falls in the cell that covers 50 to 100 on both axes.
    Vector<SelectResult> picked = heatmap.getSelected(new Rectangle(70, 70, 2, 2));
    assertEquals(1, picked.size());
    Object[] bin = binning.getBinCorrespondingToSelectResult(picked.get(0));
    assertEquals(5.0, ((Bin) bin[0]).getMin());
    // The third element of the bin array is expected to be 3, the number of observations in that
    // cell.
    assertEquals(Integer.valueOf(3), bin[2]);

    // Cleared so that the count below covers only what drawSelected adds.
    channel.drawn.clear();
    heatmap.setSelected(new int[] { 1 });
    heatmap.drawSelected();
    assertEquals(1, channel.drawn.size());
    assertEquals(75.0, channel.drawn.get(0).getNumber("coordY"), 1e-9);
  }

  @Test
  void rowsWithEveryValueMissingDoNotStopTheBinning()
  {
    HeatmapBinningUtility binning = new HeatmapBinningUtility();
    binning.setXVariable(numbers(1, Double.NaN));
    binning.setYVariable(numbers(1, Double.NaN));
    binning.setColorVariable(numbers(4, Double.NaN));
    binning.setXNumberOfBins(2);
    binning.setYNumberOfBins(2);
    binning.computeBins(new ContinuousRange(0, 10), new ContinuousRange(0, 10), false, false);
    // Row 1 is missing x, y and color, so only row 0 reaches cell 0,0 and its color value 4 is
    // kept.
    assertEquals(4.0, binning.getBinColorValue(0, 0));
  }

  @Test
  void meanColorRampSpansTheBinMeans()
  {
    BinValues bins = new BinValues();
    bins.initWith(2, 1, BinValues.COLOR_NUMERIC, BinValues.STAT_MEAN);
    bins.update(0, 0, 1, 2.0, 0);
    bins.update(0, 0, 1, 4.0, 1);
    bins.update(1, 0, 1, 10.0, 2);
    // Bin 0 holds 2 and 4 with mean 3, and bin 1 holds 10, so the ramp runs from 3 to 10.
    assertEquals(new ContinuousRange(3, 10), bins.getContinuousColorRange());
  }
}
