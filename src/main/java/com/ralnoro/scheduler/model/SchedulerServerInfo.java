package com.ralnoro.scheduler.model;

/** The scheduling server that a flow is scheduled on, as the flow's Scheduler element describes it.
 */
public class SchedulerServerInfo {

	protected boolean m_multiTriggersSupported;
	protected String m_jobExecutionProvider;
	protected String m_authInfo;
	protected String m_restAPIPath;

	public SchedulerServerInfo(boolean multiTriggersSupported, String jobExecutionProvider, String authInfo, String restAPIPath) {
		m_multiTriggersSupported = multiTriggersSupported;
		m_jobExecutionProvider = jobExecutionProvider;
		m_authInfo = authInfo;
		m_restAPIPath = restAPIPath;
	}

	public boolean isMultiTriggersSupported() {
		return m_multiTriggersSupported;
	}

	/** The provider that runs the flow's jobs, such as REST or Launcher. */
	public String getJobExecutionProviderDataBinding() {
		return m_jobExecutionProvider;
	}

	/** The directory of the .authinfo file, or null for the home directory. */
	public String getAuthInfo() {
		return m_authInfo;
	}

	public String getRestAPIPath() {
		return m_restAPIPath;
	}
}
