/*
 * Reads and changes the metadata server's run state through the request context's IServer.
 * getServerState sends a fixed Status request through getServerStateString, parses the XML reply
 * and copies the pause comment, state, versions, OMA attributes and cluster attributes into a
 * ServerState. setServerState first reads the current state and works out which of access, pause
 * comment and alert email differ. It then sends Resume, Pause and/or Refresh, clears the
 * repository service cache, and reads the state again to confirm the requested access. User text
 * is escaped before it is placed in request XML.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.server;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.ServerState;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.Date;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides methods to get and set the server state
 * 
 * The ServerStatusProcessor class is package-private in this implementation.
 */
final class ServerStatusProcessor {

	/**
	 * Supplies the factory (connection, OMI parser, date utility) and the IServer that every
	 * request in this class goes through.
	 */
	private RequestContext context;
	/**
	 * Used only after a state change, to clear its repository cache so the next read sees the new
	 * state.
	 */
	private MetadataRepositoryService repositoryService;

	ServerStatusProcessor(RequestContext context,
			MetadataRepositoryService repositoryService) {
		this.context = context;
		this.repositoryService = repositoryService;
	}

	/**
	 * @return the current pause comment.
	 */
	String getServerStateMessage() {
		try {
			// Reads the comment straight from the factory's connection rather than through Status;
			// both checked failures are rethrown unchecked with the cause kept.
			return context.getFactory().getConnection().getPauseComment();
		} catch (RemoteException remoteEx) {
			throw new RuntimeException(remoteEx);
		} catch (com.ralnoro.metadata.remote.MdException remoteEx) {
			throw new RuntimeException(remoteEx);
		}
	}

	/**
	 * Get the current server state.
	 * 
	 * @return a ServerState object.
	 */
	ServerState getServerState() {

		// Each value starts as a single space, so a requested element with no text child yields "
		// " rather than null.
		String serverState = " ";
		String pauseComment = " ";
		String modelVersion = " ";
		String platformVersion = " ";
		String alertEmail = " ";
		String startTime = " ";
		String serverPath = " ";
		String clusterState = " ";
		String definedNodes = " ";
		String currentNodes = " ";
		String hasQuorum = " ";
		String clusterGuid = " ";
		Node node, childNode;
		// The server fills in the text of the empty elements and the values of the empty OMA and
		// Cluster attributes; the "<Cluster/>" options string is passed alongside.
		String serverStatusRequest = "<PauseComment/>"
				+ "<ServerState/>" + "<ModelVersion/>"
				+ "<PlatformVersion/>"
				+ "<OMA ALERTEMAIL='' "
				+ "SERVER_STARTED='' "
				+ "CURRENT_TIME='' "
				+ "SERVERSTARTPATH=''/>"
				+ "<ClusterState/>"
				+ "<Cluster Defined_Nodes=\"\" Current_Nodes=\"\" Has_Quorum=\"\" ClusterGUID =\"\"/>";
		String statusResponseStr = "";
		String serverStatusOptions = "<Cluster/>";
		ServerState state = new ServerState();
		ServerState.Access access = ServerState.Access.OFFLINE;
		// Access stays OFFLINE when the ServerState element has no text.
		state.setAccess(access); // Initial value.

		Document doc;

		try {
			statusResponseStr = this.getServerStateString(serverStatusRequest,serverStatusOptions);
			// The reply is a run of sibling elements, and XML needs a single root, so it is
			// wrapped before parsing.
			doc = context.getFactory().getOMIUtil().parseXML("<metadata>"+statusResponseStr+"</metadata>"); // Needs
																											// to
																											// be
																											// enclosed
																											// in
																											// metadata
																											// tag
		} catch (RemoteException remoteEx) {
			throw new RuntimeException(remoteEx);
		} catch (com.ralnoro.metadata.remote.MdException remoteEx) {
			throw new RuntimeException(remoteEx);
		}

		// Each lookup takes item(0) and dereferences it, so the reply must contain every requested
		// element or a NullPointerException follows; only the first child of each element is read.
		NodeList nodeList = doc.getElementsByTagName("PauseComment");
		node = nodeList.item(0);
		NodeList childList = node.getChildNodes();
		childNode = childList.item(0);
		if (childNode != null)
			pauseComment = childNode.getNodeValue();
		nodeList = doc.getElementsByTagName("ServerState");
		node = nodeList.item(0);
		childList = node.getChildNodes();
		childNode = childList.item(0);
		if (childNode != null)
		{
			serverState = childNode.getNodeValue();
			// Matching ignores case, and any unrecognised text maps to OFFLINE; for example
			// "admin(readonly)" gives ADMIN_RO and "PAUSED" gives OFFLINE.
			if(serverState.equalsIgnoreCase("ONLINE"))
				access = ServerState.Access.ONLINE;
			else if(serverState.equalsIgnoreCase("READONLY"))
				access = ServerState.Access.READONLY;
			else if(serverState.equalsIgnoreCase("ADMIN"))
				access = ServerState.Access.ADMIN;
			else if(serverState.equalsIgnoreCase("ADMIN(READONLY)"))
				access = ServerState.Access.ADMIN_RO;
			else if(serverState.equalsIgnoreCase("OFFLINE"))
				access = ServerState.Access.OFFLINE;
			else if(serverState.equalsIgnoreCase("RECOVERY"))
				access = ServerState.Access.RECOVERY;
			else if(serverState.equalsIgnoreCase("NOQUOROM"))
				access = ServerState.Access.NOQUOROM;
			else if(serverState.equalsIgnoreCase("STARTING"))
				access = ServerState.Access.STARTING;
			else
				access = ServerState.Access.OFFLINE;
		}
		nodeList = doc.getElementsByTagName("ModelVersion");
		node = nodeList.item(0);
		childList = node.getChildNodes();
		childNode = childList.item(0);
		if (childNode != null)
			modelVersion = childNode.getNodeValue();
		nodeList = doc.getElementsByTagName("PlatformVersion");
		node = nodeList.item(0);
		childList = node.getChildNodes();
		childNode = childList.item(0);
		if (childNode != null)
			platformVersion = childNode.getNodeValue();

		nodeList = doc.getElementsByTagName("OMA");
		node = nodeList.item(0);
		// The cast assumes OMA is an element, and DOM getAttribute returns an empty string for an
		// absent attribute, so these three values are never null.
		Element OMAelement = (Element) node;
		alertEmail = OMAelement.getAttribute("ALERTEMAIL");
		startTime = OMAelement.getAttribute("SERVER_STARTED");
		serverPath = OMAelement.getAttribute("SERVERSTARTPATH");
		Date startDate = null;
		try {
			// A value that cannot be converted leaves startDate null, and the setter below is
			// skipped, so the ServerState keeps its own default.
			startDate = context.getFactory().getUtil().getDateForDoubleSASDateTimeString(startTime);
		} catch (NumberFormatException e) {
		} catch (RemoteException remoteEx) {
		}
		String currentTime = OMAelement.getAttribute("CURRENT_TIME");
		Date currentDate = null;
		try {
			currentDate = context.getFactory().getUtil().getDateForDoubleSASDateTimeString(currentTime);
		} catch (NumberFormatException e) {
		} catch (RemoteException remoteEx) {
		}
		state.setAccess(access);
		state.setPauseComment(pauseComment);
		state.setModelVersion(modelVersion);
		state.setPlatformVersion(platformVersion);
		state.setAlertEmail(alertEmail);
		state.setServerPath(serverPath);
		if(startDate != null)
			state.setStartedDate(startDate);
		if(currentDate != null)
			state.setCurrentDate(currentDate);
		nodeList = doc.getElementsByTagName("ClusterState");
		node = nodeList.item(0);
		// getTextContent joins all descendant text, while getNodeValue on an element returns null.
		clusterState = node.getTextContent(); // getNodeValue doesn't work here.
		nodeList = doc.getElementsByTagName("Cluster");
		node = nodeList.item(0);
		// Cluster values are read as attributes; any that are absent keep their " " default.
		NamedNodeMap attrList = node.getAttributes();
		childNode = attrList.getNamedItem("Defined_Nodes");
		if (childNode != null)
			definedNodes = childNode.getNodeValue();
		childNode = attrList.getNamedItem("Current_Nodes");
		if (childNode != null)
			currentNodes = childNode.getNodeValue();
		childNode = attrList.getNamedItem("Has_Quorum");
		if (childNode != null)
			hasQuorum = childNode.getNodeValue();
		childNode = attrList.getNamedItem("ClusterGUID");
		if (childNode != null)
			clusterGuid = childNode.getNodeValue();

		state.setClusterState(clusterState);
		state.setDefinedNodes(definedNodes);
		state.setCurrentNodes(currentNodes);
		state.setHasQuorum(hasQuorum);
		state.setClusterGUID(clusterGuid);

		return state;
	}

	/**
	 * Set the server ServerState in the metadata repository.
	 */
	ServerState setServerState(ServerState desiredState) {

		// Changes are computed against a fresh read. A server in RECOVERY rejects every change,
		// and RECOVERY may not be requested as a target.
		ServerState currentState = this.getServerState();
		int rc = 0;
		ServerState.Access desiredAccess = desiredState.getAccess();
		ServerState.Access newAccess = null;
		String newPauseComment = null;
		String newAlertEmail = null;

		if (currentState.getAccess().equals(ServerState.Access.RECOVERY)) {
			throw new IllegalStateException(RB
					.getStringResource("ServerStatusProcessor.setState.error.inRecovery.txt"));
		}
		if (desiredAccess != null
				&& desiredAccess.equals(ServerState.Access.RECOVERY)) {
			throw new IllegalArgumentException(
					RB.getStringResource("ServerStatusProcessor.setState.error.recoverByRecovery.txt"));
		}

		// A null field in desiredState means leave it unchanged; a field is sent only when it is
		// non-null and differs. For example, current ADMIN with comment " " and desired access
		// null with comment "maint" gives newAccess null and newPauseComment "maint".
		if (desiredAccess != null
				&& !(currentState.getAccess() == desiredAccess)) {
			newAccess = desiredState.getAccess();
		}
		if (desiredState.getPauseComment() != null
				&& !currentState.getPauseComment()
						.equals(desiredState.getPauseComment())) {
			newPauseComment = desiredState.getPauseComment();

		}
		if (desiredState.getAlertEmail() != null
				&& !currentState.getAlertEmail().equals(
						desiredState.getAlertEmail())) {
			newAlertEmail = desiredState.getAlertEmail();

		}
		// If no parameter is being set short-circuit and return.
		if (newAccess == null && newPauseComment == null
				&& newAlertEmail == null) {
			// Nothing differs, so no request is sent and the state just read is returned.
			return currentState;
		}

		// Falling back to the current access keeps stateName valid for a Pause that only carries a
		// comment. In the example above, ADMIN is re-sent together with the new comment.
		if (newAccess == null)
			newAccess = currentState.getAccess(); // Current setting if not
													// specified.

		// Convert enum ServerState to string
		String stateName = "";
		if (newAccess == ServerState.Access.ADMIN){
			stateName = "ADMIN";
		}
		else if (newAccess == ServerState.Access.ONLINE) {
			stateName = "ONLINE";
		} else if (newAccess == ServerState.Access.READONLY) {
			stateName = "READONLY";
		} else if (newAccess == ServerState.Access.OFFLINE) {
			stateName = "OFFLINE";
		} else if (newAccess == ServerState.Access.ADMIN_RO) {
			stateName = "ADMIN(READONLY)";
		}
		else if (newAccess == ServerState.Access.RECOVERY)
			stateName = "RECOVERY";
		else if (newAccess == ServerState.Access.NOQUOROM)
			stateName = "NOQUOROM";
		else if (newAccess == ServerState.Access.STARTING)
			stateName = "STARTING";
		String pauseCommentXML = "";
		// An empty comment or email produces no element at all.
		if (newPauseComment != null && newPauseComment.length() > 0) {
			pauseCommentXML = "<PAUSECOMMENT>" + escapeXml(newPauseComment)
					+ "</PAUSECOMMENT>";
		}
		String alertEmailXML = "";
		if (newAlertEmail != null && newAlertEmail.length() > 0) {
			alertEmailXML = "<OMA ALERTEMAIL=\"" + escapeXml(newAlertEmail) + "\"/>";
		}
		try {
			// Only ONLINE resumes; the four paused states all go through Pause with the state
			// name. RECOVERY, NOQUOROM and STARTING send nothing here. For ADMIN_RO with comment
			// "a<b" the request is <SERVER State="ADMIN(READONLY)"/>
			// <CLUSTER/><PAUSECOMMENT>a&lt;b</PAUSECOMMENT>.
			switch (newAccess) {
			case ONLINE:
				rc = context.getIServer().Resume("<SERVER/> <CLUSTER/>");
				if (rc != 0) {
					// A non-zero return code becomes a RuntimeException whose formatted message
					// names the call and the code.
					throw new RuntimeException(new com.ralnoro.text.Message(
							RB.getResources(),
							"ServerStatusProcessor.setState.error.nonZeroReturnCode.fmt",
							"Resume", new Integer(rc).toString()).toString());
				}
				break;
			case ADMIN:
			case ADMIN_RO:
			case READONLY:
			case OFFLINE:
				rc = context.getIServer().Pause(
						"<SERVER State=\"" + stateName 
								+ "\"/> <CLUSTER/>" + pauseCommentXML);
				if (rc != 0) {
					throw new RuntimeException(new com.ralnoro.text.Message(
							RB.getResources(),
							"ServerStatusProcessor.setState.error.nonZeroReturnCode.fmt",
							"Pause", new Integer(rc).toString()).toString());
				}
				break;
			}

			// The alert email is sent on its own through Refresh after any state switch, and it is
			// sent even when access did not change.
			if (!alertEmailXML.equalsIgnoreCase("")) {
				context.getIServer().Refresh("<CLUSTER/> " + alertEmailXML);
			}
		} catch (GenericError err) {
			throw new RuntimeException(err);
		}
		// The cache is cleared before re-reading so the check reads the server's new state. The
		// check runs only when an access was requested; a mismatch throws with the requested state
		// name.
		this.repositoryService.clearRepositoryCache();
		ServerState newState = this.getServerState();
		if (desiredAccess != null && desiredAccess != newState.getAccess()) {
			throw new RuntimeException(new com.ralnoro.text.Message(
					RB.getResources(),
					"ServerStatusProcessor.setState.error.stateNotAchieved.fmt",
					stateName).toString());
		}
		return newState;
	}

	/**
	 * Calls the IServer.Status method.
	 */
	String getServerStateString(String input, String options) {

		StringHolder response = new StringHolder();
		try {
			// Status writes its reply into the holder; a GenericError is rethrown unchecked, and
			// the holder's value is returned as is.
			this.context.getIServer().Status(input, response, options);
		} catch (GenericError err) {
			throw new RuntimeException(err);
		}
		String outputStr = response.value;
		return outputStr;

	}

	/**
	 * Escapes XML special characters so user text can be embedded in element
	 * content or attribute values.
	 */
	private static String escapeXml(String value) {
		// All five predefined XML entities are replaced, so the result fits element content and
		// attributes quoted with either quote character. For example, "a&b" becomes "a&amp;b".
		// Callers only pass non-empty strings.
		StringBuilder sb = new StringBuilder(value.length());
		// Characters are copied one at a time, so anything outside the five special characters,
		// including each half of a surrogate pair, passes through unchanged. The builder is sized
		// to the input and grows as entities lengthen the text.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
