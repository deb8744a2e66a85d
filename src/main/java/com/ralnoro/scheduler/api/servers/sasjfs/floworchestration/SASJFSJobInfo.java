package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import org.apache.commons.lang.StringEscapeUtils;

/** A job of a flow run: its name, instance id, status and the files that hold its standard output
 * and standard error.
 */
public class SASJFSJobInfo {

	protected String m_name;
	protected int m_instanceId;
	protected String m_status;
	protected String m_stdOut;
	protected String m_stdErr;

	public SASJFSJobInfo(String name, int instanceId, String status, String stdOut, String stdErr) {
		m_name = name;
		m_instanceId = instanceId;
		m_status = status;
		m_stdOut = stdOut;
		m_stdErr = stdErr;
	}

	/** &lt;Job name="..." id="..." status="..." stdout="..." stderr="..."/&gt;, on one line. */
	public String toSerializedForm() {
		return "<Job name=\"" + escape(m_name) + "\" id=\"" + m_instanceId + "\" status=\"" + escape(m_status)
				+ "\" stdout=\"" + escape(m_stdOut) + "\" stderr=\"" + escape(m_stdErr) + "\"/>";
	}

	private static String escape(String value) {
		return value == null ? "" : StringEscapeUtils.escapeXml(value);
	}
}
