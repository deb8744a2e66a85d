/*
 * Writes the list manager's table alone, with no buttons or template, after passing on this
 * component's request and response.
 */
package com.ralnoro.servlet.tbeans.itemlistmanager;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A list of items shown as a table.
 */
public class TableItemListManager extends AbstractItemListManager {
	private static final long serialVersionUID = 1L;

	@Override
	public void write(PrintWriter out) throws IOException {
		// A hidden manager writes nothing, not even its table.
		if (!isVisible())
			return;
		table.setRequest(getRequest());
		table.setResponse(getResponse());
		table.write(out);
	}
}
