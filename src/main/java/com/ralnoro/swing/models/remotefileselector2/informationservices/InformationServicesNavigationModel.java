/*
 * Keeps an in-memory tree of metadata folders and files, built by addFolder and addFile, and shows
 * one list of it as a two-column table. The field current marks the folder shown. refresh rebuilds
 * rows from current's children or from the last search's matches, drops what shown rejects, and
 * fires a full data change; every call that changes the tree, the view or the filters ends in it.
 * The clipboard holds a node until paste, which moves it after cut or attaches a deep copy after
 * copy.
 */
package com.ralnoro.swing.models.remotefileselector2.informationservices;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.swing.models.remotefileselector2.BaseRemoteFileModelInterface;
import com.ralnoro.swing.models.remotefileselector2.RemoteFileMetadataInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The folders and files of the metadata server that a file selector browses, kept in memory as
 * a tree: the rows are the current folder's folders and files (columns Name and Type), or the
 * result of a search. Files whose types are not among the filter values, and folders named
 * "System" unless system folders are included, are not shown.
 */
public class InformationServicesNavigationModel extends AbstractTableModel implements BaseRemoteFileModelInterface {
	private static final long serialVersionUID = 1L;

	private final ServerInterface server;
	/**
	 * Its empty name and null parent make its location "/". It is no node's child, so it never
	 * appears as a row.
	 */
	private final InformationServicesFileMetadata root = new InformationServicesFileMetadata("", null, true);
	private InformationServicesFileMetadata current = root;
	/**
	 * These are the visible rows after filtering. getValueAt and getNodeAt index this list, not
	 * the tree.
	 */
	private List<InformationServicesFileMetadata> rows = new ArrayList<>();
	/**
	 * This is null until the first search. It is kept after leaving the search view so that
	 * showSearchResults can show it again.
	 */
	private List<InformationServicesFileMetadata> searchResults;
	private boolean showingSearch;
	private InformationServicesFileMetadata clipboard;
	private boolean clipboardCut;
	private RemoteFileMetadataInterface selected;
	private List filterValues;
	private boolean includeSystemFolders;

	public InformationServicesNavigationModel(ServerInterface server) {
		this.server = server;
	}

	public ServerInterface getServer() {
		return server;
	}

	/** Adds a folder at the location, with the folders above it that are missing. */
	public RemoteFileMetadataInterface addFolder(String location) {
		InformationServicesFileMetadata folder = root;
		// Empty segments from leading, doubled or trailing slashes are skipped, so "/A//B/" walks
		// A then B, and an empty location returns the root.
		for (String name : location.split("/")) {
			if (name.isEmpty())
				continue;
			// find matches only folders, so a file with the same name does not stop a folder being
			// added.
			InformationServicesFileMetadata child = find(folder, name);
			if (child == null)
				child = attach(folder, new InformationServicesFileMetadata(name, null, true));
			folder = child;
		}
		refresh();
		return folder;
	}

	/** Adds a file given by its location ("/Shared Data/Sales(Report)"). */
	public RemoteFileMetadataInterface addFile(String location) {
		PathUrl url = new PathUrl(location);
		String path = url.getPath();
		int slash = path.lastIndexOf('/');
		// When the last slash is at index 0, or absent (-1 raised to 0 by Math.max), the folder
		// location is empty and the root is used.
		InformationServicesFileMetadata folder = (InformationServicesFileMetadata) addFolder(path.substring(0, Math.max(slash, 0)));
		// No existing file is checked for, so adding one location twice gives two rows.
		InformationServicesFileMetadata file = attach(folder, new InformationServicesFileMetadata(path.substring(slash + 1), url.getType(), false));
		refresh();
		return file;
	}

	private static InformationServicesFileMetadata attach(InformationServicesFileMetadata folder, InformationServicesFileMetadata node) {
		node.parent = folder;
		folder.children.add(node);
		return node;
	}

	private static InformationServicesFileMetadata find(InformationServicesFileMetadata folder, String name) {
		for (InformationServicesFileMetadata child : folder.children) {
			if (child.isFolder() && child.getName().equals(name))
				return child;
		}
		return null;
	}

	private static boolean within(InformationServicesFileMetadata node, InformationServicesFileMetadata ancestor) {
		// The walk starts at the node itself, so a node counts as within itself.
		for (InformationServicesFileMetadata n = node; n != null; n = n.parent) {
			if (n == ancestor)
				return true;
		}
		return false;
	}

	private InformationServicesFileMetadata findFolder(String location) {
		InformationServicesFileMetadata folder = root;
		for (String name : location.split("/")) {
			if (name.isEmpty())
				continue;
			folder = find(folder, name);
			// Any missing segment makes the whole location unknown, and the caller then changes
			// nothing.
			if (folder == null || !folder.isFolder())
				return null;
		}
		return folder;
	}

	private boolean shown(InformationServicesFileMetadata node) {
		if (node.isFolder())
			return includeSystemFolders || !node.getName().equals("System");
		// With a null filter every file is shown. Otherwise the file's type must be contained in
		// the list.
		return filterValues == null || filterValues.contains(node.getType());
	}

	private void refresh() {
		List<InformationServicesFileMetadata> nodes = new ArrayList<>();
		// Search matches pass the same filter. A match lying below a hidden System folder is still
		// shown, because only the node itself is checked.
		for (InformationServicesFileMetadata node : showingSearch ? searchResults : current.children) {
			if (shown(node))
				nodes.add(node);
		}
		rows = nodes;
		// Views re-read every row, so row indexes taken before this call are stale afterwards.
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Name" : "Type";
	}

	public Object getValueAt(int row, int column) {
		InformationServicesFileMetadata node = rows.get(row);
		return column == 0 ? node.getName() : (node.isFolder() ? "Folder" : node.getType());
	}

	public RemoteFileMetadataInterface getNodeAt(int row) {
		// An out-of-range row gives null rather than an exception.
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public String getCurrentLocation() {
		return current.getLocation();
	}

	public void openFolder(String location) {
		InformationServicesFileMetadata folder = findFolder(location);
		if (folder != null) {
			current = folder;
			showingSearch = false;
			refresh();
		}
	}

	public void upOneLevel() {
		// At the root current stays put, but the search view is still left.
		if (current.getParent() != null)
			current = current.getParent();
		showingSearch = false;
		refresh();
	}

	public void copy(RemoteFileMetadataInterface node) {
		clipboard = (InformationServicesFileMetadata) node;
		clipboardCut = false;
	}

	public void cut(RemoteFileMetadataInterface node) {
		clipboard = (InformationServicesFileMetadata) node;
		clipboardCut = true;
	}

	public boolean canPaste() {
		// Paste is refused while search results are shown, even though current is still set.
		return clipboard != null && !showingSearch;
	}

	public void paste() {
		if (!canPaste())
			return;
		// A folder is not moved or copied into itself or below itself.
		for (InformationServicesFileMetadata folder = current; folder != null; folder = folder.getParent()) {
			if (folder == clipboard)
				return;
		}
		if (clipboardCut) {
			// The node is detached before attach resets its parent, so it sits in only one
			// children list.
			clipboard.parent.children.remove(clipboard);
			attach(current, clipboard);
			// A cut pastes once. A copy stays on the clipboard and gives a fresh deep copy on each
			// paste.
			clipboard = null;
		} else {
			attach(current, clipboard.copyTree());
		}
		refresh();
	}

	public void rename(RemoteFileMetadataInterface node, String name) {
		// Blank names and names holding a slash are ignored, since locations are split on slashes.
		// Other names are trimmed.
		if (name != null && !name.trim().isEmpty() && !name.contains("/")) {
			((InformationServicesFileMetadata) node).setName(name.trim());
			refresh();
		}
	}

	public void delete(RemoteFileMetadataInterface node) {
		InformationServicesFileMetadata file = (InformationServicesFileMetadata) node;
		if (file.parent != null) {
			// The whole subtree leaves the tree, and any search matches inside it are dropped by
			// within.
			file.parent.children.remove(file);
			if (searchResults != null)
				searchResults.removeIf(n -> within(n, file));
			refresh();
		}
	}

	public void search(String text) {
		searchResults = new ArrayList<>();
		// Matching is a case-ignoring substring test, so null or empty text matches every node
		// below current.
		collect(current, text == null ? "" : text.toLowerCase(), searchResults);
		showingSearch = true;
		refresh();
	}

	private static void collect(InformationServicesFileMetadata folder, String text, List<InformationServicesFileMetadata> found) {
		for (InformationServicesFileMetadata child : folder.children) {
			// Files and folders both match, and the search descends into every folder whether it
			// matched or not.
			if (child.getName().toLowerCase().contains(text))
				found.add(child);
			if (child.isFolder())
				collect(child, text, found);
		}
	}

	public void showSearchResults() {
		if (searchResults != null) {
			showingSearch = true;
			refresh();
		}
	}

	public boolean hasSearchResults() {
		return searchResults != null;
	}

	public RemoteFileMetadataInterface getSelectedNode() {
		return selected;
	}

	public void setSelectedNode(RemoteFileMetadataInterface node) {
		this.selected = node;
	}

	/** Shows only the files of these types; null shows all. */
	public void setFilterValues(List filterValues) {
		// The list is kept by reference, so later changes to it take effect at the next refresh.
		this.filterValues = filterValues;
		refresh();
	}

	public void setIncludeSystemFolders(boolean includeSystemFolders) {
		this.includeSystemFolders = includeSystemFolders;
		refresh();
	}

	/** Marks the rows as out of date: they are read again from the tree at once. */
	public void setRefreshNeeded(boolean refreshNeeded) {
		// Passing false does nothing.
		if (refreshNeeded)
			refresh();
	}
}
