/*
 * Tests TrellisPlot from end to end: cell placement, headers, axes, labels, annotations, scroll
 * bars, painting, and how cells share data ranges. grid builds a rows-by-cols trellis of sample
 * plots whose y ranges differ by cell. layOut sets the size and runs doLayout, and paint also
 * renders onto an opaque white background so pixels can be probed. Most tests build a grid, add
 * components, call installRangeListeners where axes or cells must pick up ranges, lay out, and
 * then compare bounds against neighbouring cells. The range tests check that a change in one cell
 * spreads through the installed listeners to its row and column, and that it stops once those
 * listeners are removed.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.examples.TrellisPlotExample;
import com.ralnoro.graphics.examples.TrellisPlotExample.SampleAxis;
import com.ralnoro.graphics.examples.TrellisPlotExample.SamplePlot;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

class TrellisPlotTest {

  /**
   * Dimension codes passed to SamplePlot and SampleAxis: 1 is x and 2 is y.
   */
  static final byte X = 1, Y = 2;

  /** A trellis of rows x cols sample plots; the plot in row r and column c shows y from r to r+c+1. */
  static TrellisPlot grid(int rows, int cols) {
    TrellisPlot t = new TrellisPlot();
    t.setLayout(new TrellisLayout(rows, cols, 4, 4));
    for (int r = 0; r < rows; r++)
      for (int c = 0; c < cols; c++)
        t.addCellItem(r, c, new SamplePlot(new double[] {0, 10}, new double[] {r, r + c + 1}));
    return t;
  }

  static TrellisPlot layOut(TrellisPlot t, int w, int h) {
    t.setSize(w, h);
    t.doLayout();
    return t;
  }

  /** Lays t out at w x h and paints it, on an opaque white background, into an image. */
  static BufferedImage paint(TrellisPlot t, int w, int h) {
    // Opaque with a white background, so the trellis fills its own background and unpainted areas
    // read as white.
    t.setBackground(Color.white);
    t.setOpaque(true);
    layOut(t, w, h);
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    t.paint(g);
    g.dispose();
    return image;
  }

  static Rectangle item(TrellisPlot t, int r, int c) {
    return t.getCellItem(r, c).getBounds();
  }

  static ContinuousRange range(Object o) {
    // The sample plots and axes in these tests return ContinuousRange values, so this cast holds
    // for them.
    return (ContinuousRange) o;
  }

  @Test
  void theExampleShowsCellsWithHeadersSharedAxesTitleAndLegend() {
    TrellisPlot t = layOut(TrellisPlotExample.createPlot(), 700, 550);

    Rectangle a = item(t, 0, 0), b = item(t, 0, 1), c = item(t, 1, 0), d = item(t, 1, 1);
    assertEquals(a.y, b.y);
    assertEquals(a.height, b.height);
    assertEquals(a.x, c.x);
    // Cells in the example are 8 pixels apart both across and down: b starts at a's right edge
    // plus 8, and c starts at a's bottom plus 8.
    assertEquals(a.x + a.width + 8, b.x);
    assertEquals(a.y + a.height + 8, c.y);
    // Cell d must take its x and width from column 1 and its y and height from row 1, which checks
    // that cells line up across the whole grid.
    assertEquals(new Rectangle(b.x, c.y, b.width, c.height), d);

    // The column header must sit directly above its column, with the same x and width.
    Rectangle header = t.getColumnHeader(1).getBounds();
    assertEquals(b.x, header.x);
    assertEquals(b.width, header.width);
    assertEquals(b.y, header.y + header.height);
    // The primary row axis must end at the cell's left edge and start at its top, with the row
    // header entirely to its left.
    Rectangle rowAxis = t.getRowAxis(1, true).getBounds();
    assertEquals(c.x, rowAxis.x + rowAxis.width);
    assertEquals(c.y, rowAxis.y);
    assertTrue(t.getRowHeader(1).getBounds().getMaxX() <= rowAxis.x);
    Rectangle columnAxis = t.getColumnAxis(0, true).getBounds();
    assertEquals(c.y + c.height, columnAxis.y);
    assertEquals(0, ((Component) t.getTitles().get(0)).getY());
    // The trellis's last child must lie below the column axis.
    assertTrue(t.getComponent(t.getComponentCount() - 1).getY() >= columnAxis.y + columnAxis.height);

    // each row axis takes the union of its row's y ranges, rounded out, and its plots show it
    for (int r = 0; r < 2; r++) {
      ContinuousRange axis = range(((SampleAxis) t.getRowAxis(r, true)).getOutputRange());
      for (int col = 0; col < 2; col++) {
        ContinuousRange data = range(((SamplePlot) t.getCellItem(r, col)).getDataRange(Y));
        assertTrue(axis.getMin() <= data.getMin() && axis.getMax() >= data.getMax());
        assertEquals(axis, ((SamplePlot) t.getCellItem(r, col)).getRange(Y));
      }
    }
    // Row 1's axis range is expected to be exactly 10 to 30 in the example.
    assertEquals(new ContinuousRange(10, 30), ((SampleAxis) t.getRowAxis(1, true)).getOutputRange());
  }

  @Test
  void aRangeChangeInOneCellReachesItsRowAndColumnOnly() {
    TrellisPlot t = layOut(TrellisPlotExample.createPlot(), 700, 550);
    SamplePlot changed = (SamplePlot) t.getCellItem(0, 0);

    // Widening cell (0,0) to x 0..48 and y 0..100 must reach cell (0,1)'s y range, row 0's axis,
    // and cell (1,0)'s x range. Cell (1,0)'s y maximum stays at 30 and cell (1,1)'s x maximum
    // stays at 25.
    changed.setData(new double[] {0, 48}, new double[] {0, 100});

    assertEquals(new ContinuousRange(0, 100), ((SamplePlot) t.getCellItem(0, 1)).getRange(Y));
    assertEquals(100, range(((SampleAxis) t.getRowAxis(0, true)).getOutputRange()).getMax());
    assertEquals(48, range(((SamplePlot) t.getCellItem(1, 0)).getRange(X)).getMax());
    assertEquals(30, range(((SamplePlot) t.getCellItem(1, 0)).getRange(Y)).getMax());
    assertEquals(25, range(((SamplePlot) t.getCellItem(1, 1)).getRange(X)).getMax());

    // once the listeners are uninstalled and the cell removed, its plot reaches no other cell
    t.uninstallRangeListeners();
    t.removeCell(0, 0);
    changed.setData(new double[] {0, 48}, new double[] {0, 500});
    assertTrue(range(((SamplePlot) t.getCellItem(0, 1)).getRange(Y)).getMax() < 500);
  }

  @Test
  void uniformRangesGiveEveryRowOneRange() {
    TrellisPlot t = grid(2, 2);
    // With a uniform y range, every cell shows the union of all the y data. grid(2, 2) has 0..1,
    // 0..2, 1..2 and 1..3, so each cell gets 0..3.
    t.setUniformYRange(true);
    t.installRangeListeners();

    for (int r = 0; r < 2; r++)
      for (int c = 0; c < 2; c++)
        assertEquals(new ContinuousRange(0, 3), ((SamplePlot) t.getCellItem(r, c)).getRange(Y));
  }

  @Test
  void cellsAreAddedAndRemovedByRowAndColumn() {
    TrellisPlot t = grid(2, 2);
    t.addCellHeader(0, 0, 0, new JLabel("h1"));
    t.addCellHeader(0, 0, 1, new JLabel("h2"));
    t.addCellAxis(0, 0, 2, new SampleAxis(Y));
    Component kept = t.getCellItem(1, 1);

    // Before removal there are 4 plots, 2 headers and 1 axis. Removing cell (0,0) takes its plot,
    // both headers and the axis, leaving the 3 other plots.
    t.removeCell(0, 0);
    assertNull(t.getCellItem(0, 0));
    assertEquals(3, t.getComponentCount());

    // insertRow(0) moves the kept plot from (1,1) to (2,1). Removing column 0 then takes the plot
    // at (2,0) and the new header, moving kept to (2,0) and leaving 3 rows, 1 column and 2
    // children.
    t.insertRow(0);
    t.addColumnHeader2(0, new JLabel("bottom"));
    t.removeColumn(0);
    assertEquals(3, ((TrellisLayout) t.getLayout()).getGridRows());
    assertEquals(1, ((TrellisLayout) t.getLayout()).getGridColumns());
    assertSame(kept, t.getCellItem(2, 0));
    assertEquals(2, t.getComponentCount());
    t.addRowHeader2(0, new JLabel("right"));
    // Row 0 is empty after the insert, so removing it takes only the new header and moves kept up
    // to (1,0).
    t.removeRow(0);
    assertSame(kept, t.getCellItem(1, 0));
    assertEquals(2, t.getComponentCount());
    // Row 3 lies outside the three-row grid. setLayout(null) is expected to throw
    // ClassCastException.
    assertThrows(IllegalArgumentException.class, () -> t.addCellItem(3, 0, new JLabel()));
    assertThrows(ClassCastException.class, () -> t.setLayout(null));
  }

  @Test
  void marginsAreAlignedAlongRowsAndColumns() {
    TrellisPlot t = grid(2, 2);
    t.removeCellItem(0, 0);
    // Only cell (0,0) asks for a top margin of 20 and a left margin of 30. The layout must give
    // the top margin to all of row 0 and the left margin to all of column 0, leaving cell (1,1)
    // with no outer margin.
    t.addCellItem(0, 0, new SamplePlot(new double[] {0, 1}, new double[] {0, 1}) {
      public Insets getPreferredOuterMargin() {
        return new Insets(20, 30, 0, 0);
      }
    });
    layOut(t, 400, 300);

    assertEquals(new Insets(20, 0, 0, 0), ((SamplePlot) t.getCellItem(0, 1)).getOuterMargin());
    assertEquals(new Insets(0, 30, 0, 0), ((SamplePlot) t.getCellItem(1, 0)).getOuterMargin());
    assertEquals(new Insets(0, 0, 0, 0), ((SamplePlot) t.getCellItem(1, 1)).getOuterMargin());
    assertEquals(new Insets(4, 4, 4, 4), ((SamplePlot) t.getCellItem(1, 1)).getInnerMargin());
  }

  @Test
  void compoundHeadersSpanTheirRowsAndTreeHeadersTheirLeaves() {
    TrellisPlot t = grid(4, 2);
    t.createRowCompoundHeader();
    // The assertions expect group A at level 0 to span rows 0 and 1, and the fourth level-1 header
    // to line up with row 3.
    t.getRowCompoundHeader().setSpans(new int[] {2, 1});
    JLabel group = new JLabel("A");
    t.addRowCompoundHeader(0, group);
    t.addRowCompoundHeader(0, new JLabel("B"));
    for (int r = 0; r < 4; r++)
      t.addRowCompoundHeader(1, new JLabel("r" + r));
    layOut(t, 500, 400);

    Rectangle a = group.getBounds();
    assertEquals(item(t, 0, 0).y, a.y);
    assertEquals(item(t, 1, 0).getMaxY(), a.getMaxY());
    // The group header's right edge must meet the first cell's left edge.
    assertEquals(item(t, 0, 0).x, a.getMaxX());
    assertEquals(item(t, 3, 0).y, t.getRowCompoundHeader().getHeader(1).getHeader(3).getY());

    // A one-row, four-column trellis with a two-level column tree of two groups with two leaves
    // each. Every label is added to the trellis as a child before the tree and leaves are set.
    TrellisPlot o = grid(1, 4);
    o.createColumnOLAPHeader();
    DataTreeGroupNode root = new DataTreeGroupNode(null, "all");
    DataTreeGroupNode[] leafs = new DataTreeGroupNode[4];
    for (int g = 0; g < 2; g++) {
      DataTreeGroupNode node = new DataTreeGroupNode(new JLabel("G" + g), "G" + g);
      root.add(node);
      o.add((Component) node.getUserObject());
      for (int k = 0; k < 2; k++) {
        leafs[2 * g + k] = new DataTreeGroupNode(new JLabel("L" + g + k), "L" + g + k);
        node.add(leafs[2 * g + k]);
        o.add((Component) leafs[2 * g + k].getUserObject());
      }
    }
    o.setColumnOLAPHeaderTree(root, true);
    o.setColumnOLAPHeaderLeafs(leafs, true);
    layOut(o, 500, 300);

    Rectangle leaf = ((Component) leafs[2].getUserObject()).getBounds();
    // Leaf 2 must sit directly under cell (0,2) with the cell's width. Its group G1 must span
    // cells 2 and 3 and start at the leaf's bottom edge.
    assertEquals(new Rectangle(item(o, 0, 2).x, (int) item(o, 0, 2).getMaxY(), item(o, 0, 2).width, leaf.height), leaf);
    Rectangle node = ((Component) ((DataTreeGroupNode) root.getChildAt(1)).getUserObject()).getBounds();
    assertEquals(item(o, 0, 2).x, node.x);
    assertEquals(item(o, 0, 3).getMaxX(), node.getMaxX());
    assertEquals(leaf.getMaxY(), node.y);
  }

  @Test
  void titlesFootnotesAnnotationsAndLegendSurroundTheGrid() {
    TrellisPlot t = grid(1, 1);
    JLabel title1 = new JLabel("t1"), title2 = new JLabel("t2"), foot = new JLabel("f");
    JLabel top = new JLabel("top"), left = new JLabel("left"), legend = new JLabel("legend");
    t.addTitle(title1);
    t.addTitle(title2);
    t.addFootnote(foot);
    t.addGridBorderAnnotation(top, 1);
    t.addGridBorderAnnotation(left, 2);
    t.addGlobalLegend(legend, "right");
    layOut(t, 400, 300);

    Rectangle cell = item(t, 0, 0);
    // The titles stack down from y 0, and the footnote ends at the bottom edge, 300.
    assertEquals(0, title1.getY());
    assertTrue(title2.getY() >= title1.getHeight());
    assertEquals(300, foot.getY() + foot.getHeight());
    // The top annotation matches the cell's x and width and ends at its top. The left annotation
    // ends at the cell's x. The right legend ends at the trellis's right edge, clear of the cell.
    assertEquals(cell.y, top.getY() + top.getHeight());
    assertEquals(cell.x, top.getX());
    assertEquals(cell.width, top.getWidth());
    assertEquals(cell.x, left.getX() + left.getWidth());
    assertEquals(400, legend.getX() + legend.getWidth());
    assertTrue(cell.getMaxX() <= legend.getX());
  }

  @Test
  void aRowScrollBarShowsThoseRowsThatFitAndScrollsThem() {
    TrellisPlot t = grid(6, 3);
    // With policy 0 and only 150 pixels of height, the row bar is expected to show 3 of the 6
    // rows, stand at the right edge, and hide the rows that do not fit.
    t.setRowScrollBarPolicy(0);
    layOut(t, 400, 150);

    JScrollBar bar = t.getRowScrollBar();
    assertTrue(bar.isVisible());
    assertEquals(3, bar.getVisibleAmount());
    assertEquals(6, bar.getMaximum());
    assertEquals(400, bar.getX() + bar.getWidth());
    assertTrue(t.getCellItem(2, 2).isVisible());
    assertFalse(t.getCellItem(3, 0).isVisible());

    bar.setValue(3);
    // The layout runs again after setValue. Rows 0 to 2 must then be hidden, with row 3 at y 0.
    t.doLayout();
    assertFalse(t.getCellItem(0, 0).isVisible());
    assertTrue(t.getCellItem(5, 2).isVisible());
    assertEquals(0, item(t, 3, 0).y);

    // a grid whose plots are not added yet shows all its rows and columns
    TrellisPlot empty = new TrellisPlot();
    empty.setLayout(new TrellisLayout(6, 3, 4, 4));
    empty.setRowScrollBarPolicy(0);
    empty.setColumnScrollBarPolicy(0);
    layOut(empty, 400, 150);
    assertFalse(empty.getRowScrollBar().isVisible());
  }

  @Test
  void axesAndAxisLabelsFollowTheScrolledWindow() {
    TrellisPlot t = grid(6, 6);
    for (int i = 0; i < 6; i++) {
      t.addRowAxis(i, new SampleAxis(Y), true);
      t.addColumnAxis(i, new SampleAxis(X), true);
    }
    // Rows 2 to 5 of column 5 lose their plots, and empty cells are skipped. Scrolled to rows 3 to
    // 5 and columns 3 to 5, every visible cell in column 5 is then empty.
    for (int r = 2; r < 6; r++)
      t.removeCellItem(r, 5);
    ((TrellisLayout) t.getLayout()).setEmptyCellsSkipped(true);
    JLabel yLabel = new JLabel("y"), xLabel = new JLabel("x");
    t.addRowAxisLabel(new Component[] {yLabel});
    t.setRowAxisLabelPosition(TrellisConstants.TOP);
    t.addColumnAxisLabel(xLabel);
    t.setColumnAxisLabelPosition(TrellisConstants.LEFT);
    t.setRowScrollBarPolicy(0);
    t.setColumnScrollBarPolicy(0);
    t.installRangeListeners();
    layOut(t, 240, 180);
    t.getRowScrollBar().setValue(3);
    t.getColumnScrollBar().setValue(3);
    t.addTitle(new JLabel("title"));
    // Adding a title after scrolling and laying out again must still leave 3 rows and 3 columns
    // visible.
    t.doLayout();

    assertEquals(3, t.getRowScrollBar().getVisibleAmount());
    assertEquals(3, t.getColumnScrollBar().getVisibleAmount());
    Rectangle rowAxis = t.getRowAxis(3, true).getBounds(), columnAxis = t.getColumnAxis(3, true).getBounds();
    // The TOP row axis label must end at the top of the first visible row's axis. The LEFT column
    // axis label must end at the column axis's left edge and share its y.
    assertEquals(rowAxis.y, yLabel.getY() + yLabel.getHeight());
    assertEquals(columnAxis.x, xLabel.getX() + xLabel.getWidth());
    assertEquals(columnAxis.y, xLabel.getY());
    // a column whose visible cells are all empty keeps its axis below the last visible row
    assertEquals(columnAxis.y, t.getColumnAxis(5, true).getY());
  }

  @Test
  void rowAndColumnScrollBarsAndTheCornerButtonSitBesideTheirCells() {
    TrellisPlot t = grid(2, 2);
    ((TrellisLayout) t.getLayout()).setRowWeights(new double[] {0.75, 0.25});
    JScrollBar rowBar = new JScrollBar(JScrollBar.VERTICAL);
    JScrollBar columnBar = new JScrollBar(JScrollBar.HORIZONTAL);
    JButton corner = new JButton();
    t.addRowScrollBar(0, rowBar, 4, false);
    t.addColumnScrollBar(1, columnBar, 3, false);
    t.addCornerButton(corner, 4);
    layOut(t, 400, 300);

    // The row bar must start at cell (0,1)'s right edge with the cell's y and height. The column
    // bar must lie under cell (1,1) with its x and width. The corner button must fill the spot
    // where the two bars' extents cross.
    assertEquals(new Rectangle((int) item(t, 0, 1).getMaxX(), item(t, 0, 1).y, rowBar.getWidth(), item(t, 0, 1).height),
        rowBar.getBounds());
    assertEquals(item(t, 1, 1).x, columnBar.getX());
    assertEquals(item(t, 1, 1).width, columnBar.getWidth());
    assertEquals(item(t, 1, 1).getMaxY(), columnBar.getY(), 1);
    assertEquals(new Rectangle(rowBar.getX(), columnBar.getY(), rowBar.getWidth(), columnBar.getHeight()),
        corner.getBounds());

    // a bar that ignores the cell margin meets the plot area of the last row
    t.removeCellItem(1, 0);
    // This cell asks for a 20-pixel bottom outer margin. With true as the last argument, the bar
    // below is expected 20 pixels above the cell's bottom edge.
    t.addCellItem(1, 0, new SamplePlot(new double[] {0, 1}, new double[] {0, 1}) {
      public Insets getPreferredOuterMargin() {
        return new Insets(0, 0, 20, 0);
      }
    });
    JScrollBar marginBar = new JScrollBar(JScrollBar.HORIZONTAL);
    t.addColumnScrollBar(0, marginBar, 3, true);
    layOut(t, 400, 300);
    assertEquals(item(t, 1, 0).getMaxY() - 20, marginBar.getY());
  }

  @Test
  void axisAndGridLabelsArePlacedAtTheirPositions() {
    TrellisPlot t = grid(2, 2);
    for (int r = 0; r < 2; r++)
      t.addRowAxis(r, new SampleAxis(Y), true);
    t.addColumnAxis(1, new SampleAxis(X), true);
    JLabel yLabel = new JLabel("y"), xLabel = new JLabel("x"), gridLabel = new JLabel("g");
    t.addRowAxisLabel(new Component[] {yLabel});
    t.setRowAxisLabelPosition(TrellisConstants.TOP);
    t.addColumnAxisLabel(xLabel);
    t.setColumnAxisLabelPosition(TrellisConstants.RIGHT);
    // The row grid label for row 1 must end at cell (1,0)'s left edge and share its top.
    t.addRowGridLabel(1, gridLabel, true);
    t.installRangeListeners();
    layOut(t, 400, 300);

    Rectangle axis = t.getRowAxis(0, true).getBounds();
    assertEquals(axis.x, yLabel.getX());
    assertEquals(axis.y, yLabel.getY() + yLabel.getHeight());
    Rectangle columnAxis = t.getColumnAxis(1, true).getBounds();
    assertEquals(columnAxis.getMaxX(), xLabel.getX());
    assertEquals(columnAxis.y, xLabel.getY());
    assertEquals(item(t, 1, 0).y, gridLabel.getY());
    assertEquals(item(t, 1, 0).x, gridLabel.getX() + gridLabel.getWidth());
  }

  @Test
  void headerBackgroundsAndGridLinesArePainted() {
    TrellisPlot t = grid(2, 1);
    t.createRowCompoundHeader();
    t.getRowCompoundHeader().setSpans(new int[] {1});
    t.getRowCompoundHeader().setBackground(Color.yellow);
    t.addRowCompoundHeader(0, new JLabel("a"));
    t.addRowCompoundHeader(0, new JLabel("b"));
    t.addRowCompoundHeaderLabel(0, new JLabel("Rows"));
    LineAttrs lines = new LineAttrs();
    lines.setColor(Color.red);
    ((TrellisLayout) t.getLayout()).setGridAttrs(lines);
    BufferedImage image = paint(t, 300, 200);

    // The yellow header background is probed at x 1, two pixels above the first cell. A red grid
    // line must lie one pixel above the cell's middle, with white two pixels higher.
    Rectangle first = item(t, 0, 0);
    assertEquals(Color.yellow.getRGB(), image.getRGB(1, first.y - 2));
    assertEquals(Color.red.getRGB(), image.getRGB(first.x + first.width / 2, first.y - 1));
    assertEquals(Color.white.getRGB(), image.getRGB(first.x + first.width / 2, first.y - 3));
  }

  /** A tree of two levels, named group and leaf: one group node over two leaves, shown in t. */
  static DataTreeGroupNode tree(TrellisPlot t, String group, String leaf) {
    DataTreeGroupNode root = new DataTreeGroupNode(null, "all");
    DataTreeGroupNode node = new DataTreeGroupNode(new JLabel("g"), group);
    root.add(node);
    // Each call adds three children to t: one group label and two leaf labels. The root carries no
    // component.
    t.add((Component) node.getUserObject());
    for (int k = 0; k < 2; k++) {
      DataTreeGroupNode l = new DataTreeGroupNode(new JLabel("l" + k), leaf);
      node.add(l);
      t.add((Component) l.getUserObject());
    }
    return root;
  }

  @Test
  void treeHeaderLevelsArePaintedOnTheirBackground() {
    TrellisPlot t = grid(2, 2);
    t.createRowOLAPHeader();
    t.createColumnOLAPHeader();
    t.setRowOLAPHeaderTree(tree(t, "Region", "State"), true);
    t.setColumnOLAPHeaderTree(tree(t, "Year", "Month"), true);
    int children = t.getComponentCount();
    t.setColumnOLAPHeaderTree(tree(t, "Year", "Month"), true);
    // Replacing the column tree adds the new tree's 3 labels and removes none of the old ones.
    assertEquals(children + 3, t.getComponentCount());
    t.setRowOLAPHeaderLevels(2, true);
    t.setColumnOLAPHeaderLevels(2, true);
    t.setRowOLAPHeaderBackground(Color.yellow);
    t.setColumnOLAPHeaderBackground(Color.cyan);
    BufferedImage image = paint(t, 400, 300);

    // The backgrounds are probed at the top-left pixel of label 1 of the row major level and label
    // 0 of the column major level.
    Component region = t.getRowOLAPHeader().getMajor().getLabel(1), month = t.getColumnOLAPHeader().getMajor().getLabel(0);
    assertEquals(Color.yellow.getRGB(), image.getRGB(region.getX(), region.getY()));
    assertEquals(Color.cyan.getRGB(), image.getRGB(month.getX(), month.getY()));
  }
}
