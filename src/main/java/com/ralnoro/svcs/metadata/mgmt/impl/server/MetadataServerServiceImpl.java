package com.ralnoro.svcs.metadata.mgmt.impl.server;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.connection.HostPortPair;
import com.ralnoro.services.connection.HostPortSet;
import com.ralnoro.svcs.metadata.mgmt.client.ClusterDetails;
import com.ralnoro.svcs.metadata.mgmt.client.ConnectedIdentityInfo;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataMgmtException;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.ServerState;
import com.ralnoro.svcs.metadata.mgmt.impl.AbstractMetadataManagementServiceImpl;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This service implementation provides functionality to manage the state of a metadata server, given at least Operator group
 * membership.  It provides metadata server state data, and supports both cluster-mode and non-cluster mode.
 */
@Service("MetadataServerService")
@Publishable
public class MetadataServerServiceImpl
	extends AbstractMetadataManagementServiceImpl
	implements MetadataServerService
{
	private MetadataRepositoryService metadataRepositoryService;

	/**
	 * Sets a reference to the {@link MetadataRepositoryService}, through the Spring application context.
	 * 
	 * @param metadataRepositoryService the {@link MetadataRepositoryService} to use
	 */
	@Autowired
	@Required
	public void setMetadataRepositoryService(
		MetadataRepositoryService metadataRepositoryService)
	{
		this.metadataRepositoryService = metadataRepositoryService;
	}

	/**
	 * Gets the current state of the metadata server, including both status, access state, pause comment, and
	 * cluster information, if applicable.
	 * 
	 * @return {@link ServerState}
	 * 
	 * @see com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService#getServerState()
	 */
	@Override
	public ServerState getServerState()
	{
		RequestContext ctx = getRequestContext();

		ServerStatusProcessor processor = new ServerStatusProcessor(ctx, metadataRepositoryService);

		ServerState state = processor.getServerState();
		return state;
	}

	/**
	 * Sets the current state of the metadata server. This includes changing the current access state of the server.
	 * <p/>
	 * Access states may be:
	 * <ul>
	 * <li>Online: Users can read and update metadata, and administrator or operator users can modify the server status.</li>
	 * <li>Offline: Only operator or administrator users can connect to the server.</li>
	 * <li>Read Only: Users can read metadata, but not update metadata.</li>
	 * <li>Admin: Only administrator group users (all except the <code>SAS Administrators</code> group) can connect to the server.</li>
	 * </ul>
	 * Standard users with ReadMetadata and WriteMetadata access can connect to the server only in Online state or Read Only state.
	 * Nonstandard users can access data only in Online state.
	 * <p/>
	 * The Admin access state is reserved for administration users and is used to put the metadata server into a private status for
	 * a major reload or restore operation.
	 * <p/>
	 * The Offline access state is reserved for SAS Administrator group users (<code>SAS Administrators</code>) and is used for major
	 * maintenance. When the metadata server is placed in Offline access state, the connection pool is flushed and all connected users
	 * are disconnected. New users can connect only in Offline access state.
	 * <p/>
	 * Pause comments are allowed only in operator access states (Read Only, Admin, and Offline).
	 * 
	 * @param serverState the requested server state
	 * @return the server state returned by the update
	 * @throws IllegalArgumentException when an invalid access state value is provided for the method.
	 */
	@Override
	public ServerState setServerState(
		ServerState serverState)
		throws IllegalArgumentException
	{
		RequestContext ctx = getRequestContext();

		// These access values are rejected before any call reaches the server. All other values go
		// to the processor.
		switch (serverState.getAccess())
		{
			case NOQUOROM:
			case STARTING:
			case RECOVERY:
				throw new IllegalArgumentException(new Message(RB.getResources(),
					"MetadataServerService.IllegalStateException.BadAccessValue.txt", serverState.getAccess()).toString());
		}

		ServerStatusProcessor processor = new ServerStatusProcessor(ctx, metadataRepositoryService);

		// Start the update
		ServerState currentState = processor.setServerState(serverState);

		return currentState;
	}

	/**
	 * Intended to send a startup failure message to the operators of this metadata server; currently does nothing.
	 * 
	 * @param alertMessage is the startup failure message for those cases when we detect a problem while starting the metadata server.
	 */
	public void sendAlertMessage(
		String alertMessage)
	{
	}

	/**
	 * Pauses the metadata server from running, including pausing all functions except administrative operations by the <code>SAS Admin</code>
	 * user when performing server administration. Any attempting to connect or working users will be disconnected. Any requests
	 * to contact the metadata server will receive an error response until the server is resumed. When the server is later restarted,
	 * the pause condition will be removed from the save status file.
	 * 
	 * @param pauseComment
	 *            the comment to use for the pause. If null, a default comment is used.
	 */
	@Override
	public ServerState pauseAdmin(
		String pauseComment)
	{
		RequestContext ctx = getRequestContext();

		ServerStatusProcessor processor = new ServerStatusProcessor(ctx, metadataRepositoryService);

		// The current state is read first so that fields other than access and pause comment keep
		// their present values.
		ServerState state = processor.getServerState();

		// Start the update
		state.setAccess(ServerState.Access.ADMIN);
		if (pauseComment != null)
		{
			state.setPauseComment(pauseComment);
		}
		else
		{
			// Used the defaulted comment
			state.setPauseComment(RB.getStringResource("MetadataServerService.PauseAdmin.DefaultComment.txt"));
		}
		// The locally modified state is returned, not the value returned by the processor.
		processor.setServerState(state);

		return state;
	}

	/**
	 * Pauses the metadata server for updates. This disallows updates while allowing connectivity so that browsing can occur,
	 * though with no updates of any kind allowed. An example of this is where a SAS Administrator is performing a data import,
	 * and wants to disallow anyone else from updating the data while the import occurs, but does not want users to be locked out
	 * of browsing the data.
	 * <p>
	 * When the server is later restarted, the pause condition will be removed from the save status file.
	 * 
	 * @param pauseComment
	 *            the comment to show within the status of the pause. If the comment is null, a default comment is used.
	 * 
	 */
	public ServerState pauseReadOnly(
		String pauseComment)
	{
		RequestContext ctx = getRequestContext();

		ServerStatusProcessor processor = new ServerStatusProcessor(ctx, metadataRepositoryService);

		ServerState state = processor.getServerState();

		// Start the update
		state.setAccess(ServerState.Access.READONLY);
		if (pauseComment != null)
		{
			state.setPauseComment(pauseComment);
		}
		else
		{
			// Used the defaulted comment
			state.setPauseComment(RB.getStringResource("MetadataServerService.PauseReadOnly.DefaultComment.txt"));
		}
		processor.setServerState(state);

		return state;
	}

	/**
	 * Pauses the metadata server by setting its access state to offline.
	 * 
	 * @param pauseComment
	 *            the comment to use for the pause. If null, a default comment is used.
	 */
	@Override
	public ServerState pauseOffline(
		String pauseComment)
	{
		RequestContext ctx = getRequestContext();

		ServerStatusProcessor processor = new ServerStatusProcessor(ctx, metadataRepositoryService);

		ServerState state = processor.getServerState();

		// Start the update
		state.setAccess(ServerState.Access.OFFLINE);
		if (pauseComment != null)
		{
			state.setPauseComment(pauseComment);
		}
		else
		{
			// Used the defaulted comment
			state.setPauseComment(RB.getStringResource("MetadataServerService.PauseOffline.DefaultComment.txt"));
		}
		processor.setServerState(state);

		return state;
	}

	/**
	 * Resumes the metadata server, setting its access state to online and clearing the pause comment.
	 */
	@Override
	public ServerState resumeServer()
	{
		RequestContext ctx = getRequestContext();

		ServerStatusProcessor processor = new ServerStatusProcessor(ctx, metadataRepositoryService);

		ServerState state = processor.getServerState();

		// Start the update
		state.setAccess(ServerState.Access.ONLINE);
		// An empty comment clears any pause comment left from an earlier pause.
		state.setPauseComment("");
		processor.setServerState(state);

		return state;
	}

	/**
	 * Refreshes the metadata server, which is useful if changes have occurred outside of products that could
	 * affect the metadata server, such as table encoding changes.
	 * Note during the refresh, users will be disconnected and will be required to reconnect. During the refresh, all clients will
	 * receive an error response for requests to contact the metadata service.
	 * 
	 */
	@Override
	public void refreshServer()
	{
		// Delegates to the one-argument form with a fixed options string.
		refreshServer("<Server/> <CLUSTER/>");
	}

	/**
	 * Refresh the metadata server, which is useful if changes have occurred outside of products that could
 	 * affect the metadata server, such as table encoding changes.
	 * Note during the refresh, users will be disconnected and will be required to reconnect. During the refresh, all clients will
	 * receive an error response for requests to contact the metadata service.
	 * 
	 * @param options is the string of refresh options.
	 */
	@Override
	public void refreshServer(
		String options)
	{
		RequestContext ctx = getRequestContext();
		try
		{
			ctx.getIServer().Refresh(options);
		}
		catch (GenericError e)
		{
			// GenericError is rethrown as an unchecked exception, so callers see no checked
			// exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stops the metadata server, meaning that users cannot connect. This should be the last resort for stopping a server of which
	 * a normal shutdown of the host does not work.
	 * 
	 */
	public void stopServer()
	{
		RequestContext ctx = getRequestContext();
		try
		{
			ctx.getIServer().Stop("<CLUSTER/>");
		}
		catch (GenericError e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the status of the metadata server.
	 * 
	 * @param input is the string of input keywords.
	 * @param options is the string of status options; null is treated as an empty string.
	 * 
	 * @return Returns the status string produced for the given input and options.
	 */
	@Override
	public String getServerStatus(
		String input,
		String options)
	{
		RequestContext ctx = getRequestContext();

		ServerStatusProcessor processor = new ServerStatusProcessor(ctx, metadataRepositoryService);

		String output;
		// A null options argument is sent to the processor as an empty string.
		if (options == null)
		{
			output = processor.getServerStateString(input, "");
		}
		else
		{
			output = processor.getServerStateString(input, options);
		}

		return output;
	}

	/**
	 * Builds a new ConnectedIdentityInfo on every call; nothing is cached between calls.
	 */
	@Override
	public ConnectedIdentityInfo getConnectedIdentityInfo()
		throws MetadataMgmtException
	{
		ConnectedIdentityInfo connectedIdentity = populateConnectedIdentityInfo();

		return connectedIdentity;

	}

	/**
	 * Asks the server for the ClusterGUID attribute and treats a non-empty value as cluster mode.
	 */
	@Override
	public boolean isClusterConfigured()
		throws MetadataMgmtException
	{
		String clusterGUIDValue = null;
		String statusResponseStr = "";
		String serverStatusInput = "<Cluster ClusterGUID=\"\" />"; //$NON-NLS-1$
		String serverStatusOptions = "<Cluster/>"; //$NON-NLS-1$ 

		RequestContext ctx = getRequestContext();

		try
		{
			statusResponseStr = getServerStatus(serverStatusInput, serverStatusOptions);

			// The response is wrapped in one root element so that several top-level elements still
			// parse. If no Cluster element is present, item(0) is null and the failure is rethrown
			// below.
			Document doc =
				ctx.getFactory().getOMIUtil().parseXML("<metadata>" + statusResponseStr + "</metadata>"); //$NON-NLS-1$ //$NON-NLS-2$

			NodeList nodeList = doc.getElementsByTagName("Cluster"); //$NON-NLS-1$
			Node node = nodeList.item(0);
			NamedNodeMap attrList = node.getAttributes();
			// Get GUID - The GUID name can be found in the statusResponseStr
			Node childNode = attrList.getNamedItem("ClusterGUID"); //$NON-NLS-1$
			if (childNode != null)
			{
				clusterGUIDValue = childNode.getNodeValue();
			}
		}
		catch (Exception e)
		{
			// Only the message is kept here; the original exception is not attached as the cause.
			throw new MetadataMgmtException(e.getMessage());
		}

		// A missing or empty ClusterGUID means the server is not running as a cluster.
		if (clusterGUIDValue == null || clusterGUIDValue.isEmpty())
		{
			// You are not running in a cluster mode
			return false;
		}
		else
		{

			// You are running in cluster mode
			return true;

		}
	}

	@Override
	public ClusterDetails getClusterDetails()
		throws MetadataMgmtException
	{

		// Stays null when the server is not clustered, so callers must handle a null result.
		ClusterDetails clusterDetails = null;
		if (isClusterConfigured())
		{
			clusterDetails = new ClusterDetails();
			populateClusterDetails(clusterDetails);
		}

		return clusterDetails;

	}

	/**
	 * Builds the identity flags for the connected user from ISecurity. It opens its own connection
	 * and closes it after GetAuthorizations, whether or not that call succeeds.
	 */
	private ConnectedIdentityInfo populateConnectedIdentityInfo()
		throws MetadataMgmtException
	{

		ISecurity_1_1 _iSecurity = null;
		ConnectedIdentityInfo connectedIdentity = null;
		String _userClass = null;
		String _authUserId = null;
		String _name = null;
		String _type = null;
		String _objectID = null;
		String _unrestrictedSource = null;

		RequestContext ctx = getRequestContext();

		try
		{
			_iSecurity = ctx.getFactory().getConnection().MakeISecurityConnection();
		}
		catch (RemoteException e1)
		{
			// Connection errors are only printed here. The null check below turns them into
			// MetadataMgmtException.
			e1.printStackTrace();
		}
		catch (MdException e1)
		{
			e1.printStackTrace();
		}

		if (_iSecurity == null)
		{
			throw new MetadataMgmtException("ISecurity Connection Error");
		}

		VariableArray2dOfStringHolder vaTmpOut = new VariableArray2dOfStringHolder();
		String[][] options =
		{
			{ "ReturnUnrestrictedSource" },
			{ "" } };
		try
		{
			_iSecurity.GetInfo("GetIdentityInfo", "", options, vaTmpOut);
		}
		catch (Exception e)
		{
			try
			{
				ctx.getFactory().getConnection().closeISecurityConnection(_iSecurity);
			}
			catch (Exception error)
			{
				// Ignore close errors; the original failure is reported below
			}
			_iSecurity = null;
			throw new MetadataMgmtException(e.getMessage());
		}

		// Each row holds a keyword in column 0 and its value in column 1, matched without regard
		// to case. Unknown keywords are ignored, and a repeated keyword keeps its last value.
		for (int i = 0; i < vaTmpOut.value.length; i++)
		{
			String strKeyword = vaTmpOut.value[i][0];
			String strValue = vaTmpOut.value[i][1];

			if (strKeyword.equalsIgnoreCase("UserClass")) //$NON-NLS-1$
			{
				_userClass = new String(strValue);
				continue;
			}

			if (strKeyword.equalsIgnoreCase("AuthenticatedUserid")) //$NON-NLS-1$
			{
				_authUserId = new String(strValue);
				continue;
			}

			if (strKeyword.equalsIgnoreCase("IdentityName")) //$NON-NLS-1$
			{
				_name = new String(strValue);
				continue;
			}

			if (strKeyword.equalsIgnoreCase("IdentityType")) //$NON-NLS-1$
			{
				_type = new String(strValue);
				continue;
			}

			if (strKeyword.equalsIgnoreCase("IdentityObjectID")) //$NON-NLS-1$
			{
				_objectID = new String(strValue);
				continue;
			}

			if (strKeyword.equalsIgnoreCase("UnrestrictedSource")) //$NON-NLS-1$
			{
				_unrestrictedSource = new String(strValue);
				continue;
			}
		}

		// Set the basic user identity information first

		connectedIdentity = new ConnectedIdentityInfo();

		connectedIdentity.setUserClass(_userClass);
		connectedIdentity.setAuthenticatedUserId(_authUserId);
		connectedIdentity.setUserName(_name);
		connectedIdentity.setUserType(_type);
		connectedIdentity.setObjectId(_objectID);
		connectedIdentity.setUnrestrictedSource(_unrestrictedSource);

		// Check for unrestricted identity

		if (_userClass != null)
		{
			if (_userClass.indexOf("Unrestricted") != -1) //$NON-NLS-1$
			{
				connectedIdentity.setIsUnrestricted(true);
			}
		}

		// Check for unrestricted via config file

		if (_unrestrictedSource != null)
		{
			if (_unrestrictedSource.indexOf("ConfigFile") != -1) //$NON-NLS-1$
			{
				connectedIdentity.setIsUnrestrictedByFile(true);
			}
		}

		// Check for Administrators group membership
		if (_userClass != null)
		{
			// The flags nest. Unrestricted implies administrator, and both of those imply operator
			// (checked further down). All checks are substring matches on the user class.
			if ((_userClass.indexOf("Unrestricted") != -1) || (_userClass.indexOf("Administrator") != -1)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				connectedIdentity.setIsAdministrator(true);
			}
		}

		// Check for internal identity
		String internalIndicator = getInternalUserIndicator(ctx);

		if (_authUserId != null)
		{
			// Compares the text after the first '@'. For example, "user@saspw" gives "saspw". With
			// no '@', indexOf returns -1, so substring(0) compares the whole id.
			int atsign = _authUserId.indexOf('@');
			String actualInternalValue = _authUserId.substring(atsign + 1);
			if (actualInternalValue.equalsIgnoreCase(internalIndicator))
			{
				connectedIdentity.setIsInternalUser(true);
			}
		}

		// Check for Operator group membership
		if (_userClass != null)
		{
			if ((_userClass.indexOf("Unrestricted") != -1) || (_userClass.indexOf("Administrator") != -1) || (_userClass.indexOf("Operator") != -1)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				connectedIdentity.setIsOperator(true);
			}
		}

		/*
		 *  Issue GetAuthorizations(..) to determine if user is member of SAS Administrators group.
		 */
		VariableArray2dOfStringHolder vaTmpOut2 = new VariableArray2dOfStringHolder();

		try
		{
			_iSecurity.GetAuthorizations("getIdentityDrivenPropertyValues", //$NON-NLS-1$
				"", //$NON-NLS-1$
				"SAS.IdentityGroups", //$NON-NLS-1$
				"", //$NON-NLS-1$
				vaTmpOut2);
		}
		catch (Exception e)
		{
			throw new MetadataMgmtException(e.getMessage());
		}
		finally
		{
			try
			{
				ctx.getFactory().getConnection().closeISecurityConnection(_iSecurity);
				_iSecurity = null;
			}
			catch (Exception error)
			{
				_iSecurity = null;
			}
		}

		for (int i = 0; i < vaTmpOut2.value.length; i++)
		{
			// Column 2 holds the group name. Only an exact, case-insensitive match on
			// SASAdministrators sets the flag.
			String strGroupName = vaTmpOut2.value[i][2];
			if (strGroupName.equalsIgnoreCase("SASAdministrators")) //$NON-NLS-1$
			{
				connectedIdentity.setIsSASAdministratorGroupMember(true);
			}
		}

		return connectedIdentity;

	}

	/**
	 * Returns the alias reported by the server, or "saspw" if there is no connection, no
	 * SASPW_Alias row, or any exception.
	 */
	private String getInternalUserIndicator(
		RequestContext ctx)
	{

		String defaultIndicator = "saspw";

		VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
		String[][] parms = new String[0][];
		ISecurity_1_1 iSecurity = null;

		try
		{
			iSecurity = ctx.getFactory().getConnection().MakeISecurityConnection();
			if (iSecurity == null)
			{
				// The finally block below also runs on this early return and on the return inside
				// the loop.
				return defaultIndicator;
			}
			iSecurity.GetInfo("SASPW_Alias", "", parms, returnInfo); //$NON-NLS-1$ //$NON-NLS-2$

			for (int i = 0; i < returnInfo.value.length; i++)
			{
				// The first matching row wins. Both keyword and value are trimmed.
				if (returnInfo.value[i][0].trim().equalsIgnoreCase("SASPW_Alias")) //$NON-NLS-1$
				{
					return (returnInfo.value[i][1].trim());
				}
			}
		}
		catch (Exception e)
		{
			// Fall back to the default indicator
		}
		finally
		{
			try
			{
				ctx.getFactory().getConnection().closeISecurityConnection(iSecurity);
				iSecurity = null;
			}
			catch (Exception error)
			{
				iSecurity = null;
			}
		}
		// Default to saspw if we cannot retrieve.
		return defaultIndicator;
	}

	/**
	 * Fills clusterDetails from a single status request. It expects cluster mode, which
	 * getClusterDetails checks first.
	 */
	private void populateClusterDetails(
		ClusterDetails clusterDetails)
		throws MetadataMgmtException
	{
		/* Have valid GUID so were running in a cluster mode. Check Quorum state now */

		String statusResponseStr = ""; //$NON-NLS-1$
		String hostValue = null;
		String portValue = null;
		String activeNodeName = " "; //$NON-NLS-1$
		String definedNodeName = " "; //$NON-NLS-1$
		String stateValue = " "; //$NON-NLS-1$
		String hasQuorumValue = " "; //$NON-NLS-1$
		String selfValue = " "; //$NON-NLS-1$

		HostPortSet definedHostPortSet = new HostPortSet();
		HostPortSet activeHostPortSet = new HostPortSet();
		HostPortSet offlineHostPortSet = new HostPortSet();

		// One request returns the cluster state, the cluster attributes, and the ClusterNode and
		// ClusterDefn elements read further down.
		String serverStatusInput = "<ClusterState/>" //$NON-NLS-1$
			+ "<Cluster Defined_Nodes=\"\" Current_Nodes=\"\" Has_Quorum=\"\" Defined =\"\" List=\"\"/>"; //$NON-NLS-1$
		String serverStatusOptions = "<Cluster/>"; //$NON-NLS-1$

		RequestContext ctx = getRequestContext();

		try
		{
			statusResponseStr = getServerStatus(serverStatusInput, serverStatusOptions);

			// The response is wrapped in a single root element so that several top-level elements
			// parse as one document.
			Document doc =
				ctx.getFactory().getOMIUtil().parseXML("<metadata>" + statusResponseStr + "</metadata>"); //$NON-NLS-1$ //$NON-NLS-2$

			NodeList nodeList = doc.getElementsByTagName("ClusterState"); //$NON-NLS-1$
			// If the response has no ClusterState element, item(0) is null and the failure
			// surfaces as MetadataMgmtException through the catch.
			Node node = nodeList.item(0);
			stateValue = node.getTextContent(); // Get the Cluster State value
			clusterDetails.setClusterState(stateValue);

			nodeList = doc.getElementsByTagName("Cluster"); //$NON-NLS-1$
			node = nodeList.item(0);
			NamedNodeMap attrList = node.getAttributes();

			// Get Defined_Nodes attribute
			Node childNode = attrList.getNamedItem("Defined_Nodes"); //$NON-NLS-1$
			if (childNode != null)
			{
				// A missing attribute leaves the count unset. A non-numeric value throws and is
				// wrapped below.
				clusterDetails.setDefinedNodesCount(Integer.parseInt(childNode.getNodeValue()));

			}

			// Get Current_Nodes attribute
			childNode = attrList.getNamedItem("Current_Nodes"); //$NON-NLS-1$
			if (childNode != null)
			{
				clusterDetails.setCurrentNodesCount(Integer.parseInt(childNode.getNodeValue()));

			}

			// Get Has_Quorum attribute
			childNode = attrList.getNamedItem("Has_Quorum"); //$NON-NLS-1$
			if (childNode != null)
			{
				hasQuorumValue = childNode.getNodeValue();
				// Any value other than YES, in any case, means no quorum. A missing Has_Quorum
				// attribute leaves quorum unset.
				if ("YES".equalsIgnoreCase(hasQuorumValue)) //$NON-NLS-1$
				{
					clusterDetails.setHasQuorum(true);
				}
				else
				{
					clusterDetails.setHasQuorum(false);
				}
			}

			// Get the Active list of nodes
			NodeList activeNodeList = doc.getElementsByTagName("ClusterNode"); //$NON-NLS-1$

			// Get the Definded list of nodes
			NodeList definedNodeList = doc.getElementsByTagName("ClusterDefn"); //$NON-NLS-1$
			// Only the first ClusterDefn entry can set the first node, and only if it yields both
			// a host and a port. Later entries never set it because the flag is cleared at the end
			// of each outer pass.
			boolean isFirstNode = true;
			for (int i = 0; i < definedNodeList.getLength(); i++)
			{
				// Reset for each defined node, so a pair is built only when this node has a Port
				// attribute. A non-numeric port throws from parseInt and ends the whole method
				// through the catch below.
				int port = -1;
				node = definedNodeList.item(i);
				attrList = node.getAttributes();
				// Get Name of the Defined node
				childNode = attrList.getNamedItem("Name"); //$NON-NLS-1$
				if (childNode != null)
				{
					definedNodeName = childNode.getNodeValue();
				}
				// active ends true only when some ClusterNode entry has the same Name as this
				// defined node. The inner loop clears it on each pass and breaks right after a
				// match.
				boolean active = false;

				// Check to see if this defined node is in the active nodes list anywhere
				for (int j = 0; j < activeNodeList.getLength(); j++)
				{
					active = false;
					Node node2 = activeNodeList.item(j);
					NamedNodeMap attrList2 = node2.getAttributes();

					// Grab the "self" attribute. This will be "Y" if it is the master node, and "N" if it is a slave node
					Node childNode2 = attrList2.getNamedItem("Self"); //$NON-NLS-1$
					if (childNode2 != null)
					{
						selfValue = childNode2.getNodeValue();
					}

					// Grab the active name and cross reference with the defined node name
					childNode2 = attrList2.getNamedItem("Name"); //$NON-NLS-1$
					if (childNode2 != null)
					{
						activeNodeName = childNode2.getNodeValue();
					}
					// A matching entry whose Self value is exactly "Y" becomes the master node.
					// Any other value, including a missing Self, takes the slave branch below.
					if (selfValue.equals("Y")) //$NON-NLS-1$
					{
						if (activeNodeName.equals(definedNodeName))
						{
							// Host and Port come from the defined node's attributes, not from the
							// matching ClusterNode, which contributes only Name and Self.
							childNode = attrList.getNamedItem("Host"); //$NON-NLS-1$
							if (childNode != null)
							{
								// Requested active host:port info
								hostValue = childNode.getNodeValue();
							}
							childNode = attrList.getNamedItem("Port"); //$NON-NLS-1$
							if (childNode != null)
							{
								// Requested active host:port info
								portValue = childNode.getNodeValue();
								port = Integer.parseInt(portValue);
							}
							active = true;
							// Create a host port pair structure
							if ((hostValue != null) && (port != -1))
							{
								HostPortPair master = new HostPortPair(hostValue, port);
								activeHostPortSet.add(master);
								definedHostPortSet.add(master);
								clusterDetails.setMasterNode(master);
								if (isFirstNode)
								{
									clusterDetails.setFirstNode(master);
								}
							}
							break;
						}
					}
					else
					// If not master, check again for slave node
					{
						if (activeNodeName.equals(definedNodeName))
						{
							childNode = attrList.getNamedItem("Host"); //$NON-NLS-1$
							if (childNode != null)
							{
								// Requested active host:port info
								hostValue = childNode.getNodeValue();
							}
							childNode = attrList.getNamedItem("Port"); //$NON-NLS-1$
							if (childNode != null)
							{
								// Requested active host:port info
								portValue = childNode.getNodeValue();
								port = Integer.parseInt(portValue);
							}
							active = true;
							// Create a host port pair structure
							if ((hostValue != null) && (port != -1))
							{
								HostPortPair slave = new HostPortPair(hostValue, port);
								activeHostPortSet.add(slave);
								definedHostPortSet.add(slave);
								if (isFirstNode)
								{
									clusterDetails.setFirstNode(slave);
								}

							}
							break;
						}
					}

				}
				// This defined node is not in the active nodes so record its host:port info as offline
				if (!active)
				{
					childNode = attrList.getNamedItem("Host"); //$NON-NLS-1$
					if (childNode != null)
					{
						// Requested offline host:port info
						hostValue = childNode.getNodeValue();
					}
					childNode = attrList.getNamedItem("Port"); //$NON-NLS-1$
					if (childNode != null)
					{
						// Requested offline host:port info
						portValue = childNode.getNodeValue();
						port = Integer.parseInt(portValue);
					}
					// Create a host port pair structure
					if ((hostValue != null) && (port != -1))
					{
						HostPortPair slave = new HostPortPair(hostValue, port);
						offlineHostPortSet.add(slave);
						definedHostPortSet.add(slave);
						if (isFirstNode)
						{
							clusterDetails.setFirstNode(slave);
						}
					}
				}
				isFirstNode = false;
			}
			clusterDetails.setDefinedClusterNodes(definedHostPortSet);
			clusterDetails.setActiveClusterNodes(activeHostPortSet);
			clusterDetails.setOfflineClusterNodes(offlineHostPortSet);

		}
		catch (Exception e)
		{
			// Every failure in this method, including parse errors and missing elements, is
			// rethrown with the original exception as its cause.
			throw new MetadataMgmtException(e.getMessage(), e);
		}

	}
}
