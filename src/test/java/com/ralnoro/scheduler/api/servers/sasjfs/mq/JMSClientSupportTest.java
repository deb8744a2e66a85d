/*
 * Runs JMSClientSupport against a real broker. The broker is started once, a SASJFSServer with
 * fixed command settings is attached to it, and one shared client sends every request through JMS
 * queues to that server. The tests cover saving, rescheduling and deleting flow definitions,
 * controlling flow and job instances, triggers, history, job output files, cached credentials and
 * browsing the reply queues. Broker, server and client are static and live across all tests, so
 * state one test writes stays visible to the others; each test therefore uses its own flow names
 * and users.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.sasjfs.floworchestration.SASJFSJobInfo;
import com.ralnoro.scheduler.api.servers.sasjfs.server.SASJFSServer;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.io.File;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The SASJFS client against an in-VM broker and the scheduling server stand-in. */
class JMSClientSupportTest {

    static BrokerService broker;
    static SASJFSServer server;
    static JMSClientSupport client;

    @BeforeAll
    static void start() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("sasjfs-test");
        // Being non-persistent keeps messages in memory, so each run starts with empty queues.
        // With no shutdown hook, the broker is stopped only by the stop method below.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.start();
        // create=false makes the vm transport join the broker already started under the name
        // sasjfs-test instead of creating a new one, so this name must match setBrokerName and the
        // broker must be started first.
        String url = "vm://sasjfs-test?create=false";
        Properties settings = new Properties();
        // The server reports these settings back to the client. The command paths and crontab path
        // are checked in the tests below, and ha set to true is what isHA later reports.
        settings.setProperty("flowOrchestratorCommand", "/opt/jfs/bin/floworchestrator.sh");
        settings.setProperty("osTriggerCommand", "/opt/jfs/bin/trigger.sh");
        settings.setProperty("cronTabPath", "/usr/bin/crontab");
        settings.setProperty("ha", "true");
        server = new SASJFSServer(new ActiveMQConnectionFactory(url), settings);
        server.start();
        // The client configuration is derived from the same URL the server uses. The id client-1
        // keeps this client apart from client-0 and client-3 used further down.
        Properties config = SASJFSServer.jndiProperties(url);
        config.setProperty("JMSSecurityUserid", "jfs");
        client = new JMSClientSupport("client-1", config, null);
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops in the reverse order of starting, so the server shuts down while the broker is
        // still running.
        server.stop();
        broker.stop();
    }

    /**
     * Builds flow XML with a REST scheduler. The triggers text is inserted verbatim, so an empty
     * string gives a flow with no triggers.
     */
    static String flow(String id, String name, String triggers) {
        return "<Flow id=\"" + id + "\" name=\"" + name + "\"><Scheduler jobExecutionProvider=\"REST\" restAPIPath=\"https://grid.localhost/api\"/>"
                + "<Triggers>" + triggers + "</Triggers></Flow>";
    }

    @Test
    void savesReadsReschedulesAndDeletesAFlow() throws Exception {
        String defId = client.setFlowInfo("Daily", "bob", flow("item-1", "Daily", "<Trigger event=\"cron 0 2 * * *\"/>"), false);
        // The definition id starts with the user name and then the flow name, each followed by an
        // underscore, and ends with a further suffix.
        assertTrue(defId.startsWith("bob_Daily_"));
        FlowInfo info = client.getFlowInfo(defId, "", false);
        assertEquals("Daily", info.getName());
        assertEquals(defId, info.getFlowDefinitionIdDataBinding());
        assertEquals("/usr/bin/crontab", client.getFlowProperties().getProperty("cronTabPath"));

        List<ScheduledFlowInfo> scheduled = client.getScheduledFlows("bob");
        assertEquals(1, scheduled.size());
        assertEquals(defId, scheduled.get(0).getScheduleDefinitionId());
        assertEquals("bob", scheduled.get(0).getScheduledUser());
        // The list of all scheduled flows also holds flows saved by other tests, so the entry is
        // found by its definition id.
        FlowInfo all = client.getAllScheduledFlows().stream().filter(f -> defId.equals(f.getScheduleDefinitionId())).findFirst().get();
        // The event text of the trigger becomes the name of the first available trigger.
        assertEquals("cron 0 2 * * *", all.getAvailableTriggersDataBinding().get(0).getName());

        assertTrue(client.verifyFlowScheduled(defId));
        // Rescheduling with an empty trigger list keeps the same definition id, but the flow is no
        // longer reported as scheduled.
        assertEquals(defId, client.rescheduleFlowInfo(defId, flow("item-1", "Daily", "")));
        assertFalse(client.verifyFlowScheduled(defId));
        assertTrue(client.deleteFlow(defId));
        // A delete succeeds only once. Both a second delete and a reschedule of the deleted id
        // fail; the reschedule fails by returning an empty string.
        assertFalse(client.deleteFlow(defId));
        assertEquals("", client.rescheduleFlowInfo(defId, flow("item-1", "Daily", "")));
    }

    @Test
    void controlsFlowAndJobInstances() {
        // With the last argument true, the flow has an instance right away, which the test expects
        // to be RUNNING.
        String defId = client.setFlowInfo("Hourly", "carol", flow("item-2", "Hourly", ""), true);
        // String.valueOf turns the returned instance into the text id that every control call
        // takes.
        String instance = String.valueOf(client.getFlowInstance("carol", defId));
        assertEquals("RUNNING", client.getFlowState(instance));
        assertTrue(client.holdFlow(instance));
        // Holding an instance that is already held returns false. Killing ends the cycle, and a
        // resume after a kill also returns false.
        assertFalse(client.holdFlow(instance));
        assertEquals("HELD", client.getFlowState(instance));
        assertTrue(client.releaseFlow(instance));
        assertTrue(client.suspendFlowInstance(instance));
        assertEquals("SUSPENDED", client.getFlowState(instance));
        assertTrue(client.resumeFlowInstance(instance));
        assertTrue(client.killFlowInstance(instance));
        assertEquals("KILLED", client.getFlowState(instance));
        assertFalse(client.resumeFlowInstance(instance));

        // Job 71 is registered as running under the flow name so it can be killed once; the second
        // kill returns false.
        assertTrue(client.addRunningJobInstance("Hourly", 71));
        assertTrue(client.killJobInstance("71", "carol", new SealedString("pw")));
        assertFalse(client.killJobInstance("71", "carol", new SealedString("pw")));
    }

    @Test
    void givesTriggersAndCommands() {
        String defId = client.setFlowInfo("Weekly", "dan", flow("item-3", "Weekly",
                "<Trigger name=\"monday\" event=\"cron 0 1 * * 1\"/><Trigger name=\"file\" event=\"file /data/in\"/>"), false);
        List<TriggerEventInfo> triggers = client.requestTriggerEvents(defId);
        // Triggers come back in the order they appear in the flow XML.
        assertEquals(2, triggers.size());
        assertEquals("file", triggers.get(1).getName());
        String triggerId = client.getTriggerId(defId);
        assertFalse(triggerId.isEmpty());
        // The trigger id is returned unchanged by a second call, and setTriggerId replaces it. An
        // unknown definition id makes setTriggerId return false.
        assertEquals(triggerId, client.getTriggerId(defId));
        assertTrue(client.setTriggerId(defId, "trigger-9"));
        assertEquals("trigger-9", client.getScheduledFlows("dan").get(0).getTriggerId());
        assertFalse(client.setTriggerId("nothing", "trigger-9"));
        assertEquals("/opt/jfs/bin/floworchestrator.sh", client.getFlowOrchestratorCommand());
        assertEquals("/opt/jfs/bin/trigger.sh", client.getOSTriggerCommand());
        assertEquals("/usr/bin/crontab", client.getOSCommandPath());
    }

    /**
     * Builds one history record holding the flow name, instance id and status that are read back
     * below.
     */
    static String record(String flow, int instance, String status) {
        return "<FlowHistory flowName=\"" + flow + "\" instanceId=\"" + instance + "\" status=\"" + status + "\"/>";
    }

    @Test
    void savesAndRetrievesHistory() {
        assertTrue(client.setFlowHistory("Monthly", record("Monthly", 101, "COMPLETED"), "erin"));
        assertTrue(client.setFlowHistory("Yearly", record("Yearly", 102, "FAILED"), "erin"));
        assertTrue(client.setFlowHistory("Monthly", record("Monthly", 103, "COMPLETED"), "erin"));

        // History comes newest first, so instance 103, written last, heads the list. The limit is
        // passed as text.
        List<FlowHistory> all = client.retrieveHistory("erin", null, "10");
        assertEquals(3, all.size());
        assertEquals("103", all.get(0).getInstanceId());
        // Filtering by flow name with a limit of 1 leaves the newest Monthly record.
        List<FlowHistory> one = client.retrieveHistory("erin", "Monthly", "1");
        assertEquals(1, one.size());
        assertEquals("103", one.get(0).getInstanceId());
        // With -1 in every numeric field, all three records match. Putting a time one minute ahead
        // of now in the fourth field excludes them all, since they were written just before.
        assertEquals(3, client.getAllFlowHistory(new HistorySearchOptions("erin", null, -1, -1, -1)).size());
        assertEquals(0, client.getAllFlowHistory(new HistorySearchOptions("erin", null, -1, System.currentTimeMillis() + 60000, -1)).size());
        // Filtering by an array of flow names keeps the one Yearly record, with its FAILED status.
        List<FlowHistory> yearly = client.getFlowHistory("erin", new String[] { "Yearly" }, 10);
        assertEquals(1, yearly.size());
        assertEquals("FAILED", yearly.get(0).getStatus());
        assertEquals("Yearly", client.retrieveFlowHistoryforInstance("102").getFlowName());
        // An unknown instance id gives null.
        assertNull(client.retrieveFlowHistoryforInstance("999"));
        // Job history is accepted even when its output and error paths name files that do not
        // exist.
        assertTrue(client.setJobHistory("Yearly", new SASJFSJobInfo("extract", 5, "FAILED", "/tmp/none.out", "/tmp/none.err")));
    }

    @Test
    void tracksRunningJobsAndGivesTheirOutput(@TempDir Path dir) throws Exception {
        // Real files under the temporary directory let getStdOut and getStdErr return their
        // content unchanged.
        Path out = Files.writeString(dir.resolve("load.out"), "42 rows loaded");
        Path err = Files.writeString(dir.resolve("load.err"), "WARNING: late file");
        assertTrue(client.addRunningJobInstance("Nightly", 8));
        assertTrue(client.setJobHistory("Nightly", new SASJFSJobInfo("load", 8, "COMPLETED", out.toString(), err.toString())));
        assertEquals("42 rows loaded", client.getStdOut("Nightly", "8"));
        assertEquals("WARNING: late file", client.getStdErr("Nightly", "8"));
        // A job number with no recorded output gives an empty string, not null.
        assertEquals("", client.getStdOut("Nightly", "9"));
        assertTrue(client.removeRunningJobInstance("Nightly", 8));
        // Removing a running job succeeds only once; the second call returns false.
        assertFalse(client.removeRunningJobInstance("Nightly", 8));
    }

    @Test
    void keepsCredentialsAndServerState(@TempDir File authDir) throws Exception {
        // Caches the SGMG user, password and URL. Afterwards the resources text names the user,
        // and retrieveAuthorization returns the same password.
        assertTrue(client.cacheSGMGConfiguration("frank", new SealedString("s3cret"), "https://grid.localhost:8443/api"));
        assertTrue(client.getSGMGResources().contains("user=\"frank\""));
        assertEquals("s3cret", new String(client.retrieveAuthorization("frank").getPassword()));

        // The provider slot is left as %s so the same flow can be saved as REST and later
        // rescheduled as Local. authInfo points at the temporary directory.
        String xml = "<Flow id=\"item-4\" name=\"Report\"><Scheduler jobExecutionProvider=\"%s\" authInfo=\"" + authDir
                + "\"/><Triggers><Trigger event=\"cron 0 3 * * *\"/></Triggers></Flow>";
        String defId = client.setFlowInfo("Report", "frank", String.format(xml, "REST"), false);
        List<PasswordAuthentication> tokens = JMSClientSupport.getAuthorizationToken(client.getFlowInfo(defId, "", false), "frank", client);
        // The REST flow yields one token carrying the cached password. After rescheduling as
        // Local, no token is returned.
        assertEquals(1, tokens.size());
        assertEquals("s3cret", new String(tokens.get(0).getPassword()));
        client.rescheduleFlowInfo(defId, String.format(xml, "Local"));
        assertTrue(JMSClientSupport.getAuthorizationToken(client.getFlowInfo(defId, "", false), "frank", client).isEmpty());

        // Deleting the SGMG configuration empties the resources text, and a second delete returns
        // false.
        assertTrue(client.deleteSGMGConfiguration());
        assertEquals("", client.getSGMGResources());
        assertFalse(client.deleteSGMGConfiguration());
        assertTrue(client.isHA());
        // isScheduled looks a flow up by the id attribute of its Flow element, not by its
        // definition id.
        assertTrue(client.isScheduled("item-4"));
        assertFalse(client.isScheduled("item-0"));
    }

    @Test
    void browsesTheReplyQueues() {
        assertTrue(client.getMessageQueues().contains("jms/scheduler.sasjfs.stringQueue"));
        // Puts a reply tagged with another client's id, client-0, on the string queue.
        client.m_stringQueue.send(session -> {
            ActiveMQTextMessage late = (ActiveMQTextMessage) session.createTextMessage("a reply that came too late");
            late.setStringProperty(JMSUtilities.CLIENT_ID_PROPERTY, "client-0");
            return late;
        });
        // The selector matches the client id property the message was tagged with, so the client-0
        // message is found. An id with no messages gives an empty list, and the trigger queue
        // gives null.
        assertEquals(1, client.getMessages("jms/scheduler.sasjfs.stringQueue", "SASJFSClientId = 'client-0'").size());
        assertEquals(0, client.getMessages("jms/scheduler.sasjfs.stringQueue", "SASJFSClientId = 'client-2'").size());
        assertNull(client.getMessages("jms/scheduler.sasjfs.triggerQueue", null));
        // Takes the planted message off the queue so it does not stay on the shared broker for
        // later tests.
        client.m_stringQueue.receiveSelected("SASJFSClientId = 'client-0'");
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void takesTheJmsCredentialsFromTheSchedulingCache(@TempDir Path dir) throws Exception {
        // Writes a Spring bean file into the directory named by Config_FilePath. Its
        // schedulingCache bean is a HashMap whose entry for the environment key holds the JMS user
        // and password as properties.
        Files.writeString(dir.resolve("sasjfs-gemfire-config.xml"), "<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"schedulingCache\" class=\"java.util.HashMap\"><constructor-arg><map>"
                + "<entry key=\"/sas/properties/environment\"><props><prop key=\"jms.user\">jfs</prop><prop key=\"jms.password\">pw</prop></props></entry>"
                + "</map></constructor-arg></bean></beans>");
        Properties config = SASJFSServer.jndiProperties("vm://sasjfs-test?create=false");
        config.setProperty(JMSClientSupport.Config_FilePath, dir.toString());
        // Building the client reads that file and copies the user and password into the
        // configuration passed in, which is checked afterwards; nothing else sets
        // JMSSecurityUserid on this configuration.
        JMSClientSupport cached = new JMSClientSupport("client-3", config, null);
        assertEquals("jfs", config.getProperty("JMSSecurityUserid"));
        assertEquals("pw", config.getProperty("JMSSecurityPasswd"));
        // The client built from the cache also reports isHA true, as the shared client does.
        assertTrue(cached.isHA());
    }

    @Test
    void readsABooleanFromATextReply() throws Exception {
        ActiveMQTextMessage reply = new ActiveMQTextMessage();
        // TRUE in upper case reads as true, and no reads as false.
        reply.setText("TRUE");
        assertTrue(JMSClientSupport.getBoolean(reply));
        reply.setText("no");
        assertFalse(JMSClientSupport.getBoolean(reply));
    }
}
