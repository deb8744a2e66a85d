package com.ralnoro.scheduler.api.servers.sasjfs.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.Logger;
import org.springframework.jms.connection.SingleConnectionFactory;
import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;
import org.springframework.jms.core.JmsTemplate;

/** The JMS transport of a SASJFS client. Requests go as text to the schedule management queue,
 * marked with the client's id and a tag; the server answers on the queue that the request's reply
 * type calls for (string, check or bytes) with the same id and tag, and the client takes the reply
 * by a selector on both.
 */
public abstract class JMSUtilities {

	/** The message property that carries the id of the client that sent a request. */
	public static final String CLIENT_ID_PROPERTY = "SASJFSClientId";
	/** The message property that ties a reply to its request. */
	public static final String TAG_PROPERTY = "SASJFSTag";
	/** The JNDI name of the connection factory. */
	public static final String CONNECTION_FACTORY = "ConnectionFactory";

	protected JmsTemplate m_bytesQueue;
	protected JmsTemplate m_checkQueue;
	protected JmsTemplate m_stringQueue;
	protected JmsTemplate m_instanceListQueue;
	protected JmsTemplate m_instanceQueue;
	protected JmsTemplate m_midtierRequestQueue;
	protected JmsTemplate m_schedulerRequestQueue;
	protected JmsTemplate m_schedulerResultsQueue;
	protected ConnectionFactory m_queueFactory;

	/** How long a reply is waited for, in ms. */
	protected long TIMEOUT = 30 * 1000;

	/** Drops the templates and closes the shared connection. */
	protected void cleanupJMSObjects() {
		m_bytesQueue = m_checkQueue = m_stringQueue = m_instanceListQueue = m_instanceQueue = null;
		m_midtierRequestQueue = m_schedulerRequestQueue = m_schedulerResultsQueue = null;
		if (m_queueFactory instanceof SingleConnectionFactory) {
			((SingleConnectionFactory)m_queueFactory).destroy();
		}
		m_queueFactory = null;
	}

	/**
	 * Opens the JNDI context that the configuration describes (java.naming.factory.initial,
	 * java.naming.provider.url and the provider's own keys) and looks up the connection factory.
	 * JMSSecurityUserid and JMSSecurityPasswd, where set, are the credentials of each connection.
	 * The templates share one connection.
	 */
	protected InitialContext initJMSContext(Properties configProperties) throws NamingException {
		InitialContext context = configProperties != null ? new InitialContext(configProperties) : new InitialContext();
		ConnectionFactory factory = (ConnectionFactory)context.lookup(CONNECTION_FACTORY);
		String user = configProperties != null ? configProperties.getProperty("JMSSecurityUserid") : null;
		if (user != null) {
			UserCredentialsConnectionFactoryAdapter credentials = new UserCredentialsConnectionFactoryAdapter();
			credentials.setTargetConnectionFactory(factory);
			credentials.setUsername(user);
			credentials.setPassword(configProperties.getProperty("JMSSecurityPasswd"));
			factory = credentials;
		}
		m_queueFactory = new SingleConnectionFactory(factory);
		return context;
	}

	/** Points the template at the queue that JNDI names jndiName. */
	protected void configureQueue(InitialContext jmsContext, JmsTemplate template, String jndiName, Logger logger) throws NamingException {
		Destination queue = (Destination)jmsContext.lookup(jndiName);
		template.setDefaultDestination(queue);
		logger.debug("Queue " + jndiName + ": " + queue);
	}

	/** The messages waiting on the template's queue that match the selector (null for all). */
	protected List<Object> browseQueue(JmsTemplate queue, String selector) {
		return queue.browseSelected(selector, (session, browser) -> {
			List<Object> messages = new ArrayList<Object>();
			messages.addAll(Collections.list(browser.getEnumeration()));
			return messages;
		});
	}

	/** Sends a request text to the scheduling server. */
	protected void sendRequestToServer(String text, String clientId, String tag) {
		m_midtierRequestQueue.send(session -> {
			TextMessage message = session.createTextMessage(text);
			message.setStringProperty(CLIENT_ID_PROPERTY, clientId);
			message.setStringProperty(TAG_PROPERTY, tag);
			return message;
		});
	}

	/** Takes the reply for this client and tag from the queue, or null if none comes within the template's receive timeout. */
	protected Message receiveRequestFromServer(JmsTemplate queue, String clientId, String tag) {
		return queue.receiveSelected(CLIENT_ID_PROPERTY + " = '" + clientId.replace("'", "''") + "' AND "
				+ TAG_PROPERTY + " = '" + tag.replace("'", "''") + "'");
	}
}
