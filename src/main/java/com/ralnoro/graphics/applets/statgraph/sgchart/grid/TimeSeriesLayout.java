/*
 * Stacks the cells of grid column 0 vertically and shares their combined plot height among the
 * rows by per-row weights, which default to an equal split. adjustCellLayout sums each cell's
 * current height less its header and row margins, redistributes that total by weight, and places
 * each cell's headers above its item. The bottom and top border annotations are either a scroll
 * bar alone or a panel holding a scroll bar and an optional icon. calcGridBorderAnnotationMargin
 * sizes them and layoutGridBorderAnnotation places them so the scroll track lines up with column
 * 0's item area. adjustItemIOMargin widens item side margins when the bottom scroll bar's arrow
 * buttons or icon would overlap them.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.util.ZoomScrollBar;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class TimeSeriesLayout extends TrellisLayout {
  /**
   * Gap in pixels between the bottom scroll bar and the icon placed to its right.
   */
  private static final int BORDER = 4;
  /**
   * Fraction of the total plot height given to each row, indexed by row. The array length must
   * track the row count.
   */
  protected double[] weightY; // each item's weightY

  public TimeSeriesLayout() {
    this(1, 0);
  }

  public TimeSeriesLayout(int rows) {
    this(rows, 0);
  }

  /**
   * With 4 rows, each weight starts at 0.25.
   */
  public TimeSeriesLayout(int rows, int vgap) {
    super(rows, 1, 0, vgap);

    // every row gets the same weightY, normalized as 1/(number of rows)
    
    weightY = new double[rows];
    for (int i = 0; i < rows; i++)
      weightY[i] = (double)1 / rows;

  }

  /**
   * Changing the row count replaces the array, so weights set earlier with setCellWeightY are lost
   * and every row goes back to 1/rows.
   */
  public void setGridRows(int rows) {
    super.setGridRows(rows);

    weightY = new double[rows];
    for (int i = 0; i < rows; i++)
      weightY[i] = (double)1 / rows;
  }

  public double getCellWeightY(int row) {
      return weightY[row];
  }

  /**
   * Weights are used as given: adjustCellLayout multiplies the measured total by each one, so
   * weights summing above 1 make the rows taller than the area measured.
   */
  public void setCellWeightY(int row, double weight) {
    weightY[row] = weight;
  }

  /**
   * Like setGridRows, this discards custom weights, so set them again after adding a row.
   */
  public void addRow(int row) {
    super.addRow(row);
    
    weightY = new double[getGridRows()];
    for (int i = 0; i < getGridRows(); i++)
      weightY[i] = (double)1 / getGridRows();
}

  /**
   * Example with two rows whose cells are 200 high, a 20-pixel header band and 10 pixels of row
   * margins: each row adds 170, giving a total of 340. A 0.5 weight gives 170 plus the 10 of
   * margin, so each cell is again 200 high.
   */
  protected void adjustCellLayout() {
    verifyWeights();


    int totalGraphAreaHeight = 0;

    // calculate total graph area height (minus headers, margins and insets)
    
    for (int i = 0; i < getGridRows(); i++) {
        // Reads the bounds each cell already holds, so cells must have been sized before this
        // redistribution.
        Rectangle r = getCell(i, 0).getBounds();
        totalGraphAreaHeight += r.height - maxCellHeaderHeight -
                (getRowOM(i).top + getRowOM(i).bottom + getRowIM(i).top
                        + getRowIM(i).bottom);
   }

    // Now assign bounds to each cell and its header. Compute item
    // bounds by applying each item's weightY to total graph area height.
     
    int x = trellisInsets.left + rcaMargin.left + oaMargin.left + axisMargin.left;
    int y = trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + axisMargin.top;

    for (int i = 0; i < getGridRows(); i++) {

      // Margins are taken out of the total and added back per row, so only the plot part is
      // scaled. The cast truncates any fraction.
      int itemHeight = (int)(totalGraphAreaHeight * weightY[i])
      + getRowOM(i).top + getRowOM(i).bottom
      + getRowIM(i).top + getRowIM(i).bottom;
      getCell(i, 0).setBounds(x, y, cellSize.width,
          itemHeight + maxCellHeaderHeight);

      // The header band is split evenly by integer division: 20 pixels over 3 headers gives 6
      // each, at offsets 0, 6 and 12, leaving 2 pixels unused. Hidden headers keep their slot but
      // are not moved.
      for (int k = 0; k < getCell(i, 0).getNumHeaders(); k++) {

        if (getCell(i, 0).getHeader(k).isVisible())
          getCell(i, 0).getHeader(k).setBounds(x, 
                  y + k * (maxCellHeaderHeight / getCell(i, 0).getNumHeaders()), 
                     cellSize.width,
                     maxCellHeaderHeight / getCell(i, 0).getNumHeaders());
     }

     // The item spans the full cell width (cellSize.width).
      if(getCell(i, 0).getItem() != null)    
      getCell(i, 0).getItem().setBounds(x, 
          y + maxCellHeaderHeight,
          cellSize.width,
           itemHeight);
      // Moving down by the header band, the item and the vertical gap gives the next row's top.
      y += maxCellHeaderHeight + itemHeight + gridVGap;
    }


  }

  /**
   * lw is the bottom scroll bar's arrow button width. rw is that width plus BORDER plus the icon
   * width, which is the space the scroll bar's right end and the icon take beyond the track. With
   * lw 16 and a 20-pixel icon, rw is 40.
   */
  protected void adjustItemIOMargin() {
    if(bAnnotation == null || ! ((Component) bAnnotation.get(0)).isVisible()) return;
    // right margin breathing space should be considered if right margin is overlapped by scrollbar in bAnnotation
    Component bAnnotation0 = (Component) bAnnotation.get(0);
    int lw = 0, rw = 0;
    if(bAnnotation0 instanceof JPanel){
      Component[] comp = ((JPanel)bAnnotation0).getComponents();
      if(comp[0] instanceof JScrollBar){
        ZoomScrollBar sb = (ZoomScrollBar)(Object)comp[0];
        lw = sb.getArrowButtonWidth();
      }
      if(comp.length >= 2 && comp[1] != null) rw = lw + BORDER + comp[1].getBounds().width;
    }
    else if(bAnnotation0 instanceof JScrollBar){ 
      ZoomScrollBar sb = (ZoomScrollBar)(Object)bAnnotation0;
      lw = sb.getArrowButtonWidth();
     }
    // Only rows startRow through startRow + visibleRows - 1 change. Each item's left and right
    // margins become the larger of column 0's margin and lw or rw, while top and bottom keep the
    // row's values.
    if(lw > getColOM(0).left || rw > getColOM(0).right){
      // Reset left/right item margins to max(col.left_item_margin_width, scrollbar_arrow_button_width_at_bottom),
      // similarly, right margin is adjusted if cell item is overlapped by scrollbar in bAnnotation.
      for (int i = startRow; i < startRow + visibleRows; i++){
        if(getCell(i, 0).isCellItem()){
          CellItemInterface item = (CellItemInterface)getCell(i, 0).getItem();
          Insets om = new Insets(getRowOM(i).top, Math.max(getColOM(0).left, lw),
                                  getRowOM(i).bottom, Math.max(getColOM(0).right, rw));
          item.setOuterMargin(om);
        }
      }
    }
  }
  
  /**
   * Each side takes the minimum or preferred size of the first component of its annotation, and
   * only if that component is visible. Sides without a visible annotation stay 0.
   */
  protected Insets calcGridBorderAnnotationMargin(boolean isMinSize) {
    Insets i = new Insets(0, 0, 0, 0);
    
    if (tAnnotation != null && ((Component) tAnnotation.get(0)).isVisible()) {
      Component tAnnotation0 = (Component) tAnnotation.get(0);
      if (isMinSize)
        i.top = tAnnotation0.getMinimumSize().height;
      else
        i.top = tAnnotation0.getPreferredSize().height;
    }
    if (bAnnotation != null && ((Component) bAnnotation.get(0)).isVisible()) {
      Component bAnnotation0 = (Component) bAnnotation.get(0);
      // For a panel only its scroll bar's height counts, so the bottom stays 0 when the panel's
      // first component is not a JScrollBar.
      if(bAnnotation0 instanceof JPanel){
        Component[] comp = ((JPanel)bAnnotation0).getComponents();
        if(comp[0] != null && comp[0] instanceof JScrollBar){
          if (isMinSize)
            i.bottom = comp[0].getMinimumSize().height;
          else
            i.bottom = comp[0].getPreferredSize().height;
        }
      }
      else{ 
        if (isMinSize)
          i.bottom = bAnnotation0.getMinimumSize().height;
        else
          i.bottom = bAnnotation0.getPreferredSize().height;
      }
    }
    if (lAnnotation != null && ((Component) lAnnotation.get(0)).isVisible()) {
      Component lAnnotation0 = (Component) lAnnotation.get(0);
      if (isMinSize)
        i.left = lAnnotation0.getMinimumSize().width;
      else
        i.left = lAnnotation0.getPreferredSize().width;
    }
    if (rAnnotation != null && ((Component) rAnnotation.get(0)).isVisible()) {
      Component rAnnotation0 = (Component) rAnnotation.get(0);
      if (isMinSize)
        i.right = rAnnotation0.getMinimumSize().width;
      else
        i.right = rAnnotation0.getPreferredSize().width;
    }
    return i;
  }

  
  /**
   * Each helper checks visibility again itself, so it can also be called on its own.
   */
  protected void layoutGridBorderAnnotation() {
    if (bAnnotation != null && ((Component) bAnnotation.get(0)).isVisible())
        layoutGridBorderAnnotation_bottom();
    if (tAnnotation != null && ((Component) tAnnotation.get(0)).isVisible())
      layoutGridBorderAnnotation_top();
  }

  private void layoutGridBorderAnnotation_bottom() {
    if (bAnnotation == null || ! ((Component) bAnnotation.get(0)).isVisible()) return; // bAnnotation isn't visible
    Component bAnnotation0 = (Component) bAnnotation.get(0);
    if(bAnnotation0 instanceof JPanel){
      // The panel spans the band between the left and right outer margins at the bottom of the
      // trellis and is oaMargin.bottom high.
      bAnnotation0.setBounds(trellisInsets.left + rcaMargin.left + oaMargin.left,
                             trellisSize.height - trellisInsets.bottom - oaMargin.bottom,
                             trellisSize.width - trellisInsets.left - trellisInsets.right - rcaMargin.left - oaMargin.left - oaMargin.right,
                             oaMargin.bottom 
                            );
      Component[] comp = ((JPanel)bAnnotation0).getComponents();
      int iconWidth = 0;
      // bAnnotation0 is a JPanel holding a JScrollBar and an optional image icon
      if(comp.length >= 2 && comp[1] != null) iconWidth = comp[1].getPreferredSize().width;
      if(comp[0] != null && comp[0] instanceof JScrollBar){
        JScrollBar sb = (JScrollBar)comp[0];
        int h = sb.getPreferredSize().height;
        // The scroll bar starts one arrow width left of the item area and runs one arrow width
        // past it on the right, leaving room for BORDER and the icon. With a 400-wide panel,
        // column margins of 30 and 10, h of 16 and a 20-pixel icon, x is 14 and the width is 400 -
        // 30 - 40 + 32 = 362, so the track covers 30 to 360.
        sb.setBounds(Math.max(getColOM(0).left, h) - h,
                     0,
                     bAnnotation0.getBounds().width - Math.max(getColOM(0).left, h) - Math.max(getColOM(0).right, h + BORDER + iconWidth) + 2*h,
                     bAnnotation0.getBounds().height);
        // the length of the JScrollBar is also affected by
        // its arrow button width which is set by UI style.
        h = ((ZoomScrollBar)(Object)sb).getArrowButtonWidth();
        // This call replaces the first one, using the arrow button width in place of the preferred
        // height as h.
        sb.setBounds(Math.max(getColOM(0).left, h) - h,
                     0,
                     bAnnotation0.getBounds().width - Math.max(getColOM(0).left, h) - Math.max(getColOM(0).right, h + BORDER + iconWidth) + 2*h,
                     bAnnotation0.getBounds().height);
      }
      // The icon sits BORDER pixels right of the scroll bar's end. In the example above it starts
      // at 380 with width 20, reaching the panel edge.
      if(comp.length >= 2 && comp[1] != null)
        comp[1].setBounds(comp[0].getBounds().x + comp[0].getBounds().width + BORDER, 0,
                          iconWidth, bAnnotation0.getBounds().height);
    }
    else if(bAnnotation0 instanceof JScrollBar){
      JScrollBar sb = (JScrollBar)bAnnotation0;
      int h = sb.getPreferredSize().height;
      // Without a panel there is no icon, so the right end reserves only the arrow width.
      sb.setBounds(trellisInsets.left + rcaMargin.left + oaMargin.left + getColOM(0).left - h,
                   trellisSize.height - trellisInsets.bottom - oaMargin.bottom,
                   trellisSize.width - trellisInsets.left - trellisInsets.right - rcaMargin.left - oaMargin.left - oaMargin.right
                            - getColOM(0).left - getColOM(0).right + 2*h,
                   oaMargin.bottom);
      System.out.println("layoutGridBorderAnnotation oaMargin.left = " + oaMargin.left);
      h = ((ZoomScrollBar)(Object)sb).getArrowButtonWidth();
      sb.setBounds(trellisInsets.left + rcaMargin.left + oaMargin.left + Math.max(getColOM(0).left, h) - h,
                   trellisSize.height - trellisInsets.bottom - oaMargin.bottom,
                   trellisSize.width - trellisInsets.left - trellisInsets.right - rcaMargin.left - oaMargin.left - oaMargin.right
                            - Math.max(getColOM(0).left, h) - Math.max(getColOM(0).right, h) + 2*h,
                   oaMargin.bottom);
    }
  }

  /**
   * Same placement as the bottom scroll bar, but in the top band just under the title and
   * rcaMargin.top, oaMargin.top high.
   */
  private void layoutGridBorderAnnotation_top() {
    if (tAnnotation == null || ! ((Component) tAnnotation.get(0)).isVisible()) return; // tAnnotation isn't visible
    Component tAnnotation0 = (Component) tAnnotation.get(0);
    if(tAnnotation0 instanceof JScrollBar){
      JScrollBar sb = (JScrollBar)tAnnotation0;
      int h = sb.getPreferredSize().height;
      sb.setBounds(trellisInsets.left + rcaMargin.left + oaMargin.left + getColOM(0).left - h,
                   trellisInsets.top + titleHeight + rcaMargin.top,
                   trellisSize.width - trellisInsets.left - trellisInsets.right - rcaMargin.left - oaMargin.left - oaMargin.right
                            - getColOM(0).left - getColOM(0).right + 2*h,
                   oaMargin.top);
      h = ((ZoomScrollBar)(Object)sb).getArrowButtonWidth();
      sb.setBounds(trellisInsets.left + rcaMargin.left + oaMargin.left + Math.max(getColOM(0).left, h) - h,
                   trellisInsets.top + titleHeight + rcaMargin.top,
                   trellisSize.width - trellisInsets.left - trellisInsets.right - rcaMargin.left - oaMargin.left - oaMargin.right
                            - Math.max(getColOM(0).left, h) - Math.max(getColOM(0).right, h) + 2*h,
                   oaMargin.top);
    }
  }

  private void verifyWeights() {
    double totalWeight = 0;
    for (int i = 0; i < getGridRows(); i++)
        totalWeight += weightY[i];
  }
}
