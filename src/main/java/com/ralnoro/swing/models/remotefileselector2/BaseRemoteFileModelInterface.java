package com.ralnoro.swing.models.remotefileselector2;

import javax.swing.table.TableModel;

/**
 * The model of a remote file selector: the files of its current folder (or of a search) as
 * table rows, and the operations on them.
 */
public interface BaseRemoteFileModelInterface extends TableModel {
	RemoteFileMetadataInterface getNodeAt(int row);

	String getCurrentLocation();

	/** Shows the folder at the location; an unknown location changes nothing. */
	void openFolder(String location);

	void upOneLevel();

	/** Remembers the node to be copied by the next paste. */
	void copy(RemoteFileMetadataInterface node);

	/** Remembers the node to be moved by the next paste. */
	void cut(RemoteFileMetadataInterface node);

	boolean canPaste();

	/** Copies or moves the remembered node into the current folder. */
	void paste();

	void rename(RemoteFileMetadataInterface node, String name);

	void delete(RemoteFileMetadataInterface node);

	/** Shows the files below the current folder whose names hold the text, case ignored. */
	void search(String text);

	/** Shows the result of the last search again. */
	void showSearchResults();

	boolean hasSearchResults();

	RemoteFileMetadataInterface getSelectedNode();

	void setSelectedNode(RemoteFileMetadataInterface node);
}
