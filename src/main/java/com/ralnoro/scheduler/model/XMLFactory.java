package com.ralnoro.scheduler.model;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Reads scheduler objects from their XML form. A flow is
 * <pre>
 * &lt;Flow id="..." name="..." definitionId="..." scheduledUser="..." triggerId="..."&gt;
 *   &lt;Scheduler multiTriggersSupported="false" jobExecutionProvider="REST" authInfo="..." restAPIPath="..."/&gt;
 *   &lt;Triggers&gt;&lt;Trigger name="..." event="..."/&gt;&lt;/Triggers&gt;
 * &lt;/Flow&gt;
 * </pre>
 * where every attribute and child is optional; a missing attribute reads as null.
 */
public class XMLFactory {

	public static FlowInfo initFlowInfoFromXML(String xml) throws SchedulerException {
		Element flow = parse(xml).getDocumentElement();
		if (!flow.getTagName().equals("Flow")) {
			throw new SchedulerException("Not a flow: " + flow.getTagName());
		}
		Element server = first(flow, "Scheduler");
		SchedulerServerInfo scheduler = server == null ? new SchedulerServerInfo(false, null, null, null)
				: new SchedulerServerInfo(Boolean.parseBoolean(server.getAttribute("multiTriggersSupported")),
						attribute(server, "jobExecutionProvider"), attribute(server, "authInfo"), attribute(server, "restAPIPath"));
		FlowInfo info = new FlowInfo(attribute(flow, "id"), attribute(flow, "name"), attribute(flow, "definitionId"),
				attribute(flow, "scheduledUser"), attribute(flow, "triggerId"), scheduler);
		info.getAvailableTriggersDataBinding().addAll(initTriggersFromElement(flow));
		return info;
	}

	/** The Trigger elements anywhere under the given element, in document order. */
	public static List<TriggerEventInfo> initTriggersFromElement(Element element) {
		List<TriggerEventInfo> triggers = new ArrayList<TriggerEventInfo>();
		NodeList nodes = element.getElementsByTagName("Trigger");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element trigger = (Element)nodes.item(i);
			triggers.add(new TriggerEventInfo(attribute(trigger, "name"), attribute(trigger, "event")));
		}
		return triggers;
	}

	/** Parses a document, with DOCTYPE declarations refused. */
	public static Document parse(String xml) throws SchedulerException {
		if (xml == null || xml.trim().isEmpty()) {
			throw new SchedulerException("No XML to read.");
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new SchedulerException("Could not read the XML: " + e.getMessage(), e);
		}
	}

	/** The attribute's value, or null where the element lacks it. */
	public static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static Element first(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		return nodes.getLength() > 0 ? (Element)nodes.item(0) : null;
	}
}
