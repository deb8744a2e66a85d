package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation2;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A tree view that its page refreshes by AJAX: it writes its tree inside a container div.
 */
public class AjaxTreeView extends BaseTransformation2 {
	private final TreeView treeView;

	public AjaxTreeView(TreeView treeView) {
		this.treeView = treeView;
		setId(treeView.getId() + "_ajax");
		setContainerId(treeView.getId() + "_div");
	}

	public TreeView getTreeView() {
		return treeView;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		treeView.setRequest(getRequest());
		treeView.setResponse(getResponse());
		out.print("<div id=\"" + getContainerId() + "\">");
		treeView.write(out);
		out.println("</div>");
	}
}
