package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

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
   * columnMetaData.size() is the column count and rowMetaData.size() the row count. cells holds
   * one ArrayList per row, each with one TrellisGridCell per column, and all three lists stay
   * index-aligned.
   */
  protected ArrayList columnMetaData;

  /** axis label position and label */
  protected int rowAxisLabelPosition = 0;
  protected int row2AxisLabelPosition = 0;
  protected int columnAxisLabelPosition = 0;
  protected int column2AxisLabelPosition = 0;
  protected Component[] rowAxisLabel = null;
  protected Component[] row2AxisLabel = null;
  protected Component columnAxisLabel = null;
  protected Component column2AxisLabel = null;

  /** header label position and label */
  protected int rowHeaderLabelPosition = 1;
  protected int colHeaderLabelPosition = 2;
  protected Component rowHeaderLabel = null;
  protected Component row2HeaderLabel = null;
  protected Component columnHeaderLabel = null;
  protected Component column2HeaderLabel = null;

  /** row compound header and OLAP header */
  protected CompoundHeader rowCompoundHeader;
  protected CompoundHeader columnCompoundHeader;
  protected OLAPHeader rowOLAPHeader;
  protected OLAPHeader columnOLAPHeader;

  /** grid axis count */
  protected int gridAxisCount;

  /** annotation */
  protected ArrayList tAnnotation;
  protected boolean tSpaceFilled = true;
  protected ArrayList bAnnotation;
  protected boolean bSpaceFilled = true;
  protected ArrayList lAnnotation;
  protected boolean lSpaceFilled = true;
  protected ArrayList rAnnotation;
  protected boolean rSpaceFilled = true;

  /** scroll bars */
  protected JScrollBar vsbar;
  protected JScrollBar hsbar;

  /** trellis size and insets */
  protected Dimension trellisSize;
  protected Insets trellisInsets;
  protected Insets initialTrellisInsets;

  /** heights of title and footnote */
  protected int titleHeight;
  protected int footnoteHeight;

  /** scrollbar margin */
  protected Insets sbMargin;

  /** row and column header and annotation margin */
  protected Insets rcaMargin;
  protected Insets oaMargin;

  /** row and column scrollbar margin */
  protected Insets rcSbarMargin;

  /** axes margin */
  protected Insets axisMargin;

  /** cell header */
  protected int maxCellHeaderHeight;
  protected int[] cellHeaderHeights;

  /** over all cell size */
  protected Dimension cellSize;

  /** the first row and column of visible cells */
  protected int startRow;
  protected int startColumn;
  protected int visibleRows;
  protected int visibleColumns;

  /** weights at row and column levels */
  protected double[] userRowWeight;
  protected String[] rowWeights = null;
  protected double[] userColumnWeight;
  protected String[] columnWeights = null;
  protected double[] rowWeight;
  protected double[] columnWeight;

  /** general layout properties */
  protected boolean uniformGrid = true;
  protected boolean cellHeadersAligned = false;
  protected int externalAxesAlignment = 0;
  protected boolean skipEmptyCells = false;

  /** scrollbar corner button and its position */
  protected Component cornerButton;
  protected int buttonPosition;

  /** initialize axis bounds */
  private boolean initAxisBounds = true;

  /** minimum cell size */
  protected Dimension minCellSize = null;

  /** spacing between title and footnote if both exist */
  public static int titleFootnoteSpacing = 5;

  /** space between two titles or footnotes */
  public static int interTitleFootnoteGap = 5;

  private int globalLegendSpacing = 5;

  double cellAspectRatio = -1.0;

  /** hidden components */
  private ArrayList hiddenComponents = new ArrayList();

  private int maxRowLabelHeight = 0;
  private int maxColLabelWidth = 0;

  private boolean rowHeadersAligned = true;
  private boolean colHeadersAligned = true;

  private LineAttrs gridAttrs = new LineAttrs();
  private FillAttrs headerAttrs = new FillAttrs();

  /** axis label padding */
  private Insets axisLabelPadding = new Insets(0, 0, 0, 0);

  /** automatic row axis label alignment */
  private boolean autoRowAxisLabelAlignment = false;

  /** maximum column axis height as percentage */
  private double columnAxisHeightPercentage = Double.NaN;
  private double rowAxisWidthPercentage = Double.NaN;
  private double row2AxisWidthPercentage = Double.NaN;

  private Insets gridLabelMargin;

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
    // Zero rows, columns or gaps are accepted; only negative values are rejected.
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

    rowMetaData = new ArrayList();
    columnMetaData = new ArrayList();
    cells = new ArrayList();
    // Starting from an empty grid, setSize builds all rows and columns and makes all of them
    // visible.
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

    // The current column count is kept. If rows is unchanged, setSize does nothing.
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
    int oldRows = getGridRows();
    int oldCols = getGridColumns();
    if (rows != oldRows || cols != oldCols) {
      // Columns are changed before rows and removed from the highest index down, so each removal
      // leaves the lower indices in place. Rows added afterwards read the new column count and get
      // one cell per column. For example, growing 2x2 to 3x4 first widens both rows to four cells,
      // then adds a third row of four cells.
      for(int c = oldCols-1; c >= cols; c--)
        removeColumn(c);

      for(int c = oldCols; c < cols; c++)
        addColumn(c);

      for(int r = oldRows-1; r >= rows; r--)
        removeRow(r);

      for(int r = oldRows; r < rows; r++)
        addRow(r);

      // Any change of size resets scrolling to the top-left cell and makes every row and column
      // visible. An unchanged size leaves these fields as they are.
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
    // The array itself is stored, so later changes by the caller are seen by the layout. Null is
    // accepted.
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
    // This is true only when none of the four sides fills its space. The setter always sets all
    // four sides alike.
    return !tSpaceFilled && !bSpaceFilled && !lSpaceFilled && !rSpaceFilled;
  }

  /**
   * Sets if default preferred sizes of annotations are used.
   * @param b <code>true</code> if default preferred sizes of annotations are used
   */
  public void setAnnotationPreferredSizeUsed(boolean b){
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
    int i;
    // Margins of every row and column are reset, not only the visible ones.
    for (i=0; i < getGridRows(); i++)
      getRowMeta(i).resetMargins();

    for (i=0; i < getGridColumns(); i++)
      getColumnMeta(i).resetMargins();

    // This makes the next layoutTrellisContainer call run initAxisBounds again.
    initAxisBounds = true;
  }

  /**
   * Returns the maximum dimensions.
   * @param parent the target container
   */
  public Dimension maximumLayoutSize(Container parent) {
    // The size is unbounded, so the container may grow to any size.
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
    TrellisPlot trellis = (TrellisPlot)parent;
    if(trellis.isLayoutDisabled())
      return;

    // Margins and axis bounds left from the previous layout are dropped, so each pass starts from
    // the current sizes.
    invalidateLayout(parent);
    trellis.inLayout = true;
    trellis.finalLayout = false;
    trellis.marginChanged = false;
    layoutTrellisContainer(parent);
    // The first pass may change a margin that an earlier step already used, so one more pass runs
    // with the margins that pass produced.
    if(trellis.marginChanged){
      trellis.marginChanged=false;
      invalidateLayout(parent);
      layoutTrellisContainer(parent);

      // If the margin has changed again,
      // then it is not likely to settle.
      // Therefore do one final layout process.
      if(trellis.marginChanged){
        // A third pass runs with finalLayout set, and its result is kept whether or not the
        // margins move again, so at most three passes run per call.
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
    trellis = (TrellisPlot)parent;
    if (trellis.isLayoutDisabled())
      return;

    allocateGridAxisSize(parent);
    showHiddenComponents();
    synchronized (parent.getTreeLock()) {
      trellisInsets = trellis.getInsets();

      // copy trellisInsets
      initialTrellisInsets = new Insets(trellisInsets.top, trellisInsets.left,
                                        trellisInsets.bottom, trellisInsets.right);
      trellisSize = trellis.getSize();

      verifyWeights();
      // A non-uniform grid never scrolls: every row and column is shown, starting from the first
      // one.
      if (!uniformGrid) {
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

      axisMargin = calcAxisMargin(trellis);
      gridLabelMargin = calcGridLabelMargin();

      // Each side keeps the larger of the axis margin and the grid label margin, so the reserved
      // space covers both. For example, an axis left of 30 and a label left of 45 gives 45.
      axisMargin.left   = Math.max(axisMargin.left,   gridLabelMargin.left);
      axisMargin.right  = Math.max(axisMargin.right,  gridLabelMargin.right);
      axisMargin.top    = Math.max(axisMargin.top,    gridLabelMargin.top);
      axisMargin.bottom = Math.max(axisMargin.bottom, gridLabelMargin.bottom);

      // adjust trellis insets
      adjustTrellisInsets();

      // compute visible rows and columns
      calcVisibleGrid(trellis);
      // Scroll bars are set up only after the visible grid is known, and the scroll bar margin is
      // taken right after that. The cell size is therefore computed once every margin field of
      // this pass has been set.
      initScrollBars(trellis);

      sbMargin = calcScrollBarMargin(false);

      // compute cell size
      cellSize = calcCellSize();

      // do not display the trellis if the cell size is smaller than minCellSize
      if (uniformGrid && minCellSize != null){
        // With a uniform grid and a minimum cell size, a cell narrower or shorter than the minimum
        // hides all components. This ends the pass before any component is placed. A null
        // minCellSize turns this check off.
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
      // Weights are computed after invisible components are hidden and before the cells are
      // placed.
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
    synchronized (parent.getTreeLock()) {
      TrellisPlot trellis = (TrellisPlot)parent;

      // titleHeight and footnoteHeight come from the last layout pass. Before the first pass they
      // are still 0.
      Insets pi = trellis.getInsets();
      pi.top += titleHeight;
      pi.bottom += footnoteHeight;

      // this is too rough becasue it does not consider the cells at 4 corners
      Insets i1 = calcRowColHeaderMargin(true);

      Insets i2 = calcGridBorderAnnotationMargin(true);
      Insets i3 = calcAxisMargin(trellis);
      Insets i4 = calcRowColScrollBarMargin(true);
      int sh = calcCellHeaderHeight(true);
      // The grid is sized as if every cell were as large as the largest minimum size of any item,
      // with the tallest cell header added to each row. For example, 3 columns with a widest item
      // of 100 and a gap of 5 need 3*100 + 2*5 = 310 pixels across, before insets and margins.
      int w = 0;
      int h = 0;
      for(int i = 0; i < getGridRows(); i++){
        for(int j = 0; j < getGridColumns(); j++){
          Component comp = getCell(i, j).getItem();
          // Cells without an item add nothing to the width or height.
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
      // This is the same sum as in minimumLayoutSize, but it uses preferred sizes and the
      // non-minimal margins.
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
    // This scrolls back to the first row and shows all rows.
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
    // Row metadata is added before the cells so that rowMetaData and cells keep the same length.
    // getGridRows reads rowMetaData, and addColumn walks cells with that count.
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
    // Metadata and cells are removed together so the row indices of both lists stay aligned.
    rowMetaData.remove(row);
    cells.remove(row);
  }

  /**
   * Inserts a new column at the given position.
   * @param col the position to insert a new column
   */
  protected void addColumn(int col){
    columnMetaData.add(col, new TrellisGridColumnMeta());
    // Every row list gets a cell at the same index, keeping each row as long as columnMetaData.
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
    // Indices start at 0. A row or column outside the grid makes ArrayList throw
    // IndexOutOfBoundsException.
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
    // Row axes use position 2 (left) for the primary axis and position 4 (right) for the secondary
    // one.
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
    // One is added to gridAxisCount per call, and each remove call subtracts one.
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
    // Column axes use position 3 (bottom) for the primary axis and position 1 (top) for the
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
   * Positions follow the axis codes: 1 top, 2 left, 3 bottom, 4 right. Null is returned for any
   * other position, for a side that never had an annotation, and for a side whose annotations were
   * removed.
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
      // The list is created on the first add, so a side with no annotation stays null.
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
      // Removing drops the whole list for that side, not a single component. The next add starts a
      // new list.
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
    // An unknown position counts as filled.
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
}
