/*
 * Serializable snapshot of the metadata server that MetadataServerService returns and takes back
 * in setServerState. It holds the access state, pause comment, alert email, model and platform
 * versions, server path, start and current dates, and the cluster fields. Every cluster field is a
 * String, including the node counts and the quorum flag, so callers parse them themselves.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;
import java.util.Date;

/**
 * The state of the metadata server: its access, pause comment, versions, paths, times and cluster state.
 */
public class ServerState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the nested ServerState.Access, not Repository.Access; the two share five constant
	 * names, but this one has more constants and no text or number mapping.
	 */
	private Access access;
	private String pauseComment;
	private String alertEmail;
	private String modelVersion;
	private String platformVersion;
	private String serverPath;
	private Date startedDate;
	private Date currentDate;
	private String clusterState;
	private String definedNodes;
	private String currentNodes;
	/**
	 * Held as a String, not a boolean; no parsing or check happens here.
	 */
	private String hasQuorum;
	private String clusterGUID;

	public Access getAccess() {
		return access;
	}

	public void setAccess(Access access) {
		this.access = access;
	}

	public String getPauseComment() {
		return pauseComment;
	}

	public void setPauseComment(String pauseComment) {
		this.pauseComment = pauseComment;
	}

	public String getAlertEmail() {
		return alertEmail;
	}

	public void setAlertEmail(String alertEmail) {
		this.alertEmail = alertEmail;
	}

	public String getModelVersion() {
		return modelVersion;
	}

	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public Date getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(Date startedDate) {
		this.startedDate = startedDate;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	public String getClusterState() {
		return clusterState;
	}

	public void setClusterState(String clusterState) {
		this.clusterState = clusterState;
	}

	public String getDefinedNodes() {
		return definedNodes;
	}

	public void setDefinedNodes(String definedNodes) {
		this.definedNodes = definedNodes;
	}

	public String getCurrentNodes() {
		return currentNodes;
	}

	public void setCurrentNodes(String currentNodes) {
		this.currentNodes = currentNodes;
	}

	public String getHasQuorum() {
		return hasQuorum;
	}

	public void setHasQuorum(String hasQuorum) {
		this.hasQuorum = hasQuorum;
	}

	public String getClusterGUID() {
		return clusterGUID;
	}

	public void setClusterGUID(String clusterGUID) {
		this.clusterGUID = clusterGUID;
	}

	/** The access state of the server. */
	public enum Access {
		/**
		 * Besides the five names it shares with Repository.Access, it adds RECOVERY, NOQUOROM and
		 * STARTING. Constants serialize by name, so any rename has to match on both ends of a
		 * remote call.
		 */
		ONLINE, READONLY, ADMIN, ADMIN_RO, OFFLINE, RECOVERY, NOQUOROM, STARTING
	}
}
