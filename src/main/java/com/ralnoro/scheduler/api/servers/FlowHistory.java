package com.ralnoro.scheduler.api.servers;

/** One completed run of a flow, as a scheduling server records it.
 */
public class FlowHistory {

	protected String m_flowName;
	protected String m_instanceId;
	protected String m_status;

	public FlowHistory(String flowName, String instanceId, String status) {
		m_flowName = flowName;
		m_instanceId = instanceId;
		m_status = status;
	}

	public String getFlowName() {
		return m_flowName;
	}

	public String getInstanceId() {
		return m_instanceId;
	}

	public String getStatus() {
		return m_status;
	}
}
