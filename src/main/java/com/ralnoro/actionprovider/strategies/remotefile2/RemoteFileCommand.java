/*
 * Holds one operation code, fixed at construction, plus values set through the setters before a
 * run. getCommandStatus decides enablement from the filter's own model, row and location
 * attributes, while execute uses only the fields. Both resolve the file model and row node through
 * RemoteFileActionUtil, and both stop early when the model resolves to null: execute does nothing
 * and the status is 16. Selector-wide operations act on the model alone; the others need the row's
 * node.
 */
package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.swing.models.remotefileselector2.BaseRemoteFileModelInterface;
import com.ralnoro.swing.models.remotefileselector2.RemoteFileMetadataInterface;

/**
 * Carries out a file selector's action on its model: on the file of the row (select, open
 * folder, cut, copy, rename to newName, delete), or on the selector (paste, up one level, open
 * the folder at location, search for searchText, show the search results again).
 */
public class RemoteFileCommand extends BaseCommand implements CommandStatusInterface {
	/**
	 * Operation codes passed to the constructor; each BaseDataCellStrategy subclass picks one
	 * through getOperation.
	 */
	public static final int SELECT = 0;
	public static final int OPEN_FOLDER = 1;
	public static final int CUT = 2;
	public static final int COPY = 3;
	public static final int RENAME = 4;
	public static final int DELETE = 5;
	public static final int PASTE = 6;
	public static final int UP_ONE_LEVEL = 7;
	public static final int OPEN_LOCATION = 8;
	public static final int SEARCH = 9;
	public static final int DISPLAY_SEARCH_RESULTS = 10;

	private final int operation;
	private Object model;
	private Object row;
	private String location;
	private String newName;
	private String searchText;

	public RemoteFileCommand(int operation) {
		this.operation = operation;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public void setRow(Integer row) {
		this.row = row;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/** @return 0 when the operation can be done for the filter's place, else 16. */
	public int getCommandStatus(ActionSupportFilter filter) {
		BaseRemoteFileModelInterface files = RemoteFileActionUtil.getFileModel(filter.getAttribute("model"));
		if (files == null)
			return 16;
		// Resolved before the switch though only the row cases read it, and those treat a null
		// node as disabled.
		RemoteFileMetadataInterface node = RemoteFileActionUtil.getNode(filter.getAttribute("model"), filter.getAttribute("row"));
		boolean possible;
		switch (operation) {
		case OPEN_FOLDER:
			possible = node != null && node.isFolder();
			break;
		case SELECT:
		case CUT:
		case COPY:
		case RENAME:
		case DELETE:
			possible = node != null;
			break;
		case PASTE:
			possible = files.canPaste();
			break;
		case UP_ONE_LEVEL:
			// Only the root path "/" disables this; any other current location, null included,
			// enables it.
			possible = !"/".equals(files.getCurrentLocation());
			break;
		case OPEN_LOCATION:
			possible = filter.getAttribute("location") != null;
			break;
		case DISPLAY_SEARCH_RESULTS:
			possible = files.hasSearchResults();
			break;
		default:
			// SEARCH has no case of its own, so it lands here and is enabled whenever a model
			// exists.
			possible = true;
		}
		return possible ? STATUS_ENABLED : 16;
	}

	public void execute(Object element) {
		// Reads the model and row fields, not the filter, so setModel and setRow must be called
		// before execute for anything to happen.
		BaseRemoteFileModelInterface files = RemoteFileActionUtil.getFileModel(model);
		if (files == null)
			return;
		RemoteFileMetadataInterface node = RemoteFileActionUtil.getNode(model, row);
		switch (operation) {
		case PASTE:
			files.paste();
			return;
		case UP_ONE_LEVEL:
			files.upOneLevel();
			return;
		case OPEN_LOCATION:
			if (location != null)
				files.openFolder(location);
			return;
		case SEARCH:
			files.search(searchText);
			return;
		case DISPLAY_SEARCH_RESULTS:
			files.showSearchResults();
			return;
		default:
		}
		// Row operations stop here when the row resolves to no node.
		if (node == null)
			return;
		// OPEN_FOLDER on a non-folder node does nothing, and an unknown code matches no branch and
		// changes nothing.
		if (operation == SELECT)
			files.setSelectedNode(node);
		else if (operation == OPEN_FOLDER && node.isFolder())
			files.openFolder(node.getLocation());
		else if (operation == CUT)
			files.cut(node);
		else if (operation == COPY)
			files.copy(node);
		else if (operation == RENAME)
			files.rename(node, newName);
		else if (operation == DELETE)
			files.delete(node);
	}
}
