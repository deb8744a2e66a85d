package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.tableview.TableCellContentsRenderer;

/**
 * Writes a cell's contents as a label of its text.
 */
public class CellContentsLabelRenderer extends TableCellContentsRenderer {
}
