/*
 * A serializable manifest of one backup: its name, directory, two identifiers, the repositories it
 * holds and a map from repository name to file size. Sizes can be put one at a time with
 * setRepositoryFileSize or replaced all at once with setRepositoryFileSizes.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The manifest of a backup: its name, directory, ids, repositories and their sizes.
 */
public class BackupDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String directory;
	private String guid;
	private String clusterGuid;
	private List<Repository> repositories;
	/**
	 * Starts as an empty HashMap, so setRepositoryFileSize works without any earlier setter call.
	 */
	private Map<String, Double> repositoryFileSizes = new HashMap<String, Double>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getClusterGuid() {
		return clusterGuid;
	}

	public void setClusterGuid(String clusterGuid) {
		this.clusterGuid = clusterGuid;
	}

	public List<Repository> getRepositories() {
		return repositories;
	}

	public void setRepositories(List<Repository> repositories) {
		this.repositories = repositories;
	}

	public Map<String, Double> getRepositoryFileSizes() {
		return repositoryFileSizes;
	}

	/**
	 * Replaces the map reference itself; later setRepositoryFileSize calls write into the map
	 * given here.
	 */
	public void setRepositoryFileSizes(Map<String, Double> repositoryFileSizes) {
		this.repositoryFileSizes = repositoryFileSizes;
	}

	public void setRepositoryFileSize(String repositoryName, double size) {
		// Boxes the size and puts it into the current map, replacing any earlier size under the
		// same name; the map must be non-null, which holds unless setRepositoryFileSizes was given
		// null.
		repositoryFileSizes.put(repositoryName, size);
	}
}
