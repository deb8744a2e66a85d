package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * A field of the path of a file of a server (by its logical name), of the file types offered,
 * for input ("INPUT_TYPE") or output.
 */
public class IFilePicker extends BaseTransformation {
	private final UserContextInterface userContext;
	private String logicalServerName;
	private final List fileTypes;
	private String type = "OUTPUT_TYPE";

	public IFilePicker(UserContextInterface userContext, String logicalServerName, List fileTypes) {
		this.userContext = userContext;
		this.logicalServerName = logicalServerName;
		this.fileTypes = fileTypes;
		setId(Util.getName("fp"));
	}

	public UserContextInterface getUserContext() {
		return userContext;
	}

	public String getLogicalServerName() {
		return logicalServerName;
	}

	public void setLogicalServerName(String logicalServerName) {
		this.logicalServerName = logicalServerName;
	}

	public List getFileTypes() {
		return fileTypes;
	}

	public String getType() {
		return type;
	}

	/** Sets whether the file is read ("INPUT_TYPE") or written. */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.println("<input type=\"text\" id=\"" + getId() + "\" name=\"" + getId() + "\" size=\"50\" title=\"" + logicalServerName
				+ (fileTypes == null ? "" : " " + fileTypes) + "\"/>");
	}
}
