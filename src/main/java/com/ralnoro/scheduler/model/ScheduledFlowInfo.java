package com.ralnoro.scheduler.model;

/** A flow that is scheduled for a user, as a list of scheduled flows shows it.
 */
public class ScheduledFlowInfo {

	protected String m_name;
	protected String m_scheduleDefinitionId;
	protected String m_scheduledUser;
	protected String m_triggerId;

	public ScheduledFlowInfo(String name, String scheduleDefinitionId, String scheduledUser, String triggerId) {
		m_name = name;
		m_scheduleDefinitionId = scheduleDefinitionId;
		m_scheduledUser = scheduledUser;
		m_triggerId = triggerId;
	}

	public String getName() {
		return m_name;
	}

	public String getScheduleDefinitionId() {
		return m_scheduleDefinitionId;
	}

	public String getScheduledUser() {
		return m_scheduledUser;
	}

	public String getTriggerId() {
		return m_triggerId;
	}
}
