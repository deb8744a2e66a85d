package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A tree in a page: nested lists of its nodes, each item with the id {@code <tree id>_<node name>};
 * the children of a collapsed node are not written.
 */
public class TreeView extends BaseTransformation {
	private TreeNodeInterface root;

	public TreeView(String id, TreeNodeInterface root) {
		setId(id);
		this.root = root;
	}

	public TreeNodeInterface getRoot() {
		return root;
	}

	public void setRoot(TreeNodeInterface root) {
		this.root = root;
	}

	/** @return the node named id in the subtree of node, depth first; null when there is none. */
	public static TreeNodeInterface findNode(String id, TreeNodeInterface node) {
		if (node == null || id == null)
			return null;
		if (id.equals(node.getName()))
			return node;
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNodeInterface found = findNode(id, (TreeNodeInterface) node.getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.print("<ul id=\"" + getId() + "\" class=\"treeView\">");
		if (root != null)
			writeNode(out, root);
		out.println("</ul>");
	}

	private void writeNode(PrintWriter out, TreeNodeInterface node) {
		out.print("<li id=\"" + getId() + "_" + node.getName() + "\">");
		out.print(Strings.replace(node.getText(), new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"}));
		if (node.isExpanded() && node.getChildCount() > 0) {
			out.print("<ul>");
			for (int i = 0; i < node.getChildCount(); i++)
				writeNode(out, (TreeNodeInterface) node.getChildAt(i));
			out.print("</ul>");
		}
		out.print("</li>");
	}
}
