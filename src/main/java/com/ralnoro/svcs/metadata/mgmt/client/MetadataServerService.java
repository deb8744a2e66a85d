package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * The state of the metadata server: read it, pause, resume, refresh and stop the server, its raw
 * status, the connected identity and the cluster.
 */
public interface MetadataServerService {

	ServerState getServerState();

	ServerState setServerState(ServerState serverState);

	void sendAlertMessage(String alertMessage);

	ServerState pauseAdmin(String pauseComment);

	ServerState pauseReadOnly(String pauseComment);

	ServerState pauseOffline(String pauseComment);

	ServerState resumeServer();

	void refreshServer();

	void refreshServer(String options);

	void stopServer();

	String getServerStatus(String input, String options);

	ConnectedIdentityInfo getConnectedIdentityInfo() throws MetadataMgmtException;

	boolean isClusterConfigured() throws MetadataMgmtException;

	ClusterDetails getClusterDetails() throws MetadataMgmtException;
}
