/*
 * Writes the path field through IFilePicker, then, if the picker is visible and the box is
 * enabled, a check box whose id is the field's id plus "_directoriesOnly". The box starts checked
 * when directoriesOnly is set.
 */
package com.ralnoro.servlet.tbeans.datasource.directoryfile;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.datasource.IFilePicker;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * A field of the path of a file or directory of a server's directories; a check box, when shown,
 * restricts it to directories.
 */
public class DirectoryFilePicker extends IFilePicker {
	/**
	 * False by default, so the box starts unchecked.
	 */
	private boolean directoriesOnly;
	/**
	 * True by default; false writes the field alone.
	 */
	private boolean directoriesOnlyCheckBoxVisible = true;

	public DirectoryFilePicker(UserContextInterface userContext, String logicalServerName, List fileTypes) {
		super(userContext, logicalServerName, fileTypes);
	}

	public boolean isDirectoriesOnly() {
		return directoriesOnly;
	}

	public void setDirectoriesOnly(boolean directoriesOnly) {
		this.directoriesOnly = directoriesOnly;
	}

	public void setDirectoriesOnlyCheckBoxVisible(boolean directoriesOnlyCheckBoxVisible) {
		this.directoriesOnlyCheckBoxVisible = directoriesOnlyCheckBoxVisible;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		super.write(out);
		// super.write returns early when hidden, so visibility is tested again here; without it, a
		// hidden picker would still write a lone check box. A picker of id "fp3" writes the box as
		// "fp3_directoriesOnly".
		if (isVisible() && directoriesOnlyCheckBoxVisible)
			out.println("<input type=\"checkbox\" id=\"" + getId() + "_directoriesOnly\"" + (directoriesOnly ? " checked=\"checked\"" : "") + "/>");
	}
}
