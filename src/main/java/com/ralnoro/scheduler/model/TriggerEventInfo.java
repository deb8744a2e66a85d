package com.ralnoro.scheduler.model;

/** A trigger of a scheduled flow: its name and the event that fires it.
 */
public class TriggerEventInfo {

	protected String m_name;
	protected String m_event;

	public TriggerEventInfo(String name, String event) {
		m_name = name;
		m_event = event;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getEvent() {
		return m_event;
	}
}
