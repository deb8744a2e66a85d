package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.scheduler.api.servers.FlowHistory;

/** A flow run recorded by the SASJFS scheduling server; SASJFSXMLFactory reads it from its record.
 */
public class SASJFSFlowHistory extends FlowHistory {

	public SASJFSFlowHistory(String flowName, String instanceId, String status) {
		super(flowName, instanceId, status);
	}
}
