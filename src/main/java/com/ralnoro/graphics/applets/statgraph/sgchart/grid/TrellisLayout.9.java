package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;

public class TrellisLayout implements TrellisConstants, LayoutManager2 {

    protected int gridHGap;
    protected int gridVGap;

    protected int rowAxisLabelPosition = 0;
    protected int row2AxisLabelPosition = 0;
    protected int columnAxisLabelPosition = 0;
    protected int column2AxisLabelPosition = 0;
    protected int rowHeaderLabelPosition = 1;
    protected int colHeaderLabelPosition = 2;

    protected CompoundHeader rowCompoundHeader;
    protected CompoundHeader columnCompoundHeader;
    protected OLAPHeader rowOLAPHeader;
    protected OLAPHeader columnOLAPHeader;

    protected Dimension trellisSize;   // size of the entire Trellis
    protected Insets trellisInsets;     // insets of Trellis component
    protected int titleHeight;		    // height of title held in the two outer inset

    protected int footnoteHeight;		 // height of footnote held in the two outer inset

    protected Insets sbMargin;		    // margin for titles/footnotes
    protected Insets rcaMargin;		    // margin for row/column axis
    protected Insets oaMargin;		    // margin for plots
    protected Insets rcSbarMargin;	    // margin for scroll bars
    protected Insets axisMargin;	    //margin for axis

    protected Dimension cellSize;      // cell size
    protected int startRow;
    protected int startColumn;
    protected int visibleRows;         // size that can be displayed
    protected int visibleColumns;

    // user defined, if available, for each row/column included in the current visible set
    protected double[] userRowWeight;

    protected String[] rowWeights = null;
    protected double[] userColumnWeight;
    protected String[] columnWeights = null;

    // calculated or user defined
    protected double[] rowWeight;
    protected double[] columnWeight;

    // false once any row/column weight differs from the uniform weight
    protected boolean uniformGrid = true;

    protected boolean skipEmptyCells = false;

    // component placed in one corner of the trellis
    protected Component cornerButton;
    protected int buttonPosition;

    protected Dimension minCellSize = null;

    protected void adjustItemIOMargin() {}

    /**
     * Fills rowWeight and columnWeight from the user weights or with equal shares, and clears
     * uniformGrid when the grid is not uniform. This method only ever clears that flag and never
     * sets it back to true. User weights must sum to 1 within 1.0E-6, or an
     * IllegalArgumentException is thrown. For example, 0.5, 0.25, 0.25 is accepted and marks the
     * grid non-uniform.
     */
    private void verifyWeights() {
        if (null != userRowWeight) {
            // The user array is shared by reference, not copied. It must hold at least
            // getGridRows() entries, or the loop below goes out of bounds.
            rowWeight = userRowWeight;

            double totalWeight = 0.0;
            for ( int i = 0; i < getGridRows(); i++ ) {
                // This is an exact floating-point compare, so a weight that only rounds to 1/n
                // still counts as non-uniform.
                if (rowWeight[i] != (1.0/getGridRows()) )
                    uniformGrid = false;
                totalWeight = totalWeight + rowWeight[i];
            }
            if (Math.abs(totalWeight - 1.0) > 1.0E-6) {
                throw new IllegalArgumentException("invalid total row weights " + totalWeight);
            }
        }
        else {
            rowWeight = new double[getGridRows()];
            for ( int i = 0; i < getGridRows(); i++) rowWeight[i] = (1.0/getGridRows());
            // Equal shares are used here, but a non-null rowWeights still marks the grid as
            // non-uniform.
            if (rowWeights != null)
                uniformGrid = false;
        }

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

    /**
     * This only ever shrinks the arrays. When more weights exist than visible rows or columns,
     * user weights are dropped for equal shares over the visible set. For example, 4 visible rows
     * gives 0.25 each.
     */
    private void resetWeights() {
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
        // Only 0, 1, 3 and 4 are stored. Any other position leaves the previous button and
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

        // The result covers every grid row and column, not just the visible ones. Each side takes
        // the widest bar on it. Row bars count only at positions 2 (left) and 4 (right), and
        // column bars only at 1 (top) and 3 (bottom).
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

        // The corner button is square, sized to the largest of the four margins, and both sides of
        // its corner grow to that size. For example, left 16 and top 12 at corner 0 give top =
        // left = 16.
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

        // x and y start at the top-left of the first visible cell, past the insets, title and
        // every margin layer. layoutRowColScrollBar also reads rcSbarMargin to size the corner
        // button, so that field must be current before this runs.
        int xo = trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
        int yo = trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;

        // The value -1 means no bar was placed against a cell edge on that side. The corner button
        // then falls back to the margin position.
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

        for (int i = startRow; i < startRow+visibleRows; i++) {
            // This is the row's pixel height. Weights are fractions of the whole visible set, so
            // each one is scaled by visibleRows times the uniform cell height. For example, 0.5
            // with 4 rows of 100 gives 200. Weights are indexed from startRow, so rowWeight must
            // cover the visible rows.
            ch = (int)(rowWeight[i-startRow]*visibleRows*cellSize.height + .5);
            if (getRowScrollBar(i) != null && getRowScrollBar(i).isVisible()) {
                if (getRowMeta(i).getScrollBarPosition() == 2) {
                    vbarL = true;
                    // When the cell margin is ignored and there is no left axis margin, the bar
                    // sits just outside the first visible cell. Otherwise it sits in the
                    // scroll-bar margin band.
                    if (getRowMeta(i).isCellMarginIgnored() && axisMargin.left == 0) {
                        Rectangle bounds = getCell(i,startColumn).getBounds();
                        int left = bounds.x + getColOM(startColumn).left - getRowScrollBar(i).getPreferredSize().width;
                        getRowScrollBar(i).setBounds(left, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                cellSize.height-getRowOM(i).top-getRowOM(i).bottom);
                        // This records the bar's x so a corner-0 or corner-3 button lines up with
                        // it.
                        buttonX1 = Math.max(buttonX1, left);
                    } else {
                        getRowScrollBar(i).setBounds(trellisInsets.left+rcaMargin.left+oaMargin.left, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                cellSize.height-getRowOM(i).top-getRowOM(i).bottom);
                    }
                } else {
                    // right panel scroll bar
                    vbarR = true;
                    if (getRowMeta(i).isCellMarginIgnored() && axisMargin.right == 0) {
                        Rectangle bounds = getCell(i, startColumn+visibleColumns-1).getBounds();
                        int right = bounds.x + bounds.width - getColOM(startColumn+visibleColumns-1).right;
                        getRowScrollBar(i).setBounds(right, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                cellSize.height-getRowOM(i).top-getRowOM(i).bottom);
                        buttonX2 = Math.max(buttonX2, right);
                    } else {
                        getRowScrollBar(i).setBounds(trellisSize.width-trellisInsets.right-sbMargin.right
                                        -rcaMargin.right-oaMargin.right-rcSbarMargin.right, y+getRowOM(i).top,
                                getRowScrollBar(i).getPreferredSize().width,
                                cellSize.height-getRowOM(i).top-getRowOM(i).bottom);
                    }
                }
            }
            // y advances by the full weighted height plus the gap, in step with the cells.
            y += ch+gridVGap;
        }

        for (int j = startColumn; j < startColumn+visibleColumns; j++) {
            cw = (int)(columnWeight[j-startColumn]*visibleColumns*cellSize.width + .5);
            if (getColumnScrollBar(j) != null && getColumnScrollBar(j).isVisible()) {
                if (getColumnMeta(j).getScrollBarPosition() == 1) {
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
                        int bottom = bounds.y + bounds.height - getRowOM(startRow).bottom ;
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

        if (cornerButton != null && cornerButton.isVisible()) {
            switch (buttonPosition) {
                case 0:
                    // Without a left row bar, x is taken from the first visible column's scroll
                    // bar, so that bar must exist here. The button's size comes from rcSbarMargin.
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
        // Index 0 holds the height of the empty leading rows, 1 the width of the empty leading
        // columns, 2 the height of the empty trailing rows, and 3 the width of the empty trailing
        // columns. All four stay 0 unless skipEmptyCells is set.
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
        // For example, with 4 visible rows of weight 0.25, a cell height of 100, and the first
        // non-empty row at startRow + 2, shifts[0] is 200. If the first non-empty row is at or
        // before startRow, this adds nothing.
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
            // Trailing shifts include one gap per row or column, while leading shifts do not.
            ch = (int)(rowWeight[i-startRow]*visibleRows*cellSize.height + .5) + gridVGap;
            shifts[2] += ch;
        }

        for (int i = lastCol+1; i < startColumn+visibleColumns; i++) {
            cw = (int)(columnWeight[i-startColumn]*visibleColumns*cellSize.width + .5) + gridHGap;
            shifts[3] += cw;
        }

        return shifts;
    }

    /**
     * This holds only the components that hideComponents itself made invisible, so
     * showHiddenComponents restores just those.
     */
    private ArrayList hiddenComponents = new ArrayList();
    private void hideComponents(Container parent) {
        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component comp = parent.getComponent(i);
            // Components that are already hidden are not recorded, so a second call before
            // showHiddenComponents adds nothing.
            if (comp.isVisible()) {
                hiddenComponents.add(comp);
                comp.setVisible(false);
            }
        }
    }

    /**
     * NaN means no percentage was set, and the defaults apply.
     */
    private double columnAxisHeightPercentage = Double.NaN;
    private double rowAxisWidthPercentage = Double.NaN;
    private double row2AxisWidthPercentage = Double.NaN;

    /** Limit the sizes of the row and column axes and of the grid labels. */
    private void allocateGridAxisSize(Container parent) {
        // The parent must be a TrellisPlot, or the cast throws ClassCastException.
        TrellisPlot trellis = (TrellisPlot)parent;

        int width = trellis.getBounds().width;
        int height = trellis.getBounds().height;

        int nRows = getGridRows();
        int nCols = getGridColumns();

        // count the row axes
        int nRowAxes = 0;
        if (getRowAxis(0, true) != null) nRowAxes++;
        if (getRowAxis(0, false) != null) nRowAxes++;

        // if none of column axis ever appears, then we need not to
        // allocate space for them
        int nColAxes = 0;
        // Column axes are detected only from column 0.
        if (getColumnAxis(0, true) != null) nColAxes++;
        if (getColumnAxis(0, false) != null) nColAxes++;

        // The default share for each row axis is half the width split over visibleColumns + 1. For
        // example, 3 visible columns give 0.125, which is 100 px on an 800 px trellis.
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

        // Shares that together exceed the full width are both dropped for the default.
        if (percent1 + percent2 > 1.0) {
            percent1 = defaultPercent;
            percent2 = defaultPercent;
        }

        double row1AxisWidth = width*percent1;
        double row2AxisWidth = width*percent2;

        int endRow = startRow+visibleRows;
        int endColumn = startColumn+visibleColumns;
        // Row axes are capped only for the visible rows, while column axes below are capped across
        // all columns.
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
            for (int c = startColumn; c < endColumn; c++) {
            // The same row-axis widths also bound the side labels of every visible cell item that
            // is a GridLabelInterface.
            if (getCell(r, c).isCellItem()) {
                CellItemInterface item = (CellItemInterface)getCell(r, c).getItem();
                if (item instanceof GridLabelInterface) {
                    ((GridLabelInterface)item).setLeftGridLabelMaxWidth(row1AxisWidth);
                    ((GridLabelInterface)item).setRightGridLabelMaxWidth(row2AxisWidth);
                }
            }
        }
        }

        // The column axis height is capped only when a percentage was set. The nColAxes > 0 check
        // also avoids dividing by zero. The cap is at least one row's share of the height, split
        // between the axes. For example, a height of 600 with 2 rows gives 200, a setting of 0.25
        // gives 150, the larger is 200, and two axes get 100 each.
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
        int n = hiddenComponents.size();
        // Clearing the list makes a repeated call a no-op.
        if (n == 0) return;
        for (int i = 0; i < n; i++) {
            Component comp = (Component)hiddenComponents.get(i);
            comp.setVisible(true);
        }
        hiddenComponents.clear();
    }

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

    /**
     * This is true if either compound header has been created.
     */
    protected boolean isCompoundHeaders() {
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

    /**
     * createColumnCompoundHeader must have run first, since columnCompoundHeader starts null.
     */
    private Component getColumnCompoundHeader(int level, int i) {
        return columnCompoundHeader.getHeader(level).getHeader(i);
    }

    private Component getColumn2CompoundHeader(int level, int i) {
        return columnCompoundHeader.getHeader(level).getHeader2(i);
    }

    /**
     * createRowCompoundHeader must have run first, since rowCompoundHeader starts null.
     */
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
}
