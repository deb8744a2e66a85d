package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.util.Util;

/**
 * A field of a library's location, picked in a SASLibraryDialog, which also gives the libref.
 */
public class SASLibraryPicker extends BaseDialogPicker {
	private static final long serialVersionUID = 1L;

	private final SASLibraryDialog dialog;

	public SASLibraryPicker(UserContextInterface userContext) {
		setId(Util.getName("libp"));
		dialog = new SASLibraryDialog(userContext);
		dialog.setCallerId(getId());
	}

	protected BaseCompositeTransformation getDialog() {
		return dialog;
	}

	@Override
	protected String getObjectMembers() {
		return ", setLibref: function (libref) { this.libref = libref; }";
	}
}
