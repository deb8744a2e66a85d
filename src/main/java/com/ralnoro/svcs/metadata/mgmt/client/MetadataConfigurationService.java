/*
 * Contract for the nodes of a metadata server cluster: list them, add, move or remove one
 * ServerNode, update its status, configure or unconfigure it, and start or stop it. The
 * two-argument add and move take a second node whose parameter name marks it as the node to insert
 * before.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.util.List;

/**
 * The nodes of a metadata server cluster and their configuration.
 */
public interface MetadataConfigurationService {

	List<ServerNode> getServerNodes();

	ServerNode updateServerNodeStatus(ServerNode serverNode);

	ServerNode addServerNode(ServerNode serverNode);

	ServerNode addServerNode(ServerNode serverNode, ServerNode insertBeforeThisNode);

	ServerNode moveServerNode(ServerNode serverNode, ServerNode insertBeforeThisNode);

	void removeServerNode(ServerNode serverNode);

	ConfigureResult configureServerNode(ServerNode serverNode);

	ConfigureResult unconfigureServerNode(ServerNode serverNode);

	ServerNode startServerNode(ServerNode serverNode);

	ServerNode stopServerNode(ServerNode serverNode);
}
