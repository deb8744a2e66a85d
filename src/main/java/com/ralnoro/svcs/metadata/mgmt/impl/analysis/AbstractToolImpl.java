/*
 * Base class for analysis tools that run a subclass's checks and repairs against one metadata
 * repository and report through a shared AnalysisResult. The constructor builds the result and
 * looks up the metadata factory, and the final analyze and repair methods wrap the abstract
 * analyzeImpl and repairImpl hooks with status changes, error handling and log capture. Subclasses
 * report through _result, call fail to mark an error, and use createObjectStore before and
 * releaseObjectStore after work that needs _store.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisResult;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolDescriptor;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.impl.LogCapture;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;

import org.apache.logging.log4j.Logger;

/**
 * Please refer to the description of AnalysisTool
 **/
public abstract class AbstractToolImpl implements AnalysisTool
{
	protected OMIRepositoryInterface _repository; 
	protected Logger 				 _log; 
	protected MdFactory 			 _factory; 
	protected MdOMIUtil 			 _OMIUtil; 
	protected MdObjectStore 		 _store; 
	protected AnalysisResult 		 _result;

	/**
	 * Leaves every field null, so analyze and repair throw IllegalStateException on an instance
	 * built this way.
	 */
	AbstractToolImpl() { }

	/**
	 * Construction
	 **/
	AbstractToolImpl (OMIRepositoryInterface repository,
					  Logger log)
	{ 		
		_repository = repository; 
		_log = log; 
		_result = new AnalysisResult();
		_result.setName(getName()); 
		_result.setToolId(getId());
		// With no repository, the result still gets a name and id, but _factory and _OMIUtil stay
		// null, so createObjectStore cannot be used.
		if (_repository == null) return; 
		try
		{ 
			_result.setRepositoryName(repository.getDefaultRepositoryName()); 
			_factory = ((OMIServer)_repository.getServer()).getMdFactory(); 
			_OMIUtil = _factory.getOMIUtil();
		}
		catch (RemoteException e) { throw new RuntimeException(e); } 
		catch (ServiceException e) { throw new RuntimeException(e); }
	}

	/**
	 * Please refer to the description of AnalysisTool
	 **/
	public AnalysisToolDescriptor getAnalysisToolDescriptor()
	{ 
		AnalysisToolDescriptor descriptor = new AnalysisToolDescriptor(); 
		descriptor.setName(getName()); 
		descriptor.setId(getId()); 
		descriptor.setDescription(getDescription());
		return descriptor;
	} 

	/**
	 * Please refer to the description of AnalysisTool
	 **/
	public OMIRepositoryInterface getRepository() { return _repository; }

	/**
	 * Please refer to the description of AnalysisTool
	 **/
	protected abstract void analyzeImpl();

	protected abstract void repairImpl();

	/**
	 * Please refer to the description of AnalysisTool
	 **/
    public final AnalysisResult analyze()
    {
		if (_repository == null) throw new IllegalStateException("This method cannot be called on a factory instance."); 
		// Captures messages written to _log during the run; the finally block stores them in the
		// result on success and on failure alike.
		LogCapture logCapture = new LogCapture(_log);
		try
		{
			_result.setStatus(Operation.Status.ACTIVE); 
			_log.info(Message.format(RB.getResources(),"AbstractToolImpl.Analysis.Start.fmt.txt",getName(),_repository.getDefaultRepositoryName()));
			analyzeImpl(); 
			// An ERROR or FATAL that the tool set stands; only a run still ACTIVE succeeds here.
			if (_result.getStatus() == Operation.Status.ACTIVE)
				_result.setStatus(Operation.Status.SUCCESS);
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is not an Exception and needs its own catch; any other Error
			// escapes, although the finally block still saves the captured log.
			_log.error (RB.getStringResource("AbstractToolImpl.Analysis.OutOfMemory.txt")); 
			_result.setStatus(Operation.Status.ERROR);
		} 
		catch (Exception e)
		{
			_log.error (Message.format(RB.getResources(),"AbstractToolImpl.Analysis.Failed.fmt.txt",e.getLocalizedMessage())); 
			_result.setStatus(Operation.Status.ERROR);
		} 
		finally
		{
        	_result.setLog(logCapture.endLogging());
		} 
        return _result;
    }

	/**
	 * Please refer to the description of AnalysisTool
	 **/
    public final AnalysisResult repair()
    {
		if (_repository == null) throw new IllegalStateException("This method cannot be called on a factory instance."); 
		LogCapture logCapture = new LogCapture(_log);
		try
		{
			// Analysis runs here only on a fresh result; after an earlier analyze call the status
			// is SUCCESS or ERROR, so the earlier findings are reused.
			if (_result.getStatus() == Operation.Status.NOT_STARTED)
			{
				_log.info(Message.format(RB.getResources(),"AbstractToolImpl.Analysis.Start.fmt.txt",getName(),_repository.getDefaultRepositoryName()));
				_result.setStatus(Operation.Status.ACTIVE); 
				analyzeImpl();
			}
			if (!_result.isRepairNeeded())
			{
				_log.info(RB.getStringResource("AbstractToolImpl.NoRepairRequired.txt"));
				// For example, a clean analysis leaves the status ACTIVE, which becomes SUCCESS
				// and is returned without calling repairImpl; a status of ERROR is kept.
				if (_result.getStatus() == Operation.Status.ACTIVE)
					_result.setStatus(Operation.Status.SUCCESS);
				return _result;
			}
			// Resets the status and warning flag so that the result reports the repair alone, not
			// warnings left over from analysis.
			_result.setStatus(Operation.Status.ACTIVE);
			_result.setWarningDetected(false);
			repairImpl();
			if (_result.getStatus() == Operation.Status.ACTIVE)
				_result.setStatus(Operation.Status.SUCCESS);
		}
		catch (OutOfMemoryError e)
		{
			_log.error(RB.getStringResource("AbstractToolImpl.Repair.OutOfMemory.txt")); 
			_result.setStatus(Operation.Status.ERROR);
		} 
		catch (Exception e)
		{
			_log.error(Message.format(RB.getResources(),"AbstractToolImpl.Repair.Failed.fmt.txt",e.getLocalizedMessage())); 
			_result.setStatus(Operation.Status.ERROR);
		} 
		finally
		{
        	_result.setLog(logCapture.endLogging());
		} 
        return _result;
    }

	/**
	 * After this call analyze and repair keep ERROR instead of turning ACTIVE into SUCCESS.
	 */
	protected void fail()
	{ 
		if (_result != null)
			_result.setStatus(Operation.Status.ERROR);
	}

	protected void release()
	{ 
		releaseObjectStore();
	}

	/**
	 * Creates the store only once per instance and names it after the tool; it needs _factory,
	 * which is set only when a repository was given.
	 */
	protected void createObjectStore() throws ServiceException, RemoteException
	{
		if (_store == null)
			_store = _factory.createObjectStore(null, "AnalyzeRepairStore: " + getName());
	}

	/**
	 * _store is cleared only after dispose returns, and a RemoteException from dispose is ignored.
	 */
	protected void releaseObjectStore()
	{
		try
		{
			if (_store != null)
			{
				_store.dispose();
				_store = null;
			}
		}
		catch (RemoteException e) {}
	}
}
