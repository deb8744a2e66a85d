package com.ralnoro.actionprovider.util.remotefile2;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.models.remotefileselector2.BaseRemoteFileModelInterface;
import com.ralnoro.swing.models.remotefileselector2.RemoteFileMetadataInterface;

/**
 * Helpers of the remote file strategies: the file selector's model and the file of the filter's
 * row. The filter's "model" is the file model, or a sort adapter over it whose rows the "row"
 * attribute counts.
 */
public class RemoteFileActionUtil {
	public static BaseRemoteFileModelInterface getFileModel(Object model) {
		if (model instanceof SortableTableModelAdapter)
			model = ((SortableTableModelAdapter) model).getModel();
		return model instanceof BaseRemoteFileModelInterface ? (BaseRemoteFileModelInterface) model : null;
	}

	/** @return the file of the row in the model, or null. */
	public static RemoteFileMetadataInterface getNode(Object model, Object row) {
		BaseRemoteFileModelInterface files = getFileModel(model);
		if (files == null || !(row instanceof Integer))
			return null;
		int r = (Integer) row;
		if (r < 0 || r >= ((javax.swing.table.TableModel) model).getRowCount())
			return null;
		if (model instanceof SortableTableModelAdapter)
			r = ((SortableTableModelAdapter) model).convertRowIndexToModel(r);
		return files.getNodeAt(r);
	}

	public RemoteFileMetadataInterface getNode(ActionSupportFilter filter) {
		return getNode(filter.getAttribute("model"), filter.getAttribute("row"));
	}

	/** @return the name of the filter's file, or its area value. */
	public Object getAreaValue(ActionSupportFilter filter) {
		RemoteFileMetadataInterface node = getNode(filter);
		return node != null ? node.getName() : filter.getAttribute("areaValue");
	}

	public Object getFullyQualifiedLocation(ActionSupportFilter filter) {
		RemoteFileMetadataInterface node = getNode(filter);
		return node != null ? node.getLocation() : null;
	}
}
