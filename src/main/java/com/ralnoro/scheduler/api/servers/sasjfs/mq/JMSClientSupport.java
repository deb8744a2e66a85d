package com.ralnoro.scheduler.api.servers.sasjfs.mq;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.JFSScheduleManager;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.floworchestration.SASJFSJobInfo;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SASJFSXMLFactory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.XMLFactory;
import com.ralnoro.svcs.scheduling.client.CachedObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.parsing.BeanDefinitionParsingException;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

/** Client support for sending requests to the SASJFS server via JMS.
 */
public class JMSClientSupport extends JMSUtilities {

	protected String m_id;
	protected Logger m_logger;
	
	/**
	 * volatile because the shutdown hook thread writes it while the constructor thread polls it.
	 */
	protected static volatile boolean m_shuttingDown = false;
	
	public static final String Config_FilePath = "sasjfs.commandLine.filePath";
	
	/**
	 * Sleeps in 5000 ms steps, so the wait is rounded up to the next multiple of 5 s. 60000 gives
	 * 12 steps, 7000 gives two steps (10 s), and 0 or less returns at once. An interrupt ends the
	 * wait and propagates to the caller.
	 */
	protected void breakUpWait(long timeMS) throws InterruptedException {
		for (long i = 0; i < timeMS; i+= 5000) {
			Thread.sleep(5000);	// sleep in 5 second steps
		}
	}
	
	/**
	 * Sets the key only when it is not already present and the value is non-null and non-empty, so
	 * explicitly configured client properties win. show decides whether the value appears in the
	 * log.
	 */
	protected void updateClientProperty(Properties clientProperties, String key, String value, String displayName, boolean show) {
		if (!clientProperties.containsKey(key) && value != null && !value.equals("")) {
			m_logger.debug("Found " + displayName + " from Gemfire: " + (show ? value : "<not shown>"));
			clientProperties.setProperty(key, value);
		}
	}
	
	public JMSClientSupport(String id, Properties configProperties, Logger logger) throws InterruptedException {
		// The hook only raises m_shuttingDown. The cache polling loop below checks it and ends the
		// JVM with System.exit(0) instead of waiting out its retries. Every new instance registers
		// another hook.
		Runtime.getRuntime().addShutdownHook(new Thread("SASJFS Client-Auto Shutdown") {
			public void run(){
				m_shuttingDown = true;
			}
		});

		m_id = id;
		if (logger != null) {
			m_logger = logger;
		}
		else {
			m_logger = LogManager.getLogger(JMSClientSupport.class);
		}

		// A configured user id skips the cache lookup completely. A null configuration skips it
		// too, and initJMS is then called with null.
		if (configProperties != null && configProperties.getProperty("JMSSecurityUserid") == null) {
			int connectionAttemptCount = 0;
			int cacheAttemptCount = 0;
			while (true) {
				try {
					m_logger.info("Attempting to get JMS credentials via Gemfire cache");
					// This property names the directory that must hold sasjfs-gemfire-config.xml.
					// Without it, or without that file, the lookup stops at once and no
					// credentials are added.
					String filePath = configProperties.getProperty(JMSClientSupport.Config_FilePath);
					if (filePath == null) {
						m_logger.error("Error: no log path specified; gemfire will not be used.");
						break;
					}
					File gemfireConfig = new File(filePath, "sasjfs-gemfire-config.xml");
					if (!gemfireConfig.exists()) {
						m_logger.error("Error: Gemfire config file does not exist.  Client may not operate correctly: " + gemfireConfig.getAbsolutePath());
						break;
					}
					
					// Each pass of the outer loop builds a new application context, and so a new
					// cache connection.
					FileSystemXmlApplicationContext applicationContext = new FileSystemXmlApplicationContext(gemfireConfig.toURI().toURL().toString());
					try {

						/*
						 * This creates a connection to the Gemfire cache.
						 */
						Map<String, Object> schedulingCache = (Map)applicationContext.getBean("schedulingCache");
						CachedObject cachedObject = new CachedObject();
						cachedObject.setCache(schedulingCache);
						cachedObject.setKey("/sas/properties/environment");
						cachedObject.setClass(Properties.class);
						cachedObject.setSingleton(false);
		
						// Reset so that each new connection gets its own 101 reads.
						cacheAttemptCount = 0;
						Properties environmentProperties = null;
						while (true) {
							// Checked once per read. After shutdown starts, the loop may still sit
							// through one full 60 s pause before it exits.
							if (m_shuttingDown) {
								System.exit(0);
							}
		
							environmentProperties = (Properties)cachedObject.getObject();
							
							if (environmentProperties != null) {
								break;
							}
							
							// Logs on the first attempt and on every 15th (15, 30, 45, ...) so
							// long outages do not flood the log.
							if (++cacheAttemptCount == 1 || cacheAttemptCount % 15 == 0) {
								m_logger.error("Gemfire cache not available after " + cacheAttemptCount + " attempts.  Retrying.");
							}
							
							// Gives up after the 101st empty read, that is, after 100 pauses of 60
							// s (about 100 minutes). The outer loop then reconnects at once, with
							// no pause, and the count starts again.
							if (cacheAttemptCount > 100) {
								break;
							}
							
							breakUpWait(60000);
						}
						
						// without the cache properties the whole lookup starts over
						if (environmentProperties != null) {
							String jmsUser = environmentProperties.getProperty("jms.user");	
							SealedString jmsPassword = environmentProperties.getProperty("jms.password") != null ? new SealedString(environmentProperties.getProperty("jms.password")) : null;
							// Values already in configProperties are kept. The cache only fills
							// keys that are absent, and only with non-empty values.
							updateClientProperty(configProperties, "JMSSecurityUserid", jmsUser, "JMS user", true);
							// The password is stored as plain characters in configProperties.
							// show=false keeps its value out of the debug log.
							updateClientProperty(configProperties, "JMSSecurityPasswd", jmsPassword != null ? String.valueOf(jmsPassword.getCharacters()) : null, "JMS password", false);
							break;
						}
					} finally {
						applicationContext.close();
					}
				}
				catch (NoClassDefFoundError e) {
					m_logger.error(e);
					break;
				}
				catch (ClassNotFoundException e) {
					m_logger.error(e);
					break;
				}
				catch (BeanDefinitionParsingException e) {
					m_logger.error(e);
					break;
				}
				catch (Exception e) {
					// Any other failure is retried every 60 s with no upper limit. It is logged on
					// attempts 1, 10, 20, and so on.
					if (++connectionAttemptCount == 1 || connectionAttemptCount % 10 == 0) {
						m_logger.error(e);
						m_logger.debug("Connection to Gemfire failed after " + connectionAttemptCount + " attempts.  Retrying.");
					}
					
					breakUpWait(60000);
				}
			}

			// Only the presence of a password is reported, never its value.
			m_logger.info("JMS Factory: " + configProperties.getProperty("java.naming.factory.initial", "Not configured"));
			m_logger.info("JMS URL: " + configProperties.getProperty("java.naming.provider.url", "Not configured"));
			m_logger.info("JMS UserID: " + configProperties.getProperty("JMSSecurityUserid", "No user"));
			m_logger.trace("JMS Password: " + (configProperties.getProperty("JMSSecurityPasswd") != null ? "<not shown>" : "No password"));
		}
		else if (configProperties != null) {
			m_logger.info("JMS Factory: " + configProperties.getProperty("java.naming.factory.initial", "Not configured"));
			m_logger.info("JMS URL: " + configProperties.getProperty("java.naming.provider.url", "Not configured"));
			m_logger.info("JMS UserID: " + configProperties.getProperty("JMSSecurityUserid", "No user"));
			m_logger.trace("JMS Password: " + (configProperties.getProperty("JMSSecurityPasswd") != null ? "<not shown>" : "No password"));
		}
		else {
			m_logger.info("JMS Factory: Not configured");
			m_logger.info("JMS URL: Not configured");
			m_logger.info("JMS UserID: No user");
			m_logger.trace("JMS Password: No password");
		}
		
		initJMS(60*1000, configProperties);
		m_logger.info("SASJFS JMS client is ready.");
	}

	/** Looks up the JMS queues in JNDI, retrying every SLEEP_TIME seconds until the given number of attempts is used up.
	 * @param attempts
	 */
	protected void initJMS(int attempts, Properties configProperties) {
		// A zero or negative count still allows one retry.
		if (attempts <= 0) attempts = 1;
		
		int SLEEP_TIME = 30;
		int retryCount = 0;
		while (true) {
			// Releases objects left over from an earlier failed pass, so each attempt rebuilds
			// every template from a fresh context.
			cleanupJMSObjects();
			
			try {
				InitialContext jmsContext = initJMSContext(configProperties);

				m_bytesQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_bytesQueue, "jms/scheduler.sasjfs.bytesQueue", m_logger);
				// A receive timeout is set only on the reply queues this client reads. The three
				// request and results templates keep the JmsTemplate default.
				m_bytesQueue.setReceiveTimeout(TIMEOUT);
				// JmsTemplate applies deliveryMode only while explicit QoS is enabled, so both
				// settings are needed for persistent sends.
				m_bytesQueue.setExplicitQosEnabled(true);
				m_bytesQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
	
				m_checkQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_checkQueue, "jms/scheduler.sasjfs.checkQueue", m_logger);
				m_checkQueue.setReceiveTimeout(TIMEOUT);
				m_checkQueue.setExplicitQosEnabled(true);
				m_checkQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
	
				m_stringQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_stringQueue, "jms/scheduler.sasjfs.stringQueue", m_logger);
				m_stringQueue.setReceiveTimeout(TIMEOUT);
				m_stringQueue.setExplicitQosEnabled(true);
				m_stringQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
	
				m_instanceListQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_instanceListQueue, "jms/scheduler.sasjfs.instancesQueue", m_logger);
				m_instanceListQueue.setReceiveTimeout(TIMEOUT);
				m_instanceListQueue.setExplicitQosEnabled(true);
				m_instanceListQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
	
				m_instanceQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_instanceQueue, "jms/scheduler.sasjfs.instanceQueue", m_logger);
				m_instanceQueue.setReceiveTimeout(TIMEOUT);
				m_instanceQueue.setExplicitQosEnabled(true);
				m_instanceQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
	
				m_midtierRequestQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_midtierRequestQueue, "jms/scheduler.sasjfs.scheduleManagementQueue", m_logger);
				m_midtierRequestQueue.setExplicitQosEnabled(true);
				m_midtierRequestQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
	
				m_schedulerRequestQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_schedulerRequestQueue, "jms/scheduler.sasjfs.schedulerRequestQueue", m_logger);
				m_schedulerRequestQueue.setExplicitQosEnabled(true);
				m_schedulerRequestQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);

				m_schedulerResultsQueue = new JmsTemplate(m_queueFactory);
				configureQueue(jmsContext, m_schedulerResultsQueue, "jms/scheduler.sasjfs.schedulerResultsQueue", m_logger);
				m_schedulerResultsQueue.setExplicitQosEnabled(true);
				m_schedulerResultsQueue.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);

				break;
			}
			catch (NamingException nameingException) {
				// Throws once failures exceed the attempt count. With attempts = 1, the first
				// failure is retried after 30 s and the second one throws.
				if (++retryCount > attempts) {
					throw new java.lang.IllegalStateException("Failed to lookup required JMS objects in JNDI.", nameingException);
				}
			}
			catch (java.lang.IllegalStateException illegalStateException) {
				if (++retryCount > attempts) {
					throw illegalStateException;
				}
			}
			
			// An interrupt during the pause is ignored, and the next attempt starts at once.
			try {
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (InterruptedException e) { }
		}

		m_logger.info("Successfully initialized required JMS objects for SASJFS client: " + m_id);
	}
	
	/**
	 * getMessages browses only the bytes, check, instance, instances and string queues. It returns
	 * null for any other name, including several listed here.
	 */
	public List<String> getMessageQueues() {
		List<String> queues = new ArrayList<String>();
		queues.add("jms/scheduler.sasjfs.checkQueue");
		queues.add("jms/scheduler.sasjfs.instanceQueue");
		queues.add("jms/scheduler.sasjfs.instancesQueue");
		queues.add("jms/scheduler.sasjfs.stringQueue");
		queues.add("jms/scheduler.sasjfs.triggerQueue");
		queues.add("jms/scheduler.sasjfs.scheduleManagementQueue");
		queues.add("jms/scheduler.sasjfs.schedulerRequestQueue");
		queues.add("jms/scheduler.sasjfs.schedulerResultsQueue");
		return queues;
	}
	
	public List<Object> getMessages(String qname, String selector) {
		// A null or unsupported name returns null rather than an empty list.
		if (qname == null) return null;
		
		if (qname.equals("jms/scheduler.sasjfs.bytesQueue")) {
			return super.browseQueue(m_bytesQueue, selector);
		}
		else if (qname.equals("jms/scheduler.sasjfs.checkQueue")) {
			return super.browseQueue(m_checkQueue, selector);
		}
		else if (qname.equals("jms/scheduler.sasjfs.instanceQueue")) {
			return super.browseQueue(m_instanceQueue, selector);
		}
		else if (qname.equals("jms/scheduler.sasjfs.instancesQueue")) {
			return super.browseQueue(m_instanceListQueue, selector);
		}
		else if (qname.equals("jms/scheduler.sasjfs.stringQueue")) {
			return super.browseQueue(m_stringQueue, selector);
		}

		return null;
	}
	
	/**
	 * request trigger events for a given flow definition
	 * 
	 * @param flowDefinitionId
	 * 			the flow id to find events to
	 * @return list of trigger event objects that specify the name, definition id. buses, etc to the scheduler server.
	 * This call returns all the triggers associated with the specified flow definition.
	 */
	public List<TriggerEventInfo> requestTriggerEvents(String flowDefinitionId) {
		List<TriggerEventInfo> triggers = new ArrayList<TriggerEventInfo>();
		// A null flowDefinitionId throws NullPointerException here. An empty one returns an empty
		// list without contacting the server.
		if(!flowDefinitionId.isEmpty()){
			try {
				// Requests are the command name followed by its fields, joined with "_;_". A field
				// value that contains "_;_" would shift the fields on the server side, and a null
				// field is sent as the text "null". Text replies are read from m_stringQueue with
				// the same id and tag used for the request.
				String authRequestString = "getFlowTrigger_;_" + flowDefinitionId;
				this.sendRequestToServer(authRequestString, this.m_id, "getTriggerInfo");
				Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getTriggerInfo");
				if(msg != null){
					String triggerXML = ((TextMessage)msg).getText();
					if(!triggerXML.isEmpty()){
						triggers = SASJFSXMLFactory.getTriggersFromXML(triggerXML);
					}
				}
			} catch(RuntimeException runTimeException) {
				m_logger.debug(runTimeException);
				return null;
			}catch (JMSException e) {
				m_logger.debug(e);
			} catch (SchedulerException e) {
				m_logger.debug(e);
			}
		}
		return triggers;
	}
	
	/**
	 * request an identifier for any external triggers associated with a given schedule definition id
	 * 
	 * @param flowDefinitionId
	 * 			the schedule definition id for a given flows
	 * @return a string representation of a generated trigger definition id
	 */
	public String getTriggerId(String flowDefinitionId) {
		String triggerId = "";
		// An empty id returns "" without sending a request.
		if(!flowDefinitionId.isEmpty()){
			String authRequestString = "getFlowTriggerId_;_" + flowDefinitionId;
			this.sendRequestToServer(authRequestString, this.m_id, "getTriggerId");
			try{
				Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getTriggerId");
				if(msg != null){
					triggerId = ((TextMessage)msg).getText();
				}
			} catch(JMSException e){
				m_logger.debug(e);
			}
		}
		return triggerId;
	}

	/**
	 * Set the trigger id associated with a given flow.
	 * 
	 * @param flowDefinitionId
	 * 			the definition id of the job associated with the trigger
	 * @param triggerDefinitionId
	 * 			the unique definition id of the trigger
	 * @return true if successful, false otherwise
	 */
	public boolean setTriggerId(String flowDefinitionId, String triggerDefinitionId) {
		// Both ids must be non-empty; otherwise false is returned without sending a request.
		if(!flowDefinitionId.isEmpty() && !triggerDefinitionId.isEmpty()){
			String authRequestString = "setTriggerId_;_" + flowDefinitionId + "_;_" + triggerDefinitionId;
			this.sendRequestToServer(authRequestString, this.m_id, "setTriggerId");
			try{
				// Yes/no replies arrive on m_checkQueue and are read by getBoolean. No reply
				// counts as false.
				Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "setTriggerId");
				if(msg == null){
					return false;
				}
				else{
					return JMSClientSupport.getBoolean(msg);
				}				
			} catch(JMSException e){
				m_logger.debug(e);
				return false;
			}
		}
		return false;
	}
	
	/**
	 * request the flow filemanager/floworchestrator command string as configured on the server; empty if there is no reply
	 * 
	 * @return command string to execute
	 */
	public String getFlowOrchestratorCommand() {

		String authRequestString = "getFlowOrchestratorCommand_;_";
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowOrchestratorCommand");
		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowOrchestratorCommand");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return serverReturnMsg;
	}	
	
	

	/**
	 * request the cron/OS flow trigger command string as configured on the server; empty if there is no reply
	 * 
	 * @return command string to execute
	 */
	public String getOSTriggerCommand() {

		String authRequestString = "getOSTriggerCommand_;_";
		this.sendRequestToServer(authRequestString, this.m_id, "getOSTriggerCommand");
		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getOSTriggerCommand");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return serverReturnMsg;
	}	
	
	/**
	 * request the scheduled job executable path for the OS job scheduler (e.g. crontab, windows task scheduler)
	 * 
	 * @return path and file name of OS-specified scheduler executable
	 */
	public String getOSCommandPath() {

		String authRequestString = "getCronTabPath_;_";
		this.sendRequestToServer(authRequestString, this.m_id, "getOSCommandPath");
		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getOSCommandPath");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return serverReturnMsg;
	}
	
	/**
	 * set (cache) a given flow XML (presumably well-formed); empty if error.
	 * 
	 * @param flowname
	 * 				full name of the flow
	 * @param userId
	 * 				user name of the flow submitter
	 * @param flowString
	 * 				SAS flow runnable XML
	 * @param runNow
	 * 				runnow flag
	 * @return resulting flow id
	 */
	public String setFlowInfo(String flowname, String userId, String flowString, boolean runNow){
		// flowString is embedded as is, so the flow XML must not contain "_;_". runNow is sent as
		// the text true or false.
		String authRequestString = "saveflow_;_" + flowname + "_;_" + userId + "_;_" + flowString + "_;_" + runNow;
		this.sendRequestToServer(authRequestString, this.m_id, "setFlowInfo");
		String flowDefinitionId = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "setFlowInfo");
			if(msg != null){
				flowDefinitionId = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return flowDefinitionId;
	}

	/**
	 * Update the schedule for a flow.
	 * 
	 * @param flowDefId
	 *            schedule definition id of flow to update
	 * @param flowString
	 *            flowInfo xml containing scheduling information.
	 * 
	 * @return the server reply, empty if there is none
	 */
	public String rescheduleFlowInfo(String flowDefId, String flowString) {
		
		String authRequestString = "rescheduleflow_;_" + flowString + "_;_" + flowDefId;
		this.sendRequestToServer(authRequestString, this.m_id, "rescheduleFlowInfo");
		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "rescheduleFlowInfo");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return serverReturnMsg;
	}	
	/**
	 * Delete a flow by its definition id.
	 * 
	 * @param flowDefId
	 * 				flow definition id
	 * @return true if the flow was deleted
	 */
	public boolean deleteFlow(String flowDefId) {
		String authRequestString = "deleteflow_;_" + flowDefId;
		this.sendRequestToServer(authRequestString, this.m_id, "deleteFlow");

		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "deleteFlow");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
		
	}
	
	/**
	 * hold a running flow instance.
	 * 
	 * @param flowDef
	 * 				flow id to hold
	 */
	public boolean holdFlow(String flowDef){
		String authRequestString = "holdFlowInst_;_" + flowDef;
		this.sendRequestToServer(authRequestString, this.m_id, "holdFlow");
		
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "holdFlow");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
		
	}
	
	/**
	 * release a held flow.
	 * 
	 * @param flowDef
	 * 				flow id to release
	 */
	public boolean releaseFlow(String flowDef){
		String authRequestString = "releaseFlowInst_;_" + flowDef;
		this.sendRequestToServer(authRequestString, this.m_id, "releaseFlow");

		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "releaseFlow");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
		
	}
	
	/**
	 * kill a job instance by reference; job must be in a running state.
	 * 
	 * @param itemInsId
	 * 				job instance id to terminate
	 */
	public boolean killJobInstance(String itemInsId, String user, SealedString pass){
		// The password travels as plain characters inside the request text. A null pass is sent as
		// the literal null.
		String authRequestString = "killRunningJobInst_;_" + itemInsId + "_;_" + user + "_;_" + (pass != null? String.valueOf(pass.getCharacters()):null);
		this.sendRequestToServer(authRequestString, this.m_id, "killJobInstance");

		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "killJobInstance");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}

	/**
	 * kill a running flow instance.
	 * 
	 * @param flowInst
	 * 				flowInst definition id to kill
	 */
	public boolean killFlowInstance(String flowInst){
		String authRequestString = "killFlowInst_;_" + flowInst;
		this.sendRequestToServer(authRequestString, this.m_id, "killFlowInstance");

		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "killFlowInstance");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}

	/**
	 * resume a running flow instance.
	 * 
	 * @param flowInst
	 * 				flowInst definition id to resume
	 */
	public boolean resumeFlowInstance(String flowInst){
		String authRequestString = "resumeFlowInst_;_" + flowInst;
		this.sendRequestToServer(authRequestString, this.m_id, "resumeFlowInstance");

		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "resumeFlowInstance");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}

	
	/**
	 * pause a flow instance.
	 * 
	 * @param flowInst
	 * 				flowInst definition id to pause
	 */
	public boolean suspendFlowInstance(String flowInst){
		String authRequestString = "suspendFlowInst_;_" + flowInst;
		this.sendRequestToServer(authRequestString, this.m_id, "pauseFlowInstance");

		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "pauseFlowInstance");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}
	
	
	
	/**
	 * request a flow history list.
	 * 
	 * @param userId
	 * 				name of user to request from; typically the one from the authentication token.
	 * @param flowDefinitionId
	 * 				, or specify the name of a flow to retrieve the history of.
	 * @param count
	 * 				maximum number of items to return.
	 * @return list of a number of completed flow executions.
	 */
	public List<FlowHistory> retrieveHistory(String userId, String flowDefinitionId, String count) {
		String authRequestString = "getHistory_;_" + userId + "_;_" + flowDefinitionId + "_;_" + count;
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowHistoryList");
		List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
		Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowHistoryList");
		if(msg != null){
			try {
				String serverReturnMsg = ((TextMessage)msg).getText();
				// An empty reply still splits into one empty record, and that record is passed to
				// the parser.
				String[] histories = serverReturnMsg.split("\n");
				for(String hist: histories){
					flowHistories.add(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(hist));
				}
			} catch (JMSException e) {
				m_logger.debug(e);
			} catch (SchedulerException e) {
				m_logger.debug(e);
			}
			// count must be a decimal integer, or NumberFormatException escapes. Only the first n
			// records are kept: with 5 records and count "3", indexes 4 and 3 are removed. A
			// negative count keeps every record. A parse error earlier keeps the records read so
			// far.
			int n = Integer.parseInt(count);
			if(flowHistories != null && n >= 0 && flowHistories.size() > n){
				for(int x = flowHistories.size() - 1; x >= n; x--){
					flowHistories.remove(x);
				}
			}
	   }

		return flowHistories;
	}
	
	
	/**
	 * get the flow history list for all flows with options set
	 * 
	 * @param searchOptions
	 * 			optional criteria (e.g. date range) to filter results
	 * @return flow history records
	 */
	public List<FlowHistory> getAllFlowHistory(HistorySearchOptions searchOptions){
		String authRequestString = "getHistory_;_" + searchOptions.toSerializedForm();
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowHistoryList");
		List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
		Message msg;
		try {
			msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowHistoryList");
			if(msg != null){
				String serverReturnMsg = ((TextMessage)msg).getText();
				String[] histories = serverReturnMsg.split("\n");
				for(String hist: histories){
					flowHistories.add(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(hist));
				}
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		} catch (SchedulerException e) {
			m_logger.debug(e);
		}
		return flowHistories;
	}
	
	/**
	 * request a flow history list for the specified flows.
	 * 
	 * @param userId
	 * 				name of user to request from; typically the one from the authentication token.
	 * @param flows
	 * 				, or specify the name of a flow to retrieve the history of.
	 * @param count
	 * 				maximum number of items to return.
	 * @return list of a number of completed flow executions.
	 */
	public List<FlowHistory> getFlowHistory(String userId, String[] flows, int count) {
		String flowString = "";
		// Each flow is followed by "_:_", so {"a", "b"} becomes "a_:_b_:_". A null array throws
		// NullPointerException.
		for(String flow: flows){
			flowString += flow + "_:_";
		}
		String authRequestString = "getFlowsHistory_;_" + userId + "_;_" + flowString + "_;_" + count;
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowHistoryList");
		List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();

		Message msg;
		try {
			msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowHistoryList");
			if(msg != null){
				String serverReturnMsg = ((TextMessage)msg).getText();
				if(!serverReturnMsg.isEmpty()){
					// Records in this reply are separated by "_:_", unlike the newline-separated
					// replies read above.
					String[] histories = serverReturnMsg.split("_:_");
					for(String hist: histories){
						flowHistories.add(SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(hist));
					}
				}
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		} catch (SchedulerException e) {
			m_logger.debug(e);
		}
		return flowHistories;
	}	
	
	/**
	 * request a specific flow
	 * 
	 * @param flowId
	 * 				flow ID (or instance ID) to request;
	 * @return flow history object with flow object and flow results (or null if not found).
	 */
	public SASJFSFlowHistory retrieveFlowHistoryforInstance(String flowId){
		String authRequestString = "getFlowHistoryInstance_;_" + flowId;
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowInstance");
		SASJFSFlowHistory flowHistory = null;

		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowInstance");
			if(msg!= null){
				String serverReturnMsg = ((TextMessage)msg).getText();
				flowHistory = SASJFSXMLFactory.initSASJFSFlowHistoryFromRecord(serverReturnMsg);
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		} catch (SchedulerException e) {
			m_logger.debug(e);
		}
		return flowHistory;
	}
	
	/**
	 * verify that a flow is scheduled
	 * 
	 * @param flowDefId
	 * 				schedule definition id of flow to verify
	 * @return true if flow is scheduled
	 */
	public boolean verifyFlowScheduled(String flowDefId) {
		String authRequestString = "verifyFlowScheduled_;_" + flowDefId;
		this.sendRequestToServer(authRequestString, this.m_id, "isFlowScheduled");
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "isFlowScheduled");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}
	
	/**
	 * request a flow instance (activeFlow)
	 * 
	 * @param user
	 * 				user Id
	 * @param flowDefId
	 * 				, or specify the name of a flow to retrieve the history of.
	 * @return flow instance id;
	 */
	public Long getFlowInstance(String user, String flowDefId) {
		String authRequestString = "getFlowInstanceId_;_" + user + "_;_" + flowDefId;
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowInstance");
		// -1 is returned when no reply arrives or reading fails. A non-numeric reply makes new
		// Long throw NumberFormatException.
		String serverReturnMsg = "-1";  // -1 for error
		
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowInstance");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return new Long(serverReturnMsg);
	}	
	
	
	/**
	 * get the scheduled flows for a specific user
	 * 
	 * @param userId
	 * 				user
	 * @return list of scheduled flows
	 */
	public List<ScheduledFlowInfo> getScheduledFlows(String userId){
		String authRequestString = "getScheduledFlows_;_" + userId;
		this.sendRequestToServer(authRequestString, this.m_id, "getScheduledFlows");
		List<ScheduledFlowInfo> flows = new ArrayList<ScheduledFlowInfo>();

		Message msg;
		try {
			msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getScheduledFlows");
			if(msg != null){
				String serverReturnMsg = ((TextMessage)msg).getText();
				if(!serverReturnMsg.isEmpty()){
					// Each entry goes through formatDatFlowForFlowInfo before XML parsing. A parse
					// error ends the loop, and the flows gathered so far are returned.
					String[] flowXMLs = serverReturnMsg.split("_:_");
					for(String flowXML: flowXMLs){
						FlowInfo info = XMLFactory.initFlowInfoFromXML(JFSScheduleManager.formatDatFlowForFlowInfo(flowXML));
						// Fills in a missing scheduled user, with the requesting userId as the
						// last resort.
						checkScheduledUser(info, userId);
						ScheduledFlowInfo sinfo = new ScheduledFlowInfo(info.getName(), info.getScheduleDefinitionId(), info.getScheduledUserIdDataBinding(), info.getTriggerId());
						flows.add(sinfo);
					}
				}
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		} catch (SchedulerException e) {
			m_logger.debug(e);
		}
		return flows;
	}

	/**
	 * get all server scheduled flows
	 * 
	 * @return list of flowInfo objects for scheduled flows
	 */
	public List<FlowInfo> getAllScheduledFlows(){
		// This client's own id is sent in the user field.
		String authRequestString = "getScheduledFlows_;_" + m_id;
		this.sendRequestToServer(authRequestString, this.m_id, "getScheduledFlows");
		List<FlowInfo> flows = new ArrayList<FlowInfo>();

		Message msg;
		try {
			msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getScheduledFlows");
			if(msg != null){
				String serverReturnMsg = ((TextMessage)msg).getText();
				if(!serverReturnMsg.isEmpty()){
					String[] flowXMLs = serverReturnMsg.split("_:_");
					for(String flowXML: flowXMLs){
						m_logger.debug("*****: " + flowXML);
						FlowInfo info = XMLFactory.initFlowInfoFromXML(JFSScheduleManager.formatDatFlowForFlowInfo(flowXML));
						List<TriggerEventInfo>triggers = info.getAvailableTriggersDataBinding();
						m_logger.debug("*****: number of triggers: " + triggers.size());
						// Only one trigger can be active. With several, the first one is used, and
						// a trigger without a name is named after its event.
						if(triggers.size() > 1){
							m_logger.debug("*****: multi triggers supported: "  + info.getScheduler().isMultiTriggersSupported());
							if(info.getScheduler().isMultiTriggersSupported()){
									m_logger.debug("How do we know whether to OR or AND the events.");
							}
							m_logger.debug("Only one trigger event is supported. Using the first one found.");
							
							TriggerEventInfo trigger = triggers.get(0);
							if(trigger.getName() == null){
									trigger.setName(trigger.getEvent().toString());
							}
							m_logger.debug("*****: using first trigger of multi " + trigger.getClass().getName());
							info.setActiveTriggerDataBinding(trigger);
							
						}else if(triggers.size() == 1){
							TriggerEventInfo trigger = triggers.get(0);
							if(trigger.getName() == null){
								trigger.setName(trigger.getEvent().toString());
							}
							m_logger.debug("*****: " + trigger.getClass().getName());
							info.setActiveTriggerDataBinding(trigger);
						}
						
						// With null there is no requesting user to fall back on, so the user stays
						// unset when the definition id cannot supply one.
						checkScheduledUser(info, null);
						flows.add(info);
					}
				}
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		} catch (SchedulerException e) {
			m_logger.debug(e);
		}
		return flows;		
	}

	/**
	 * Check the user value is populated in the FlowInfo object
	 * 
	 * @param info
	 *            FlowInfo object
	 * @param userId
	 *            the requesting user
	 */
	private void checkScheduledUser(FlowInfo info, String userId) {
		String name = info.getName();
		String user = info.getScheduledUser();
		String defId = info.getFlowDefinitionIdDataBinding();

		m_logger.debug("CheckScheduledUser: Flow name: " + name);
		m_logger.debug("CheckScheduledUser: Flow id: " + info.getId());
		m_logger.debug("CheckScheduledUser: Flow def id: " + defId);
		m_logger.debug("CheckScheduledUser: Scheduled user: " + user);
		
		// Only a null or blank scheduled user is replaced. A set one is left unchanged.
		if (user == null || user.trim().isEmpty()) {
			m_logger.debug("CheckScheduledUser: Flow scheduled user: " + user);
			if (defId != null && !defId.trim().isEmpty()) {
				m_logger.debug("CheckScheduledUser: Scheduled user is missing, trying to parse the name from: " + defId);
				// The user is the text before "_" + name. For example, the id "bob_Daily_7" with
				// the name "Daily" splits into ["bob", "_7"], which gives "bob". The name is used
				// as a regular expression here. An id that lacks the separator yields the whole id
				// as the user, and an id that starts with it yields an empty user.
				String[] tokens = defId.split("_" + name);
				// The length is 0 only when the id consists solely of the separator, such as
				// "_Daily".
				if (tokens.length > 0) {
					user = tokens[0];
					m_logger.debug("CheckScheduledUser: user token is: " + user);
				} else {
					m_logger.debug("CheckScheduledUser: Unable to determine scheduled user.");
					if (userId != null) {
						user = userId;
						m_logger.debug("CheckScheduledUser: Assuming the scheduled user is: " + userId);
					}
				}
			} else {
				m_logger.debug("CheckScheduledUser: Unable to determine scheduled user, no definition id.");
				if (userId != null) {
					user = userId;
					m_logger.debug("CheckScheduledUser: Assuming the scheduled user is: " + userId);
				}
			}

			m_logger.debug("CheckScheduledUser: Scheduled user for (" + name + ") is: " + user);
			info.setScheduledUserIdDataBinding(user);
		}
	}	
	
	/**
	 * get information about RunningJobs; currently always empty.
	 * 
	 * @param userId
	 * 				user
	 * @return list of running jobs
	 */
	public List<RunHistory> getRunningJobs(String userId){
	
		List<RunHistory> jobs = new ArrayList<RunHistory>();
		
		return jobs;
	}

	/**
	 * request SGMG connection info
	 * 
	 * @return - XML formatted response String if successful, empty otherwise
	 */
	public String getSGMGResources() {

		String authRequestString = "getSGMGConfig_;_";
		this.sendRequestToServer(authRequestString, this.m_id, "getSGMGResources");
		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getSGMGResources");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return serverReturnMsg;
	}
	
	
	/**
	 * cache SGMG connection info
	 * 
	 * @param user
	 * 			userId to use to cache data
	 * @param pass
	 * 			password associated with user
	 * @param restAPIPath
	 * 			String containing the URL of the configured resource
	 * @return successful retrieval
	 */
	public boolean cacheSGMGConfiguration(String user, 
										  SealedString pass, 
										  String restAPIPath) {

		// The password travels as plain characters inside the request text. A null pass is sent as
		// the literal null.
		String authRequestString = "setSGMGConfig_;_" + user + "_;_" + (pass != null? String.valueOf(pass.getCharacters()):null) + "_;_" + restAPIPath + "_;_" + restAPIPath;
		this.sendRequestToServer(authRequestString, this.m_id, "cacheSGMGConfiguration");
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "cacheSGMGConfiguration");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}
	
	/**
	 * delete SGMG connection info
	 * 
	 * @return successful deletion
	 */
	public boolean deleteSGMGConfiguration() {

		String authRequestString = "deleteSGMGConfig_;_";
		this.sendRequestToServer(authRequestString, this.m_id, "deleteSGMGConfiguration");
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "deleteSGMGConfiguration");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}	
	
	/**
	 * request a job's standard output
	 * 
	 * @param flowName
	 * 			name of flow/job
	 * @param userId
	 * 			job id
	 * 
	 * @return standard output, if exists
	 */
	public String getStdOut(String flowName, String userId){

		String authRequestString = "getStdOut_;_" + flowName + "_;_" + userId;
		this.sendRequestToServer(authRequestString, this.m_id, "getStdOut");

		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getStdOut");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		
		return serverReturnMsg;
	}	
	
	/**
	 * request a job's standard error
	 * 
	 * @param flowName
	 * 			name of flow/job
	 * @param userId
	 * 			job id
	 * 
	 * @return standard error, if exists
	 */
	public String getStdErr(String flowName, String userId){

		String authRequestString = "getStdErr_;_" + flowName + "_;_" + userId;
		this.sendRequestToServer(authRequestString, this.m_id, "getStdErr");

		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getStdErr");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		
		return serverReturnMsg;
	}	
	
	/**
	 * retrieve flowInfo from the active server (active flow, running flows, etc.)
	 * 
	 * @param flowDefId
	 * 			flow definition id
	 * @param itemInstId
	 * 			flow instance id
	 * @param activeFlow
	 *            run now flag sent to the server
	 * @return full flowInfo definition 
	 */
	public FlowInfo getFlowInfo(String flowDefId, String itemInstId, boolean activeFlow) throws SchedulerException {

		String authRequestString = "getFlow_;_" + flowDefId + "_;_" + activeFlow + "_;_" + itemInstId;
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowInfo");
		FlowInfo flowInfo = null;
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowInfo");
			// No reply gives null, and so does a JMS error. A parse failure propagates as
			// SchedulerException.
			if (msg == null) {
				return null;
			} else {
				String serverReturnMsg = ((TextMessage)msg).getText();
				flowInfo = XMLFactory.initFlowInfoFromXML(JFSScheduleManager.formatDatFlowForFlowInfo(serverReturnMsg));
			}
		} catch(JMSException jmse){
			m_logger.debug(jmse);
		}

		return flowInfo;
	}
	
	
	/*
	 * request SAS Scheduler properties
	 * 
	 * @return the current activeFlow XML properties object.
	 */
	public SASJFSProperties getFlowProperties() throws SchedulerException{
		
		String authRequestString = "getFlowProp_;_";
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowProp");
		SASJFSProperties sasjfsProps = null;
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowProp");
			if (msg == null) {
				return sasjfsProps;
			} else {
				String props = ((TextMessage)msg).getText();
				// A reply without "_;_" is treated as having no properties, and null is returned.
				if(props.contains("_;_")){
					sasjfsProps = SASJFSProperties.getPropertiesFromString(props);
				}
			}
		} catch(JMSException jmse){
			m_logger.debug(jmse);
		}
		return sasjfsProps;
	}
	
	/**
	 * cache historical flow record
	 * 
	 * @param flowName
	 * 				flow definition id
	 * @param flowRuntXML
	 * 				flow history serialized as a record
	 * @param userId
	 * 				flow instance id
	 * @return history record created confirmation
	 */
	public boolean setFlowHistory(String flowName, String flowRuntXML, String userId){
		String authRequestString = "saveHistory_;_" + flowName + "_;_" + flowRuntXML + "_;_" + userId;
		this.sendRequestToServer(authRequestString, this.m_id, "setFlowHistory");
		
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "setFlowHistory");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}
	
	 
	/**
	 * retrieve the stored authorization for a user
	 * 
	 * @param userId
	 * 			user name
	 * 
	 * @return user name and password, or null if none was returned
	 */
	public PasswordAuthentication retrieveAuthorization(String userId){
		
		PasswordAuthentication auth = null;

		String authRequestString = "currentUser_;_" + userId;
		this.sendRequestToServer(authRequestString, this.m_id, "retrieveAuthorization");
		
		try {
			// The password arrives as a bytes message and getChar decodes it one byte per char.
			// The returned entry carries the requested userId.
			Message msg = this.receiveRequestFromServer(this.m_bytesQueue, this.m_id, "retrieveAuthorization");
			if (msg == null) {
				return null;
			} else {
				auth = new PasswordAuthentication(userId, getChar(msg));
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return null;
		}
				
		return auth;
	}
	
	/**
	 * cache running job instance information  
	 * 
	 * @param flowName
	 * 			job/flow name
	 * @param jobInstId
	 * 			job instance id
	 * 
	 * @return true if the server confirmed the request
	 */
	public boolean addRunningJobInstance(String flowName, int jobInstId){

		String authRequestString = "postRunningJobInst_;_" + flowName + "_;_" + jobInstId;
		this.sendRequestToServer(authRequestString, this.m_id, "addRunningJobInstance");
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "addRunningJobInstance");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException jmse){
			m_logger.debug(jmse);
			return false;
		}
	}
	
	/**
	 * remove the cached running job instance information  
	 * 
	 * @param flowName
	 * 			job/flow name
	 * @param jobInstId
	 * 			job instance id
	 * 
	 * @return true if the server confirmed the request
	 */
	public boolean removeRunningJobInstance(String flowName, int jobInstId){

		String authRequestString = "removeRunningJobInst_;_" + flowName + "_;_" + jobInstId;
		this.sendRequestToServer(authRequestString, this.m_id, "removeRunningJobInstance");
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "removeRunningJobInstance");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException jmse){
			m_logger.debug(jmse);
			return false;
		}
	}	
	
	/**
	 * cache job history information  
	 * 
	 * @param itemId
	 * 			id of the flow the job belongs to
	 * @param sasJFSJobInfo
	 * 			job info object
	 * 
	 * @return true if the server confirmed the request
	 */
	public boolean setJobHistory(String itemId, SASJFSJobInfo sasJFSJobInfo){

		String authRequestString = "postJobHistory_;_" + itemId + "_;_" + sasJFSJobInfo.toSerializedForm();
		this.sendRequestToServer(authRequestString, this.m_id, "postJobHistory");
		
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "postJobHistory");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}
	
	/**
	 * get the string representation of the activeFlow object
	 * 
	 * @param flowId
	 * 			id of the flow 
	 * @return flow state, empty if there is no reply
	 */
	public String getFlowState(String flowId){

		String authRequestString = "flowstate_;_" + flowId;
		this.sendRequestToServer(authRequestString, this.m_id, "getFlowState");
		String serverReturnMsg = "";
		try {
			Message msg = this.receiveRequestFromServer(this.m_stringQueue, this.m_id, "getFlowState");
			if(msg != null){
				serverReturnMsg = ((TextMessage)msg).getText();
			}
		} catch (JMSException e) {
			m_logger.debug(e);
		}
		return serverReturnMsg;
	}	
	

	/**
	 * is high availability on or off   
	 * 
	 * @return status of high availability
	 */
	public boolean isHA(){

		String authRequestString = "isHA_;__;_";
		this.sendRequestToServer(authRequestString, this.m_id, "isHA");
		
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "isHA");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}
	
	/**
	 * determine if an item is scheduled.
	 * 
	 * @param itemId
	 * 			unique itemId of the object
	 * 
	 * @return scheduled state
	 */
	public boolean isScheduled(String itemId){

		String authRequestString = "isScheduled_;_" + itemId;
		this.sendRequestToServer(authRequestString, this.m_id, "isScheduled");
		
		try {
			Message msg = this.receiveRequestFromServer(this.m_checkQueue, this.m_id, "isScheduled");
			if (msg == null) {
				return false;
			} else {
				return JMSClientSupport.getBoolean(msg);
			}
		} catch(JMSException e){
			m_logger.debug(e);
			return false;
		}
	}
	
	/**
	 * Get authorization token for a given user
	 * 
	 * @param flowInfo
	 *            flow info containing the server definition
	 * @param user
	 *            user to search for
	 * @param client
	 *            instance of the SASJFS client - used for logging
	 * @return authorizations found, empty if none
	 */
	public static List<PasswordAuthentication> getAuthorizationToken(FlowInfo flowInfo, String user, JMSClientSupport client) {
	    List<PasswordAuthentication> paList = new ArrayList<PasswordAuthentication>(); 	
		String type = flowInfo.getScheduler().getJobExecutionProviderDataBinding();
		// Only the REST and Launcher providers look up credentials; for any other provider the
		// list stays empty. A null provider type throws NullPointerException. Credentials from
		// metadata come first, followed by the authinfo entries.
		if (type.equalsIgnoreCase("REST") || type.equalsIgnoreCase("Launcher") ) {
			client.m_logger.debug("The following user's authorization is attempting to be retrieved: " + user);
			PasswordAuthentication pa = client.retrieveAuthorization(user);
			if (pa != null) {
				paList.add(pa);
				client.m_logger.debug("Authorization found in metadata.");
			} 
			List<PasswordAuthentication> paAuthList = getPasswordFromAuthFile(flowInfo.getScheduler(),user);
			for (int i = 0; i < paAuthList.size(); i++) {
				paList.add(paAuthList.get(i));
			}
		}
		if (paList.isEmpty()) {
			client.m_logger.debug("Authorization not found in metadata or authinfo file.");
		}
				
		return paList;
	}
	
	
	/**
	 * Read a boolean reply from a stream, object or other message.
	 */
	public static Boolean getBoolean(Message msg) throws JMSException {
		if (msg instanceof StreamMessage) {
			return ((StreamMessage)msg).readBoolean();
		}
		else if (msg instanceof ObjectMessage) {
			// The payload must be a Boolean. Any other object type throws ClassCastException,
			// which is not caught here.
			return (Boolean)((ObjectMessage)msg).getObject();
		}
		
		try {
			// A text message is true only if its text equals "true", ignoring case. Any other
			// message type gives false.
			return msg instanceof TextMessage && Boolean.parseBoolean(((TextMessage)msg).getText());
		} 
		catch (RuntimeException rte) {
			Throwable e = new JMSException(rte.toString()).initCause(rte);
			Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);
			LOGGER.debug(e.getMessage());
			return false;
		}
		
	}
	/**
	 * Get char for char array from bytes message
	 * 
	 * @param message
	 *            message to convert
	 * @return message in char array
	 * @throws exception
	 *             if message cannot be converted to char array
	 */
	public static char[] getChar(Message message) throws JMSException {
		
		// A message that is neither a BytesMessage nor a StreamMessage yields this empty array.
		char charArray [] = new char[0]; 
		if (message instanceof BytesMessage) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[4096];
	
			int byteCount;
			// readBytes returns -1 once the body is used up. The 4096-byte buffer only limits each
			// chunk, not the total length.
			while ((byteCount = ((BytesMessage) message).readBytes(byteBuffer)) != -1) {
				baos.write(byteBuffer, 0, byteCount);
			}
			try {
				baos.close();
			} catch (IOException ioe) {
				Throwable e = new JMSException(ioe.toString()).initCause(ioe);
				Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);
				LOGGER.debug(e.getMessage());
				return charArray;
			}

			byte[] byteArray = baos.toByteArray();
			// Each byte becomes one char in the range 0 to 255; for example, byte 0xE9 becomes
			// U+00E9. Multi-byte encodings are not decoded, so a two-byte UTF-8 character yields
			// two chars.
			charArray = new char[byteArray.length];
			for (int i = 0; i < byteArray.length; i++)
				charArray[i] = (char) (byteArray[i] & 0xFF);
		} else if (message instanceof StreamMessage) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[4096];

			int byteCount;
			while ((byteCount = ((StreamMessage) message).readBytes(byteBuffer)) != -1) {
				baos.write(byteBuffer, 0, byteCount);
			}
			try {
				baos.close();
			} catch (IOException ioe) {
				Throwable e = new JMSException(ioe.toString()).initCause(ioe);
				Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);
				LOGGER.debug(e.getMessage());
				return charArray;
			}

			byte[] byteArray = baos.toByteArray();
			charArray = new char[byteArray.length];
			for (int i = 0; i < byteArray.length; i++)
				charArray[i] = (char) (byteArray[i] & 0xFF);
		} 		
		
		return charArray;
		
	}
	
	/**
	 * Retrieves passwords from default authinfo file
	 * 
	 * @param ssi
	 *            - server scheduler info containing authinfo location if defined
	 * @param user
	 *            - the user to get password for
	 * @return authorizations found for the user
	 */
	private static List<PasswordAuthentication>  getPasswordFromAuthFile(SchedulerServerInfo ssi, String user) {
		Logger LOGGER = LogManager.getLogger(JMSClientSupport.class);
		String directory = ssi.getAuthInfo();
		List<PasswordAuthentication> paList = new ArrayList<PasswordAuthentication>();
		String gridHost = "";
		if (ssi.getRestAPIPath() != null) {
			URI gridURI = URI.create(ssi.getRestAPIPath());
			gridHost = gridURI.getHost();
		}
		// A missing, empty or literal "null" location falls back to the home directory of the user
		// running the JVM.
		if (directory == null || directory.equalsIgnoreCase("null") || directory.isEmpty()) {
			directory = System.getProperty("user.home");
		}
		String file = "/.authinfo";
		String filename = directory + file;
		String filename2 = null;
		String osName = System.getProperty("os.name").toLowerCase();
		// On Windows, _authinfo is tried first and .authinfo becomes the fallback. Elsewhere only
		// .authinfo is tried and filename2 stays null.
		if (osName.contains("windows")) {
			file = "/_authinfo";
			filename2 = filename;
			filename = directory + file;
			LOGGER.debug("The authorization file is being retrieved from the following location: " + filename);
		}
		try {
			File temp = new File(filename);
			if (!temp.exists()) {
				LOGGER.debug("The authorization file was not found, searching secondary location: " + filename2);
			}
			if (!temp.exists() && filename2 != null) {
				temp = new File(filename2);
				if (!temp.exists()) {
					LOGGER.debug("The authorization file was not found in any location searched");
				}
			}
			// The file is read only when this process cannot write to it. A missing file also
			// reports as not writable, so FileReader then throws and the catch below leaves the
			// list empty.
			if (!temp.canWrite()) {
				LOGGER.debug("Valid Authorization file found.");
				BufferedReader reader = new BufferedReader(new FileReader(temp.getAbsolutePath()));
				try {
				LOGGER.debug("Authorization reader established");
				String line;
				while ((line = reader.readLine()) != null) {
					LOGGER.debug("Reading line.");
					// A line matches when its host equals the host of the REST API path and its
					// user equals the requested one, quoted or not. With no REST API path,
					// gridHost is empty, which matches any line where no host value can be read.
					if (getParameterValue(line,"host").equalsIgnoreCase(gridHost) && (getParameterValue(line,"user").equalsIgnoreCase("\"" + user + "\"") || getParameterValue(line,"user").equalsIgnoreCase(user))) {
						LOGGER.debug("Authorization found");
						// The entry carries the requested user name, not the spelling found in the
						// file.
						paList.add(new PasswordAuthentication(user, getParameterValue(line,"password").toCharArray()));
					} 
					// Any line containing "default" anywhere matches on the user alone. A line
					// that also passed the host test above is therefore added twice.
					if (line.contains("default") && (getParameterValue(line,"user").equalsIgnoreCase("\"" + user + "\"") || getParameterValue(line,"user").equalsIgnoreCase(user))) {
						LOGGER.debug("Authorization found");
						paList.add(new PasswordAuthentication(user, getParameterValue(line,"password").toCharArray()));
					}
					if (line.contains("default")) {
						LOGGER.debug("Default value found in line: " + true);
						LOGGER.debug("User found in line: [" + getParameterValue(line,"user") + "] looking for: " + user);
					} else {
						LOGGER.debug("Default value found in line: " + false);
						LOGGER.debug("User found in line: [" + getParameterValue(line,"user") + "] looking for: " + user);
					}
					if (getParameterValue(line,"user").equalsIgnoreCase("\"" + user + "\"") || getParameterValue(line,"user").equalsIgnoreCase(user)) {
						LOGGER.debug("User found in line: " + true);
					}
				}
				} finally {
					reader.close();
				}
			} else {
				LOGGER.debug("Authinfo file was not found or does not have correct permissions. If using authinfo for authentication make sure file is in user home directory and permissions are not writable.");
			}
		} catch (Exception e) {
			LOGGER.debug("Exception occurred trying to read: " + file);
			LOGGER.error(e);
		}
		return paList;
	}
	
	/**
	 * Retrieves parameter value in a line based on the parameter name
	 * 
	 * @param line
	 *            - line to contain parameters with values
	 * @param parameter
	 *            - parameter name to find
	 * @return parameter value
	 */
	private static String getParameterValue(String line, String parameter) {
		String value = "";
		if (line.contains(parameter)) {
			// The text after the first occurrence of the name is used, and the name is read as a
			// regular expression that also matches inside longer words. For the line host grid01
			// user "bob" password pw, asking for user gives " \"bob\" password pw". Splitting that
			// on spaces gives ["", "\"bob\"", ...], so the value is "\"bob\"". A name at the very
			// end of the line leaves no element at index 1, and the call throws.
			line = line.split(parameter)[1];
			// Without a space after the name, the value stays empty.
			if (line.contains(" ")) {
				value = line.split(" ")[1];
			}
		}
		return value;
	}
	

	
}
