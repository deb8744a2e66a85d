package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.XMLFactory;

import java.util.List;

import org.w3c.dom.Element;

/** Reads the SASJFS server's documents: the triggers of a flow, and flow history records of the
 * form &lt;FlowHistory flowName="..." instanceId="..." status="..."/&gt;, one a line.
 */
public class SASJFSXMLFactory {

	public static List<TriggerEventInfo> getTriggersFromXML(String xml) throws SchedulerException {
		return XMLFactory.initTriggersFromElement(XMLFactory.parse(xml).getDocumentElement());
	}

	public static SASJFSFlowHistory initSASJFSFlowHistoryFromRecord(String record) throws SchedulerException {
		Element history = XMLFactory.parse(record).getDocumentElement();
		if (!history.getTagName().equals("FlowHistory")) {
			throw new SchedulerException("Not a flow history record: " + history.getTagName());
		}
		return new SASJFSFlowHistory(XMLFactory.attribute(history, "flowName"), XMLFactory.attribute(history, "instanceId"),
				XMLFactory.attribute(history, "status"));
	}
}
