/*
 * Tests three trellis layouts by building small TrellisPlot grids, laying them out at a fixed size
 * and comparing component bounds. BoxPlot and StripPlot are sample plots that add the
 * extruded-face interface and the one-dimensional interface, so the layouts have geometry to align
 * to. Each test adds cells, axes and annotations, then calls setSize and then doLayout, and only
 * reads bounds after that. The checks cover axes placed against box faces, rows sized by weight
 * with zoom bars matching the plot area, and a preferred row sized by its one-dimensional plot.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRangeInterface;
import com.ralnoro.graphics.examples.TrellisPlotExample.SampleAxis;
import com.ralnoro.graphics.examples.TrellisPlotExample.SamplePlot;
import com.ralnoro.graphics.util.ZoomScrollBar;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

class TrellisLayoutsTest {

  /** A plot drawn as a box DEPTH pixels deep: the front face lower left, the back face upper right. */
  static class BoxPlot extends SamplePlot implements ExtrudedCellItemInterface {
    /**
     * Each face is the full bounds cut by DEPTH on one side in each direction. At bounds of
     * 100x80, both faces are 80x60: the front starts at y+20 and the back at x+20.
     */
    static final int DEPTH = 20;

    BoxPlot() {
      super(new double[] {0, 1}, new double[] {0, 1});
    }

    public Rectangle getFrontFaceOuterRegion() {
      return new Rectangle(getX(), getY() + DEPTH, getWidth() - DEPTH, getHeight() - DEPTH);
    }
    public Rectangle getBackFaceOuterRegion() {
      return new Rectangle(getX() + DEPTH, getY(), getWidth() - DEPTH, getHeight() - DEPTH);
    }
    /**
     * grow(-2, -2) insets the face by 2 on every side, so an 80x60 face gives a 76x56 inner region
     * at x+2, y+2.
     */
    public Rectangle getFrontFaceInnerRegion() {
      Rectangle r = getFrontFaceOuterRegion();
      r.grow(-2, -2);
      return r;
    }
    public Rectangle getBackFaceInnerRegion() {
      Rectangle r = getBackFaceOuterRegion();
      r.grow(-2, -2);
      return r;
    }
    /**
     * The second inner regions return the first ones, so the layout gets the same inner rectangle
     * for each face either way.
     */
    public Rectangle getFrontFaceInnerRegion2() { return getFrontFaceInnerRegion(); }
    public Rectangle getBackFaceInnerRegion2() { return getBackFaceInnerRegion(); }
    /**
     * Maps the interface's boolean primary or secondary choice onto SamplePlot's int index:
     * primary is 0 and secondary is 1.
     */
    public DataRangeInterface getRangeSource(byte dim, boolean primary) { return getRangeSource(dim, primary ? 0 : 1); }
    public void setRange(byte dim, boolean primary, DataRange range) { setRange(dim, primary ? 0 : 1, range); }
  }

  @Test
  void extrudedLayoutPutsTheAxesAgainstTheFacesOfTheBoxes() {
    TrellisPlot t = new TrellisPlot();
    t.setLayout(new ExtrudedTrellisLayout(1, 2, 5, 5));
    t.addCellItem(0, 0, new BoxPlot());
    t.addCellItem(0, 1, new BoxPlot());
    // Byte 2 makes the left axis a y axis, and byte 1 makes the bottom and top axes x axes.
    SampleAxis left = new SampleAxis((byte) 2), bottom = new SampleAxis((byte) 1), top = new SampleAxis((byte) 1);
    t.addRowAxis(0, left, true);
    t.addColumnAxis(1, bottom, true);
    // The secondary (false) column axis is checked against the back face. The primary one is
    // checked below the front face.
    t.addColumnAxis(1, top, false);
    t.installRangeListeners();
    t.setSize(400, 300);
    t.doLayout();

    Rectangle front = ((BoxPlot) t.getCellItem(0, 0)).getFrontFaceOuterRegion();
    // The left axis must share the front face's y and height and end exactly at the face's left
    // edge.
    assertEquals(new Rectangle(front.x - left.getWidth(), front.y, left.getWidth(), front.height), left.getBounds());
    // The expected top and bottom inner margin of 2 equals the 2-pixel inset between BoxPlot's
    // outer and inner faces.
    assertEquals(new Insets(2, 0, 2, 0), left.getInnerMargin());
    Rectangle front1 = ((BoxPlot) t.getCellItem(0, 1)).getFrontFaceOuterRegion();
    // The bottom axis sits directly under the front face of cell (0,1), with the same x and width.
    assertEquals(new Rectangle(front1.x, (int) front1.getMaxY(), front1.width, bottom.getHeight()), bottom.getBounds());
    Rectangle back1 = ((BoxPlot) t.getCellItem(0, 1)).getBackFaceOuterRegion();
    // The top axis starts at the back face's x, and its bottom edge meets the back face's top.
    assertEquals(back1.x, top.getX());
    assertEquals(back1.y, top.getY() + top.getHeight());
  }

  @Test
  void timeSeriesRowsShareTheHeightByWeightAndTheZoomBarMatchesThePlotArea() {
    TrellisPlot t = new TrellisPlot();
    TimeSeriesLayout layout = new TimeSeriesLayout(3, 0);
    t.setLayout(layout);
    for (int r = 0; r < 3; r++)
      t.addCellItem(r, 0, new SamplePlot(new double[] {0, 1}, new double[] {0, 1}));
    // Weights of 0.5, 0.25 and 0.25 should make row 0 about twice as tall as rows 1 and 2. The
    // check allows 9 pixels of slack.
    layout.setCellWeightY(0, 0.5);
    layout.setCellWeightY(1, 0.25);
    layout.setCellWeightY(2, 0.25);
    ZoomScrollBar zoom = new ZoomScrollBar(JScrollBar.HORIZONTAL);
    // Border positions 3 and 1 are checked as below the last row and above the first row; the top
    // bar must also clear the title.
    t.addGridBorderAnnotation(zoom, 3);
    ZoomScrollBar topZoom = new ZoomScrollBar(JScrollBar.HORIZONTAL);
    t.addGridBorderAnnotation(topZoom, 1);
    JLabel title = new JLabel("title");
    t.addTitle(title);
    t.setSize(300, 400);
    t.doLayout();

    int h0 = t.getCellItem(0, 0).getHeight(), h1 = t.getCellItem(1, 0).getHeight();
    assertTrue(topZoom.getY() >= title.getHeight());
    assertEquals(t.getCellItem(0, 0).getY(), topZoom.getY() + topZoom.getHeight());
    assertTrue(Math.abs(h0 - 2 * h1) <= 9, h0 + " " + h1);
    assertEquals(t.getCellItem(0, 0).getY() + h0, t.getCellItem(1, 0).getY());
    assertEquals(t.getCellItem(2, 0).getHeight(), h1);
    assertTrue(zoom.getY() >= t.getCellItem(2, 0).getY() + h1 && zoom.getY() + zoom.getHeight() <= 400);
    SamplePlot plot = (SamplePlot) t.getCellItem(2, 0);
    assertTrue(zoom.getArrowButtonWidth() > 0);
    // The zoom bar's track, which starts after its arrow button, must begin where the last plot's
    // outer margin ends. This lines the track up horizontally with the plot's drawing area.
    assertEquals(plot.getX() + plot.getOuterMargin().left, zoom.getX() + zoom.getArrowButtonWidth());
  }

  /** A strip of data along its width that needs 40 pixels of height. */
  static class StripPlot extends SamplePlot implements OneDPlotInterface {
    StripPlot() {
      super(new double[] {0, 1}, new double[] {0, 1});
    }
    /**
     * Reports data along the horizontal side and a need for 40 pixels on the side without data.
     * That 40 is the height the PREFERRED row weight below is expected to use.
     */
    public boolean isOneDimensional() { return true; }
    public boolean isDataOnHorizontalSide() { return true; }
    public int getPreferredSizeOnDataLessSide() { return 40; }
  }

  @Test
  void aPreferredRowTakesTheHeightOfItsOneDimensionalPlotAndTheOthersShareTheRest() {
    TrellisPlot t = new TrellisPlot();
    TrellisLayout layout = new TrellisLayout(3, 1, 0, 0);
    t.setLayout(layout);
    t.addCellItem(0, 0, new StripPlot());
    t.addCellItem(1, 0, new SamplePlot(new double[] {0, 1}, new double[] {0, 1}));
    t.addCellItem(2, 0, new SamplePlot(new double[] {0, 1}, new double[] {0, 1}));
    // The PREFERRED row 0 takes its strip plot's 40 pixels, and the gaps are 0. The other 300 of
    // the 340 pixels split 1:3, giving 75 and 225, each checked to within 1.
    layout.setRowWeights2(new String[] {"PREFERRED", "1", "3"});
    t.setSize(300, 340);
    t.doLayout();

    assertEquals(40, t.getCellItem(0, 0).getHeight());
    assertEquals(75, t.getCellItem(1, 0).getHeight(), 1);
    assertEquals(225, t.getCellItem(2, 0).getHeight(), 1);
  }
}
