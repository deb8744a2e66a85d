package com.ralnoro.servlet.tbeans.tableview.ajax;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * The answer to an AJAX request: a list of items, each some markup with named values (such as
 * type="cell" or containerId="t1_div"), sent as XML:
 * {@code <packet><item type="cell"><![CDATA[<td>..</td>]]></item></packet>}.
 */
public class AJAXPacket {
	private static class Item {
		final String content;
		final Map<String, String> values = new LinkedHashMap<>();

		Item(String content) {
			this.content = content;
		}
	}

	private final List<Item> items = new ArrayList<>();

	/** Adds an item with its markup and a first value. */
	public AJAXPacket add(String content, String name, String value) {
		Item item = new Item(content);
		item.values.put(name, value);
		items.add(item);
		return this;
	}

	/** Sets a value on the last item added. */
	public void set(String name, String value) {
		if (items.isEmpty())
			items.add(new Item(""));
		items.get(items.size() - 1).values.put(name, value);
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder("<packet>");
		for (Item item : items) {
			sb.append("<item");
			for (Map.Entry<String, String> value : item.values.entrySet()) {
				if (value.getValue() != null)
					sb.append(' ').append(value.getKey()).append("=\"").append(escape(value.getValue())).append('"');
			}
			// "]]>" in the markup ends one CDATA section and starts the next.
			String content = item.content == null ? "" : item.content.replace("]]>", "]]]]><![CDATA[>");
			sb.append("><![CDATA[").append(content).append("]]></item>");
		}
		return sb.append("</packet>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void send(HttpServletResponse response) throws IOException {
		response.setContentType("text/xml");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		PrintWriter out = response.getWriter();
		out.print(toXML());
		out.flush();
	}
}
