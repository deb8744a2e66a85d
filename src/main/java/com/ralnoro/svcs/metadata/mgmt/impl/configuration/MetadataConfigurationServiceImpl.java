package com.ralnoro.svcs.metadata.mgmt.impl.configuration;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.metadata.mgmt.client.ConfigureResult;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataAnalysisService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataConfigurationService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.ServerNode;
import com.ralnoro.svcs.metadata.mgmt.impl.AbstractMetadataManagementServiceImpl;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This class provides methods to manage the nodes of a metadata server cluster.
 * The operations are not implemented yet and return null.
 */
@Service("MetadataConfigurationService")
@Publishable
public class MetadataConfigurationServiceImpl extends AbstractMetadataManagementServiceImpl implements
  MetadataConfigurationService {

  /**
   * An object that use to analyze the metadata of the resource
   */
  @Autowired
  private MetadataAnalysisService analysisService;
  /**
   * An object that use to manage the repositories
   */
  @Autowired 
  private MetadataRepositoryService repositoryService ;
  
  /**
   * An object that use to manage servers
   */
  @Autowired
  private MetadataServerService serverService ;
  
  /**
   * A logger to persist the issues
   */
  private final Logger logger = LogManager.getLogger(MetadataConfigurationService.class);


	/** Get a list of nodes belonging to the server.
	 * 
	 * @return always null, not implemented yet.
	 */
  @Override
  public List<ServerNode> getServerNodes() {
    // Callers receive null here, not an empty list, so iterating the result without a null check
    // throws a NullPointerException.
    return null;
  }

	/** Update a server node's status or roles.
	 * 
	 * @param serverNode the node to be updated, node includes the status. 
	 * @return always null, not implemented yet.
	 */
  @Override
  public ServerNode updateServerNodeStatus(ServerNode serverNode) {
    // The node passed in is not returned; callers that chain on the result get null instead of the
    // updated node.
    return null;
  }
	
	/** Add a node to the metadata server.
	 * 
	 * @param serverNode the node that will be added to the server. 
	 * @return always null, not implemented yet.
   */
  @Override
  public ServerNode addServerNode(ServerNode serverNode) {
    return null;
  }

	/** Add a new server node and place it before an existing node.
	 * 
	 * @param serverNode the node that will be added to the metadata server.
	 * @param insertBeforeThisNode the node that will be placed directly after the new node. 
	 * @return always null, not implemented yet.
	 */
  @Override
  public ServerNode addServerNode(ServerNode serverNode, ServerNode insertBeforeThisNode) {
    // This overload takes the node to insert before as well, and it returns null just like the
    // single-argument form.
    return null;
  }

	/** Move a server node before an existing node.
	 * 
	 * @param serverNode the node that will be placed before the other node. 
	 * @param insertBeforeThisNode the node that will be placed after the other node. 
	 * @return always null, not implemented yet.
	 */
  @Override
  public ServerNode moveServerNode(ServerNode serverNode, ServerNode insertBeforeThisNode) {
    return null;
  }

	/** Remove a node from the metadata server. Not implemented yet.
	 * 
	 * @param serverNode the node to be removed. 
	 */
  @Override
  public void removeServerNode(ServerNode serverNode) {

  }

	/** Configure a server node.
	 * 
	 * @param serverNode The node to be configured during a hot add. 
	 * @return always null, not implemented yet.
	 */
  @Override
  public ConfigureResult configureServerNode(ServerNode serverNode) {
    return null;
  }

	/** Unconfigure a server node.
	 * 
	 * @param serverNode The node to be unconfigured during a hot delete.
	 * @return always null, not implemented yet.
	 */
  @Override
  public ConfigureResult unconfigureServerNode(ServerNode serverNode) {
    // Callers that inspect the ConfigureResult must null-check it, as with configureServerNode.
    return null;
  }

	/** Start a server node.
	 * 
	 * @param serverNode A node that is stopped and will be started. 
	 * @return always null, not implemented yet.
	 */
  @Override
  public ServerNode startServerNode(ServerNode serverNode) {
    return null;
  }

	/** Stop a server node.
	 * 
	 * @param serverNode A node that is running and will be stopped.
	 * @return always null, not implemented yet.
	 */
  @Override
  public ServerNode stopServerNode(ServerNode serverNode) {
    // Callers cannot tell from the result whether the node actually stopped, because the return
    // value carries no node state.
    return null;
  }


}
