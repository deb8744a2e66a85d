/*
 * Checks, for each repository of a clustered metadata server, whether every active cluster node
 * holds the same metadata, and can ask the nodes to send alerts about what is out of step. It also
 * works as a factory for the tool. getFactory returns one shared instance, and newInstance builds
 * a per-repository tool. analyzeImpl and repairImpl first confirm that the server is clustered,
 * then call doSynchCheck for the default repository, and also for REPOSMGR when the repository
 * type is FOUNDATION. synchCheck starts the check with a refresh, then connects to the nodes one
 * at a time through connectNoredirect. It polls each node's journal entry number until the check
 * has reached it, then reads the Status XML. The fields cx and iServer hold the connection of the
 * node being checked, so a node must be connected before any status call, and each new connection
 * closes the one before it.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.meta.SASOMI.IServerHelper;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionFactoryInterface;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.HostPortPair;
import com.ralnoro.services.connection.HostPortSet;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.metadata.mgmt.client.ClusterDetails;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataMgmtException;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the SynchCheck metadata server status on all repositories in metadata server for a cluster. A check 
 * for all server nodes is done to verify that the metadata in the cluster is in synch
 * 
 * <p>
 * Supports ANALYZE or REPAIR
 */
public class SynchCheck extends AbstractToolImpl
{
  static final String NAME = RB.getStringResource("SynchCheck.tool.name.txt");
  static final String DESCRIPTION = RB.getStringResource("SynchCheck.tool.desc.txt");
  /**
   * Returned by getId as the short identifier of this tool.
   */
  static final String ID = "Synch";
 
  /**
   * Created on the first getFactory call and returned by every later call; it has no repository
   * and serves only to create working instances through newInstance.
   */
  private static AnalysisTool _factoryInstance;

  /**
   * Taken from the repository in the working constructor; synchCheck uses it for the domain and
   * the user identity whose principal and credential open each node connection.
   */
  private MetadataServerInterface server = null;
  /**
   * Not set by either constructor, so it must be set through the setter before analyzeImpl or
   * repairImpl runs. If it is null, checkIfCluster throws, and the catch in those methods logs the
   * failure and sets ERROR.
   */
  private MetadataServerService metadataServerService;
  /**
   * The CORBA server object for the node now connected, narrowed from cx in connectNoredirect; it
   * stays null when no connection was returned.
   */
  private IServer iServer = null;
  /**
   * The open connection to the current node; closeConnection closes it and sets it to null.
   */
  private ConnectionInterface cx = null;

  /**
   * Lazily creates the shared factory instance; every call after the first returns that same
   * object.
   */
  public static AnalysisTool getFactory()
  {
    if (_factoryInstance == null)
    {
      _factoryInstance = new SynchCheck();
    }
    return _factoryInstance;
  }

  /**
   * Constructor for factory Instance only.
   */
  private SynchCheck()
  {
  }
  
  /**
   * Required before analysis or repair, because cluster details, cluster configuration and refresh
   * all go through this service.
   */
  public void setMetadataServerService(MetadataServerService metadataServerService) {
	this.metadataServerService = metadataServerService;
  }

  /**
   * Repository failures while fetching the metadata server are rethrown unchecked, so a tool is
   * never built without its server field.
   */
  private SynchCheck(OMIRepositoryInterface repository, Logger log)
  {
    super(repository, log);
    try {
		server = (MetadataServerInterface) repository.getServer();
	} catch (RemoteException e) {
		throw new RuntimeException(e);
	} catch (ServiceException e) {
		throw new RuntimeException(e);
	}
  }

  /**
   * Returns an AnalysisTool for a repository
   */
  @Override
  public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log)
  {
    // The new instance does not inherit metadataServerService from this factory, so the caller
    // must set it on the returned tool.
    AnalysisTool newObject = new SynchCheck(repository, log);     
    return newObject;
  }

  @Override
  public String getName()
  {   
    return NAME;
  }

  @Override
  public String getId()
  {
    return ID;
  }

  @Override
  public String getDescription()
  {
    return DESCRIPTION;
  }
  
  /**
   * Runs the analysis logic. 
   */
  @Override
  public void analyzeImpl()
  {    

    try
    {
      // Does this metadata server support clustering?
      boolean isCluster = checkIfCluster();
      // checkIfCluster has already logged the non-cluster case and set SUCCESS, so returning here
      // leaves nothing to check.
      if (!isCluster) {
        return;
      }

      // With repair false, doSynchCheck passes "N" as SendAlerts, and no repair alert text is
      // logged.
      final boolean repair = false;
      String reposName = _repository.getDefaultRepositoryName();
      String reposType = _repository.getRepositoryType();
      
      doSynchCheck(reposName, repair);
      // FOUNDATION repositories also get REPOSMGR checked, after the default repository; the type
      // comparison ignores case.
      if ("FOUNDATION".equalsIgnoreCase(reposType)) {
          _log.info(RB.getStringResource("SynchCheck.tool.Analysis.Start.fmt.txt"));
          doSynchCheck("REPOSMGR", repair);
      }
    }
    catch (Exception e)
    {
      // Any failure, including a null service or an error thrown from doSynchCheck, is logged with
      // its message and sets the status to ERROR instead of propagating.
      _log.error(Message.format(RB.getResources(), "SynchCheck.tool.Failed.fmt.txt", 
             e.getLocalizedMessage()));
      _result.setStatus(Operation.Status.ERROR);
    }
  }

  /**
   * Runs the repair logic. 
   */
  @Override
  public void repairImpl()
  {
    try
    {
      // Does this metadata server support clustering?
      boolean isCluster = checkIfCluster();
      if (!isCluster) {
        return;
      }

      // With repair true, the check sends SendAlerts="Y", and the four alert warnings are logged
      // when nodes have problems.
      final boolean repair = true;
      String reposName = _repository.getDefaultRepositoryName();
      String reposType = _repository.getRepositoryType();
      
      doSynchCheck(reposName, repair);
      if ("FOUNDATION".equalsIgnoreCase(reposType)) {
          _log.info(RB.getStringResource("SynchCheck.tool.Repair.Start.fmt.txt"));
          doSynchCheck("REPOSMGR", repair);
      }
    }
    catch (Exception e)
    {
      _log.error(Message.format(RB.getResources(), "SynchCheck.tool.Failed.fmt.txt", 
             e.getLocalizedMessage()));
      _result.setStatus(Operation.Status.ERROR);
    }
  }

  
  /**
   * Runs the SynchCheck status for one repository.
   */  
  private void doSynchCheck(String reposName, boolean repair) throws Exception {
    // Converts the flag into the Y/N text put into the SendAlerts attribute of the refresh
    // request.
    String repairStr = "N";
    if (repair) repairStr = "Y";
    
    ClusterDetails clusterDetails = metadataServerService.getClusterDetails();
    // With no cluster details there are no nodes to compare, so the check ends silently.
    if (clusterDetails == null) return;
    
    HostPortSet offlineHostPortSet = clusterDetails.getOfflineClusterNodes();
    // Each offline node adds one warning naming host:port and the repository, and marks a warning
    // on the result; offline nodes are not checked.
    if (offlineHostPortSet.size() > 0) {
      Iterator<HostPortPair> it = offlineHostPortSet.iterator();
      while (it.hasNext())
      {
    	HostPortPair pair = it.next();
    	String host = pair.getHost();
    	int port = pair.getPort();
        String serverName = host + ":" + port;
        _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.NodeOffline.Warning.fmt.txt", serverName, reposName));
        _result.setWarningDetected(true);
      }
    }

    HostPortSet activeNodes = clusterDetails.getActiveClusterNodes();
    // Comparison needs at least two active nodes; this guarantee also lets synchCheck take its
    // first node without testing hasNext.
    if (activeNodes.size() <= 1) {
      _log.info(RB.getStringResource("SynchCheck.tool.InsufficentCluster.txt"));
      return ;
    }

    // Returns the nodes whose containers reported ERROR; an empty set means no node showed a
    // container error.
    HostPortSet serversWithProblems = synchCheck(reposName, repairStr, activeNodes);
    if(serversWithProblems.size() > 0) {
       // Problems mark both a warning and a needed repair; each problem node is then listed as
       // host:port with the repository name.
       _result.setWarningDetected(true); 
       _result.setRepairNeeded(true); 
       _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.ErrorsFound.fmt.txt",
    		   										serversWithProblems.size()));
       Iterator<HostPortPair> it = serversWithProblems.iterator();
       while (it.hasNext())
       {
    	 HostPortPair pair = it.next();
    	 String host = pair.getHost();
    	 int port = pair.getPort();
         String serverName = host + ":" + port;
         _log.warn("     " + Message.format(RB.getResources(), "SynchCheck.tool.ErrorNodes.fmt.txt", serverName, reposName));
       }
       // The extra alert warnings appear only in repair mode, where SendAlerts was Y.
       if (repair) {
        _log.warn(RB.getStringResource("SynchCheck.tool.AlertWarning1.txt"));
        _log.warn(RB.getStringResource("SynchCheck.tool.AlertWarning2.txt"));
        _log.warn(RB.getStringResource("SynchCheck.tool.AlertWarning3.txt"));
        _log.warn(RB.getStringResource("SynchCheck.tool.AlertWarning4.txt"));
       }
    } else {
       _log.info(Message.format(RB.getResources(), "SynchCheck.tool.NoErrors.txt", reposName));
    }
  }

  
  /**
   * Runs the SynchCheck status for a repository. The SynchCheck status is run on
   * each individual node and checked in turn.
   */
  private HostPortSet synchCheck(String reposName, String repair, 
		  		                 HostPortSet activeNodes) throws RemoteException, ServiceException {
    // One Status call asks for the repository's SynchCheck results, the journal entry number, the
    // journal GUID and the scheduler alert conditions. The reply holds several top-level elements,
    // which is why it is parsed with a wrapper root.
    String synchCheckResultsRequest = "<SynchCheck>" +
                                      "   <Results ReposName=\"" + reposName + "\" />" +
                                      "</SynchCheck>" +
                                      "<OMA JOURNALENTRYNUMBER=\"\"/>" +
                                      "<OMA JOURNALENTRYGUID=\"\"/>" +
                                      "<Scheduler Ping=\"\">" +
                                      "   <AlertConditions/>" +
                                      "</Scheduler>";
    // The refresh options that start the check, carrying the SampleStart value as written, the Y/N
    // SendAlerts flag and the repository name.
    String synchCheckString = "<SynchCheck SampleStart=\"01Jan1960:00:00:00\" SendAlerts=\"" + repair + "\" ReposName=\"" + reposName + "\" />";
    String strUser = null;
    String strPassword = null;

    // Credentials come from the identity for the server's domain; when there is none, user and
    // password stay null and are passed to each connection as null.
    String domain = server.getDomain();
    UserIdentityInterface userIdentity = server.getUserContext().getIdentityByDomain(domain);
    if(userIdentity != null)
    {
      strUser = (String)userIdentity.getPrincipal();
      strPassword = (String)userIdentity.getCredential();
    }

    // need to disable redirection here...
    int expectedSynchCheckJournalEntryNumber = 0;
    // Collects copies of the host/port pairs of nodes that reported container errors; returned to
    // doSynchCheck.
    HostPortSet serversWithProblems = new HostPortSet();
   
    // Start time for the debug timings; each node's summary reports the seconds since this moment,
    // not since that node began.
    Date timeSynchCheckStarted = new Date();
    // Handle the current connection outside the loop... 
    Iterator<HostPortPair> it = activeNodes.iterator();
    // The first active node is where the check is launched: it supplies the expected journal
    // number and triggers the refresh.
    HostPortPair pair = it.next();
	String host = pair.getHost();
	int port = pair.getPort();
    String serverName = host + ":" + port;  
    int countErrorsThisNode = 0;
    int countAlertsThisNode = 0;
    List<String> alertNotifications = new ArrayList<String>();
    int countContainersThisNode = 0;
    int timeTaken = 0;
    // Upper limit on one-second waits per node, so a node that never reaches the expected journal
    // number is left after about 30 polls.
    int timeOut = 30;
    int currentJournalEntryNumber = 0;
    
    try 
    {
      // Connects to the first node and reads its next journal entry number as the expected value,
      // then starts the check through the refresh. A node is treated as having run the check once
      // its journal reaches that number.
      connectNoredirect(host, port, strUser, strPassword); // set original connection up
      // find the current journal entry number and set expected number
      expectedSynchCheckJournalEntryNumber = getJournalEntryNumber();
      // Launch the synchcheck
      doRefresh(synchCheckString);

      // The polling loop covers the nodes that follow the first one in iteration order; each is
      // connected in turn, which closes the previous node's connection.
      while (it.hasNext())
      { 
         pair = it.next();
 	     host = pair.getHost();
	     port = pair.getPort();
         serverName = host + ":" + port;

         connectNoredirect(host, port, strUser, strPassword);
         timeTaken = 0;
         timeOut = 30;
         currentJournalEntryNumber = 0;
         // Alert messages collect across every poll of one node and are cleared only when the next
         // node starts, so repeated polls can add the same message more than once.
         alertNotifications.clear();
         do {

           // These counters are reset on every poll, so only the counts from a node's last poll
           // decide whether it is listed as a problem node and whether its alerts are logged.
           countErrorsThisNode = 0;
           countAlertsThisNode = 0;
           countContainersThisNode = 0;
           Document doc = null;
           Element domElement = null;
           boolean checkAlerts = false;
           // getJournalEntryNumber returns the node's reported value plus one. Results are
           // requested only once that value reaches the expected number; until then the loop only
           // waits.
           currentJournalEntryNumber = getJournalEntryNumber();
           if (currentJournalEntryNumber >= expectedSynchCheckJournalEntryNumber) {
        	 doc = doStatusWithWrapperAndParse(synchCheckResultsRequest, null, true);
             // A status call that fails or returns nothing ends the polling for this node with a
             // warning; the check moves on to the next node.
             if (doc == null) {
        	   _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.Node.UnabletoGetStatus.Warning.fmt.txt", 
        			   		                                  serverName));
               _result.setWarningDetected(true);
               break; // Continue with next node
             }
        
             int countRepositories = 0;
        
             domElement = doc.getDocumentElement();
             // Loop over the repositories checkSynch results
             NodeList synchNodeList = domElement.getElementsByTagName("SynchCheck");
             // Each SynchCheck element may hold one Results element, and every Repository inside
             // it counts as one repository for this poll.
             for(int synchIx=0; synchIx<synchNodeList.getLength(); synchIx++) {
               Element synchElement = (Element)synchNodeList.item(synchIx); 
               // There can be any number of repositories of any name together with status OK or ERROR!
               NodeList resultsElements = synchElement.getElementsByTagName("Results");
               if (resultsElements.getLength() > 0) {
                 Element resultsElement = (Element)resultsElements.item(0);  // Expect zero or 1
        
                 NodeList repositoryElements = resultsElement.getElementsByTagName("Repository");
                 for(int reposIx=0; reposIx<repositoryElements.getLength(); reposIx++) {
                   countRepositories++;
            
                   Element repositoryElement = (Element)repositoryElements.item(reposIx);
                   String repositoryName = repositoryElement.getAttribute("Name");
                   String repositoryStatus = repositoryElement.getAttribute("Status");
                   // Any status other than OK is logged with the repository name, using the
                   // Problem text when present; only ERROR and WARNING have messages. The
                   // repository status alone never adds the node to the problem set.
                   if (repositoryStatus != null && !repositoryStatus.equals("OK")) {
                     // ERROR is a real error.  WARNING is a status which is not an error, 
                     // but could be something the user wants to check
                     // Print out whenever the status is not OK.  The containers can
                     // be OK if there were some non-container related issue like 
                     // sync operation not executed on any server
                     String repositoryProblem = repositoryElement.getAttribute("Problem");
                     if ("ERROR".equals(repositoryStatus)) {
                       if (repositoryProblem != null) {
                            _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.Repository.Details.ProblemFound.fmt.txt", 
               	                 					        repositoryName, repositoryProblem));
                       } else {
                            _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.Repository.Generic.ProblemFound.fmt.txt", 
		        			                                  repositoryName));
                       }
                      } else if ("WARNING".equals(repositoryStatus)) {
                        if (repositoryProblem != null) {
                          _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.Repository.Details.PossibleProblemFound.fmt.txt", 
	                 					         	              repositoryName, repositoryProblem));

                        } else {
                          _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.Repository.Generic.PossibleProblemFound.fmt.txt", 
		        							repositoryName)); 
                        }
                      }
                   }
           
                   // <containers> can have multiple <container> name, status
                   NodeList repositoryNodeList = repositoryElement.getChildNodes();
                   // Every element child of a Repository counts as a container; only containers
                   // with Status ERROR count as errors, and an error also turns on alert parsing.
                   for(int containerIx=0; containerIx<repositoryNodeList.getLength(); containerIx++) {
                     Node aContainerNode = repositoryNodeList.item(containerIx);
                     if (aContainerNode.getNodeType() == Node.ELEMENT_NODE) {
                       Element aContainerElement = (Element)aContainerNode; 
                       countContainersThisNode ++;
                       String status = aContainerElement.getAttribute("Status"); 
                       if ("ERROR".equals(status)) {
                      	 String containerName = aContainerElement.getAttribute("Name");
             	         _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.Node.Error.Summary.fmt.txt", 
                                               serverName, repositoryName, containerName));
                          countErrorsThisNode ++;
                          checkAlerts = true;
                       }
                     }
                   }
                 }
           
               }
           
             }
             // Get current journalEntryNumber 
           
             NodeList omaNodeList = domElement.getElementsByTagName("OMA");
             // Overwrites the polled number with the OMA value from the results document, which is
             // not incremented. Example: expected 42, the journal call gives 42, but the results
             // report 41, so the loop waits and polls again.
             for(int omaIx=0; omaIx<omaNodeList.getLength(); omaIx++) {
               Element omaElement = (Element)omaNodeList.item(omaIx); 
               String journalEntryNumberText = omaElement.getAttribute("JOURNALENTRYNUMBER");
               if (journalEntryNumberText != null && journalEntryNumberText.length() > 0) {
                 currentJournalEntryNumber = Integer.parseInt(journalEntryNumberText);
               }
             }
           
             // Check alerts
             NodeList schedulerNodeList = domElement.getElementsByTagName("Scheduler");
             // Alert conditions and expiration times are read only when this poll found a
             // container error; each becomes one formatted message tagged with the node.
             if (checkAlerts) {
               for(int schedIx=0; schedIx<schedulerNodeList.getLength(); schedIx++) {
                 Element schedulerElement = (Element)schedulerNodeList.item(schedIx); 
         
                 NodeList alertConditionsElements = schedulerElement.getElementsByTagName("AlertConditions");
                 if (alertConditionsElements.getLength() > 0) {
                   Element alertsElement = (Element)alertConditionsElements.item(0);
                   NodeList alerts = alertsElement.getElementsByTagName("AlertCondition");
                   for (int i =0 ;i < alerts.getLength(); i++) {
                     Element alert =  (Element) alerts.item(i);
                     String alertMessage = Message.format(RB.getResources(), "SynchCheck.tool.Node.AlertCondition.Warning.fmt.txt", 
                     		                               serverName, alert.getTextContent());
                     alertNotifications.add(alertMessage);
                     countAlertsThisNode ++;                    
                   }
                   
                   NodeList expireDates = alertsElement.getElementsByTagName("ExpirationTime");
                   for (int i =0 ;i < expireDates.getLength(); i++) {
                     Element expirationDateforNode =  (Element) expireDates.item(i);
                     String expirationDateMessage = Message.format(RB.getResources(), "SynchCheck.tool.Node.AlertCondition.Warning.ExpireDate.fmt.txt", 
                    		 									   serverName, expirationDateforNode.getTextContent());
                     alertNotifications.add(expirationDateMessage);                     
                   }
                 }
               }
             }

             // A results document with no Repository elements means the node returned no check
             // results; it is warned about and left without waiting further.
             if (countRepositories == 0) {
        	   _log.warn(Message.format(RB.getResources(), "SynchCheck.tool.Node.UnabletoSynch.Warning.fmt.txt", 
        			   							   serverName));
               _result.setWarningDetected(true);
               break; // Continue with next node
             }
           }
           // make sure that all nodes have started the local synch checks before going looping again
           if (currentJournalEntryNumber < expectedSynchCheckJournalEntryNumber) {
        	 // Each wait adds one to timeTaken, so the timeout counts sleeps, not elapsed time
        	 // including the status calls.
        	 timeTaken ++;
        	 _log.debug(Message.format(RB.getResources(), "SynchCheck.tool.Node.StillRunning.Debug.fmt.txt", 
        	                                                serverName, currentJournalEntryNumber, expectedSynchCheckJournalEntryNumber));
        	 Thread.sleep(1000);  // sleep for 1 second (Number is in milliseconds)
           }
         } while (currentJournalEntryNumber < expectedSynchCheckJournalEntryNumber && timeTaken < timeOut); // make sure we don't hang in the loop forever
         // Reached after 30 waits without the journal number catching up; the error is logged, but
         // the node's counts from the last poll still apply below.
         if (timeTaken >= timeOut) {
    	   _log.error(Message.format(RB.getResources(), "SynchCheck.tool.Node.SynchTimeout.Error.fmt.txt", 
    			   			                              serverName, timeOut, currentJournalEntryNumber, expectedSynchCheckJournalEntryNumber));
           _result.setStatus(Operation.Status.ERROR);    	   
         }
         if (countErrorsThisNode > 0) {
           // A new pair is stored with the node's host and port rather than the iterator's pair
           // object.
           HostPortPair errorPair = new HostPortPair(pair.getHost(), pair.getPort());
           serversWithProblems.add(errorPair);  
         }
         
         if (countAlertsThisNode > 0) {
           // The list is cleared at the start of each node. The LinkedHashSet drops repeated messages
           // and keeps the first-seen order, so [a, b, a] is logged as a, b.
           List<String> filteredAlertsList = new ArrayList<>(new LinkedHashSet<>(alertNotifications));
           for(String alertMsg : filteredAlertsList)
           {
             _log.warn(alertMsg);  
           }
         }
                 // Debug summary per node: seconds since the whole check began (milliseconds
                 // divided by 1000.0, so 2500 ms shows as 2.5), the node's error count and its
                 // container count.
                 Date timeSynchCheckDoneThisNode = new Date();
                 _log.debug(Message.format(RB.getResources(), "SynchCheck.tool.Node.Debug.Summary.fmt.txt",
                                                              serverName,
                                                              (timeSynchCheckDoneThisNode.getTime() - timeSynchCheckStarted.getTime())/1000.0,
                                                              countErrorsThisNode,
                                                              countContainersThisNode));
             }
          } catch (COMM_FAILURE e) {
            // The CORBA failures, interruption and connection errors all end the whole try, so the
            // nodes not yet checked are skipped. The problem nodes found so far are still
            // returned.
            _log.error(Message.format(RB.getResources(), "SynchCheck.tool.CommunicationsFailure.Exception.fmt.txt",
                    serverName, e.getLocalizedMessage()));
            _result.setStatus(Operation.Status.ERROR);
          } catch (OBJECT_NOT_EXIST e) {
            _log.error(Message.format(RB.getResources(), "SynchCheck.tool.ObjectNotExist.Exception.fmt.txt",
                    serverName, e.getLocalizedMessage()));
            _result.setStatus(Operation.Status.ERROR);
          } catch (InterruptedException e) {
        	// Interrupted while waiting; stop checking the remaining nodes
            Thread.currentThread().interrupt();
            _result.setStatus(Operation.Status.ERROR);
          } catch (ConnectionFactoryException e) {
            // Connection factory failures log only the message; the stack trace is added when
            // debug logging is on.
            _log.error(Message.format(RB.getResources(), "SynchCheck.tool.Connection.Exception.fmt.txt",
                            e.getMessage()));
            _result.setStatus(Operation.Status.ERROR);
            if (_log.isDebugEnabled())
            {
              _log.debug("Stacktrace:", e);
            }
         }       
    // The last node's connection is closed once every node has been checked.
    closeConnection();
    // Debug total for the whole check, in seconds since the check started.
    Date timeSynchAllDone = new Date();
    _log.debug(Message.format(RB.getResources(), "SynchCheck.tool.Debug.Summary.fmt.txt",
    			(timeSynchAllDone.getTime() - timeSynchCheckStarted.getTime())/1000.0));
    
    return serversWithProblems;
  }
  
  /**
   * Returns the next journal entry number on the connection
   */   
  private int getJournalEntryNumber() {
    // A request for only the OMA journal entry number attribute, sent on the current node
    // connection.
    String journalEntryNumberRequest = "<OMA JOURNALENTRYNUMBER=\"\"/>";
    int journalEntryNumber = 0;
            
    Document doc = doStatusWithWrapperAndParse(journalEntryNumberRequest, null, true);   
    if (doc != null) {
  
      Element domElement = doc.getDocumentElement();
      // The parse wraps the reply, so the OMA element is a direct child of the wrapper root.
      NodeList statusNodeList = domElement.getChildNodes();
      if(statusNodeList != null)
      {
        // Use the first OMA element child node
        for(int ix=0; ix<statusNodeList.getLength(); ix++)
        {
          Node aNode = statusNodeList.item(ix);
          if(aNode.getNodeType() == Node.ELEMENT_NODE)
          {
              Element statusElement = (Element)aNode;
              String elementName = statusElement.getNodeName();
              if (("OMA".equals(elementName))) {
                String journalEntryNumberText = statusElement.getAttribute("JOURNALENTRYNUMBER");
                // The server reports the number one below the next entry, so a reported 41 becomes
                // 42.
                if (journalEntryNumberText != null && journalEntryNumberText.length() > 0) {
                  journalEntryNumber = Integer.parseInt(journalEntryNumberText) + 1; // The format of the returned value is journalEntryNumber - 1
                }
                // Only the first OMA element is used; if its attribute is empty, the method
                // returns 0.
                break;
              }
          }
        }
      }
    }
    // Zero when the status call failed or no OMA element came back; any expected number above zero
    // is then not yet reached.
    return journalEntryNumber;
  }
  
  /*
   * Connect to the server and disable redirection if still enabled.
   * 
   * @param host name or address
   */
  private void connectNoredirect(String host, int port, 
		  					     String user, String password) throws ConnectionFactoryException {
    
    // The local BridgeServer named server hides the MetadataServerInterface field inside this
    // method; it describes the node given by host and port.
    BridgeServer server = new BridgeServer("0217e202-b560-11db-ad91-001083ff6836", host, port);
    ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
    ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server, true);
    // The previous node's connection is closed, and iServer is cleared first so that a null
    // connection does not leave the previous node's server in use.
    closeConnection();
    // Clearing iServer before connecting means a null connection leaves no server object, not the
    // previous node's one.
    iServer = null;
  
    ConnectionFactoryInterface cxf = (ConnectionFactoryInterface)cxfManager.getFactory(cxfConfig);
    cx = cxf.getConnection(user, password);
    // When no connection is returned, iServer stays null. The next status call then throws, and
    // doStatusWithWrapperAndParse turns that into an ERROR status and a null document.
    if (cx != null) {
      org.omg.CORBA.Object obj = (org.omg.CORBA.Object)cx.getObject();
      iServer = IServerHelper.narrow(obj);
    }   
  }  

  /*
   * Closes the current node's connection, if one is open.
   */
  private void closeConnection() {
    // Safe to call with no open connection; cx is always null afterwards.
    if (cx != null)
      cx.close();
    cx = null;
  }
  
  /*
   * Runs a status request on the current connection.
   * 
   * @param withWrapper returns XML fragments to be wrapped as XML document starting with <wrapper>
   */
  private String doStatusWithWrapper(String request, String options, boolean withWrapper) {
    String output = null;
    // A null options value is sent to the server as an empty string.
    if (options == null) options = "";
    try {
      _log.trace(Message.format(RB.getResources(), "SynchCheck.tool.StatusCall.TraceDetails1.fmt.txt", 
    		  									   request.replaceAll("><", ">\n   <")));
      if (options != null && !options.isEmpty()) {
        _log.trace(Message.format(RB.getResources(), "SynchCheck.tool.StatusCall.TraceDetails2.fmt.txt", 
				   							         options.replaceAll("><", ">\n   <")));
      }
      long startTime = System.currentTimeMillis();
      StringHolder response = new StringHolder();
      // The server writes the XML reply into the holder; its value becomes the method's output.
      iServer.Status(request, response, options);
      output = response.value;
      long endTime = System.currentTimeMillis();
      _log.debug(Message.format(RB.getResources(), "SynchCheck.tool.StatusCall.Debug.Timing.fmt.txt", 
           		   (endTime - startTime)/1000.0));
      _log.trace(Message.format(RB.getResources(), "SynchCheck.tool.StatusCall.TraceDetails3.fmt.txt", 
			   									   output.replaceAll("><", ">\n   <")));
      // Wrapping turns several top-level fragments into one document root, as the multi-part
      // SynchCheck request needs.
      if (withWrapper) {
        output = "<wrapper>" + output + "</wrapper>";
      }    	  

    } catch (GenericError e) {
      // A GenericError from the server leaves the output null and sets ERROR; other exceptions
      // leave this method uncaught.
      _log.error(Message.format(RB.getResources(), "SynchCheck.tool.StatusCall.Exception.fmt.txt", 
              							       e.getMessage()));
      _result.setStatus(Operation.Status.ERROR);
      if (_log.isDebugEnabled())
      {
         _log.debug("Stacktrace:", e);
      }
    } 
    return output;
  }
  
  /*
   * Runs a status request and parses the response as XML.
   * 
   * @param withWrapper - if true, the xml will be wrapped by adding the element wrapper </wrapper>
   */
  private Document doStatusWithWrapperAndParse(String request, String options, boolean withWrapper) {
	  Document doc = null;
    try
    {
      String output = doStatusWithWrapper(request, options, withWrapper);
      // A null or empty reply gives a null document with no error logged here.
      if (output != null && output.length() > 0) { 
        doc = _OMIUtil.parseXML(output);
      }
    } catch (Exception e) {
      // Exceptions from the status call itself, as well as from parsing, are caught here, logged
      // as a parse failure, and set ERROR.
      _log.error(Message.format(RB.getResources(), "SynchCheck.tool.StatusCall.ParseXML.Exception.fmt.txt", 
              								e.getMessage()));
      _result.setStatus(Operation.Status.ERROR);
      if (_log.isDebugEnabled())
      {
         _log.debug("Stacktrace:", e);
      }
    }
    return doc;
  }
  
  /*
   * Sends a refresh request with the given options to the metadata server.
   */
  private void doRefresh(String options) {
    _log.trace(Message.format(RB.getResources(), "SynchCheck.tool.RefreshCall.TraceDetails.fmt.txt", 
    										    options.replaceAll("><", ">\n   <")));
    long startTime = System.currentTimeMillis();
    // The refresh goes through the metadata server service, not through the per-node iServer
    // connection.
    metadataServerService.refreshServer(options);
    long endTime = System.currentTimeMillis();
    _log.debug(Message.format(RB.getResources(), "SynchCheck.tool.RefreshCall.Debug.Timing.fmt.txt", 
                                                        (endTime - startTime) / 1000.0));
  }
  
  /**
   * A non-cluster server sets SUCCESS and returns false, so the callers stop without a check;
   * service errors propagate to them.
   */
  private boolean checkIfCluster() throws MetadataMgmtException {
    //Ensure that the metadata server will support clustering
    if (!metadataServerService.isClusterConfigured()) {
       _log.info(RB.getStringResource("SynchCheck.tool.NonClusterDetected.Info.txt"));
       _result.setStatus(Operation.Status.SUCCESS);
       return false;
    } 
    return true;
  }
  
}
