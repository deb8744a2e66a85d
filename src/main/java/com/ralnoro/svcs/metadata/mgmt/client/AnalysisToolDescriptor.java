/*
 * A plain serializable bean that names one analysis tool by id, name and description;
 * AnalysisToolGroup keeps a list of these.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * An analysis tool: its id, name and description.
 */
public class AnalysisToolDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three fields have no default and no check, so they stay null until set.
	 */
	private String id;
	private String name;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
