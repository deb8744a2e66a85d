package com.ralnoro.graphics.applets.statgraph.sgchart.grid;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Enumeration;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Lays out a trellis grid. The grid origin is the trellis insets plus the rca, oa, rcSbar and axis
 * margins, with the title height added vertically; headers are placed in the margin outside that
 * origin.
 */
public class TrellisLayout implements TrellisConstants, LayoutManager2 {
  // gap spacings
  /** gaps between cells (horizontal) */
  protected int gridHGap;
  /** gaps between cells (vertical) */
  protected int gridVGap;

  protected Component[] rowAxisLabel = null;

  protected OLAPHeader rowOLAPHeader;
  protected OLAPHeader columnOLAPHeader;
  protected Dimension trellisSize;
  protected Insets trellisInsets;

  protected int titleHeight, footnoteHeight;
  protected Insets sbMargin, rcaMargin, oaMargin, rcSbarMargin, axisMargin;
  protected int[] cellHeaderHeights;

  protected Dimension cellSize;
  protected int startRow, startColumn, visibleRows, visibleColumns;
  protected double[] rowWeight, columnWeight;

  /**
   * Positions the row header to the left of the grid and the column header below it. Leaf
   * components must get their bounds before their group nodes, because each group copies its
   * extent from its first and last leaf.
   */
  protected void layoutRowColOLAPHeader() {
    // shifts are ordered top, left, bottom, right
    int[] shifts = getShifts();
    int topShift = shifts[0];
    int leftShift = shifts[1];
    int bottomShift = shifts[2];
    int rightShift = shifts[3];
    int xo = trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
    int yo = trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;
    int dh = 0;
    // dh is the total height of the row axis labels, so the row level labels are stacked above
    // them.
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
      for (int k = 0; k < levels; k++) {
        Component comp = major.getLabel(k);
        // Shifts accumulate, so each deeper level label sits further up and further left than the
        // one before.
        topShift += comp.getPreferredSize().height;
        leftShift += major.levelWidths[k];
        comp.setBounds(trellisInsets.left + rcaMargin.left - leftShift, yo - dh - topShift, comp.getPreferredSize().width, comp.getPreferredSize().height);
      }

      y = yo;
      leftShift = shifts[1];
      DataTreeGroupNode tree = major.getTree();
      if (tree != null) {
        if (major.getHeaderLeafs() != null) {
          ArrayList leafs = getMatchedLeafs(tree, major.getHeaderLeafs());
          for (int r = 0; r < leafs.size(); r++) {
            DataTreeGroupNode leaf = (DataTreeGroupNode) leafs.get(r);
            DefaultMutableTreeNode[] catLeafs = DataTreeUtil.createLeafNodeArray(leaf);
            // Row height is its weight scaled over all visible rows and rounded, e.g. weight 0.25
            // with 4 rows of 50 gives 50. This assumes leafs.size() does not exceed
            // rowWeight.length.
            int ch = (int) (rowWeight[r] * visibleRows * cellSize.height + 0.5);
            if (catLeafs.length > 0) {
              int h = ch / catLeafs.length;
              int yy = y;
              for (int k = 0; k < catLeafs.length; k++) {
                DataTreeGroupNode dtn = (DataTreeGroupNode) catLeafs[k];
                Component comp = (Component) dtn.getUserObject();
                // The last leaf takes the remainder of the integer division so the leaves fill ch
                // exactly, e.g. ch 100 over 3 leaves gives 33, 33, 34.
                if (k == catLeafs.length - 1) h += ch - h * catLeafs.length;
                int w = 0;
                for (int kk = 0; kk < dtn.getTupleElementSpan(); kk++) {
                  w += major.levelWidths[kk];
                }
                // Leaves are right-aligned against the grid's left margin, widened by every level
                // they span.
                comp.setBounds(trellisInsets.left + rcaMargin.left - w, yy, w, h);
                yy += h;
              }

            }
            else {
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
          DefaultMutableTreeNode[] catLeafs = DataTreeUtil.createLeafNodeArray(tree);
          // Without header leafs, the whole tree shares a single cell height.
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

        // This runs after the leaves are placed because group bounds are read back from their leaf
        // components.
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
            // The sum includes level l itself, so the group's left edge lies that many level
            // widths left of the margin.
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
        int xc = (getGridLeft() + getGridRight()) / 2;
        // The column title sits at the bottom, above the footnote and the scrollbar margin,
        // centred on the grid.
        int yc = trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom - comp.getPreferredSize().height;
        comp.setBounds(xc - comp.getPreferredSize().width / 2, yc, comp.getPreferredSize().width, comp.getPreferredSize().height);
      }
      int levels = major.getLevels();
      for (int k = 0; k < levels; k++) {
        Component comp = major.getLabel(k);
        // Column level labels go just left of the grid origin, stacked downward by level height.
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
            DataTreeGroupNode leaf = (DataTreeGroupNode) leafs.get(c);
            DefaultMutableTreeNode[] catLeafs = DataTreeUtil.createLeafNodeArray(leaf);
            // Column width uses the same weighted, rounded scaling as row height, indexed by leaf
            // position.
            int cw = (int) (columnWeight[c] * visibleColumns * cellSize.width + 0.5);
            if (catLeafs.length > 0) {
              int w = catLeafs.length > 0 ? cw / catLeafs.length : cw;
              int xx = x;
              for (int k = 0; k < catLeafs.length; k++) {
                DataTreeGroupNode dtn = (DataTreeGroupNode) catLeafs[k];
                Component comp = (Component) dtn.getUserObject();
                // The last leaf absorbs the division remainder so the widths sum to cw.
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
            // Unlike the row header, this sum stops before depth l: column groups are measured
            // downward from the baseline.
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

  /**
   * Places each visible cell's headers at the top of the cell, one fixed-height slot per header
   * index.
   */
  protected void layoutCellHeader() {
    int xo = trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
    int yo = trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;
    int y = yo;
    for (int i = startRow; i < startRow + visibleRows; i++) {
      // Weights are indexed relative to startRow and startColumn, so they cover only the visible
      // window.
      int ch = (int) (rowWeight[i - startRow] * visibleRows * cellSize.height + 0.5);
      int x = xo;
      for (int j = startColumn; j < startColumn + visibleColumns; j++) {
        int cw = (int) (columnWeight[j - startColumn] * visibleColumns * cellSize.width + 0.5);
        int chy = y;
        for (int k = 0; k < getCell(i, j).getNumHeaders(); k++) {
          if (getCell(i, j).getHeader(k).isVisible()) {
            // Headers of cell items are inset by the item's outer margin so they match the item's
            // width.
            if (getCell(i, j).isCellItem()) {
              CellItemInterface item = (CellItemInterface) getCell(i, j).getItem();
              Insets om = item.getOuterMargin();
              getCell(i, j).getHeader(k).setBounds(x + om.left, chy, cw - om.left - om.right, cellHeaderHeights[k]);
            }
            else {
              getCell(i, j).getHeader(k).setBounds(x, chy, cw, cellHeaderHeights[k]);
            }
          }
          // The offset advances even for hidden headers, so header k keeps the same slot in every
          // cell.
          chy += cellHeaderHeights[k];
        }
        x += cw + gridHGap;
      }
      y += ch + gridVGap;
    }
  }

}
