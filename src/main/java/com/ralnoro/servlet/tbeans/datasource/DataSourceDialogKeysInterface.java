package com.ralnoro.servlet.tbeans.datasource;

/**
 * The keys of the components of the data source dialogs, as their templates name them.
 */
public interface DataSourceDialogKeysInterface {
	String FILE_TYPE_LABEL = "FILE_TYPE_LABEL";
	String FILE_TYPE_CHOICEBOX = "FILE_TYPE_CHOICEBOX";
	String FILE_REMOTE_FILE_SELECTOR = "FILE_REMOTE_FILE_SELECTOR";
}
