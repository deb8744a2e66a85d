package com.ralnoro.servlet.tbeans.remotefileselector2.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.actionprovider.StrategyActionSupport;
import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;
import com.ralnoro.actionprovider.strategies.remotefile2.HttpRemoteFileActionStrategyFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.tableview.TableViewActionSupportFilter;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.models.remotefileselector2.RemoteFileMetadataInterface;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel;
import com.ralnoro.util.Strings;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;

/**
 * Browses the folders of the metadata server: the current location, a link up one level, and a
 * table of the current folder's folders and files (RFS_FILE_DETAILVIEW) whose names link to the
 * data cell actions of the action provider (a folder opens, a file is selected), laid out by the
 * template Remote_File_Selector (with the search field RFS_SEARCH) unless another is set.
 */
public class InformationServicesSelector extends BaseCompositeTransformation {
	private static final long serialVersionUID = 1L;

	/** The action support type of the selector's actions. */
	public static final String SUPPORT = "REMOTE_FILE_SELECTOR2_COMPOSITE_SUPPORT";

	private InformationServicesNavigationModel model;
	/** The rows of the model as the table shows them, which the actions' row attribute counts. */
	private SortableTableModelAdapter rows;
	private final FileTable fileTable;
	private boolean partialRefreshActionsEnabled;

	/** The table of the current folder: the names link to the folder's and files' actions. */
	private class FileTable extends TableView {
		FileTable() {
			super("rfs_table", rows);
		}

		@Override
		public void writeCell(PrintWriter out, int row, int column, boolean header, boolean selected, boolean editing, Object style)
				throws IOException {
			RemoteFileMetadataInterface node = RemoteFileActionUtil.getNode(rows, Integer.valueOf(row - 1));
			String url = column == 1 && node != null ? actionURL(node.isFolder() ? "OPEN_FOLDER_ACTION" : "SELECT_FILE_ACTION", row - 1) : null;
			if (url == null) {
				super.writeCell(out, row, column, header, selected, editing, style);
				return;
			}
			out.print("<td><a href=\"" + escape(url) + "\">" + escape(node.getName()) + "</a></td>");
		}

		private String actionURL(String actionType, int row) {
			HttpActionProvider ap = getActionProvider();
			if (ap == null)
				return null;
			TableViewActionSupportFilter filter = new TableViewActionSupportFilter(SUPPORT, "DATA_CELL_AREA", this);
			try {
				filter.setAttribute("model", rows);
				filter.setModelRow(row);
			} catch (AttributeSetException e) {
				return null;
			}
			ActionList actions = ap.getActions(filter);
			if (actions == null)
				return null;
			for (Object action : actions) {
				if (action instanceof HttpAction && actionType.equals(((HttpAction) action).getActionType()) && ((HttpAction) action).isEnabled())
					return (String) ((HttpAction) action).getValue("URL");
			}
			return null;
		}
	}

	/**
	 * @param server the metadata server whose folders and public objects are shown; null shows an
	 *               empty tree
	 */
	public InformationServicesSelector(ServerInterface server, Object folder, Object filter) {
		model = new InformationServicesNavigationModel(server);
		rows = new SortableTableModelAdapter(model);
		if (server != null)
			load(server);
		setTemplateKey("Remote_File_Selector");
		TextEntry search = new TextEntry();
		setComponent("RFS_SEARCH", search);
		fileTable = new FileTable();
		setComponent("RFS_FILE_DETAILVIEW", fileTable);
	}

	/** Reads the server's folders and public objects into the model. */
	private void load(ServerInterface server) {
		try {
			for (MetadataInterface object : server.search(new Filter())) {
				String path = object.getPathUrl().getPath();
				if (object instanceof FolderInterface)
					model.addFolder(path);
				else if (object.getTypeDescriptor() != null && object.getTypeDescriptor().getType() != null)
					model.addFile(path + "(" + object.getTypeDescriptor().getType() + ")");
			}
		} catch (ServiceException | RemoteException e) {
			LoggerRepository2.getLogger(InformationServicesSelector.class.getName(), null).error(e.getMessage(), e);
		}
	}

	public InformationServicesNavigationModel getModel() {
		return model;
	}

	public void setModel(InformationServicesNavigationModel model) {
		if (model == this.model)
			return;
		this.model = model;
		rows = new SortableTableModelAdapter(model);
		fileTable.setModel(rows);
	}

	public boolean isPartialRefreshActionsEnabled() {
		return partialRefreshActionsEnabled;
	}

	/** Sets whether the actions refresh the selector in the page rather than load the page again. */
	public void setPartialRefreshActionsEnabled(boolean partialRefreshActionsEnabled) {
		this.partialRefreshActionsEnabled = partialRefreshActionsEnabled;
	}

	@Override
	public void setId(String id) {
		super.setId(id);
		if (fileTable != null)
			fileTable.setId(id + "_table");
	}

	/** Sets the provider, giving it the selector's actions when it has none of its own. */
	@Override
	public void setActionProvider(HttpActionProvider ap) {
		super.setActionProvider(ap);
		if (fileTable != null)
			fileTable.setActionProvider(ap);
		if (ap != null && ap.getActionSupport(SUPPORT) == null) {
			StrategyActionSupport support = new StrategyActionSupport();
			for (String actionType : new String[] {"OPEN_FOLDER_ACTION", "SELECT_FILE_ACTION"})
				support.addStrategy("DATA_CELL_AREA", HttpRemoteFileActionStrategyFactory.getActionStrategy("DATA_CELL_AREA", actionType, true));
			support.addStrategy("TOOLBAR_AREA", HttpRemoteFileActionStrategyFactory.getActionStrategy("TOOLBAR_AREA", "UP_ONE_LEVEL_ACTION", true));
			ap.setActionSupport(SUPPORT, support);
		}
	}

	/** @return the URL of the up-one-level action, or null when the folder is the root. */
	private String upOneLevelURL() {
		if (getActionProvider() == null)
			return null;
		ActionSupportFilter filter = new ActionSupportFilter(SUPPORT, "TOOLBAR_AREA", this);
		try {
			filter.setAttribute("model", rows);
		} catch (AttributeSetException e) {
			return null;
		}
		ActionList actions = getActionProvider().getActions(filter);
		if (actions == null)
			return null;
		for (Object action : actions) {
			if (action instanceof HttpAction && ((HttpAction) action).isEnabled())
				return (String) ((HttpAction) action).getValue("URL");
		}
		return null;
	}

	private static String escape(String s) {
		return Strings.replace(s == null ? "" : s, new char[] {'"', '<', '>', '&'}, new String[] {"&quot;", "&lt;", "&gt;", "&amp;"});
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		if (getActionProvider() != null) {
			getActionProvider().flushViewerCommands(this);
			getActionProvider().flushViewerCommands(fileTable);
		}
		String up = upOneLevelURL();
		getTemplateDictionary().put("RFS_CURRENT_LOCATION", escape(model.getCurrentLocation()));
		getTemplateDictionary().put("RFS_UP_ONE_LEVEL", up == null ? "" : "<a href=\"" + escape(up) + "\">..</a>");
		writeTemplate(this, null, out);
	}
}
