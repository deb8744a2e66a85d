package com.ralnoro.scheduler.api.servers.sasjfs.engine;

/** Criteria for a flow history search: the user, the flow definition id, the most records to return
 * and a range of times (ms since 1970) when the runs were recorded. A null or empty user or flow and
 * a count, start or end below zero mean any.
 */
public class HistorySearchOptions {

	protected String m_userId;
	protected String m_flowDefinitionId;
	protected int m_count;
	protected long m_startTime;
	protected long m_endTime;

	public HistorySearchOptions(String userId, String flowDefinitionId, int count, long startTime, long endTime) {
		m_userId = userId;
		m_flowDefinitionId = flowDefinitionId;
		m_count = count;
		m_startTime = startTime;
		m_endTime = endTime;
	}

	/** The fields of a getHistory request: user, flow, count, start and end, joined by "_;_". */
	public String toSerializedForm() {
		return (m_userId == null ? "" : m_userId) + "_;_" + (m_flowDefinitionId == null ? "" : m_flowDefinitionId)
				+ "_;_" + m_count + "_;_" + m_startTime + "_;_" + m_endTime;
	}
}
