package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

/** A flow as the scheduling server keeps it: its identity, the user it is scheduled for, the
 * scheduler that runs it and the triggers that may start it. XMLFactory reads it from its XML form.
 */
public class FlowInfo {

	protected String m_id;
	protected String m_name;
	protected String m_definitionId;
	protected String m_scheduledUserId;
	protected String m_triggerId;
	protected SchedulerServerInfo m_scheduler;
	protected List<TriggerEventInfo> m_availableTriggers = new ArrayList<TriggerEventInfo>();
	protected TriggerEventInfo m_activeTrigger;

	public FlowInfo(String id, String name, String definitionId, String scheduledUserId, String triggerId, SchedulerServerInfo scheduler) {
		m_id = id;
		m_name = name;
		m_definitionId = definitionId;
		m_scheduledUserId = scheduledUserId;
		m_triggerId = triggerId;
		m_scheduler = scheduler;
	}

	/** The id of the flow object itself. */
	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	/** The definition id that the scheduling server gave the flow when it was saved. */
	public String getFlowDefinitionIdDataBinding() {
		return m_definitionId;
	}

	/** The flow's schedule is kept under its definition id, so both are one value. */
	public String getScheduleDefinitionId() {
		return m_definitionId;
	}

	public String getScheduledUserIdDataBinding() {
		return m_scheduledUserId;
	}

	public void setScheduledUserIdDataBinding(String scheduledUserId) {
		m_scheduledUserId = scheduledUserId;
	}

	/** The user the flow is scheduled for: the scheduled user id binding. */
	public String getScheduledUser() {
		return m_scheduledUserId;
	}

	public String getTriggerId() {
		return m_triggerId;
	}

	public SchedulerServerInfo getScheduler() {
		return m_scheduler;
	}

	public List<TriggerEventInfo> getAvailableTriggersDataBinding() {
		return m_availableTriggers;
	}

	public void setActiveTriggerDataBinding(TriggerEventInfo trigger) {
		m_activeTrigger = trigger;
	}
}
