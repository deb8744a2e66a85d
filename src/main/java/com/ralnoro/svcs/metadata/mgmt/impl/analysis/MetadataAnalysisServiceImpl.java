/*
 * Builds, once, a static catalogue of analysis tools sorted into Physical, Security and Usage
 * groups, and finds tools by id without regard to case. The single-tool analyze and repair methods
 * look up the tool and the repository from the request context. They make a fresh tool instance
 * for the call, hand the server service to SynchCheck, and run that instance. The bulk analyze()
 * and repair() methods check the server's access state and pause it to admin when needed, then run
 * every tool on every repository that is not offline. They restore the original state in a finally
 * block, but only when they paused it. Bulk repair analyzes first and repairs only where a repair
 * is needed, taking one backup before the first repair.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisResult;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolDescriptor;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolGroup;
import com.ralnoro.svcs.metadata.mgmt.client.BackupOptions;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataAnalysisService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataBackupService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository.Access;
import com.ralnoro.svcs.metadata.mgmt.client.ServerState;
import com.ralnoro.svcs.metadata.mgmt.impl.AbstractMetadataManagementServiceImpl;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;

@Service("MetadataAnalysisService")
@Publishable
public class MetadataAnalysisServiceImpl 
	extends AbstractMetadataManagementServiceImpl
	implements MetadataAnalysisService
{
	// =================================================================
	//		Metadata members
	// =================================================================
	private Logger logger = LogManager.getLogger( MetadataAnalysisService.class );
	/**
	 * Used to read, pause and restore the server state, and handed to each SynchCheck instance
	 * before it runs.
	 */
	private MetadataServerService metadataServerService;
	/**
	 * Used only by bulk repair(), for the single backup taken before the first repair.
	 */
	private MetadataBackupService metadataBackupService;
	/**
	 * Supplies the list of repositories that the bulk analyze() and repair() walk.
	 */
	private MetadataRepositoryService metadataRepositoryService;
	
	// =================================================================
	//		Constructor
	// =================================================================
	MetadataAnalysisServiceImpl()
	{
		// The tool map and group list are static, so the first construction fills them and later
		// instances reuse the same tables.
		if ( tools == null )
		{
			initializeClass();
		}
	}

	// =================================================================
	//		Private methods
	// =================================================================
	private static void initializeClass()
	{
		// Keys are lowercased tool ids, which makes the lookups in getAnalysisTool, analyze and
		// repair case-insensitive. toolGroups keeps display order, and the bulk runs follow it.
		tools = new HashMap<String, AnalysisTool>();
		toolGroups = new ArrayList<AnalysisToolGroup>();
		
		AnalysisToolGroup group;
		
		group = new AnalysisToolGroup();
		group.setName( RB.getStringResource( "MetadataAnalysisServiceImpl.Physical.group.name.txt" ) );
		group.setId( "Physical" );
		group.setDescription( RB.getStringResource( "MetadataAnalysisServiceImpl.Physical.group.desc.txt" ) );
		// Each newTool call adds the factory to the tools map and returns its descriptor for the
		// group's member list. This order decides run order: three Physical, two Security and six
		// Usage tools, eleven per repository.
		group.setMembers( Arrays.asList( 
				newTool( VerifyMetadataFiles.getFactory() ),
				newTool( VerifyAssociations.getFactory() ),
				newTool( SynchCheck.getFactory() ) 
			) );
		toolGroups.add( group );
		
		group = new AnalysisToolGroup();
		group.setName( RB.getStringResource( "MetadataAnalysisServiceImpl.Security.group.name.txt" ) );
		group.setId( "Security" );
		group.setDescription( RB.getStringResource( "MetadataAnalysisServiceImpl.Security.group.desc.txt" ) );
		group.setMembers( Arrays.asList( 
				newTool( VerifyPermissions.getFactory() ),
				newTool( VerifyAuthenticationDomains.getFactory() ) 
			) );
		toolGroups.add( group );
		
		group = new AnalysisToolGroup();
		group.setName( RB.getStringResource( "MetadataAnalysisServiceImpl.Usage.group.name.txt" ) );
		group.setId( "Usage" );
		group.setDescription( RB.getStringResource( "MetadataAnalysisServiceImpl.Usage.group.desc.txt" ) );
		group.setMembers( Arrays.asList( 
				newTool( OrphanedAces.getFactory() ),
				newTool( OrphanedDirectories.getFactory() ),
				newTool( OrphanedJobMetadata.getFactory() ),
				newTool( OrphanedProperties.getFactory() ),
				newTool( OrphanedTextStores.getFactory() ),
				newTool( FolderStructure.getFactory() ) 
			) );
		toolGroups.add( group );
	}

	/**
	 * A second tool whose lowercased id matches an earlier one would replace it in the map, while
	 * both descriptors would stay in their group lists.
	 */
	private static AnalysisToolDescriptor newTool(
		AnalysisTool tool )
	{
		tools.put( tool.getId().toLowerCase(), tool );
		return tool.getAnalysisToolDescriptor();
	}

	// =================================================================
	//		Public methods
	// =================================================================
	@Autowired
	@Required
	public void setMetadataServerService(
		MetadataServerService metadataServerService )
	{
		this.metadataServerService = metadataServerService;
	}

	@Autowired
	@Required
	public void setMetadataBackupService(
		MetadataBackupService metadataBackupService )
	{
		this.metadataBackupService = metadataBackupService;
	}

	@Autowired
	@Required
	public void setMetadataRepositoryService(
		MetadataRepositoryService metadataRepositoryService )
	{
		this.metadataRepositoryService = metadataRepositoryService;
	}

	public AnalysisToolDescriptor getAnalysisTool(
		String toolId )
	{
		// A null toolId throws NullPointerException from toLowerCase. An unknown id returns null
		// here, whereas analyze and repair throw.
		AnalysisTool tool = tools.get( toolId.toLowerCase() );
		if ( tool == null )
		{
			return null;
		}
		return tool.getAnalysisToolDescriptor();
	}

	@Override
	public AnalysisToolGroup getAnalysisToolGroup(
		String groupId )
	{
		// Groups are searched in registration order, the first case-insensitive id match is
		// returned, and an unknown id gives null.
		if ( groupId == null )
		{
			throw new IllegalArgumentException();
		}
		for ( AnalysisToolGroup group : toolGroups )
		{
			if ( groupId.equalsIgnoreCase( group.getId() ) )
			{
				return group;
			}
		}
		return null;
	}

	public List<AnalysisToolGroup> getAnalysisToolGroups()
	{
		// The returned view is read-only but reflects the shared static list, and it hands out the
		// shared group objects themselves.
		return Collections.unmodifiableList( toolGroups );
	}

	public List<AnalysisToolDescriptor> getAnalysisTools()
	{
		// A new list on each call, filled group by group in member order. Bulk runs iterate it, so
		// this order is the order of results per repository.
		List<AnalysisToolDescriptor> allTools = new ArrayList<AnalysisToolDescriptor>( tools.size() );
		for ( AnalysisToolGroup toolGroup : toolGroups )
		{
			allTools.addAll( toolGroup.getMembers() );
		}
		return allTools;
	}

	public AnalysisResult analyze(
		Repository repository,
		String toolId )
	{
		RequestContext ctx = getRequestContext();

		// The map holds factory instances, which are never run directly. newInstance binds a fresh
		// copy to the repository and logger, so per-run state such as counters is not shared.
		AnalysisTool tool = tools.get( toolId.toLowerCase() );
		if ( tool == null )
		{
			throw new IllegalArgumentException( "No such tool" );
		}
		
		// The repository is resolved by name through the request context, and an unresolved name
		// is rejected here rather than inside the tool.
		OMIRepositoryInterface omiRepository = ctx.getRepository( repository.getName() );
		if ( omiRepository == null )
		{
			throw new IllegalArgumentException( "No such repository" );
		}

		AnalysisTool toolInstance = tool.newInstance( omiRepository, logger );
		// SynchCheck needs the server service, which newInstance does not pass in, so it is set
		// before analyze runs.
		if ( tool instanceof SynchCheck )
		{
			((SynchCheck)toolInstance).setMetadataServerService(metadataServerService);
		}
		
		// Runs one tool on one repository without checking server state or repository access,
		// unlike bulk analyze().
		return toolInstance.analyze();
	}

	@Override
	public AnalysisResult repair(
		Repository repository,
		String toolId )
	{
		RequestContext ctx = getRequestContext();

		AnalysisTool tool = tools.get( toolId.toLowerCase() );
		if ( tool == null )
		{
			throw new IllegalArgumentException( "No such tool" );
		}
		
		OMIRepositoryInterface omiRepository = ctx.getRepository( repository.getName() );
		if ( omiRepository == null )
		{
			throw new IllegalArgumentException( "No such repository" );
		}

		// Same resolution and SynchCheck wiring as the single-tool analyze, so both paths build
		// identical instances.
		AnalysisTool toolInstance = tool.newInstance( omiRepository, logger );
		if ( tool instanceof SynchCheck )
		{
			((SynchCheck)toolInstance).setMetadataServerService(metadataServerService);
		}
		
		// Calls repair directly, with no prior analyze, no backup and no server-state check,
		// unlike bulk repair().
		return toolInstance.repair();
	}

	public List<AnalysisResult> analyze()
	{
		RequestContext ctx = getRequestContext();
		
		// Capacity covers one repository, and the list grows beyond it. Example: eleven tools and
		// two online repositories give 22 results.
		List<AnalysisResult> results = new ArrayList<AnalysisResult>( tools.size() );
		
		// Check the server state
		ServerState originalState = metadataServerService.getServerState();
		boolean serverPaused = false;
		// ADMIN, ADMIN_RO and READONLY already block normal writes, so analysis runs without
		// changing state. Any other state that does not throw is paused to
		// admin.
		switch ( originalState.getAccess() )
		{
			case ADMIN:
			case ADMIN_RO:
			case READONLY:
				// These are all okay
				break;
			// These states throw before anything is paused, so there is nothing for the finally
			// block to restore.
			case NOQUOROM:
			case RECOVERY:
			case STARTING:
				// Can't run analysis
				throw new IllegalStateException( "Server cannot perform analysis" );
			default:
				metadataServerService.pauseAdmin( RB.getStringResource( 
					"MetadataAnalysisServiceImpl.PauseForAnalysis.Comment.txt" ) );
				logger.info( RB.getStringResource( 
					"MetadataAnalysisServiceImpl.PauseForAnalysis.Log.txt" ) );
				// Records that this call changed the state, so the finally block restores only
				// what it paused.
				serverPaused = true;
				break;
		}

		// The try starts after the pause, so an exception from any tool or repository lookup still
		// restores the original state.
		try
		{
			List<Repository> repositories = metadataRepositoryService.getRepositories();
			boolean backupPerformed = false;
			for ( Repository repository : repositories )
			{
				// Skip any offline repositories
				Access access = repository.getEffectiveAccess();
				// Offline repositories contribute no results at all.
				if ( access == Access.OFFLINE )
				{
					continue;
				}
				
				// Get the repository
				OMIRepositoryInterface omiRepository = ctx.getRepository( repository.getName() );
	
				// Run the tools	
				for ( AnalysisToolDescriptor toolDescriptor : getAnalysisTools() )
				{
					// Obtain the AnalysisTool via the list in order to access
					// the newInstance method
					AnalysisTool tool = tools.get( toolDescriptor.getId().toLowerCase() )
						.newInstance( omiRepository, logger );
					// A new instance per tool and per repository, so no analysis state carries
					// from one repository to the next.
					if ( tool instanceof SynchCheck )
					{
						((SynchCheck)tool).setMetadataServerService(metadataServerService);
					}
					// Perform the analysis
					AnalysisResult result = tool.analyze();
					results.add( result );
				}
			} // repo loop
		}
		finally
		{
			// Resume server if paused
			if ( serverPaused )
			{
				// Restores the whole ServerState captured before the pause, not just a generic
				// resume.
				metadataServerService.setServerState( originalState );
				logger.info( RB.getStringResource( 
					"MetadataAnalysisServiceImpl.ResumeAfterAnalysis.Log.txt" ) );
			}
		}

		return results;
	}

	public List<AnalysisResult> repair()
	{
		RequestContext ctx = getRequestContext();
		
		List<AnalysisResult> results = new ArrayList<AnalysisResult>( tools.size() );
		
		// Check the server state
		ServerState originalState = metadataServerService.getServerState();
		boolean serverPaused = false;
		// Only ADMIN proceeds unchanged, because repairs write. Read-only states are refused,
		// unlike in analyze().
		switch ( originalState.getAccess() )
		{
			case ADMIN:
				// This is okay
				break;
			case ADMIN_RO:
			case READONLY:
				// Repairs can't be run when repositories are READONLY
				throw new IllegalStateException( "Server cannot perform repairs while in READONLY state" );
			// NOQUOROM and RECOVERY fall through to STARTING and throw the same message.
			case NOQUOROM:
			case RECOVERY:
				// Repairs can't be run
			case STARTING:
				// Can't run repairs
				throw new IllegalStateException( "Server cannot perform analysis" );
			default:
				metadataServerService.pauseAdmin( RB.getStringResource( 
					"MetadataAnalysisServiceImpl.PauseForAnalysis.Comment.txt" ) );
				logger.info( RB.getStringResource( 
					"MetadataAnalysisServiceImpl.PauseForAnalysis.Log.txt" ) );
				serverPaused = true;
				break;
		}
	
		// As in analyze(), any exception, including a failed backup, passes through finally and
		// restores a paused server.
		try
		{
			List<Repository> repositories = metadataRepositoryService.getRepositories();
			
			// A backup is performed only once, before the first repair,
			// so that there is a recovery point to go back to
			boolean backupPerformed = false;
			
			for ( Repository repository : repositories )
			{
				// Skip any offline repositories
				Access access = repository.getEffectiveAccess();
				if ( access == Access.OFFLINE )
				{
					continue;
				}
				
				// Get the repository
				OMIRepositoryInterface omiRepository = ctx.getRepository( repository.getName() );
	
				// Run the tools, backup if necessary	
				for ( AnalysisToolDescriptor toolDescriptor : getAnalysisTools() )
				{
					// Obtain the AnalysisTool via the list in order to access
					// the newInstance method
					AnalysisTool tool = tools.get( toolDescriptor.getId().toLowerCase() )
						.newInstance( omiRepository, logger );
					if ( tool instanceof SynchCheck )
					{
						((SynchCheck)tool).setMetadataServerService(metadataServerService);
					}
					AnalysisResult result;
					
					// Step 1: Perform the analysis
					result = tool.analyze();
					
					// Step 2: Determine if repair is necessary
					boolean repairNeeded = result.isRepairNeeded();
					// Repositories whose own effective access is READONLY or ADMIN_RO are only
					// analyzed. Their analysis result is saved even when it reports that a repair
					// is needed.
					if ( repairNeeded && !(access == Access.READONLY || access == Access.ADMIN_RO) )
					{
						// Step 3: Perform a backup if one is needed
						if ( !backupPerformed )
						{
							logger.info( RB.getStringResource( 
								"MetadataAnalysisServiceImpl.BackupForAnalysis.Log.txt" ) );
							BackupOptions backupOptions = new BackupOptions();
							backupOptions.setComment( RB.getStringResource( 
								"MetadataAnalysisServiceImpl.BackupForAnalysis.Comment.txt" ) );
							// One backup per repair() call, shared by all repositories. If backup
							// throws, no repair runs and the exception propagates after the state
							// is restored.
							backupOptions.setReorganizeRepositories( false );
							metadataBackupService.backup( backupOptions );
							backupPerformed = true;
						}
					
						// Step 4: Repair
						result = tool.repair();
					}
		
					// Save the result
					results.add( result );
				}
			} // repo loop
		}
		finally
		{
			// Resume server if paused
			if ( serverPaused )
			{
				metadataServerService.setServerState( originalState );
				logger.info( RB.getStringResource( 
					"MetadataAnalysisServiceImpl.ResumeAfterAnalysis.Log.txt" ) );
			}
		}
		
		return results;
	}
	
	// =================================================================
	//		Static properties
	// =================================================================
	private static Map<String, AnalysisTool> tools;
	/**
	 * Shared by every instance of the service, and filled only by initializeClass.
	 */
	private static List<AnalysisToolGroup> toolGroups;
}
