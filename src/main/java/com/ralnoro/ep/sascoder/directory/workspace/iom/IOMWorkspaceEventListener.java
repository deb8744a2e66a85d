package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.workspace.log.LogProcessor;
import com.ralnoro.ep.sascoder.rest.representations.DataSet;
import com.ralnoro.ep.sascoder.rest.representations.ExecutionStatus;
import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsHelper;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsOperations;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsPOATie;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1POATie;
import com.ralnoro.iom.SASEvents.ILanguageLogEventHelper;
import com.ralnoro.iom.SASEvents.ILanguageLogEventOperations;
import com.ralnoro.iom.SASEvents.ILanguageLogEventPOATie;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1POATie;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.PortableServer.POA;

/**
 * Represents a class that attaches to Workspace event sinks and carries out actions based on
 * the received event data.
 * 
 */
public class IOMWorkspaceEventListener implements IODSFileEvents_1_1Operations,
                                                  ILanguageLogEventOperations,
                                                  ILanguageEvents_1_1Operations,
                                                  IDataServiceMemEventsOperations
{   
    private POA _poa;
    private static final Logger _logger = LogManager.getLogger(IOMWorkspaceEventListener.class.getName());
    /**
     * One count for ODSComplete and one for SubmitComplete; waiters are released only when both
     * have arrived or a crash releases them.
     */
    private CountDownLatch _completeEventsLatch = new CountDownLatch(2);
    private boolean _sasCrashDetected;
    private LogProcessor _currentLogProcessor;
    private boolean _dispatchLanguageEvents = false;
    private final IOMWorkspace _workspace;
    private final RemoteSession _remoteSession;
    private final IOMEventManager _odsEventManager;
    private final IOMEventManager _languageEventManager;
    private final IOMEventManager _logEventManager;
    private final IOMEventManager _dataEventManager;
    private DataSetTracker _dataSetWatcher = new DataSetTracker();
    private boolean _canceled = false;
    
    /**
     * Initializes a new instance of the IOMWorkspaceEventListener class.
     * 
     * @param workspace The Workspace to monitor.
     * @param remoteSession The Remote session on which the Workspace is used.
     */
    public IOMWorkspaceEventListener(IOMWorkspace workspace, RemoteSession remoteSession)
    {
        // All four event managers share this single-threaded adapter, so it must exist before they
        // are built; close() destroys it.
        _poa = IOMEventManager.createSingleThreadedAdapter(workspace.getIWorkspace());
          
        _workspace = workspace;       
        _remoteSession = remoteSession;
           
        _odsEventManager = new IOMEventManager(_workspace.getIODS(), IODSFileEvents_1_1Helper.id(), new IODSFileEvents_1_1POATie(this), _poa);
        _languageEventManager = new IOMEventManager(_workspace.getILanguageService(), ILanguageEvents_1_1Helper.id(), new ILanguageEvents_1_1POATie(this), _poa);
        // The log sink is not advised here; setLogProcessor() advises it only once a processor is
        // set.
        _logEventManager = new IOMEventManager(_workspace.getILanguageService(), ILanguageLogEventHelper.id(), new ILanguageLogEventPOATie(this), _poa);
        _dataEventManager = new IOMEventManager(_workspace.getIDataService(), IDataServiceMemEventsHelper.id(), new IDataServiceMemEventsPOATie(this), _poa);
            
        //Enable callbacks.
        _odsEventManager.advise();
        _languageEventManager.advise();
        _dataEventManager.advise();
    }
    
    /**
     * Closes and cleans up the current listener.
     */
    public void close()
    {
        // _poa is nulled after the first close, so later calls do nothing.
        if (null != _poa)
        {
            try
            {
                //Detach from the event sinks.
                setLogProcessor(null);
                _odsEventManager.unadvise();
                _languageEventManager.unadvise();
                _dataEventManager.unadvise();
            }
            finally
            {
                //Destroy the adapter for this Workspace.
                IOMEventManager.destroyAdapter(_poa);
                // This runs in finally, so the adapter is destroyed even if an unadvise call
                // throws.
                _poa = null;      
            }
        }
    }
    
    /**
     * Indicates that the current submission has been canceled to allow the handler to stop monitoring events.
     */
    public void submissionHasBeenCanceled()
    {
        // While set, this suppresses step log chunks, language status and dataset tracking.
        // ODSComplete and SubmitComplete still count down, so waiters still finish.
        _canceled = true;
    }
    
    /**
     * Resets the watcher for the next submission.
     */
    public void reset()
    {
        // A CountDownLatch cannot be re-armed, so a new one is needed per submission. Without it,
        // the spent latch would let waitForResults return at once.
        _completeEventsLatch = new CountDownLatch(2 /*(ODSComplete + SubmitComplete)*/);
        _dataSetWatcher.reset();
        _canceled = false;
    }
    
    /**
     * Waits for all results to become available.
     * @return true if results became available.
     * @throws InterruptedException Thrown if the thread is interrupted.
     */
    public boolean waitForResults() throws InterruptedException
    {
        // This has no timeout and always returns true; it blocks until both completion events or a
        // crash.
        _completeEventsLatch.await();
        return true;
    }
    
    /**
     * Waits for all results to become available for up to the specified period of time.
     * 
     * @param msTimeout The amount of time to wait before timing out.
     * @return true if results became available.
     * @throws InterruptedException Thrown if the thread is interrupted.
     */
    public boolean waitForResults(long msTimeout) throws InterruptedException
    {
        // Returns false if the timeout passes before both counts arrive.
        return _completeEventsLatch.await(msTimeout, TimeUnit.MILLISECONDS);
    }
        
    /**
     * Gets whether or not a SAS crash was detected.
     * 
     * @return Whether a SAS crash was detected.
     */
    public boolean getSasCrashDetected()
    {
        return _sasCrashDetected;
    } 
    
    /**
     * Builds an array of data members that have been watched.
     * 
     * @return An array of data members that had events.
     */
    public DataSet[] buildDataList()
    {
        return _dataSetWatcher.buildDataList();
    }
    
    /**
     * Sets the Workspace log processor that should receive log chunks from the server.
     * 
     * @param logProcessor A LogProcessor to receive server log callbacks.
     */
    public synchronized void setLogProcessor(LogProcessor logProcessor)
    {
        // The old subscription is removed before replacing it, so at most one log sink stays
        // advised. Passing null just detaches log callbacks.
        if (null != _currentLogProcessor)
        {
            //Unadvise existing log processor.
            _logEventManager.unadvise();
        }
        
        _currentLogProcessor = logProcessor;
          
        if (null != _currentLogProcessor)
        {
            _logEventManager.advise();
        }
    }
    
    /**
     * Sets whether a command executes language events processing.
     * 
     * @param dispatchLanguageEvents Whether to dispatch language events.
     */
    public void setDispatchLanguageEvents(boolean dispatchLanguageEvents)
    {
        _dispatchLanguageEvents = dispatchLanguageEvents;
    }
    
    /**
     * Sends a debug dataset event to the client if the remote session has been set.
     * 
     * @param eventName The name of the event.
     * @param libraryName The name of the related library.
     * @param memberName The name of the related member.
     */
    private void sendDebugDatasetEvent(String eventName, String libraryName, String memberName)
    {
        if (null != _remoteSession)
        {
            try
            {
                if (null != libraryName)
                {
                    // Only the copies used for the message are normalized; a null name prints as
                    // "null".
                    libraryName = libraryName.trim().toUpperCase();
                }                
                if (null != memberName)
                {
                    memberName = memberName.trim().toUpperCase();
                }
                    
                String message = String.format("%s event received for %s.%s.", eventName, libraryName, memberName);
                _remoteSession.MessageService.send(MessageType.ServerMessage, new LogMessage("DataEvent", message, "Debug"), false);
            }
            catch(Exception ex)
            {
                // Send failures are logged and swallowed so they never propagate back out of the
                // server callback.
                _logger.error("Exception occurred data event message to client.", ex);
            }
        }
    }
    
    /**
     * Gets whether language events will be dispatched to the remote client.
     * 
     * @return Whether language events should be sent to the client.
     */
    public boolean getDispatchLanguageEvents()
    {
        return _dispatchLanguageEvents;
    }
 
    //Buffered output callbacks.
    @Override
    public void FileOpen(String name, String dest, short fmt, String fullPath)
    {
        //Ignore for now.
    }

    @Override
    public void FileClose(String name, String dest, short fmt, String fullPath)
    {
        //Ignore for now.
    }

    @Override
    public void DirectoryBegin(int id, int pid, String name, String path)
    {
        //Ignore for now.
    }

    @Override
    public void DirectoryEnd(int id)
    {
        //Ignore for now.
    }

    @Override
    public void OutputElement(int id, String content, String type, short format, String extra)
    {
        //Ignore for now.
    }

    @Override
    public void AnchorElement(String type, String label, int id, String name, String refid)
    {
        //Ignore for now.
    }

    @Override
    public void ODSComplete()
    {
        _logger.debug("ODS complete event received.");
        _completeEventsLatch.countDown();
    }

    //Log callbacks.
    @Override
    public void StepLogLines(CarriageControl[] ccs, LineType[] lts, String[] logLines)
    {
        //Chunk the log lines only if the current log processor is configured and we haven't canceled yet.
        LogProcessor logProcessor = _currentLogProcessor;
        // A local copy is used so the null check and the call see the same processor even if
        // setLogProcessor swaps it meanwhile.
        if (null != logProcessor && false == _canceled)
        {
              logProcessor.processLogChunkFromServer(lts, logLines);
        }
    }
    
    @Override
    public void StepListLines(CarriageControl[] ccs, LineType[] lts, String[] listLines)
    {
        //Ignore for now.
    }
    
    private void handleCrashDetected()
    {
        // Both abort callbacks can fire for one crash; the flag makes the release and client
        // notice happen once.
        if (!_sasCrashDetected)
        {
            _sasCrashDetected = true;
            
            //Release both completion counts so that anyone waiting for results is no longer blocked.
            _completeEventsLatch.countDown();
            _completeEventsLatch.countDown();
            
            //Notify client that a crash invalidates the current state of the workspace.            
            if (null != _remoteSession)
            {
                try
                {
                    //Notify client about the possible issue with the workspace.
                    String abortMessage = NLSUtils.getResourceBundle(null /*no workspace*/, _remoteSession.Locale).getString("AbortDetected.txt");
                    _remoteSession.MessageService.send(MessageType.ServerMessage, new LogMessage("SASAbort", abortMessage, "Error"), false);
                }
                catch(Exception ex)
                {
                    _logger.error("Exception occurred sending abort message to client.", ex);
                }
            }
        }
    }
    
    @Override
    public void AbortLogLines(CarriageControl[] ccs, LineType[] lts, String[] logLines)
    {
        //Send final log message to handler to notify of crash.
        LogProcessor logProcessor = _currentLogProcessor;
        // Unlike StepLogLines, abort lines are forwarded even after cancellation.
        if (null != logProcessor)
        {
              logProcessor.processLogChunkFromServer(lts, logLines);
        }
        
        //Stop waiting for completion events.
        handleCrashDetected();

        //Additionally log aborts at error level.
        _logger.error("SAS crash detected for workspace: " + _workspace.getID());
        for (String line : logLines)
        {
            _logger.error(line);
        }
    }
    
    @Override
    public void AbortListLines(CarriageControl[] ccs, LineType[] lts, String[] listLines)
    {      
        //Stop waiting for completion events.
        //There is no additional data to send to the log handler.
        handleCrashDetected();
    }

    //Language callbacks.    
    @Override
    public void ProcStart(String procname)
    {
        if (false == _canceled)
        {
            dispatchLanguageEvent("PROC " + procname);
        }
    }

    @Override
    public void ProcComplete(String procname)
    {
        if (false == _canceled)
        {
            // An empty message marks the step as finished in the client status.
            dispatchLanguageEvent("");
        }
    }
    
    @Override
    public void DatastepStart()
    {
        if (false == _canceled)
        {
            dispatchLanguageEvent("DATASTEP");
        }
    }

    @Override
    public void DatastepComplete()
    {
        if (false == _canceled)
        {
            dispatchLanguageEvent("");
        }
    }
    
    @Override
    public void SubmitComplete(int sasrc)
    {
        _logger.debug("Submit complete event received.");
        // This is not gated on cancellation, so the submit count is always released and the status
        // cleared.
        dispatchLanguageEvent("");
        _completeEventsLatch.countDown();
    }

    @Override
    public void StepError()
    {
        //Ignore this event.
    }

    @Override
    public void GlobalstmtComplete(String gstmt)
    {
        //Ignore this event.
    }

    @Override
    public void GlobalstmtError(String gstmt)
    {
        //Ignore this event
    }

    //Data callbacks.
    @Override
    public void MemberCreate(String lib, String mem)
    {      
        if (false == _canceled)
        {
            //Add dataset to the list, alerting the client of the dataset status.
            _dataSetWatcher.add(lib, mem);
            sendDebugDatasetEvent("MemberCreate", lib, mem);
        }
    }

    @Override
    public void MemberDelete(String lib, String mem)
    {
        if (false == _canceled)
        {
            //Update dataset list, alerting the client of the dataset status.
            _dataSetWatcher.remove(lib, mem);
            sendDebugDatasetEvent("MemberDelete", lib, mem);
        }
    }

    @Override
    public void MemberReplace(String lib, String mem)
    {
        if (false == _canceled)
        {
            //Update dataset list, if needed, alerting the client of the dataset status.
            _dataSetWatcher.add(lib, mem);
            sendDebugDatasetEvent("MemberReplace", lib, mem);
        }
    }

    @Override
    public void MemberRename(String lib, String mem)
    {
        if (false == _canceled)
        {
            //Update dataset list, if needed, alerting the client of the dataset status.
            _dataSetWatcher.add(lib, mem);
            sendDebugDatasetEvent("MemberRename", lib, mem);
        }
    }
    
    private void dispatchLanguageEvent(String message)
    {
        // Status goes out only when dispatch is enabled and a remote session exists; otherwise
        // language events are dropped.
        if (_dispatchLanguageEvents && null != _remoteSession)
        {
            // The queued and running counts are read when the event fires, not when the step
            // started.
            ExecutionStatus executionStatus = new ExecutionStatus(_remoteSession.getRestSession().getTotalQueuedCount(), 
                                                                  _remoteSession.getRestSession().getTotalRunningCount(),
                                                                  message);
            _remoteSession.MessageService.send(MessageType.ExecutionStatusUpdate, executionStatus, false);
        }
    }
}
