/*
 * A repository subtype that answers true to isProject and adds a project owner name, with no check
 * on its value.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * A project repository, owned by one person.
 */
public class ProjectRepository extends Repository {

	private static final long serialVersionUID = 1L;

	private String projectOwner;

	public String getProjectOwner() {
		return projectOwner;
	}

	public void setProjectOwner(String projectOwner) {
		this.projectOwner = projectOwner;
	}

	@Override
	public boolean isProject() {
		return true;
	}
}
