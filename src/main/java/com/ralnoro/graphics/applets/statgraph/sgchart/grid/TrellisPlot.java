/*
 * Lays out plot cells in a grid together with their headers, axes, scroll bars, titles, footnotes,
 * legends and labels, with the grid geometry held by a TrellisLayout. Most methods check the
 * layout, validate the row or column index, then add the component to this container and register
 * it with the layout, so the child list and the layout stay paired. The install range listener
 * methods build RangeMerger objects for each row, each column or the whole grid, feed them every
 * plot cell's range sources, pass the merged range through the axes and back into the items, and
 * then listen to the mergers so rangeChanged can repeat that later. Margin listeners send margin
 * changes to marginChanged, and the scroll bars send value changes to adjustmentValueChanged.
 * Install and uninstall walk the current grid, so the cells should stay the same between the two
 * calls.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRangeInterface;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.RangeChangeListener;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.RangeChangedEvent;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.RangeMerger;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This component holds a grid of "cell items" together with their optional headers and axes.
 */
public class TrellisPlot extends JComponent implements TrellisConstants, AdjustmentListener, RangeChangeListener,
        MarginListener, CellAlignmentInterface {
    /** range merger for 1st y axis of each row */
    protected RangeMerger[] rowsRM;
    /** range merger for 2nd y axis of each row */
    protected RangeMerger[] rowsRM2;
    /** range merger for 1st x axis of each column */
    protected RangeMerger[] colsRM;
    /** range merger for 2nd x axis of each column */
    protected RangeMerger[] colsRM2;
    /** range merger for 1st x axis of all columns */
    protected RangeMerger xAllRM;
    /** range merger for 2nd x axis of all columns */
    protected RangeMerger x2AllRM;
    /** range merger for 1st y axis of all rows */
    protected RangeMerger yAllRM;
    /** range merger for 2nd y axis of all rows */
    protected RangeMerger y2AllRM;

    // ScrollBar object
    protected JScrollBar rowScrollBar;
    /**
     * Holds 0 or 1, the only values setRowScrollBarPolicy accepts; with 1 the row scroll bar is
     * removed and with 0 it is created and shown.
     */
    protected int rowScrollBarPolicy;
    /**
     * Created on demand by setColumnScrollBarPolicy(0) and set back to null by policy 1; if it
     * already exists when setLayout runs, it is handed to the new TrellisLayout there.
     */
    protected JScrollBar columnScrollBar;
    protected int columnScrollBarPolicy;

    // layout disabled flag
    protected boolean layoutDisabled;

    /** use same range for all x axes */
    protected boolean uniformXRange = false;
    /** use same secondary range for all x axes */
    protected boolean uniformX2Range = false;
    /** use same range for all y axes */
    protected boolean uniformYRange = false;
    /** use same secondary range for all y axes */
    protected boolean uniformY2Range = false;

    // no margin change re-layout when in layout process
    boolean inLayout = false;
    // whether this is the last layout pass
    boolean finalLayout = false;
    // whether a margin change event occurred during layout
    boolean marginChanged = false;

    // auto alignment strategy
    protected int autoAlignStrategy = 0;
    // preferred positions for auto alignment
    protected String[] preferredLocations = {"TOPLEFT", "TOPRIGHT", "BOTTOMLEFT", "BOTTOMRIGHT", "TOP", "RIGHT",
            "BOTTOM", "LEFT", "CENTER"};
    // fractional horizontal and vertical alignment flags
    protected boolean fracHAlign = false;
    protected boolean fracVAlign = false;

    /** Creates a trellis plot component */
    public TrellisPlot() {
        // Both policies start at 1, the value that keeps a bar removed, which matches the scroll
        // bar fields being null until a policy of 0 is set.
        rowScrollBarPolicy = 1;
        columnScrollBarPolicy = 1;
        // Layout starts enabled; disableLayout and enableLayout toggle this flag around batch
        // edits such as removeRow, and isLayoutDisabled exposes it.
        layoutDisabled = false;
    }

    /**
     * Returns whether the same range is used for all y axes.
     * 
     * @return whether the same (primary) range is used for all y axes
     */
    public boolean isUniformYRange() {
        return uniformYRange;
    }

    /**
     * Sets whether the same range is used for all y axes.
     * 
     * @param uyr whether to use same primary range for all y axes
     */
    public void setUniformYRange(final boolean uyr) {
        // This flag is read only while range listeners are installed, so changing it later takes
        // effect only after uninstallRangeListeners and a new install.
        uniformYRange = uyr;
    }

    /**
     * Returns whether the same secondary range is used for all y axes.
     * 
     * @return whether the same secondary range is used for all y axes
     */
    public boolean isUniformY2Range() {
        return uniformY2Range;
    }

    /**
     * Sets whether the same secondary range is used for all y axes.
     * 
     * @param uyr whether to use same secondary range for all y axes
     */
    public void setUniformY2Range(final boolean uyr) {
        // Read only by installTwoScalesYRangeListeners, and there only together with
        // secondaryUnion; the single-scale y install ignores it.
        uniformY2Range = uyr;
    }

    /**
     * Returns whether the same range is used for all x axes.
     * 
     * @return whether the same (primary) range is used for all x axes
     */
    public boolean isUniformXRange() {
        return uniformXRange;
    }

    /**
     * Sets whether the same range is used for all x axes.
     * 
     * @param uxr whether to use same primary range for all x axes
     */
    public void setUniformXRange(final boolean uxr) {
        // Like the y flag, this is read only by the x install methods, so listeners have to be
        // reinstalled for a change to apply.
        uniformXRange = uxr;
    }

    /**
     * Returns whether the same secondary range is used for all x axes.
     * 
     * @return whether the same secondary range is used for all x axes
     */
    public boolean isUniformX2Range() {
        return uniformX2Range;
    }

    /**
     * Sets whether the same secondary range is used for all x axes.
     * 
     * @param uxr whether to use same secondary range for all x axes
     */
    public void setUniformX2Range(final boolean uxr) {
        // Read only by installTwoScalesXRangeListeners, where it also needs secondaryUnion before
        // one grid-wide secondary x merger is built.
        uniformX2Range = uxr;
    }

    @Override
    public void setLayout(final LayoutManager layout) {
        // Null and any other manager type are rejected with a ClassCastException, so a component
        // that passes verifyLayout can always cast getLayout() to TrellisLayout.
        if ((layout == null) || !(layout instanceof TrellisLayout)) {
            final String s = "layout of TrellisPlot must be a TrellisLayout";
            throw new ClassCastException(s);
        } else {
            super.setLayout(layout);
            final TrellisLayout trellisLayout = (TrellisLayout) layout;
            // Scroll bars that exist before the layout is set are registered with it here, so
            // setting a scroll bar policy of 0 before setLayout still puts the bar into the
            // layout.
            if (columnScrollBar != null) {
                trellisLayout.addColumnScrollBar(columnScrollBar);
            }
            if (rowScrollBar != null) {
                trellisLayout.addRowScrollBar(rowScrollBar);
            }
        }
    }

    /**
     * Called at the start of most public grid methods; it turns a missing or wrong layout into a
     * ClassCastException with a message instead of a null dereference later in the method.
     */
    private void verifyLayout() {
        if ((getLayout() == null) || !(getLayout() instanceof TrellisLayout)) {
            final String s = "layout of TrellisPlot must be a TrellisLayout";
            throw new ClassCastException(s);
        }
    }

    /**
     * Returns on the first plot cell found scanning left to right; a row of only empty cells or
     * non-plot components gives false, and a grid with zero columns always gives false.
     */
    private boolean isRowContainsPlot(final int row) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        for (int col = 0; col < layout.getGridColumns(); col++) {
            if (isCellContainsPlot(row, col)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Column counterpart of isRowContainsPlot: scans top to bottom and returns false for a column
     * without any CellItemInterface item.
     */
    private boolean isColumnContainsPlot(final int col) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        for (int row = 0; row < layout.getGridRows(); row++) {
            if (isCellContainsPlot(row, col)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A cell counts as a plot only when its item implements CellItemInterface; every cast to
     * CellItemInterface in the range and margin code is guarded by this test, so plain components
     * placed in cells are skipped there. getCellItem also rejects out-of-range indexes here.
     */
    private boolean isCellContainsPlot(final int row, final int col) {
        if ((getCellItem(row, col) != null) && (getCellItem(row, col) instanceof CellItemInterface)) {
            return true;
        }
        return false;
    }

    /**
     * Retrieves the cell item for a specific cell.
     * 
     * @param row row number
     * @param col column number
     * @return <code>CellItemInterface</code> component in the specified cell
     */
    public Component getCellItem(final int row, final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // The row is checked before the column, so when both indexes are wrong the message names
        // the row.
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            // Returns whatever component the layout cell holds, null for an empty cell.
            return layout.getCell(row, col).getItem();
        }
    }

    /**
     * Adds a cell item to a specific cell. <code>Null</code> is accepted and ignored.
     * 
     * @param row row number
     * @param col column number
     * @param cellItem <code>CellItemInterface</code> component
     */
    public void addCellItem(final int row, final int col, final Component cellItem) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if (cellItem == null) {
            // A null item is ignored only after both indexes pass, so bad indexes still throw even
            // when there is nothing to add.
            return;
        } else {
            // The item joins this container first and the layout cell second; removeCellItem
            // undoes both in the same order.
            add(cellItem);
            layout.getCell(row, col).addItem(cellItem);
        }
    }

    /**
     * Removes the cell item from a specific cell.
     * 
     * @param row row number
     * @param col column number
     */
    public void removeCellItem(final int row, final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            final Component cellItem = layout.getCell(row, col).getItem();
            // An empty cell returns without touching the container or the layout, so removing
            // twice is a no-op the second time.
            if (cellItem == null) {
                return;
            }
            // The component looked up in the cell is the one taken out of the container, so the
            // container and the cell stay in step.
            remove(cellItem);
            layout.getCell(row, col).removeItem();
        }
    }

    /**
     * Retrieves the indexed cell header for a specific cell.
     * 
     * @param row row number
     * @param col column number
     * @param index index of the header
     * @return <code>JComponent</code> component that is the indexed cell header
     */
    public Component getCellHeader(final int row, final int col, final int index) {
        // Only a negative header index is rejected here; an index past the last header is passed
        // on to the layout cell.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if (index < 0) {
            throw new IllegalArgumentException("invalid header index " + index);
        } else {
            return layout.getCell(row, col).getHeader(index);
        }
    }

    /**
     * Adds a header to a specific cell at an index.
     * 
     * @param row row number
     * @param col column number
     * @param index index of the header
     * @param comp header component
     */
    public void addCellHeader(final int row, final int col, final int index, final JComponent comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if (index < 0) {
            throw new IllegalArgumentException("invalid header index " + index);
        } else {
            // The header becomes a child of this container before the cell stores it at the given
            // index.
            add(comp);
            layout.getCell(row, col).addHeader(index, comp);
        }
    }

    /**
     * Removes the indexed cell header from a specific cell.
     * 
     * @param row row number
     * @param col column number
     * @param index index of the header
     */
    public void removeCellHeader(final int row, final int col, final int index) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if (index < 0) {
            throw new IllegalArgumentException("invalid header index " + index);
        } else if (index >= layout.getCell(row, col).getNumHeaders()) {
            return;
        } else {
            final Component comp = layout.getCell(row, col).getHeader(index);
            // A header slot that exists but holds null is also skipped, leaving the cell
            // unchanged.
            if (comp == null) {
                return;
            }
            remove(comp);
            layout.getCell(row, col).removeHeader(index);
        }
    }

    /**
     * Retrieves the axis for a specific cell.
     * 
     * @param row row number
     * @param col column number
     * @param position axis position
     * @return <code>JComponent</code> component that is the axis for the cell
     */
    public Component getCellAxis(final int row, final int col, final int position) {
        // Only positions 1 to 4 are valid cell axis slots; the position is checked before
        // verifyLayout runs, so a bad position throws IllegalArgumentException even without a
        // TrellisLayout. The range code uses 2 and 4 for y axes and 1 and 3 for x axes.
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                verifyLayout();
                break;
            default:
                throw new IllegalArgumentException("invalid cell axis position");
        }
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            return layout.getCell(row, col).getAxis(position);
        }
    }

    /**
     * Adds an axis to a specific cell.
     * 
     * @param row row number
     * @param col column number
     * @param position axis position
     * @param axis axis component
     */
    public void addCellAxis(final int row, final int col, final int position, final JComponent axis) {
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                verifyLayout();
                break;
            default:
                throw new IllegalArgumentException("invalid cell axis position");
        }
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if (axis == null) {
            return;
        } else {
            // The axis joins the container and then the cell slot, so later lookups through
            // getCellAxis return this component.
            add(axis);
            layout.getCell(row, col).addAxis(position, axis);
        }
    }

    /**
     * Removes the axis for a specific cell.
     * 
     * @param row row number
     * @param col column number
     * @param position axis position
     */
    public void removeCellAxis(final int row, final int col, final int position) {
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                verifyLayout();
                break;
            default:
                throw new IllegalArgumentException("invalid cell axis position");
        }
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            // Reading the slot first lets the exact component be removed from the container; an
            // empty slot returns early.
            final Component axis = layout.getCell(row, col).getAxis(position);
            if (axis == null) {
                return;
            }
            remove(axis);
            layout.getCell(row, col).removeAxis(position);
        }
    }

    /**
     * Retrieves the row header at the row.
     * 
     * @param row row number
     * @return <code>JComponent</code> component that is the row header at the row
     */
    public Component getRowHeader(final int row) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            // Each row has two header slots, this one and the one read by getRowHeader2; the value
            // may be null.
            return layout.getRowHeader(row);
        }
    }

    /**
     * Adds this component as a row header at the row.
     * 
     * @param row row number
     * @param comp header component
     */
    public void addRowHeader(final int row, final Component comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            // The header is added to the container and then handed to the layout; this method has
            // no null check of its own.
            add(comp);
            layout.addRowHeader(row, comp);
        }
    }

    /**
     * Removes the row header at the row.
     * 
     * @param row row number
     */
    public void removeRowHeader(final int row) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            // The stored header is looked up first so that the same component leaves the
            // container; a row without a header returns before the layout is touched.
            final Component comp = layout.getRowHeader(row);
            if (comp == null) {
                return;
            }
            remove(comp);
            layout.removeRowHeader(row);
        }
    }

    /**
     * Retrieves the second row header at the row.
     * 
     * @param row row number
     * @return <code>JComponent</code> component that is the row header at the row
     */
    public Component getRowHeader2(final int row) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            return layout.getRowHeader2(row);
        }
    }

    /**
     * Adds this component as a second row header at the row.
     * 
     * @param row row number
     * @param comp header component
     */
    public void addRowHeader2(final int row, final Component comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            add(comp);
            layout.addRowHeader2(row, comp);
        }
    }

    /**
     * Removes the second row header at the row.
     * 
     * @param row row number
     */
    public void removeRowHeader2(final int row) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            final Component comp = layout.getRowHeader2(row);
            if (comp == null) {
                return;
            }
            remove(comp);
            layout.removeRowHeader2(row);
        }
    }

    /**
     * Retrieves the column header at the column.
     * 
     * @param col column number
     * @return <code>JComponent</code> component that is the column header at the column
     */
    public Component getColumnHeader(final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            return layout.getColumnHeader(col);
        }
    }

    /**
     * Adds the column header at the column.
     * 
     * @param col column number
     * @param comp header component
     */
    public void addColumnHeader(final int col, final Component comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            add(comp);
            layout.addColumnHeader(col, comp);
        }
    }

    /**
     * Removes the column header at the column.
     * 
     * @param col column number
     */
    public void removeColumnHeader(final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            final Component comp = layout.getColumnHeader(col);
            if (comp == null) {
                return;
            }
            remove(comp);
            layout.removeColumnHeader(col);
        }
    }

    /**
     * Retrieves the second column header at the column.
     * 
     * @param col column number
     * @return <code>JComponent</code> component that is the column header at the column
     */
    public Component getColumnHeader2(final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            return layout.getColumnHeader2(col);
        }
    }

    /**
     * Adds this component as a second column header at the column.
     * 
     * @param col column number
     * @param comp header component
     */
    public void addColumnHeader2(final int col, final Component comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            add(comp);
            layout.addColumnHeader2(col, comp);
        }
    }

    /**
     * Removes the second column header at the column.
     * 
     * @param col column number
     */
    public void removeColumnHeader2(final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            final Component comp = layout.getColumnHeader2(col);
            if (comp == null) {
                return;
            }
            remove(comp);
            layout.removeColumnHeader2(col);
        }
    }

    /**
     * Retrieves the row axis.
     * 
     * @param row row number
     * @param primary whether primary axis or not
     * @return <code>JComponent</code> component that is the row axis
     */
    public Component getRowAxis(final int row, final boolean primary) {
        // primary chooses between the two axis slots of a row; the range code treats the true slot
        // as the first y axis and the false slot as the second one.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            return layout.getRowAxis(row, primary);
        }
    }

    /**
     * Adds this component as row axis.
     * 
     * @param row row number
     * @param axis axis component
     * @param primary whether primary axis or not
     */
    public void addRowAxis(final int row, final Component axis, final boolean primary) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if (axis == null) {
            return;
        } else {
            add(axis);
            layout.addRowAxis(row, axis, primary);
        }
    }

    /**
     * Removes the row axis.
     * 
     * @param row row number
     * @param primary whether primary axis or not
     */
    public void removeRowAxis(final int row, final boolean primary) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            // The axis is read back from the layout so the component that was added is the one
            // removed; a missing axis ends the call.
            final Component axis = layout.getRowAxis(row, primary);
            if (axis == null) {
                return;
            }
            remove(axis);
            layout.removeRowAxis(row, primary);
        }
    }

    /**
     * Retrieves the column axis.
     * 
     * @param col column number
     * @param primary whether primary axis or not
     * @return <code>JComponent</code> component that is the column axis
     */
    public Component getColumnAxis(final int col, final boolean primary) {
        // Column counterpart of getRowAxis; in the single-scale x install the false slot is fed
        // before the true slot.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            return layout.getColumnAxis(col, primary);
        }
    }

    /**
     * Adds this component as column axis.
     * 
     * @param col column number
     * @param axis axis component
     * @param primary whether primary axis or not
     */
    public void addColumnAxis(final int col, final Component axis, final boolean primary) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if (axis == null) {
            return;
        } else {
            add(axis);
            layout.addColumnAxis(col, axis, primary);
        }
    }

    /**
     * Removes the column axis.
     * 
     * @param col column number
     * @param primary whether primary axis or not
     */
    public void removeColumnAxis(final int col, final boolean primary) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            final Component axis = layout.getColumnAxis(col, primary);
            if (axis == null) {
                return;
            }
            remove(axis);
            layout.removeColumnAxis(col, primary);
        }
    }

    /**
     * Removes the items in the specified cell.
     * 
     * @param row row number
     * @param col column number
     */
    public void removeCell(final int row, final int col) {
        // Empties one cell of its four axis slots, its item and its headers; each remove call
        // repeats the index checks and skips empty slots, so a partly filled cell is handled.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            // The four cell axis positions are removed one by one, the same four that getCellAxis
            // accepts.
            removeCellAxis(row, col, 1);
            removeCellAxis(row, col, 2);
            removeCellAxis(row, col, 3);
            removeCellAxis(row, col, 4);
            // The item goes after the axes and before the headers; each step is independent, so
            // the order only affects the sequence of container removals.
            removeCellItem(row, col);
            // From the last header down, as each removal shifts the later headers
            for (int i = layout.getCell(row, col).getNumHeaders() - 1; i >= 0; i--) {
                removeCellHeader(row, col, i);
            }
        }
    }

    /**
     * Adds a row to the grid at the last row of the grid.
     */
    public void addRow() {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Appends at index getGridRows(), after the last row, so it also works on an empty grid,
        // which insertRow cannot handle because it only accepts existing rows.
        layout.addRow(layout.getGridRows());
        // The visible rows are reset after each change to the row count, in addRow, insertRow and
        // removeRow alike.
        layout.resetVisibleRows();
    }

    /**
     * Inserts a row to the grid at the row.
     * 
     * @param row row number
     */
    public void insertRow(final int row) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Only an existing index is accepted, so adding a row after the last one has to go through
        // addRow.
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            layout.addRow(row);
            layout.resetVisibleRows();
        }
    }

    /**
     * Removes the row from the grid.
     * 
     * @param row row number
     */
    public void removeRow(final int row) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            // The flag stays set while the row's components are removed one at a time;
            // enableLayout clears it and runs invalidate and validate once at the end.
            disableLayout();
            // remove row axes
            removeRowAxis(row, true);
            removeRowAxis(row, false);
            // remove row headers
            removeRowHeader(row);
            removeRowHeader2(row);
            // remove items in cells
            for (int col = 0; col < layout.getGridColumns(); col++) {
                // Each cell in the row is emptied before the layout drops the row, so none of the
                // row's components remains a child of this container afterwards.
                removeCell(row, col);
            }
            // remove row from trellis layout
            layout.removeRow(row);
            // Reset after the row is gone so the visible rows are worked out for the new row
            // count.
            layout.resetVisibleRows();
            // enableLayout is called last, after both the removal and the reset, so the single
            // layout pass sees the final grid.
            enableLayout();
        }
    }

    /**
     * Adds a column to the grid at the last column of the grid.
     */
    public void addColumn() {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.addColumn(layout.getGridColumns());
        layout.resetVisibleColumns();
    }

    /**
     * Inserts a column to the grid at the column.
     * 
     * @param col column number
     */
    public void insertColumn(final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            layout.addColumn(col);
            layout.resetVisibleColumns();
        }
    }

    /**
     * Removes the column from the grid.
     * 
     * @param col column number
     */
    public void removeColumn(final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            // Same scheme as removeRow: the column's axes and headers go first, then every cell in
            // the column, then the column itself, all while layout is disabled.
            disableLayout();
            // remove column axes
            removeColumnAxis(col, true);
            removeColumnAxis(col, false);
            // remove column headers
            removeColumnHeader(col);
            removeColumnHeader2(col);
            // remove items in cells
            for (int row = 0; row < layout.getGridRows(); row++) {
                // Walks every row of the column and empties that cell before layout.removeColumn
                // runs.
                removeCell(row, col);
            }
            // remove column from trellis layout
            layout.removeColumn(col);
            layout.resetVisibleColumns();
            enableLayout();
        }
    }

    /**
     * Returns a list of components for grid border annotation placed on a specified position.
     * 
     * @param position position of the grid border annotation
     * @return an <code>ArrayList</code> that contains the components for the grid annotation
     */
    public ArrayList getGridBorderAnnotation(final int position) {
        // Same 1-to-4 position check as the cell axis methods, and it also runs before
        // verifyLayout.
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                verifyLayout();
                break;
            default:
                throw new IllegalArgumentException("invalid grid border annotation position");
        }
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // The list is returned as the layout gives it; it can be null for a position without
        // annotations, as removeGridBorderAnnotation checks.
        return layout.getGridBorderAnnotation(position);
    }

    /**
     * Adds an annotation component on a specified position of the grid border.
     * 
     * @param comp the annotation component
     * @param position position of the grid border annotation component
     */
    public void addGridBorderAnnotation(final Component comp, final int position) {
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                verifyLayout();
                break;
            default:
                throw new IllegalArgumentException("invalid grid border annotation position");
        }
        // The child is added to the container before the layout records it, the same order as the
        // other add methods.
        add(comp);
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.addGridBorderAnnotation(comp, position);
    }

    /**
     * Removes all annotation components from a specified position of the grid border, the annotation components are removed from this component.
     * 
     * @param position position of the grid border annotation components
     */
    public void removeGridBorderAnnotation(final int position) {
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                verifyLayout();
                break;
            default:
                throw new IllegalArgumentException("invalid grid border annotation position");
        }
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // A position with no list returns early; otherwise every component in it leaves the
        // container before the layout clears the position.
        final ArrayList comps = layout.getGridBorderAnnotation(position);
        if (comps == null) {
            return;
        }
        for (int i = 0; i < comps.size(); i++) {
            remove((Component) comps.get(i));
        }
        layout.removeGridBorderAnnotation(position);
    }

    /**
     * Returns a list of titles on this component.
     * 
     * @return an <code>ArrayList</code> that contains all titles
     */
    public ArrayList getTitles() {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Returns the layout's titles field itself, so changes made to the list are seen by the
        // layout.
        return layout.titles;
    }

    /**
     * Adds a component as a title to this component.
     * 
     * @param comp the title component
     * @param vertPosition vertical position of the title
     */
    public void addTitle(final Component comp, final int vertPosition) {
        // vertPosition is handed unchanged to the layout; the overload without it leaves the
        // placement to the layout.
        verifyLayout();
        add(comp);
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.addTitle(comp, vertPosition);
    }

    /**
     * Adds a component as a title to this component.
     * 
     * @param comp the title component
     */
    public void addTitle(final Component comp) {
        verifyLayout();
        add(comp);
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.addTitle(comp);
    }

    /**
     * Removes the component specified as a title on this component.
     * 
     * @param comp title component
     */
    public void removeTitle(final Component comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // The component leaves the container first and is then removed from the layout's title
        // list.
        remove(comp);
        layout.removeTitle(comp);
    }

    /**
     * Returns a list of footnotes on this component.
     * 
     * @return an <code>ArrayList</code> that contains all footnotes
     */
    public ArrayList getFootnotes() {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Returns the layout's footnotes field directly, like getTitles.
        return layout.footnotes;
    }

    /**
     * Adds a component as a footnote to this component.
     * 
     * @param comp the footnote component
     * @param vertPosition vertical position of the footnote
     */
    public void addFootnote(final Component comp, final int vertPosition) {
        verifyLayout();
        add(comp);
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.addFootnote(comp, vertPosition);
    }

    /**
     * Adds a component as a footnote to this component.
     * 
     * @param comp the footnote component
     */
    public void addFootnote(final Component comp) {
        verifyLayout();
        add(comp);
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.addFootnote(comp);
    }

    /**
     * Removes the component specified as a footnote on this component.
     * 
     * @param comp footnote component
     */
    public void removeFootnote(final Component comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        remove(comp);
        layout.removeFootnote(comp);
    }

    /**
     * Adds a component as global legend on this component
     * 
     * @param comp global legend component
     * @param align alignment of the legend
     */
    public void addGlobalLegend(final JComponent comp, final String align) {
        verifyLayout();
        add(comp);
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // align is passed unchanged to the layout, which decides where the legend goes.
        layout.addGlobalLegend(comp, align);
    }

    /**
     * Removes the component specified as a global legend on this component.
     * 
     * @param comp global legend component
     */
    public void removeGlobalLegend(final JComponent comp) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        remove(comp);
        layout.removeGlobalLegend(comp);
    }

    /**
     * Returns the row scroll bar object.
     * 
     * @return <code>JScrollBar</code> object
     */
    public JScrollBar getRowScrollBar() {
        // Null until setRowScrollBarPolicy(0) runs, and null again after a later policy of 1.
        return rowScrollBar;
    }

    /**
     * Returns the column scroll bar object.
     * 
     * @return <code>JScrollBar</code> object
     */
    public JScrollBar getColumnScrollBar() {
        // Null unless a column scroll bar policy of 0 is in effect.
        return columnScrollBar;
    }

    /**
     * Returns the scrolling policy for the row scroll bar.
     * 
     * @return scrolling policy for row scroll bar
     */
    public int getRowScrollBarPolicy() {
        return rowScrollBarPolicy;
    }

    /**
     * Sets the scrolling policy for the row scroll bar.
     * 
     * @param policy scrolling policy for row scroll bar (0 shows the scroll bar, 1 removes it)
     */
    public void setRowScrollBarPolicy(final int policy) {
        // The layout is read once; the bar is registered with it or removed from it only when it
        // is a TrellisLayout, so the policy can be set before setLayout, which then picks up an
        // existing bar.
        final LayoutManager layout = getLayout();
        switch (policy) {
            case 1:
                // The policy is stored even when no bar exists, so setting policy 1 twice changes
                // nothing the second time.
                rowScrollBarPolicy = policy;
                // when set policy to never, remove the row scroll bar
                if (rowScrollBar != null) {
                    remove(rowScrollBar);
                    if (layout instanceof TrellisLayout) {
                        final TrellisLayout trellisLayout = (TrellisLayout) layout;
                        trellisLayout.removeRowScrollBar();
                    }
                    rowScrollBar.removeAdjustmentListener(this);
                    // Clearing the field makes a later policy of 0 build a new bar rather than
                    // reuse this one.
                    rowScrollBar = null;
                    // Revalidation happens only when a bar was actually removed.
                    invalidate();
                    validate();
                }
                break;
            case 0:
                // Policy 0 can be set again without harm: the bar is created only when missing and
                // added as a child only when it is not already in this component.
                rowScrollBarPolicy = policy;
                // when set policy to always, create the row scroll bar if it does not exist yet,
                // add it as a child if it is not one already and register it with the layout manager
                if (rowScrollBar == null) {
                    // The row bar is vertical; adjustmentValueChanged relies on that orientation
                    // to move the start row rather than the start column.
                    rowScrollBar = new JScrollBar(JScrollBar.VERTICAL);
                }
                if (!isAncestorOf(rowScrollBar)) {
                    add(rowScrollBar);
                }
                // The bar is registered with the layout on each call with policy 0, even when it
                // already existed.
                if (layout instanceof TrellisLayout) {
                    final TrellisLayout trellisLayout = (TrellisLayout) layout;
                    trellisLayout.addRowScrollBar(rowScrollBar);
                }
                // add adjustment listeners for scroll bar
                // first make sure it's not added, and then make it listen
                rowScrollBar.removeAdjustmentListener(this);
                rowScrollBar.addAdjustmentListener(this);
                // Revalidation runs on every call with policy 0, since the bar may have just been
                // added.
                invalidate();
                validate();
                break;
            default:
                throw new IllegalArgumentException("invalid rowScrollBarPolicy");
        }
    }

    /**
     * Returns the scrolling policy for the column scroll bar.
     * 
     * @return scrolling policy for column scroll bar
     */
    public int getColumnScrollBarPolicy() {
        return columnScrollBarPolicy;
    }

    /**
     * Sets the scrolling policy for the column scroll bar.
     * 
     * @param policy scrolling policy for column scroll bar (0 shows the scroll bar, 1 removes it)
     */
    public void setColumnScrollBarPolicy(final int policy) {
        // Same steps as setRowScrollBarPolicy with the horizontal bar and the layout's column
        // scroll bar slot.
        final LayoutManager layout = getLayout();
        switch (policy) {
            case 1:
                columnScrollBarPolicy = policy;
                // when set policy to never, remove the column scroll bar
                if (columnScrollBar != null) {
                    remove(columnScrollBar);
                    if (layout instanceof TrellisLayout) {
                        final TrellisLayout trellisLayout = (TrellisLayout) layout;
                        trellisLayout.removeColumnScrollBar();
                    }
                    columnScrollBar.removeAdjustmentListener(this);
                    columnScrollBar = null;
                    invalidate();
                    validate();
                }
                break;
            case 0:
                columnScrollBarPolicy = policy;
                // when set policy to always, create the column scroll bar if it does not exist yet,
                // add it as a child if it is not one already and register it with the layout manager
                if (columnScrollBar == null) {
                    // Horizontal orientation is what sends this bar's events to setStartColumn in
                    // adjustmentValueChanged.
                    columnScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
                }
                if (!isAncestorOf(columnScrollBar)) {
                    add(columnScrollBar);
                }
                if (layout instanceof TrellisLayout) {
                    final TrellisLayout trellisLayout = (TrellisLayout) layout;
                    trellisLayout.addColumnScrollBar(columnScrollBar);
                }
                // add adjustment listeners for scroll bar
                // first make sure it's not added, and then make it listen
                columnScrollBar.removeAdjustmentListener(this);
                columnScrollBar.addAdjustmentListener(this);
                invalidate();
                validate();
                break;
            default:
                throw new IllegalArgumentException("invalid columnScrollBarPolicy");
        }
    }

    /**
     * Returns whether this is the last layout pass.
     * 
     * @return whether this is the last layout pass
     */
    public boolean isFinalLayout() {
        // This class only reads the flag; it reports what the package's layout code last stored in
        // finalLayout.
        return finalLayout;
    }

    /**
     * Returns whether layout is disabled.
     * 
     * @return whether layout is disabled
     */
    protected boolean isLayoutDisabled() {
        // Returns the flag that disableLayout sets and enableLayout clears.
        return layoutDisabled;
    }

    /** Disable layout. */
    public void disableLayout() {
        // Only sets the flag; the caller must call enableLayout afterwards, as removeRow and
        // removeColumn do.
        layoutDisabled = true;
    }

    /** Enable layout. */
    public void enableLayout() {
        layoutDisabled = false;
        // The flag is cleared before invalidate and validate, so the layout pass they start sees
        // layout enabled.
        invalidate();
        validate();
    }

    /**
     * Set only through setOpaque; decides whether paintComponent fills the background, while the
     * Swing opaque property is kept false.
     */
    private boolean opaque;

    @Override
    public void paintComponent(final Graphics g) {
        // The background is painted only when it was requested through setOpaque.
        if (opaque) {
            g.setColor(getBackground());
            Border border = getBorder();
            // Walks outward through nested CompoundBorders to the outermost non-compound border:
            // for Compound(Compound(pad, a), b) it stops at pad. A CompoundBorder with a null
            // outside border stops the walk at itself.
            while (border instanceof CompoundBorder) {
                final Border outer = ((CompoundBorder) border).getOutsideBorder();
                if (outer != null) {
                    border = outer;
                } else {
                    break;
                }
            }
            // With an OuterPadBorder outermost, the fill stays inside its insets: a 300 by 200
            // component with insets of 10 on each side gets a 280 by 180 fill at (10, 10).
            if (border instanceof OuterPadBorder) {
                final Insets pad = border.getBorderInsets(this);
                g.fillRect(pad.left, pad.top, getSize().width - pad.left - pad.right, getSize().height - pad.top - pad.bottom);
            } else {
                // Any other border, or none, fills the whole component area.
                g.fillRect(0, 0, getSize().width, getSize().height);
            }
        }

        // preDraw runs after the background fill and before super.paintComponent, and children are
        // painted after paintComponent, so whatever the layout draws here ends up below the
        // children.
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if (layout != null) {
            layout.preDraw(g);
        }
        // getLayout may be null during painting because no verifyLayout runs here; the cast of
        // null is legal and the null check above skips preDraw.
        super.paintComponent(g);
    }

    @Override
    public void paint(final Graphics g) {
        // JComponent.paint paints this component, its border and its children, so what postDraw
        // draws afterwards sits on top of all of them.
        super.paint(g);
        // the layout draws on top of all children after the normal painting
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if (layout != null) {
            layout.postDraw(g);
        }
    }

    /** 
     * Installs range listeners to the ranges of cell items in a grid.
     */
    public void installRowRangeListeners() {
        // Defaults to a single scale; with twoScales false the two union flags are not read.
        installRowRangeListeners(false, true, true);
    }
    
    /**
     * twoScales selects the CellItemInterface2 path, which keeps separate primary and secondary y
     * ranges, or the CellItemInterface path, which feeds range sources 0 and 1 into one merger.
     */
    public void installRowRangeListeners( final boolean twoScales, final boolean primaryUnion, final boolean secondaryUnion ) {
        if (twoScales) {
            installTwoScalesYRangeListeners(primaryUnion, secondaryUnion);
        } else {
            installYRangeListeners();
        }
    }

    /** Installs range listeners to the ranges of cell items in a grid. */
    protected void installYRangeListeners() {
        // Reads the layout without verifyLayout, so a TrellisLayout must already be set.
        final TrellisLayout layout = (TrellisLayout) getLayout();

        // With a uniform y range one merger collects the y ranges of every plot cell in the grid;
        // otherwise one merger per row is built in the else branch.
        if (uniformYRange) {
            yAllRM = new RangeMerger();
            // Dimension 2 is used for every y range call in this class and dimension 1 for every x
            // range call.
            final byte dim = 2;
            yAllRM.setDimension(dim);

            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                        // Sources 0 and 1 of the item both feed the same merger, and the merger
                        // also listens to each source so later changes to the data reach it.
                        DataRangeInterface dri = item.getRangeSource(dim, 0);
                        if (dri != null) {
                            yAllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(yAllRM);
                        }
                        dri = item.getRangeSource(dim, 1);
                        if (dri != null) {
                            yAllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(yAllRM);
                        }
                    }
                }
            }

            // merged is the merger's current output; outputRange starts as merged and is replaced
            // by each axis's output as the range passes along the chain. It is declared outside
            // the row loop, so a row without any of these axes reuses the previous row's result.
            DataRange merged = yAllRM.getOutputRange();
            DataRange outputRange = merged;
            for (int r = 0; r < layout.getGridRows(); r++) {
                GridAxisInterface axis;
                // With row/column axes the first row axis receives merged and the second receives
                // the first's output; without them the same chain runs through position 2 of
                // column 0 and position 4 of the last column.
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    axis = (GridAxisInterface) getRowAxis(r, true);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                    axis = (GridAxisInterface) getRowAxis(r, false);
                    if (axis != null) {
                        axis.setRange(outputRange);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    // Column 0 and the last column are read directly, so this branch needs at
                    // least one column for every row it visits.
                    axis = (GridAxisInterface) getCellAxis(r, 0, 2);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                    axis = (GridAxisInterface) getCellAxis(r, layout.getGridColumns() - 1, 4);
                    if (axis != null) {
                        axis.setRange(outputRange);
                        outputRange = axis.getOutputRange();
                    }
                }

                // After chaining, both row axes are set once more to the final outputRange so they
                // agree with each other and with the items; this pass only covers rows holding a
                // plot.
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    axis = (GridAxisInterface) getRowAxis(r, true);
                    if (axis != null) {
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface) getRowAxis(r, false);
                    if (axis != null) {
                        axis.setRange(outputRange);
                    }
                }

                // range source of the item will always use the same range as the ranges of all axes
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                        item.setRange(dim, 0, outputRange);
                        item.setRange(dim, 1, outputRange);
                    }
                }
            }
            // The component starts listening only after the initial ranges are pushed, so it
            // reacts only to changes that reach the merger from this point on.
            yAllRM.addRangeChangeListener(this);

        } else { // !uniformYRange 
            // With zero columns the per-row branch does nothing and rowsRM keeps its earlier
            // value.
            if (layout.getGridColumns() > 0) {
               // One merger per row, indexed by row number; rangeChanged finds the row by
               // comparing the event source against this array.
               rowsRM = new RangeMerger[layout.getGridRows()];
               final byte dim = 2;
   
               for (int r = 0; r < layout.getGridRows(); r++) {
                   rowsRM[r] = new RangeMerger();
                   rowsRM[r].setDimension(dim);
                   for (int c = 0; c < layout.getGridColumns(); c++) {
                       if (isCellContainsPlot(r, c)) {
                           final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                           DataRangeInterface dri = item.getRangeSource(dim, 0);
                           if (dri != null) {
                               rowsRM[r].addInputRange(dri.getDataRange(dim));
                               dri.addRangeChangeListener(rowsRM[r]);
                           }
                           dri = item.getRangeSource(dim, 1);
                           if (dri != null) {
                               rowsRM[r].addInputRange(dri.getDataRange(dim));
                               dri.addRangeChangeListener(rowsRM[r]);
                           }
                       }
                   }
                   
                   // Here outputRange is local to the row, so each row starts again from its own
                   // merger's output.
                   DataRange merged = rowsRM[r].getOutputRange();
                   DataRange outputRange = merged;
                   
                   GridAxisInterface axis;
                   // Unlike the uniform branch, row axes are chained whenever row/column axes are
                   // on, even in a row with no plot; the re-set pass below still needs a plot in
                   // the row.
                   if (layout.isUseRowColAxes()) {
                       axis = (GridAxisInterface) getRowAxis(r, true);
                       if (axis != null) {
                           axis.setRange(merged);
                           outputRange = axis.getOutputRange();
                       }
                       axis = (GridAxisInterface) getRowAxis(r, false);
                       if (axis != null) {
                           axis.setRange(outputRange);
                           outputRange = axis.getOutputRange();
                       }
                   } else {
                       axis = (GridAxisInterface) getCellAxis(r, 0, 2);
                       if (axis != null) {
                           axis.setRange(merged);
                           outputRange = axis.getOutputRange();
                       }
                       axis = (GridAxisInterface) getCellAxis(r, layout.getGridColumns() - 1, 4);
                       if (axis != null) {
                           axis.setRange(outputRange);
                           outputRange = axis.getOutputRange();
                       }
                   }
                   
                   // Both row axes end with the row's final range; the items below get the same
                   // value in slots 0 and 1.
                   if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                       axis = (GridAxisInterface) getRowAxis(r, true);
                       if (axis != null) {
                           axis.setRange(outputRange);
                       }
                       axis = (GridAxisInterface) getRowAxis(r, false);
                       if (axis != null) {
                           axis.setRange(outputRange);
                       }
                   }
   
                   for (int c = 0; c < layout.getGridColumns(); c++) {
                       if (isCellContainsPlot(r, c)) {
                           final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                           item.setRange(dim, 0, outputRange);
                           item.setRange(dim, 1, outputRange);
                       }
                   }
   
                   // Listening is set up per row, after that row's axes and items have their
                   // ranges.
                   rowsRM[r].addRangeChangeListener(this);
               }
            }
        }
    }
    
    /**
     * Items and axes must implement CellItemInterface2 and GridAxisInterface2 here, since every
     * plot item and every axis found is cast to them.
     */
    protected void installTwoScalesYRangeListeners( final boolean primaryUnion, final boolean secondaryUnion ) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        
        // The primary scale gets one grid-wide merger only when uniformYRange and primaryUnion are
        // both set; with primaryUnion alone it gets one merger per row, and with primaryUnion
        // false no primary merger is built.
        if (uniformYRange && primaryUnion) {
            
            yAllRM = new RangeMerger();
            final byte dim = 2;
            yAllRM.setDimension(dim);

            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        // getRangeSource(dim, true) picks the item's primary source and false its
                        // secondary one; only the primary source feeds this merger.
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        DataRangeInterface dri = item.getRangeSource(dim, true);
                        if (dri != null) {
                            yAllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(yAllRM);
                        }
                    }
                }
            }

            // As in the single-scale path, outputRange is declared outside the row loop and
            // carries over to rows whose axes do not change it.
            DataRange merged = yAllRM.getOutputRange();
            DataRange outputRange = merged;
            for (int r = 0; r < layout.getGridRows(); r++) {
                GridAxisInterface2 axis;
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    axis = (GridAxisInterface2) getRowAxis(r, true);
                    // Only a non-mirror first row axis takes merged and produces outputRange; a
                    // mirror in that slot is left for the pass below.
                    if (axis != null && !axis.isMirror()) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    // Without row/column axes only the axis at position 2 of column 0 carries the
                    // primary scale; position 4 is used by the secondary scale further down.
                    axis = (GridAxisInterface2) getCellAxis(r, 0, 2);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }

                // The non-mirror first axis and a mirror second axis both end with the primary
                // output, so a second-slot axis marked as mirror follows the primary scale.
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    axis = (GridAxisInterface2) getRowAxis(r, true);
                    if (axis != null && !axis.isMirror()) {
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getRowAxis(r, false);
                    if (axis != null && axis.isMirror()) {
                        axis.setRange(outputRange);
                    }
                }

                // range source of the item will always use the same range as the ranges of all axes
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        item.setRange(dim, true, outputRange);
                    }
                }
            }
            // The grid-wide primary merger is listened to only after every row has been set.
            yAllRM.addRangeChangeListener(this);

        } else if ( primaryUnion && layout.getGridColumns() > 0) {
            // Per-row primary mergers; they share the rowsRM field with the single-scale install,
            // so rangeChanged treats both the same way.
            rowsRM = new RangeMerger[layout.getGridRows()];
            final byte dim = 2;

            for (int r = 0; r < layout.getGridRows(); r++) {
                rowsRM[r] = new RangeMerger();
                rowsRM[r].setDimension(dim);
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        DataRangeInterface dri = item.getRangeSource(dim, true);
                        if (dri != null) {
                            rowsRM[r].addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(rowsRM[r]);
                        }
                    }
                }
                
                DataRange merged = rowsRM[r].getOutputRange();
                DataRange outputRange = merged;
                
                GridAxisInterface2 axis;
                
                // The first row axis is used whenever row/column axes are on, even for a row
                // without plots, but only if it is not a mirror.
                if (layout.isUseRowColAxes()) {
                    axis = (GridAxisInterface2) getRowAxis(r, true);
                    if (axis != null && !axis.isMirror()) { 
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    axis = (GridAxisInterface2) getCellAxis(r, 0, 2);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }
                
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    axis = (GridAxisInterface2) getRowAxis(r, true);
                    if (axis != null && !axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getRowAxis(r, false);
                    if (axis != null && axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                }

                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        item.setRange(dim, true, outputRange);
                    }
                }

                rowsRM[r].addRangeChangeListener(this);
            }
        }
        
        // The secondary scale is set up independently of the primary one, so the two may differ,
        // for example a grid-wide primary merger next to per-row secondary mergers.
        if (uniformY2Range && secondaryUnion) {
            
            y2AllRM = new RangeMerger();
            final byte dim = 2;
            y2AllRM.setDimension(dim);

            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        DataRangeInterface dri = item.getRangeSource(dim, false);
                        if (dri != null) {
                            y2AllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(y2AllRM);
                        }
                    }
                }
            }

            DataRange merged = y2AllRM.getOutputRange();
            DataRange outputRange = merged;
            for (int r = 0; r < layout.getGridRows(); r++) {
                GridAxisInterface2 axis;
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    // The roles swap for the secondary scale: the non-mirror second row axis takes
                    // the range, and a mirror first axis follows it in the pass below.
                    axis = (GridAxisInterface2) getRowAxis(r, false);
                    if (axis != null && !axis.isMirror()) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    // Without row/column axes the secondary scale goes to position 4 of the last
                    // column, which needs at least one column.
                    axis = (GridAxisInterface2) getCellAxis(r, layout.getGridColumns() - 1, 4);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }

                // Mirror of the primary re-set: the second axis gets the range unless it is a
                // mirror, and the first axis gets it only if it is one.
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    axis = (GridAxisInterface2) getRowAxis(r, false);
                    if (axis != null && !axis.isMirror()) {
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getRowAxis(r, true);
                    if (axis != null && axis.isMirror()) {
                        axis.setRange(outputRange);
                    }
                }

                // range source of the item will always use the same range as the ranges of all axes
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        item.setRange(dim, false, outputRange);
                    }
                }
            }
            y2AllRM.addRangeChangeListener(this);

        } else if ( secondaryUnion && layout.getGridColumns() > 0) {
            // Per-row secondary mergers, compared against the event source by the rowsRM2 branch
            // of rangeChanged.
            rowsRM2 = new RangeMerger[layout.getGridRows()];
            final byte dim = 2;

            for (int r = 0; r < layout.getGridRows(); r++) {
                rowsRM2[r] = new RangeMerger();
                rowsRM2[r].setDimension(dim);
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        DataRangeInterface dri = item.getRangeSource(dim, false);
                        if (dri != null) {
                            rowsRM2[r].addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(rowsRM2[r]);
                        }
                    }
                }
                
                DataRange merged = rowsRM2[r].getOutputRange();
                DataRange outputRange = merged;
                
                GridAxisInterface2 axis;
                // A non-mirror second row axis takes the range whenever row/column axes are on,
                // whether or not the row holds a plot.
                if (layout.isUseRowColAxes()) {
                    axis = (GridAxisInterface2) getRowAxis(r, false);
                    if (axis != null && !axis.isMirror()) { 
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    axis = (GridAxisInterface2) getCellAxis(r, layout.getGridColumns() - 1, 4);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }
                
                if (layout.isUseRowColAxes() && isRowContainsPlot(r)) {
                    axis = (GridAxisInterface2) getRowAxis(r, false);
                    if (axis != null && !axis.isMirror() ) { 
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getRowAxis(r, true);
                    if (axis != null && axis.isMirror()) {
                        axis.setRange(outputRange);
                    }
                }

                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        item.setRange(dim, false, outputRange);
                    }
                }

                rowsRM2[r].addRangeChangeListener(this);
            }
        }
    }

    /** Installs column range listeners to the ranges of cell items in a grid. */
    public void installColumnRangeListeners() {
        // Same defaults as installRowRangeListeners: a single scale, with both union flags set but
        // not read.
        installColumnRangeListeners(false,true,true);
    }

    /**
     * Same switch as the row version, leading to the x install methods with dimension 1.
     */
    public void installColumnRangeListeners(final boolean twoScales,final boolean primaryUnion,final boolean secondaryUnion) {
        if (twoScales) {
            installTwoScalesXRangeListeners(primaryUnion,secondaryUnion);
        } else {
            installXRangeListeners();
        }
    }
    
    /**
     * Like its y counterpart, this needs a TrellisLayout already set because it skips
     * verifyLayout.
     */
    protected void installXRangeListeners() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // One grid-wide x merger when uniformXRange is set, otherwise one merger per column in the
        // else branch.
        if (uniformXRange) {
            xAllRM = new RangeMerger();
            // Dimension 1 marks x ranges throughout this class.
            final byte dim = 1;
            xAllRM.setDimension(dim);
            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                        // primary x axis
                        DataRangeInterface dri = item.getRangeSource(dim, 0);
                        if (dri != null) {
                            xAllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(xAllRM);
                        }
                        // secondary x axis
                        dri = item.getRangeSource(dim, 1);
                        if (dri != null) {
                            xAllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(xAllRM);
                        }
                    }
                }
            }

            DataRange merged = xAllRM.getOutputRange();
            DataRange outputRange = merged;
            for (int c = 0; c < layout.getGridColumns(); c++) {
                GridAxisInterface axis;
                // Here the second column axis (primary false) takes merged and its output feeds
                // the primary axis, the reverse of the row order; without row/column axes the
                // chain runs from position 1 of row 0 to position 3 of the last row.
                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    // set range for minor before major 
                    axis = (GridAxisInterface) getColumnAxis(c, false);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                    axis = (GridAxisInterface) getColumnAxis(c, true);
                    if (axis != null) {
                        axis.setRange(outputRange);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    // Row 0 and the last row are read directly, so this branch needs at least one
                    // row for every column it visits.
                    axis = (GridAxisInterface) getCellAxis(0, c, 1);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                    axis = (GridAxisInterface) getCellAxis(layout.getGridRows() - 1, c, 3);
                    if (axis != null) {
                        axis.setRange(outputRange);
                        outputRange = axis.getOutputRange();
                    }
                }

                // Both column axes end with the final outputRange, but only in columns that hold a
                // plot.
                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    axis = (GridAxisInterface) getColumnAxis(c, false);
                    if (axis != null) {
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface) getColumnAxis(c, true);
                    if (axis != null) {
                        axis.setRange(outputRange);
                    }
                }

                // range source of the item will always use the same range as the ranges of all axes
                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                        // primary x axis
                        item.setRange(dim, 0, outputRange);
                        // secondary x axis
                        item.setRange(dim, 1, outputRange);
                    }
                }
            }

            // As for y, this component listens only once the grid-wide x range has been pushed to
            // every column.
            xAllRM.addRangeChangeListener(this);

        } else { // not uniform x range
            // With zero rows no column mergers are built and colsRM keeps its earlier value.
            if (layout.getGridRows() > 0) {
                // One merger per column; rangeChanged matches colsRM[c] against the event source
                // to find the column.
                colsRM = new RangeMerger[layout.getGridColumns()];
                final byte dim = 1;

                for (int c = 0; c < layout.getGridColumns(); c++) {
                    colsRM[c] = new RangeMerger();
                    colsRM[c].setDimension(dim);
                    for (int r = 0; r < layout.getGridRows(); r++) {
                        if (isCellContainsPlot(r, c)) {
                            final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                            DataRangeInterface dri = item.getRangeSource(dim, 0);
                            if (dri != null) {
                                colsRM[c].addInputRange(dri.getDataRange(dim));
                                dri.addRangeChangeListener(colsRM[c]);
                            }
                            dri = item.getRangeSource(dim, 1);
                            if (dri != null) {
                                colsRM[c].addInputRange(dri.getDataRange(dim));
                                dri.addRangeChangeListener(colsRM[c]);
                            }
                        }
                    }

                    DataRange merged = colsRM[c].getOutputRange();
                    DataRange outputRange = merged;
                    
                    GridAxisInterface axis;
                    // Column axes are chained whenever row/column axes are on, even for a column
                    // with no plot, while the re-set pass below requires a plot.
                    if (layout.isUseRowColAxes()) {
                        // set range for minor axis before major axis
                        axis = (GridAxisInterface) getColumnAxis(c, false);
                        if (axis != null) {
                            axis.setRange(merged);
                            outputRange = axis.getOutputRange();
                        }
                        axis = (GridAxisInterface) getColumnAxis(c, true);
                        if (axis != null) {
                            axis.setRange(outputRange);
                            outputRange = axis.getOutputRange();
                        }
                    } else {
                        axis = (GridAxisInterface) getCellAxis(0, c, 1);
                        if (axis != null) {
                            axis.setRange(merged);
                            outputRange = axis.getOutputRange();
                        }
                        axis = (GridAxisInterface) getCellAxis(layout.getGridRows() - 1, c, 3);
                        if (axis != null) {
                            axis.setRange(outputRange);
                            outputRange = axis.getOutputRange();
                        }
                    }

                    if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                        axis = (GridAxisInterface) getColumnAxis(c, false);
                        if (axis != null) {
                            axis.setRange(outputRange);
                        }
                        axis = (GridAxisInterface) getColumnAxis(c, true);
                        if (axis != null) {
                            axis.setRange(outputRange);
                        }
                    }

                    for (int r = 0; r < layout.getGridRows(); r++) {
                        if (isCellContainsPlot(r, c)) {
                            final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                            // primary x axis
                            item.setRange(dim, 0, outputRange);
                            // secondary x axis
                            item.setRange(dim, 1, outputRange);
                        }
                    }

                    colsRM[c].addRangeChangeListener(this);
                }
            }
        }
    }
    
    /**
     * Items must implement CellItemInterface2 and axes GridAxisInterface2, as every plot item and
     * every axis found is cast to them.
     */
    protected void installTwoScalesXRangeListeners( final boolean primaryUnion, final boolean secondaryUnion ) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Same choice as for y: a grid-wide primary x merger needs both uniformXRange and
        // primaryUnion, and per-column mergers need primaryUnion with at least one row.
        if (uniformXRange && primaryUnion) {
            xAllRM = new RangeMerger();
            final byte dim = 1;
            xAllRM.setDimension(dim);
            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        // primary x axis
                        DataRangeInterface dri = item.getRangeSource(dim, true);
                        if (dri != null) {
                            xAllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(xAllRM);
                        }
                    }
                }
            }

            DataRange merged = xAllRM.getOutputRange();
            DataRange outputRange = merged;
            for (int c = 0; c < layout.getGridColumns(); c++) {
                GridAxisInterface2 axis;
                // The primary x scale goes to the true column axis when it is not a mirror.
                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    axis = (GridAxisInterface2) getColumnAxis(c, true);
                    if (axis != null && !axis.isMirror() ) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    // Without row/column axes the primary x scale goes to position 3 of the last
                    // row, not position 1 of row 0 as in the single-scale path.
                    axis = (GridAxisInterface2) getCellAxis(layout.getGridRows() - 1, c, 3);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }

                // The non-mirror true axis and a mirror false axis both end with the primary x
                // output.
                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    axis = (GridAxisInterface2) getColumnAxis(c, true);
                    if (axis != null && !axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getColumnAxis(c, false);
                    if (axis != null && axis.isMirror()) {
                        axis.setRange(outputRange);
                    }
                }

                // range source of the item will always use the same range as the ranges of all axes
                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        // primary x axis
                        item.setRange(dim, true, outputRange);
                    }
                }
            }

            xAllRM.addRangeChangeListener(this);

        } else if ( primaryUnion && layout.getGridRows() > 0){
            // Per-column primary x mergers, stored in the same colsRM field as the single-scale
            // install.
            colsRM = new RangeMerger[layout.getGridColumns()];
            final byte dim = 1;

            for (int c = 0; c < layout.getGridColumns(); c++) {
                colsRM[c] = new RangeMerger();
                colsRM[c].setDimension(dim);
                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        //include only primary x axis when 2 scales is true
                        DataRangeInterface dri = item.getRangeSource(dim, true);
                        
                        if (dri != null) {
                            colsRM[c].addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(colsRM[c]);
                        }
                    }
                }

                DataRange merged = colsRM[c].getOutputRange();
                DataRange outputRange = merged;
                GridAxisInterface2 axis;
                // The true column axis takes the range whenever row/column axes are on, skipped
                // only when it is a mirror.
                if (layout.isUseRowColAxes()) {
                    axis = (GridAxisInterface2) getColumnAxis(c, true);
                    if (axis != null && !axis.isMirror() ) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    axis = (GridAxisInterface2) getCellAxis(layout.getGridRows() - 1, c, 3);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }

                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    axis = (GridAxisInterface2) getColumnAxis(c, true);
                    if (axis != null && !axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getColumnAxis(c, false);
                    if (axis != null && axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                }

                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        // primary x axis
                        item.setRange(dim, true, outputRange);
                    }
                }

                colsRM[c].addRangeChangeListener(this);
            }
        } 
        
        // The secondary x scale is chosen independently of the primary one, needing secondaryUnion
        // plus uniformX2Range for a single grid-wide merger.
        if ( uniformX2Range && secondaryUnion ) {
            x2AllRM = new RangeMerger();
            final byte dim = 1;
            x2AllRM.setDimension(dim);
            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        DataRangeInterface dri = item.getRangeSource(dim, false);
                        if (dri != null) {
                            x2AllRM.addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(x2AllRM);
                        }
                    }
                }
            }

            DataRange merged = x2AllRM.getOutputRange();
            DataRange outputRange = merged;
            for (int c = 0; c < layout.getGridColumns(); c++) {
                GridAxisInterface2 axis;
                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    // For the secondary scale the false column axis is the one fed, unless it is a
                    // mirror.
                    axis = (GridAxisInterface2) getColumnAxis(c, false);
                    if (axis != null && !axis.isMirror() ) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    // Without row/column axes the secondary x scale uses position 1 of row 0, the
                    // slot the primary scale leaves free in this mode.
                    axis = (GridAxisInterface2) getCellAxis(0, c, 1);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }

                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    axis = (GridAxisInterface2) getColumnAxis(c, false);
                    if (axis != null && !axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getColumnAxis(c, true);
                    if (axis != null && axis.isMirror()) {
                        axis.setRange(outputRange);
                    }
                }

                // range source of the item will always use the same range as the ranges of all axes
                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        // secondary x axis
                        item.setRange(dim, false, outputRange);
                    }
                }
            }

            x2AllRM.addRangeChangeListener(this);

        } else if ( secondaryUnion && layout.getGridRows() > 0) {
            // Per-column secondary x mergers, matched in the colsRM2 branch of rangeChanged.
            colsRM2 = new RangeMerger[layout.getGridColumns()];
            final byte dim = 1;

            for (int c = 0; c < layout.getGridColumns(); c++) {
                colsRM2[c] = new RangeMerger();
                colsRM2[c].setDimension(dim);
                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        //include only secondary x axis when 2 scales is true
                        DataRangeInterface dri = item.getRangeSource(dim, false);
                        
                        if (dri != null) {
                            colsRM2[c].addInputRange(dri.getDataRange(dim));
                            dri.addRangeChangeListener(colsRM2[c]);
                        }
                    }
                }

                DataRange merged = colsRM2[c].getOutputRange();
                DataRange outputRange = merged;
                GridAxisInterface2 axis;
                if (layout.isUseRowColAxes()) {
                    axis = (GridAxisInterface2) getColumnAxis(c, false);
                    if (axis != null && !axis.isMirror() ) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                } else {
                    axis = (GridAxisInterface2) getCellAxis(0, c, 1);
                    if (axis != null) {
                        axis.setRange(merged);
                        outputRange = axis.getOutputRange();
                    }
                }

                if (layout.isUseRowColAxes() && isColumnContainsPlot(c)) {
                    axis = (GridAxisInterface2) getColumnAxis(c, false);
                    if (axis != null && !axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                    axis = (GridAxisInterface2) getColumnAxis(c, true);
                    if (axis != null && axis.isMirror()) { 
                        axis.setRange(outputRange);
                    }
                }

                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item = (CellItemInterface2) getCellItem(r, c);
                        item.setRange(dim, false, outputRange);                        
                    }
                }

                colsRM2[c].addRangeChangeListener(this);
            }
        } 
    }

    /** Installs range listeners to the ranges of cell items in a grid. */
    public void installRangeListeners() {
        // Rows first, then columns; each half can also be called on its own.
        installRowRangeListeners();
        installColumnRangeListeners();
    }
    
    /** Installs range listeners to the ranges of cell items in a grid. */
    public void installRangeListeners(final boolean twoScales,final boolean primaryUnion,final boolean secondaryUnion) {
        // The same three flags go to both halves, so rows and columns use the same scale mode.
        installRowRangeListeners(twoScales,primaryUnion,secondaryUnion);
        installColumnRangeListeners(twoScales,primaryUnion,secondaryUnion);
    }

    /**
     * Uninstalls range listeners to the ranges of cell items in a grid.
     */
    public void uninstallRangeListeners() {
        // Tears down whatever the install methods left in the merger fields; the fields themselves
        // are not cleared here.
        uninstallRowRangeListeners();
        uninstallColumnRangeListeners();
    }

    /**
     * Uninstalls range listeners to the ranges of cell items in a grid.
     */
    public void uninstallRowRangeListeners() {
        // Needs a TrellisLayout already set, as it casts without verifyLayout.
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Per-row mergers take precedence: yAllRM is looked at only when rowsRM is null.
        if (rowsRM != null) {
            final byte dim = 2;

            // The current grid is walked, so each source is detached from the right merger only if
            // the cells and the row count match those at install time.
            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                        if (item != null) {
                            // Sources 0 and 1 are both detached, matching the single-scale
                            // install; for a two-scale install only the primary source had been
                            // attached to this merger.
                            DataRangeInterface dri = item.getRangeSource(dim, 0);
                            if (dri != null) {
                                rowsRM[r].removeInputRange(dri.getDataRange(dim));
                                dri.removeRangeChangeListener(rowsRM[r]);
                            }
                            dri = item.getRangeSource(dim, 1);
                            if (dri != null) {
                                rowsRM[r].removeInputRange(dri.getDataRange(dim));
                                dri.removeRangeChangeListener(rowsRM[r]);
                            }
                        }
                    }
                }
                // Dropping this component as a listener stops the row's merger from reaching
                // rangeChanged.
                rowsRM[r].removeRangeChangeListener(this);
            }

        } else {
            // The grid-wide merger is torn down the same way, removing each plot item's y sources
            // from the single yAllRM.
            if (yAllRM != null) {
                final byte dim = 2;

                for (int r = 0; r < layout.getGridRows(); r++) {
                    for (int c = 0; c < layout.getGridColumns(); c++) {
                        if (isCellContainsPlot(r, c)) {
                            final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                            if (item != null) {
                                DataRangeInterface dri = item.getRangeSource(dim, 0);
                                if (dri != null) {
                                    yAllRM.removeInputRange(dri.getDataRange(dim));
                                    dri.removeRangeChangeListener(yAllRM);
                                }
                                dri = item.getRangeSource(dim, 1);
                                if (dri != null) {
                                    yAllRM.removeInputRange(dri.getDataRange(dim));
                                    dri.removeRangeChangeListener(yAllRM);
                                }
                            }
                        }
                    }
                }

                yAllRM.removeRangeChangeListener(this);
            }
        }
        // The secondary y teardown is separate: rowsRM2 if present, otherwise y2AllRM, each using
        // only the secondary (false) source.
        if (rowsRM2 != null) {
            final byte dim = 2;

            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item2 = (CellItemInterface2) getCellItem(r, c);
                        if (item2 != null) {
                            // Items here are cast to CellItemInterface2, which holds when rowsRM2
                            // was built by the two-scale install.
                            DataRangeInterface dri = item2.getRangeSource(dim,false);
                            if (dri != null) {
                                rowsRM2[r].removeInputRange(dri.getDataRange(dim));
                                dri.removeRangeChangeListener(rowsRM2[r]);
                            }
                        }
                    }
                }
                rowsRM2[r].removeRangeChangeListener(this);
            }

        } else {
            if (y2AllRM != null) {
                final byte dim = 2;

                for (int r = 0; r < layout.getGridRows(); r++) {
                    for (int c = 0; c < layout.getGridColumns(); c++) {
                        if (isCellContainsPlot(r, c)) {
                            final CellItemInterface2 item2 = (CellItemInterface2) getCellItem(r, c);
                            if (item2 != null) {
                                DataRangeInterface dri = item2.getRangeSource(dim, false);
                                if (dri != null) {
                                    y2AllRM.removeInputRange(dri.getDataRange(dim));
                                    dri.removeRangeChangeListener(y2AllRM);
                                }
                            }
                        }
                    }
                }

                y2AllRM.removeRangeChangeListener(this);
            }
        }
    }

    /**
     * Uninstalls range listeners to the ranges of cell items in a grid.
     */
    public void uninstallColumnRangeListeners() {
        // Column counterpart of uninstallRowRangeListeners, with dimension 1.
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Per-column mergers take precedence over xAllRM, and colsRM2 over x2AllRM, just as for
        // rows.
        if (colsRM != null) {
            final byte dim = 1;

            for (int c = 0; c < layout.getGridColumns(); c++) {
                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                        if (item != null) {
                            DataRangeInterface dri = item.getRangeSource(dim, 0);
                            if (dri != null) {
                                colsRM[c].removeInputRange(dri.getDataRange(dim));
                                dri.removeRangeChangeListener(colsRM[c]);
                            }
                            dri = item.getRangeSource(dim, 1);
                            if (dri != null) {
                                colsRM[c].removeInputRange(dri.getDataRange(dim));
                                dri.removeRangeChangeListener(colsRM[c]);
                            }
                        }
                    }
                }
                colsRM[c].removeRangeChangeListener(this);
            }

        } else {
            if (xAllRM != null) {
                final byte dim = 1;

                for (int r = 0; r < layout.getGridRows(); r++) {
                    for (int c = 0; c < layout.getGridColumns(); c++) {
                        if (isCellContainsPlot(r, c)) {
                            final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                            if (item != null) {
                                DataRangeInterface dri = item.getRangeSource(dim, 0);
                                if (dri != null) {
                                    xAllRM.removeInputRange(dri.getDataRange(dim));
                                    dri.removeRangeChangeListener(xAllRM);
                                }
                                dri = item.getRangeSource(dim, 1);
                                if (dri != null) {
                                    xAllRM.removeInputRange(dri.getDataRange(dim));
                                    dri.removeRangeChangeListener(xAllRM);
                                }
                            }
                        }
                    }
                }

                xAllRM.removeRangeChangeListener(this);
            }
        }
        // Only the secondary (false) source is detached from colsRM2, since that is all the
        // two-scale install attached.
        if (colsRM2 != null) {
            final byte dim = 1;

            for (int c = 0; c < layout.getGridColumns(); c++) {
                for (int r = 0; r < layout.getGridRows(); r++) {
                    if (isCellContainsPlot(r, c)) {
                        final CellItemInterface2 item2 = (CellItemInterface2) getCellItem(r, c);
                        if (item2 != null) {
                            DataRangeInterface dri = item2.getRangeSource(dim, false);
                            if (dri != null) {
                                colsRM2[c].removeInputRange(dri.getDataRange(dim));
                                dri.removeRangeChangeListener(colsRM2[c]);
                            }
                        }
                    }
                }
                colsRM2[c].removeRangeChangeListener(this);
            }

        } else {
            if (x2AllRM != null) {
                final byte dim = 1;

                for (int r = 0; r < layout.getGridRows(); r++) {
                    for (int c = 0; c < layout.getGridColumns(); c++) {
                        if (isCellContainsPlot(r, c)) {
                            final CellItemInterface2 item2 = (CellItemInterface2) getCellItem(r, c);
                            if (item2 != null) {
                                DataRangeInterface dri = item2.getRangeSource(dim, false);
                                if (dri != null) {
                                    x2AllRM.removeInputRange(dri.getDataRange(dim));
                                    dri.removeRangeChangeListener(x2AllRM);
                                }
                            }
                        }
                    }
                }

                x2AllRM.removeRangeChangeListener(this);
            }
        }
    }
    
    /**
     * Installs margin listeners to the margins of cell items and axes in a grid.
     */
    public void installMarginListeners() {
        // Cells and axes must already be in the grid; the method only subscribes what exists at
        // the time of the call.
        final TrellisLayout layout = (TrellisLayout) getLayout();
        for (int r = 0; r < layout.getGridRows(); r++) {
            for (int c = 0; c < layout.getGridColumns(); c++) {
                // Only plot cells can subscribe, since only they implement CellItemInterface and
                // its margin methods.
                if (isCellContainsPlot(r, c)) {
                    final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                    // only respond to margin change events when all margins of a cell are aligned
                    if (item.getMarginsAligned()) {
                        item.addMarginListener(this);
                    }
                }
            }
        }
        // With row/column axes both axes of every row and every column subscribe; otherwise all
        // four cell axis slots of every cell do.
        if (layout.isUseRowColAxes()) {
            for (int r = 0; r < layout.getGridRows(); r++) {
                GridAxisInterface axis = (GridAxisInterface) getRowAxis(r, true);
                if (axis != null) {
                    axis.addMarginListener(this);
                }
                axis = (GridAxisInterface) getRowAxis(r, false);
                if (axis != null) {
                    axis.addMarginListener(this);
                }
            }
            for (int c = 0; c < layout.getGridColumns(); c++) {
                GridAxisInterface axis = (GridAxisInterface) getColumnAxis(c, false);
                if (axis != null) {
                    axis.addMarginListener(this);
                }
                axis = (GridAxisInterface) getColumnAxis(c, true);
                if (axis != null) {
                    axis.addMarginListener(this);
                }
            }
        } else {
            // Without row/column axes every cell is visited, so axes at any of positions 1 to 4 in
            // any cell feed marginChanged.
            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    GridAxisInterface axis = (GridAxisInterface) getCellAxis(r, c, 1);
                    if (axis != null) {
                        axis.addMarginListener(this);
                    }
                    axis = (GridAxisInterface) getCellAxis(r, c, 3);
                    if (axis != null) {
                        axis.addMarginListener(this);
                    }
                    axis = (GridAxisInterface) getCellAxis(r, c, 2);
                    if (axis != null) {
                        axis.addMarginListener(this);
                    }
                    axis = (GridAxisInterface) getCellAxis(r, c, 4);
                    if (axis != null) {
                        axis.addMarginListener(this);
                    }
                }
            }
        }
    }

    /**
     * Uninstalls margin listeners to the margins of cell items and axes in a grid.
     */
    public void uninstallMarginListeners() {
        // Mirrors installMarginListeners, visiting the same cells and axes.
        final TrellisLayout layout = (TrellisLayout) getLayout();
        for (int r = 0; r < layout.getGridRows(); r++) {
            for (int c = 0; c < layout.getGridColumns(); c++) {
                if (isCellContainsPlot(r, c)) {
                    final CellItemInterface item = (CellItemInterface) getCellItem(r, c);
                    // only respond to margin change events when all margins of a cell are aligned
                    if (item.getMarginsAligned()) {
                        // getMarginsAligned is read again here, so removal follows the flag's
                        // current value rather than its value at install time.
                        item.removeMarginListener(this);
                    }
                }
            }
        }
        // The same axis choice as at install is made from isUseRowColAxes, so changing that
        // setting in between would leave the other set of axes subscribed.
        if (layout.isUseRowColAxes()) {
            for (int r = 0; r < layout.getGridRows(); r++) {
                GridAxisInterface axis = (GridAxisInterface) getRowAxis(r, true);
                if (axis != null) {
                    axis.removeMarginListener(this);
                }
                axis = (GridAxisInterface) getRowAxis(r, false);
                if (axis != null) {
                    axis.removeMarginListener(this);
                }
            }
            for (int c = 0; c < layout.getGridColumns(); c++) {
                GridAxisInterface axis = (GridAxisInterface) getColumnAxis(c, false);
                if (axis != null) {
                    axis.removeMarginListener(this);
                }
                axis = (GridAxisInterface) getColumnAxis(c, true);
                if (axis != null) {
                    axis.removeMarginListener(this);
                }
            }
        } else {
            for (int r = 0; r < layout.getGridRows(); r++) {
                for (int c = 0; c < layout.getGridColumns(); c++) {
                    GridAxisInterface axis = (GridAxisInterface) getCellAxis(r, c, 1);
                    if (axis != null) {
                        axis.removeMarginListener(this);
                    }
                    axis = (GridAxisInterface) getCellAxis(r, c, 3);
                    if (axis != null) {
                        axis.removeMarginListener(this);
                    }
                    axis = (GridAxisInterface) getCellAxis(r, c, 2);
                    if (axis != null) {
                        axis.removeMarginListener(this);
                    }
                    axis = (GridAxisInterface) getCellAxis(r, c, 4);
                    if (axis != null) {
                        axis.removeMarginListener(this);
                    }
                }
            }
        }
    }

    /**
     * Listens to changes from scroll bars for layout update.
     * 
     * @param e the adjustment event
     */
    @Override
    public void adjustmentValueChanged(final AdjustmentEvent e) {
        // Receives events from whichever scroll bars registered this component, the row and column
        // bars added by the policy setters.
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Scroll events are ignored while the layout reports that it cannot scroll.
        if (!layout.isScrollable()) {
            return;
        }

        // update visible range
        final JScrollBar sb = (JScrollBar) e.getAdjustable();
        // The vertical row bar moves the start row and any other orientation moves the start
        // column; a row bar value of 3 passes 3 to setStartRow.
        if (sb.getOrientation() == JScrollBar.VERTICAL) {
            layout.setStartRow(sb.getValue());
        } else {
            layout.setStartColumn(sb.getValue());
        }

        // scroll trellis and redraw
        layout.scrollGrid(this);
        // The layout repositions the grid first, then a repaint shows the result.
        repaint();
    }

    @Override
    public void marginChanged( MarginChangeEvent mce ) { // layout when the margin of a cell changed
        // During a layout pass the change is only recorded in marginChanged, so no nested layout
        // starts inside doLayout; outside a pass the layout is invalidated and doLayout runs at
        // once instead of waiting for revalidation.
        if (inLayout) {
            marginChanged = true;
        } else {
            final TrellisLayout layout = (TrellisLayout) getLayout();
            layout.invalidateLayout(this);
            doLayout();
        }
    }
    
    /**
     * Listens to range change events and update ranges of the items and axes. 
     * @param e range change event
     */
    @Override
    public void rangeChanged( final RangeChangedEvent e ) { 
        // The event source is compared by identity against each merger field in turn: row, grid y,
        // secondary row, grid y2, column, grid x, secondary column and grid x2.
        Object src = e.getSource();

        final TrellisLayout layout = (TrellisLayout) getLayout();
        
        // The yAllRM check sits in the else of this test, so it only runs when no per-row mergers
        // exist.
        if ( rowsRM != null ) {
            for ( int r = 0; r < layout.getGridRows(); ++r ) {
                // The matching row is found by scanning, and break ends the scan once that row is
                // updated.
                if ( src == rowsRM[r] ) {
                    DataRange merged = rowsRM[r].getOutputRange();
                    for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                        if (isCellContainsPlot(r,c)) {
                            CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                            // Only range slot 0 of each plot item in the row receives the new
                            // range.
                            item.setRange((byte) 2,0,merged);
                        }
                    }
                    
                    // rowsRM is filled by both the single-scale and the two-scale install, so the
                    // mirror test applies only to axes that implement GridAxisInterface2: the
                    // first axis updates when it is not a mirror and the second when it is one;
                    // other axes always update.
                    if (layout.isUseRowColAxes()) {
                        GridAxisInterface axis = (GridAxisInterface)getRowAxis(r,true);
                        if (axis instanceof GridAxisInterface2) {
                            if (axis != null && !((GridAxisInterface2)axis).isMirror()) { 
                                axis.setRange(merged);
                            }
                        } else if (axis != null) axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getRowAxis(r,false);
                        if (axis instanceof GridAxisInterface2) {
                            if (axis != null && ((GridAxisInterface2)axis).isMirror()) { 
                                axis.setRange(merged);
                            }
                        } else if (axis != null) axis.setRange(merged);
                        
                    } else {
                        // Without row/column axes the range goes to position 2 of column 0 and
                        // position 4 of the last column, the same slots the install used.
                        GridAxisInterface axis = (GridAxisInterface)getCellAxis(r,0,2);
                        if (axis != null) axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getCellAxis(r,layout.getGridColumns()-1,4);
                        if (axis != null) axis.setRange(merged);
                    }
                    break;
                }
            }

        } else if ( src == yAllRM ) {
            // A grid-wide y change is pushed to every row with the same mirror rules as a single
            // row.
            DataRange merged = yAllRM.getOutputRange();
            for ( int r = 0; r < layout.getGridRows(); ++r ) {
                for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                    if (isCellContainsPlot(r,c)) {
                        CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                        item.setRange((byte) 2,0,merged);
                    }
                }
                if (layout.isUseRowColAxes()) {
                    GridAxisInterface axis = (GridAxisInterface)getRowAxis(r,true);
                    if (axis instanceof GridAxisInterface2) {
                        if (axis != null && !((GridAxisInterface2)axis).isMirror()) { 
                            axis.setRange(merged);
                        }
                    } else if (axis != null) axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getRowAxis(r,false);
                    if (axis instanceof GridAxisInterface2) {
                        if (axis != null && ((GridAxisInterface2)axis).isMirror()) { 
                            axis.setRange(merged);
                        }
                    } else if (axis != null) axis.setRange(merged);
                    
                } else {
                    GridAxisInterface axis = (GridAxisInterface)getCellAxis(r,0,2);
                    if (axis != null) axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getCellAxis(r,layout.getGridColumns()-1,4);
                    if (axis != null) axis.setRange(merged);
                }
            }
        }
        // Secondary y events update the items' secondary slot and swap the axis roles: a mirror
        // first axis and a non-mirror second axis follow the secondary range.
        if ( rowsRM2 != null ) {
            for ( int r = 0; r < layout.getGridRows(); ++r ) {
                if ( src == rowsRM2[r] ) {
                    DataRange merged = rowsRM2[r].getOutputRange();
                    for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                        if (isCellContainsPlot(r,c)) {
                            CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                            ((CellItemInterface2)item).setRange((byte) 2,false,merged);
                        }
                    }
                    
                    if (layout.isUseRowColAxes()) {
                        GridAxisInterface axis = (GridAxisInterface)getRowAxis(r,true);
                        // These casts require every row axis to implement GridAxisInterface2,
                        // which holds when the two-scale install built rowsRM2.
                        if (axis != null && ((GridAxisInterface2)axis).isMirror() ) 
                            axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getRowAxis(r,false);
                        if (axis != null && !((GridAxisInterface2)axis).isMirror()) 
                            axis.setRange(merged);
                        
                    } else {
                        GridAxisInterface axis = (GridAxisInterface)getCellAxis(r,0,2);
                        if (axis != null) axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getCellAxis(r,layout.getGridColumns()-1,4);
                        if (axis != null) axis.setRange(merged);
                    }
                    break;
                }
            }

        } else if ( src == y2AllRM ) {
            DataRange merged = y2AllRM.getOutputRange();
            for ( int r = 0; r < layout.getGridRows(); ++r ) {
                for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                    if (isCellContainsPlot(r,c)) {
                        CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                        ((CellItemInterface2)item).setRange((byte) 2,false,merged);
                    }
                }
                if (layout.isUseRowColAxes()) {
                    GridAxisInterface axis = (GridAxisInterface)getRowAxis(r,true);
                    if (axis != null && ((GridAxisInterface2)axis).isMirror()) 
                        axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getRowAxis(r,false);
                    if (axis != null && !((GridAxisInterface2)axis).isMirror())
                        axis.setRange(merged);
                    
                } else {
                    GridAxisInterface axis = (GridAxisInterface)getCellAxis(r,0,2);
                    if (axis != null) axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getCellAxis(r,layout.getGridColumns()-1,4);
                    if (axis != null) axis.setRange(merged);
                }
            }
        }

        // For column mergers the true axis updates when it is not a mirror and the false axis when
        // it is one, the same rule as for rows; plain GridAxisInterface axes always update.
        if ( colsRM != null ) { 
            for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                if ( src == colsRM[c] ) {
                    DataRange merged = colsRM[c].getOutputRange();
                    for ( int r = 0; r < layout.getGridRows(); ++r ) {
                        if (isCellContainsPlot(r,c)) {
                            CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                            item.setRange((byte) 1,0,merged);
                        }
                    }
                    
                    // Only item slot 0 was changed above, with dimension 1 for x.
                    if (layout.isUseRowColAxes()) {
                        GridAxisInterface axis = (GridAxisInterface)getColumnAxis(c,false);
                        if (axis instanceof GridAxisInterface2) {
                            if (axis != null && ((GridAxisInterface2)axis).isMirror()) { 
                                axis.setRange(merged);
                            }
                        } else if (axis != null) axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getColumnAxis(c,true);
                        if (axis instanceof GridAxisInterface2) {
                            if (axis != null && !((GridAxisInterface2)axis).isMirror()) { 
                                axis.setRange(merged);
                            }
                        } else if (axis != null) axis.setRange(merged);
                        
                    } else {
                        // Without row/column axes the x range goes to position 1 of row 0 and
                        // position 3 of the last row.
                        GridAxisInterface axis = (GridAxisInterface)getCellAxis(0,c,1);
                        if (axis != null) axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getCellAxis(layout.getGridRows()-1,c,3);
                        if (axis != null) axis.setRange(merged);
                    }
                    break;
                }
            }
        } else if ( src == xAllRM) {
            // A grid-wide x change runs the same per-column update for every column.
            DataRange merged = xAllRM.getOutputRange();
            for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                for ( int r = 0; r < layout.getGridRows(); ++r ) {
                    if (isCellContainsPlot(r,c)) {
                        CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                        item.setRange((byte) 1,0,merged);
                    }
                }
                if (layout.isUseRowColAxes()) {
                    GridAxisInterface axis = (GridAxisInterface)getColumnAxis(c,false);
                    if (axis instanceof GridAxisInterface2) {
                        if (axis != null && ((GridAxisInterface2)axis).isMirror()) { 
                            axis.setRange(merged);
                        }
                    } else if (axis != null) axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getColumnAxis(c,true);
                    if (axis instanceof GridAxisInterface2) {
                        if (axis != null && !((GridAxisInterface2)axis).isMirror()) { 
                            axis.setRange(merged);
                        }
                    } else if (axis != null) axis.setRange(merged);
                    
                } else {
                    GridAxisInterface axis = (GridAxisInterface)getCellAxis(0,c,1);
                    if (axis != null) axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getCellAxis(layout.getGridRows()-1,c,3);
                    if (axis != null) axis.setRange(merged);
                }
            }
        }
               
        // Secondary x events update the items' secondary slot; the non-mirror false axis and a
        // mirror true axis follow the range.
        if ( colsRM2 != null ) { 
            for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                if ( src == colsRM2[c] ) {
                    DataRange merged = colsRM2[c].getOutputRange();
                    for ( int r = 0; r < layout.getGridRows(); ++r ) {
                        if (isCellContainsPlot(r,c)) {
                            CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                            ((CellItemInterface2)item).setRange((byte) 1,false,merged);
                        }
                    }
                    
                    // As for rows, these casts require GridAxisInterface2 column axes.
                    if (layout.isUseRowColAxes()) {
                        GridAxisInterface axis = (GridAxisInterface)getColumnAxis(c,false);
                        if (axis != null && !((GridAxisInterface2)axis).isMirror()) 
                            axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getColumnAxis(c,true);
                        if (axis != null && ((GridAxisInterface2)axis).isMirror()) 
                            axis.setRange(merged);
                        
                    } else {
                        GridAxisInterface axis = (GridAxisInterface)getCellAxis(0,c,1);
                        if (axis != null) axis.setRange(merged);
                        
                        axis = (GridAxisInterface)getCellAxis(layout.getGridRows()-1,c,3);
                        if (axis != null) axis.setRange(merged);
                    }
                    break;
                }
            }
        } else if ( src == x2AllRM) {
            // Grid-wide secondary x changes repeat the colsRM2 update for every column.
            DataRange merged = x2AllRM.getOutputRange();
            for ( int c = 0; c < layout.getGridColumns(); ++c ) {
                for ( int r = 0; r < layout.getGridRows(); ++r ) {
                    if (isCellContainsPlot(r,c)) {
                        CellItemInterface item = (CellItemInterface)getCellItem(r,c); 
                        ((CellItemInterface2)item).setRange((byte) 1,false,merged);
                    }
                }
                if (layout.isUseRowColAxes()) {
                    GridAxisInterface axis = (GridAxisInterface)getColumnAxis(c,false);
                    if (axis != null && !((GridAxisInterface2)axis).isMirror()) 
                        axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getColumnAxis(c,true);
                    if (axis != null && ((GridAxisInterface2)axis).isMirror()) 
                        axis.setRange(merged);
                    
                } else {
                    GridAxisInterface axis = (GridAxisInterface)getCellAxis(0,c,1);
                    if (axis != null) axis.setRange(merged);
                    
                    axis = (GridAxisInterface)getCellAxis(layout.getGridRows()-1,c,3);
                    if (axis != null) axis.setRange(merged);
                }
            }
        }
    }

    /**
     * Adds component as column scroll bar in specified position
     * 
     * @param col column number
     * @param sbar scroll bar component
     * @param position position where component is added
     * @param ignoreCellMargin whether or not to align the scroll bar with the margins of all items and axes in the column
     */
    public void addColumnScrollBar(final int col, final Component sbar, final int position, final boolean ignoreCellMargin) {
        // Column scroll bars accept positions 1 and 3 and row scroll bars 2 and 4, the same split
        // the range code uses for x and y cell axis positions.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if ((position != 1) && (position != 3)) {
            throw new IllegalArgumentException("invalid position " + position);
        } else if (sbar == null) {
            return;
        } else {
            // add(sbar, 0) puts the bar at child index 0, which Swing paints last, so it stays
            // above overlapping children.
            add(sbar, 0);
            layout.addColumnScrollBar(col, sbar, position, ignoreCellMargin);
        }
    }

    /**
     * Adds the component as row scroll bar in specified position.
     * 
     * @param row row number
     * @param sbar scroll bar component
     * @param position position where the scroll bar is to be placed
     * @param ignoreCellMargin whether or not to align the scroll bar with the margins of all items and axes in the entire row
     */
    public void addRowScrollBar(final int row, final Component sbar, final int position, final boolean ignoreCellMargin) {
        // These per-row bars are stored by the layout and are separate from the single
        // rowScrollBar field managed by the policy setter.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if ((position != 2) && (position != 4)) {
            throw new IllegalArgumentException("invalid position " + position);
        } else if (sbar == null) {
            return;
        } else {
            add(sbar, 0);
            layout.addRowScrollBar(row, sbar, position, ignoreCellMargin);
        }

    }

    /**
     * Retrieves the column scroll bar.
     * 
     * @param col column number
     * @return <code>JComponent</code> component that is the column scroll bar
     */
    public Component getColumnScrollBar(final int col) {
        // This overload reads a per-column bar from the layout, unlike the no-argument getter
        // which returns the columnScrollBar field.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            return layout.getColumnScrollBar(col);
        }
    }

    /**
     * Retrieves the row scroll bar.
     * 
     * @param row row number
     * @return <code>JComponent</code> component that is the row scroll bar
     */
    public Component getRowScrollBar(final int row) {
        // Returns the bar stored for that row by addRowScrollBar, or whatever the layout holds
        // when none was added.
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            return layout.getRowScrollBar(row);
        }
    }

    /**
     * Removes the column scroll bar.
     * 
     * @param col column number
     */
    public void removeColumnScrollBar(final int col) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else {
            // The stored bar is looked up first so the same component leaves the container; a
            // column without a bar returns early.
            final Component sbar = layout.getColumnScrollBar(col);
            if (sbar == null) {
                return;
            }
            remove(sbar);
            layout.removeColumnScrollBar(col);
        }
    }

    /**
     * Removes the row scroll bar.
     * 
     * @param row row number
     */
    public void removeRowScrollBar(final int row) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else {
            final Component sbar = layout.getRowScrollBar(row);
            if (sbar == null) {
                return;
            }
            remove(sbar);
            layout.removeRowScrollBar(row);
        }
    }

    /**
     * Adds a corner button at a specified location.
     * 
     * @param button corner button
     * @param corner location of the corner where the corner button is placed
     */
    public void addCornerButton(final Component button, final int corner) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Corners 0, 1, 3 and 4 are accepted; 2 and any other value throw.
        switch (corner) {
            case 0:
            case 1:
            case 3:
            case 4:
                if (button == null) {
                    return;
                } else {
                    // Added at index 0 so it is painted over the other children; the getter and
                    // remover take no corner argument.
                    add(button, 0);
                    layout.addCornerButton(button, corner);
                }
                break;
            default:
                throw new IllegalArgumentException("invalid position " + corner);
        }
    }

    /**
     * Retrieves the corner button.
     * 
     * @return <code>JComponent</code> component that is the corner button
     */
    public Component getCornerButton() {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Returns the layout's corner button, which may be null, as removeCornerButton checks.
        return layout.getCornerButton();

    }

    /**
     * Removes the corner button.
     */
    public void removeCornerButton() {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // A missing button ends the call; otherwise it leaves the container before the layout
        // forgets it.
        final Component b = layout.getCornerButton();
        if (b == null) {
            return;
        }
        remove(b);
        layout.removeCornerButton();
    }

    /**
     * Returns whether to fill in the grid space of the grid annotation in a specified location.
     * 
     * @param position position of the grid annotation
     * @return whether to fill in the grid space of the grid annotation
     */
    public boolean isGridAnnotationFilled(final int position) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // The position is passed on without the 1-to-4 check the annotation add and remove methods
        // apply.
        return layout.isGridAnnotationFilled(position);
    }

    /**
     * Sets whether to fill in the grid space of the grid annotation in a specified location.
     * 
     * @param filled whether to fill
     * @param position position of the grid annotation
     */
    public void setGridAnnotationFilled(final boolean filled, final int position) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        // Only stores the setting in the layout; no revalidation is triggered here.
        layout.setGridAnnotationFilled(filled, position);
    }

    /**
     * @return the auto alignment strategy
     */
    @Override
    public int getAutoAlignStartegy() {
        // Returns the value stored by setAutoAlignStrategy, 0 until it is set.
        return this.autoAlignStrategy;
    }

    /**
     * Set the auto alignment strategy.
     * 
     * @param autoAlignStrategy auto alignment strategy
     */
    @Override
    public void setAutoAlignStrategy(final int autoAlignStrategy) {
        this.autoAlignStrategy = autoAlignStrategy;
    }

    /**
     * @return a list of preferred locations used for auto-alignment
     */
    @Override
    public String[] getPreferredLocations() {
        return this.preferredLocations;
    }

    /**
     * Set a list of preferred locations used for auto-alignment.
     * 
     * @param preferredLocations a list of preferred locations
     */
    @Override
    public void setPreferredLocations(final String[] preferredLocations) {
        // Stores the caller's array itself, so later changes to that array are seen through
        // getPreferredLocations.
        this.preferredLocations = preferredLocations;
    }

    /**
     * @return whether or not the horizontal alignment is fractional
     */
    @Override
    public boolean isFractionalHAlignment() {
        // The fractional flags are only stored and returned here, through the alignment interface.
        return this.fracHAlign;
    }

    /**
     * Set whether or not the horizontal alignment is fractional.
     * 
     * @param fracHAlign whether or not the horizontal alignment is fractional
     */
    @Override
    public void setFractionalHAlignment(final boolean fracHAlign) {
        this.fracHAlign = fracHAlign;
    }

    /**
     * @return whether or not the vertical alignment is fractional
     */
    @Override
    public boolean isFractionalVAlignment() {
        return this.fracVAlign;
    }

    /**
     * Set whether or not the vertical alignment is fractional.
     * 
     * @param fracVAlign whether or not the vertical alignment is fractional
     */
    @Override
    public void setFractionalVAlignment(final boolean fracVAlign) {
        this.fracVAlign = fracVAlign;
    }

    /**
     * These compound and OLAP helpers skip verifyLayout, so without a layout they fail with a
     * NullPointerException, and with a different layout with a ClassCastException.
     */
    public boolean isCompoundHeaders() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.isCompoundHeaders();
    }

    /**
     * The row compound header add methods below call into getRowCompoundHeader() and need it to
     * return a header.
     */
    public void createRowCompoundHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.createRowCompoundHeader();
    }

    public void createColumnCompoundHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.createColumnCompoundHeader();
    }

    /**
     * Returns the layout's field directly; it stays null until the layout sets it.
     */
    public CompoundHeader getColumnCompoundHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.columnCompoundHeader;
    }

    public CompoundHeader getRowCompoundHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.rowCompoundHeader;
    }

    /**
     * The OLAP title, level, colour, tree and leaf methods below dereference getRowOLAPHeader()
     * and need it to return a header.
     */
    public void createRowOLAPHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.createRowOLAPHeader();
    }

    public void createColumnOLAPHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.createColumnOLAPHeader();
    }

    /**
     * Returns the layout's columnOLAPHeader field as it is.
     */
    public OLAPHeader getColumnOLAPHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.columnOLAPHeader;
    }

    public OLAPHeader getRowOLAPHeader() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.rowOLAPHeader;
    }

    /**
     * major selects the major or minor part of the row OLAP header; the title goes into that
     * part's slot and becomes a child of this container.
     */
    public void addRowOLAPHeaderTitle(final Component title, final boolean major) {
        if (major) {
            getRowOLAPHeader().getMajor().titleComponent = title;
        } else {
            getRowOLAPHeader().getMinor().titleComponent = title;
        }
        // Replacing a title only overwrites the slot, so an earlier title stays a child until it
        // is removed.
        add(title);
    }

    public void addColumnOLAPHeaderTitle(final Component title, final boolean major) {
        if (major) {
            getColumnOLAPHeader().getMajor().titleComponent = title;
        } else {
            getColumnOLAPHeader().getMinor().titleComponent = title;
        }
        add(title);
    }

    /**
     * Reads headerLevels straight from the major or minor part of the row OLAP header.
     */
    public int getRowOLAPHeaderLevels(final boolean major) {
        if (major) {
            return getRowOLAPHeader().getMajor().headerLevels;
        } else {
            return getRowOLAPHeader().getMinor().headerLevels;
        }
    }

    /**
     * Writes the count directly; no labels are added or removed, unlike setOLAPHeaderTree.
     */
    public void setRowOLAPHeaderLevels(final int levels, final boolean major) {
        if (major) {
            getRowOLAPHeader().getMajor().headerLevels = levels;
        } else {
            getRowOLAPHeader().getMinor().headerLevels = levels;
        }
    }

    public int getColumnOLAPHeaderLevels(final boolean major) {
        if (major) {
            return getColumnOLAPHeader().getMajor().headerLevels;
        } else {
            return getColumnOLAPHeader().getMinor().headerLevels;
        }
    }

    public void setColumnOLAPHeaderLevels(final int levels, final boolean major) {
        if (major) {
            getColumnOLAPHeader().getMajor().headerLevels = levels;
        } else {
            getColumnOLAPHeader().getMinor().headerLevels = levels;
        }
    }

    /**
     * The colour is read from and written to the header object's field; no repaint is requested
     * here.
     */
    public Color getRowOLAPHeaderBackground() {
        return getRowOLAPHeader().backgroundColor;
    }

    public void setRowOLAPHeaderBackground(final Color bc) {
        getRowOLAPHeader().backgroundColor = bc;
    }

    public Color getColumnOLAPHeaderBackground() {
        return getColumnOLAPHeader().backgroundColor;
    }

    public void setColumnOLAPHeaderBackground(final Color bc) {
        getColumnOLAPHeader().backgroundColor = bc;
    }

    /**
     * Routes to setOLAPHeaderTree with the major or minor part, so the label children are swapped
     * along with the tree.
     */
    public void setRowOLAPHeaderTree(final DataTreeGroupNode tree, final boolean major) {
        if (major) {
            setOLAPHeaderTree(getRowOLAPHeader().getMajor(), tree);
        } else {
            setOLAPHeaderTree(getRowOLAPHeader().getMinor(), tree);
        }
    }

    public void setColumnOLAPHeaderTree(final DataTreeGroupNode tree, final boolean major) {
        if (major) {
            setOLAPHeaderTree(getColumnOLAPHeader().getMajor(), tree);
        } else {
            setOLAPHeaderTree(getColumnOLAPHeader().getMinor(), tree);
        }
    }

    /**
     * The level labels of the tree being replaced leave this component and those of the new
     * tree join it.
     */
    private void setOLAPHeaderTree(final OLAPHeader.TreeHeader header, final DataTreeGroupNode tree) {
        // The old labels are counted before setTree and the new ones after it: replacing a 3-level
        // tree by a 2-level one removes 3 labels and adds 2.
        for (int k = 0; k < header.getLevels(); k++) {
            remove(header.getLabel(k));
        }
        // setTree runs between the two loops, so getLevels and getLabel answer for the old tree
        // above and for the new tree below.
        header.setTree(tree);
        for (int k = 0; k < header.getLevels(); k++) {
            add(header.getLabel(k));
        }
    }

    /**
     * The array is stored as given; nothing is added to or removed from the container.
     */
    public void setRowOLAPHeaderLeafs(final DefaultMutableTreeNode[] leafs, final boolean major) {
        if (major) {
            getRowOLAPHeader().getMajor().headerLeafs = leafs;
        } else {
            getRowOLAPHeader().getMinor().headerLeafs = leafs;
        }
    }

    public void setColumnOLAPHeaderLeafs(final DefaultMutableTreeNode[] leafs, final boolean major) {
        if (major) {
            getColumnOLAPHeader().getMajor().headerLeafs = leafs;
        } else {
            getColumnOLAPHeader().getMinor().headerLeafs = leafs;
        }
    }

    /**
     * Label positions are stored in the layout; these calls only pass values through.
     */
    public int getRowHeaderLabelPosition() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getRowHeaderLabelPosition();
    }

    public void setRowHeaderLabelPosition(final int position) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setRowHeaderLabelPosition(position);
    }

    public int getColumnHeaderLabelPosition() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getColumnHeaderLabelPosition();
    }

    public void setColumnHeaderLabelPosition(final int position) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setColumnHeaderLabelPosition(position);
    }

    /**
     * level picks the compound header level; the component becomes that level's label and a child
     * of this container.
     */
    public void addColumnCompoundHeaderLabel(final int level, final Component c) {
        getColumnCompoundHeader().getHeader(level).setLabel(c);
        add(c);
    }

    public void addColumn2CompoundHeaderLabel(final int level, final Component c) {
        getColumnCompoundHeader().getHeader(level).setLabel2(c);
        add(c);
    }

    public void addRowCompoundHeaderLabel(final int level, final Component c) {
        getRowCompoundHeader().getHeader(level).setLabel(c);
        add(c);
    }

    public void addRow2CompoundHeaderLabel(final int level, final Component c) {
        getRowCompoundHeader().getHeader(level).setLabel2(c);
        add(c);
    }

    /**
     * Each call hands one component to the level through addHeader and adds it as a child; labels
     * instead go through setLabel.
     */
    public void addColumnCompoundHeader(final int level, final Component c) {
        getColumnCompoundHeader().getHeader(level).addHeader(c);
        add(c);
    }

    public void addColumn2CompoundHeader(final int level, final Component c) {
        getColumnCompoundHeader().getHeader(level).addHeader2(c);
        add(c);
    }

    public void addRowCompoundHeader(final int level, final Component c) {
        getRowCompoundHeader().getHeader(level).addHeader(c);
        add(c);
    }

    public void addRow2CompoundHeader(final int level, final Component c) {
        getRowCompoundHeader().getHeader(level).addHeader2(c);
        add(c);
    }

    /**
     * Writes the layout field directly and adds c as a child; an earlier label is replaced in the
     * field only and remains a child.
     */
    public void addColumnHeaderLabel(final Component c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.columnHeaderLabel = c;
        add(c);
    }

    public void addColumn2HeaderLabel(final Component c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.column2HeaderLabel = c;
        add(c);
    }

    public void addRowHeaderLabel(final Component c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.rowHeaderLabel = c;
        add(c);
    }

    public void addRow2HeaderLabel(final Component c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.row2HeaderLabel = c;
        add(c);
    }

    /**
     * The axis label positions are passed straight through to the layout.
     */
    public void setColumnAxisLabelPosition(final int position) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setColumnAxisLabelPosition(position);
    }

    public int getColumnAxisLabelPosition() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getColumnAxisLabelPosition();
    }

    public void setColumn2AxisLabelPosition(final int position) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setColumn2AxisLabelPosition(position);
    }

    public int getColumn2AxisLabelPosition() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getColumn2AxisLabelPosition();
    }

    public void setRowAxisLabelPosition(final int position) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setRowAxisLabelPosition(position);
    }

    public int getRowAxisLabelPosition() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getRowAxisLabelPosition();
    }

    public void setRow2AxisLabelPosition(final int position) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setRow2AxisLabelPosition(position);
    }

    public int getRow2AxisLabelPosition() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getRow2AxisLabelPosition();
    }

    /**
     * Row axis labels are an array, while each column axis label is a single component.
     */
    public Component[] getRowAxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.rowAxisLabel;
    }

    public Component[] getRow2AxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.row2AxisLabel;
    }

    public Component getColumnAxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.columnAxisLabel;
    }

    public Component getColumn2AxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.column2AxisLabel;
    }

    /**
     * Every element becomes a child, and the array itself is kept by the layout.
     */
    public void addRowAxisLabel(final Component[] c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.rowAxisLabel = c;
        for (int i = 0; i < c.length; i++) {
            add(c[i]);
        }
    }

    /**
     * A null array returns early; otherwise every element leaves the container.
     */
    public void removeRowAxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        final Component[] c = layout.rowAxisLabel;
        if (c == null) {
            return;
        }
        for (int i = 0; i < c.length; i++) {
            remove(c[i]);
        }
        // Clearing the field makes a second call return early.
        layout.rowAxisLabel = null;
    }

    public void addRow2AxisLabel(final Component[] c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.row2AxisLabel = c;
        for (int i = 0; i < c.length; i++) {
            add(c[i]);
        }
    }

    public void removeRow2AxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        final Component[] c = layout.row2AxisLabel;
        if (c == null) {
            return;
        }
        for (int i = 0; i < c.length; i++) {
            remove(c[i]);
        }
        layout.row2AxisLabel = null;
    }

    /**
     * Stores the label in the layout field and adds it as a child; removeColumnAxisLabel undoes
     * both.
     */
    public void addColumnAxisLabel(final Component c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.columnAxisLabel = c;
        add(c);
    }

    /**
     * Does nothing when no label is set; otherwise the label leaves the container and the field is
     * cleared.
     */
    public void removeColumnAxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if (layout.columnAxisLabel != null) {
            remove(layout.columnAxisLabel);
            layout.columnAxisLabel = null;
        }
    }

    public void addColumn2AxisLabel(final Component c) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.column2AxisLabel = c;
        add(c);
    }

    public void removeColumn2AxisLabel() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if (layout.column2AxisLabel != null) {
            remove(layout.column2AxisLabel);
            layout.column2AxisLabel = null;
        }
    }

    /**
     * The spacing lives in the layout; these calls only pass the value through.
     */
    public int getGlobalLegendSpacing() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getGlobalLegendSpacing();
    }

    public void setGlobalLegendSpacing(final int globalLegendSpacing) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setGlobalLegendSpacing(globalLegendSpacing);
    }

    /**
     * Sets whether this component paints its background; the Swing opaque property itself stays false.
     * 
     * @param o a boolean indicating whether this component is opaque or not.
     */
    @Override
    public void setOpaque(final boolean o) {
        opaque = o;
        // Keeping Swing's opaque property false lets the parent show through wherever this
        // component paints nothing, such as the OuterPadBorder insets left unfilled by
        // paintComponent.
        super.setOpaque(false);
    }

    /**
     * The percentage is passed to the layout without a range check.
     */
    public void setColumnAxisHeightPercentage(final double percentage) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setColumnAxisHeightPercentage(percentage);
    }

    public double getColumnAxisHeightPercentage() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getColumnAxisHeightPercentage();
    }

    public void setRowAxisWidthPercentage(final double percentage) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setRowAxisWidthPercentage(percentage);
    }

    public double getRowAxisWidthPercentage() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getRowAxisWidthPercentage();
    }

    public void setRow2AxisWidthPercentage(final double percentage) {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        layout.setRow2AxisWidthPercentage(percentage);
    }

    public double getRow2AxisWidthPercentage() {
        final TrellisLayout layout = (TrellisLayout) getLayout();
        return layout.getRow2AxisWidthPercentage();
    }

    /**
     * Index and null checks follow the same pattern as the scroll bar add methods.
     */
    public void addColumnGridLabel(final int col, final Component gridLabel, final boolean primary) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((col < 0) || (col >= layout.getGridColumns())) {
            throw new IllegalArgumentException("invalid column " + col);
        } else if (gridLabel == null) {
            return;
        } else {
            // Added at child index 0, like the scroll bars and corner button, so the label is
            // painted above other children.
            add(gridLabel, 0);
            layout.addColumnGridLabel(col, gridLabel, primary);
        }
    }

    /**
     * Row counterpart of addColumnGridLabel; primary picks one of the row's two grid label slots.
     */
    public void addRowGridLabel(final int row, final Component gridLabel, final boolean primary) {
        verifyLayout();
        final TrellisLayout layout = (TrellisLayout) getLayout();
        if ((row < 0) || (row >= layout.getGridRows())) {
            throw new IllegalArgumentException("invalid row " + row);
        } else if (gridLabel == null) {
            return;
        } else {
            add(gridLabel, 0);
            layout.addRowGridLabel(row, gridLabel, primary);
        }
    }
}
