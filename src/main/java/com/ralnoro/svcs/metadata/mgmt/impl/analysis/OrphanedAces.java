/*
 * Looks for orphaned access control entries. An entry counts as orphaned if it has neither Objects
 * nor AccessControlTemplates associations, or if it lacks Permissions or Identities. A single
 * lazily created factory is registered with the service, and newInstance produces repository-bound
 * copies, each acting as its own component. The counts are reset in analysisSetup, raised in
 * isOrphan only during the final search, and logged in analysisTearDown. They therefore cover one
 * run only when setup comes before the isOrphan calls and teardown after them.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class OrphanedAces extends AbstractOrphanObjectTool 
    implements OrphanObjectComponentInterface
{
    // =================================================================
    //      Static properties
    // =================================================================
    private static final String NAME 
        = RB.getStringResource( "OrphanedAces.tool.name.txt" );
    private static final String DESCRIPTION 
        = RB.getStringResource( "OrphanedAces.tool.desc.txt" );
    private static final String ID
        = "OrphAce";

    /**
     * Lists the same four associations that isOrphan reads from each entry.
     */
    private static final String ANALYZE_TEMPLATE
        = "<TEMPLATES><AccessControlEntry Name=\"\"><Objects/><AccessControlTemplates/><Permissions/><Identities/></AccessControlEntry></TEMPLATES>";

    /**
     * Shared factory instance, created lazily; not thread safe.
     */
    private static AnalysisTool _factoryInstance;

    /**
     * Per-instance counters, one for each orphan reason, counted only on the final search.
     */
    private int _objectandactCount = 0;
    private int _permissionsCount = 0;
    private int _identitiesCount = 0;

    /**
     * Used for registration and newInstance. It is built with no repository or logger of its own.
     */
    public static AnalysisTool getFactory()
    {
        if ( _factoryInstance == null )
        {
            _factoryInstance = new OrphanedAces();
        }

        return _factoryInstance;
    }

    // =================================================================
    //      Constructor
    // =================================================================
    private OrphanedAces() {}

    private OrphanedAces( OMIRepositoryInterface repository, Logger log )
    {
        super( repository, log );
    }

    // =================================================================
    //      Public methods
    // =================================================================
    @Override
    public AnalysisTool newInstance( OMIRepositoryInterface repository,
                                     Logger log )
    {
        AnalysisTool    newObject;

        // Each call gives a new instance with zeroed counters, so separate runs never share
        // counts.
        newObject = new OrphanedAces( repository, log );
        
        return( newObject );
    }

    @Override
    public String getName()
    {
        return ( NAME );
    }

    @Override
    public String getId()
    {
        return ( ID );
    }

    @Override
    public String getDescription()
    {
        return ( DESCRIPTION );
    }

    @Override
    public String getComponentLabel()
    {
        return( RB.getStringResource( "OrphanedAces.tool.label.txt" ) );
    }

    @Override
    public String getAnalyzeTemplate()
    {
        return( ANALYZE_TEMPLATE );
    }

    @Override
    public String getXMLSelectString()
    {
        return( null );
    }

    @Override
    public String getMetadataType()
    {
        return( "AccessControlEntry" );
    }

    @Override
    public String getRepairTemplate()
    {
        return( null );
    }

    @Override
    public boolean isOrphan( FastMetadata objectMap )
        throws MdException, RemoteException
    {
        boolean             orphan;
        
        // A null map is treated as not orphaned and is not counted.
        if ( objectMap == null )
        {
            return( false );
        }

        orphan = false;
        List<FastMetadata> objectsAssocList;
        List<FastMetadata> actsAssocList;
        objectsAssocList = objectMap.getAssociation( "Objects" );
        actsAssocList = objectMap.getAssociation( "AccessControlTemplates" );
        // The first test needs both the Objects and the template lists to be missing or empty. An
        // entry with one Objects link and no templates moves on to the second test.
        if ( ( objectsAssocList == null || objectsAssocList.size() == 0 ) &&
             ( actsAssocList == null || actsAssocList.size() == 0 ) )
        {
            // Counting happens only on the final search, but the orphan verdict is returned on
            // every pass.
            if ( isFinalSearch() )
            {
                _objectandactCount++;
            }
            orphan = true;
        }
        else
        {
            List<FastMetadata> permissionsAssocList;
            List<FastMetadata> identitiesAssocList;
            permissionsAssocList = 
                objectMap.getAssociation( "Permissions" );
            identitiesAssocList = 
                objectMap.getAssociation( "Identities" );
            // The second test flags an entry with no Permissions or no Identities. Permissions are
            // checked first: an entry lacking both adds one to _permissionsCount and nothing to
            // _identitiesCount.
            if ( ( permissionsAssocList == null || 
                   permissionsAssocList.size() == 0 ) ||
                   ( identitiesAssocList == null || 
                   identitiesAssocList.size() == 0 ) )
            {
                if ( isFinalSearch() )
                {
                    if ( permissionsAssocList == null || permissionsAssocList.size() == 0 )
                    {
                        _permissionsCount++;
                    }
                    else
                    {
                        _identitiesCount++;
                    }
                }
                orphan = true;
            }
        }
        
        return( orphan );
    }

    @Override
    public AnalysisTool getParentAnalyzeTool()
    {
        // The tool is its own only component.
        return( this );
    }

    @Override
    public void analysisSetup()
    {
        // Clears the counts so a reused instance reports only the current run.
        _objectandactCount = 0;
        _permissionsCount = 0;
        _identitiesCount = 0;
    }

    @Override
    public void analysisTearDown()
    {
        // Each nonzero counter logs one warning, and zero counts log nothing.
        if ( _objectandactCount > 0 )
        {
            _log.warn( 
                Message.format( 
                    RB.getResources(), 
                    "OrphanedAces.Analyze.OrphanObjCount.fmt", 
                    Integer.valueOf( _objectandactCount )
                ));
        }
        if ( _permissionsCount > 0 )
        {
            _log.warn( 
                Message.format( 
                    RB.getResources(), 
                    "OrphanedAces.Analyze.OrphanPermissionCount.fmt", 
                    Integer.valueOf( _permissionsCount )
                ));
        }
        if ( _identitiesCount > 0 )
        {
            _log.warn( 
                Message.format( 
                    RB.getResources(), 
                    "OrphanedAces.Analyze.OrphanIdentitiesCount.fmt", 
                    Integer.valueOf( _identitiesCount )
                ));
        }
    }
}
