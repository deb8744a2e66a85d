package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Tool that reports PropertyType objects with no groups, typed properties, typed attribute
 * properties, array types or element types. It deletes them together with the first stored
 * configuration recorded for each.
 */
public class OrphanedPropertyTypes extends AbstractToolImpl 
{
	/** The name of this analyze tool */
	private static final String NAME = RB.getStringResource("OrphanedPropertyTypes.tool.name");
	
	/** The short description of this analyze tool */
	private static final String DESCRIPTION = RB.getStringResource("OrphanedPropertyTypes.tool.desc");
	
	/** The short identifier for this tool (used to uniquely identify the tool) */
	private static final String ID = "OrphPropTyp";
	
	/** Instance of this class used as a factory to create instance of itself */
	private static AnalysisTool _factoryInstance;
	
	/** List of orphaned PropertyType objectIds */
	private List<String> _orphansList = null;
	
	/** Map of stored configurations by fqid : Map(StoredConfig's fqid to type) */
	private Map<String, Map<String, String>> _storedConfigMap = null;
	
	/** Count of orphaned PropertyType objects found */
	private int _propTypeCount = 0;
	

	/**
	 * Gets an instance of the tool factory used to create new instances of the tool itself.
	 * 
	 * @return - <code>AnalysisTool</code>  an instance of the {@link AnalysisTool} interface, that can
	 *           be used to create new instances of this class.
	 */
	public static AnalysisTool getFactory()
	{
		// The factory instance is created on first use and the same one is returned on every later
		// call.
		if (_factoryInstance == null)
		{
			_factoryInstance = new OrphanedPropertyTypes();
		}
		
		return _factoryInstance;
	}
	
	/**
	 * The no-parameter constructor for this tool implementation
	 */
	private OrphanedPropertyTypes()
	{
		
	}
	
	/**
	 * Primary constructor used by the factory when a tool instance is needed
	 * 
	 * @param repository - <code>OMIRepositoryInterface</code> the reference to the remote repository connection
	 * @param log - <code>Logger</code> the logger to be used to capture logging events from the tool
	 */
	private OrphanedPropertyTypes(OMIRepositoryInterface repository, Logger log)
	{
		super(repository, log);
	}

	/**
	 * The factory method used to create new instances of the tool implementation.
	 * 
	 * @param repository - <code>OMIRepositoryInterface</code> the remote repository connected to by the tool instance
	 * @param log - <code>Logger</code> the logger used to log events from the tool.
	 */
	public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log)
	{
		AnalysisTool newObject = new OrphanedPropertyTypes(repository, log);
		
		return newObject;
	}
	
	/**
	 * Gets the name of this tool implementation.
	 * 
	 * @return - <code>String</code> the name of this tool implementation
	 */
	public String getName()
	{		
		return NAME;
	}
	

	/**
	 * Gets the id of this analysis tool
	 * 
	 * @return - <code>String</code> the ID of this tool
	 */
	public String getId()
	{
		return ID;
	}
	
	/**
	 * Gets a short description of this tool implementation.
	 * 
	 * @return - <code>String</code> a short description of this tool implementation
	 */
	public String getDescription()
	{
		return DESCRIPTION;
	}
	
	/**
	 * Template method that does the work of analyzing the repository for issues.
	 * 
	 */
	public void analyzeImpl()  
	{
		// All three are reset so a repeated analysis cannot leave stored-configuration entries
		// from an earlier run for repairImpl to delete.
		_propTypeCount = 0;
		_orphansList = null;
		_storedConfigMap = null;
		
		try
		{
			createObjectStore();
			
			// The template requests the five associations tested below, plus StoredConfiguration,
			// which is read only for orphans.
			String strTemplate = "<TEMPLATES><PropertyType Name=\"\"><Groups/><TypedProperties/><TypedAttProperties/><ElementType/><ArrayTypes/><StoredConfiguration/></PropertyType></TEMPLATES>";
			int flags = 2308;
			
			List<PropertyType>propTypeList = _OMIUtil.getMetadataObjectsSubset(_store, _repository.getDefaultRepositoryId(), "PropertyType", flags, strTemplate, false);
			
			if ((propTypeList == null) || (propTypeList.size() == 0))
			{
				_log.info(RB.getStringResource("OrphanedPropertyTypes.Analyze.NotFound.txt"));
				_result.setStatus(Operation.Status.SUCCESS);
			
				return;
			}
			
			int objectCount = propTypeList.size();
			
			if (_log.isDebugEnabled())
			{
				_log.debug("Found " + objectCount + " total PropertyType objects.  Searching for orphans.");
			}
			
			for (int i = 0; i < objectCount; i++)
			{
				PropertyType pType = propTypeList.get(i);
				List<?> groupsAssocList = pType.getGroups(false);
				List<?> typedPropAssocList = pType.getTypedProperties(false);
				List<?> typedAttPropAssocList = pType.getTypedAttProperties(false);
				List<?> arrayTypeAssocList = pType.getArrayTypes(false);
				List<?> elementTypeAssocList = pType.getElementTypes(false);
				
				// A type is orphaned only when all five lists are null or empty; any single entry
				// keeps it.
				if (
						((groupsAssocList == null || (groupsAssocList.size() == 0))) &&
						((typedPropAssocList == null || (typedPropAssocList.size() == 0))) &&
						((typedAttPropAssocList == null) || (typedAttPropAssocList.size() == 0)) &&
						((arrayTypeAssocList == null) || (arrayTypeAssocList.size() == 0)) && 
						((elementTypeAssocList == null) || (elementTypeAssocList.size() == 0))
				   )
				{
					_propTypeCount++;
					if(_orphansList==null) {_orphansList = new ArrayList<String>();}
					_orphansList.add(pType.getFQID());					
					
					// Only the first 100 orphans are logged at debug level; the count and the list
					// still include every orphan.
					if (_propTypeCount <= 100)
					{
						if (_log.isDebugEnabled())
						{
							_log.debug("Found orphaned PropertyType: " + pType.getName() + " (" + pType.getId() + ")");
						}						
					}
					
					/* remember the stored configuration of the orphaned PropertyType so it can be deleted along with it */
					List<Text> storedConfigList = (List<Text>)pType.getStoredConfigurations(false);
					// Only the first stored configuration is recorded; any further entries are not
					// queued for deletion.
					if(storedConfigList != null && storedConfigList.size() > 0)
					{
						Text storedConfigObj = storedConfigList.get(0);
						if(storedConfigObj != null)
						{
							if(_storedConfigMap == null) {_storedConfigMap = new HashMap<String, Map<String, String>>();}						
							
							// Keyed by the orphan's FQID. The inner map holds one entry, the
							// configuration's FQID mapped to its metadata type, e.g. orphan A with
							// configuration T gives A -> {T -> type of T}.
							Map<String, String> subMap = new HashMap<String, String>();
							subMap.put(storedConfigObj.getFQID(), storedConfigObj.getCMetadataType());
							_storedConfigMap.put(pType.getFQID(), subMap);
						}
					}
				}
			}
			
			// A null list means no type met all five conditions.
			if(_orphansList==null)
			{
				_log.info(Message.format(RB.getResources(), "OrphanedPropertyTypes.Analyze.NoOrphans.txt", _repository.getDefaultRepositoryName()));
			}
			else
			{
				Integer total = new Integer(_propTypeCount);		
				_log.warn(Message.format(RB.getResources(), "OrphanedPropertyTypes.Analyze.OrphansFound.txt", total, _repository.getDefaultRepositoryName()));
				
				_result.setWarningDetected(true);
				_result.setRepairNeeded(true);
			}
			
			_result.setStatus(Operation.Status.SUCCESS);			
		}
		catch (MdException e)
		{
			throw new RuntimeException(e);
		}
		catch (RemoteException e)
		{
			throw new RuntimeException(e);
		}
		catch (ServiceException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			// The store is released whether analysis ends normally or by exception.
			releaseObjectStore();
		}

	}
	
	/**
	 * Template method for those tools that can repair a condition on the repository.  It should be only
	 * executed AFTER the analyzeImpl() method of this tool has been executed (in order to determine anything that
	 * should be repaired).
	 * 
	 */
	public void repairImpl()
	{
		int deletedCount = 0;
		int deletedConfigCount = 0;
		
		try
		{
			// Precondition: analyzeImpl has run and found at least one orphan, since the list is
			// null otherwise.
			for(String orphanID : _orphansList)
			{
				List<String> deletedList = _OMIUtil.deleteMetadataObject("PropertyType", orphanID);
				if(deletedList != null && deletedList.size() > 0)
				{
					deletedCount++;
					// A configuration is deleted only after its PropertyType delete returned a
					// non-empty list; a failed type delete leaves its configuration untouched.
					if(_storedConfigMap != null)
					{
						Map<String, String> subMap = _storedConfigMap.get(orphanID);
						if(subMap != null)
						{
							List<String> deletedConfigList = _OMIUtil.deleteMetadataObjects(subMap);
							if(deletedConfigList != null && deletedConfigList.size() > 0)
							{
								// At most one configuration is counted per orphan, since each
								// inner map holds a single entry.
								deletedConfigCount++;
							}
						}
					}
				}
			}
			
			Integer deleted = new Integer(deletedCount);
			Integer total = new Integer(_orphansList.size());		
			// Reports deleted types against found, e.g. 5 of 6 when one delete returned nothing.
			_log.info(Message.format(RB.getResources(), "OrphanedPropertyTypes.Repair.Results.txt", deleted, total));
			
			// The configuration message is logged only when at least one configuration was
			// removed.
			if(deletedConfigCount > 0)
			{
				Integer deletedConfigs = new Integer(deletedConfigCount);
				_log.info(Message.format(RB.getResources(), "OrphanedPropertyTypes.Repair.Results2.txt", deletedConfigs));				
			}
			
			// Both collections are cleared, so repairing again needs a new analysis.
			if(_orphansList != null) {_orphansList.clear(); _orphansList = null;}
			if(_storedConfigMap != null) {_storedConfigMap.clear(); _storedConfigMap = null;}
			
			_result.setStatus(Operation.Status.SUCCESS);
		}
		catch (MdException e)
		{
			// Checked repository errors are rethrown unchecked.
			throw new RuntimeException(e);
		}
		catch (RemoteException e)
		{
			throw new RuntimeException(e);
		}
	}
}
