package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.tableview.AbstractBaseTableView;

import java.io.PrintWriter;

/**
 * Writes the start of a table view's cells.
 */
public class ResizingUtil {
	private ResizingUtil() {
	}

	/** Writes the td start tag with the renderer's style and custom attributes. */
	public static void writeBeginCell(PrintWriter out, AbstractBaseTableView tableview, DefaultTableCellRenderer renderer) {
		StringBuffer sb = new StringBuffer("<td");
		if (renderer.getStyleInfo() != null)
			renderer.getStyleInfo().write(sb, tableview);
		if (renderer.getCustomAttributes() != null)
			sb.append(' ').append(renderer.getCustomAttributes());
		out.print(sb.append('>'));
	}
}
