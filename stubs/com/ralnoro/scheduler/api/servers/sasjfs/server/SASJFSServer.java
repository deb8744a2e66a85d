/*
 * Stand-in for the SASJFS scheduling server, which can't be had here. It listens on the schedule
 * management queue of a JMS broker for the requests of JMSClientSupport, keeps flows, triggers,
 * flow instances, running jobs, history, credentials and the SGMG configuration in memory, and
 * answers each request from that state on the reply queue that the client reads (text on the
 * string queue, a Boolean on the check queue, bytes on the bytes queue), marked with the request's
 * client id and tag. main starts an embedded ActiveMQ broker and this server.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.server;

import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SASJFSXMLFactory;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.XMLFactory;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class SASJFSServer {

	/** The queues of a SASJFS installation; JNDI names them jms/scheduler.sasjfs.NAME. */
	public static final String[] QUEUES = { "bytesQueue", "checkQueue", "stringQueue", "instancesQueue", "instanceQueue",
			"scheduleManagementQueue", "schedulerRequestQueue", "schedulerResultsQueue" };

	private static final Logger LOGGER = LogManager.getLogger(SASJFSServer.class);
	private static final Pattern FIELDS = Pattern.compile("_;_", Pattern.LITERAL);
	private static final Pattern RECORDS = Pattern.compile("_:_", Pattern.LITERAL);

	private final ConnectionFactory factory;
	/** Server settings: flowOrchestratorCommand, osTriggerCommand, cronTabPath, ha and any other. */
	private final Properties settings;
	private Connection connection;
	private Thread thread;

	private final Map<String, Flow> flows = new LinkedHashMap<String, Flow>();
	private final Map<String, Instance> instances = new LinkedHashMap<String, Instance>();
	private final Set<String> runningJobs = new LinkedHashSet<String>();
	private final List<String[]> history = new ArrayList<String[]>();
	private final Map<String, List<String>> jobHistory = new HashMap<String, List<String>>();
	private final Map<String, String> credentials = new HashMap<String, String>();
	private String[] sgmgConfig;
	private int flowCount;
	private long instanceCount;

	private static class Flow {
		String definitionId, name, user, triggerId;
		Document xml;
	}

	private static class Instance {
		String definitionId, state = "RUNNING";
	}

	public SASJFSServer(ConnectionFactory factory, Properties settings) {
		this.factory = factory;
		this.settings = settings;
	}

	/** The JNDI settings that a client needs to reach a SASJFS installation on the given broker. */
	public static Properties jndiProperties(String brokerUrl) {
		Properties properties = new Properties();
		properties.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		properties.setProperty("java.naming.provider.url", brokerUrl);
		for (String queue : QUEUES) {
			properties.setProperty("queue.jms/scheduler.sasjfs." + queue, "scheduler.sasjfs." + queue);
		}
		return properties;
	}

	public void start() throws JMSException {
		connection = factory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer requests = session.createConsumer(session.createQueue("scheduler.sasjfs.scheduleManagementQueue"));
		MessageProducer replies = session.createProducer(null);
		connection.start();
		thread = new Thread(() -> serve(session, requests, replies), "SASJFS server stand-in");
		thread.start();
	}

	public void stop() throws JMSException, InterruptedException {
		connection.close();
		thread.join();
	}

	private void serve(Session session, MessageConsumer requests, MessageProducer replies) {
		try {
			Message request;
			while ((request = requests.receive()) != null) {
				if (!(request instanceof TextMessage)) {
					continue;
				}
				String clientId = request.getStringProperty(JMSUtilities.CLIENT_ID_PROPERTY);
				String[] fields = FIELDS.split(((TextMessage)request).getText(), -1);
				Object answer;
				try {
					answer = answer(clientId, fields);
				} catch (RuntimeException e) {
					LOGGER.error("Request " + fields[0] + " failed.", e);
					continue;
				}
				Message reply;
				String queue;
				if (answer instanceof Boolean) {
					StreamMessage check = session.createStreamMessage();
					check.writeBoolean((Boolean)answer);
					reply = check;
					queue = "checkQueue";
				} else if (answer instanceof byte[]) {
					BytesMessage bytes = session.createBytesMessage();
					bytes.writeBytes((byte[])answer);
					reply = bytes;
					queue = "bytesQueue";
				} else if (answer instanceof String) {
					reply = session.createTextMessage((String)answer);
					queue = "stringQueue";
				} else {
					continue;
				}
				reply.setStringProperty(JMSUtilities.CLIENT_ID_PROPERTY, clientId);
				reply.setStringProperty(JMSUtilities.TAG_PROPERTY, request.getStringProperty(JMSUtilities.TAG_PROPERTY));
				replies.send(session.createQueue("scheduler.sasjfs." + queue), reply);
			}
		} catch (JMSException e) {
			LOGGER.debug("Server stopped: " + e);
		}
	}

	/** The reply to a request: a String, a Boolean, bytes, or null for none. */
	private Object answer(String clientId, String[] f) {
		Flow flow;
		Instance instance;
		switch (f[0]) {
		case "saveflow":
			flow = new Flow();
			flow.name = f[1];
			flow.user = f[2];
			flow.definitionId = f[2] + "_" + f[1] + "_" + (++flowCount);
			if (!setXML(flow, f[3])) {
				return "";
			}
			flows.put(flow.definitionId, flow);
			if (Boolean.parseBoolean(f[4])) {
				instance = new Instance();
				instance.definitionId = flow.definitionId;
				instances.put(String.valueOf(++instanceCount), instance);
			}
			return flow.definitionId;
		case "rescheduleflow":
			flow = flows.get(f[2]);
			return flow != null && setXML(flow, f[1]) ? flow.definitionId : "";
		case "deleteflow":
			return flows.remove(f[1]) != null;
		case "getFlow":
			flow = flows.get(f[1]);
			return flow == null ? "" : datRecord(flow);
		case "verifyFlowScheduled":
			flow = flows.get(f[1]);
			return flow != null && isScheduled(flow);
		case "isScheduled":
			for (Flow each : flows.values()) {
				if (f[1].equals(each.xml.getDocumentElement().getAttribute("id")) && isScheduled(each)) {
					return true;
				}
			}
			return false;
		case "getScheduledFlows":
			List<String> records = new ArrayList<String>();
			for (Flow each : flows.values()) {
				// a client that names itself asks for every user's flows
				if (isScheduled(each) && (f[1].equals(clientId) || f[1].equals(each.user))) {
					records.add(datRecord(each));
				}
			}
			return String.join("_:_", records);
		case "getFlowTrigger":
			flow = flows.get(f[1]);
			NodeList triggers = flow == null ? null : flow.xml.getElementsByTagName("Triggers");
			return triggers == null || triggers.getLength() == 0 ? "" : serialize(triggers.item(0));
		case "getFlowTriggerId":
			flow = flows.get(f[1]);
			if (flow == null) {
				return "";
			}
			if (flow.triggerId == null) {
				flow.triggerId = UUID.randomUUID().toString();
			}
			return flow.triggerId;
		case "setTriggerId":
			flow = flows.get(f[1]);
			if (flow != null) {
				flow.triggerId = f[2];
			}
			return flow != null;
		case "getFlowInstanceId":
			String found = "-1";
			for (Map.Entry<String, Instance> each : instances.entrySet()) {
				if (each.getValue().definitionId.equals(f[2])) {
					found = each.getKey();
				}
			}
			return found;
		case "flowstate":
			instance = instances.get(f[1]);
			return instance == null ? "" : instance.state;
		case "holdFlowInst":
			return change(f[1], "RUNNING", "HELD");
		case "releaseFlowInst":
			return change(f[1], "HELD", "RUNNING");
		case "suspendFlowInst":
			return change(f[1], "RUNNING", "SUSPENDED");
		case "resumeFlowInst":
			return change(f[1], "SUSPENDED", "RUNNING");
		case "killFlowInst":
			return change(f[1], "RUNNING", "KILLED") || change(f[1], "HELD", "KILLED") || change(f[1], "SUSPENDED", "KILLED");
		case "postRunningJobInst":
			runningJobs.add(f[1] + "_;_" + f[2]);
			return true;
		case "removeRunningJobInst":
			return runningJobs.remove(f[1] + "_;_" + f[2]);
		case "killRunningJobInst":
			return runningJobs.removeIf(job -> job.endsWith("_;_" + f[1]));
		case "postJobHistory":
			jobHistory.computeIfAbsent(f[1], k -> new ArrayList<String>()).add(0, f[2]);
			return true;
		case "getStdOut":
			return jobOutput(f[1], f[2], "stdout");
		case "getStdErr":
			return jobOutput(f[1], f[2], "stderr");
		case "saveHistory":
			history.add(0, new String[] { f[1], f[2], f[3], String.valueOf(System.currentTimeMillis()) });
			return true;
		case "getHistory":
			return String.join("\n", history(f[1], f.length > 2 ? new String[] { f[2] } : new String[0], f.length > 3 ? f[3] : "-1",
					f.length > 4 ? Long.parseLong(f[4]) : -1, f.length > 5 ? Long.parseLong(f[5]) : -1));
		case "getFlowsHistory":
			return String.join("_:_", history(f[1], RECORDS.split(f[2]), f[3], -1, -1));
		case "getFlowHistoryInstance":
			for (String[] each : history) {
				try {
					if (f[1].equals(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(each[1]).getInstanceId())) {
						return each[1];
					}
				} catch (SchedulerException e) {
					LOGGER.debug(e);
				}
			}
			return "";
		case "setSGMGConfig":
			sgmgConfig = new String[] { f[1], f[3] };
			credentials.put(f[1], f[2]);
			return true;
		case "getSGMGConfig":
			return sgmgConfig == null ? "" : "<SGMGConfig user=\"" + sgmgConfig[0] + "\" restAPIPath=\"" + sgmgConfig[1] + "\"/>";
		case "deleteSGMGConfig":
			if (sgmgConfig == null) {
				return false;
			}
			credentials.remove(sgmgConfig[0]);
			sgmgConfig = null;
			return true;
		case "currentUser":
			String password = credentials.get(f[1]);
			return password == null ? null : password.getBytes(StandardCharsets.ISO_8859_1);
		case "isHA":
			return Boolean.parseBoolean(settings.getProperty("ha"));
		case "getFlowProp":
			List<String> pairs = new ArrayList<String>();
			for (String key : settings.stringPropertyNames()) {
				pairs.add(key + "=" + settings.getProperty(key));
			}
			return String.join("_;_", pairs);
		case "getFlowOrchestratorCommand":
			return settings.getProperty("flowOrchestratorCommand", "");
		case "getOSTriggerCommand":
			return settings.getProperty("osTriggerCommand", "");
		case "getCronTabPath":
			return settings.getProperty("cronTabPath", "");
		default:
			LOGGER.warn("Unknown request: " + f[0]);
			return null;
		}
	}

	/** Keeps the flow's XML; false if it can't be read. */
	private boolean setXML(Flow flow, String xml) {
		try {
			flow.xml = XMLFactory.parse(xml);
			return true;
		} catch (SchedulerException e) {
			LOGGER.debug(e);
			return false;
		}
	}

	/** A flow is scheduled while it has a trigger that can start it. */
	private static boolean isScheduled(Flow flow) {
		return flow.xml.getElementsByTagName("Trigger").getLength() > 0;
	}

	/** The flow as the server keeps it: its definition id on a line, then its XML with the server's ids in it. */
	private String datRecord(Flow flow) {
		Element root = flow.xml.getDocumentElement();
		root.setAttribute("definitionId", flow.definitionId);
		if (flow.triggerId != null) {
			root.setAttribute("triggerId", flow.triggerId);
		}
		return flow.definitionId + "\n" + serialize(root);
	}

	private boolean change(String instanceId, String from, String to) {
		Instance instance = instances.get(instanceId);
		if (instance == null || !instance.state.equals(from)) {
			return false;
		}
		instance.state = to;
		return true;
	}

	/** History records, newest first, of the user and flows given ("" or "null" for any), at most count (below zero for all), recorded between start and end. */
	private List<String> history(String user, String[] flowNames, String count, long start, long end) {
		List<String> records = new ArrayList<String>();
		int most = Integer.parseInt(count);
		for (String[] each : history) {
			long time = Long.parseLong(each[3]);
			if ((any(user) || user.equals(each[2])) && (flowNames.length == 0 || any(flowNames[0]) || List.of(flowNames).contains(each[0]))
					&& (start < 0 || time >= start) && (end < 0 || time <= end) && (most < 0 || records.size() < most)) {
				records.add(each[1]);
			}
		}
		return records;
	}

	private static boolean any(String value) {
		return value.isEmpty() || value.equals("null");
	}

	/** The standard output or error of a job of the flow, read from the file that its job history names. */
	private String jobOutput(String flowName, String jobId, String stream) {
		for (String job : jobHistory.getOrDefault(flowName, List.of())) {
			try {
				Element element = XMLFactory.parse(job).getDocumentElement();
				if (jobId.equals(element.getAttribute("id"))) {
					return new String(Files.readAllBytes(Paths.get(element.getAttribute(stream))), StandardCharsets.UTF_8);
				}
			} catch (SchedulerException | IOException e) {
				LOGGER.debug(e);
			}
		}
		return "";
	}

	private static String serialize(Node node) {
		LSSerializer serializer = ((DOMImplementationLS)node.getOwnerDocument().getImplementation()).createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", false);
		return serializer.writeToString(node);
	}

	/**
	 * Starts a broker on the given URL (default tcp://localhost:61616) and the server on it, with
	 * the settings of the properties file given second, and prints what a client's configuration
	 * needs.
	 */
	public static void main(String[] args) throws Exception {
		String url = args.length > 0 ? args[0] : "tcp://localhost:61616";
		Properties settings = new Properties();
		if (args.length > 1) {
			try (FileReader reader = new FileReader(args[1])) {
				settings.load(reader);
			}
		}
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(url);
		broker.start();
		new SASJFSServer(new ActiveMQConnectionFactory(url), settings).start();
		jndiProperties(url).store(System.out, "SASJFS server stand-in ready; the JNDI configuration of its clients:");
		broker.waitUntilStopped();
	}
}
