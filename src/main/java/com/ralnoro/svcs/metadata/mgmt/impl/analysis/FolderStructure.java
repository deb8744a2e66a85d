/*
 * Analyses the folder hierarchy of a metadata repository for structural problems and repairs them
 * on request, as an analysis tool made from a shared factory instance through newInstance.
 * analyzeImpl checks the root software component and walks each top-level folder recursively. It
 * wraps each object it reaches in a TreeNode kept in a cache keyed by ID, then scans all folders
 * in the repository for any the walk did not reach. Problems become bit flags: system-wide ones in
 * _systemRepairType, per-object ones on each TreeNode, with flagged nodes queued in
 * _objectRepairList. repairImpl must then run on the same instance, because it reads those flags
 * and that queue to fix each object and write it back.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.FolderAdminInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.FolderUtil;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.RootFolderInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.util.Names;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class FolderStructure extends AbstractToolImpl 
{
    // =================================================
    // Constants
    // =================================================
    //
    private static final String NAME =
        RB.getStringResource("FolderStructure.tool.name.txt");

    private static final String DESCRIPTION =
        RB.getStringResource("FolderStructure.tool.desc.txt");

    private static final String ID = "FoldStruct";

    //
    // Metadata object issues
    //
    private static final int OBJECT_DUPLICATE           = 0x0001;
    /**
     * Object issue flags are separate single bits, so one node can carry several at once;
     * TreeNode.setRepairType ORs them together and isRepairNeeded tests them one at a time.
     */
    private static final int OBJECT_INVALID_NAME        = 0x0002;
    private static final int OBJECT_MISSING_NAME        = 0x0004;
    private static final int OBJECT_MISSING_PUBLICTYPE  = 0x0008;
    private static final int OBJECT_INVALID_REPOS       = 0x0010;
    private static final int OBJECT_MULTIPLE_PARENTS    = 0x0020;
    private static final int OBJECT_INVALID_PARENT      = 0x0040;
    private static final int OBJECT_ORPHAN_FOLDER       = 0x0080;
    
    //
    // Folder Structure issues
    //
    private static final int SYSTEM_MISSING_ROOT             = 0x0001;
    /**
     * System flags reuse the same bit values as the object flags without clashing, because they
     * are only ORed into _systemRepairType and never into a node's repair type.
     */
    private static final int SYSTEM_MULTIPLE_ROOTS           = 0x0002;
    private static final int SYSTEM_INVALID_ROOT_PUBLICTYPE  = 0x0004;
    private static final int SYSTEM_CUSTOM_MISSING_TOPLEVEL  = 0x0008;
    private static final int SYSTEM_CUSTOM_MULTIPLE_TOPLEVEL = 0x0010;

    /**
     * Template that fetchObject uses for folders; it loads each Tree's ParentTree and
     * SoftwareComponents associations, which the folder repairs in repairObject read and replace.
     */
    private static final String FOLDER_TEMPLATE =
        "<Templates><Tree><ParentTree/><SoftwareComponents/></Tree></Templates>";
    
    //
    // The path elements of display paths are separated by '/'.
    //
    private static final char PATH_SEPARATOR = '/';

    // =================================================
    // Data members
    // =================================================
    //
    private static AnalysisTool _factoryInstance;

    /**
     * Set again at the start of both analyzeImpl and repairImpl; used to look up type descriptors
     * for display labels and the root folder for system repairs.
     */
    private ServerInterface _server;
    
    /**
     * Every object reached by the folder walk, keyed by its ID. A second hit on the same ID marks
     * a self-listed folder or an object with several parents, and checkForInvalidFolders skips
     * folders already present here.
     */
    private Map<String, TreeNode> _objectNodeCache = 
        new HashMap<String, TreeNode>(100);
    
    /**
     * Nodes that repairImpl will fix, in the order they were flagged during analysis.
     */
    private List<TreeNode> _objectRepairList = new ArrayList<TreeNode>();
    
    /**
     * Synthetic node for the root software component; top-level folders attach to it, and display
     * paths leave its name out.
     */
    private TreeNode _rootNode;
    
    /**
     * Eight-character part of the analysed repository's ID; objects whose ID starts with something
     * else count as belonging to another repository.
     */
    private String _shortReposID = ""; 
    
    /**
     * Union of the SYSTEM_ flags found during analysis; zero means repairSystem is not called.
     */
    private int _systemRepairType = 0;
    
    private int _errorCount = 0;

    private int _warningCount = 0;
    
    private int _objectRepairFailedCount = 0;
    
    // =================================================
    // Constructors
    // =================================================
    //    
    public static AnalysisTool getFactory()
    {
        // Lazily creates the shared instance that acts only as a factory; real analyses use
        // instances from newInstance, which carry a repository and a logger.
        if (_factoryInstance == null)
        {
            _factoryInstance = new FolderStructure();
        }
        
        return _factoryInstance;
    }

    /**
     * Used only for the factory instance, which has no repository or logger.
     */
    private FolderStructure()
    {
        // Empty ctor to make it private
    }

    private FolderStructure(OMIRepositoryInterface repository, Logger log)
    {
        super(repository, log);
    }

    /**
     * Create a new instance of the Analysis Tool and return it to the
     * caller.
     * 
     * @param repository The repository to analyze
     * @param log A handle to the logger that the tool should use when writing 
     *            messages.
     * 
     * @return A new instance of the Analysis Tool.
     */
    public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log)
    {
        // Each call builds a fresh tool, so the caches, counters and repair queue start empty for
        // every repository analysed.
        AnalysisTool newObject = new FolderStructure(repository, log);
        return newObject;
    }
    
    // =================================================
    // Methods
    // =================================================
    //
    public String getName()
    {
        return NAME;
    }

    public String getId()
    {
        return ID;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Takes the first eight characters of an object ID for comparison with _shortReposID. Null
     * stays null; an ID shorter than eight characters throws StringIndexOutOfBoundsException.
     */
    private String getShortRepositoryID(String objectID)
    {
        return (objectID == null) ? null : objectID.substring(0,8);
    }

    /**
     * Builds the repository ID that fetchObject puts in its search filter: a fixed nine-character
     * prefix followed by the object ID's first eight characters.
     */
    private String getRepositoryID(String objectID)
    {
        return (objectID == null) ? null : "A0000001." + objectID.substring(0,8);
    }
    
    //
    // Logging methods.  Keep track of warnings/errors.
    //
    private void logInfo(String message)
    {
        _log.info(message);
    }
    
    /**
     * Each warning raises the count reported at the end of analyzeImpl and sets the result's
     * warning flag.
     */
    private void logWarning(String message)
    {
        _warningCount++;
        _result.setWarningDetected(true);
        _log.warn(message);
    }
    
    /**
     * Each error raises the count and switches the result status to ERROR.
     */
    private void logError(String message)
    {
        _errorCount++;
        _result.setStatus(Operation.Status.ERROR);
        _log.error(message);
    }

    private void incrementObjectRepairFailedCount()
    {
        _objectRepairFailedCount++;
    }
    
    private int getObjectRepairFailedCount()
    {
        return _objectRepairFailedCount;
    }
    
    /**
     * ORs the flag in, so flags found earlier in the same analysis are kept.
     */
    private void setSystemRepairType(int type)
    {
        _systemRepairType |= type;
    }
    
    private void setObjectToRepair(TreeNode node)
    {
        _objectRepairList.add(node);
    }
    
    /**
     * True when any bit of flag is set in repairType; every flag here is a small positive bit, so
     * the result of the AND is either zero or positive.
     */
    private boolean isRepairNeeded(int repairType, int flag)
    {
        return ((repairType & flag) > 0);
    }
    
    /**
     * Analysis entry point. It checks the repository type and reads the repository ID, opens the
     * object store and then validates the folder structure. Checked metadata and service
     * exceptions are rethrown unchecked, and the finally block always releases the store and marks
     * the result as needing repair when anything was queued.
     */
    public void analyzeImpl()
    {
        try
        {
            _warningCount = 0;
            _errorCount = 0;
            
            //
            // Validate the folder structure of foundation, custom and
            // project repositories.
            //
            _server = _repository.getServer();
            
            String reposType = _repository.getRepositoryType();
            // Only these three repository types are analysed; any other type is logged as an
            // error.
            if ( "FOUNDATION".equalsIgnoreCase(reposType) || 
                 "CUSTOM".equalsIgnoreCase(reposType)     ||
                 "PROJECT".equalsIgnoreCase(reposType) )
            {
                String reposID = _repository.getDefaultRepositoryId();
                
                // Without a repository ID there is nothing to compare object IDs with, so the run
                // fails before the object store is opened.
                if (reposID == null)
                {
                    logError(Message.format(RB.getResources(),
                                            "FolderStructure.InvalidReposID.fmt.txt",
                                            _repository.getDefaultRepositoryName()));
                    fail();
                    return;
                }
                
                // Drops the first nine characters. For an ID in the form that getRepositoryID
                // builds, this leaves the same eight characters that getShortRepositoryID takes
                // from object IDs.
                _shortReposID = reposID.substring(9);
    
                // The store must exist before validation, because
                // FolderStructureUtil.getRootFolders and getObjectPaths read through _store.
                createObjectStore();
                validateFolderStructure();
    
                // The summary is logged only when at least one warning or error was found.
                if ( (_warningCount > 0) || (_errorCount > 0) )
                {
                    _log.info(Message.format(RB.getResources(),
                                             "FolderStructure.Analyze.FoundErrors.fmt.txt",
                                             new Integer(_warningCount),
                                             new Integer(_errorCount)));
                }
            }
            else
            {
                // logError has already set status ERROR, and this return skips the SUCCESS
                // assignment at the end of the method; the finally block still runs.
                logError(RB.getStringResource("FolderStructure.InvalidReposType.txt"));
                return;
            }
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
            // Runs on every path, including the early returns and wrapped exceptions, so the store
            // opened above is always released.
            releaseObjectStore();
            
            if ( (_objectRepairList.size() > 0) || (_systemRepairType > 0) )
            {
                _result.setRepairNeeded(true);
            }
        }

        // Reached only after a supported repository type was analysed without an early return or
        // exception.
        _result.setStatus(Operation.Status.SUCCESS);
    }

    private void validateFolderStructure()
        throws ServiceException, MdException, RemoteException
    {
        // The folder walk happens only when validateRootFolderSettings returns a root component.
        SoftwareComponent sc = validateRootFolderSettings();
        if (sc != null)
        {
            validateFolders(sc);
        }
    }
    private SoftwareComponent validateRootFolderSettings()
        throws MdException, RemoteException
    {
        // Root components are found by the repository's full default ID through the open object
        // store.
        List<SoftwareComponent> rootFolders =
            FolderStructureUtil.getRootFolders(_repository.getDefaultRepositoryId(), _factory, _store);

        String reposType = _repository.getRepositoryType();
        
        // Only foundation and custom repositories have their root checked. A project repository
        // falls through to return null, so no folder walk happens for it.
        if ("FOUNDATION".equalsIgnoreCase(reposType) ||
            "CUSTOM".equalsIgnoreCase(reposType))
        {
            if (rootFolders == null || rootFolders.size() == 0)
            {
                logError(RB.getStringResource("FolderStructure.Analyze.SoftwareComponentNotFound.txt"));
            }
            else if (rootFolders.size() > 1)
            {
                logError(RB.getStringResource("FolderStructure.Analyze.MultipleSoftwareComponents.txt"));
            }
            else
            {
                SoftwareComponent bipService = rootFolders.get(0);
                // A single root whose public type is not RootFolder still counts as the root. It
                // is flagged for repairSystem and returned, so the walk proceeds anyway.
                if (!"RootFolder".equalsIgnoreCase(bipService.getPublicType()))
                {
                    setSystemRepairType(SYSTEM_INVALID_ROOT_PUBLICTYPE);
                    if ("CUSTOM".equalsIgnoreCase(reposType))
                    {
                        logWarning(Message.format(RB.getResources(),
                                                  "FolderStructure.Analyze.CustomInvalidRootType.fmt.txt",
                                                  _repository.getDefaultRepositoryName()));
                    }
                    else
                    {
                        logWarning(RB.getStringResource("FolderStructure.Analyze.InvalidRootType.txt"));
                    }
                }
                return bipService;
            }
        }

        return null;
    }

    private void validateFolders(SoftwareComponent bipService)
        throws ServiceException, MdException, RemoteException
    {
        // The root node's public type is fixed to RootFolder whatever the component's real type,
        // so isFolder and isRoot hold for it and top-level folders can attach to it.
        _rootNode = new TreeNode(bipService.getName(), "RootFolder", "SoftwareComponent", bipService.getId());
        String reposType = _repository.getRepositoryType();
        
        // From here we're able to locate folders contained in the 
        // BIP Service
        FastMetadata topLevelFoldersMap =
            FolderStructureUtil.getTopLevelFolders(_factory, bipService.getId());
                
        List<FastMetadata> topLevelFolders =
            topLevelFoldersMap.getAssociation("SoftwareTrees");

        // A missing SoftwareTrees association is treated like an empty one.
        int size = (topLevelFolders == null) ? 0 : topLevelFolders.size();

        // Three outcomes: no top-level folders (a warning, and for CUSTOM a repair flag), a walk
        // of every top-level folder (any number for FOUNDATION, exactly one for CUSTOM), or an
        // error for a CUSTOM repository with more than one.
        if (size == 0)
        {
            if ("FOUNDATION".equalsIgnoreCase(reposType))
            {
                // Warn if the foundation repository has no top-level folder.
                logWarning(RB.getStringResource("FolderStructure.Analyze.NoTopLevelFolders.txt"));
            }
            else if ("CUSTOM".equalsIgnoreCase(reposType))
            {
                // A custom repository without a top-level folder can be
                // repaired by creating one.
                setSystemRepairType(SYSTEM_CUSTOM_MISSING_TOPLEVEL);
                logWarning(Message.format(RB.getResources(),
                                          "FolderStructure.Analyze.Custom.NoTopLevelFolders.fmt.txt",
                                          _repository.getDefaultRepositoryName()));
            }
        }
        else if ( !("CUSTOM".equalsIgnoreCase(reposType) && (size > 1)) )
        {
            // A custom repository should only have one top-level folder.
            for (FastMetadata topLevelFolder : topLevelFolders)
            {
                String folderID = (String)topLevelFolder.get("Id");

                // Top-level folders whose ID does not start with the analysed repository's
                // eight-character part are skipped, so folders of other repositories are not
                // walked.
                if (_shortReposID.equalsIgnoreCase(getShortRepositoryID(folderID)))
                {
                    FastMetadata folderMap =
                        FolderStructureUtil.getFolderContents(_factory, folderID);
                    validateFolder(_rootNode, folderMap);
                }
            }
            
            // Runs after the walk because it relies on _objectNodeCache being complete to tell
            // which folders the walk did not reach.
            checkForInvalidFolders(_rootNode);
            
            // The count includes every distinct ID the walk reached, including objects flagged as
            // invalid or duplicate.
            logInfo(Message.format(RB.getResources(),
                                   "FolderStructure.Analyze.NumObjects.fmt.txt",
                                   new Integer(_objectNodeCache.size())));
        }
        else
        {
            logError(Message.format(RB.getResources(),
                                    "FolderStructure.Analyze.Custom.MultipleTopLevelFolders.fmt.txt",
                                    _repository.getDefaultRepositoryName()));
        }
    }

    /**
     * Recursive depth-first walk of one folder. It registers the folder, recurses into each
     * SubTrees entry, and then registers each Members entry without descending into it.
     */
    private void validateFolder(TreeNode parentNode, FastMetadata folderMap)
        throws ServiceException, RemoteException
    {
        // Null means the folder had no ID or type, or was already seen; its contents are then not
        // walked again, which also stops cycles between folders.
        TreeNode folderNode = validateFolderMember(parentNode, folderMap);
        
        if (folderNode == null)
        {
            // Node exists - this does not count as a subfolder
            return;
        }
        
        // folderNode was built from folderMap's Id, which validateFolderMember checked for null,
        // so this ID is never null.
        String folderID = folderNode.getObjectID();
        
        List<FastMetadata> subtrees = folderMap.getAssociation("SubTrees");
        if (subtrees != null)
        {
            // Skip a folder listed as its own subtree to avoid an endless
            // recursion, otherwise recursively walk the folders
            for (FastMetadata subtree : subtrees)
            {
                String subFolderID = (String)subtree.get("Id");
                // The ID check is case-insensitive. An entry with a null Id fails it and is passed
                // down, where validateFolderMember returns null for it.
                if (! folderID.equalsIgnoreCase(subFolderID))
                {
                    validateFolder(folderNode, subtree); 
                }          
            }
            // The processed association lists are emptied, so the maps that were walked no longer
            // hold their subtree entries.
            subtrees.clear();
        }
        
        List<FastMetadata> members = folderMap.getAssociation("Members");
        if (members != null)
        {
            for (FastMetadata member : members)
            {
                // The returned node is ignored. Members are registered and checked, but only
                // SubTrees entries are recursed into.
                validateFolderMember(folderNode, member);
            }
            members.clear();
        }
    }
    
    /**
     * Registers one object under parentNode and returns its new node. It returns null when the ID,
     * metadata type or parent is missing, or when the ID is already cached; a repeat sighting is
     * recorded as a problem instead.
     */
    private TreeNode  validateFolderMember(TreeNode parentNode, FastMetadata memberMap)
        throws ServiceException, RemoteException
    {
        String id = (String)memberMap.get("Id");
        String metadataType = (String)memberMap.get("MetadataObjectType");

        // Such entries are neither cached nor reported.
        if ((id == null) || (metadataType == null) || (parentNode == null))
        {
            return null;
        }

        if (_objectNodeCache.containsKey(id))
        {
            TreeNode node = _objectNodeCache.get(id);
            
            // A folder listed beneath itself is flagged as an invalid parent rather than as a
            // member of more than one folder.
            if (node.isFolder() && id.equals(parentNode.getObjectID()))
            {
                // The flag is logged once per node. The node is queued here only when it carries
                // no other flag, since a flagged node was already queued by the finally block of
                // its first visit.
                if (!isRepairNeeded(node.getRepairType(), OBJECT_INVALID_PARENT))
                {
                    if (!node.isRepairNeeded())
                    {
                        setObjectToRepair(node);
                    }
                    node.setRepairType(OBJECT_INVALID_PARENT);
                    logWarning(Message.format(RB.getResources(),
                                              "FolderStructure.Analyze.InvalidParent.fmt.txt",
                                              node.getDisplayPath()));
                }
                return null;
            }
            
            // If this is the node's second time in the cache, then it is 
            // potentially a member of more than one folder. Try to get 
            // the list of all of its parents.  
            if (node.getObjectCount() == 1)
            {
                // Runs only on the second sighting: the count stays 1 from the constructor until
                // incrementCount below. For an object listed in three folders, the second sighting
                // queues and warns, the third only raises the count to 3.
                node.setRepairType(OBJECT_MULTIPLE_PARENTS);
                setObjectToRepair(node);
                // Looked up by the public type stored on the cached node; when no descriptor
                // exists, the raw public type is shown instead.
                TypeDescriptorInterface type = _server.getTypeDescriptor(node.getType());
                StringBuilder sb = new StringBuilder();
                try
                {
                    // Any exception while collecting the paths, including a null list from
                    // getObjectPaths, turns the path text into Unknown instead of stopping the
                    // analysis.
                    for (String path : getObjectPaths(metadataType, id))
                    {
                        // Each parent path goes on its own tab-indented line, in quotes.
                        sb.append("\r\n\t");
                        sb.append("\"").append(path).append("\"");
                    }
                }
                catch (Exception e)
                {
                    sb.append("Unknown");
                }
                
                logWarning(Message.format(RB.getResources(),
                                          "FolderStructure.Analyze.MultipleParentFolders.fmt.txt",
                                          (type == null) ? node.getType() : type.getLabel(),
                                          node.getName(),
                                          sb.toString()));
            }
            node.incrementCount();
            return null;
        }
        
        // First sighting of this ID: a new node is built from the listed attributes.
        String publicType = (String)memberMap.get("PublicType");
        String name = (String)memberMap.get("Name");
        // Built from the parent's path, because the new node is not yet linked to a parent and its
        // own getDisplayPath would show only its name.
        String displayPath = getDisplayPathForNode(parentNode, name);
        TreeNode node = new TreeNode(name, publicType, metadataType, id);
        // Cached before any check, so later sightings of an invalid object are still seen as
        // repeats and not analysed again.
        _objectNodeCache.put(id, node);
        
        // The finally block queues every flagged node, whichever return path is taken. The early
        // returns below record only the first of missing public type, missing name or invalid
        // name, and they skip the uniqueness and repository checks.
        try
        {
            if (_log.isDebugEnabled())
            {
                _log.debug("Analyzing \"" + displayPath + "\"");
            }
            
            if ((publicType == null) || (publicType.length() == 0))
            {
                node.setRepairType(OBJECT_MISSING_PUBLICTYPE);
                logWarning(Message.format(RB.getResources(),
                                          "FolderStructure.Analyze.MissingPublicType.fmt.txt",
                                          displayPath, metadataType));
                return node;
            }
    
            // Type descriptor used only to label messages; an unknown public type is shown as it
            // stands.
            TypeDescriptorInterface type = _server.getTypeDescriptor(publicType);
            String typeLabel;
            if (type == null)
            {
                typeLabel = publicType;
            }
            else
            {
                typeLabel = type.getLabel();
            }

            if ((name == null) || (name.length() == 0))
            {
                node.setRepairType(OBJECT_MISSING_NAME);
                logWarning(Message.format(RB.getResources(),
                                          "FolderStructure.Analyze.MissingName.fmt.txt",
                                          typeLabel, parentNode.getDisplayPath()));
                return node;
            }
    
            if (Names.validateOMRObjectName(name, false) == false)
            {
                node.setRepairType(OBJECT_INVALID_NAME);
                logWarning(Message.format(RB.getResources(),
                                          "FolderStructure.Analyze.InvalidName.fmt.txt",
                                          typeLabel, displayPath));
                return node;
            }

            // Only a node that passed all checks so far and is unique becomes a child. Flagged
            // nodes are never children, so a later sibling is compared only with valid names. A
            // flagged folder is still returned and walked, but its descendants' paths then lack
            // the levels above it.
            boolean isUnique = isUnique(parentNode, name, publicType);
            if (isUnique)
            {
                parentNode.addChild(node);
            }
            else
            {
                node.setRepairType(OBJECT_DUPLICATE);
                logWarning(Message.format(RB.getResources(),
                                          "FolderStructure.Analyze.DuplicateObject.fmt.txt",
                                          typeLabel, name,
                                          parentNode.getDisplayPath()));
            }
            
            // Objects whose ID starts with another repository's eight characters are treated as
            // misplaced, whatever else was found about them.
            if ( ! _shortReposID.equalsIgnoreCase(getShortRepositoryID(id)) )    
            {
                // If the parent has already been identified as being contained
                // in the wrong repos then just log at debug level.
                if (isRepairNeeded(parentNode.getRepairType(), OBJECT_INVALID_REPOS))
                {
                    if (_log.isDebugEnabled())
                    {
                        _log.debug("Found object contained in wrong repository: " + node.getDisplayPath());
                    }
                }
                else
                {
                    // Flagged only when the direct parent lacks this flag. A child of a flagged
                    // folder is logged at debug level only, but its own children are compared with
                    // that unflagged child afresh.
                    node.setRepairType(OBJECT_INVALID_REPOS);
                    logWarning(Message.format(RB.getResources(),
                                              "FolderStructure.Analyze.IncorrectRepository.fmt.txt",
                                              typeLabel, displayPath));
                }
            }
        }
        finally
        {
            // Every node flagged above is queued exactly here, whether the method ended through an
            // early return or reached the end.
            if (node.isRepairNeeded()) 
            { 
                setObjectToRepair(node); 
            }
        }

        return node;
    }

    /**
     * Second pass over all folders of the repository. It catches folders the walk never reached,
     * flagging those with neither a parent folder nor a software component as orphans and those
     * listing themselves as first parent as invalid parents.
     */
    private void checkForInvalidFolders(TreeNode root)
        throws MdException, RemoteException
    {
        // Scan through all the tree objects and look for invalid folder
        // associations.  We are interested only in tree objects
        if (_log.isDebugEnabled())
        {
            _log.debug("Scanning for invalid folder associations");
        }

        // A null list means there is nothing to scan; an empty one simply skips the loop.
        List<FastMetadata> folders =
            FolderStructureUtil.getAllFolders(_factory, _repository.getDefaultRepositoryId());

        if (folders == null)
        {
            return;
        }


        for (FastMetadata folderMap : folders)
        {
            String id = (String)folderMap.get("Id");
            if (id == null)
            {
                continue;
            }
            // Folders reached by the walk were already checked in validateFolderMember.
            if (_objectNodeCache.containsKey(id))
            {
                // Folder has already been analyzed.
                continue;
            }
            //
            // Folder was not reached through the folder structure. It should
            // be contained by either a parent folder or a software component.
            //
            FastMetadata folder = FolderStructureUtil.getFolderDetails(_factory, id);
            
            // A folder with a parent folder is never an orphan; otherwise a software component may
            // contain it instead.
            List<FastMetadata> parents = folder.getAssociation("ParentTree");
            if (parents == null || parents.size() <= 0)
            {
                parents = folder.getAssociation("SoftwareComponents");
                if ((parents == null) || (parents.size() == 0))
                {
                    // We have a folder floating out in space - add it to the queue
                    String name = (String)folder.get("Name");
                    // Orphan nodes are not cached and have no parent node. Their public type is
                    // Folder, so fetchObject later uses the folder template for them.
                    TreeNode node = new TreeNode(name, "Folder", "Tree", id);
                    node.setRepairType(OBJECT_ORPHAN_FOLDER);
                    setObjectToRepair(node);
                    logWarning(Message.format(RB.getResources(),
                                              "FolderStructure.Analyze.OrphanFolder.fmt.txt",
                                              name, id));
                }
                // A folder contained only by a software component, or an orphan, needs no parent
                // check.
                continue;
            }

            // Folders should not be their own parent
            String parentID = (String)(parents.get(0)).get("Id");
            // Only the first listed parent is compared with the folder itself.
            if (id.equalsIgnoreCase(parentID))
            {
                String name =(String)folder.get("Name");
                TreeNode node = new TreeNode(name, "Folder", "Tree", id);
                node.setRepairType(OBJECT_INVALID_PARENT);
                setObjectToRepair(node);
                
                logWarning(Message.format(RB.getResources(),
                                          "FolderStructure.Analyze.InvalidParent.fmt.txt",
                                          name));
            }
        }
    }

    /**
     * Repair entry point; it must run after analyzeImpl on the same instance, whose flags and
     * queue it reads. System repairs come before object repairs. A failed object repair is counted
     * and logged without stopping the rest, and the object store is released on every path.
     */
    public void repairImpl()
    {
        try
        {
            // Opened again because analyzeImpl released its store in its finally block.
            createObjectStore();
            
            _server = _repository.getServer();
            
            // Skipped entirely when analysis found no system issue.
            if (_systemRepairType > 0)
            {
                repairSystem();
            }
            
            if (_objectRepairList != null)
            {
                // Nodes are repaired in queue order, each fetched fresh from the server by its ID.
                for (TreeNode node : _objectRepairList)
                {       
                    repairObject(node);
                }
                
                // Failures were already logged one by one as errors; this adds a summary warning
                // with the total.
                if (getObjectRepairFailedCount() > 0)
                {
                    _result.setWarningDetected(true);
                    _log.warn(Message.format(RB.getResources(),
                                             "FolderStructure.Repair.FailedCount.fmt.txt",
                                             new Integer(getObjectRepairFailedCount())));
                }
            }
            
            // Set even when some object repairs failed; those failures show up through the error
            // log and the warning flag.
            _result.setStatus(Operation.Status.SUCCESS);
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
            // Paired with createObjectStore above, and run even when an exception is rethrown.
            release();
        }
    }

    /**
     * Acts only on the custom-missing-top-level and invalid-root-type flags; the other system
     * flags are checked but nothing is done for them. Metadata exceptions are rewrapped as
     * ServiceException for repairImpl.
     */
    private void repairSystem() 
        throws ServiceException, RemoteException
    {
        try
        {
            List<SoftwareComponent> rootFolders =
                FolderStructureUtil.getRootFolders(_repository.getDefaultRepositoryId(), _factory, _store);
            SoftwareComponent rootFolder = null;
            
            // The root is looked up again, not taken from the analysis, and the first one found is
            // used; it stays null when none is found.
            if (rootFolders != null && rootFolders.size() > 0)
            {
                rootFolder = rootFolders.get(0);
            }
           
            if (isRepairNeeded(_systemRepairType, SYSTEM_MISSING_ROOT))
            {
                //
                // Not repaired by this tool.
                //
            }
            
            if (isRepairNeeded(_systemRepairType, SYSTEM_MULTIPLE_ROOTS))
            {
                //
                // Not repaired by this tool.
                //
            }
            
            if (isRepairNeeded(_systemRepairType, SYSTEM_CUSTOM_MISSING_TOPLEVEL))
            {
                RootFolderInterface root = _server.getRootFolder();
                // The top-level folder is created only when the server's root folder supports
                // folder administration; otherwise nothing happens and nothing is logged.
                if (root instanceof FolderAdminInterface)
                {
                    logInfo(RB.getStringResource("FolderStructure.Repair.MissingCustomFolder.txt"));

                    //
                    // Create a top-level folder - use the repository name 
                    // for the folder. Make sure the name is unique before
                    // we attempt to create the folder.
                    //
                    String name = FolderUtil.makeValidFolderName(_repository.getDefaultRepositoryName(), root, null);
                    // The name is the repository name, made valid and unique under the root by
                    // makeValidFolderName before the folder is created.
                    FolderInterface folder =
                        ((FolderAdminInterface)root).createTopLevelFolder(_repository, name);

                    // update() writes the new folder, and its display path is then logged.
                    if (folder != null)
                    {
                        folder.update();
                        logInfo(Message.format(RB.getResources(),
                                               "FolderStructure.Repair.MissingCustomFolder2.fmt.txt",
                                               getObjectDisplayPath(folder)));
                    }
                }
            }
            
            if (isRepairNeeded(_systemRepairType, SYSTEM_CUSTOM_MULTIPLE_TOPLEVEL))
            {
                //
                // Not repaired by this tool.
                //
            }
            
            // Analysis sets this flag only when exactly one root was found, so rootFolder is
            // normally the same component that was checked.
            if (isRepairNeeded(_systemRepairType, SYSTEM_INVALID_ROOT_PUBLICTYPE))
            {
                logInfo(RB.getStringResource("FolderStructure.Repair.InvalidRootType.txt"));
                FolderStructureUtil.repairInvalidRootFolderType(rootFolder);
            }

        }
        catch (MdException e)
        {
            throw new ServiceException(e);
        }
    }

    /**
     * Fetches the object behind a queued node and applies each flagged fix to it in a fixed order:
     * missing name, invalid name, duplicate, wrong repository, multiple parents, invalid parent,
     * orphan. It then writes everything with one update. Any exception counts as a failed repair
     * and is logged as an error naming the node's path.
     */
    private void repairObject(TreeNode node)
        throws ServiceException, RemoteException
    {
        // Starts as the public type so the failure message has a label even when fetching fails;
        // it is replaced by the descriptor label once the type is known.
        String typeLabel = node.getType();
        int repairType = node.getRepairType();
        
        try
        {
            MetadataInterface meta = fetchObject(node);
            // An object that can no longer be found is skipped silently and not counted as a
            // failure.
            if (meta == null)
            {
                // Cannot get the object - nothing to be done
                return;
            }
            
            TypeDescriptorInterface type = meta.getTypeDescriptor();
            // A missing or empty type counts as a failed repair but logs no error of its own.
            if (type == null  ||
                type.getType() == null || type.getType().length() == 0)
            {
                // Without a type the object cannot be repaired
                incrementObjectRepairFailedCount();
                return;
            }
    
            typeLabel = type.getLabel();
            
            // The placeholder name is then passed through makeValidObjectName, so several unnamed
            // objects in one folder end up with distinct names.
            if (isRepairNeeded(repairType, OBJECT_MISSING_NAME))
            {
                //
                // Empty name - assign a placeholder name and log this
                // as an issue to the user
                //
                meta.setName(RB.getStringResource("FolderStructure.Repair.Unnamed.txt"));
                makeValidObjectName(meta);
                logInfo(Message.format(RB.getResources(),
                                       "FolderStructure.Repair.MissingName.fmt.txt",
                                       typeLabel, meta.getName()));
            }
    
            if (isRepairNeeded(repairType, OBJECT_INVALID_NAME))
            {
                //
                // Rename objects whose names are not valid OMR object names.
                //
                String originalName = meta.getName();
                // The name is validated again at repair time and changed only if it is still
                // invalid.
                if (Names.validateOMRObjectName(originalName, false) == false)
                {
                    makeValidObjectName(meta);
                    logInfo(Message.format(RB.getResources(),
                                           "FolderStructure.Repair.ObjectRename.fmt.txt",
                                           typeLabel, originalName,
                                           meta.getPathUrl().getDisplayPath()));
                }
            }
    
            if (isRepairNeeded(repairType, OBJECT_DUPLICATE))
            {
                //
                // Make the name unique among objects of the same type
                // in the parent folder.
                //
                String originalName = meta.getName();
                // makeValidObjectName changes the name only when it clashes in the parent; the log
                // still shows the original name and the resulting path.
                makeValidObjectName(meta);
                logInfo(Message.format(RB.getResources(),
                                       "FolderStructure.Repair.DuplicateObject.fmt.txt",
                                       typeLabel, originalName,
                                       meta.getPathUrl().getDisplayPath()));
            }
    
            if (isRepairNeeded(repairType, OBJECT_INVALID_REPOS))
            {
                // Casts the repository entity to CMetadata even for folders; a cast that fails is
                // caught below and counted as a failed repair.
                CMetadata obj = (CMetadata)meta.getRepositoryEntity();
    
                List<Tree> parentFolders = null;
                // Folders keep their parents in ParentTrees, other objects in Trees; a non-folder
                // entity that is not a Root fails the cast and ends up in the catch block.
                if (meta instanceof FolderInterface)
                {
                    Tree tree = (Tree)meta.getRepositoryEntity();
                    parentFolders = tree.getParentTrees();
                }
                else
                {
                    Root root = (Root)obj;
                    parentFolders = root.getTrees();
                }
    
                // Objects with no parent folder are left in place.
                if (parentFolders != null &&
                    parentFolders.size() > 0)
                {
                    //
                    // The object is located in a repository other than the
                    // one being analyzed. Move it into the repair folder.
                    //
                    FolderInterface repairFolder =
                        FolderStructureUtil.makeRepairObjectFolder((OMIRepositoryInterface)meta.getRepository());
    
                    if (repairFolder != null)
                    {
                        // Every parent link is replaced by the single repair folder; the change is
                        // written by the update at the end of the method.
                        parentFolders.clear();
                        Tree targetFolder = (Tree)repairFolder.getRepositoryEntity();
                        parentFolders.add(targetFolder);
    
                        //
                        // Make sure the name is unique in the repair folder.
                        //
                        makeValidObjectName(meta);
                        logWarning(Message.format(RB.getResources(),
                                                  "FolderStructure.Repair.IncorrectRepos.fmt.txt",
                                                  typeLabel, meta.getName(),
                                                  getObjectDisplayPath(repairFolder)));
                    }
                }
            }
    
            if (isRepairNeeded(repairType, OBJECT_MULTIPLE_PARENTS))
            {
                CMetadata obj = (CMetadata)meta.getRepositoryEntity();
    
                if (obj instanceof Root)
                {
                    Root root = (Root)obj;
                    List<Tree> parentFolders = root.getTrees();
                    if (parentFolders.size() > 1)
                    {
                        int count = 0;
                        // Iterates over a snapshot copy so that removing from the live list does
                        // not disturb the loop.
                        Object[] folders = parentFolders.toArray();
                        boolean updated = false;
                        for (int index = 0; index < folders.length; index++)
                        {
                            Tree parent = (Tree)folders[index];
                            // Keep only the first parent of public type Folder
                            if ("Folder".equalsIgnoreCase(parent.getPublicType()))
                            {
                                // Only parents of public type Folder are counted. For parents
                                // [Folder A, Folder B, a non-Folder X, Folder C], B and C are
                                // removed and A and X stay.
                                if (++count > 1)
                                {
                                    parentFolders.remove(parent);
                                    updated = true;
                                }
                            }
                        }
                        // The remaining parent is logged only when a parent was actually removed.
                        if (updated)
                        {
                            // Log the remaining parent folder
                            logInfo(Message.format(RB.getResources(),
                                                   "FolderStructure.Repair.MultipleParents.fmt.txt",
                                                   typeLabel, meta.getName(),
                                                   getObjectDisplayPath(meta.getParent())));
                        }
                    }
                }
            }
    
            // Applies only to folder nodes; a non-folder carrying this flag has no effect here.
            if (isRepairNeeded(repairType, OBJECT_INVALID_PARENT) && node.isFolder())
            {
                //
                // The folder is removed from all parents and moved into
                // the repair folder.
                //
                CMetadata obj = (CMetadata)meta.getRepositoryEntity();
                if (obj instanceof Tree)
                {
                    Tree folder = (Tree)obj;
                    List<Tree> parentFolders = folder.getParentTrees();
                    if (parentFolders.size() > 0)
                    {
                        FolderInterface repairFolder =
                            FolderStructureUtil.makeRepairObjectFolder((OMIRepositoryInterface)meta.getRepository());
    
                        if (repairFolder != null)
                        {
                            parentFolders.clear();
                            // The cleared parent list is written first; the repair folder is added
                            // afterwards and written by the final update.
                            meta.update();
                            Tree targetFolder = (Tree)repairFolder.getRepositoryEntity();
                            parentFolders.add(targetFolder);
                            
                            //
                            // Make valid object name - ie: ensure it is unique.
                            //
                            makeValidObjectName(meta);
                            logWarning(Message.format(RB.getResources(),
                                                      "FolderStructure.Repair.InvalidParent.fmt.txt",
                                                      typeLabel, meta.getName(),
                                                      getObjectDisplayPath(repairFolder)));
                        }
                    }
                }
            }
            
            // Applies only when the fetched object is a folder and still has no parent at repair
            // time.
            if (isRepairNeeded(repairType, OBJECT_ORPHAN_FOLDER) && (meta instanceof FolderInterface))
            {
                //
                // A folder that is not contained in any folder or software
                // component is moved into the repair folder.
                //
                FolderInterface parent = meta.getParent();
                if (parent == null)
                {
                    FolderInterface repairFolder =
                        FolderStructureUtil.makeRepairObjectFolder((OMIRepositoryInterface)meta.getRepository());
                    
                    if (repairFolder != null)
                    {
                        String originalName = meta.getName();
                        // The folder is renamed on its Tree entity before the move only when the
                        // repair folder already has a subfolder of that name.
                        if (repairFolder.hasDuplicateSubfolder(originalName))
                        {
                            // Ensure this folder has a unique name under the
                            // repair folder before moving it there
                            String newName = FolderUtil.makeValidFolderName(originalName, repairFolder, null);
                            Tree tree = (Tree)meta.getRepositoryEntity();
                            tree.setName(newName);
                        }
                        
                        // The log shows the name the folder had before any rename, together with
                        // its new path.
                        repairFolder.addChild(meta);
                        logWarning(Message.format(RB.getResources(),
                                                  "FolderStructure.Repair.OrphanFolder.fmt.txt",
                                                  originalName, meta.getPathUrl().getDisplayPath()));
                    }
                }
            }

            // A single write persists every change made above for this object.
            meta.update();
        }
        catch (Exception e)
        {
            // The failure is counted, logged as an error, and then swallowed, so repairImpl goes
            // on with the next node.
            incrementObjectRepairFailedCount();
            
            String msg = Message.format(RB.getResources(),
                                        "FolderStructure.Repair.ObjectRepairFailed.fmt.txt",
                                        typeLabel, node.getDisplayPath(),
                                        e.getLocalizedMessage());
            logError(msg);
        }
    }
    
    /**
     * Makes the name valid and unique among the object's siblings, using the folder rule for
     * folders and the object rule for everything else. setName is called only when the new name
     * differs from the old one ignoring case.
     */
    private void makeValidObjectName(MetadataInterface meta)
        throws ServiceException, RemoteException
    {
        String originalName = meta.getName();
        String newName = null;
        if (meta instanceof FolderInterface)
        {
            newName = FolderUtil.makeValidFolderName(originalName, meta.getParent(), null);
        }
        else
        {
            newName = FolderUtil.makeValidObjectName(meta.getParent(), meta);
        }

        if (!originalName.equalsIgnoreCase(newName))
        {
            meta.setName(newName);
        }
    }
    
    /**
     * Looks the object up in the repository derived from its ID, filtered by metadata type and an
     * XMLSelect on the exact ID. The template loads the parent associations that the repairs
     * change. Returns the first match, or null when there is no repository or no match.
     */
    private MetadataInterface fetchObject(TreeNode node)
        throws ServiceException, RemoteException
    {
        if (_repository != null)
        {
            String id = node.getObjectID();

            Filter filter = new Filter();
            // The repository is taken from the object's own ID, so objects in other repositories
            // are searched where they actually live.
            filter.setOMRRepository(getRepositoryID(id));
            filter.setType(node.getMetadataType());
            filter.setExplicitSearchString("omi",
                                   "<XMLSelect search=\"@Id='" + id + "'\"/>");
            
            if (node.isFolder())
            {
                filter.setOMRTemplate(FOLDER_TEMPLATE);
            }
            else
            {
                // Construct an OMR template for the object's metadata type
                // with the parent folder associations defined.
                StringBuilder sb = new StringBuilder(120);
                // For metadata type T the template reads
                // <Templates><T><Trees/></T><Tree><ParentTree/><SoftwareComponents/></Tree></Templates>,
                // so both the object's folders and those folders' parents are loaded.
                sb.append("<Templates><");
                sb.append(node.getMetadataType());
                sb.append("><Trees/></");
                sb.append(node.getMetadataType());
                sb.append("><Tree><ParentTree/><SoftwareComponents/></Tree></Templates>");
                filter.setOMRTemplate(sb.toString());
            }
            
            List<MetadataInterface> items = _repository.getServer().search(filter);
            if (items != null && 
                items.size() > 0)
            {
                return items.get(0);
            }
        }
        
        return null;
    }
    
    /**
     * Compares against children already attached to parentNode. Both the name and the public type
     * are compared case-insensitively, so Report "Q1" clashes with Report "q1" but not with a
     * Folder named "Q1".
     */
    private boolean isUnique(TreeNode parentNode, String name, String publicType)
    {
        //
        // The name only needs to be distinct among children of the same
        // PublicType (the MetadataObjectType is not considered).
        //
        if ( (parentNode == null) || !(parentNode.isFolder()) )
        {
            return true;
        }
        
        // Non-null here because every folder node creates its child list in the TreeNode
        // constructor.
        List<TreeNode> children = parentNode.getChildren();
        for (TreeNode child : children)
        {
            if (child.getType().equalsIgnoreCase(publicType) &&
                (child.getName().equalsIgnoreCase(name)))
            {
                return false;
            }
        }
     
        return true;
    }
    
    /**
     * Falls back to the bare name when the object has no path URL.
     */
    private String getObjectDisplayPath(MetadataInterface meta)
        throws ServiceException, RemoteException
    {
        PathUrl pathUrl = meta.getPathUrl();
        return (pathUrl == null) ? meta.getName() : pathUrl.getDisplayPath();
    }
    
    /**
     * Builds a path for a node that is not yet linked. The root contributes nothing, so "Sales"
     * under the root gives "/Sales" and "Q1" under that gives "/Sales/Q1", matching
     * TreeNode.getDisplayPath.
     */
    private String getDisplayPathForNode(TreeNode parentNode, String nodeName)
    {
        String parentPath = (parentNode == null || parentNode.isRoot())
                            ? "" : parentNode.getDisplayPath();
        
        return parentPath + PATH_SEPARATOR + nodeName;
    }
    
    /**
     * Loads the object with its Trees association and returns the path of each folder that
     * contains it. Returns null when it has no folders; the caller's exception handler covers that
     * case.
     */
    private List<String> getObjectPaths(String metadataType, String id)
        throws MdException, RemoteException
    {
        List<String> assoc = new ArrayList<String>(1);
        assoc.add("Trees");
        Root obj =(Root)_factory.getOMIUtil().getMetadataAllDepths(_store, metadataType, id, null, assoc, "", 8);

        List<Tree> folders = obj.getTrees();

        if (folders.size() > 0)
        {
            List<String> paths = new ArrayList<String>();
            for (Tree folder : folders)
            {
                String folderPath = _factory.getOMIUtil().getObjectPath(_store, folder, false);
                paths.add(folderPath);
            }
            return paths;
        }
        return null;
    }
    
    //
    // Wrapper class to maintain Tree and Tree object data and the 
    // parent-child relationship between a Tree(Folder) node and its children.
    //
    class TreeNode
    {
        /**
         * Set only by addChild, so a node that was never attached, such as a flagged or orphan
         * node, has no parent.
         */
        protected TreeNode _parentNode;

        protected String _metadataType;
        
        protected String _publicType;
        
        protected String _name;
        
        protected String _objectID;
        
        protected List<TreeNode> _children;
        
        /**
         * Union of the OBJECT_ flags found for this node; zero means the node needs no repair.
         */
        protected int _repairType = 0;
        
        /**
         * Number of times this ID was seen during the walk; it starts at 1 for the sighting that
         * created the node.
         */
        protected int _objectCount = 1;
        
        /**
         * Only folder and root nodes get a child list; getChildren returns null for all other
         * nodes.
         */
        public TreeNode(String name, String publicType, String metadataType, String id)
        {
            _name = name;
            _publicType = publicType;
            _metadataType = metadataType;
            _objectID = id;
            if (isFolder())
            {
                _children = new ArrayList<TreeNode>();
            }
        }
        
        /**
         * Ignored for non-folder nodes. A node that is already present (by equals) is neither
         * added twice nor reparented.
         */
        public void addChild(TreeNode childNode)
        {
            if (isFolder() && !_children.contains(childNode))
            {
                childNode.setParentNode(this);
                _children.add(childNode);
            }
        }
        
        private void setParentNode(TreeNode parentNode)
        {
            _parentNode = parentNode;
        }
        
        /**
         * Matches by object ID, not identity. The index found in the snapshot array equals the
         * list index because the snapshot keeps the list order.
         */
        public void removeChild(TreeNode childNode)
        {
            if (_children == null)
            {
                return;
            }
            
            // Works on a copy taken before any removal.
            Object[] children = _children.toArray();
            int len = children.length;
            for (int i = 0; i < len; i++)
            {
                TreeNode child = (TreeNode)children[i];
                if (child.getObjectID().equals(childNode.getObjectID()))
                {
                    _children.remove(i);
                    return;
                }
            }
        }
        
        public void incrementCount() { _objectCount++; }
        public int getObjectCount()  { return _objectCount; }
        
        /**
         * ORs the flag in; flags are never cleared once set.
         */
        public void setRepairType(int type) { _repairType |= type; }
        public int getRepairType() { return _repairType; }
        public boolean isRepairNeeded() { return (_repairType > 0); }
        
        public int getChildCount() { return (_children == null) ? 0 : _children.size(); }
        public List<TreeNode> getChildren() { return _children; }
        
        public String getName()     { return _name; }
        public String getObjectID() { return _objectID; }
        
        public TreeNode getParent() { return _parentNode; }

        public String getType() { return _publicType; }
        
        public String getMetadataType() { return _metadataType; }
        
        /**
         * Public type is compared ignoring case; a null public type is neither folder nor root.
         */
        public boolean isFolder() 
        { 
            return "Folder".equalsIgnoreCase(_publicType) ||
                   "RootFolder".equalsIgnoreCase(_publicType);
        }
        
        public boolean isRoot()
        {
            return "RootFolder".equalsIgnoreCase(_publicType);
        }
        
        /**
         * A non-folder is always a leaf; a folder is a leaf only when it has no children.
         */
        public boolean isLeaf()
        {
            if (isFolder())
            {
                return (_children == null) 
                         ? false 
                         : (_children.size() == 0);
            }
            
            return true;
        }
        
        /**
         * Follows parent links upward and then reverses them, so the result runs from the topmost
         * ancestor down to the direct parent and leaves out this node.
         */
        public TreeNode[] getPathToRoot()
        {
            List<TreeNode> pathList = new ArrayList<TreeNode>(5);
            TreeNode parent = getParent();
            
            while (parent != null)
            {
                pathList.add(parent);
                parent = parent.getParent();
            }
            
            Collections.reverse(pathList);
            
            return pathList.toArray(new TreeNode[pathList.size()]); 
        }
        
        /**
         * Root names are left out, so for root R, folder "Sales" and object "Q1", the ancestors
         * [R, Sales] give "/Sales" and the node adds "/Q1", producing "/Sales/Q1".
         */
        public String getDisplayPath()
        {
            StringBuffer sb = new StringBuffer();
            TreeNode[] path = getPathToRoot();
            
            for (int i = 0; i < path.length; i++)
            {
                TreeNode node = path[i];
                if (!node.isRoot())
                {
                    sb.append(FolderStructure.PATH_SEPARATOR);
                    sb.append(node.getName());
                }
            }
            sb.append(FolderStructure.PATH_SEPARATOR);
            sb.append(_name);
            
            return sb.toString();
        }
        
        public String toString()
        {
            return getDisplayPath();
        }
    }
}
