package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertyGroup;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Analysis tool that reports PropertyGroup objects with neither a parent group nor an associated
 * object, and can delete them. The instance from getFactory only serves to call newInstance;
 * working instances hold their own orphan list and count.
 */
public class OrphanedPropertyGroups extends AbstractToolImpl
{
	/** The name of this analyze tool */
	private static final String NAME = RB.getStringResource("OrphanedPropertyGroups.tool.name");

	/** The short description of this analyze tool */
	private static final String DESCRIPTION = RB.getStringResource("OrphanedPropertyGroups.tool.desc");

	/** The short identifier for this tool (used to uniquely identify the tool) */
	private static final String ID = "OrphPropGrp";

	/** Instance of this class used as a factory to create instance of itself */
	private static AnalysisTool _factoryInstance;
	
	/** List of orphaned PropertyGroup objectIds */
	private List<String> _orphansList = null;
	
	/** Count of orphaned PropertyGroup objects found */
	private int _propGrpCount = 0;
	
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
			_factoryInstance = new OrphanedPropertyGroups();
		}
		
		return _factoryInstance;
	}
	
	/**
	 * The no-parameter constructor for this tool implementation
	 */
	private OrphanedPropertyGroups() {
	}
	
	/**
	 * Primary constructor used by the factory when a tool instance is needed
	 * 
	 * @param repository - <code>OMIRepositoryInterface</code> the reference to the remote repository connection
	 * @param log - <code>Logger</code> the logger to be used to capture logging events from the tool
	 */
	private OrphanedPropertyGroups(OMIRepositoryInterface repository, Logger log)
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
		// Each call builds a separate tool bound to the given repository and logger, so one run's
		// orphan list is never seen by another instance.
		AnalysisTool newObject = new OrphanedPropertyGroups(repository, log);
		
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
		// Reset before each analysis so a repeated run does not add to counts or IDs left by an
		// earlier one; repairImpl acts on whatever list this run leaves.
		_propGrpCount = 0;
		_orphansList = null;
		
		try
		{
			createObjectStore();
			
			// The template requests ParentGroup and AssociatedObject, the two associations the
			// orphan test reads, along with other associations.
			String strTemplate = "<TEMPLATES><PropertyGroup Name=\"\"><AssociatedObject/><ParentGroup/><GroupedProperties/><SubpropertyGroups/><Properties/></PropertyGroup></TEMPLATES>";
			int flags = 2308;
			
			List<PropertyGroup>propGrpsList = _OMIUtil.getMetadataObjectsSubset(_store, _repository.getDefaultRepositoryId(), "PropertyGroup", flags, strTemplate, false);
			
			// Absent or empty results end as success with no warning or repair flag set.
			if ((propGrpsList == null) || (propGrpsList.size() == 0))
			{
				_log.info(RB.getStringResource("OrphanedPropertyGroups.Analyze.NotFound.txt"));
				_result.setStatus(Operation.Status.SUCCESS);
			
				return;
			}
			
			if (_log.isDebugEnabled())
			{
				_log.debug("Found " + propGrpsList.size() + " total PropertyGroup objects.  Searching for orphans.");
			}
			
			for (PropertyGroup pGrp : propGrpsList)
			{
				List<?> groupsAssocList = pGrp.getParentGroups(false);
				List<?> assocObjectsList = pGrp.getAssociatedObjects(false);
				
				// A group is orphaned only when both lists are null or empty; one parent group or
				// one associated object is enough to keep it.
				if (
						((groupsAssocList == null || (groupsAssocList.size() == 0))) &&
						((assocObjectsList == null) || (assocObjectsList.size() == 0))
				   )
				{
					_propGrpCount++;
					// The list is created lazily, so it stays null when no orphan is found; the
					// report after the loop relies on that.
					if(_orphansList==null) {_orphansList = new ArrayList<String>();}
					_orphansList.add(pGrp.getFQID());					
					
					// Only the first 100 orphans are logged at debug level; the count and the list
					// still include every orphan.
					if (_propGrpCount <= 100)
					{
						if (_log.isDebugEnabled())
						{
							_log.debug("Found orphaned PropertyGroup: " + pGrp.getName() + " (" + pGrp.getId() + ")");
						}						
					}														
				}
			}
			
			if(_orphansList==null)
			{
				_log.info(Message.format(RB.getResources(), "OrphanedPropertyGroups.Analyze.NoOrphans.txt", _repository.getDefaultRepositoryName()));
			}
			else
			{
				Integer total = new Integer(_propGrpCount);		
				_log.warn(Message.format(RB.getResources(), "OrphanedPropertyGroups.Analyze.OrphansFound.txt", total, _repository.getDefaultRepositoryName()));
				
				// Setting repair needed is what marks this run's orphan list as work for
				// repairImpl.
				_result.setWarningDetected(true);
				_result.setRepairNeeded(true);
			}
			
			_result.setStatus(Operation.Status.SUCCESS);			
		}
		catch (MdException e)
		{
			// Checked repository errors are rethrown unchecked; the finally block still runs.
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
			release();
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
		
		try
		{			
			// The Property entry matches GenericString PropertyTypes in the 'Entity Property
			// Types' group with TemplateExpand="no", and other PropertyTypes with
			// TemplateExpand="yes".
			String strDeleteTemplate = "<Template TemplateName=\"PropertyCleanup\"><Property><OwningType><PropertyType match=\"*[@Name='GenericString'][Groups/Group[@Name='Entity Property Types']]\" TemplateExpand=\"no\"/><PropertyType TemplateExpand=\"yes\"/></OwningType><ExternalIdentities/><PrimaryPropertyGroup/><SpecTargetTransformations/><Properties/><StoredConfiguration/></Property><PropertySet><SetProperties/><Properties/></PropertySet><PropertyGroup><Properties/><GroupedProperties/><SubPropertyGroups/><PropertySets/></PropertyGroup><PropertyType><StoredConfiguration/></PropertyType></Template>";
			
			// Precondition: analyzeImpl has run and found at least one orphan, since the list is
			// null otherwise.
			for(String orphanID : _orphansList)
			{
				List<String> deletedList = _OMIUtil.deleteMetadataObject("PropertyGroup", orphanID, strDeleteTemplate);
				// A delete counts as done only when it returns a non-empty list; null or empty is
				// not counted.
				if(deletedList != null && deletedList.size() > 0)
				{
					deletedCount++;
					deletedList = null;
				}
			}
			
			Integer deleted = new Integer(deletedCount);
			Integer total = new Integer(_orphansList.size());		
			// Reports deleted against found, e.g. 7 of 9 when two deletes returned nothing.
			_log.info(Message.format(RB.getResources(), "OrphanedPropertyGroups.Repair.Results.txt", deleted, total));
			
			// After this, repairing again needs a new analysis to rebuild the list.
			if(_orphansList != null) {_orphansList.clear(); _orphansList = null;}
			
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
		finally
		{
			release();
		}
	}

}
