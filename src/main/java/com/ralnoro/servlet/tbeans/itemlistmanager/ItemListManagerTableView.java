package com.ralnoro.servlet.tbeans.itemlistmanager;

import com.ralnoro.servlet.tbeans.tableview.html.TableView;

import javax.swing.table.TableModel;

/**
 * The table of an item list manager.
 */
public class ItemListManagerTableView extends TableView {
	public ItemListManagerTableView(String id, TableModel model) {
		super(id, model);
	}
}
