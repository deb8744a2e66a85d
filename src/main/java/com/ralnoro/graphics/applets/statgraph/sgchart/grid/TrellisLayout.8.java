package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

public class TrellisLayout implements TrellisConstants, LayoutManager2
{
  // horizontal gap between entries
  protected int gridHGap;
  // vertical gap between entries
  protected int gridVGap;

  // footnotes
  protected ArrayList footnotes = new ArrayList();
  // global legend
  protected JComponent globalLegend = null;
  // global legend position
  protected String globalLegendPosition = "bottom";

  // vertical scroll bar
  protected JScrollBar vsbar;
  // horizontal scroll bar
  protected JScrollBar hsbar;

  // footprint size
  protected Dimension trellisSize;
  // trellis insets
  protected Insets trellisInsets;
  // trellis margin used to calculate the initial footprints
  protected Insets initialTrellisInsets;
  // total trellis title height
  protected int titleHeight;
  // footnote height
  protected int footnoteHeight;
  // row and column headers margin
  protected Insets rcaMargin;
  // outside axes margin
  protected Insets oaMargin;
  // row and column scrollbar margin
  protected Insets rcSbarMargin;
  // axis margin
  protected Insets axisMargin;

  // maximum cell header height
  protected int maxCellHeaderHeight;
  // uniform cell size
  protected Dimension cellSize;

  // starting row of visible grid to be displayed
  protected int startRow;
  // starting column of visible grid to be displayed
  protected int startColumn;
  // number of rows in the visible grid
  protected int visibleRows;
  // number of columns in the visible grid
  protected int visibleColumns;
  
  // true if trellis is in uniform format
  protected boolean uniformGrid = true;

  // gap between consecutive footnotes
  public static int interTitleFootnoteGap = 5;
  // spacing between the global legend and its neighbours
  private int globalLegendSpacing = 5;

  /**
   * Position the footnotes
   */
  protected void layoutFootnote()
  {
    // Footnotes stack upward from the bottom inner edge. Walking the list backwards keeps list
    // order top to bottom, with the last footnote lowest.
    int yo = trellisSize.height - initialTrellisInsets.bottom;
    for ( int i=footnotes.size()-1; i>=0; --i )
    {
      Component c = (Component)footnotes.get(i);
      // Hidden footnotes take neither space nor a gap.
      if ( c.isVisible() )
      {
        Dimension d = c.getPreferredSize();
        yo -= d.height;

        // Only with a single visible column does the footnote's center component line up with the
        // middle of cell (0,0) inside its getColOM(0) margins.
        if ( visibleColumns == 1 && c instanceof ComplexEntryInterface )
        {
          JComponent center = 
                       ((ComplexEntryInterface)c).getCenterComponent();
          if ( center != null && 
               !((ComplexEntryInterface)c).isCenterOnGraph() )
          {
            // Centering applies only when each visible row's cell item in column 0 reports aligned
            // margins. With one visible row, no check is made.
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
              // cx is the center component's left edge as a fraction of the free width. For
              // example, with r.x=100, getColOM(0).left=40 and right=10, r.width=250 gives dw=200.
              // With ps.width=100, the left edge is 100+40+100-50=190, and for a trellis width of
              // 600, cx = 190/500 = 0.38. The halves use integer division, so they truncate before
              // the float division.
              float cx = (float)(r.x+getColOM(0).left+dw/2-ps.width/2) /
                         (trellisSize.width - ps.width);
              // Fractions outside 0..1 cannot be met by alignment, so the component falls back to
              // centered.
              if ( cx < 0 || cx > 1 )
                cx = 0.5f;
              center.setAlignmentX(cx);
            }
          }
        }
 
        // With a side legend, footnotes are laid out between the initial insets instead of
        // trellisInsets.
        if ( globalLegendPosition.equals("left") || 
             globalLegendPosition.equals("right") )
          c.setBounds( initialTrellisInsets.left, yo, 
                       trellisSize.width-initialTrellisInsets.left-
                       initialTrellisInsets.right, d.height );
        else
          c.setBounds(trellisInsets.left, yo, 
                    trellisSize.width-trellisInsets.left-trellisInsets.right, 
                    d.height);

        // The gap is placed above each visible footnote before the next one up is placed.
        yo -= interTitleFootnoteGap;
      }
    }
  }

  /**
   * Position the global legend
   */
  protected void layoutGlobalLegend()
  {
    if ( globalLegend == null || !globalLegend.isVisible() )
      return;

    // Position strings are compared case sensitively. Any value other than "bottom", "top" or
    // "left" is handled as right.
    if ( globalLegendPosition.equals("bottom") )
    {
      // The bottom legend's top edge is taken from the start of the footnote block, offset by
      // globalLegendSpacing.
      int yo = trellisSize.height-initialTrellisInsets.bottom-
               footnoteHeight + globalLegendSpacing ;
      int maxWidth = trellisSize.width - trellisInsets.left - 
                     trellisInsets.right;
      Dimension ps = globalLegend.getPreferredSize();
      // Width is clamped to the space between trellisInsets. Height always stays at the preferred
      // height.
      int width = Math.min(maxWidth,ps.width);

      // Alignment must be exactly 0 or 1 for flush left or flush right. Any other value centers
      // the legend.
      if ( globalLegend.getAlignmentX() == 0.0f )
        globalLegend.setBounds(trellisInsets.left, yo, width, ps.height);
      else if ( globalLegend.getAlignmentX() == 1.0f )
        globalLegend.setBounds(trellisSize.width-trellisInsets.right-width, 
                               yo, width, ps.height);
      else if ( visibleColumns == 1 )
      {
        // With one visible column, the legend centers under cell (0,0)'s area inside the
        // getColOM(0) margins. If it would pass the right inner edge, it centers over the full
        // inner width instead.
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

        // The span is the visible cells plus the gaps between them, less the side bar shifts. For
        // example, 3 columns of 100 with gap 10 and shifts 20 and 0 give 300, and the legend is
        // centered on that span.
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
      // The top legend sits at the foot of the title block, with spacing below it. For example,
      // top inset 10, titleHeight 60 and legend height 30 give y=35.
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
      // The left legend hugs the initial left inset. Its width is never clamped.
      int xo = initialTrellisInsets.left;
      int maxHeight = trellisSize.height - trellisInsets.top -
                    trellisInsets.bottom;
      int height = Math.min(maxHeight,ps.height);
      // Alignment 0 puts the legend just under the titles, and 1 puts it just above the footnotes.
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
        // Only overflow into the footnote area triggers the fallback to centering over the full
        // inner height.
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
 
        // This is the vertical counterpart of the column span. For example, 2 rows of 150 with gap
        // 10, less shifts 10 and 0, give 300.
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
      // The right legend's right edge sits at the initial right inset.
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
    // The parameters shadow the fields of the same name. The method returns startRow when the
    // column is empty, the same as when the first row holds an item.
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
    // The scan is row major within the visible window. An empty window yields startRow.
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
    // The default result is the last visible row.
    int row = startRow+visibleRows-1;
    for ( int i=startRow+visibleRows-1; i>=0; --i )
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
    // Rows are scanned upward within the visible window. An empty window yields the last visible
    // row.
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
    // The method returns startCol when the row is empty, the same as when the first column holds
    // an item.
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
    // The scan is column major within the visible window.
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
    // The default result is the last visible column.
    int col = startCol+visibleCols-1;
    for ( int j=startCol+visibleCols-1; j>=0; --j )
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
    // A non uniform grid keeps whatever visible extent it already has.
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
    // The footprint left for cells is the trellis size minus insets and every margin on both
    // sides. Height also loses the title and footnote blocks.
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
      // Each row needs the tallest minimum item height plus the cell header height. For example,
      // d.height=500, h=120 and maxCellHeaderHeight=20 give 500/140 = 3 rows. The result is then
      // clamped to at least 1 and at most the grid row count.
      visibleRows = d.height / (h+maxCellHeaderHeight);
      if ( visibleRows < 1 )
        visibleRows = 1;
      if ( visibleRows > getGridRows() )
        visibleRows = getGridRows();
    }
    else
      visibleRows = getGridRows();

    if ( trellis.getColumnScrollBarPolicy() == 0 )
    {
      // Columns use the widest minimum item width, and no gap is counted. For example, d.width=700
      // and w=200 give 3 columns. The result is clamped the same way as rows.
      visibleColumns = d.width/w;
      if ( visibleColumns < 1 )
        visibleColumns = 1;
      if ( visibleColumns > getGridColumns() )
        visibleColumns = getGridColumns();
    }
    else
      visibleColumns = getGridColumns();

    // Keeps the window inside the grid. When every row fits, the start resets to 0. Otherwise a
    // start that runs past the end is pulled back; for example, 10 rows, 4 visible and startRow 8
    // give startRow 6.
    if ( visibleRows == getGridRows() )
      startRow = 0;
    if ( startRow + visibleRows >= getGridRows() )
      startRow = getGridRows() - visibleRows;
    if ( visibleColumns == getGridColumns() )
      startColumn = 0;
    if ( startColumn + visibleColumns >= getGridColumns() )
      startColumn = getGridColumns() - visibleColumns;

    // Weights are recomputed only after the visible extent and start are final.
    resetWeights();
  }

  /**
   * Initialize the scroll bars
   *
   * @param trellis   trellis plot
   */
  protected void initScrollBars(TrellisPlot trellis)
  {
    if ( !uniformGrid )
      return;
 
    // The scroll bar counts whole rows. Its maximum is the row count and its extent is
    // visibleRows, so its value runs from 0 to rows minus visibleRows.
    if ( vsbar != null )
    {
      // The bar is shown only when some rows are out of view.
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
    if ( !uniformGrid )
      return;

    // When neither direction can scroll, visibility is left untouched.
    if ( trellis.getRowScrollBarPolicy() == 1 &&
         trellis.getColumnScrollBarPolicy() == 1 )
      return;

    // row axes
    for ( int i=0; i< getGridRows(); i++ )
    {
      // Axes on both sides of a row follow that row's visibility.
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
            // Only items that require synchronization are counted, but any later drop applies to
            // every visible synchronizing item.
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

            // Rotation is applied only to items that require synchronization. If an item still
            // drops labels after rotating, every visible item drops its labels.
            if ( item.isSynchronizationRequired() )
            {
              item.rotateAllLabels();
              if ( item.hasDroppedLabel() )
              {
                drop = true;
                // This break leaves only the column loop, so items in later rows are still
                // rotated.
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
    int endRow = startRow + visibleRows;
    int endColumn = startColumn + visibleColumns;
 
    for ( int i=startRow; i<endRow; ++i )
    {
      for ( int j=startColumn; j<endColumn; ++j )
      {
        // An item implementing GridLabelInterface is also cast to CellItemInterface, so it must
        // implement both or the cast throws.
        if ( getCell(i,j).getItem() instanceof GridLabelInterface )
        {
          CellItemInterface item = (CellItemInterface)getCell(i,j).getItem();
 
          // the item with grid label should be adjusted for the grid label
          if ( ((GridLabelInterface)item).hasGridLabel() )
          {
            // Entries are added in a fixed order: column labels for both sides first, then row
            // labels for both sides.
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
}
