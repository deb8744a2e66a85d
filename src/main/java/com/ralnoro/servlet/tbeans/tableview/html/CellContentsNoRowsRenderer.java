package com.ralnoro.servlet.tbeans.tableview.html;

/**
 * What a table view shows in place of its rows when it has none: a text, none when it is null.
 */
public class CellContentsNoRowsRenderer {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
