package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.servlet.tbeans.form.html.TextEntry;

/**
 * What edits a cell's value in the page: a text field named after the cell, holding its value.
 */
public class TableCellContentsEditor extends TextEntry {
}
