/*
 * A serializable bean for a named group of analysis tools, with an id and a description, whose
 * members are AnalysisToolDescriptor objects.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;
import java.util.List;

/**
 * A group of analysis tools.
 */
public class AnalysisToolGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	/**
	 * Null until setMembers is called; the list is stored as given, so later changes made by the
	 * caller show through getMembers.
	 */
	private List<AnalysisToolDescriptor> members;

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

	public List<AnalysisToolDescriptor> getMembers() {
		return members;
	}

	public void setMembers(List<AnalysisToolDescriptor> members) {
		this.members = members;
	}
}
