/*
 * A serializable snapshot of a metadata server cluster: a state string, counts of defined and
 * current nodes, a quorum flag, the master and first nodes as host-port pairs, and three host-port
 * sets for the defined, active and offline nodes. The class keeps no link between the counts and
 * the sets, so whoever fills one must fill the other to keep them consistent.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import com.ralnoro.services.connection.HostPortPair;
import com.ralnoro.services.connection.HostPortSet;
import java.io.Serializable;

/**
 * The state of a metadata server cluster and its nodes.
 */
public class ClusterDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Free text; this class defines no fixed set of values for it.
	 */
	private String clusterState;
	private int definedNodesCount;
	private int currentNodesCount;
	/**
	 * False by default until setHasQuorum is called.
	 */
	private boolean hasQuorum;
	private HostPortPair masterNode;
	private HostPortPair firstNode;
	/**
	 * The three sets are stored as given, not copied.
	 */
	private HostPortSet definedClusterNodes;
	private HostPortSet activeClusterNodes;
	private HostPortSet offlineClusterNodes;

	public String getClusterState() {
		return clusterState;
	}

	public void setClusterState(String clusterState) {
		this.clusterState = clusterState;
	}

	public int getDefinedNodesCount() {
		return definedNodesCount;
	}

	public void setDefinedNodesCount(int definedNodesCount) {
		this.definedNodesCount = definedNodesCount;
	}

	public int getCurrentNodesCount() {
		return currentNodesCount;
	}

	public void setCurrentNodesCount(int currentNodesCount) {
		this.currentNodesCount = currentNodesCount;
	}

	/**
	 * Named isHasQuorum after the field, so JavaBeans introspection reports the property as
	 * hasQuorum.
	 */
	public boolean isHasQuorum() {
		return hasQuorum;
	}

	public void setHasQuorum(boolean hasQuorum) {
		this.hasQuorum = hasQuorum;
	}

	public HostPortPair getMasterNode() {
		return masterNode;
	}

	public void setMasterNode(HostPortPair masterNode) {
		this.masterNode = masterNode;
	}

	public HostPortPair getFirstNode() {
		return firstNode;
	}

	public void setFirstNode(HostPortPair firstNode) {
		this.firstNode = firstNode;
	}

	public HostPortSet getDefinedClusterNodes() {
		return definedClusterNodes;
	}

	public void setDefinedClusterNodes(HostPortSet definedClusterNodes) {
		this.definedClusterNodes = definedClusterNodes;
	}

	public HostPortSet getActiveClusterNodes() {
		return activeClusterNodes;
	}

	public void setActiveClusterNodes(HostPortSet activeClusterNodes) {
		this.activeClusterNodes = activeClusterNodes;
	}

	public HostPortSet getOfflineClusterNodes() {
		return offlineClusterNodes;
	}

	public void setOfflineClusterNodes(HostPortSet offlineClusterNodes) {
		this.offlineClusterNodes = offlineClusterNodes;
	}
}
