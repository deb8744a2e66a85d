/*
 * Holds one analysis tool's outcome for one repository: the tool id, the repository name, whether
 * a repair is needed and the log text, added to the fields of Operation.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * What one analysis tool found (or repaired) in one repository, with the log it wrote.
 */
public class AnalysisResult extends Operation {

	private static final long serialVersionUID = 1L;

	private String toolId;
	private String repositoryName;
	/**
	 * False by default until setRepairNeeded is called; the log and the ids have no default and
	 * stay null until set.
	 */
	private boolean repairNeeded;
	private String log;

	public String getToolId() {
		return toolId;
	}

	public void setToolId(String toolId) {
		this.toolId = toolId;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public boolean isRepairNeeded() {
		return repairNeeded;
	}

	public void setRepairNeeded(boolean repairNeeded) {
		this.repairNeeded = repairNeeded;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
