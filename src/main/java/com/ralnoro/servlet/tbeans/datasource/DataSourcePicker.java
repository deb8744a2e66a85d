package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.util.Util;

/**
 * A field of a data source, picked in a DataSourceDialog.
 */
public class DataSourcePicker extends BaseDialogPicker {
	private static final long serialVersionUID = 1L;

	private final DataSourceDialog dialog;

	/** @param allowedDataSourceTypes a mask of data source types; -1 allows all */
	public DataSourcePicker(UserContextInterface userContext, long allowedDataSourceTypes) {
		setId(Util.getName("dsp"));
		dialog = new DataSourceDialog(userContext, allowedDataSourceTypes);
		dialog.setCallerId(getId());
	}

	protected BaseCompositeTransformation getDialog() {
		return dialog;
	}
}
