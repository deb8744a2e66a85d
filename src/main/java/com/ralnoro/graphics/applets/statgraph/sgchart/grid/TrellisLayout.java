/*
 * Lays out a trellis plot on its AWT container: a grid of cells ringed, from the outside in, by
 * titles and footnotes, row and column headers, border annotations, per-row and per-column scroll
 * bars and row/column axes, plus an optional global legend and whole-grid scroll bars.
 * layoutContainer drives layoutTrellisContainer, which first measures each band into an Insets
 * field (rcaMargin, oaMargin, rcSbarMargin, axisMargin, sbMargin) and then derives cellSize from
 * the space left. It then places cells, shared item margins, headers, axes, annotations, titles,
 * footnotes, legend and scroll bars, in that order. Row and column meta objects hold per-row and
 * per-column headers, axes, scroll bars and the margins that aligned cell items share.
 * invalidateLayout resets those margins before every pass. Most loops walk only the scrolled
 * window given by startRow, startColumn, visibleRows and visibleColumns, and preDraw and postDraw
 * paint from the bounds the last pass left.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Layout manager that arranges the items of a trellis plot in a grid together
 * with headers, axes, annotations, titles, footnotes, a global legend and scroll bars.
 */
public class TrellisLayout implements TrellisConstants, LayoutManager2 {
  /** horizontal gap between grid cells */
  protected int gridHGap;

  /** vertical gap between grid cells */
  protected int gridVGap;

  /** titles */
  protected ArrayList titles = new ArrayList();

  /** footnotes */
  protected ArrayList footnotes = new ArrayList();

  /** global legend */
  protected JComponent globalLegend = null;

  /** global legend position */
  protected String globalLegendPosition = "bottom";

  /** trellis grid cells organized by row and column */
  protected ArrayList cells;

  /** row and column margin information */
  protected ArrayList rowMetaData;
  /**
   * One meta object per grid column, kept as long as each inner list of cells by addColumn and
   * removeColumn; getGridColumns returns its size, and rowMetaData plays the same role for rows.
   */
  protected ArrayList columnMetaData;

  /** axis label position and label */
  protected int rowAxisLabelPosition = 0;
  /**
   * calcAxisMargin compares the row label positions with the literals 1 (labels stacked above the
   * first row) and 3 (below the last row), and the column label positions with 2 (left of the
   * first column) and 4 (right of the last column).
   */
  protected int row2AxisLabelPosition = 0;
  protected int columnAxisLabelPosition = 0;
  protected int column2AxisLabelPosition = 0;
  /**
   * The row axis labels are arrays whose entries are stacked vertically at the top or bottom of
   * the row axis strip; each column axis label is a single component placed beside the first or
   * last column axis.
   */
  protected Component[] rowAxisLabel = null;
  protected Component[] row2AxisLabel = null;
  protected Component columnAxisLabel = null;
  protected Component column2AxisLabel = null;

  /** header label position and label */
  protected int rowHeaderLabelPosition = 1;
  /**
   * Row header labels go above the grid when rowHeaderLabelPosition is 1 and below it when 3;
   * column header labels go left of the first column when 2 and right of the last when 4, and
   * adjustTrellisInsets reserves room on the matching side.
   */
  protected int colHeaderLabelPosition = 2;
  /**
   * Caption components for the four header strips: rowHeaderLabel for the left row headers,
   * row2HeaderLabel for the right ones, columnHeaderLabel for the top column headers and
   * column2HeaderLabel for the bottom ones. Their sizes take part in the header band widths of
   * calcRowColHeaderMargin.
   */
  protected Component rowHeaderLabel = null;
  protected Component row2HeaderLabel = null;
  protected Component columnHeaderLabel = null;
  protected Component column2HeaderLabel = null;

  /** row compound header and OLAP header */
  protected CompoundHeader rowCompoundHeader;
  /**
   * When either compound header exists and no OLAP header does, the header bands are measured and
   * placed level by level from these objects instead of from the per-row and per-column headers
   * held in the meta lists.
   */
  protected CompoundHeader columnCompoundHeader;
  /**
   * OLAP headers take precedence over compound headers in every measuring, layout and drawing
   * method; each one holds a tree of header nodes whose user objects are the components to place.
   */
  protected OLAPHeader rowOLAPHeader;
  protected OLAPHeader columnOLAPHeader;

  /** grid axis count */
  protected int gridAxisCount;

  /** annotation */
  protected ArrayList tAnnotation;
  /**
   * When a flag is true, the annotations on its side are stretched across the whole grid span.
   * When false, they keep their preferred size, capped to the span, and are centred on it.
   */
  protected boolean tSpaceFilled = true;
  protected ArrayList bAnnotation;
  protected boolean bSpaceFilled = true;
  protected ArrayList lAnnotation;
  protected boolean lSpaceFilled = true;
  protected ArrayList rAnnotation;
  protected boolean rSpaceFilled = true;

  /** scroll bars */
  protected JScrollBar vsbar;
  /**
   * Whole-grid scroll bars, used only while the grid is uniform; the add methods accept only a bar
   * of the matching orientation and ignore null.
   */
  protected JScrollBar hsbar;

  /** trellis size and insets */
  protected Dimension trellisSize;
  /**
   * Container size read at the start of each pass; every band position is measured from its edges.
   */
  protected Insets trellisInsets;
  /**
   * Copy of the container insets taken before calcGlobalLegendMargins, adjustTrellisInsets and
   * calcCellSize grow trellisInsets; titles, footnotes and side legends are positioned from this
   * copy so they stay at the container's own edges.
   */
  protected Insets initialTrellisInsets;

  /** heights of title and footnote */
  protected int titleHeight;
  /**
   * Both totals include the title-footnote spacing and gaps and, when the global legend sits at
   * top or bottom, the legend's height plus globalLegendSpacing.
   */
  protected int footnoteHeight;

  /** scrollbar margin */
  protected Insets sbMargin;

  /** row and column header and annotation margin */
  protected Insets rcaMargin;
  /**
   * Band taken by the grid border annotations; it lies between the header band (rcaMargin) and the
   * per-row and per-column scroll bar band (rcSbarMargin).
   */
  protected Insets oaMargin;

  /** row and column scrollbar margin */
  protected Insets rcSbarMargin;

  /** axes margin */
  protected Insets axisMargin;

  /** cell header */
  protected int maxCellHeaderHeight;
  /**
   * Height of each cell header level, being the tallest visible header at that level across all
   * cells; maxCellHeaderHeight is their sum and is reserved at the top of every cell.
   */
  protected int[] cellHeaderHeights;

  /** over all cell size */
  protected Dimension cellSize;

  /** the first row and column of visible cells */
  protected int startRow;
  /**
   * startRow and startColumn are the first shown row and column of the scrolled window, and
   * visibleRows and visibleColumns count the shown ones; rowWeight and columnWeight are indexed
   * relative to the window start.
   */
  protected int startColumn;
  protected int visibleRows;
  protected int visibleColumns;

  /** weights at row and column levels */
  protected double[] userRowWeight;
  /**
   * Per-row sizing weights held as strings, each either a number or PREFERRED in any case; while
   * set, the grid counts as non-uniform and computeRowWeights turns them into rowWeight once the
   * cell size is known.
   */
  protected String[] rowWeights = null;
  protected double[] userColumnWeight;
  protected String[] columnWeights = null;
  /**
   * Effective weights used by every placement loop, fractions that add up to 1. verifyWeights sets
   * each one either to the user array itself or to equal shares.
   */
  protected double[] rowWeight;
  protected double[] columnWeight;

  /** general layout properties */
  protected boolean uniformGrid = true;
  /**
   * Cleared by verifyWeights when a weight differs from an equal share or string weights are
   * present; scrolling, the whole-grid scroll bars and the minimum cell size check apply only
   * while it is true.
   */
  protected boolean cellHeadersAligned = false;
  /**
   * When 0, external axes are shifted onto the outer margins of the first or last visible cells so
   * they touch the plot areas; other values leave them at the cell edges.
   */
  protected int externalAxesAlignment = 0;
  /**
   * When true, headers outside the first and last non-empty row or column are hidden, axes attach
   * to the nearest non-empty cell, and annotations and legends are shifted past empty leading and
   * trailing cells.
   */
  protected boolean skipEmptyCells = false;

  /** scrollbar corner button and its position */
  protected Component cornerButton;
  /**
   * Corner code: 0 for top-left, 1 for top-right, 3 for bottom-left and 4 for bottom-right, as
   * read by calcRowColScrollBarMargin and layoutRowColScrollBar.
   */
  protected int buttonPosition;

  /** initialize axis bounds */
  private boolean initAxisBounds = true;

  /** minimum cell size */
  protected Dimension minCellSize = null;

  /** spacing between title and footnote if both exist */
  public static int titleFootnoteSpacing = 5;

  /** space between two titles or footnotes */
  public static int interTitleFootnoteGap = 5;

  /**
   * Gap between the global legend and the grid, added to the band that calcGlobalLegendMargins
   * grows for the legend.
   */
  private int globalLegendSpacing = 5;

  /**
   * Height-to-width ratio of the plot area below the cell headers, enforced by calcCellSize only
   * when it is positive; the default of -1 leaves cells free.
   */
  double cellAspectRatio = -1.0;

  /** hidden components */
  private ArrayList hiddenComponents = new ArrayList();

  /**
   * Running maxima of header label sizes, raised by the header margin methods and read by
   * adjustTrellisInsets to make sure the labels fit beside the grid.
   */
  private int maxRowLabelHeight = 0;
  private int maxColLabelWidth = 0;

  /**
   * When set, a row or column header shrinks to the plot area of its cells, but only if every
   * visible item in that row or column has aligned margins.
   */
  private boolean rowHeadersAligned = true;
  private boolean colHeadersAligned = true;

  /**
   * Only the colour of these attributes is used, for the grid lines and header separator lines
   * drawn in postDraw.
   */
  private LineAttrs gridAttrs = new LineAttrs();
  private FillAttrs headerAttrs = new FillAttrs();

  /** axis label padding */
  private Insets axisLabelPadding = new Insets(0, 0, 0, 0);

  /** automatic row axis label alignment */
  private boolean autoRowAxisLabelAlignment = false;

  /** maximum column axis height as percentage */
  private double columnAxisHeightPercentage = Double.NaN;
  /**
   * Fractions of the container size used by allocateGridAxisSize to cap axis sizes; NaN means
   * unset, so row axes fall back to a default share and column axes are not capped.
   */
  private double rowAxisWidthPercentage = Double.NaN;
  private double row2AxisWidthPercentage = Double.NaN;

  /**
   * Largest grid label margin per side over the visible aligned items, computed each pass; it
   * widens axisMargin and sizes the grid label components in layoutGridAxis.
   */
  private Insets gridLabelMargin;

  /**
   * Plot being laid out, cached by layoutTrellisContainer for the duration of a pass.
   */
  private TrellisPlot trellis;


  /**
   * Creates a trellis layout with a 1 by 1 grid, no grid (row or column) gaps.
   */
  public TrellisLayout() {
    this(1, 1, 0, 0);
  }

  /**
   * Creates a trellis layout with the given number of rows and columns. No grid(row or column) gap is set.
   * @param rows the number of rows
   * @param cols the number of columns
   */
  public TrellisLayout(int rows, int cols) {
    this(rows, cols, 0, 0);
  }

  /**
   * Creates a trellis layout with the given number of rows and columns.
   * @param rows the number of rows
   * @param cols the number of columns
   * @param hgap the horizontal gap between columns
   * @param vgap the vertical gap between rows
   */
  public TrellisLayout(int rows, int cols, int hgap, int vgap) {
    // Negative sizes and gaps are rejected; zero rows or columns are allowed and give an empty
    // grid.
    if (rows < 0)
      throw new IllegalArgumentException("invalid rows "+rows);
    if (cols < 0)
      throw new IllegalArgumentException("invalid columns "+cols);
    if (hgap < 0)
      throw new IllegalArgumentException("invalid hgap "+hgap);
    if (vgap < 0)
      throw new IllegalArgumentException("invalid vgap "+vgap);

    this.gridHGap = hgap;
    this.gridVGap = vgap;

    // The meta lists and cell lists must exist before setSize, which grows them to the requested
    // size through addColumn and addRow.
    rowMetaData = new ArrayList();
    columnMetaData = new ArrayList();
    cells = new ArrayList();
    setSize(rows, cols);
    gridAxisCount = 0;
  }

  /**
   * Returns the number of grid rows.
   * @return the number of grid rows.
   */
  public int getGridRows(){
    return rowMetaData.size();
  }

  /**
   * Sets the number of grid rows.
   * @param rows the number of grid rows
   */
  public void setGridRows(int rows){
    if (rows < 0)
      throw new IllegalArgumentException("invalid rows "+rows);

    setSize(rows, getGridColumns());
  }

  /**
   * Returns the number of grid columns.
   * @return the number of grid columns
   */
  public int getGridColumns(){
    return columnMetaData.size();
  }

  /**
   * Sets the number of grid colums.
   * @param cols the number of grid columns
   */
  public void setGridColumns(int cols){
    if (cols < 0)
      throw new IllegalArgumentException("invalid columns "+cols);

    setSize(getGridRows(), cols);
  }

  /**
   * Sets the number of grid rows and columns.
   * @param rows the number of grid rows
   * @param cols the number of grid columns
   */
  public void setSize(int rows, int cols){
    // Rebuilds the grid by removing or appending whole columns and rows at the end, keeping cells
    // of the surviving indices.
    int oldRows = getGridRows();
    int oldCols = getGridColumns();
    if (rows != oldRows || cols != oldCols) {
      // Columns are removed from the highest index down, so the indices still to be removed stay
      // valid as the lists shrink.
      for(int c = oldCols-1; c >= cols; c--)
        removeColumn(c);

      // Columns are changed before rows so addRow, which fills a new row with getGridColumns
      // cells, already sees the new column count. For example, going from 2x2 to 3x4 first widens
      // both existing rows to 4 cells and then appends a third row of 4.
      for(int c = oldCols; c < cols; c++)
        addColumn(c);

      for(int r = oldRows-1; r >= rows; r--)
        removeRow(r);

      for(int r = oldRows; r < rows; r++)
        addRow(r);

      // Any real resize discards the scrolled position and shows the whole grid until the next
      // calcVisibleGrid.
      startRow = 0;
      startColumn = 0;
      visibleRows = rows;
      visibleColumns = cols;
    }
  }



  /**
   * Returns the grid vertical gap.
   * @return the grid vertical gap
   */
  public int getGridVGap() {
    return gridVGap;
  }

  /**
   * Sets the grid vertical gap.
   * @param vgap the grid vertical gap
   */
  public void setGridVGap(int vgap) {
    gridVGap = vgap;
  }

  /**
   * Returns the grid horizontal gap.
   * @return the grid horizontal gap
   */
  public int getGridHGap() {
    return gridHGap;
  }

  /**
   * Sets the grid horizontal gap.
   * @param hgap the grid horizontal gap
   */
  public void setGridHGap(int hgap) {
    gridHGap = hgap;
  }

  /**
   * Returns row weights for row sizes.
   * @return the row weights
   */
  public double[] getRowWeights(){
    return userRowWeight;
  }

  /**
   * Sets row weights for row sizes.
   * @param weight the row weights
   */
  public void setRowWeights(double[] weight) {
    userRowWeight = weight;
  }

  /**
   * Returns column weights for column sizes.
   * @return the column weights
   */
  public double[] getColumnWeights(){
    return userColumnWeight;
  }

  /**
   * Sets column weights for column sizes.
   * @param weight the column weights
   */
  public void setColumnWeights(double[] weight) {
    userColumnWeight = weight;
  }

  /**
   * Returns <code>true</code> if row headers are aligned.
   * @return <code>true</code> if row headers are aligned
   */
  public boolean isRowHeadersAligned() {
    return rowHeadersAligned;
  }

  /**
   * Sets if row headers are aligned.
   * @param b <code>true</code> to align row headers
   */
  public void setRowHeadersAligned(boolean b) {
    this.rowHeadersAligned = b;
  }

  /**
   * Returns <code>true</code> if column headers are aligned.
   * @return <code>true</code> if column headers are aligned
   */
  public boolean isColumnHeadersAligned() {
    return colHeadersAligned;
  }

  /**
   * Sets if column headers are aligned.
   * @param b <code>true</code> to align column headers
   */
  public void setColumnHeadersAligned(boolean b) {
    this.colHeadersAligned = b;
  }

  /**
   * Returns <code>true</code> if cell headers are aligned.
   * @return <code>true</code> if cell headers are aligned
   */
  public boolean isCellHeadersAligned(){
    return cellHeadersAligned;
  }

  /**
   * Sets if cell headers are aligned.
   * @param b <code>true</code> if to align cell headers
   */
  public void setCellHeadersAligned(boolean b){
    cellHeadersAligned = b;
  }

  /**
   * Returns the entire grid axes alignment.
   * @return the entire grid axes alignment
   */
  public int getExternalAxesAlignment(){
    return externalAxesAlignment;
  }

  /**
   * Sets the entire grid axes alignment.
   * @param alignment the entire grid axes alignment
   */
  public void setExternalAxesAlignment(int alignment){
    externalAxesAlignment = alignment;
  }

  /**
   * Returns <code>true</code> if empty cells are skipped.
   * @return <code>true</code> if empty cells are skipped
   */
   public boolean isEmptyCellsSkipped(){
     return skipEmptyCells;
   }

  /**
   * Sets if empty cells are skipped.
   * @param b <code>true</code> to skip empty cells
   */
   public void setEmptyCellsSkipped(boolean b){
     skipEmptyCells = b;
   }

  /**
   * Returns the aspect ratio of uniformly sized grid cells.
   * @return the aspect ratio of uniformly sized grid cells
   */
   public double getCellAspectRatio(){
     return cellAspectRatio;
   }

  /**
   * Sets the aspect ratio of uniformly sized grid cells.
   * @param aspect the aspect ratio of uniformly sized grid cells
   */
   public void setCellAspectRatio(double aspect){
     cellAspectRatio = aspect;
   }

  /**
   * Returns <code>true</code> if default preferred sizes of annotations
   * are used.
   * @return <code>true</code> if default preferred sizes of annotations are used
   */
  public boolean isAnnotationPreferredSizeUsed(){
    // Reads true only when all four sides use preferred sizes; a mix set through
    // setGridAnnotationFilled reads as false.
    return !tSpaceFilled && !bSpaceFilled && !lSpaceFilled && !rSpaceFilled;
  }

  /**
   * Sets if default preferred sizes of annotations are used.
   * @param b <code>true</code> if default preferred sizes of annotations are used
   */
  public void setAnnotationPreferredSizeUsed(boolean b){
    // Applies one setting to all four sides at once; per-side control goes through
    // setGridAnnotationFilled.
    tSpaceFilled = !b;
    bSpaceFilled = !b;
    lSpaceFilled = !b;
    rSpaceFilled = !b;
  }


  /**
   * @param c the component to be added
   * @param obj the custraint object
   */
  public void addLayoutComponent(Component c, Object obj){
  }

  /**
   * Returns the alignment along the x-axis (horizontal axis).
   * @param parent the target container
   * @return the alignment along the x-axis
   */
  public float getLayoutAlignmentX(Container parent) {
    return 0.0f;
  }

  /**
   * Returns the alignment along the y-axis (vertical axis).
   * @param parent the target container
   * @return the alignment along the y-axis
   */
  public float getLayoutAlignmentY(Container parent) {
    return 0.0f;
  }

  /**
   * Invalidates the layout, indicating that if the layout manager
   * has cached information it should be discaded.
   * @param parent the target container
   */
  public void invalidateLayout(Container parent) {
    // Each row and column meta gets resetMargins before the next pass, because calcItemIOMargin,
    // calcAxisIMargin and updateItemIOMargin only raise those margins with Math.max and would
    // otherwise start from the values of earlier passes.
    int i;
    for (i=0; i < getGridRows(); i++)
      getRowMeta(i).resetMargins();

    for (i=0; i < getGridColumns(); i++)
      getColumnMeta(i).resetMargins();

    // Lets the next pass run initAxisBounds again.
    initAxisBounds = true;
  }

  /**
   * Returns the maximum dimensions.
   * @param parent the target container
   */
  public Dimension maximumLayoutSize(Container parent) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /**
   * @param name the component name
   * @param comp the component to add to the layout
   */
  public void addLayoutComponent(String name, Component comp){
  }

  /**
   * @param parent the target container
   */
  public void layoutContainer(Container parent){
    // Runs layoutTrellisContainer up to three times. A later pass is needed because placing items
    // can raise the plot's marginChanged flag, and the plot is registered as margin listener of
    // each aligned item in layoutCell.
    TrellisPlot trellis = (TrellisPlot)parent;
    if(trellis.isLayoutDisabled())
      return;

    invalidateLayout(parent);
    // inLayout and finalLayout are published on the plot for the duration of the passes, and
    // marginChanged is cleared so only changes raised during this pass count.
    trellis.inLayout = true;
    trellis.finalLayout = false;
    trellis.marginChanged = false;
    layoutTrellisContainer(parent);
    // A second pass starts from freshly reset margins; if the margins change yet again, a third
    // pass marked with finalLayout runs and its result is kept whatever it raises.
    if(trellis.marginChanged){
      trellis.marginChanged=false;
      invalidateLayout(parent);
      layoutTrellisContainer(parent);

      // If the margin has changed again,
      // then it is not likely to settle.
      // Therefore do one final layout process.
      if(trellis.marginChanged){
        trellis.finalLayout = true;

        invalidateLayout(parent);
        layoutTrellisContainer(parent);
      }
    }
    trellis.inLayout = false;
  }

  /**
   * @param parent the target container
   */
  public void layoutTrellisContainer(Container parent){
    // Performs one complete pass; the order of steps matters because each step reads fields
    // written by earlier ones.
    trellis = (TrellisPlot)parent;
    if (trellis.isLayoutDisabled())
      return;

    // Runs before the tree lock and before calcVisibleGrid, so it caps axis sizes using the window
    // (startRow, visibleRows, visibleColumns) left by the previous pass.
    allocateGridAxisSize(parent);
    // Components hidden by an earlier pass whose cells were below minCellSize are shown again, so
    // they are measured normally; if the cells are still too small they are hidden again below.
    showHiddenComponents();
    synchronized (parent.getTreeLock()) {
      // trellisInsets is grown later by the legend, label and rounding adjustments;
      // initialTrellisInsets keeps the untouched values.
      trellisInsets = trellis.getInsets();

      // copy trellisInsets
      initialTrellisInsets = new Insets(trellisInsets.top, trellisInsets.left,
                                        trellisInsets.bottom, trellisInsets.right);
      trellisSize = trellis.getSize();

      // Weights must be settled before anything indexes rowWeight or columnWeight, such as
      // initAxisBounds and layoutCell, and this call may also clear uniformGrid.
      verifyWeights();
      if (!uniformGrid) {
        // A non-uniform grid cannot scroll, so its whole extent is always visible.
        startRow = 0;
        startColumn = 0;
        visibleRows = getGridRows();
        visibleColumns = getGridColumns();
      }

      // titles and footnotes
      titleHeight = getTotalTitleHeight();
      footnoteHeight = getTotalFootnoteHeight();

      // global legend margin
      calcGlobalLegendMargins();

      // header and annotation
      rcaMargin = calcRowColHeaderMargin(false);
      oaMargin = calcGridBorderAnnotationMargin(false);

      rcSbarMargin = calcRowColScrollBarMargin(false);

      // cell header
      maxCellHeaderHeight = calcCellHeaderHeight(false);

      // axis
      if (initAxisBounds)
        initAxisBounds(trellis);

      // Each side of the axis band must be at least as deep as the grid labels of the visible
      // aligned items on that side.
      axisMargin = calcAxisMargin(trellis);
      gridLabelMargin = calcGridLabelMargin();

      axisMargin.left   = Math.max(axisMargin.left,   gridLabelMargin.left);
      axisMargin.right  = Math.max(axisMargin.right,  gridLabelMargin.right);
      axisMargin.top    = Math.max(axisMargin.top,    gridLabelMargin.top);
      axisMargin.bottom = Math.max(axisMargin.bottom, gridLabelMargin.bottom);

      // adjust trellis insets
      adjustTrellisInsets();

      // compute visible rows and columns
      calcVisibleGrid(trellis);
      initScrollBars(trellis);

      sbMargin = calcScrollBarMargin(false);

      // compute cell size
      cellSize = calcCellSize();

      // do not display the trellis if the cell size is smaller than minCellSize
      if (uniformGrid && minCellSize != null){
        if (cellSize.width < minCellSize.width) {
          System.out.println("Cell width "+ cellSize.width +
                             " is smaller than the minimum cell width "+
                             minCellSize.width +
                             ". All contents are removed from the layout.");
          hideComponents(parent);
          return;
        }
        if (cellSize.height < minCellSize.height) {
          System.out.println("Cell height "+ cellSize.height +
                             " is smaller than the minimum cell height "+
                             minCellSize.height +
                             ". All contents are removed from the layout.");
          hideComponents(parent);
          return;
        }
      }
      // String weights are converted only now because they need the final cell size.
      hideInvisibleComponents(trellis);
      computeRowWeights();
      computeColumnWeights();

      // layout cells
      layoutCell(trellis);

      // item io margin
      calcItemIOMargin();

      // axis io margin
      calcAxisIMargin();

      // layout item io margin
      layoutItemIOMargin();

      // update grid cell item's alignment
      updateItemIOMargin();

      // layout row/column headers
      layoutRowColHeader();

      // layout cell header (cells should be layout first)
      if (cellHeadersAligned)
        layoutCellHeader();

      // adjust cell layout
      adjustCellLayout();

      // layout row/column axis
      layoutGridAxis(trellis);

      // layout row and column scrollbars
      layoutRowColScrollBar();

      // layout annotations
      layoutGridBorderAnnotation();

      // adjust cell item inner margin before setting title, footnote
      adjustItemIOMargin();

      // now do the remaining: title, footnote, legend and scrollbars
      layoutTitle();
      layoutFootnote();
      layoutGlobalLegend(); // global legend layout must be after positioning the plot items
      layoutScrollBar();
    }
  }

  /**
   * @param parent the target container
   */
  public Dimension minimumLayoutSize(Container parent){
    // Estimates the size from minimum sizes of the bands and the largest minimum item size;
    // titleHeight and footnoteHeight are those cached by the last pass, and 0 before the first.
    synchronized (parent.getTreeLock()) {
      TrellisPlot trellis = (TrellisPlot)parent;

      Insets pi = trellis.getInsets();
      pi.top += titleHeight;
      pi.bottom += footnoteHeight;

      // this is too rough becasue it does not consider the cells at 4 corners
      Insets i1 = calcRowColHeaderMargin(true);

      Insets i2 = calcGridBorderAnnotationMargin(true);
      Insets i3 = calcAxisMargin(trellis);
      Insets i4 = calcRowColScrollBarMargin(true);
      int sh = calcCellHeaderHeight(true);
      // Every cell is sized as the widest and tallest minimum item anywhere in the grid. For
      // example, 3 columns with a widest item of 100 and a gap of 5 need 3*100 + 2*5 = 310 pixels
      // plus the margins.
      int w = 0;
      int h = 0;
      for(int i = 0; i < getGridRows(); i++){
        for(int j = 0; j < getGridColumns(); j++){
          Component comp = getCell(i, j).getItem();
          if (comp != null) {
            Dimension d = comp.getMinimumSize();
            if (w < d.width){
              w = d.width;
            }
            if (h < d.height){
              h = d.height;
            }
          }
        }
      }
      // Each row also reserves the full cell header height, so its height term is rows times (h +
      // sh) plus the gaps.
      return new Dimension(pi.left + pi.right +
                           i1.left + i1.right +
                           i2.left + i2.right +
                           i3.left + i3.right +
                           i4.left + i4.right + getGridColumns() * w +  (getGridColumns()-1) * gridHGap,
                           pi.top + pi.bottom +
                           i1.top + i1.bottom +
                           i2.top + i2.bottom +
                           i3.top + i3.bottom +
                           i4.top + i4.bottom + getGridRows() * (h+sh) + (getGridRows()-1) * gridVGap);
    }
  }

  /**
   * @param parent the target container
   */
  public Dimension preferredLayoutSize(Container parent){
    // Same estimate as minimumLayoutSize but from preferred sizes. For example, 2 rows with a
    // tallest item of 120, cell headers of 20 and a gap of 5 give 2*140 + 5 = 285 pixels plus the
    // bands.
    synchronized (parent.getTreeLock()) {
      TrellisPlot trellis = (TrellisPlot)parent;

      Insets pi = trellis.getInsets();
      pi.top += titleHeight;
      pi.bottom += footnoteHeight;

      // this is too rough becasue it does not consider the cells at 4 corners
      Insets i1 = calcRowColHeaderMargin(false);
      Insets i2 = calcGridBorderAnnotationMargin(false);
      Insets i3 = calcAxisMargin(trellis);
      Insets i4 = calcRowColScrollBarMargin(false);
      int sh = calcCellHeaderHeight(false);
      int w = 0;
      int h = 0;
      for(int i = 0; i < getGridRows(); i++){
        for(int j = 0; j < getGridColumns(); j++){
          Component comp = getCell(i, j).getItem();
          if (comp != null) {
            Dimension d = comp.getPreferredSize();
            if (w < d.width){
              w = d.width;
            }
            if (h < d.height){
              h = d.height;
            }
          }
        }
      }
      return new Dimension(pi.left + pi.right +
                           i1.left + i1.right +
                           i2.left + i2.right +
                           i3.left + i3.right +
                           i4.left + i4.right + getGridColumns() * w +  (getGridColumns()-1) * gridHGap,
                           pi.top + pi.bottom +
                           i1.top + i1.bottom +
                           i2.top + i2.bottom +
                           i3.top + i3.bottom +
                           i4.top + i4.bottom + getGridRows() * (h+sh) + (getGridRows()-1) * gridVGap);
    }
  }

  /**
   * @param comp the component to be removed
   */
  public void removeLayoutComponent(Component comp){
  }

////////////////////////////////////////////////////////////////////////
  /**
   * Resets the number of actual grid rows to be displayed.
   */
  public void resetVisibleRows(){
    // Shows every row from the top again; calcVisibleGrid recomputes the window on the next pass
    // when scrolling applies.
    startRow = 0;
    visibleRows = getGridRows();
  }

  /**
   * Resets the number of actual grid columns to be displayed.
   */
  public void resetVisibleColumns(){
    startColumn = 0;
    visibleColumns = getGridColumns();
  }

  /**
   * Inserts a new row at the given position.
   * @param row the position to insert a new row
   */
  protected void addRow(int row){
    // The new row gets one empty cell per current column, so every inner list stays as long as
    // columnMetaData.
    rowMetaData.add(row, new TrellisGridRowMeta());

    // create cells
    ArrayList rowVector = new ArrayList();
    cells.add(row, rowVector);
    for(int c = 0; c < getGridColumns(); c++)
      rowVector.add(new TrellisGridCell());
  }

  /**
   * Removes the row at the given position.
   * @param row the position to remove a row
   */
  public void removeRow(int row){
    rowMetaData.remove(row);
    cells.remove(row);
  }

  /**
   * Inserts a new column at the given position.
   * @param col the position to insert a new column
   */
  protected void addColumn(int col){
    // Inserts a new cell at the same index in every existing row, keeping the grid rectangular.
    columnMetaData.add(col, new TrellisGridColumnMeta());
    for(int r = 0; r < getGridRows(); r++){
      ArrayList rowVector = (ArrayList)cells.get(r);
      rowVector.add(col, new TrellisGridCell());
    }
  }

  /**
   * Removes the column at the given position.
   * @param col the position to remove a column
   */
  public void removeColumn(int col){
    // Drops the column's cell from every row, so no row keeps a stale entry at that index.
    columnMetaData.remove(col);
    for(int r = 0; r < getGridRows(); r++){
      ArrayList rowVector = (ArrayList)cells.get(r);
      rowVector.remove(col);
    }
  }

  /**
   * Returns the meta information related to the given row.
   * @param row the row index
   * @return the meta information related to the given row
   */
  protected TrellisGridRowMeta getRowMeta(int row){
    return (TrellisGridRowMeta)rowMetaData.get(row);
  }

  /**
   * Returns the meta information related to the given column.
   * @param col the column index
   * @return the meta information related to the given column
   */
  protected TrellisGridColumnMeta getColumnMeta(int col){
    return (TrellisGridColumnMeta)columnMetaData.get(col);
  }

  /**
   * Returns the outer margin information at the given row.
   * @param row the row index
   * @return the outer margin information at the given row
   */
  protected Insets getRowOM(int row){
    return getRowMeta(row).getOuterMargin();
  }

  /**
   * Returns the inner margin information at the given row.
   * @param row the row index
   * @return the inner margin information at the given row
   */
  protected Insets getRowIM(int row){
    return getRowMeta(row).getInnerMargin();
  }

  /**
   * Returns the inner margin 2 information at the given row.
   * @param row the row index
   * @return the inner margin 2 information at the given row
   */
  protected Insets getRowIM2(int row){
    return getRowMeta(row).getInnerMargin2();
  }

  /**
   * Returns the outer margin information at the given column.
   * @param col the column index
   * @return the outer margin information at the given column
   */
  protected Insets getColOM(int col){
    return getColumnMeta(col).getOuterMargin();
  }

  /**
   * Returns the inner margin information at the given column.
   * @param col the column index
   * @return the inner margin information at the given column
   */
  protected Insets getColIM(int col){
    return getColumnMeta(col).getInnerMargin();
  }

  /**
   * Returns the inner margin 2 information at the given column.
   * @param col the column index
   * @return the inner margin 2 information at the given column
   */
  protected Insets getColIM2(int col){
    return getColumnMeta(col).getInnerMargin2();
  }

  /**
   * Returns the grid cell at the given row and column.
   * @param row the row index
   * @param col the column index
   * @return the grid cell at the given row and column
   */
  public TrellisGridCell getCell(int row, int col){
    // Cells are stored row-major: cells holds one list per row and each list one cell per column.
    ArrayList rowVector = (ArrayList)cells.get(row);
    return (TrellisGridCell)rowVector.get(col);
  }

  protected Component getRowHeader(int row){
    return getRowMeta(row).getHeader();
  }

  protected void addRowHeader(int row, Component comp){
    getRowMeta(row).addHeader(comp);
  }

  protected void removeRowHeader(int row){
    getRowMeta(row).removeHeader();
  }

  protected Component getRowHeader2(int row){
    return getRowMeta(row).getHeader2();
  }

  protected void addRowHeader2(int row, Component comp){
    getRowMeta(row).addHeader2(comp);
  }

  protected void removeRowHeader2(int row){
    getRowMeta(row).removeHeader2();
  }

  protected Component getColumnHeader(int col){
    return getColumnMeta(col).getHeader();
  }

  protected void addColumnHeader(int col, Component comp){
    getColumnMeta(col).addHeader(comp);
  }

  protected void removeColumnHeader(int col){
    getColumnMeta(col).removeHeader();
  }

  protected Component getColumnHeader2(int col){
    return getColumnMeta(col).getHeader2();
  }

  protected void addColumnHeader2(int col, Component comp){
    getColumnMeta(col).addHeader2(comp);
  }

  protected void removeColumnHeader2(int col){
    getColumnMeta(col).removeHeader2();
  }

  // axis positions: 1 top, 2 left, 3 bottom, 4 right
  protected Component getRowAxis(int row, boolean primary){
    // Row axes are held in the row meta at position 2 (left) for the primary axis and 4 (right)
    // for the secondary one.
    if(primary)
      return getRowMeta(row).getAxis(2);
    else
      return getRowMeta(row).getAxis(4);
  }

  protected void addRowAxis(int row, Component comp, boolean primary){
    if(primary)
      getRowMeta(row).addAxis(2, comp);
    else
      getRowMeta(row).addAxis(4, comp);
    // Any positive count switches calcAxisMargin, calcAxisIMargin and layoutGridAxis from the
    // per-cell axes to the row and column axes held in the meta lists.
    gridAxisCount++;
  }

  protected void removeRowAxis(int row, boolean primary){
    if(primary)
      getRowMeta(row).removeAxis(2);
    else
      getRowMeta(row).removeAxis(4);
    gridAxisCount--;
  }

  protected Component getColumnAxis(int col, boolean primary){
    // Column axes are held at position 3 (bottom) for the primary axis and 1 (top) for the
    // secondary one.
    if(primary)
      return getColumnMeta(col).getAxis(3);
    else
      return getColumnMeta(col).getAxis(1);
  }

  protected void addColumnAxis(int col, Component comp, boolean primary){
    if(primary)
      getColumnMeta(col).addAxis(3, comp);
    else
      getColumnMeta(col).addAxis(1, comp);
    gridAxisCount++;
  }

  protected void removeColumnAxis(int col, boolean primary){
    if(primary)
      getColumnMeta(col).removeAxis(3);
    else
      getColumnMeta(col).removeAxis(1);
    gridAxisCount--;
  }

  /**
   * Side codes are 1 top, 2 left, 3 bottom and 4 right; a side with no annotations yields null, as
   * does any other code.
   */
  protected ArrayList getGridBorderAnnotation(int position){
    switch(position){
    case 1:
      return tAnnotation;
    case 2:
      return lAnnotation;
    case 3:
      return bAnnotation;
    case 4:
      return rAnnotation;
    }
    return null;
  }

  protected void addGridBorderAnnotation(Component comp, int position){
    switch(position){
    case 1:
      // Each side's list is created on first use, so the layout methods test for null before
      // iterating.
      if(tAnnotation==null)
        tAnnotation = new ArrayList();
      tAnnotation.add(comp);
      break;
    case 2:
      if(lAnnotation==null)
        lAnnotation = new ArrayList();
      lAnnotation.add(comp);
      break;
    case 3:
      if(bAnnotation==null)
        bAnnotation = new ArrayList();
      bAnnotation.add(comp);
      break;
    case 4:
      if(rAnnotation==null)
        rAnnotation = new ArrayList();
      rAnnotation.add(comp);
      break;
    }
  }

  protected void removeGridBorderAnnotation(int position){
    switch(position){
    case 1:
      // Removing drops every annotation on that side at once; other codes change nothing.
      tAnnotation = null;
      break;
    case 2:
      lAnnotation = null;
      break;
    case 3:
      bAnnotation = null;
      break;
    case 4:
      rAnnotation = null;
      break;
    }
  }

  protected boolean isGridAnnotationFilled(int position){
    // Unknown side codes report filled, matching the default of every side.
    boolean filled = true;
    switch(position){
    case 1:
      filled = tSpaceFilled;
      break;
    case 2:
      filled = lSpaceFilled;
      break;
    case 3:
      filled = bSpaceFilled;
      break;
    case 4:
      filled = rSpaceFilled;
      break;
    }
    return filled;
  }

    protected void setGridAnnotationFilled(boolean filled, int position){
    	switch (position) {
    	case 1 : this.tSpaceFilled = filled ;break;
    	case 2 : this.lSpaceFilled = filled ;break;
    	case 3 : this.bSpaceFilled = filled ;break;
    	case 4 : this.rSpaceFilled = filled ;break;
		default : break;
    	}
    }

    protected void addTitle(Component comp){
        titles.add(comp);
    }

    protected void addTitle(Component comp, int position){
        // A position of -1 or one past the end appends; any other index inserts, shifting later
        // titles down the stack.
        if( position == -1 || position >= titles.size() )
            titles.add(comp);
        else{
            titles.add(position, comp);
        }
    }

    protected void removeTitle(Component comp){
        // The title is removed only when present; equality follows the component's equals.
        if( titles.contains(comp) )
            titles.remove(comp);
    }

    protected void addFootnote(Component comp){
        footnotes.add(comp);
    }

    protected void addFootnote(Component comp, int position){
        // Same insertion rule as addTitle: -1 or past the end appends, any other index inserts.
        if( position == -1 || position >= footnotes.size() )
            footnotes.add(comp);
        else{
            footnotes.add(position, comp);
        }
    }

    protected void removeFootnote(Component comp){
        if( footnotes.contains(comp) )
            footnotes.remove(comp);
    }

    protected void addGlobalLegend(javax.swing.JComponent comp, String position){
        // Only one global legend is kept and a new one replaces the old; any position other than
        // top, bottom and left is laid out on the right.
        globalLegend = comp;
        globalLegendPosition = position;
    }

    protected void removeGlobalLegend(javax.swing.JComponent comp){
        // Clears the legend only when the given component is the current one, compared by
        // identity.
        if( globalLegend == comp )
            globalLegend = null;
    }

    protected JScrollBar getRowScrollBar(){
        return vsbar;
    }

    protected void addRowScrollBar(JScrollBar sbar){
        // Null or a horizontal bar is ignored, leaving any previous vertical bar in place.
        if( sbar == null || sbar.getOrientation()!= JScrollBar.VERTICAL )
            return;
        vsbar = sbar;
    }

    protected void removeRowScrollBar(){
        vsbar = null;
    }

    protected JScrollBar getColumnScrollBar(){
        return hsbar;
    }

    protected void addColumnScrollBar(JScrollBar sbar){
        // Null or a vertical bar is ignored, leaving any previous horizontal bar in place.
        if( sbar == null || sbar.getOrientation()!= JScrollBar.HORIZONTAL )
            return;
        hsbar = sbar;
    }

    protected void removeColumnScrollBar(){
        hsbar = null;
    }

    protected boolean isScrollable(){
        // True when the window hides at least one row or column.
        return visibleRows < getGridRows() || visibleColumns < getGridColumns();
    }

    protected void setStartRow(int row){
        startRow = row;
    }

    protected void setStartColumn(int col){
        startColumn = col;
    }

    protected void scrollGrid(TrellisPlot trellis){
        // Needs a completed pass because it reuses that pass's cellSize, margins and insets;
        // before the first pass cellSize is null and nothing happens.
        if( cellSize == null )
            return;
        // Only the steps that depend on the window position run again: visibility, cell bounds,
        // item margins and axes. Headers, annotations and titles keep their bounds.
        hideInvisibleComponents(trellis);
        layoutCell(trellis);
        calcItemIOMargin();
        layoutItemIOMargin();
        layoutGridAxis(trellis);
    }

    public boolean isUseRowColAxes(){
        return gridAxisCount > 0;
    }

    protected int getTotalTitleHeight(){
        // Sums the preferred heights of visible titles only.
        int ht = 0;
        for(int i=0;i<titles.size();i++){
            Component c = (Component)titles.get(i);
            if( c.isVisible() ) 
                ht += c.getPreferredSize().height;
        }
        // The spacing and gaps depend on how many titles the list holds, visible or not. For
        // example, two visible titles of 20 and 14 give 34 + 5 + 5 = 44.
        if( titles.size() > 0 )
            ht += titleFootnoteSpacing;
        if( titles.size() > 1 )
            ht += (titles.size()-1)*interTitleFootnoteGap;
        return ht;
    }

    protected int getTotalFootnoteHeight(){
        // Same total as for titles, summed from the footnote list.
        int ht = 0;
        for(int i=0;i<footnotes.size();i++){
            Component c = (Component)footnotes.get(i);
            if( c.isVisible() ) 
                ht += c.getPreferredSize().height;
        }
        if( footnotes.size() > 0 )
            ht += titleFootnoteSpacing;
        if( footnotes.size() > 1 )
            ht += (footnotes.size()-1)*interTitleFootnoteGap;
        return ht;
    }

    protected void calcGlobalLegendMargins(){
        // A missing or hidden legend takes no room.
        if( globalLegend == null || !globalLegend.isVisible() )
            return;

        // Room is reserved by growing the band on the legend's side: top adds to titleHeight,
        // bottom to footnoteHeight, and left and right to the insets, each with
        // globalLegendSpacing; for example, a bottom legend 30 high adds 35.
        if (globalLegendPosition.equals("top")) { //$NON-NLS$
            titleHeight += globalLegend.getPreferredSize().height + globalLegendSpacing;
        } else if (globalLegendPosition.equals("bottom")) { //$NON-NLS$
            footnoteHeight += globalLegend.getPreferredSize().height + globalLegendSpacing;
        } else if (globalLegendPosition.equals("left")) { //$NON-NLS$
            trellisInsets.left += globalLegend.getPreferredSize().width + globalLegendSpacing;
        } else {
            trellisInsets.right += globalLegend.getPreferredSize().width + globalLegendSpacing;
        }
    }

    protected java.awt.Insets calcScrollBarMargin(boolean isMinSize){
        Insets i = new Insets(0,0,0,0);
		
        // Non-uniform grids never show the whole-grid scroll bars, so they get empty insets;
        // otherwise bottom is the horizontal bar's height and right the vertical bar's width, each
        // only when that bar is visible.
        if(!uniformGrid)
            return i;		

        if( hsbar != null && hsbar.isVisible() ) {
            if (isMinSize) {
                i.bottom = hsbar.getMinimumSize().height;
            }
            else {
                i.bottom = hsbar.getPreferredSize().height;
            }
        }

        if( vsbar != null && vsbar.isVisible() ) {
            if (isMinSize) {
                i.right = vsbar.getMinimumSize().width;
            }
            else {
                i.right = vsbar.getPreferredSize().width;
            }
        }

        return i;

    }

    protected Insets calcRowColHeaderMargin(boolean isMinSize){
        // OLAP headers take precedence over compound headers, which take precedence over the
        // per-row and per-column headers measured below.
        if( isOLAPHeaders() )
            return calcRowColOLAPHeaderMargin(isMinSize);

        if( isCompoundHeaders() )
            return calcRowColCompoundHeaderMargin(isMinSize);

        Insets i = new Insets(0,0,0,0);

        // Each side takes the widest or tallest of its caption label and its visible headers. The
        // labels' preferred heights and widths are recorded for adjustTrellisInsets even when
        // minimum sizes are measured.
        if ( rowHeaderLabel != null ) {
            if (isMinSize) {
                i.left = Math.max(i.left, rowHeaderLabel.getMinimumSize().width);
            }
            else {
                i.left = Math.max(i.left, rowHeaderLabel.getPreferredSize().width);
            }
            maxRowLabelHeight = Math.max(maxRowLabelHeight, rowHeaderLabel.getPreferredSize().height);
        }

        if ( row2HeaderLabel != null ) {
            if (isMinSize) {
                i.right = Math.max(i.right, row2HeaderLabel.getMinimumSize().width);
            }
            else  {
                i.right = Math.max(i.right, row2HeaderLabel.getPreferredSize().width);
            }
            maxRowLabelHeight = Math.max(maxRowLabelHeight, row2HeaderLabel.getPreferredSize().height);
        }

        int left = 0;
        int right = 0;
        // Scans every row, not only the visible window, so the band width is the same whatever the
        // scroll position.
        for(int r=0;r<getGridRows();r++)  {
            if( getRowHeader(r) != null && getRowHeader(r).isVisible() ){
                if (isMinSize) {
                    left = getRowHeader(r).getMinimumSize().width;
                }
                else  {
                    left = getRowHeader(r).getPreferredSize().width;
                }
                if( left > i.left )
                    i.left = left;
            }
            if( getRowHeader2(r) != null && getRowHeader2(r).isVisible() ){
                if (isMinSize) {
                    right = getRowHeader2(r).getMinimumSize().width;
                }
                else {
                    right = getRowHeader2(r).getPreferredSize().width;
                }
                if( right > i.right )
                    i.right = right;
            }
        }

        if ( columnHeaderLabel != null ) {
            if (isMinSize) {
                i.top = Math.max(i.top, columnHeaderLabel.getMinimumSize().height);
            }
            else {
                i.top = Math.max(i.top, columnHeaderLabel.getPreferredSize().height);
            }
            maxColLabelWidth = Math.max(maxColLabelWidth, columnHeaderLabel.getPreferredSize().width);
        }

        if ( column2HeaderLabel != null ) {
            if (isMinSize) {
                i.bottom = Math.max(i.bottom, column2HeaderLabel.getMinimumSize().height);
            }
            else {
                i.bottom = Math.max(i.bottom, column2HeaderLabel.getPreferredSize().height);
            }
            maxColLabelWidth = Math.max(maxColLabelWidth, column2HeaderLabel.getPreferredSize().width);
        }

        int top = 0;
        int bottom = 0;
        // Top and bottom bands take the tallest visible header of each column strip, again over
        // all columns.
        for(int c=0;c<getGridColumns();c++){
            if( getColumnHeader(c) != null && getColumnHeader(c).isVisible() ){
                if (isMinSize) {
                    top = getColumnHeader(c).getMinimumSize().height;
                }
                else {
                    top = getColumnHeader(c).getPreferredSize().height;
                }
                if( top > i.top )
                    i.top = top;
            }

            if( getColumnHeader2(c) != null && getColumnHeader2(c).isVisible() ){
                if (isMinSize) {
                    bottom = getColumnHeader2(c).getMinimumSize().height;
                }
                else {
                    bottom = getColumnHeader2(c).getPreferredSize().height;
                }
                if( bottom > i.bottom )
                    i.bottom = bottom;
            }
        }

        return i;
    }

    protected Insets calcRowColCompoundHeaderMargin(boolean isMinSize){
        Insets i = new Insets(0,0,0,0);

        // Levels sit side by side, so widths add up: left is the sum over levels of each level's
        // widest visible header, e.g. levels of 60 and 40 give 100. Each level's caption label
        // height is added to the top band, where layoutRowColCompoundHeader stacks them.
        for(int l=0;rowCompoundHeader != null && l<rowCompoundHeader.getLevels();l++){
            int num =  rowCompoundHeader.getHeader(l).getNumHeaders();
            int left = 0;
            for(int j=0;j<num;j++){
                Component comp = getRowCompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    left = Math.max(left, comp.getPreferredSize().width);
            }
            i.left += left;

            int right = 0;
            // The right band per level is the widest of its second caption label and its visible
            // right-side headers, and the label's height also feeds maxRowLabelHeight.
            if( rowCompoundHeader.getHeader(l).getLabel2() != null ){
                right = Math.max(right, rowCompoundHeader.getHeader(l).getLabel2().getPreferredSize().width);
                maxRowLabelHeight = Math.max(maxRowLabelHeight, rowCompoundHeader.getHeader(l).getLabel2().getPreferredSize().height);
            }
            num = rowCompoundHeader.getHeader(l).getNumHeaders2();
            for(int j=0;j<num;j++){
                Component comp = getRow2CompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    right = Math.max(right, comp.getPreferredSize().width);
            }
            i.right += right;

            if( rowCompoundHeader.getHeader(l).getLabel() != null )
                i.top += rowCompoundHeader.getHeader(l).getLabel().getPreferredSize().height;
        }

        // Column levels are stacked one above another, so their heights add up: each level
        // contributes its tallest caption label or visible header to the top band and the same for
        // the bottom band.
        for(int l=0;columnCompoundHeader != null &&  l<columnCompoundHeader.getLevels();l++){
            int num =  columnCompoundHeader.getHeader(l).getNumHeaders();
            int top = 0;
            if( columnCompoundHeader.getHeader(l).getLabel() != null ){
                top = Math.max(top, columnCompoundHeader.getHeader(l).getLabel().getPreferredSize().height);
                maxColLabelWidth = Math.max(maxColLabelWidth, columnCompoundHeader.getHeader(l).getLabel().getPreferredSize().width);
            }
            for(int j=0;j<num;j++){
                Component comp = getColumnCompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    top = Math.max(top, comp.getPreferredSize().height);
            }
            i.top += top;

            int bottom = 0;
            if( columnCompoundHeader.getHeader(l).getLabel2() != null ){
                bottom = columnCompoundHeader.getHeader(l).getLabel2().getPreferredSize().height;
                maxColLabelWidth = Math.max(maxColLabelWidth, columnCompoundHeader.getHeader(l).getLabel2().getPreferredSize().width);
            }
            num = columnCompoundHeader.getHeader(l).getNumHeaders2();
            for(int j=0;j<num;j++){
                Component comp = getColumn2CompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    bottom = Math.max(bottom, comp.getPreferredSize().height);
            }
            i.bottom += bottom;
        }

        return i;
    }

    protected java.awt.Insets calcRowColOLAPHeaderMargin(boolean isMinSize){
        Insets i = new Insets(0,0,0,0);

        // Only a column header that has a tree is measured. The per-level heights are stored on
        // the header for layoutRowColOLAPHeader, and the total goes to the bottom band, where the
        // column OLAP header is drawn.
        if( columnOLAPHeader != null && columnOLAPHeader.getMajor().getTree() != null ){
            OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
            DataTreeGroupNode tree = major.getTree();
            int levels = major.getLevels();
            int[] levelHeights = new int[levels];
            // Each level starts at its caption label's height and grows to the tallest node at
            // that level; nodes are put in a level by their getDepth value and the root node is
            // skipped.
            for( int k=0;k<levels;k++ ){
                Component c = major.getLabel(k);
                int h;
                if(isMinSize) {
                    h = c.getMinimumSize().height;
                }
                else {
                    h = c.getPreferredSize().height;
                }
                levelHeights[k] = h;
            }
            Enumeration eu = tree.breadthFirstEnumeration();
            while(eu.hasMoreElements()){
                DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
                if( n.isRoot() )
                    continue;
                int l = n.getDepth();
                Component c = (Component)n.getUserObject();
                int h;
                if(isMinSize) {
                    h = c.getMinimumSize().height;
                }
                else {
                    h = c.getPreferredSize().height;
                }
                levelHeights[l] = Math.max(levelHeights[l], h);
            }
            major.levelHeights = levelHeights;
            // The band is the sum of the level heights plus the title's height, e.g. levels of 20
            // and 18 with a title 16 high give 54.
            int height = 0;
            for( int k=0;k<levels;k++ ){
                height += levelHeights[k];
            }
            if( major.titleComponent != null ){
                Component c = major.titleComponent;
                int h;
                if(isMinSize) {
                    h = c.getMinimumSize().height;
                }
                else {
                    h = c.getPreferredSize().height;
                }
                height += h;
            }
            i.bottom = Math.max(i.bottom, height);
        }

        if( rowOLAPHeader != null && rowOLAPHeader.getMajor().getTree() != null ) {
            OLAPHeader.TreeHeader major = rowOLAPHeader.getMajor();
            DataTreeGroupNode tree = major.getTree();

            int levels = major.getLevels();
            int[] levelWidths = new int[levels];
            // The row level captions are stacked above the grid, so their heights add up into the
            // top band.
            int t = 0;
            for( int k=0;k<levels;k++ ){
                Component c = major.getLabel(k);
                t += (isMinSize ? c.getMinimumSize().height : c.getPreferredSize().height);
            }
            i.top = Math.max(i.top, t);

            // Level widths grow to the widest node at each getDepth level, skipping the root, and
            // are stored for the layout and drawing steps.
            Enumeration eu = tree.breadthFirstEnumeration();
            while( eu.hasMoreElements()){
                DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
                if( n.isRoot() )
                    continue;
                int l = n.getDepth();
                Component c = (Component)n.getUserObject();
                int w;
                if(isMinSize) {
                    w = c.getMinimumSize().width;
                }
                else {
                    w = c.getPreferredSize().width;
                }
                levelWidths[l] = Math.max(levelWidths[l],w);
            }
            major.levelWidths = levelWidths;
            // The left band is the sum of the level widths plus the title's width, since levels
            // and title sit side by side.
            int width = 0;
            for( int k=0;k<levels;k++ ){
                width += levelWidths[k];
            }
            if( major.titleComponent != null ){
                Component c = major.titleComponent;
                int w;
                if(isMinSize) {
                    w = c.getMinimumSize().width;
                }
                else {
                    w = c.getPreferredSize().width;
                }
                width += w;
            }
            i.left = Math.max(i.left, width);
        }
        
        return i;
    }

    protected void adjustTrellisInsets() {
        if (isOLAPHeaders()) {
            adjustOLAPTrellisInsets();
            return;
        }

        // The row header label sits above the grid when its position is 1 and below otherwise. If
        // the bands on that side are shallower than the tallest row label, the inset grows by the
        // difference; for example, a label 18 high over only an axis band of 10 adds 8.
        if ( rowHeaderLabelPosition == 1 ) {
            if ( rcaMargin.top + oaMargin.top + axisMargin.top < maxRowLabelHeight ) {
                trellisInsets.top += maxRowLabelHeight - rcaMargin.top - oaMargin.top - axisMargin.top;
            }
        } else {
            if ( rcaMargin.bottom + oaMargin.bottom + axisMargin.bottom < maxRowLabelHeight ) {
                trellisInsets.bottom += maxRowLabelHeight - rcaMargin.bottom - oaMargin.bottom - axisMargin.bottom;
            }
        }

        // The column header label sits left of the grid when its position is 2. There it must also
        // fit a column axis label placed on the left, so the wider of the two sets the required
        // width.
        if (colHeaderLabelPosition == 2) {
            int leftColLabelWidth = maxColLabelWidth;
            if( columnAxisLabel != null && columnAxisLabelPosition == 2 )
                leftColLabelWidth = Math.max(leftColLabelWidth, columnAxisLabel.getPreferredSize().width);
            if ( rcaMargin.left + oaMargin.left + axisMargin.left < leftColLabelWidth ) {
                trellisInsets.left += leftColLabelWidth - rcaMargin.left - oaMargin.left - axisMargin.left;
            }

            // When calcAxisMargin recorded more left padding than the header band width, the
            // header band width is taken back out of the left inset.
            if ( axisLabelPadding.left > rcaMargin.left ) {
                trellisInsets.left -= rcaMargin.left;
            }
        } else {
            // On the right side only the column header labels count, against the header,
            // annotation and axis bands on that side.
            if ( rcaMargin.right + oaMargin.right + axisMargin.right < maxColLabelWidth ) {
                trellisInsets.right += maxColLabelWidth - rcaMargin.right - oaMargin.right - axisMargin.right;
            }
        }
    }

    protected void adjustOLAPTrellisInsets() {
        // The column OLAP level captions sit beside the grid, so that side must be as wide as the
        // widest caption, or the column axis label plus the first column axis's left margin if
        // wider.
        if( columnOLAPHeader != null ){
            OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
            int w = 0;
            int levels = major.getLevels();
            for( int i=0;i<levels;i++ ){
                Component comp = major.getLabel(i);
                w = Math.max(w, comp.getPreferredSize().width);
            }
            if( columnAxisLabel != null ) {
                if(getColumnAxis(0, true) != null) {
                    GridAxisInterface ga = (GridAxisInterface)getColumnAxis(0, true);
                    java.awt.Insets pam = ga.getPreferredOuterMargin();
                    w = Math.max(w, columnAxisLabel.getPreferredSize().width+pam.left);
                } else {
                    w = Math.max(w, columnAxisLabel.getPreferredSize().width);
                }
            }

            // The captions go to the left band when colHeaderLabelPosition is 2 and to the right
            // band otherwise, and the inset on that side grows by any shortfall.
            if (colHeaderLabelPosition == 2) {
                if ( rcaMargin.left + oaMargin.left + axisMargin.left < w ) {
                    trellisInsets.left += w - rcaMargin.left - oaMargin.left - axisMargin.left;
                }
            } else {
                if ( rcaMargin.right + oaMargin.right + axisMargin.right < w ) {
                    trellisInsets.right += w - rcaMargin.right - oaMargin.right - axisMargin.right;
                }
            }
        }

        if( rowOLAPHeader != null ) {
        }
    }

    protected Insets calcGridBorderAnnotationMargin(boolean isMinSize){
        // Annotations on one side stack outward, so their heights (top and bottom) or widths (left
        // and right) add up; hidden ones take no room and a side without a list keeps 0.
        Insets i = new Insets(0,0,0,0);
        if( tAnnotation != null ){
            i.top = 0;
            for(int n=0;n<tAnnotation.size();n++){
                Component comp = (Component)tAnnotation.get(n);
                if( comp.isVisible() )
                    i.top += (isMinSize ? comp.getMinimumSize().height : comp.getPreferredSize().height);
            }
        }

        if( bAnnotation != null ){
            i.bottom = 0;
            for(int n=0;n<bAnnotation.size();n++){
                Component comp = (Component)bAnnotation.get(n);
                if( comp.isVisible() )
                    i.bottom += (isMinSize ? comp.getMinimumSize().height : comp.getPreferredSize().height);
            }
        }

        if( lAnnotation != null ){
            i.left = 0;
            for(int n=0;n<lAnnotation.size();n++){
                Component comp = (Component)lAnnotation.get(n);
                if( comp.isVisible())
                i.left += (isMinSize ? comp.getMinimumSize().width : comp.getPreferredSize().width);
            }
        }

        if( rAnnotation != null ){
            i.right = 0;
            for(int n=0;n<rAnnotation.size();n++){
                Component comp = (Component)rAnnotation.get( n );
                if( comp.isVisible() )
                    i.right += (isMinSize ? comp.getMinimumSize().width : comp.getPreferredSize().width);
            }
        }

        return i;
    }

    /*
        Sets initial bounds on the grid axes of the visible rows and columns
    */
    private void initAxisBounds(TrellisPlot trellis){
        Component axis;

        // Height left for the visible rows after every vertical band, the cell headers and the
        // gaps. The axis band itself is not yet known and is not subtracted.
        int height =
            trellisSize.height -
                       trellisInsets.top - trellisInsets.bottom -
                       titleHeight - footnoteHeight -
                       rcaMargin.top - rcaMargin.bottom -
                       oaMargin.top - oaMargin.bottom -
                       rcSbarMargin.top - rcSbarMargin.bottom -
                       visibleRows*maxCellHeaderHeight - (visibleRows-1)*gridVGap;

        int left = 0, right = 0;
        int h;

        for (int i = startRow; i < startRow + visibleRows; i++ ) {
            // Each row's share of that height, rounded to the nearest pixel, e.g. a weight of 0.5
            // of 300 gives 150.
            h = (int) (rowWeight[i-startRow]*height + 0.5);

            axis = getRowAxis(i, true ); //primary is true, i.e. left
            if ( axis != null ) {
                // Row axes that have no size yet get a provisional bound 200 wide and as tall as
                // the row before their preferred outer margin is read. The widest left and right
                // margins are then subtracted from the width available to the columns.
                if ( axis.getBounds().width == 0 || axis.getBounds().height==0 ) {
                    axis.setBounds( 0,0,200,h );
                }
                Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin();
                if ( left < pam.left ) left = pam.left;
            }

            axis = getRowAxis(i, false ); //primary is false, i.e. right
            if ( axis != null ) {
                if ( axis.getBounds().width == 0 || axis.getBounds().height==0 ) {
                    axis.setBounds( 0,0,200,h );
                }
                Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin();
                if ( right < pam.right ) right = pam.right;
            }
        }

        int width =
            trellisSize.width -
                       trellisInsets.left - trellisInsets.right -
                       rcaMargin.left - rcaMargin.right -
                       oaMargin.left - oaMargin.right -
                       rcSbarMargin.left - rcSbarMargin.right -
                       left - right - (visibleColumns-1)*gridHGap;

        int w;
		for (int i = startColumn; i < startColumn + visibleColumns; i++ ) {
            w = (int) (0.5+columnWeight[i-startColumn]*width);

            // Column axes always get the column's share of the width and a provisional height of
            // 200.
            axis = getColumnAxis(i, true ); //primary is true, i.e. bottom
            if ( axis != null ) {
                axis.setBounds( 0,0,w, 200 );
            }

            axis = getColumnAxis(i, false ); //primary is false, i.e. top
            if ( axis != null ) {
                axis.setBounds( 0,0,w, 200 );
            }
        }

        // Cleared so later passes keep the axes' own bounds until invalidateLayout requests this
        // again.
        initAxisBounds = false;
    }

    protected Insets calcAxisMargin (TrellisPlot trellis) {
        Insets ins = new Insets (0,0,0,0);
        Component axis;

        // With row and column axes the band comes from those axes; otherwise, in the final branch,
        // it comes from the axes held by the cells on the grid's outer edge.
        if ( gridAxisCount > 0 ) {
            // Left and right start as the widest left margin of the primary row axes and the
            // widest right margin of the secondary ones, over all rows.
            for ( int r = 0; r < getGridRows (); r++ ) {
                axis = getRowAxis(r, true); //left
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.left < pam.left ) ins.left = pam.left;
                }

                axis = getRowAxis(r, false); // right
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.right < pam.right ) ins.right = pam.right;
                }
            }

            // When left row axes exist, the band must also cover the first column's axes
            // overhanging to the left plus a column axis label placed on the left (position 2);
            // the extra beyond the row axes is recorded in axisLabelPadding.left.
            if ( ins.left > 0 ) {
                axis = getColumnAxis(0, true);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (columnAxisLabel != null && columnAxisLabelPosition == 2) {
                        CLWidth = columnAxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.left < (pam.left+CLWidth) ) {
                        axisLabelPadding.left =
                            Math.max(axisLabelPadding.left, pam.left+CLWidth - ins.left);
                        ins.left = pam.left+CLWidth;
                    }
                }
                axis = getColumnAxis(0, false);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (column2AxisLabel != null && column2AxisLabelPosition == 2 ) {
                        CLWidth = column2AxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.left < (pam.left+CLWidth) ) {
                        axisLabelPadding.left =
                            Math.max(axisLabelPadding.left, pam.left+CLWidth - ins.left);
                        ins.left = pam.left+CLWidth;
                    }
                }
            } else {
                // Without left row axes, the column axes' overhang is compared with the largest
                // left outer margin of the aligned items in the first column, which already gives
                // room. Only the excess becomes the band, e.g. an overhang of 30 plus a 20 wide
                // label over item margins of 35 gives 15.
                CellItemInterface item;
                int omLeft = 0;
                Insets pom;
                for (int i = startRow; i < startRow + visibleRows; i++ ) {
                    if (getCell (i,0).isCellItem ()) {
                        item = (CellItemInterface)getCell(i,0).getItem ();
                        if ( item.getMarginsAligned() ) {
                            pom = item.getPreferredOuterMargin ();
                            omLeft = Math.max(omLeft, pom.left);
                        }
                    }
                }
				int left = 0;

				axis = getColumnAxis(0, true);
				if (axis != null) {
					Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
					int CLWidth = 0;
					if (columnAxisLabel != null && columnAxisLabelPosition == 2) {
						CLWidth = columnAxisLabel.getPreferredSize ().width;
					}
					if (pam.left+CLWidth > omLeft) {
						left = Math.max(pam.left+CLWidth-omLeft, left);
					}
				}
                axis = getColumnAxis(0, false);
				if (axis != null) {
					Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
					int CLWidth = 0;
					if (column2AxisLabel != null && column2AxisLabelPosition == 2) {
						CLWidth = column2AxisLabel.getPreferredSize ().width;
					}
					if (pam.left+CLWidth > omLeft) {
						left = Math.max(pam.left+CLWidth-omLeft, left);
					}
				}
                // With OLAP or compound headers the left band is not widened here.
                if (!isOLAPHeaders () && !isCompoundHeaders()) {
		            if (left > 0) ins.left = left;
				}

			}

            // The right side repeats the same two cases for the last column, with column axis
            // labels at position 4.
            if ( ins.right > 0 ) {
                axis = getColumnAxis(getGridColumns () - 1, true);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (columnAxisLabel != null && columnAxisLabelPosition == 4) {
                        CLWidth = columnAxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.right < (pam.right+CLWidth) ) {
                        ins.right = pam.right+CLWidth;
                    }
                }

                axis = getColumnAxis(getGridColumns () - 1, false);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (column2AxisLabel != null && column2AxisLabelPosition == 4) {
                        CLWidth = column2AxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.right < (pam.right+CLWidth) ) {
                        ins.right = pam.right+CLWidth;
                    }
                }
            } else {
                // As on the left, items of the last column with aligned margins already provide
                // room up to their largest right outer margin, and only the overhang beyond that
                // is added.
                CellItemInterface item;
                int omRight = 0;
                Insets pom;
                for (int i = startRow; i < startRow + visibleRows; i++ ) {
                    if (getCell (i,getGridColumns () - 1).isCellItem ()) {
                        item = (CellItemInterface)getCell(i,getGridColumns () - 1).getItem ();
                        if ( item.getMarginsAligned() ) {
                            pom = item.getPreferredOuterMargin ();
                            omRight = Math.max(omRight, pom.right);
                        }
                    }
                }

                int right = 0;

                axis = getColumnAxis(getGridColumns () - 1, true);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (columnAxisLabel != null && columnAxisLabelPosition == 4) {
                        CLWidth = columnAxisLabel.getPreferredSize ().width;
                    }
                    if (pam.right+CLWidth > omRight) {
                        right = Math.max(pam.right+CLWidth-omRight, right);
                    }
                }
                axis = getColumnAxis(getGridColumns () - 1, false);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (column2AxisLabel != null && column2AxisLabelPosition == 4) {
                        CLWidth = column2AxisLabel.getPreferredSize ().width;
                    }
                    if (pam.right+CLWidth > omRight) {
                        right = Math.max(pam.right+CLWidth-omRight, right);
                    }
                }
                if (right > 0) ins.right = right;
            }

            // Top takes the tallest top margin of the secondary column axes and bottom the tallest
            // bottom margin of the primary ones, over all columns; the bottom band always fits the
            // column axis label's height.
            for ( int c = 0; c < getGridColumns (); c++ ) {
                axis = getColumnAxis(c, true); //bottom
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.bottom < pam.bottom ) ins.bottom = pam.bottom;
                }
                axis = getColumnAxis(c, false); //top
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.top < pam.top ) ins.top = pam.top;
                }
            }
            if (columnAxisLabel != null) {
                ins.bottom = Math.max(ins.bottom, columnAxisLabel.getPreferredSize ().height);
            }

            // With top column axes, the first row's row axes may also overhang above the row.
            // Their top margin less the cell header height, plus the stacked row axis labels at
            // position 1, must fit.
            if ( ins.top > 0 ) {
                axis = getRowAxis(0, true); //left
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    pam.top -= maxCellHeaderHeight;
                    int RLHeight = 0;
                    if (rowAxisLabel != null && rowAxisLabelPosition == 1) {
                        for (int i = 0; i < rowAxisLabel.length; i ++) {
                            RLHeight += rowAxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.top < (pam.top+RLHeight) ) {
                        ins.top = pam.top+RLHeight;
                    }
                }

                axis = getRowAxis(0, false); // right
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    pam.top -= maxCellHeaderHeight;
                    int RLHeight = 0;
                    if (row2AxisLabel != null && row2AxisLabelPosition == 1) {
                        for (int i = 0; i < row2AxisLabel.length; i++) {
                            RLHeight += row2AxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.top < (pam.top+RLHeight) ) {
                        ins.top = pam.top+RLHeight;
                    }
                }
            } else {
                // Without top column axes, the first visible row's aligned items and the cell
                // header band already give omTop of room. Only the row axes' overhang beyond that,
                // plus the taller stack of row axis labels at position 1, becomes the band.
                CellItemInterface item;
                int omTop = 0;
                Insets pom;
                for (int i = startColumn; i < startColumn + visibleColumns; i++) {
                    if (getCell (0, i).isCellItem ()) {
                        item = (CellItemInterface)getCell(0, i).getItem ();
                        if (item.getMarginsAligned()) {
                            pom = item.getPreferredOuterMargin ();
                            omTop = Math.max(omTop, pom.top);
                        }
                    }
                }
                omTop += maxCellHeaderHeight;
                int top = 0;
                int RLHeight = 0;
                axis = getRowAxis(0, true);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.top > omTop) {
                        top = Math.max(pam.top-omTop, top);
                    }
                    if (rowAxisLabel != null && rowAxisLabelPosition == 1) {
                        for (int i = 0; i < rowAxisLabel.length; i++) {
                            RLHeight += rowAxisLabel[i].getPreferredSize ().height;
                        }
                    }


                }
                axis = getRowAxis(0, false);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.top > omTop) {
                        top = Math.max(pam.top-omTop, top);
                    }
                    if (row2AxisLabel != null && row2AxisLabelPosition == 1) {
                        int RLHeight2 = 0;
                        for (int i = 0; i < row2AxisLabel.length; i++) {
                            RLHeight2 += row2AxisLabel[i].getPreferredSize ().height;
                        }
                        RLHeight = Math.max(RLHeight, RLHeight2);
                    }
                }

                top += RLHeight;
                if (top > 0) ins.top = top;
            }

            // The bottom band follows the same two cases for the last row, with row axis labels at
            // position 3.
            if ( ins.bottom > 0 ) {
                axis = getRowAxis(getGridRows()-1, true); //left
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int RLHeight = 0;
                    if (rowAxisLabel != null && rowAxisLabelPosition == 3) {
                        for (int i = 0; i < rowAxisLabel.length; i ++) {
                            RLHeight += rowAxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.bottom < (pam.bottom+RLHeight) ) {
                        ins.bottom = pam.bottom+RLHeight;
                    }
                }

                axis = getRowAxis(getGridRows()-1, false); // right
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int RLHeight = 0;
                    if (row2AxisLabel != null && row2AxisLabelPosition == 3) {
                        for (int i=0; i < row2AxisLabel.length; i++) {
                            RLHeight += row2AxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.bottom < (pam.bottom+RLHeight) ) {
                        ins.bottom = pam.bottom+RLHeight;
                    }
                }
            } else {
                //we need to check item overrides
                CellItemInterface item;
                // Room already given below the plot areas by the last row's aligned items; only
                // the row axes' overhang beyond it, plus the taller label stack at position 3,
                // becomes the band.
                int omBottom = 0;
                Insets pom;

                for (int i = startColumn; i < startColumn + visibleColumns; i++) {
                    if (getCell (getGridRows()-1, i).isCellItem ()) {
                        item = (CellItemInterface)getCell(getGridRows()-1, i).getItem ();
                        if (item.getMarginsAligned()) {
                            pom = item.getPreferredOuterMargin ();
                            omBottom = Math.max(omBottom, pom.bottom);
                        }
                    }
                }

                int bottom = 0;
                int RLHeight = 0;

                axis = getRowAxis(getGridRows() - 1, true);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.bottom > omBottom) {
                        bottom = Math.max(pam.bottom-omBottom, bottom);
                    }
					if (rowAxisLabel != null && rowAxisLabelPosition == 3) {
						for (int i = 0; i < rowAxisLabel.length; i++) {
							RLHeight += rowAxisLabel[i].getPreferredSize ().height;
						}
					}
                }

                axis = getRowAxis(getGridRows() - 1, false);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.bottom > omBottom) {
                        bottom = Math.max(pam.bottom-omBottom, bottom);
                    }
                    if (row2AxisLabel !=  null && row2AxisLabelPosition == 3) {
						int RLHeight2 = 0;
						for (int i = 0; i < row2AxisLabel.length; i++) {
							RLHeight2 += row2AxisLabel[i].getPreferredSize ().height;
						}
                        RLHeight = Math.max(RLHeight, RLHeight2);
                    }
                }

				bottom += RLHeight;
                if (bottom > 0) ins.bottom = bottom;
            }

        } else {
            //the axes in the trellis are embedded as axis in each cell
            //so we check them all
            Insets pam;
            // In the per-cell axis mode only the grid's outer edge counts: top axes of the first
            // row, left axes of the first column, bottom axes of the last row and right axes of
            // the last column; the deepest on each side sets that side.
            for ( int i = 0; i < getGridRows (); i++ ) {
                for ( int j = 0; j < getGridColumns (); j++ ) {
                    if ( i == 0 ) {
                        axis = getCell( i,j).getAxis( 1 ); //top
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.top < pam.top) ins.top = pam.top;
                        }
                    }
                    if ( j == 0 ) {
                        axis = getCell( i,j).getAxis( 2 ); //left
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.left < pam.left) ins.left = pam.left;
                        }
                    }
                    if ( i == getGridRows ()-1 ) {
                        axis = getCell( i,j).getAxis( 3 ); //bottom
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.bottom < pam.bottom) ins.bottom = pam.bottom;
                        }
                    }
                    if ( j == getGridColumns ()-1 ) {
                        axis = getCell( i,j).getAxis( 4 ); //right
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.right < pam.right) ins.right = pam.right;
                        }
                    }
                }
            }
        }

        return ins;
    }

    protected int calcCellHeaderHeight ( boolean isMinSize ) {
        // Cell headers are stacked in levels by index. For example, one cell with headers 12 and
        // 10 high and another with a single header 16 high give levels of 16 and 10, 26 in all.
        int maxNumCellHeaders = 0;
        for ( int i = 0; i < getGridRows (); i++ ) {
            for ( int j = 0; j < getGridColumns (); j++ ) {
                if ( getCell( i,j ).getNumHeaders() > maxNumCellHeaders ) {
                    maxNumCellHeaders = getCell( i,j ).getNumHeaders(); //we want the max
                }
            }
        }
        // Rebuilt on every call and read by layoutCell and layoutCellHeader to stack the headers,
        // so a level stays at the same height across all cells.
        cellHeaderHeights = new int[maxNumCellHeaders];

        int ch = 0;

        for ( int i = 0; i < getGridRows (); i++ ) {
            for ( int j = 0; j < getGridColumns (); j++ ) {
                for ( int k = 0; k < getCell( i,j ).getNumHeaders(); k++ ) {
                    if ( getCell(i,j).getHeader( k ).isVisible () ) {
                        ch = isMinSize ?
                        getCell( i,j ).getHeader(k).getMinimumSize().height:
                        getCell( i,j ).getHeader(k).getPreferredSize().height;
                        if ( ch > cellHeaderHeights[k] ) cellHeaderHeights[k] = ch; //each header level takes the height of its highest visible header
                    }
                }
            }
        }
        int sh = 0;
        for ( int i = 0; i < maxNumCellHeaders; i++ ) {
            sh += cellHeaderHeights[i];
        }
        return sh;
    }

    protected Dimension calcCellSize() {
        Dimension d = new Dimension();
        // Width left for the visible columns after insets, the vertical scroll bar strip, every
        // side band and the gaps.
        int expectedTotalColSpace = trellisSize.width - trellisInsets.left
            - trellisInsets.right - sbMargin.right - rcaMargin.left - rcaMargin.right
            - oaMargin.left - oaMargin.right - rcSbarMargin.left - rcSbarMargin.right
            - axisMargin.left - axisMargin.right -  (visibleColumns-1)*gridHGap;

        // Integer division; the lost remainder is added to the right inset so the right-hand bands
        // end at the container edge. For example, 530 pixels over 3 columns give 176 each and 2
        // extra pixels on the right.
        d.width = expectedTotalColSpace / visibleColumns ;

        int expectedTotalRowSpace = trellisSize.height - trellisInsets.top
                                        - trellisInsets.bottom - titleHeight - footnoteHeight
                                        - sbMargin.bottom
                                        - rcaMargin.top - rcaMargin.bottom
                                        - oaMargin.top - oaMargin.bottom
                                        - rcSbarMargin.top - rcSbarMargin.bottom
                                        - axisMargin.top - axisMargin.bottom
                                        - visibleRows*maxCellHeaderHeight -  (visibleRows-1)*gridVGap;

        // cellSize.height includes the cell header band. For example, 315 pixels over 2 rows with
        // 15 of headers give 157 + 15 = 172 per cell, and the leftover pixel goes to the bottom
        // inset.
        d.height = expectedTotalRowSpace/visibleRows + maxCellHeaderHeight;

        int totalColSpace = d.width * visibleColumns;
        int colAccumulationError = expectedTotalColSpace - totalColSpace;
        if ( colAccumulationError > 0 ) {
            trellisInsets.right += colAccumulationError;
        }

        int totalRowSpace = (d.height - maxCellHeaderHeight) * visibleRows;
        int rowAccumulationError = expectedTotalRowSpace - totalRowSpace ;

        if ( rowAccumulationError > 0 ) {
            trellisInsets.bottom += rowAccumulationError;
        }

        //this is to enforce an aspect ratio on the cell
        if ( cellAspectRatio > 0 ) {
            // If the ratio's height does not fit, the width is cut to match the height and the
            // freed width is split between the left and right insets. Otherwise, the height is cut
            // and the freed height split top and bottom. For example, ratio 0.5 with cells 176 by
            // 172 and 15 of header needs 88 + 15 = 103, so each of top and bottom gains ceil(69/2)
            // = 35 per row, 70 for 2 rows.
            int h = (int) Math.ceil (d.width*cellAspectRatio);
            int w;
            int dw;
            int dh;
            h += maxCellHeaderHeight;
            if ( h > d.height ) {
                // height constraints, so vertical movement is not possible, redistribute space into horizontal direction
                w = (int) Math.ceil(((d.height - maxCellHeaderHeight)/cellAspectRatio));
                dw = (int) Math.ceil(((d.width - w)*0.5))*visibleColumns;
                d.width = w;
                trellisInsets.left += dw;
                trellisInsets.right += dw;
            } else {
                // there is room in the vertical direction, so shrink the cells to the ratio height and pad above and below
                dh = (int) Math.ceil(((d.height - h)*0.5))*visibleRows;
                d.height = h;
                trellisInsets.top += dh;
                trellisInsets.bottom += dh;
            }
        }

        return d;
    }

	protected void layoutCell(TrellisPlot trellis) {
		// Grid origin inside the insets, the title block and the header, annotation, scroll bar
		// and axis bands; getGridLeft and getGridTop compute the same point.
		int xo = trellisInsets.left + rcaMargin.left + oaMargin.left
				+ rcSbarMargin.left + axisMargin.left;
		int yo = trellisInsets.top + titleHeight + rcaMargin.top
				+ oaMargin.top + rcSbarMargin.top + axisMargin.top;
		int y = yo;
		for (int i = startRow; i < startRow + visibleRows; i++) {
			// A row's height is its weight times the whole grid height, e.g. a weight of 0.25 with
			// 4 rows of 100 gives 100. Equal weights reproduce cellSize exactly, and other weights
			// redistribute the same total.
			int ch = (int) (rowWeight[i - startRow] * visibleRows
					* cellSize.height + 0.5);
			int x = xo;
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				int cw = (int) (columnWeight[j - startColumn] * visibleColumns
						* cellSize.width + 0.5);
				// The cell's bounds cover its headers and its item; the item itself is placed
				// below the cell header band.
				getCell(i, j).setBounds(x, y, cw, ch);
				// Unaligned cell headers are stacked here at full cell width. Every level advances
				// the offset even when its header is hidden, so levels line up across cells.
				if (!cellHeadersAligned) {
					int chy = y;
					for (int k = 0; k < getCell(i, j).getNumHeaders(); k++) {
						if (getCell(i, j).getHeader(k).isVisible()) {
							getCell(i, j).getHeader(k).setBounds(x, chy, cw,
									cellHeaderHeights[k]);
						}
						chy += cellHeaderHeights[k];
					}
				}
				// The plot is detached as margin listener while the layout sets the item's bounds
				// and attached again afterwards, so margin notifications raised by this setBounds
				// do not reach it.
				if (getCell(i, j).isMarginsAlignedCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(
							i, j).getItem();
					item.removeMarginListener(trellis);
					item.setBounds(x, y + maxCellHeaderHeight, cw, ch
							- maxCellHeaderHeight);
					item.addMarginListener(trellis);
				} else if (getCell(i, j).getItem() != null) {
					getCell(i, j).getItem().setBounds(x,
							y + maxCellHeaderHeight, cw, ch - maxCellHeaderHeight);
				}
				x += cw + gridHGap;
			}
			y += ch + gridVGap;
		}
	}

	protected void layoutGridBorderAnnotation() {
		// The shifts move the annotations past leading and trailing empty rows or columns when
		// skipEmptyCells is on, and are all 0 otherwise.
		int[] shifts = getShifts();
		int topShift = shifts[0];
		int leftShift = shifts[1];
		int bottomShift = shifts[2];
		int rightShift = shifts[3];

		// top grid border annotation
		if (tAnnotation != null) {
			int h = 0;
			int width;
			int x;
			// Annotations span the visible grid width without the empty-cell shifts. Unfilled ones
			// keep their preferred width, capped to that span, and are centred; e.g. 200 wide in
			// 500 starts 150 in.
			int maxWidth = cellSize.width * visibleColumns + gridHGap
					* (visibleColumns - 1) - leftShift - rightShift;
			int xo = trellisInsets.left + rcaMargin.left + oaMargin.left
					+ rcSbarMargin.left + axisMargin.left + leftShift;
			for (int n = 0; n < tAnnotation.size(); n++) {
				Component comp = (Component) tAnnotation.get(n);
				if (comp.isVisible()) {
					if (!tSpaceFilled) {
						width = Math.min(maxWidth,
								comp.getPreferredSize().width);
						x = Math
								.max(
										xo,
										(int) (xo + maxWidth * 0.5 - width * 0.5 + 0.5));
					} else {
						width = maxWidth;
						x = xo;
					}
					// Stacked upward from the bottom edge of the annotation band: the first
					// annotation is nearest the grid and each next one sits above the previous.
					comp.setBounds(x, trellisInsets.top + titleHeight
							+ rcaMargin.top + oaMargin.top + topShift - h
							- comp.getPreferredSize().height, width, comp
							.getPreferredSize().height);
					h += comp.getPreferredSize().height;
				}
			}
		}

		// bottom grid border annotation
		if (bAnnotation != null) {
			int h = 0;
			int width;
			int x;
			int maxWidth = cellSize.width * visibleColumns + gridHGap
					* (visibleColumns - 1) - leftShift - rightShift;
			int xo = trellisInsets.left + rcaMargin.left + oaMargin.left
					+ rcSbarMargin.left + axisMargin.left + leftShift;
			for (int n = 0; n < bAnnotation.size(); n++) {
				Component comp = (Component) bAnnotation.get(n);
				if (comp.isVisible()) {
					if (!bSpaceFilled) {
						width = Math.min(maxWidth,
								comp.getPreferredSize().width);
						x = Math
								.max(
										xo,
										(int) (xo + maxWidth * 0.5 - width * 0.5 + 0.5));
					} else {
						width = maxWidth;
						x = xo;
					}
					// Stacked downward from the top of the bottom annotation band, just below the
					// header band's inner edge, with the first annotation nearest the grid.
					comp.setBounds(x, trellisSize.height - trellisInsets.bottom
							- footnoteHeight - sbMargin.bottom
							- rcaMargin.bottom - oaMargin.bottom
							- bottomShift + h, width, comp.getPreferredSize().height);
					h += comp.getPreferredSize().height;
				}
			}
		}

		// left grid border annotation
		if (lAnnotation != null) {
			int w = 0;
			int height;
			int y;
			// Left and right annotations span the visible grid height without the top and bottom
			// shifts, and unfilled ones are centred vertically on it.
			int maxHeight = cellSize.height * visibleRows + gridVGap
					* (visibleRows - 1) - topShift - bottomShift;
			int yo = trellisInsets.top + titleHeight + rcaMargin.top
					+ oaMargin.top + rcSbarMargin.top + axisMargin.top
					+ topShift;
			for (int n = 0; n < lAnnotation.size(); n++) {
				Component comp = (Component) lAnnotation.get(n);
				if (comp.isVisible()) {
					if (!lSpaceFilled) {
						height = Math.min(maxHeight,
								comp.getPreferredSize().height);
						y = Math
								.max(
										yo,
										(int) (yo + maxHeight * 0.5 - height
												* 0.5 + 0.5));
					} else {
						height = maxHeight;
						y = yo;
					}
					// Stacked leftward from the annotation band's inner edge, with the first
					// annotation nearest the grid.
					comp.setBounds(trellisInsets.left + rcaMargin.left
							+ oaMargin.left + leftShift - w
							- comp.getPreferredSize().width, y, comp
							.getPreferredSize().width, height);
					w += comp.getPreferredSize().width;
				}
			}
		}

		// right grid border annotation
		if (rAnnotation != null) {
			int w = 0;
			int height;
			int y;
			int maxHeight = cellSize.height * visibleRows + gridVGap
					* (visibleRows - 1) - topShift - bottomShift;
			int yo = trellisInsets.top + titleHeight + rcaMargin.top
					+ oaMargin.top + rcSbarMargin.top + axisMargin.top
					+ topShift;
			for (int n = 0; n < rAnnotation.size(); n++) {
				Component comp = (Component) rAnnotation.get(n);
				if (comp.isVisible()) {
					if (!rSpaceFilled) {
						height = Math.min(maxHeight,
								comp.getPreferredSize().height);
						y = Math
								.max(
										yo,
										(int) (yo + maxHeight * 0.5 - height
												* 0.5 + 0.5));
					} else {
						height = maxHeight;
						y = yo;
					}
					// Stacked rightward from the inner edge of the right annotation band, first
					// annotation nearest the grid.
					comp.setBounds(trellisSize.width - trellisInsets.right
							- sbMargin.right - rcaMargin.right
							- oaMargin.right - rightShift + w, y, comp
							.getPreferredSize().width, height);
					w += comp.getPreferredSize().width;
				}
			}
		}
	}

	protected void layoutScrollBar() {
		// Non-uniform grids never show the whole-grid bars.
		if (!uniformGrid)
			return;

		// vertical scroll bar
		if (vsbar != null && vsbar.isVisible()) {
			// The vertical bar fills the sbMargin.right strip at the container's right and spans
			// the grid's height between the top and bottom bands.
			vsbar.setBounds(trellisSize.width - trellisInsets.right
					- sbMargin.right, trellisInsets.top + titleHeight
					+ rcaMargin.top + oaMargin.top + rcSbarMargin.top
					+ axisMargin.top, sbMargin.right, trellisSize.height
					- trellisInsets.top - trellisInsets.bottom - titleHeight
					- footnoteHeight - sbMargin.bottom - rcaMargin.top
					- rcaMargin.bottom - oaMargin.top - oaMargin.bottom
					- rcSbarMargin.top - rcSbarMargin.bottom - axisMargin.top
					- axisMargin.bottom);
		}

		// horizontal scroll bar
		if (hsbar != null && hsbar.isVisible()) {
			// The horizontal bar fills the sbMargin.bottom strip just above the footnote block and
			// spans the grid's width between the side bands.
			hsbar
					.setBounds(
							trellisInsets.left + rcaMargin.left + oaMargin.left
									+ rcSbarMargin.left + axisMargin.left,
							trellisSize.height - trellisInsets.bottom
									- footnoteHeight - sbMargin.bottom,
							trellisSize.width - trellisInsets.left
									- trellisInsets.right - sbMargin.right
									- rcaMargin.left - rcaMargin.right
									- oaMargin.left - oaMargin.right
									- rcSbarMargin.left - rcSbarMargin.right
									- axisMargin.left - axisMargin.right,
							sbMargin.bottom);
		}
	}

	protected Insets calcGridLabelMargin() {
		// Takes the largest grid label margin per side over the visible items that have aligned
		// margins and a grid label.
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		int endRow = startRow + visibleRows;
		int endColumn = startColumn + visibleColumns;
		for (int i = startRow; i < endRow; i++) {
			for (int j = startColumn; j < endColumn; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					if (item instanceof GridLabelInterface
							&& item.getMarginsAligned()
							&& ((GridLabelInterface) item).hasGridLabel()) {
						Insets glm = ((GridLabelInterface) item)
								.getGridLabelMargin();
						left = Math.max(left, glm.left);
						right = Math.max(right, glm.right);
						top = Math.max(top, glm.top);
						bottom = Math.max(bottom, glm.bottom);
					}
				}
			}
		}
		return new Insets(top, left, bottom, right);
	}

	protected void calcItemIOMargin() {
		for (int i = startRow; i < startRow + visibleRows; i++) {
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					// Only items with aligned margins contribute. Each row keeps the largest top
					// and bottom margins of its items and each column the largest left and right,
					// so that items sharing a row or column get equal plot-area edges once
					// layoutItemIOMargin applies these values.
					if (item.getMarginsAligned()) {
						Insets pom = item.getPreferredOuterMargin();
						Insets pim = item.getPreferredInnerMargin();

						getRowOM(i).top = Math.max(getRowOM(i).top, pom.top);
						getRowOM(i).bottom = Math.max(getRowOM(i).bottom,
								pom.bottom);
						getColOM(j).left = Math.max(getColOM(j).left, pom.left);
						getColOM(j).right = Math.max(getColOM(j).right,
								pom.right);
						getRowIM(i).top = Math.max(getRowIM(i).top, pim.top);
						getRowIM(i).bottom = Math.max(getRowIM(i).bottom,
								pim.bottom);
						getColIM(j).left = Math.max(getColIM(j).left, pim.left);
						getColIM(j).right = Math.max(getColIM(j).right,
								pim.right);
						// Items with a second inner margin set contribute to the separate IM2
						// maxima as well.
						if (item instanceof MarginInterface2) {
							MarginInterface2 im2 = (MarginInterface2) item;
							Insets pim2 = im2.getPreferredInnerMargin2();
							getRowIM2(i).top = Math.max(getRowIM2(i).top,
									pim2.top);
							getRowIM2(i).bottom = Math.max(getRowIM2(i).bottom,
									pim2.bottom);
							getColIM2(j).left = Math.max(getColIM2(j).left,
									pim2.left);
							getColIM2(j).right = Math.max(getColIM2(j).right,
									pim2.right);
						}
					}
				}
			}
		}
	}

	protected void updateItemIOMargin() {
		// Reads back the margins the items hold after layoutItemIOMargin, for every visible item
		// including those without aligned margins, so the header, cell header and axis steps that
		// follow use the largest margins in effect.
		for (int i = startRow; i < startRow + visibleRows; i++) {
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					Insets pom = item.getOuterMargin();
					Insets pim = item.getInnerMargin();

					getRowOM(i).top = Math.max(getRowOM(i).top, pom.top);
					getRowOM(i).bottom = Math.max(getRowOM(i).bottom,
							pom.bottom);
					getColOM(j).left = Math.max(getColOM(j).left, pom.left);
					getColOM(j).right = Math.max(getColOM(j).right, pom.right);
					getRowIM(i).top = Math.max(getRowIM(i).top, pim.top);
					getRowIM(i).bottom = Math.max(getRowIM(i).bottom,
							pim.bottom);
					getColIM(j).left = Math.max(getColIM(j).left, pim.left);
					getColIM(j).right = Math.max(getColIM(j).right, pim.right);
					if (item instanceof MarginInterface2) {
						MarginInterface2 im2 = (MarginInterface2) item;
						Insets pim2 = im2.getInnerMargin2();
						getRowIM2(i).top = Math
								.max(getRowIM2(i).top, pim2.top);
						getRowIM2(i).bottom = Math.max(getRowIM2(i).bottom,
								pim2.bottom);
						getColIM2(j).left = Math.max(getColIM2(j).left,
								pim2.left);
						getColIM2(j).right = Math.max(getColIM2(j).right,
								pim2.right);
					}
				}
			}
		}
	}

	protected void calcAxisIMargin() {
		// Only row and column axes are handled here; per-cell axes get their inner margins
		// directly in layoutGridAxis.
		if (gridAxisCount == 0)
			return;

		// (row)primary plus secondary axis
		for (int r = 0; r < getGridRows(); r++) {
			// (1) row primary axis
			GridAxisInterface axis = (GridAxisInterface) getRowAxis(r, true);
			if (axis != null) {
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getRowAxis(
							r, false);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
				}
				if (getRowIM(r).top < pim.top)
					getRowIM(r).top = pim.top;
				if (getRowIM(r).bottom < pim.bottom)
					getRowIM(r).bottom = pim.bottom;
			}

			// (2) row secondary axis
			axis = (GridAxisInterface) getRowAxis(r, false);
			if (axis != null) {
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getRowAxis(
							r, true);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
					if (getRowIM2(r).top < pim.top)
						getRowIM2(r).top = pim.top;
					if (getRowIM2(r).bottom < pim.bottom)
						getRowIM2(r).bottom = pim.bottom;
				} else {
					if (getRowIM(r).top < pim.top)
						getRowIM(r).top = pim.top;
					if (getRowIM(r).bottom < pim.bottom)
						getRowIM(r).bottom = pim.bottom;
				}
			}
		}

		// (column)primary plus secondary axis
		for (int c = 0; c < getGridColumns(); c++) {
			// (1) column primary axis
			GridAxisInterface axis = (GridAxisInterface) getColumnAxis(c, true);
			// Columns repeat the row logic on the left and right sides: the primary axis feeds the
			// column's inner margin and an extended secondary axis feeds IM2.
			if (axis != null) {
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getColumnAxis(
							c, false);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
				}
				if (getColIM(c).left < pim.left)
					getColIM(c).left = pim.left;
				if (getColIM(c).right < pim.right)
					getColIM(c).right = pim.right;
			}

			// (2) column secondary axis
			axis = (GridAxisInterface) getColumnAxis(c, false);
			if (axis != null) {
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getColumnAxis(
							c, true);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
					if (getColIM2(c).left < pim.left)
						getColIM2(c).left = pim.left;
					if (getColIM2(c).right < pim.right)
						getColIM2(c).right = pim.right;
				} else {
					if (getColIM(c).left < pim.left)
						getColIM(c).left = pim.left;
					if (getColIM(c).right < pim.right)
						getColIM(c).right = pim.right;
				}
			}
		}
	}

	protected void layoutItemIOMargin() {
		// Applies the merged row and column maxima to each visible aligned item, so all items in a
		// row share top and bottom margins and all items in a column share left and right ones.
		for (int i = startRow; i < startRow + visibleRows; i++) {
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					if (item.getMarginsAligned()) {
						Insets om = new Insets(getRowOM(i).top, getColOM(j).left,
								getRowOM(i).bottom, getColOM(j).right);
						item.setOuterMargin(om);
						Insets im = new Insets(getRowIM(i).top, getColIM(j).left,
								getRowIM(i).bottom, getColIM(j).right);
						// Items with a second inner margin set receive both sets together through
						// one call.
						if (!(item instanceof MarginInterface2))
							item.setInnerMargin(im);
						else {
							MarginInterface2 im2 = (MarginInterface2) item;
							Insets im_2 = new Insets(getRowIM2(i).top,
												getColIM2(j).left,
												getRowIM2(i).bottom,
												getColIM2(j).right);
							im2.setInnerMargins(im, im_2);
						}
					}
				}
			}
		}
	}

	/**
	 * Layout row/col headers in case of both side
	 */
    protected void layoutRowColHeader()
	{
		// OLAP headers take precedence, then compound headers; the code below handles the per-row
		// and per-column headers.
		if(isOLAPHeaders())
		{
			layoutRowColOLAPHeader();
			return;
		}
		else if(isCompoundHeaders())
		{
			layoutRowColCompoundHeader();
			return;
		}

		// Shift order is top, left, bottom, right, as built by getShifts.
		int[] shifts = getShifts();
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];

        int xo = trellisInsets.left+rcaMargin.left+oaMargin.left+rcSbarMargin.left+axisMargin.left;
        int yo = trellisInsets.top+titleHeight+rcaMargin.top+oaMargin.top+rcSbarMargin.top+axisMargin.top;

		int x = xo, y = yo;
		// row side headers
		int firstRow = getFirstNonEmptyRow();
		int lastRow  = getLastNonEmptyRow();
		
		// Every row header is laid out with the width of the widest visible header or caption
		// label, so the strip has one straight inner edge.
		int maxRowHeaderWidth = 0;
		if (rowHeaderLabel != null) 
		{
			maxRowHeaderWidth = rowHeaderLabel.getPreferredSize().width;
		}

		for(int i=startRow; i<startRow+visibleRows; i++) 
		{
			Component comp = getRowHeader(i);
			if (comp != null && comp.isVisible()) 
			{
				maxRowHeaderWidth = Math.max(maxRowHeaderWidth, comp.getPreferredSize().width);
			}
		}

		int maxRow2HeaderWidth = 0;
		if (row2HeaderLabel != null) 
		{
			maxRow2HeaderWidth = row2HeaderLabel.getPreferredSize().width;
		}

		for(int i=startRow; i<startRow+visibleRows; i++) 
		{
			Component comp = getRowHeader2(i);
			if (comp != null && comp.isVisible()) 
			{
				maxRow2HeaderWidth = Math.max(maxRow2HeaderWidth, comp.getPreferredSize().width);
			}
		}
		// layout row headers

		if(rowHeaderLabelPosition==1) 
		{
			// At position 1 the captions sit directly above the grid origin, at the outer edge of
			// each header strip.
			if (rowHeaderLabel != null) 
			{
				rowHeaderLabel.setBounds(trellisInsets.left+leftShift, yo-rowHeaderLabel.getPreferredSize().height, 
										 maxRowHeaderWidth, rowHeaderLabel.getPreferredSize().height);
			}
			if (row2HeaderLabel != null) 
			{
				row2HeaderLabel.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
										  yo-row2HeaderLabel.getPreferredSize().height, 
										  maxRow2HeaderWidth, 
										  row2HeaderLabel.getPreferredSize().height);
			}
		}
		
		for(int i=startRow; i<startRow+visibleRows; i++) 
		{
			//determine the actual cell margins from the row headers (when getMarginsAligned()==true)
			boolean align=rowHeadersAligned;
			// The check only runs when more than one column is visible; one item with unaligned
			// margins switches the row to full-height headers.
			if (rowHeadersAligned && visibleColumns > 1)
			{
				for(int j=startColumn; j<startColumn+visibleColumns; j++) 
				{
					if(getCell(i, j).isCellItem() && (!((CellItemInterface)getCell(i, j).getItem()).getMarginsAligned()))
					{
						//one of the cells being displayed in this row doesn't have the margins aligned
						align=false;
						break;
					}
				}
			}
			// Same row height formula as layoutCell, so the header matches its row.
			int ch =  (int)( rowWeight[i-startRow]*visibleRows*cellSize.height + 0.5);
			//layout row headers on the left side
			if (getRowHeader(i) != null && getRowHeader(i).isVisible()) 
			{
				// Rows outside the first and last non-empty row of the window lose their header
				// when empty cells are skipped.
				if(skipEmptyCells && (i<firstRow || i>lastRow)) 
				{
					getRowHeader(i).setVisible(false);
				} 
				else if (align) 
				{
					// An aligned header spans only the plot area, between the row's shared top and
					// bottom outer margins below the cell header band.
					getRowHeader(i).setBounds(trellisInsets.left + leftShift, y + maxCellHeaderHeight + getRowOM(i).top, 
											maxRowHeaderWidth, ch - maxCellHeaderHeight - getRowOM(i).top - getRowOM(i).bottom);   
				} 
				else 
				{
					getRowHeader(i).setBounds(trellisInsets.left + leftShift, y + maxCellHeaderHeight, 
											maxRowHeaderWidth, ch - maxCellHeaderHeight);
				}
			}
			
			// layout row2 headers on the right side
			if (getRowHeader2(i) != null && getRowHeader2(i).isVisible()) 
			{

				if(skipEmptyCells && (i<firstRow || i>lastRow)) 
				{
					getRowHeader2(i).setVisible(false);
				} 
				else if (align) 
				{					
					getRowHeader2(i).setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
											 y+maxCellHeaderHeight+getRowOM(i).top, maxRow2HeaderWidth, 
											 ch - maxCellHeaderHeight - getRowOM(i).top
											 - getRowOM(i).bottom);
				} 
				else 
				{
					getRowHeader2(i).setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
											 y+maxCellHeaderHeight, maxRow2HeaderWidth, 
											 ch - maxCellHeaderHeight);				}
			}	

			y += ch+gridVGap;
		}
		// After the loop y is past the last row plus one gap, so y - gridVGap is the bottom edge
		// of the grid, where the position 3 captions go.
		if(rowHeaderLabelPosition==3) 
		{
			if (rowHeaderLabel != null) 
			{
				rowHeaderLabel.setBounds(trellisInsets.left+leftShift, y-gridVGap, 
										 maxRowHeaderWidth, rowHeaderLabel.getPreferredSize().height);
			}
			if (row2HeaderLabel != null) 
			{
				row2HeaderLabel.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
										  y-gridVGap, maxRow2HeaderWidth, 
										  row2HeaderLabel.getPreferredSize().height);
			}
		}
		// column side headers
		
		int firstCol = getFirstNonEmptyColumn();
		int lastCol  = getLastNonEmptyColumn();

		// Column headers share one height, the tallest visible header or caption label, so the top
		// strip has one inner edge.
		int maxColumnHeaderHeight = 0;
		if (columnHeaderLabel != null) 
		{
			maxColumnHeaderHeight = columnHeaderLabel.getPreferredSize().height;
		}

		for(int i=startColumn; i<startColumn+visibleColumns; i++) 
		{
			Component comp = getColumnHeader(i);
			if (comp != null && comp.isVisible()) 
			{
				maxColumnHeaderHeight = Math.max(maxColumnHeaderHeight, comp.getPreferredSize().height);
			}
		}

		int maxColumn2HeaderHeight = 0;
		if (column2HeaderLabel != null) 
		{
			maxColumn2HeaderHeight = column2HeaderLabel.getPreferredSize().height;
		}
		for(int i=startColumn; i<startColumn+visibleColumns; i++) 
		{
			Component comp = getColumnHeader2(i);
			if (comp != null && comp.isVisible()) 
			{
				maxColumn2HeaderHeight = Math.max(maxColumn2HeaderHeight, comp.getPreferredSize().height);
			}
		}

		if(colHeaderLabelPosition==2) 
		{

			if (columnHeaderLabel != null) 
			{
				// At position 2 the captions sit just left of the grid origin, on the same line as
				// the first column's headers.
				columnHeaderLabel.setBounds(xo-columnHeaderLabel.getPreferredSize().width, trellisInsets.top+
											titleHeight+topShift, columnHeaderLabel.getPreferredSize().width, 
											maxColumnHeaderHeight);
			}
			if (column2HeaderLabel != null) 
			{
				column2HeaderLabel.setBounds(xo-column2HeaderLabel.getPreferredSize().width, 
										   trellisSize.height-trellisInsets.bottom-footnoteHeight-
										   sbMargin.bottom-rcaMargin.bottom-bottomShift, column2HeaderLabel.getPreferredSize().width, 
										   maxColumn2HeaderHeight);
			}
		}


		for(int j=startColumn; j<startColumn+visibleColumns; j++) 
		{
			//determine the actual cell margins from the column headers (when getMarginsAligned()==true)
			boolean align=colHeadersAligned;
			// The check only runs when more than one row is visible; one unaligned item in the
			// column switches it to full-width headers.
			if (colHeadersAligned && visibleRows > 1)
			{
			for(int i=startRow; i<startRow+visibleRows; i++) 
				{
					if(getCell(i, j).isCellItem() && (!((CellItemInterface)getCell(i, j).getItem()).getMarginsAligned()))
					{
						//one of the cells being displayed in this column doesn't have the margins aligned
						align=false;
						break;
					}
				}
			}
			//layout column headers on the top side
			int cw=(int)( columnWeight[j-startColumn]*visibleColumns*cellSize.width + 0.5);

			if (getColumnHeader(j) != null && getColumnHeader(j).isVisible()) 
			{
				if(skipEmptyCells && (j<firstCol || j>lastCol)) 
				{
					getColumnHeader(j).setVisible(false);
				} 
				else if (align) 
				{
					// An aligned header spans only the plot area, between the column's shared left
					// and right outer margins.
					getColumnHeader(j).setBounds(x+getColOM(j).left, trellisInsets.top + titleHeight + topShift, 
											 cw - getColOM(j).left - getColOM(j).right, 
											 maxColumnHeaderHeight);
				} 
				else 
				{
					getColumnHeader(j).setBounds(x, trellisInsets.top + titleHeight + topShift, 
											 cw, maxColumnHeaderHeight);
				}
			}
			//layout column headers on the bottom (2) side
			if (getColumnHeader2(j) != null && getColumnHeader2(j).isVisible()) 
			{
				if(skipEmptyCells && (j<firstCol || j>lastCol)) 
				{
					getColumnHeader2(j).setVisible(false);
				} 
				else if (align) 
				{
					getColumnHeader2(j).setBounds(x+getColOM(j).left, 
												trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom
											   -rcaMargin.bottom-bottomShift, 
												 cw - getColOM(j).left - getColOM(j).right, maxColumn2HeaderHeight);
				} 
				else 
				{
					getColumnHeader2(j).setBounds(x, trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom
												-rcaMargin.bottom - bottomShift, cw, 
												 maxColumn2HeaderHeight);
				}
			}
			x += cw + gridHGap;
		}
		// After the loop x is past the last column plus one gap, so the position 4 captions start
		// at the grid's right edge.
		if(colHeaderLabelPosition==4) 
		{

			if (columnHeaderLabel != null) 
			{
				columnHeaderLabel.setBounds(x-gridHGap, trellisInsets.top+titleHeight+topShift, 
										  columnHeaderLabel.getPreferredSize().width, maxColumnHeaderHeight);
			}
			if (column2HeaderLabel != null) 
			{
				column2HeaderLabel.setBounds(x-gridHGap, trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom
										   -rcaMargin.bottom-bottomShift, 
											column2HeaderLabel.getPreferredSize().width, maxColumn2HeaderHeight);
			}
		}
	}

	/**
	 * Layout row/col headers in case of compound headers.
	 */
    protected void layoutRowColCompoundHeader()
	{
		int[] shifts = getShifts();
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];

        int xo = trellisInsets.left+rcaMargin.left+oaMargin.left+rcSbarMargin.left+axisMargin.left;
        int yo = trellisInsets.top+titleHeight+rcaMargin.top+oaMargin.top+rcSbarMargin.top+axisMargin.top;

		int x=xo, y=yo;
		int dh = 0;
		// Total height of the row axis labels from their current bounds; the level caption labels
		// are stacked above them.
		if(rowAxisLabel!=null) 
		{
			for(int l=0; l<rowAxisLabel.length; l++) 
			{
				dh += rowAxisLabel[l].getHeight();
			}
		}		
		// On the left, levels are placed from index levels-1 inward, and leftShift grows by each
		// level's width, so level 0 ends up nearest the grid.
		for(int k=0; rowCompoundHeader!=null && k<rowCompoundHeader.getLevels(); k++) 
		{
			y=yo;
			int l=rowCompoundHeader.getLevels()-1-k;

            int num = rowCompoundHeader.getHeader(l).getNumHeaders();
            int span= rowCompoundHeader.getHeader(l).getSpan();

			int maxWidth=0;
			for(int i=0; i<num; i++) 
			{
				Component comp = getRowCompoundHeader(l, i);
				maxWidth = Math.max(maxWidth, comp.getPreferredSize().width);
			}

			//layout axis labels for row headers on the left side.
			if(rowCompoundHeader.getHeader(l).getLabel()!=null && rowHeaderLabelPosition==1) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel();
				int topTitleShift=0;
				// The caption of level l is raised above the captions of all lower levels, so
				// level 0's caption sits directly above the row axis labels.
				for(int kk=0; kk<l; kk++) 
				{
					topTitleShift += rowCompoundHeader.getHeader(kk).getLabel().getPreferredSize().height;
				}							
				comp.setBounds(trellisInsets.left+leftShift+axisLabelPadding.left, yo-dh-comp.getPreferredSize().height-topTitleShift, 								 comp.getPreferredSize().width, comp.getPreferredSize().height);
				topTitleShift += comp.getPreferredSize().height;

			}

			for(int i=0; i<num; i++) 
			{
				// A header spanning span rows covers their heights and the gaps between them, e.g.
				// 2 rows of 100 with a gap of 5 give 205.
				int ch = 0;
				for(int j=0; j<span; j++) 
				{
					int r=i*span+j;
					ch += (int)( rowWeight[r]*visibleRows*cellSize.height + 0.5)+gridVGap;
				}
				ch -= gridVGap;
				Component comp = getRowCompoundHeader(l, i);
				comp.setBounds(trellisInsets.left+leftShift+axisLabelPadding.left, y+maxCellHeaderHeight, 
									 maxWidth, ch - maxCellHeaderHeight);
				y += ch+gridVGap;
			}

			if(rowCompoundHeader.getHeader(l).getLabel()!=null && rowHeaderLabelPosition==3) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel();
				comp.setBounds(trellisInsets.left+leftShift, y-gridVGap, 
										 maxWidth, comp.getPreferredSize().height);
			}
			leftShift += maxWidth;
			y=yo;
			// The right side takes the levels in the opposite order, l = k, and rightShift shrinks
			// so each next level moves further right, again leaving level 0 nearest the grid.
			l=k;
            num = rowCompoundHeader.getHeader(l).getNumHeaders2();
            span= rowCompoundHeader.getHeader(l).getSpan();
			int maxWidth2=0;
			if(rowCompoundHeader.getHeader(l).getLabel2()!=null) 
			{
				maxWidth2=rowCompoundHeader.getHeader(l).getLabel2().getPreferredSize().width;
			}

			for(int i=0; i<num; i++) 
			{
				Component comp = getRow2CompoundHeader(l, i);
				maxWidth2 = Math.max(maxWidth2, comp.getPreferredSize().width);
			}

			if(rowCompoundHeader.getHeader(l).getLabel2()!=null && rowHeaderLabelPosition==1) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right - rightShift, 
									 yo - comp.getPreferredSize().height, maxWidth2, comp.getPreferredSize().height);
			}

			//layout row headers on the right side
			for(int i=0; i<num; i++) 
			{
				int ch = 0;
				for(int j=0; j<span; j++) 
				{
					int r=i*span+j;
					ch += (int)( rowWeight[r]*visibleRows*cellSize.height + 0.5)+gridVGap;
				}
				ch -= gridVGap;
				Component comp = getRow2CompoundHeader(l, i);
				comp.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, y+maxCellHeaderHeight, 
									 maxWidth2, ch - maxCellHeaderHeight);
				y += ch+gridVGap;
			}

			if(rowCompoundHeader.getHeader(l).getLabel2()!=null && rowHeaderLabelPosition==3) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right - rightShift, 
									 y - gridVGap, maxWidth2, comp.getPreferredSize().height);
			}

			rightShift -=maxWidth2;
		}

		// layout column headers on the top and bottom
		for(int k=0; columnCompoundHeader!=null && k<columnCompoundHeader.getLevels(); k++) 
		{
			x=xo;
			// Top levels are placed from index levels-1 downward with topShift growing, so level 0
			// sits nearest the grid.
			int l=columnCompoundHeader.getLevels()-1-k;
			
			int maxHeight=0;
			if(columnCompoundHeader.getHeader(l).getLabel()!=null) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel();
				maxHeight = comp.getPreferredSize().height;
			}

            int num = columnCompoundHeader.getHeader(l).getNumHeaders();
			for(int i=0; i<num; i++) 
			{
				Component comp = getColumnCompoundHeader(l, i);
				maxHeight = Math.max(maxHeight, comp.getPreferredSize().height);
			}
			if(columnCompoundHeader.getHeader(l).getLabel()!=null && colHeaderLabelPosition==2) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel();
				comp.setBounds(xo-comp.getPreferredSize().width, 
									 trellisInsets.top + titleHeight + topShift, comp.getPreferredSize().width, 
									 maxHeight);
			}
            int span = columnCompoundHeader.getHeader(l).getSpan();

			// Each top header spans span columns and the gaps between them, computed like the row
			// spans.
			for(int i=0; i<num; i++) 
			{
				//layout column headers on the top 
				int cw = 0;
				for(int j=0; j<span; j++) 
				{
					int c=i*span+j;
					cw += (int)( columnWeight[c]*visibleColumns*cellSize.width + 0.5)+gridHGap;
				}
				cw -= gridHGap;
				Component comp = getColumnCompoundHeader(l, i);
				comp.setBounds(x, trellisInsets.top + titleHeight + topShift, 
								 cw, maxHeight);
				x += cw + gridHGap;
			}
			if(columnCompoundHeader.getHeader(l).getLabel()!=null && colHeaderLabelPosition==4) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel();
				comp.setBounds(x-gridHGap, trellisInsets.top+titleHeight+topShift, 
									 comp.getPreferredSize().width, maxHeight);
			}
			topShift += maxHeight;
			x=xo;
			// Bottom levels use l = k and bottomShift shrinks, so each next level moves further
			// down and level 0 stays nearest the grid.
			l=k;
			int maxHeight2=0;
			if(columnCompoundHeader.getHeader(l).getLabel2()!=null) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel2();
				maxHeight2 = comp.getPreferredSize().height;
			}

            num = columnCompoundHeader.getHeader(l).getNumHeaders2();
			for(int i=0; i<num; i++) 
			{
				Component comp = getColumn2CompoundHeader(l, i);
				maxHeight2 = Math.max(maxHeight2, comp.getPreferredSize().height);
			}

			if(columnCompoundHeader.getHeader(l).getLabel2()!=null && colHeaderLabelPosition==2) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(xo-comp.getPreferredSize().width, 
									 trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom-rcaMargin.bottom-bottomShift, 					 comp.getPreferredSize().width, maxHeight2);   
			}

            span = columnCompoundHeader.getHeader(l).getSpan();

			for(int i=0; i<num; i++) 
			{
				int cw = 0;
				for(int j=0; j<span; j++) 
				{
					int c=i*span+j;
					cw += (int)( columnWeight[c]*visibleColumns*cellSize.width + 0.5)+gridHGap;
				}

				cw -= gridHGap;
				Component comp = getColumn2CompoundHeader(l, i);
				comp.setBounds(x, trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom-rcaMargin.bottom-bottomShift, 
									 cw, maxHeight2);   
				x += cw + gridHGap;
			}

			if(columnCompoundHeader.getHeader(l).getLabel2()!=null && colHeaderLabelPosition==4) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(x-gridHGap, trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom-rcaMargin.bottom-bottomShift, 
									 comp.getPreferredSize().width, maxHeight2);
			}
			bottomShift -=maxHeight2;
		}
	}

	public static ArrayList getMatchedLeafs(DataTreeGroupNode root, DefaultMutableTreeNode[] leafs)
	{
		// Returns null for null leafs. Otherwise it walks the tree depth-first, skipping the root,
		// and collects each node whose tuple element name (compared with ==), span and span depth
		// equal those of some given leaf. The walk stops as soon as it holds as many nodes as
		// there are leafs.
		if(leafs == null)
			return null;

		ArrayList list = new ArrayList();

		Enumeration eu = root.depthFirstEnumeration();

		while(eu.hasMoreElements())
		{
			DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();

			if(n.isRoot())	//skip the root node
				continue;

			for(int i=0; i<leafs.length; i++)
			{
				//Check on element name, span and depth
				DataTreeGroupNode leaf = (DataTreeGroupNode)leafs[i];
				if(n.getTupleElementName() == leaf.getTupleElementName() &&
				   n.getTupleElementSpan() == leaf.getTupleElementSpan() &&
				   n.getTupleElementSpanDepth() == leaf.getTupleElementSpanDepth()
				  )
				{
					list.add(n);
					break;
				}
			}

			if(list.size() == leafs.length)
				return list;
		}

		return list;
	}

  protected void layoutRowColOLAPHeader() {
    // shifts are ordered top, left, bottom, right
    int[] shifts = getShifts();
    int topShift = shifts[0];
    int leftShift = shifts[1];
    int bottomShift = shifts[2];
    int rightShift = shifts[3];
    // Grid origin, computed as in layoutCell.
    int xo = trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
    int yo = trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;
    // Height of the row axis labels; the row level captions are stacked above them.
    int dh = 0;
    if (rowAxisLabel != null) {
      for (int l = 0; l < rowAxisLabel.length; l++) {
        dh += rowAxisLabel[l].getHeight();
      }
    }
    int x = xo;
    int y = yo;
    if (rowOLAPHeader != null) {
      OLAPHeader.TreeHeader major = rowOLAPHeader.getMajor();
      if (major.titleComponent != null) {
        Component comp = major.titleComponent;
        // The row title is centred vertically on the grid at the left inset.
        int yc = (getGridTop() + getGridBottom()) / 2;
        int xc = trellisInsets.left;
        comp.setBounds(xc, yc - comp.getPreferredSize().height / 2, comp.getPreferredSize().width, comp.getPreferredSize().height);
      }

      int levels = major.getLevels();
      // Level captions are stacked upward above the row axis labels and shifted left by the
      // running sum of level widths, so caption k starts where level k's strip starts and level 0
      // is nearest the grid.
      for (int k = 0; k < levels; k++) {
        Component comp = major.getLabel(k);
        topShift += comp.getPreferredSize().height;
        leftShift += major.levelWidths[k];
        comp.setBounds(trellisInsets.left + rcaMargin.left - leftShift, yo - dh - topShift, comp.getPreferredSize().width, comp.getPreferredSize().height);
      }

      y = yo;
      leftShift = shifts[1];
      DataTreeGroupNode tree = major.getTree();
      if (tree != null) {
        if (major.getHeaderLeafs() != null) {
          // With header leafs, each matched node fills one visible row in order. Its leaf nodes
          // share the row height evenly and the last takes the remainder, e.g. 100 over 3 leaves
          // gives 33, 33 and 34.
          ArrayList leafs = getMatchedLeafs(tree, major.getHeaderLeafs());
          for (int r = 0; r < leafs.size(); r++) {
            DataTreeGroupNode leaf = (DataTreeGroupNode) leafs.get(r);
            DefaultMutableTreeNode[] catLeafs = DataTreeUtil.createLeafNodeArray(leaf);
            int ch = (int) (rowWeight[r] * visibleRows * cellSize.height + 0.5);
            if (catLeafs.length > 0) {
              int h = ch / catLeafs.length;
              int yy = y;
              for (int k = 0; k < catLeafs.length; k++) {
                DataTreeGroupNode dtn = (DataTreeGroupNode) catLeafs[k];
                Component comp = (Component) dtn.getUserObject();
                if (k == catLeafs.length - 1) h += ch - h * catLeafs.length;
                int w = 0;
                for (int kk = 0; kk < dtn.getTupleElementSpan(); kk++) {
                  // A leaf is as wide as the levels its tuple element span covers and is
                  // right-aligned to the header band's inner edge.
                  w += major.levelWidths[kk];
                }
                comp.setBounds(trellisInsets.left + rcaMargin.left - w, yy, w, h);
                yy += h;
              }

            }
            else {
              // A matched node without leaves takes the whole row height itself.
              Component comp = (Component) leaf.getUserObject();
              int w = 0;
              for (int k = 0; k < leaf.getTupleElementSpan(); k++) {
                w += major.levelWidths[k];
              }
              comp.setBounds(trellisInsets.left + rcaMargin.left - w, y, w, ch);
            }
            y += ch + gridVGap;
          }
        }
        else {
          // Without header leafs, all leaves of the tree share one cell height in the same even
          // split.
          DefaultMutableTreeNode[] catLeafs = DataTreeUtil.createLeafNodeArray(tree);
          int ch = cellSize.height;
          int h = ch / catLeafs.length;
          int yy = y;
          for (int k = 0; k < catLeafs.length; k++) {
            DataTreeGroupNode dtn = (DataTreeGroupNode) catLeafs[k];
            Component comp = (Component) dtn.getUserObject();
            if (k == catLeafs.length - 1) h += ch - h * catLeafs.length;
            int w = 0;
            for (int kk = 0; kk < dtn.getTupleElementSpan(); kk++) {
              w += major.levelWidths[kk];
            }
            comp.setBounds(trellisInsets.left + rcaMargin.left - w, yy, w, h);
            yy += h;
          }
        }

        // Interior nodes come after the leaves because they take their vertical extent from their
        // first and last leaf's bounds and their width from the levels their span covers.
        Enumeration eu = tree.breadthFirstEnumeration();
        while (eu.hasMoreElements()) {
          DataTreeGroupNode n = (DataTreeGroupNode) eu.nextElement();
          if (!n.isLeaf() && !n.isRoot()) {
            int l = n.getDepth();
            DefaultMutableTreeNode first = n.getFirstLeaf();
            DefaultMutableTreeNode last = n.getLastLeaf();
            Component firstComp = (Component) first.getUserObject();
            Component lastComp = (Component) last.getUserObject();
            int off = 0;
            for (int k = 0; k <= l; k++) {
              off += major.levelWidths[k];
            }
            int xx = trellisInsets.left + rcaMargin.left - off;
            int yy = firstComp.getY();
            int hh = lastComp.getY() + lastComp.getHeight() - yy;
            int ww = 0;
            for (int k = 0; k < n.getTupleElementSpan(); k++) {
              ww += major.levelWidths[k + l];
            }
            Component comp = (Component) n.getUserObject();
            comp.setBounds(xx, yy, ww, hh);
          }
        }
      }

    }

    if (columnOLAPHeader != null) {
      OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
      if (major.titleComponent != null) {
        Component comp = major.titleComponent;
        // The column title is centred horizontally on the grid at the bottom of the bottom header
        // band.
        int xc = (getGridLeft() + getGridRight()) / 2;
        int yc = trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom - comp.getPreferredSize().height;
        comp.setBounds(xc - comp.getPreferredSize().width / 2, yc, comp.getPreferredSize().width, comp.getPreferredSize().height);
      }
      int levels = major.getLevels();
      // Level captions are stacked downward from the top of the bottom header band, just left of
      // the grid, each as tall as its level.
      for (int k = 0; k < levels; k++) {
        Component comp = major.getLabel(k);
        comp.setBounds(xo - comp.getPreferredSize().width, trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom - rcaMargin.bottom + bottomShift, comp.getPreferredSize().width, major.levelHeights[k]);
        bottomShift += major.levelHeights[k];
      }

      bottomShift = shifts[2];
      x = xo;
      DataTreeGroupNode tree = major.getTree();
      if (tree != null) {
        if (major.getHeaderLeafs() != null) {
          ArrayList leafs = getMatchedLeafs(tree, major.getHeaderLeafs());
          for (int c = 0; c < leafs.size(); c++) {
            // Each matched node fills one visible column in order; its leaves share the column
            // width evenly, with the remainder given to the last.
            DataTreeGroupNode leaf = (DataTreeGroupNode) leafs.get(c);
            DefaultMutableTreeNode[] catLeafs = DataTreeUtil.createLeafNodeArray(leaf);
            int cw = (int) (columnWeight[c] * visibleColumns * cellSize.width + 0.5);
            if (catLeafs.length > 0) {
              int w = catLeafs.length > 0 ? cw / catLeafs.length : cw;
              int xx = x;
              for (int k = 0; k < catLeafs.length; k++) {
                DataTreeGroupNode dtn = (DataTreeGroupNode) catLeafs[k];
                Component comp = (Component) dtn.getUserObject();
                if (k == catLeafs.length - 1) w += cw - w * catLeafs.length;
                int h = 0;
                for (int kk = 0; kk < dtn.getTupleElementSpan(); kk++) {
                  h += major.levelHeights[kk];
                }
                comp.setBounds(xx, trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom - rcaMargin.bottom - bottomShift, w, h);
                xx += w;
              }
            }
            else {
              Component comp = (Component) leaf.getUserObject();
              int h = 0;
              for (int k = 0; k < leaf.getTupleElementSpan(); k++) {
                h += major.levelHeights[k];
              }
              comp.setBounds(x, trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom - rcaMargin.bottom - bottomShift, cw, h);
            }
            x += cw + gridHGap;
          }
        }
        else {
          DefaultMutableTreeNode[] catLeafs = DataTreeUtil.createLeafNodeArray(tree);
          int cw = cellSize.width;
          int w = cw / catLeafs.length;
          int xx = x;
          for (int k = 0; k < catLeafs.length; k++) {
            DataTreeGroupNode leaf = (DataTreeGroupNode) catLeafs[k];
            Component comp = (Component) leaf.getUserObject();
            if (k == catLeafs.length - 1) w += cw - w * catLeafs.length;
            int h = 0;
            for (int kk = 0; kk < leaf.getTupleElementSpan(); kk++) {
              h += major.levelHeights[kk];
            }
            comp.setBounds(xx, trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom - rcaMargin.bottom - bottomShift, w, h);
            xx += w;
          }
        }

        // Interior nodes span horizontally from their first leaf's left edge to their last leaf's
        // right edge, sit below the levels above their own, and are as tall as the levels their
        // span covers.
        Enumeration eu = tree.breadthFirstEnumeration();
        while (eu.hasMoreElements()) {
          DataTreeGroupNode n = (DataTreeGroupNode) eu.nextElement();
          if (!n.isLeaf() && !n.isRoot()) {
            int l = n.getDepth();
            DefaultMutableTreeNode first = n.getFirstLeaf();
            DefaultMutableTreeNode last = n.getLastLeaf();
            Component firstComp = (Component) first.getUserObject();
            Component lastComp = (Component) last.getUserObject();
            int xx = firstComp.getX();
            int off = 0;
            for (int k = 0; k < l; k++) {
              off += major.levelHeights[k];
            }
            int hh = 0;
            for (int k = 0; k < n.getTupleElementSpan(); k++) {
              hh += major.levelHeights[k + l];
            }
            int yy = trellisSize.height - trellisInsets.bottom - footnoteHeight -
                sbMargin.bottom - rcaMargin.bottom + off;
            int ww = lastComp.getX() + lastComp.getWidth() - xx;
            Component comp = (Component) n.getUserObject();
            comp.setBounds(xx, yy, ww, hh);
          }
        }
      }
    }
  }

  protected void layoutCellHeader() {
    // Aligned cell headers span only an item's plot area, inset by that item's own left and right
    // outer margin; headers of cells without a cell item span the full cell width.
    int xo = trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
    int yo = trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;
    int y = yo;
    for (int i = startRow; i < startRow + visibleRows; i++) {
      int ch = (int) (rowWeight[i - startRow] * visibleRows * cellSize.height + 0.5);
      int x = xo;
      for (int j = startColumn; j < startColumn + visibleColumns; j++) {
        int cw = (int) (columnWeight[j - startColumn] * visibleColumns * cellSize.width + 0.5);
        int chy = y;
        for (int k = 0; k < getCell(i, j).getNumHeaders(); k++) {
          if (getCell(i, j).getHeader(k).isVisible()) {
            if (getCell(i, j).isCellItem()) {
              CellItemInterface item = (CellItemInterface) getCell(i, j).getItem();
              Insets om = item.getOuterMargin();
              getCell(i, j).getHeader(k).setBounds(x + om.left, chy, cw - om.left - om.right, cellHeaderHeights[k]);
            }
            else {
              getCell(i, j).getHeader(k).setBounds(x, chy, cw, cellHeaderHeights[k]);
            }
          }
          chy += cellHeaderHeights[k];
        }
        x += cw + gridHGap;
      }
      y += ch + gridVGap;
    }
  }
	
	/** Layout cell axis */
	protected void layoutGridAxis(TrellisPlot trellis)
	{
		java.awt.Rectangle r;
		GridAxisInterface axis;
		Insets pam;
		Component GL;
		int maxWidthLeft, maxWidthRight, maxHeightTop, maxHeightBottom;
		int i, j, l, top, bottom, left, right;
		int h;
		int firstRow, lastRow, firstCol, lastCol;

		// If flattened layout
		if( gridAxisCount > 0 )
		{
			// Calc preferred size of row axes (left and right)
			maxWidthLeft = 0;
			maxWidthRight = 0;
			for( i = startRow; i < (startRow + visibleRows); i++ )
			{
				axis = (GridAxisInterface) getRowAxis(i, true);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxWidthLeft = Math.max(maxWidthLeft, pam.left);
				}
				axis = (GridAxisInterface) getRowAxis(i, false);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxWidthRight = Math.max(maxWidthRight, pam.right);
				}
			}
			for( i = startRow; i < (startRow + visibleRows); i++ )
			{
				// With skipEmptyCells the axis attaches to the first non-empty cell of the row
				// instead of the first visible column.
				if( skipEmptyCells )
				{
					firstCol = getFirstNonEmptyColumn(startColumn, visibleColumns,	i);
					r = getCell(i, firstCol).getBounds();
				}
				else
					r = getCell(i, startColumn).getBounds();
				axis = (GridAxisInterface) getRowAxis(i, true);
                GL = getRowGridLabel(i, true); // GL on left side
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					// The axis covers the plot area plus its own overhang above and below, each at
					// least the row's outer margin, and is told that overhang through
					// setOuterMargin. For example, a cell at y 100 with 20 of cell header, a row
					// top margin of 10 and an axis top margin of 15 puts the axis top at 115.
					top = Math.max(getRowOM(i).top, pam.top);
					bottom = Math.max(getRowOM(i).bottom, pam.bottom);
					int xShift = 0;
					// With alignment 0 the axis moves right by the first column's left outer
					// margin, so it meets the plot area instead of the cell edge.
					if (externalAxesAlignment == 0){
						xShift =  getColOM(startColumn).left;
					}
                                        ((Component) axis).setBounds(
						r.x - maxWidthLeft + xShift,
						r.y + maxCellHeaderHeight + getRowOM(i).top - top,
						maxWidthLeft,
						r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom);
					// The grid label shares the axis strip but only spans the plot area, and is at
					// least as wide as the largest left grid label margin.
					if ( GL != null ) {
 					   GL.setBounds(
							r.x - Math.max(maxWidthLeft, gridLabelMargin.left) + xShift,
							r.y + maxCellHeaderHeight + getRowOM(i).top,
							Math.max(maxWidthLeft, gridLabelMargin.left),
							r.height - maxCellHeaderHeight - getRowOM(i).top - getRowOM(i).bottom);
					}
					axis.setOuterMargin(new Insets(top, 0, bottom, 0));
					// A mirroring primary axis takes the row's IM2 margins; any other primary axis
					// takes the ordinary ones.
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(getRowIM2(i).top, 0, getRowIM2(i).bottom, 0));
						} else {
							axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
						}
					} else {
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}
					// adjust row axis label for first row
					if( rowAxisLabel != null && rowAxisLabelPosition == TrellisConstants.TOP && i == startRow){
						// Labels are stacked upward from the top of the axis, first label lowest.
						// With autoRowAxisLabelAlignment, a label narrower than the axis strip is
						// stretched to it and right-aligned; otherwise it keeps its width,
						// left-aligned at the strip's outer edge.
						h=0;
						for(l=0; l < rowAxisLabel.length ; l++){
							if(autoRowAxisLabelAlignment && maxWidthLeft > rowAxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(1.0f);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - rowAxisLabel[l].getPreferredSize().height - h,
									maxWidthLeft,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(0);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - rowAxisLabel[l].getPreferredSize().height - h,
									rowAxisLabel[l].getPreferredSize().width,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							h+=rowAxisLabel[l].getPreferredSize().height;
						}
					}
					// adjust row axis label for last row
					if( rowAxisLabel != null && rowAxisLabelPosition == TrellisConstants.BOTTOM && i == (startRow + visibleRows - 1) ){
						// Labels are stacked downward from the axis bottom, first label highest,
						// using the same alignment rule.
						h=0;
						for(l=0; l < rowAxisLabel.length ; l++){
							if(autoRowAxisLabelAlignment && maxWidthLeft > rowAxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(1.0f);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									maxWidthLeft,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(0);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									rowAxisLabel[l].getPreferredSize().width,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							h+=rowAxisLabel[l].getPreferredSize().height;
						}
					}
                                }
				// The right axis attaches to the last visible or last non-empty cell of the row.
				if( skipEmptyCells )
				{
					lastCol = getLastNonEmptyColumn(startColumn,
						visibleColumns,	i);
					r = getCell(i, lastCol).getBounds();
				}
				else
					r = getCell(i, startColumn
						+ visibleColumns - 1).getBounds();
				axis = (GridAxisInterface) getRowAxis(i, false);
				GL = getRowGridLabel(i, false); // GL on its right side
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					top = Math.max(getRowOM(i).top, pam.top);
					bottom = Math.max(getRowOM(i).bottom, pam.bottom);
					int xShift = 0;
					if (externalAxesAlignment == 0){
						// With alignment 0 the axis moves left by the last column's right outer
						// margin.
						xShift = getColOM(startColumn+ visibleColumns - 1).right;
					}
					((Component) axis).setBounds(
						r.x + r.width - xShift,
						r.y + maxCellHeaderHeight + getRowOM(i).top - top,
						maxWidthRight,
						r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom);
					if ( GL != null ) {
						GL.setBounds( r.x + r.width - xShift,
							r.y + maxCellHeaderHeight + getRowOM(i).top,
							Math.max(maxWidthRight, gridLabelMargin.right),
							r.height - maxCellHeaderHeight - getRowOM(i).top - getRowOM(i).bottom);
					}
					axis.setOuterMargin(new Insets(top, 0, bottom, 0));
					// For the secondary axis the choice is reversed: a mirror takes the ordinary
					// inner margins and any other extended axis takes IM2.
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
						} else {
							axis.setInnerMargin(new Insets(getRowIM2(i).top, 0, getRowIM2(i).bottom, 0));
						}
					} else {
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}

					// adjust row axis label for first row
					if( row2AxisLabel != null && row2AxisLabelPosition == TrellisConstants.TOP && i == startRow){
						// Right-side labels use the mirrored alignment: a narrower label is
						// stretched to the strip and left-aligned, otherwise it keeps its width
						// flush with the strip's outer edge.
						h=0;
						for(l=0; l < row2AxisLabel.length ; l++){
							if(autoRowAxisLabelAlignment && maxWidthRight > row2AxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(0);
								row2AxisLabel[l].setBounds(
									r.x + r.width - xShift,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - row2AxisLabel[l].getPreferredSize().height - h,
									maxWidthRight,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(1.0f);
								row2AxisLabel[l].setBounds(
									r.x + r.width - xShift + maxWidthRight - row2AxisLabel[l].getPreferredSize().width,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - row2AxisLabel[l].getPreferredSize().height - h,
									row2AxisLabel[l].getPreferredSize().width,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							h+=row2AxisLabel[l].getPreferredSize().height;
						}
					}
					// adjust row axis label for last row
					if( row2AxisLabel != null && row2AxisLabelPosition == TrellisConstants.BOTTOM && i == (startRow + visibleRows - 1) ){
						h=0;
						for(l=0; l < row2AxisLabel.length ; l++){
							if(autoRowAxisLabelAlignment && maxWidthRight > row2AxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(0);
								row2AxisLabel[l].setBounds(
									r.x + r.width - xShift,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									maxWidthRight,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(1.0f);
									row2AxisLabel[l].setBounds(
									r.x + r.width - xShift + maxWidthRight - row2AxisLabel[l].getPreferredSize().width,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									row2AxisLabel[l].getPreferredSize().width,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							h+=row2AxisLabel[l].getPreferredSize().height;
						}
					}
				}
			}
			// Calc preferred size of col axes (top and bottom)
			maxHeightTop = 0;
			// All visible top axes share the tallest top margin and all bottom axes the tallest
			// bottom margin, so their outer edges line up.
			maxHeightBottom = 0;
			for( j = startColumn; j < startColumn + visibleColumns; j++ )
			{
				axis = (GridAxisInterface) getColumnAxis(j, false);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxHeightTop = Math.max(maxHeightTop, pam.top);
				}
				axis = (GridAxisInterface) getColumnAxis(j, true);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxHeightBottom = Math.max(maxHeightBottom, pam.bottom);
				}
			}
			for( j = startColumn; j < startColumn + visibleColumns; j++ )
			{
				// With skipEmptyCells the top axis attaches to the first non-empty cell of the
				// column.
				if( skipEmptyCells )
				{
					firstRow = getFirstNonEmptyRow(startRow, visibleRows,
						j);
					r = getCell(firstRow, j).getBounds();
				}
				else
					r = getCell(startRow, j).getBounds();
				axis = (GridAxisInterface) getColumnAxis(j, false);
				GL =  getColumnGridLabel(j, false);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					// The axis spans the plot area plus its left and right overhang, each at least
					// the column's outer margin, mirroring the row axis rule.
					left = Math.max(getColOM(j).left, pam.left);
					right = Math.max(getColOM(j).right, pam.right);
					int yShift = 0;
					// The downward shift onto the row's top outer margin applies only with
					// alignment 0 and no cell headers, since otherwise headers occupy the top of
					// the cell.
					if (externalAxesAlignment == 0 && maxCellHeaderHeight == 0){ // special case for shifting 
						yShift = getRowOM(startRow).top; // shift if there is no top cell header
					}
					((Component) axis).setBounds(r.x + getColOM(j).left - left,
						r.y - maxHeightTop + yShift,
						r.width + left + right - getColOM(j).left - getColOM(j).right, maxHeightTop);
					if ( GL != null ) {
					   GL.setBounds(r.x + getColOM(j).left,
							r.y - Math.max(maxHeightTop, gridLabelMargin.top) + yShift,
							r.width - getColOM(j).left - getColOM(j).right,
				        	Math.max(maxHeightTop, gridLabelMargin.top));
					}
					axis.setOuterMargin(new Insets(0, left, 0, right));
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
						} else {
							axis.setInnerMargin(new Insets(0, getColIM2(j).left, 0, getColIM2(j).right));
						}
					} else {
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					// adjust column axis label for first column
					if( column2AxisLabel != null && column2AxisLabelPosition == TrellisConstants.LEFT && j == startColumn ){
							// The top axis label goes left of the first top axis at position LEFT
							// or right of the last at RIGHT, at least as tall as the axis strip.
							column2AxisLabel.setBounds(
								r.x + getColOM(j).left - left - column2AxisLabel.getPreferredSize().width,
								r.y - maxHeightTop + yShift,
								column2AxisLabel.getPreferredSize().width,
								Math.max(maxHeightTop, column2AxisLabel.getPreferredSize().height));
					}
					// adjust column axis label for last column
					if( column2AxisLabel != null && column2AxisLabelPosition == TrellisConstants.RIGHT && j == (startColumn + visibleColumns - 1)){
							column2AxisLabel.setBounds(
								r.x + r.width - getColOM(j).right + right,
								r.y - maxHeightTop + yShift,
								column2AxisLabel.getPreferredSize().width,
								Math.max(maxHeightTop, column2AxisLabel.getPreferredSize().height));
					}
				}
				
				// The bottom axis attaches to the last visible or last non-empty cell of the
				// column.
				if( skipEmptyCells )
				{
					lastRow = getLastNonEmptyRow(startRow,
						visibleRows, j);
					r = getCell(lastRow, j).getBounds();
				}
				else
					r = getCell(startRow + visibleRows - 1, j).getBounds();
				axis = (GridAxisInterface) getColumnAxis(j, true);
				GL =  getColumnGridLabel(j, true);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					left = Math.max(getColOM(j).left, pam.left);
					right = Math.max(getColOM(j).right, pam.right);
					int yShift = 0;
					// With alignment 0 the bottom axis moves up by the last row's bottom outer
					// margin so it meets the plot area.
					if (externalAxesAlignment == 0){ // special case for shifting 
						yShift = getRowOM(startRow + visibleRows - 1).bottom; 
					}
					((Component) axis).setBounds(r.x + getColOM(j).left - left,
						r.y + r.height - yShift,
						r.width + left + right - getColOM(j).left - getColOM(j).right, maxHeightBottom);
					if ( GL != null ) {
						GL.setBounds(r.x + getColOM(j).left,
							r.y + r.height - yShift,
							r.width - getColOM(j).left - getColOM(j).right,
							Math.max(maxHeightBottom, gridLabelMargin.bottom));
					}
					axis.setOuterMargin(new Insets(0, left, 0, right));
					// A mirroring bottom axis takes the column's IM2 margins; any other bottom
					// axis takes the ordinary ones.
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(0, getColIM2(j).left, 0, getColIM2(j).right));
						} else {
							axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
						}
					} else {
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					// adjust column axis label for first column
					if( columnAxisLabel != null && columnAxisLabelPosition == TrellisConstants.LEFT && j == startColumn ){
						// The bottom axis label goes left of the first bottom axis or right of the
						// last, at least as tall as the axis strip.
						columnAxisLabel.setBounds(
							r.x + getColOM(j).left - left - columnAxisLabel.getPreferredSize().width,
							r.y + r.height - yShift,
							columnAxisLabel.getPreferredSize().width,
							Math.max(maxHeightBottom, columnAxisLabel.getPreferredSize().height));
					}
					// adjust column axis label for last column
					if( columnAxisLabel != null && columnAxisLabelPosition == TrellisConstants.RIGHT && j == (startColumn + visibleColumns - 1) ){
						columnAxisLabel.setBounds(
							r.x + r.width - getColOM(j).right + right,
							r.y + r.height - yShift,
							columnAxisLabel.getPreferredSize().width,
							Math.max(maxHeightBottom, columnAxisLabel.getPreferredSize().height));
					}
				}
			}
		}
		else
		{
		// Else, if non-flattened layout
			for( i = startRow; i < (startRow + visibleRows); i++ )
			{
				for( j = startColumn; j < startColumn + visibleColumns; j++ )
				{
					// In the per-cell mode each cell's own axes are placed around its bounds, each
					// as deep as its own preferred margin on that side.
					r = getCell(i, j).getBounds();
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(TOP);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						left = Math.max(getColOM(j).left, pam.left);
						right = Math.max(getColOM(j).right, pam.right);
						((Component) axis).setBounds(r.x + getColOM(j).left - left, r.y - pam.top,
							r.width + left + right - getColOM(j).left - getColOM(j).right, pam.top);
						axis.setOuterMargin(new Insets(0, left, 0, right));
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(LEFT);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						top = Math.max(getRowOM(i).top, pam.top);
						bottom = Math.max(getRowOM(i).bottom, pam.bottom);
						((Component) axis).setBounds(r.x - pam.left,
							r.y + maxCellHeaderHeight + getRowOM(i).top - top, pam.left,
							r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom );
						axis.setOuterMargin(new Insets(top, 0, bottom, 0));
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(BOTTOM);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						left = Math.max(getColOM(j).left, pam.left);
						right = Math.max(getColOM(j).right, pam.right);
						((Component) axis).setBounds(r.x + getColOM(j).left - left,
							r.y + r.height,
							r.width + left + right - getColOM(j).left - getColOM(j).right, pam.bottom);
						axis.setOuterMargin(new Insets(0, left, 0, right));
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(RIGHT);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						top = Math.max(getRowOM(i).top, pam.top);
						bottom = Math.max(getRowOM(i).bottom, pam.bottom);
						((Component) axis).setBounds(r.x + r.width,
							r.y + maxCellHeaderHeight + getRowOM(i).top -
							top, pam.right,
							r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom );
						axis.setOuterMargin(new Insets(top, 0, bottom, 0));
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}
				}
			}
		}
	}

	/** Layout trellis titles. */
	protected void layoutTitle()
	{
		Component c;
		Dimension d;
		Rectangle r;
		int i, j;
		Dimension ps;
		// Titles stack downward from the container's own top inset, each followed by
		// interTitleFootnoteGap.
		int yo = initialTrellisInsets.top;

		for( i = 0; i < titles.size(); i++ )
		{
			c = (Component) titles.get(i);
			if( !c.isVisible() )
				continue;
			d = c.getPreferredSize();
			// With a single visible column, a composite title with a centre component not marked
			// centre-on-graph gets that component aligned over the first cell's plot area,
			// provided every visible row's item has aligned margins.
			if (visibleColumns == 1 && c instanceof ComplexEntryInterface) {
				JComponent center = ((ComplexEntryInterface) c).getCenterComponent();
				if (center != null && !((ComplexEntryInterface) c).isCenterOnGraph()) {
					boolean align = true;
					if (visibleRows > 1) {
						for (j = startRow; j < startRow + visibleRows; j++) {
							if (getCell(j, 0).isCellItem()) {
								if (!((CellItemInterface) getCell(j, 0).getItem()).getMarginsAligned()) {
									align = false;
									break;
								}
							}
						}
					}
					if (align) {
						ps = center.getPreferredSize();
						r = getCell(0, 0).getBounds();
						int dw = r.width - getColOM(0).left - getColOM(0).right;
						// The alignment is the plot-area-centred x as a fraction of the free
						// width. For example, a cell at x 60, 400 wide, with margins 40 and 10 and
						// a centre 100 wide gives (60 + 40 + 175 - 50) / (600 - 100) = 0.45 in a
						// 600 wide plot.
						float cx = ((float) (r.x + getColOM(0).left + dw / 2 - ps.width / 2))
							/(trellisSize.width - ps.width);
						if (cx < 0 || cx > 1) {
							cx = 0.5f; // fall back to centered when the computed alignment is out of range
						}
						center.setAlignmentX(cx);
					}
				}
			}
			// A side legend grew trellisInsets on its side, so titles then use the original insets
			// and still span the full width.
			if (globalLegendPosition.equals("left") || globalLegendPosition.equals("right")){
				// if legend on side use the initial insets
				c.setBounds(
					initialTrellisInsets.left,
					yo,
					trellisSize.width - initialTrellisInsets.left - initialTrellisInsets.right,
					d.height);
			}
			else
				c.setBounds(
					trellisInsets.left,
					yo,
					trellisSize.width - trellisInsets.left - trellisInsets.right,
					d.height);
			
			// Advances by the height just set, so hidden titles take no room.
			yo += c.getHeight() + interTitleFootnoteGap;
		}
	}

  /**
   * Position the footnotes
   */
  protected void layoutFootnote()
  {
    // Footnotes stack upward from the container's own bottom inset in reverse list order, so the
    // last footnote is lowest.
    int yo = trellisSize.height - initialTrellisInsets.bottom;
    for ( int i=footnotes.size()-1; i>=0; --i )
    {
      Component c = (Component)footnotes.get(i);
      if ( c.isVisible() )
      {
        Dimension d = c.getPreferredSize();
        yo -= d.height;

        // Same centre alignment rule as for titles.
        if ( visibleColumns == 1 && c instanceof ComplexEntryInterface )
        {
          JComponent center = 
                       ((ComplexEntryInterface)c).getCenterComponent();
          if ( center != null && 
               !((ComplexEntryInterface)c).isCenterOnGraph() )
          {
            boolean align = true;
            if ( visibleRows > 1 )
            {
              for ( int j=startRow; j<startRow+visibleRows; ++j )
              {
                if ( getCell(j,0).isCellItem() && 
                     !((CellItemInterface)getCell(j,0).getItem()).
                                                 getMarginsAligned() )
                {
                   align = false;
                   break;
                }
              }
            }

            if ( align )
            {
              Dimension ps = center.getPreferredSize();
              Rectangle r = getCell(0,0).getBounds();
              int dw = r.width - getColOM(0).left - getColOM(0).right;
              float cx = (float)(r.x+getColOM(0).left+dw/2-ps.width/2) /
                         (trellisSize.width - ps.width);
              if ( cx < 0 || cx > 1 )
                cx = 0.5f;
              center.setAlignmentX(cx);
            }
          }
        }
 
        // As with titles, a side legend makes the footnotes use the original insets.
        if ( globalLegendPosition.equals("left") || 
             globalLegendPosition.equals("right") )
          c.setBounds( initialTrellisInsets.left, yo, 
                       trellisSize.width-initialTrellisInsets.left-
                       initialTrellisInsets.right, d.height );
        else
          c.setBounds(trellisInsets.left, yo, 
                    trellisSize.width-trellisInsets.left-trellisInsets.right, 
                    d.height);

        yo -= interTitleFootnoteGap;
      }
    }
  }

  /**
   * Position the global legend
   */
  protected void layoutGlobalLegend()
  {
    // A missing or hidden legend is not placed.
    if ( globalLegend == null || !globalLegend.isVisible() )
      return;

    if ( globalLegendPosition.equals("bottom") )
    {
      // footnoteHeight already includes the legend height plus spacing, so adding the spacing back
      // puts the legend's bottom right on top of the footnote block, with the spacing between the
      // legend and the grid.
      int yo = trellisSize.height-initialTrellisInsets.bottom-
               footnoteHeight + globalLegendSpacing ;
      int maxWidth = trellisSize.width - trellisInsets.left - 
                     trellisInsets.right;
      Dimension ps = globalLegend.getPreferredSize();
      int width = Math.min(maxWidth,ps.width);

      // Alignment 0 keeps the legend left, 1 right; any other value centres it, over the first
      // cell's plot area for a single column or over the grid span otherwise.
      if ( globalLegend.getAlignmentX() == 0.0f )
        globalLegend.setBounds(trellisInsets.left, yo, width, ps.height);
      else if ( globalLegend.getAlignmentX() == 1.0f )
        globalLegend.setBounds(trellisSize.width-trellisInsets.right-width, 
                               yo, width, ps.height);
      else if ( visibleColumns == 1 )
      {
        // If centring over the plot area would run past the right inset, the legend is centred in
        // the full width instead.
        Rectangle r = getCell(0,0).getBounds();
        int dw = r.width - getColOM(0).left - getColOM(0).right;
        int x = r.x + getColOM(0).left + dw/2 - width/2;
        if ( x + width > trellisSize.width-trellisInsets.right )
          x = trellisInsets.left + maxWidth/2 - width/2;
        globalLegend.setBounds(x, yo, width, ps.height);
      }
      else
      {
        // shifts used to account for appearance of side bars
        // (top, left, bottom, right)
        int shifts[] = getShifts();
        // The grid span excludes the empty-cell shifts, as for the annotations.
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];

        int sideBarMaxWidth = cellSize.width * visibleColumns + 
                    gridHGap * (visibleColumns-1) - leftShift - rightShift;
        int x = trellisInsets.left + rcaMargin.left + 
                oaMargin.left + rcSbarMargin.left + axisMargin.left +
                leftShift;
        x = x + sideBarMaxWidth/2 - width/2;
        if ( x + width > trellisSize.width-trellisInsets.right )
          x = trellisInsets.left + maxWidth/2 - width/2;
 
        globalLegend.setBounds(x, yo, width, ps.height);
      }
    }
    else if ( globalLegendPosition.equals("top") )
    { 
      Dimension ps = globalLegend.getPreferredSize();
      // titleHeight already includes the legend height plus spacing, so this puts the legend
      // directly below the title block.
      int yo = initialTrellisInsets.top+titleHeight-ps.height-
               globalLegendSpacing;
      int maxWidth = trellisSize.width - trellisInsets.left - 
                     trellisInsets.right;
      int width = Math.min(maxWidth,ps.width);
      if ( globalLegend.getAlignmentX() == 0.0f )
        globalLegend.setBounds(trellisInsets.left, yo, width, ps.height);
      else if ( globalLegend.getAlignmentX() == 1.0f )
        globalLegend.setBounds(trellisSize.width-trellisInsets.right-width, 
                               yo, width, ps.height);
      else if ( visibleColumns == 1 )
      {
        Rectangle r = getCell(0,0).getBounds();
        int dw = r.width - getColOM(0).left - getColOM(0).right;
        int x = r.x + getColOM(0).left + dw/2 - width/2;
        if ( x + width > trellisSize.width-trellisInsets.right )
          x = trellisInsets.left + maxWidth/2 - width/2;
        globalLegend.setBounds(x, yo, width, ps.height);
      }
      else
      {
        // shifts used to account for appearance of side bars
        // (top, left, bottom, right)
        int shifts[] = getShifts();
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];

        int sideBarMaxWidth = cellSize.width * visibleColumns + 
                    gridHGap * (visibleColumns-1) - leftShift - rightShift;
        int x = trellisInsets.left + rcaMargin.left + 
                oaMargin.left + rcSbarMargin.left + axisMargin.left +
                leftShift;
        x = x + sideBarMaxWidth/2 - width/2;
        if ( x + width > trellisSize.width-trellisInsets.right )
          x = trellisInsets.left + maxWidth/2 - width/2;
 
        globalLegend.setBounds(x, yo, width, ps.height);
      }
    }
    else if ( globalLegendPosition.equals("left") )
    {
      Dimension ps = globalLegend.getPreferredSize();
      // A left legend sits at the container's own left inset, in the room calcGlobalLegendMargins
      // added to trellisInsets.left.
      int xo = initialTrellisInsets.left;
      int maxHeight = trellisSize.height - trellisInsets.top -
                    trellisInsets.bottom;
      int height = Math.min(maxHeight,ps.height);
      // Alignment 0 puts it at the grid top, 1 at the grid bottom; other values centre it on the
      // first cell's plot area for a single row, or on the grid span otherwise, falling back to
      // the middle of the height when it would overflow the bottom.
      if ( globalLegend.getAlignmentY() == 0.0f )
        globalLegend.setBounds(xo, trellisInsets.top+titleHeight, 
                               ps.width, height);
      else if ( globalLegend.getAlignmentY() == 1.0f )
        globalLegend.setBounds(xo, trellisSize.height-trellisInsets.bottom-
                               footnoteHeight-height, ps.width, height);
      else if ( visibleRows == 1 )
      {
        Rectangle r = getCell(0,0).getBounds();
        int dh= r.height - getRowOM(0).top - getRowOM(0).bottom;
        int y = r.y + getRowOM(0).top + dh/2 - height/2;
        if ( y+height > 
             trellisSize.height-trellisInsets.bottom-footnoteHeight )
          y = trellisInsets.top + maxHeight/2 - height/2;
        globalLegend.setBounds(xo, y, ps.width, height);
      }
      else
      {
        // shifts used to account for appearance of side bars
        // (top, left, bottom, right)
        int shifts[] = getShifts();
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];
 
        int sideBarMaxHeight = cellSize.height * visibleRows + 
                    gridVGap * (visibleRows - 1) - topShift - bottomShift;
        int y = trellisInsets.top + titleHeight + rcaMargin.top + 
                oaMargin.top + rcSbarMargin.top + axisMargin.top +
                topShift;
        y = y + sideBarMaxHeight/2 - height/2;
        if ( y + height > 
             trellisSize.height-trellisInsets.bottom-footnoteHeight )
          y = trellisInsets.top + maxHeight/2 - height/2;

        globalLegend.setBounds(xo, y, ps.width, height);
      }
    }
    else
    {
      Dimension ps = globalLegend.getPreferredSize();
      // A right legend sits flush with the container's own right inset, using the same vertical
      // rules as the left legend.
      int xo = trellisSize.width-initialTrellisInsets.right-ps.width;
      int maxHeight = trellisSize.height - trellisInsets.top -
                    trellisInsets.bottom;
      int height = Math.min(maxHeight,ps.height);
      if ( globalLegend.getAlignmentY() == 0.0f )
        globalLegend.setBounds(xo, trellisInsets.top+titleHeight, 
                               ps.width, height);
      else if ( globalLegend.getAlignmentY() == 1.0f )
        globalLegend.setBounds(xo, trellisSize.height-trellisInsets.bottom-
                               footnoteHeight-height, ps.width, height);
      else if ( visibleRows == 1 )
      {
        Rectangle r = getCell(0,0).getBounds();
        int dh = r.height-getRowOM(0).top-getRowOM(0).bottom;
        int y = r.y + getRowOM(0).top + dh/2 - height/2;
        if ( y+height > 
             trellisSize.height-trellisInsets.bottom-footnoteHeight )
          y = trellisInsets.top + maxHeight/2 - height/2;
        globalLegend.setBounds(xo, y, ps.width, height);
      }
      else
      {
        // shifts used to account for appearance of side bars
        // (top, left, bottom, right)
        int shifts[] = getShifts();
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];

        int sideBarMaxHeight = cellSize.height * visibleRows + 
                    gridVGap * (visibleRows - 1) - topShift - bottomShift;
        int y = trellisInsets.top + titleHeight + rcaMargin.top + 
                oaMargin.top + rcSbarMargin.top + axisMargin.top +
                topShift;
        y = y + sideBarMaxHeight/2 - height/2;
        if ( y + height > 
             trellisSize.height-trellisInsets.bottom-footnoteHeight )
          y = trellisInsets.top + maxHeight/2 - height/2;

        globalLegend.setBounds(xo, y, ps.width, height);
      }
    }
  }

 
  /**
   * Find the first non empty row at a given column
   *
   * @param startRow      start row
   * @param visibleRows   number of visible rows
   * @param col           column index
   * @return row index
   */
  protected int getFirstNonEmptyRow(int startRow, int visibleRows, int col)
  {
    // Falls back to startRow when the column has no item within the window.
    int row = startRow;
    for ( int i=startRow; i<startRow+visibleRows; ++i )
    {
      if ( getCell(i,col).getItem() != null )
      {
        row = i;
        break;
      }
    }
    return row;        
  }

  /**
   * Find the first non empty row given visible grid extent
   *
   * @return row index
   */
  protected int getFirstNonEmptyRow()
  {
    // First row of the window holding any item; startRow when the window is empty.
    for ( int i=startRow; i<startRow+visibleRows; ++i )
    {
      for ( int j=startColumn; j<startColumn+visibleColumns; ++j )
      {
        if ( getCell(i,j).getItem() != null )
        {
          return i;
        }
      }
    }
    return startRow;
  }
  
  /**
   * Find the last non empty row at a given column
   *
   * @param startRow      start row
   * @param visibleRows   number of visible rows
   * @param col           column index
   * @return row index
   */
  protected int getLastNonEmptyRow(int startRow, int visibleRows, int col)
  {
    // Falls back to the last window row when the column is empty.
    int row = startRow+visibleRows-1;
    for ( int i=startRow+visibleRows-1; i>=startRow; --i )
    {
      if ( getCell(i,col).getItem() != null )
      {
        row = i;
        break;
      }
    }
    return row;        
  }

  /**
   * Find the last non empty row given visible grid extent
   *
   * @return row index
   */
  protected int getLastNonEmptyRow()
  {
    // Last row of the window holding any item; the last window row when the window is empty.
    for ( int i=startRow+visibleRows-1; i>=startRow; --i )
    {
      for ( int j=startColumn; j<startColumn+visibleColumns; ++j )
      {
        if ( getCell(i,j).getItem() != null )
        {
          return i;
        }
      }
    }
    return startRow+visibleRows-1;
  }


/**
   * Find the first non empty column at a given row
   *
   * @param startCol      start column
   * @param visibleCols   number of visible columns
   * @param row           row index
   * @return column index
   */
  protected int getFirstNonEmptyColumn(int startCol, int visibleCols, int row)
  {
    // Falls back to startCol when the row has no item within the window.
    int col = startCol;
    for ( int j=startCol; j<startCol+visibleCols; ++j )
    {
      if ( getCell(row,j).getItem() != null )
      {
        col = j;
        break;
      }
    }
    return col;        
  }

  /**
   * Find the first non empty column given visible grid extent
   *
   * @return column index
   */
  protected int getFirstNonEmptyColumn()
  {
    // First column of the window holding any item; startColumn when the window is empty.
    for ( int j=startColumn; j<startColumn+visibleColumns; ++j )
    {
      for ( int i=startRow; i<startRow+visibleRows; ++i )
      {
        if ( getCell(i,j).getItem() != null )
        {
          return j;
        }
      }
    }
    return startColumn;
  }
  
  /**
   * Find the last non empty column at a given row
   *
   * @param startCol      start column
   * @param visibleCols   number of visible columns
   * @param row           row index
   * @return column index
   */
  protected int getLastNonEmptyColumn(int startCol, int visibleCols, int row)
  {
    // Falls back to the last window column when the row is empty.
    int col = startCol+visibleCols-1;
    for ( int j=startCol+visibleCols-1; j>=startCol; --j )
    {
      if ( getCell(row,j).getItem() != null )
      {
        col = j;
        break;
      }
    }
    return col;        
  }

  /**
   * Find the last non empty column given visible grid extent
   *
   * @return column index
   */
  protected int getLastNonEmptyColumn()
  {
    // Last column of the window holding any item; the last window column when the window is empty.
    for ( int j=startColumn+visibleColumns-1; j>=startColumn; --j )
    {
      for ( int i=startRow; i<startRow+visibleRows; ++i )
      {
        if ( getCell(i,j).getItem() != null )
        {
          return j;
        }
      }
    }
    return startColumn+visibleColumns-1;
  }


  /**
   * Compute the visible grid extent for a given grid given scroll bar policies
   *
   * @param trellis   trellis plot
   */
  protected void calcVisibleGrid(TrellisPlot trellis)
  {
    // Non-uniform grids keep the full window set in layoutTrellisContainer.
    if ( !uniformGrid )
      return;

    // policy 1: no scrolling in either direction
    if ( trellis.getRowScrollBarPolicy() == 1 &&
         trellis.getColumnScrollBarPolicy() == 1 )
    {
      visibleRows = getGridRows();
      visibleColumns = getGridColumns();
      return;
    }

    // find the largest minimum size among non null items
    int w = 0;
    int h = 0;
    for ( int i=0; i<getGridRows(); ++i )
    {
      for ( int j=0; j<getGridColumns(); ++j )
      {
        Component comp = getCell(i,j).getItem();
        if ( comp != null )
        {
          Dimension d = comp.getMinimumSize();
          if ( w < d.width )
            w = d.width;
          if ( h < d.height )
            h = d.height;
        }
      }
    }

    // the available footprint
    Dimension d = new Dimension();
    // The footprint excludes the whole-grid scroll bar strips, which depend on this result.
    d.width = trellisSize.width - trellisInsets.left - trellisInsets.right -
              rcaMargin.left - rcaMargin.right - 
              oaMargin.left - oaMargin.right -
              rcSbarMargin.left - rcSbarMargin.right -
              axisMargin.left - axisMargin.right;
    d.height = trellisSize.height - trellisInsets.top - trellisInsets.bottom -
               titleHeight - footnoteHeight -
               rcaMargin.top - rcaMargin.bottom - 
               oaMargin.top - oaMargin.bottom -
               rcSbarMargin.top - rcSbarMargin.bottom -
               axisMargin.top - axisMargin.bottom;


    // policy 0: scroll as needed
    if ( trellis.getRowScrollBarPolicy() == 0 )
    {
      // Policy 0 fits as many rows of the largest minimum height plus cell headers as the height
      // allows, clamped to 1 through the row count; e.g. 400 pixels for items of 80 with headers
      // of 20 show 4 rows. Any other policy shows all rows.
      visibleRows = (h+maxCellHeaderHeight) > 0 ? d.height / (h+maxCellHeaderHeight) : getGridRows();
      if ( visibleRows < 1 )
        visibleRows = 1;
      if ( visibleRows > getGridRows() )
        visibleRows = getGridRows();
    }
    else
      visibleRows = getGridRows();

    if ( trellis.getColumnScrollBarPolicy() == 0 )
    {
      visibleColumns = w > 0 ? d.width/w : getGridColumns();
      if ( visibleColumns < 1 )
        visibleColumns = 1;
      if ( visibleColumns > getGridColumns() )
        visibleColumns = getGridColumns();
    }
    else
      visibleColumns = getGridColumns();

    // The window is pulled back so it never runs past the last row, e.g. 10 rows, 4 visible and
    // startRow 8 give startRow 6.
    if ( visibleRows == getGridRows() )
      startRow = 0;
    if ( startRow + visibleRows >= getGridRows() )
      startRow = getGridRows() - visibleRows;
    if ( visibleColumns == getGridColumns() )
      startColumn = 0;
    if ( startColumn + visibleColumns >= getGridColumns() )
      startColumn = getGridColumns() - visibleColumns;

    // Shortens the weight arrays to the visible counts, since layoutCell indexes them relative to
    // the window.
    resetWeights();
  }

  /**
   * Initialize the scroll bars
   *
   * @param trellis   trellis plot
   */
  protected void initScrollBars(TrellisPlot trellis)
  {
    // Each bar's model runs from 0 to the row or column count, with the window start as value and
    // the visible count as extent; e.g. 10 rows with 4 shown from row 6 give a thumb over 6 to 10.
    // A bar is hidden when nothing is cut off.
    if ( !uniformGrid )
      return;
 
    if ( vsbar != null )
    {
      if ( visibleRows < getGridRows() )
      {
        vsbar.setVisible(true);
        vsbar.setMinimum(0);
        vsbar.setMaximum(getGridRows());
        vsbar.setValue(startRow);
        vsbar.setVisibleAmount(visibleRows);
      }
      else
        vsbar.setVisible(false);
    }
 
    if ( hsbar != null )
    {
      if ( visibleColumns < getGridColumns() )
      {
        hsbar.setVisible(true);
        hsbar.setMinimum(0);
        hsbar.setMaximum(getGridColumns());
        hsbar.setValue(startColumn);
        hsbar.setVisibleAmount(visibleColumns);
      }
      else
        hsbar.setVisible(false);
    }
  }

  /**
   * Make "invisible" components not visible
   *
   * @param trellis   trellis plot
   */
  protected void hideInvisibleComponents(TrellisPlot trellis)
  {
    // With no scrolling on either axis, visibility is left alone.
    if ( !uniformGrid )
      return;

    if ( trellis.getRowScrollBarPolicy() == 1 &&
         trellis.getColumnScrollBarPolicy() == 1 )
      return;

    // row axes
    for ( int i=0; i< getGridRows(); i++ )
    {
      // Row and column axes are shown only inside the window and hidden outside it.
      if ( i >= startRow && i < startRow+visibleRows )
      {
        if ( getRowAxis(i,true) != null )
          getRowAxis(i,true).setVisible(true); 
        if ( getRowAxis(i,false) != null )
          getRowAxis(i,false).setVisible(true);
      }
      else
      {
        if ( getRowAxis(i,true) != null )
          getRowAxis(i,true).setVisible(false);
        if ( getRowAxis(i,false) != null )
          getRowAxis(i,false).setVisible(false);
      }
    }

    // column axes
    for ( int j=0; j<getGridColumns(); ++j )
    {
      if ( j >= startColumn && j < startColumn+visibleColumns )
      {
        if ( getColumnAxis(j,true) != null )
          getColumnAxis(j,true).setVisible(true); 
        if ( getColumnAxis(j,false) != null )
          getColumnAxis(j,false).setVisible(true);
      }
      else
      {
        if ( getColumnAxis(j,true) != null )
          getColumnAxis(j,true).setVisible(false);
        if ( getColumnAxis(j,false) != null )
          getColumnAxis(j,false).setVisible(false);
      }
    }

    // headers and cells
    for ( int i=0; i< getGridRows(); ++i )
    {
      // row headers
      if ( getRowHeader(i) != null )
      {
        // Row headers follow the row window, and column headers are handled once, on the first
        // row's pass, following the column window.
        if ( i >= startRow && i< startRow+visibleRows )
          getRowHeader(i).setVisible(true);
        else
          getRowHeader(i).setVisible(false);
      }

      for ( int j=0; j< getGridColumns(); ++j )
      {
        // column headers
        if ( i == 0 && getColumnHeader(j) != null )
        {
          if ( j >= startColumn && j< startColumn+visibleColumns )
            getColumnHeader(j).setVisible(true); 
          else
            getColumnHeader(j).setVisible(false);
         }

        // grid cells
        if ( i >= startRow        && i < startRow+visibleRows && 
             j >= startColumn ) 
        {
          if ( j < startColumn+visibleColumns )
            getCell(i,j).setVisible(true);
          else
            getCell(i,j).setVisible(false);
        }
        else
          getCell(i,j).setVisible(false);
      }
    }
  }

  /**
   * Apply label "invisibility" to some items in order to accommodate
   * them into the given footprint
   *
   * @param trellis   trellis plot
   */
  protected void synchronizeCellItems(TrellisPlot trellis)
  {
    // Counts the visible synchronisable items that need synchronising and have rotated or dropped
    // labels.
    int numRotate = 0;
    int numDrop = 0;

    // check the number of cells with rotation and the ones with dropped labels
    for ( int i=startRow; i<startRow+visibleRows; ++i )
    {
      for ( int j=startColumn; j<startColumn+visibleColumns; ++j )
      {
        if ( getCell(i,j).isCellItem() && 
             getCell(i,j).getItem() instanceof CellItemSynchronizationInterface )
        {
          CellItemSynchronizationInterface item = 
                    (CellItemSynchronizationInterface)getCell(i,j).getItem();
 
          // perform synchronization only if necessary
          if ( item.isSynchronizationRequired() )
          {
            if ( item.hasRotatedLabel() )
              ++numRotate;
            if ( item.hasDroppedLabel() )
              ++numDrop;
          }
        }
      }
    }

    // if there are dropped labels, they need to be dropped in all cells
    if ( numDrop > 0 )
    {
      for ( int i=startRow; i<startRow+visibleRows; ++i )
      {
        for ( int j=startColumn; j<startColumn+visibleColumns; ++j )
        {
          if ( getCell(i,j).isCellItem() && 
               getCell(i,j).getItem() instanceof CellItemSynchronizationInterface )
          {
            CellItemSynchronizationInterface item = 
                      (CellItemSynchronizationInterface)getCell(i,j).getItem();

            item.dropAllLabels();
          }
        }
      }
    }
    else if ( numRotate > 0 )
    {
      // otherwise, if there is rotation, rotate all cells; then drop all 
      // labels if required
      boolean drop = false;
      for ( int i=startRow; i<startRow+visibleRows; ++i )
      {
        for ( int j=startColumn; j<startColumn+visibleColumns; ++j )
        {
          if ( getCell(i,j).isCellItem() && 
               getCell(i,j).getItem() instanceof CellItemSynchronizationInterface )
          {
            CellItemSynchronizationInterface item = 
                      (CellItemSynchronizationInterface)getCell(i,j).getItem();

            if ( item.isSynchronizationRequired() )
            {
              item.rotateAllLabels();
              if ( item.hasDroppedLabel() )
              {
                drop = true;
                break;
              }
            }
          }
        }
      }

      if ( drop )
      {
        for ( int i=startRow; i<startRow+visibleRows; ++i )
        {
          for ( int j=startColumn; j<startColumn+visibleColumns; ++j )
          {
            if ( getCell(i,j).isCellItem() && 
                 getCell(i,j).getItem() instanceof CellItemSynchronizationInterface )
            {
              CellItemSynchronizationInterface item = 
                        (CellItemSynchronizationInterface)getCell(i,j).getItem();

              item.dropAllLabels();
            }
          }
        }
      }
    }
  }

 
  /**
   * Add grid label entries to items
   */
  protected void adjustCellLayout()
  {
    // Items with grid labels receive the row and column grid label components of their position,
    // on each side that has one.
    int endRow = startRow + visibleRows;
    int endColumn = startColumn + visibleColumns;
 
    for ( int i=startRow; i<endRow; ++i )
    {
      for ( int j=startColumn; j<endColumn; ++j )
      {
        if ( getCell(i,j).getItem() instanceof GridLabelInterface )
        {
          CellItemInterface item = (CellItemInterface)getCell(i,j).getItem();
 
          // the item with grid label should be adjusted for the grid label
          if ( ((GridLabelInterface)item).hasGridLabel() )
          {
            if ( getColumnGridLabel(j,true) != null ) 
              ((GridLabelInterface)item).addGridLabelEntry(
                                         getColumnGridLabel(j,true));
            if ( getColumnGridLabel(j,false) != null ) 
              ((GridLabelInterface)item).addGridLabelEntry(
                                         getColumnGridLabel(j,false));
            if ( getRowGridLabel(i,true) != null ) 
              ((GridLabelInterface)item).addGridLabelEntry(
                                         getRowGridLabel(i,true)); 
            if ( getRowGridLabel(i,false) != null ) 
              ((GridLabelInterface)item).addGridLabelEntry(
                                         getRowGridLabel(i,false));
          }
        }
      }
    }
  }

    /**
     * Empty hook run after the annotations and before the titles; subclasses may override it.
     */
    protected void adjustItemIOMargin() {}

    private void verifyWeights() {
        // User weights are used as given and must have at least one entry per row. Any weight
        // other than an exact equal share marks the grid non-uniform; e.g. 3 rows weighted 0.5,
        // 0.25 and 0.25 are non-uniform.
        if (null != userRowWeight) {
            rowWeight = userRowWeight;

            double totalWeight = 0.0;
            for ( int i = 0; i < getGridRows(); i++ ) {
                if (rowWeight[i] != (1.0/getGridRows()) )
                    uniformGrid = false;
                totalWeight = totalWeight + rowWeight[i];
            }
            // The total must be 1 within 1e-6, so 0.4 for each of 3 rows, summing to 1.2, throws.
            if (Math.abs(totalWeight - 1.0) > 1.0E-6) {
                throw new IllegalArgumentException("invalid total row weights " + totalWeight);
            }
        }
        else {
            // Without user weights every row gets an equal share, and the presence of string
            // weights alone marks the grid non-uniform.
            rowWeight = new double[getGridRows()];
            for ( int i = 0; i < getGridRows(); i++) rowWeight[i] = (1.0/getGridRows());
            if (rowWeights != null)
                uniformGrid = false;
        }

        // Column weights follow the same rules as row weights.
        if (null != userColumnWeight) {
            columnWeight = userColumnWeight;

            double totalWeight = 0.0;
            for ( int i = 0; i < getGridColumns(); i++ ) {
                if (columnWeight[i] != (1.0/getGridColumns()) )
                    uniformGrid = false;
                totalWeight = totalWeight + columnWeight[i];
            }
            if (Math.abs(totalWeight - 1.0) > 1.0E-6) {
                throw new IllegalArgumentException("invalid total column weights " + totalWeight);
            }
        }
        else {
            columnWeight = new double[getGridColumns()];
            for ( int i = 0; i < getGridColumns(); i++ )  columnWeight[i] = (1.0/getGridColumns());
            if (columnWeights != null)
                uniformGrid = false;
        }
    }

    private void resetWeights() {
        // Runs only from calcVisibleGrid, which returns early for non-uniform grids, so the
        // weights are equal shares and shortening them loses nothing; e.g. 10 rows with 4 visible
        // get four weights of 0.25.
        if (rowWeight.length > visibleRows) {
            rowWeight  = new double[visibleRows];
            for (int i = 0; i < visibleRows; i++ ) rowWeight[i] = 1.0/visibleRows;
        }

        if (columnWeight.length > visibleColumns) {
            columnWeight = new double[visibleColumns];
            for (int i = 0; i < visibleColumns; i++ ) columnWeight[i] = 1.0/visibleColumns;
        }
    }

    /** Add a scroll bar at the given position for the given column. */
    protected void addColumnScrollBar(int col, Component comp, int position, boolean ignoreCellMargin) {
        // Row and column scroll bars live in the meta objects along with their position code and
        // whether the bar may hug the cell's plot area.
        getColumnMeta(col).addScrollBar(position, comp, ignoreCellMargin);
    }

    /** Add a scroll bar at the given position for the given row. */
    protected void addRowScrollBar(int row, Component comp, int position, boolean ignoreCellMargin) {
        getRowMeta(row).addScrollBar(position, comp, ignoreCellMargin);
    }

    /** Scroll bar of the given column. */
    protected Component getColumnScrollBar(int col) {
        return getColumnMeta(col).getScrollBar();
    }

    /** Scroll bar of the given row. */
    protected Component getRowScrollBar(int row) {
        return getRowMeta(row).getScrollBar();
    }

    /** Remove ScrollBar for Given Column. */
    protected void removeColumnScrollBar(int col) {
        getColumnMeta(col).removeScrollBar();
    }

    /** Remove ScrollBar for Given Row. */
    protected void removeRowScrollBar(int row) {
        getRowMeta(row).removeScrollBar();
    }

    /**
     * Set the corner button at the given trellis corner.
     * Positions other than the four corners are ignored.
     * @param button	component on corner
     * @param position corner position marker
     */
    protected void addCornerButton(Component button, int position) {
        // Only codes 0, 1, 3 and 4 are taken; any other code leaves the current button and
        // position unchanged.
        switch (position) {
            case 0:
            case 1:
            case 3:
            case 4:
                buttonPosition = position;
                cornerButton = button;
                break;
        }
    }

    /** Get corner button component. */
    protected Component getCornerButton() {
        return cornerButton;
    }

    /** Remove the corner button. */
    protected void removeCornerButton() {
        cornerButton = null;
    }




    /** Calculate the area of all row and column scrollbars occupied in trellis plot. */
    protected Insets calcRowColScrollBarMargin(boolean isMinSize) {

        // Row bars at position 2 widen the left band and at 4 the right band; column bars at 1
        // widen the top and at 3 the bottom, each to the widest or tallest visible bar.
        Insets i = new Insets(0, 0, 0, 0);
        int wt = 0;
        for (int r = 0; r < getGridRows(); r++) {
            if (getRowScrollBar(r) != null && getRowScrollBar(r).isVisible()) {
                if (isMinSize)
                    wt = getRowScrollBar(r).getMinimumSize().width;
                else
                    wt = getRowScrollBar(r).getPreferredSize().width;

                if (getRowMeta(r).getScrollBarPosition() == 2 && wt > i.left)
                    i.left = wt;
                else if (getRowMeta(r).getScrollBarPosition() == 4 &&  wt > i.right)
                    i.right = wt;
            }
        }

        int ht = 0;
        for (int c = 0; c < getGridColumns(); c++) {
            if (getColumnScrollBar(c) != null && getColumnScrollBar(c).isVisible()) {
                if (isMinSize)
                    ht =  getColumnScrollBar(c).getMinimumSize().height;
                else
                    ht =  getColumnScrollBar(c).getPreferredSize().height;

                if (getColumnMeta(c).getScrollBarPosition() == 1 && ht > i.top)
                    i.top = ht;
                else if (getColumnMeta(c).getScrollBarPosition() == 3 &&  ht > i.bottom)
                    i.bottom = ht;
            }
        }

        // A visible corner button needs a square as large as the deepest bar band, on both sides
        // of its corner. For example, left bars 12 wide with no column bars and the button at 0
        // make top and left both 12.
        if (cornerButton != null && cornerButton.isVisible()) {
            int w = Math.max(i.left, i.right);
            int h = Math.max(i.top, i.bottom);
            int size = Math.max(w, h);
            switch (buttonPosition) {
                case 0:
                    i.top = Math.max(i.top, size);
                    i.left = Math.max(i.left, size);
                    break;
                case 1:
                    i.top = Math.max(i.top, size);
                    i.right = Math.max(i.right, size);
                    break;
                case 3:
                    i.bottom = Math.max(i.bottom, size);
                    i.left = Math.max(i.left, size);
                    break;
                case 4:
                    i.bottom = Math.max(i.bottom, size);
                    i.right = Math.max(i.right, size);
                    break;
            }
        }

        return i;
    }

    /** Placement of Row/Column ScrollBar. */
    protected void layoutRowColScrollBar() {

        // Grid origin, as in layoutCell.
        int xo = trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
        int yo = trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;

        int buttonX1 = -1;
        int buttonY1 = -1;
        int buttonX2 = -1;
        int buttonY2 = -1;

        boolean vbarL = false;
        boolean vbarR = false;

        int x = xo;
        int y = yo;
        int ch;
        int cw;

        // Each visible row's bar spans the row's plot area between its shared top and bottom outer
        // margins.
        for (int i = startRow; i < startRow+visibleRows; i++) {
            ch = (int)(rowWeight[i-startRow]*visibleRows*cellSize.height + .5);
            if (getRowScrollBar(i) != null && getRowScrollBar(i).isVisible()) {
                if (getRowMeta(i).getScrollBarPosition() == 2) {
                    vbarL = true;
                    // A bar that ignores cell margins hugs the first cell's plot area when there
                    // is no left axis band; otherwise it sits at the inner edge of the annotation
                    // band. The hugging x is kept for the corner button.
                    if (getRowMeta(i).isCellMarginIgnored() && axisMargin.left == 0) {
                        Rectangle bounds = getCell(i,startColumn).getBounds();
                        int left = bounds.x + getColOM(startColumn).left - getRowScrollBar(i).getPreferredSize().width;
                        getRowScrollBar(i).setBounds(left, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                ch-getRowOM(i).top-getRowOM(i).bottom);
                        buttonX1 = Math.max(buttonX1, left);
                    } else {
                        getRowScrollBar(i).setBounds(trellisInsets.left+rcaMargin.left+oaMargin.left, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                ch-getRowOM(i).top-getRowOM(i).bottom);
                    }
                } else {
                    // right panel scroll bar
                    vbarR = true;
                    // A right bar that ignores cell margins hugs the last cell's plot area when
                    // there is no right axis band; otherwise it sits in the right scroll bar band.
                    if (getRowMeta(i).isCellMarginIgnored() && axisMargin.right == 0) {
                        Rectangle bounds = getCell(i, startColumn+visibleColumns-1).getBounds();
                        int right = bounds.x + bounds.width - getColOM(startColumn+visibleColumns-1).right;
                        getRowScrollBar(i).setBounds(right, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                ch-getRowOM(i).top-getRowOM(i).bottom);
                        buttonX2 = Math.max(buttonX2, right);
                    } else {
                        getRowScrollBar(i).setBounds(trellisSize.width-trellisInsets.right-sbMargin.right
                                        -rcaMargin.right-oaMargin.right-rcSbarMargin.right, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                ch-getRowOM(i).top-getRowOM(i).bottom);
                    }
                }
            }
            y += ch+gridVGap;
        }

        // Column bars span each column's plot area between its shared left and right outer
        // margins.
        for (int j = startColumn; j < startColumn+visibleColumns; j++) {
            cw = (int)(columnWeight[j-startColumn]*visibleColumns*cellSize.width + .5);
            if (getColumnScrollBar(j) != null && getColumnScrollBar(j).isVisible()) {
                if (getColumnMeta(j).getScrollBarPosition() == 1) {
                    // A top bar hugs the first row's plot area when allowed and there is no top
                    // axis band, otherwise it sits at the top of the scroll bar band; a bottom bar
                    // likewise hugs the last row or sits in the bottom band.
                    if (getColumnMeta(j).isCellMarginIgnored() && axisMargin.top == 0) {
                        Rectangle bounds = getCell(startRow,j).getBounds();
                        int top = bounds.y + getRowOM(startRow).top - getColumnScrollBar(j).getPreferredSize().height ;
                        getColumnScrollBar(j).setBounds(x+getColOM(j).left, top,
                                cw - getColOM(j).left - getColOM(j).right,
                                getColumnScrollBar(j).getPreferredSize().height);
                        buttonY1 = Math.max(buttonY1, top);
                    } else {
                        getColumnScrollBar(j).setBounds(x+getColOM(j).left,
                                trellisInsets.top+titleHeight+rcaMargin.top+oaMargin.top,
                                cw - getColOM(j).left - getColOM(j).right,
                                getColumnScrollBar(j).getPreferredSize().height);
                    }
                } else {
                    // bottom scroll bar
                    if (getColumnMeta(j).isCellMarginIgnored() && axisMargin.bottom == 0) {
                        Rectangle bounds = getCell(startRow+visibleRows-1, j).getBounds();
                        int bottom = bounds.y + bounds.height - getRowOM(startRow+visibleRows-1).bottom ;
                        getColumnScrollBar(j).setBounds(x+getColOM(j).left, bottom,
                                cw - getColOM(j).left - getColOM(j).right,
                                getColumnScrollBar(j).getPreferredSize().height);
                        buttonY2 = Math.max(buttonY2, bottom);
                    } else {
                        getColumnScrollBar(j).setBounds(x+getColOM(j).left,
                                trellisSize.height-trellisInsets.bottom-footnoteHeight
                                        -sbMargin.bottom-rcaMargin.bottom-oaMargin.bottom-rcSbarMargin.bottom,
                                cw - getColOM(j).left - getColOM(j).right,
                                getColumnScrollBar(j).getPreferredSize().height);
                    }
                }
            }
            x += cw+gridHGap;
        }

        // The button goes into its corner, next to the hugging bars' positions when there were any
        // (coordinates left at -1 mean none) and otherwise at the scroll bar band's edge, sized by
        // the two bands meeting at that corner.
        if (cornerButton != null && cornerButton.isVisible()) {
            switch (buttonPosition) {
                case 0:
                    if (vbarL)
                        x = (buttonX1 == -1 ? trellisInsets.left+rcaMargin.left+oaMargin.left : buttonX1);
                    else
                        x = getColumnScrollBar(startColumn).getBounds().x - rcSbarMargin.left;
                    y = (buttonY1 == -1 ? trellisInsets.top+titleHeight+rcaMargin.top+oaMargin.top : buttonY1);
                    cornerButton.setBounds(x, y, rcSbarMargin.left, rcSbarMargin.top);
                    break;
                case 1:
                    if (vbarR)
                        x = (buttonX2 == -1 ? trellisSize.width-trellisInsets.right-sbMargin.right
                                -rcaMargin.right-oaMargin.right-rcSbarMargin.right : buttonX2);
                    else
                        x = getColumnScrollBar(startColumn+visibleColumns-1).getBounds().x +
                                getColumnScrollBar(startColumn+visibleColumns-1).getBounds().width;
                    y = (buttonY1 == -1 ? trellisInsets.top+titleHeight+rcaMargin.top+oaMargin.top : buttonY1);
                    cornerButton.setBounds(x, y, rcSbarMargin.right, rcSbarMargin.top);
                    break;
                case 3:
                    if (vbarL)
                        x = (buttonX1 == -1 ? trellisInsets.left+rcaMargin.left+oaMargin.left : buttonX1);
                    else
                        x = getColumnScrollBar(startColumn).getBounds().x - rcSbarMargin.left;
                    y = (buttonY2 == -1 ? trellisSize.height-trellisInsets.bottom-footnoteHeight
                            -sbMargin.bottom-rcaMargin.bottom-oaMargin.bottom-rcSbarMargin.bottom : buttonY2);
                    cornerButton.setBounds(x, y, rcSbarMargin.left, rcSbarMargin.bottom);
                    break;
                case 4:
                    if (vbarR)
                        x = (buttonX2 == -1 ? trellisSize.width-trellisInsets.right-sbMargin.right
                                -rcaMargin.right-oaMargin.right-rcSbarMargin.right : buttonX2);
                    else
                        x = getColumnScrollBar(startColumn+visibleColumns-1).getBounds().x +
                                getColumnScrollBar(startColumn+visibleColumns-1).getBounds().width;
                    y = (buttonY2 == -1 ? trellisSize.height-trellisInsets.bottom-footnoteHeight
                            -sbMargin.bottom-rcaMargin.bottom-oaMargin.bottom-rcSbarMargin.bottom : buttonY2);
                    cornerButton.setBounds(x, y, rcSbarMargin.right, rcSbarMargin.bottom);
                    break;
            }
        }
    }

    public Dimension getMinCellSize() { return minCellSize; }
    public void setMinCellSize(Dimension minCellSize) { this.minCellSize = minCellSize; }

    /**
     * handle case of empty cells
     * e.g. return absolute size of leading and trailing space for row/column axes.
     */
    private int[] getShifts() {
        // All shifts stay 0 unless empty cells are skipped.
        int[] shifts = new int[4];
        for (int i = 0; i < 4; i++) {
            shifts[i] = 0;
        }
        if (!skipEmptyCells) return shifts;

        int firstRow = getFirstNonEmptyRow();
        int firstCol = getFirstNonEmptyColumn();

        int lastRow = getLastNonEmptyRow();
        int lastCol = getLastNonEmptyColumn();

        int ch;
        // Leading empty rows add their heights to the top shift and leading empty columns their
        // widths to the left shift; trailing ones add their sizes plus a gap each. For example,
        // with 4 visible rows of 100 where only row 0 is empty, the top shift is 100.
        for (int i = startRow; i < firstRow; i++) {
            ch = (int)(rowWeight[i-startRow]*visibleRows*cellSize.height + .5);
            shifts[0] += ch;
        }

        int cw;
        for (int i = startColumn; i < firstCol; i++) {
            cw = (int)(columnWeight[i-startColumn]*visibleColumns*cellSize.width + .5);
            shifts[1] += cw;
        }

        for (int i = lastRow+1; i < startRow+visibleRows; i++) {
            ch = (int)(rowWeight[i-startRow]*visibleRows*cellSize.height + .5) + gridVGap;
            shifts[2] += ch;
        }

        for (int i = lastCol+1; i < startColumn+visibleColumns; i++) {
            cw = (int)(columnWeight[i-startColumn]*visibleColumns*cellSize.width + .5) + gridHGap;
            shifts[3] += cw;
        }

        return shifts;
    }
    private void hideComponents(Container parent) {
        // Every currently visible child is hidden and recorded, so showHiddenComponents restores
        // exactly those at the next pass.
        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component comp = parent.getComponent(i);
            if (comp.isVisible()) {
                hiddenComponents.add(comp);
                comp.setVisible(false);
            }
        }
    }

    /** Limit the sizes of the row and column axes and of the grid labels. */
    private void allocateGridAxisSize(Container parent) {
        TrellisPlot trellis = (TrellisPlot)parent;

        int width = trellis.getBounds().width;
        int height = trellis.getBounds().height;

        int nRows = getGridRows();
        int nCols = getGridColumns();

        // count the row axes
        int nRowAxes = 0;
        // Axis presence is probed on the first row and column only.
        if (getRowAxis(0, true) != null) nRowAxes++;
        if (getRowAxis(0, false) != null) nRowAxes++;

        // if none of column axis ever appears, then we need not to
        // allocate space for them
        int nColAxes = 0;
        if (getColumnAxis(0, true) != null) nColAxes++;
        if (getColumnAxis(0, false) != null) nColAxes++;

        // Unset row axis shares default to half the width spread over one more than the visible
        // columns, e.g. 3 visible columns give 0.125, a 100 pixel cap in an 800 wide plot.
        double defaultPercent = 0.5/(visibleColumns+1);
        double percent1 = 0;
        double percent2 = 0;

        if (!Double.isNaN(rowAxisWidthPercentage))
            percent1 = rowAxisWidthPercentage;
        else
            percent1 = defaultPercent;

        if (!Double.isNaN(row2AxisWidthPercentage))
            percent2 = row2AxisWidthPercentage;
        else
            percent2 = defaultPercent;

        // If the two shares together exceed the whole width, both fall back to the default.
        if (percent1 + percent2 > 1.0) {
            percent1 = defaultPercent;
            percent2 = defaultPercent;
        }

        double row1AxisWidth = width*percent1;
        double row2AxisWidth = width*percent2;

        int endRow = startRow+visibleRows;
        int endColumn = startColumn+visibleColumns;
        for ( int r = startRow; r < endRow; r++) {
            Component axis = getRowAxis(r, true);
            if (axis != null) {
                Dimension maxsize = new Dimension((int)row1AxisWidth, height);
                axis.setMaximumSize(maxsize);
            }

            axis = getRowAxis(r, false);
            if (axis != null) {
                Dimension maxsize = new Dimension((int)row2AxisWidth, height);
                axis.setMaximumSize(maxsize);
            }
        }

        // set the custom area in the grid label
        for( int r = startRow; r < endRow; r++) {
            // Items with grid labels are told the same maximum widths for their left and right
            // grid labels.
            for (int c = startColumn; c < endColumn; c++) {
            if (getCell(r, c).isCellItem()) {
                CellItemInterface item = (CellItemInterface)getCell(r, c).getItem();
                if (item instanceof GridLabelInterface) {
                    ((GridLabelInterface)item).setLeftGridLabelMaxWidth(row1AxisWidth);
                    ((GridLabelInterface)item).setRightGridLabelMaxWidth(row2AxisWidth);
                }
            }
        }
        }

        // Column axes are capped only when a percentage is set: the larger of an even share of the
        // height per row plus one and the percentage of the height, split over the column axes
        // present. For example, height 600 with 4 rows, 0.3 and 2 axes gives max(120, 180) / 2 =
        // 90.
        if (!Double.isNaN(columnAxisHeightPercentage) && nColAxes > 0) {
            double columnAxisHeight = (double)height/(nRows+1);
            columnAxisHeight = Math.max(columnAxisHeight, height*columnAxisHeightPercentage);
            columnAxisHeight = columnAxisHeight/nColAxes;
            Dimension maxsize = new Dimension(width, (int)columnAxisHeight);

            for ( int c = 0; c < nCols; c++) {
                Component axis = getColumnAxis(c, true);

                if (axis != null) {
                    axis.setMaximumSize(maxsize);
                }

                axis = getColumnAxis(c, false);
                if (axis != null) {
                    axis.setMaximumSize(maxsize);
                }
            }
        }
    }
        ///////////////////////////////////////////////////////////////////////////
    //                                 Layout
    ///////////////////////////////////////////////////////////////////////////
    private void showHiddenComponents() {
        // Restores components hidden by hideComponents and forgets them, so a later pass starts
        // with an empty record.
        int n = hiddenComponents.size();
        if (n == 0) return;
        for (int i = 0; i < n; i++) {
            Component comp = (Component)hiddenComponents.get(i);
            comp.setVisible(true);
        }
        hiddenComponents.clear();
    }

    /**
     * True while the last pass hid everything because the cells were below minCellSize.
     */
    public boolean hasHiddenComponents() { return hiddenComponents.size() > 0; }

    ///////////////////////////////////////////////////////////////////////////
    //                    Support for Compound Headers
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Creates the header for the rows.
     */
    protected void createRowCompoundHeader() {
        rowCompoundHeader = new CompoundHeader();
    }

    /**
     * Creates the header for the columns.
     */
    protected void createColumnCompoundHeader() {
        columnCompoundHeader = new CompoundHeader();
    }

    protected boolean isCompoundHeaders() {
        // Compound headers are used by the layout only when no OLAP header exists, since
        // isOLAPHeaders is tested first everywhere.
        return columnCompoundHeader != null || rowCompoundHeader != null;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                        OLAP Header Support
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Creates the header for the rows.
     */
    protected void createRowOLAPHeader() {
        rowOLAPHeader = new OLAPHeader();
    }

    /**
     * Creates the header for the columns.
     */
    protected void createColumnOLAPHeader() {
        columnOLAPHeader = new OLAPHeader();
    }

    protected boolean isOLAPHeaders() {
        return columnOLAPHeader != null || rowOLAPHeader != null;
    }

    protected int getRowHeaderLabelPosition() { return rowHeaderLabelPosition; }

    protected void setRowHeaderLabelPosition(int position) {
        rowHeaderLabelPosition = position;
    }

    protected int getColumnHeaderLabelPosition() { return colHeaderLabelPosition; }

    protected void setColumnHeaderLabelPosition(int position) {
        colHeaderLabelPosition = position;
    }

    private Component getColumnCompoundHeader(int level, int i) {
        return columnCompoundHeader.getHeader(level).getHeader(i);
    }

    private Component getColumn2CompoundHeader(int level, int i) {
        return columnCompoundHeader.getHeader(level).getHeader2(i);
    }

    private Component getRowCompoundHeader(int level, int i) {
        return rowCompoundHeader.getHeader(level).getHeader(i);
    }

    private Component getRow2CompoundHeader(int level, int i) {
        return rowCompoundHeader.getHeader(level).getHeader2(i);
    }

    protected void setRowAxisLabelPosition(int position) { rowAxisLabelPosition = position; }
    protected int getRowAxisLabelPosition() { return rowAxisLabelPosition; }

    protected void setRow2AxisLabelPosition(int position) {row2AxisLabelPosition = position; }
    protected int getRow2AxisLabelPosition() { return row2AxisLabelPosition; }

    protected void setColumnAxisLabelPosition(int position) {columnAxisLabelPosition = position; }
    protected int getColumnAxisLabelPosition() { return columnAxisLabelPosition; }

    protected void setColumn2AxisLabelPosition(int position) {column2AxisLabelPosition = position; }
	
	/**
	 * Returns where column2 axis label is going to be located.
	 * @return Indicator.
	 */
	protected int getColumn2AxisLabelPosition()
	{
		return column2AxisLabelPosition;
	}
	
	/**
	 * Sets the line attrs to be applied to the trellis grid.
	 * @param la Grid line attributes.
	 */
	public void setGridAttrs (LineAttrs la)
	{
		gridAttrs = la;
	}
	 
	/**
	 * Fills the background areas of the row and column headers.
	 */
    protected void preDraw(Graphics g)
	{
		// Paints the row header background behind the level captions and row axis labels before
		// the components draw, using bounds from the last layout pass.
		if(rowOLAPHeader != null)
		{
			int x = trellisInsets.left;
			int y = getGridTop();
			OLAPHeader.TreeHeader major = rowOLAPHeader.getMajor();
			if(major.titleComponent != null)
				x += major.titleComponent.getPreferredSize().width;

			x += axisLabelPadding.left;			
			int w = 0, h = 0;
			int levels = major.getLevels();
			// Levels from start upward are the header levels counted by headerLevels; the first
			// rectangle begins at the top of the whole caption stack and is as tall as those
			// levels' captions together.
			int start = levels - rowOLAPHeader.getMajor().headerLevels;
			
			// for inner levels
			for(int i = start; i < levels; i++)
			{
				Component comp = major.getLabel(i);
				w = Math.max(w, comp.getX() + comp.getWidth() - x);
				h += comp.getHeight();
				y -= comp.getHeight();
			}

			// for outer levels
			for(int i = 0; i < start; i++)
			{
				Component comp = major.getLabel(i);
				w = Math.max(w, comp.getX() + comp.getWidth() - x);
				y -= comp.getHeight();
			}

			// include axis
			if(rowAxisLabel != null)
			{
				for(int l = 0; l < rowAxisLabel.length; l++)
				{
					if(rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() > x + w)
						w = rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() - x;
					y -= rowAxisLabel[l].getHeight();
				}
			}
			
			// draw
			g.setColor(rowOLAPHeader.getBackground());
			g.fillRect(x, y, w, h);
			
			// The second rectangle runs from the first of those captions down to the grid top, as
			// wide as those levels' strips.
			if(start < levels)
				y = major.getLabel(start).getY();
			h = getGridTop() - y;
			
			w = 0;
			// get width
			for(int i = start; i < levels; i++)
				w += major.levelWidths[i];
			g.fillRect(x, y, w, h);
		}
		else if(rowCompoundHeader != null)
		{
			// For compound headers, the caption block above the row axis labels is filled, then
			// the band from the labels down to the grid top, as wide as the first header of every
			// level together.
			int x = trellisInsets.left + axisLabelPadding.left;
			int y = getGridTop();
			int w = 0, h = 0;
			int levels = rowCompoundHeader.getLevels();
			
			for(int i = 0; i < levels; i++)
			{
				Component comp = rowCompoundHeader.getHeader(i).getLabel();
				if(comp != null)
				{	
					w = Math.max(w, comp.getWidth());
					h += comp.getHeight();
				}
			}
			if(rowAxisLabel != null)
			{
				int dh = 0;
				for(int l = 0; l < rowAxisLabel.length; l++)
				{
					if(rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() > x + w)
						w = rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() - x;
							dh += rowAxisLabel[l].getHeight();
				}
				y -= dh;
			}
			g.setColor(rowCompoundHeader.getBackground());
			g.fillRect(x, y - h, w, h);
			
			h = getGridTop() - y;
			w = 0;
			for(int i = 0; i < levels; i++)
				w += rowCompoundHeader.getHeader(i).getHeader(0).getWidth();
			g.fillRect(x, y, w, h);
		}
		if(columnOLAPHeader != null)
		{
			OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
			// The column background is the bounding box of the level captions left of the grid,
			// widened leftward to a column axis label that starts further left.
			int x = Integer.MAX_VALUE, y = 0;
			int w = 0, h = 0;
			int levels = major.getLevels();
			int start = levels - columnOLAPHeader.getMajor().headerLevels;
			
			for(int i = start; i < levels; i++)
			{
				Component comp = major.getLabel(i);
				x = Math.min(x, comp.getX());
				if(i == start)
					y = comp.getY();
				h += comp.getHeight();
				w = Math.max(w, comp.getWidth());
			}
			for(int i = 0; i < start; i++)
			{
				Component comp = major.getLabel(i);
				x = Math.min(x, comp.getX());
				w = Math.max(w, comp.getWidth());
			}
			
			if(columnAxisLabel != null)
			{
				if(columnAxisLabel.getX() < x)
				{
					w += x - columnAxisLabel.getX();
					x = columnAxisLabel.getX();
				}
			}
			g.setColor(columnOLAPHeader.getBackground());
			g.fillRect(x, y, w, h);
		}
		else if(columnCompoundHeader != null)
		{
			// For compound column headers the box is taken from the second caption labels,
			// starting at level 0's caption.
			int x = Integer.MAX_VALUE, y = 0;
			int w = 0, h = 0;
			int levels = columnCompoundHeader.getLevels();
			
			for(int i = 0; i < levels; i++)
			{
				Component comp = columnCompoundHeader.getHeader(i).getLabel2();
				if(comp != null)
				{
					x = Math.min(x, comp.getX());
					if(i == 0)
						y = comp.getY();
					h += comp.getHeight();
					w = Math.max(w, comp.getWidth());
				}
			}
			if(columnAxisLabel != null)
			{
				if(columnAxisLabel.getX() < x)
				{
					w += x - columnAxisLabel.getX();
					x = columnAxisLabel.getX();
				}
			}
			g.setColor(columnCompoundHeader.getBackground());
			g.fillRect(x, y, w, h);
		}
	}
	
	/**
	 * Draws the grid lines and the separator lines of the row and column headers.
	 */
    protected void postDraw(Graphics g)
	{
		// Draws the grid and header separator lines over the painted components, from bounds of
		// the last layout pass.
		if(rowOLAPHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int w = visibleColumns * cellSize.width;
			int h;
			
			// draw the horizontal lines per row
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y - 1, x + w, y - 1);

			// Lines run one pixel above each row's top edge across the visible cells, then along
			// the grid bottom.
			for (int r = startRow + 1; r < startRow + visibleRows; r++)
			{
				h = (int)(rowWeight[r - startRow - 1] * visibleRows * cellSize.height + 0.5);
				y += h;
				g.drawLine(x, y - 1, x + w, y - 1);
			}
			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
			
			OLAPHeader.TreeHeader major = rowOLAPHeader.getMajor();
			if(major.getTree() != null)
			{
				// draw the line boxes
				x = getGridLeft();
				y = getGridTop();
				// The top and bottom grid lines are extended across the left header band (without
				// the title's width) and the right band.
				w = rcaMargin.left + axisMargin.left;
				if(rowOLAPHeader.getMajor().titleComponent != null)
					w -= rowOLAPHeader.getMajor().titleComponent.getPreferredSize().width;				
				g.drawLine(x - w, y - 1, x, y - 1);

				y = getGridBottom();
				g.drawLine(x - w, y, x, y);

				x = getGridRight();
				y = getGridTop();
				w = rcaMargin.right + axisMargin.right;
				g.drawLine(x, y - 1, x + w, y - 1);
				y = getGridBottom();
				g.drawLine(x, y, x + w, y);
				
				DataTreeGroupNode tree = major.getTree();
				Enumeration eu = tree.breadthFirstEnumeration();
				// Each header node gets a line along its top edge, from its x to the grid, plus
				// the same line in the right band.
				while(eu.hasMoreElements())
				{
					DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
					if(n.isRoot())
						continue;
					Component comp = (Component)n.getUserObject();
					
					g.drawLine(comp.getX(), comp.getY() - 1, x, comp.getY() - 1);
					g.drawLine(getGridRight(), comp.getY() - 1, getGridRight() + w, comp.getY() - 1);
				}
			}
		}	
		else if(rowCompoundHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int w = visibleColumns * cellSize.width;
			int h;
			
			// draw the horizontal lines per row
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y - 1, x + w, y - 1);
			
			for (int r = startRow + 1; r < startRow + visibleRows; r++)
			{
				h = (int)(rowWeight[r - startRow - 1] * visibleRows * cellSize.height + 0.5);
				y += h;
				g.drawLine(x, y - 1, x + w, y - 1);
			}
			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
			
			// draw the line boxes
			x = getGridLeft();
			y = getGridTop();
			w = rcaMargin.left + axisMargin.left - axisLabelPadding.left;
			g.drawLine(x - w, y - 1, x, y - 1);
			y = getGridBottom();
			g.drawLine(x - w, y, x, y);
			
			x = getGridRight();
			y = getGridTop();
			w = rcaMargin.right + axisMargin.right;
			g.drawLine(x, y - 1, x + w, y - 1);
			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
			
			// Each compound row header gets a separator line along its top edge, from its left
			// edge to the grid and again in the right band.
			for(int i = 0; i < rowCompoundHeader.getLevels(); i++)
			{
				for(int j = 0; j < rowCompoundHeader.getHeader(i).getNumHeaders(); j++)
				{	
					Component comp = rowCompoundHeader.getHeader(i).getHeader(j);					
					g.drawLine(comp.getX(), comp.getY() - 1, x, comp.getY() - 1);
					g.drawLine(getGridRight(), comp.getY() - 1, getGridRight() + w, comp.getY() - 1);
				}
			}
		}
		else if(columnOLAPHeader != null || columnCompoundHeader != null)
		{
			// With only column headers present, just the grid's top and bottom lines are drawn.
			int x = getGridLeft(), y = getGridTop();
			int w = visibleColumns * cellSize.width;
			
			// draw the top and bottom grid lines
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x + w, y);

			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
		}
		
		if(columnOLAPHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int h = visibleRows * cellSize.height;
			int w;
			
			// draw the vertical lines per column
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x, y + h);

			// Vertical lines mark each column boundary across the visible rows, then the grid's
			// right edge.
			for (int c = startColumn + 1; c < startColumn + visibleColumns; c++)
			{
				w = (int)(columnWeight[c - startColumn - 1] * visibleColumns * cellSize.width + 0.5);
				x += w;
				g.drawLine(x, y, x, y + h);
			}
			x = getGridRight();
			g.drawLine(x, y, x, y + h);

			OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
			if(major.getTree() != null)
			{
				// draw the line boxes
				x = getGridLeft();
				y = getGridBottom();
				// The grid's side lines are extended down through the bottom header band, less the
				// title's height, and each header node gets a line along its left edge from the
				// grid bottom to its own bottom.
				h = rcaMargin.bottom + axisMargin.bottom;
				if(columnOLAPHeader.getMajor().titleComponent != null)
					h -= columnOLAPHeader.getMajor().titleComponent.getPreferredSize().height;
				g.drawLine(x, y, x, y + h);
				x = getGridRight();
				g.drawLine(x, y, x, y + h);

				DataTreeGroupNode tree = major.getTree();
				Enumeration eu = tree.breadthFirstEnumeration();
				while(eu.hasMoreElements())
				{
					DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
					if(n.isRoot())
						continue;
					Component comp = (Component)n.getUserObject();
					
					int y2 = comp.getY() + comp.getHeight();
					g.drawLine(comp.getX(), y, comp.getX(), y2);
				}
			}
		}
		else if(columnCompoundHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int h = visibleRows * cellSize.height;
			int w;
			
			// draw the vertical lines per column
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x, y + h);

			for (int c = startColumn + 1; c < startColumn + visibleColumns; c++)
			{
				w = (int)(columnWeight[c - startColumn - 1] * visibleColumns * cellSize.width + 0.5);
				x += w;
				g.drawLine(x, y, x, y + h);
			}
			x = getGridRight();
			g.drawLine(x, y, x, y + h);

			// draw the line boxes
			x = getGridLeft();
			y = getGridBottom();
			h = rcaMargin.bottom + axisMargin.bottom;
			g.drawLine(x, y, x, y + h);
			x = getGridRight();
			g.drawLine(x, y, x, y + h);
			
			// Each second-side compound column header gets a separator along its left edge, from
			// the grid bottom to the header's bottom.
			for(int i = 0; i < columnCompoundHeader.getLevels(); i++)
			{
				for(int j = 0; j < columnCompoundHeader.getHeader(i).getNumHeaders2(); j++)
				{	
					Component comp = columnCompoundHeader.getHeader(i).getHeader2(j);
					g.drawLine(comp.getX(), y, comp.getX(), comp.getY() + comp.getHeight());
				}
			}
		}
		else if(rowOLAPHeader != null || rowCompoundHeader != null)
		{
			// With only row headers present, just the grid's left and right lines are drawn.
			int x = getGridLeft(), y = getGridTop();
			int h = visibleRows * cellSize.height;
			
			// draw the left and right grid lines
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x, y + h);

			x = getGridRight();
			g.drawLine(x, y, x, y + h);
		}
	}
	
	/** Compute grid coordinates. */
	private int	getGridLeft()
	{
		// Same origin as layoutCell and the other placement methods.
		return trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
	}

	private int	getGridTop()
	{		
		return trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;
	}

	private int	getGridRight()
	{
		// Right and bottom are the grid's last pixel, computed from cellSize alone, without the
		// gaps between cells.
		return getGridLeft() + visibleColumns * cellSize.width - 1;
	}

	private int	getGridBottom()
	{
		return getGridTop() + visibleRows * cellSize.height - 1;
	}

	
	/**
	 * Returns spacing for global legends.
	 * @return Spacing.
	 */
	public int getGlobalLegendSpacing ()
	{
		return globalLegendSpacing;
	}
	
	/**
	 * Sets spacing for global legends.
	 * @param globalLegendSpacing Spacing.
	 */
	public void setGlobalLegendSpacing (int globalLegendSpacing)
	{
		this.globalLegendSpacing = globalLegendSpacing;
	}
	
	protected void setColumnAxisHeightPercentage(double percentage)
	{
		columnAxisHeightPercentage = percentage;
	}

	protected double getColumnAxisHeightPercentage()
	{
		return columnAxisHeightPercentage;
	}
	
	protected void setRowAxisWidthPercentage(double percentage)
	{
		rowAxisWidthPercentage = percentage;
	}

	protected double getRowAxisWidthPercentage()
	{
		return rowAxisWidthPercentage;
	}
	
	protected void setRow2AxisWidthPercentage(double percentage)
	{
		row2AxisWidthPercentage = percentage;
	}

	protected double getRow2AxisWidthPercentage()
	{
		return row2AxisWidthPercentage;
	}
	
	public String[] getRowWeights2()
	{
		return rowWeights;
	}
	
	public void setRowWeights2(String[] rowWeights)
	{
		this.rowWeights = rowWeights;
	}
	
	public String[] getCOlumnWeights2()
	{
		return columnWeights;
	}
	
	public void setColumnWeights2(String[] columnWeights)
	{
		this.columnWeights = columnWeights;
	}
	
	/**
	 * Returns the maximal preferred height for the row given.
	 * @param row The row index.
	 * @return The maximal preferred height of the row.
	 * @note A maximal height is zero when the row has no one-dimensional plots.
	 */
	private int getRowPreferredHeight(int row)
	{
		// Only one-dimensional plots whose data runs along the horizontal side contribute, with
		// their preferred size on the other side; a row without them gives 0.
		int h = 0;
		for(int col = 0; col < getGridColumns(); col++)
		{
			Component c = getCell(row, col).getItem();
			if (c != null && c instanceof OneDPlotInterface)
			{
				OneDPlotInterface odpi = (OneDPlotInterface) c;
				if (odpi.isOneDimensional())
				{
					if(odpi.isDataOnHorizontalSide())
						h = Math.max(h, odpi.getPreferredSizeOnDataLessSide());	
				}
			}
		}
		return h;
	}
	
	/**
	 * Returns the maximal preferred width for the column given.
	 * @param col The column index.
	 * @return The maximal preferred width of the column.
	 * @note A maximal width is zero when the column has no one-dimensional plots.
	 */
	private int getColumnPreferredWidth(int col)
	{
		// Only one-dimensional plots whose data is not on the horizontal side contribute; a column
		// without them gives 0.
		int w = 0;
		for(int row = 0; row < getGridRows(); row++)
		{
			Component c = getCell(row, col).getItem();
			if (c != null && c instanceof OneDPlotInterface)
			{
				OneDPlotInterface odpi = (OneDPlotInterface) c;
				if (odpi.isOneDimensional())
				{
					if(!odpi.isDataOnHorizontalSide())
						w = Math.max(w, odpi.getPreferredSizeOnDataLessSide());	
				}
			}
		}
		return w;
	}
	
	/**
	 * Computes the row weights.
	 */
	private void computeRowWeights()
	{
		// Turns the string weights into rowWeight: PREFERRED rows get their preferred height plus
		// the cell header band, and numeric rows share the rest in proportion to their numbers.
		if(rowWeights == null)
			return;
		
		// sum up the numeric weights
		int totalPreferredHeight = 0;
		double totalNumericWeights = 0;
		int cntNumeric = 0;
		for(int i = 0; i < rowWeights.length; i++)
		{
			if(!rowWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				totalNumericWeights += Double.parseDouble(rowWeights[i]);
				cntNumeric++;
			}
		}
		
		// A PREFERRED row without one-dimensional plots counts as a numeric row weighted at the
		// average of the numeric weights, or 1 when there are none.
		double avgWeight = cntNumeric == 0 ? 1 : totalNumericWeights/cntNumeric;
		int cntPreferred = 0;
		
		for(int i = 0; i < rowWeights.length; i++)
		{
			if(!rowWeights[i].equalsIgnoreCase("PREFERRED"))
				continue;
			
			int h = getRowPreferredHeight(i);
			totalPreferredHeight += h;
			
			if(h != 0)
			{
				cntPreferred++;
				totalPreferredHeight+= maxCellHeaderHeight;
			}
			else totalNumericWeights+= avgWeight;
		}
		
		// When every row is PREFERRED with a non-zero height, the rows fall back to equal shares.
		if(cntNumeric == 0 && cntPreferred == rowWeights.length)
		{
			for(int i = 0; i < getGridRows(); i++)
			{
				rowWeight[i] = 1.0/getGridRows();
			}
			return;
		}
		
		int gridHeight = cellSize.height * getGridRows();
		
		// If the preferred rows alone need the whole grid height, the weights from verifyWeights
		// are kept.
		if(totalPreferredHeight >= gridHeight)
			return;
		
		int remainingHeight = gridHeight - totalPreferredHeight;
		
		int[] rowHeights = new int[getGridRows()];
		
		// For example, weights 2, PREFERRED and 1 over 3 cells of 100 with a preferred height of
		// 40 and headers of 10 give 50 for the middle row and 166 and 83 from the remaining 250,
		// stored as fractions of 300.
		for(int i = 0; i < getGridRows(); i++)
		{
			if(rowWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				rowHeights[i] =  getRowPreferredHeight(i);
				if(rowHeights[i] == 0)
				{
					double wt = avgWeight/totalNumericWeights;
					rowHeights[i] = (int)(wt*remainingHeight);
				}
				else rowHeights[i] += maxCellHeaderHeight;
			}
			else
			{
				double wt = Double.parseDouble(rowWeights[i])/totalNumericWeights;
				rowHeights[i] = (int)(wt*remainingHeight);
			}
		}
		
		for(int i = 0; i < getGridRows(); i++)
		{
			rowWeight[i] = (double)rowHeights[i]/gridHeight;
		}	
	}
	
	/**
	 * Computes the column weights.
	 */
	private void computeColumnWeights()
	{
		// Same conversion as computeRowWeights, except that preferred widths get no cell header
		// band added.
		if(columnWeights == null)
			return;
		
		// sum up the numeric weights
		int totalPreferredWidth = 0;
		double totalNumericWeights = 0;
		int cntNumeric = 0;
		
		for(int i = 0; i < columnWeights.length; i++)
		{
			if(!columnWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				totalNumericWeights += Double.parseDouble(columnWeights[i]);
				cntNumeric++;
			}
		}
		double avgWeight = cntNumeric == 0 ? 1 : totalNumericWeights/cntNumeric;
		int cntPreferred = 0;
		
		for(int i = 0; i < columnWeights.length; i++)
		{
			if(!columnWeights[i].equalsIgnoreCase("PREFERRED"))
				continue;			
			int w = getColumnPreferredWidth(i);
			totalPreferredWidth += w;
			
			if(w != 0)
				cntPreferred++;
			else totalNumericWeights+= avgWeight;
		}
		
		if(cntNumeric == 0 && cntPreferred == columnWeights.length)
		{
			for(int i = 0; i < getGridColumns(); i++)
			{
				columnWeight[i] = 1.0/getGridColumns();
			}
			return;
		}
				
		int gridWidth = cellSize.width * getGridColumns();
		
		if(totalPreferredWidth >= gridWidth)
			return;
		
		int remainingWidth = gridWidth - totalPreferredWidth;
		
		int[] columnWidths = new int[getGridColumns()];
		
		for(int i = 0; i < getGridColumns(); i++)
		{
			if(columnWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				columnWidths[i] =  getColumnPreferredWidth(i);
				if(columnWidths[i] == 0)
				{
					double wt = avgWeight/totalNumericWeights;
					columnWidths[i] = (int)(wt*remainingWidth);
				}
			}
			else
			{
				double wt = Double.parseDouble(columnWeights[i])/totalNumericWeights;
				columnWidths[i] = (int)(wt*remainingWidth);
			}
		}
		
		for(int i = 0; i < getGridColumns(); i++)
		{
			columnWeight[i] = (double)columnWidths[i]/gridWidth;
		}	
	}
	
	protected void addColumnGridLabel(int col, Component comp, boolean primary)
	{
		// Column grid labels are held at position 3 (bottom) for primary and 1 (top) otherwise,
		// matching the column axes.
		if(primary)
			getColumnMeta(col).addGridLabel(3, comp);
		else getColumnMeta(col).addGridLabel(1, comp);
	}
	
	protected Component getColumnGridLabel(int col, boolean primary)
	{
		if(primary)
			return getColumnMeta(col).getGridLabel(3);
		else return getColumnMeta(col).getGridLabel(1);
	}
	
	protected void addRowGridLabel(int row, Component comp, boolean primary)
	{
		// Row grid labels are held at position 2 (left) for primary and 4 (right) otherwise,
		// matching the row axes.
		if(primary)
			getRowMeta(row).addGridLabel(2, comp);
		else getRowMeta(row).addGridLabel(4, comp);
	}
	
	protected Component getRowGridLabel(int row, boolean primary)
	{
		if(primary)
			return getRowMeta(row).getGridLabel(2);
		else return getRowMeta(row).getGridLabel(4);
	}
}
