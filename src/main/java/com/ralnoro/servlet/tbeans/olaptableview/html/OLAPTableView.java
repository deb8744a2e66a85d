package com.ralnoro.servlet.tbeans.olaptableview.html;

import com.ralnoro.servlet.tbeans.BaseTransformation2;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * An OLAP table in a page: the cross table of its data set, one header row a level of the column
 * headers (the row dimensions' names in the corner), then a row a row tuple. It writes inside its
 * container div ({@code <id>_otv}), which a partial refresh fills again.
 */
public class OLAPTableView extends BaseTransformation2 {
	private OLAPDataSetInterface model;

	public OLAPTableView(String id, OLAPDataSetInterface model) {
		setId(id);
		setContainerId(id + "_otv");
		this.model = model;
	}

	public OLAPDataSetInterface getModel() {
		return model;
	}

	public void setModel(OLAPDataSetInterface model) {
		this.model = model;
	}

	private static String text(Object o) {
		return Strings.replace(String.valueOf(o), new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"});
	}

	@Override
	public void writePartialRefresh(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response,
			PrintWriter out) throws IOException {
		setRequest(request);
		setResponse(response);
		writeTable(out);
	}

	public void writeTable(PrintWriter out) {
		List<String[]> columns = model.getColumnHeaders();
		List<String[]> rows = model.getRowHeaders();
		List<String> rowDimensions = model.getRowDimensions();
		int levels = columns.isEmpty() ? 0 : columns.get(0).length;
		out.println("<table id=\"" + getId() + "\" class=\"olapTableView\">");
		for (int level = 0; level < levels; level++) {
			out.print("<tr>");
			for (String dimension : rowDimensions)
				out.print(level == levels - 1 ? "<th>" + text(dimension) + "</th>" : "<th></th>");
			for (String[] column : columns)
				out.print("<th>" + text(column[level]) + "</th>");
			out.println("</tr>");
		}
		for (int r = 0; r < rows.size(); r++) {
			out.print("<tr>");
			for (String value : rows.get(r))
				out.print("<th>" + text(value) + "</th>");
			for (int c = 0; c < columns.size(); c++)
				out.print("<td>" + text(model.getCell(r, c)) + "</td>");
			out.println("</tr>");
		}
		out.println("</table>");
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.println("<div id=\"" + getContainerId() + "\">");
		writeTable(out);
		out.println("</div>");
	}
}
