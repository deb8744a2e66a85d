package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Utility methods for manipulating the folder structure (top level
 * folders, root folders, trees, etc.)
 **/
class FolderStructureUtil
{
	/**
	 * Root folders are SoftwareComponents matched by both this class identifier and
	 * BIP_SERVICE_NAME in getRootFolders.
	 */
	protected static final String BIP_SERVICE_CLASSID = "E5F27790-2149-11D6-8828-AA0004006D06"; 
	protected static final String BIP_SERVICE_NAME = "BIP Service"; 
	protected static final String BIP_FOLDER_TYPE = "BIP Folder";
	private static final String SYSTEM_FOLDER = "System";

	/**
	 * Gets the metadata objects for all root folders for a given repository.
	 * The returned value is a List of SoftwareComponent objects.
	 **/
	static List<SoftwareComponent> getRootFolders(String reposID, MdFactory factory, MdObjectStore store) throws MdException, RemoteException
	{
		int flags = 392;
		// The search requires both Name and ClassIdentifier to match, so a component with the same
		// name and another class identifier is not a root folder.
		String options = "<XMLSELECT SEARCH=\"*[@Name='" + BIP_SERVICE_NAME + 
						 "' and @ClassIdentifier='" + BIP_SERVICE_CLASSID + 
						 "']\" />"; 
		List<SoftwareComponent> objectList =
			factory.getOMIUtil().getMetadataObjectsSubset(store, reposID, "SoftwareComponent", flags, options, false);
		return objectList;
	}

	/**
	 * Gets the root folder for the named repository.
	 * A 'root folder' is a special tree folder that represents 
	 * the top of the SAS Folder hierarchy for a given repository.
	 * Returns null if there are no root folders in the given repository
	 **/
	static SoftwareComponent getRootFolder(String reposID, MdFactory factory, MdObjectStore store) throws MdException, RemoteException
	{
		// There should be only one root folder per repository
		//
		List<SoftwareComponent> rootFolders = getRootFolders(reposID, factory, store);
		
		// A null or empty list gives null. If several root folders exist, only the first in server
		// order is used.
		if(rootFolders != null && rootFolders.size() > 0)
			return rootFolders.get(0);
		else
			return null;
	}

	/**
	 * Gets the 'server root' folder for the metadata server, taken from
	 * the foundation repository. It represents the root of the folder hierarchy.
	 * Returns null if there are no root folders in the foundation repository
	 **/
	static SoftwareComponent getServerRootFolder(MdFactory factory, MdObjectStore store) throws MdException, RemoteException
	{
		// The server root always comes from the foundation repository, whichever repository the
		// caller works on.
		String foundationReposID = factory.getOMIUtil().getFoundationReposID();
		
		List<SoftwareComponent> rootFolders = getRootFolders(foundationReposID, factory, store);
		
		if(rootFolders != null && rootFolders.size() > 0)
			return rootFolders.get(0);
		else
			return null;
	}

	/**
	 * Makes sure that the given root folder's public type has been populated with the
	 * constant 'RootFolder'.
	 **/
	public static void repairInvalidRootFolderType(SoftwareComponent rootFolder) throws MdException, RemoteException
	{
		if(rootFolder != null)
		{
			// update the folder public type
			//
			String publicType = rootFolder.getPublicType(); 
			// Only a null or empty public type is replaced, and any other existing value is left
			// unchanged.
			if (publicType == null || publicType.length() == 0)
			{ 
				rootFolder.setPublicType("RootFolder");
				// The change is written to the server at once.
				rootFolder.updateMetadataAll();
			}
		}
	}

	/**
	 * Checks for multiple top-level folders under the given root folder and deletes all
	 * but one of them.  A 'top level folder' is a Tree that has the given root folder as 
	 * its owning SoftwareComponent.  The method defaults to use the first top-level folder
	 * it finds and deletes (disassociates) all other top-level folders.  It will first
	 * attempt to locate a folder whose name matches the given repositories name and use
	 * that folder as the one to keep.  
	 **/
	public static void repairMultipleTopLevelFolders(OMIRepositoryInterface repos, SoftwareComponent rootFolder) throws RemoteException, MdException
	{
		String reposName = repos.getDefaultRepositoryName();
		List<Tree> topLevelFolders = rootFolder.getSoftwareTrees();
		// With no top-level folders nothing is changed or flushed.
		if (topLevelFolders.size() > 0)
		{
			Tree mainFolder = null;
			// The first folder is the fallback. A case-insensitive match on the repository name
			// replaces it and ends the loop, so among several matches the first one is kept.
			for (Tree folder : topLevelFolders)
			{
				if (mainFolder == null)
					mainFolder = folder;
				if (reposName.equalsIgnoreCase(folder.getName()))
				{
					mainFolder = folder;
					break;
				}
			}
			for (Tree folder : topLevelFolders)
			{
				// Reference comparison, so exactly the kept folder is skipped. Clearing removes
				// all of that tree's SoftwareComponent associations, not only the one to this root
				// folder, and the tree object itself remains.
				if (folder != mainFolder)
					folder.getSoftwareComponents().clear();
			}
			// A single flush through the root folder's store sends all the cleared associations.
			MdObjectStore store = (MdObjectStore)rootFolder.getObjectStore();
			// flush the above structural change out to the server
			store.updatedMetadataAll();
		}
	}

	/**
	 * Gets the top level folders beneath the given root folder
	 * Folder MDReps will be populated and returned in a FastMetadata object.
	 **/
	public static FastMetadata getTopLevelFolders(MdFactory factory, String rootFolderID) throws MdException, RemoteException 
	{
		// Only subtrees whose PublicType is Folder are returned, each with Name, TreeType and
		// PublicType populated.
		String template = "<Templates><SoftwareComponent><SoftwareTrees search=\"@PublicType='Folder'" + "\"/></SoftwareComponent><Tree Name=\"\" TreeType=\"\" PublicType=\"\" /></Templates>"; 
		int flags = 260;
		
		FastMetadata treeMap = factory.getOMIUtil().getFastMetadata("SoftwareComponent", rootFolderID, template, flags);
		
		return treeMap;
	}

	/**
	 * Gets the contents (members and subfolders) for a given folder 
	 * Folder MDReps will be populated and returned in a FastMetadata object.
	 **/
	public static FastMetadata getFolderContents(MdFactory factory, String folderID) throws MdException, RemoteException 
	{
		StringBuffer templateBuffer = new StringBuffer();
		// Subtrees are filtered to folders while Members are returned unfiltered.
		templateBuffer.append("<Templates><Tree Name=\"\" TreeType=\"\" PublicType=\"\" ><SubTrees search=\"@PublicType='Folder'" + "\"/><Members/></Tree>");
		templateBuffer.append("<Root Name=\"\" PublicType=\"\" />");
		templateBuffer.append("</Templates>");
		
		int flags = 404;
		
		FastMetadata treeMap = factory.getOMIUtil().getFastMetadata("Tree", folderID, templateBuffer.toString(), flags);
		
		return treeMap;
	}

	/**
	 * Gets the details (parent tree and associated SoftwareComponents) for a 
	 * given folder.
	 * Folder MDReps will be populated and returned in a FastMetadata object.
	 **/
	public static FastMetadata getFolderDetails(MdFactory factory, String folderID) throws MdException, RemoteException 
	{
		String template ="<Templates><Tree><ParentTree/><SoftwareComponents/></Tree></Templates>";
		int flags = 396;
		
		FastMetadata treeMap =
			factory.getOMIUtil().getFastMetadata("Tree", folderID, template, flags);
		
		return treeMap;
	}

    /**
     * Gets all MDReps of folder type.
     * Folder MDReps will be populated and returned in a list of FastMetadata object.
     */
    public static List<FastMetadata> getAllFolders(MdFactory factory, String reposID) throws MdException, RemoteException 
    {
       int flags = 392;
       String options = "<XMLSELECT SEARCH=\"*[@PublicType='Folder']\" />"; 
       List<FastMetadata> objectList = factory.getOMIUtil().getFastMetadataObjects("Tree", reposID, options, flags);
       return objectList;
    }


	/**
	 * Make a folder under System for storing objects in the current repository 
	 * that have identified during analysis, but cannot otherwise be repaired.
	 * This only applies to repository types "CUSTOM" and "FOUNDATION".
	 * To make a folder in a CUSTOM repos, a root folder must already exist in that repos
	 * @return the new folder, or the existing folder if it is already there,
	 *		   or null if there is no suitable repository to make it in.
	 **/
	public static FolderInterface makeRepairObjectFolder(OMIRepositoryInterface repos) throws ServiceException, RemoteException
	{
		final String REPAIR_FOLDER = "Repaired Objects";
		FolderInterface parentFolder = null;
		FolderInterface repairFolder = null;
		String reposType = repos.getRepositoryType();
		// The type is compared case-insensitively. Any type other than FOUNDATION or CUSTOM
		// returns null without touching the server.
		if ("FOUNDATION".equalsIgnoreCase(reposType))
		{
			// In the foundation repository, we will use the main root folder
			// as the parent for the repair folder
			//
			parentFolder = ((OMIServer)repos.getServer()).getRootFolder();
		}
		else
		if ("CUSTOM".equalsIgnoreCase(reposType))
		{
			// In a custom repository, we will use the first defined root folder
			// as the parent for the repair folder
			//
			List<FolderInterface> folders = repos.getRootFolders();
			// A CUSTOM repository with no root folder throws instead of returning null. When
			// several exist, the first one is the parent.
			if (folders.size() > 0)
				parentFolder = folders.get(0);
			else
				throw new ServiceException(Message.format(RB.getResources(), 
					"FolderStructureUtil.NoRootFolder.fmt.txt",
					repos.getDefaultRepositoryName()));
		}
		else
			// wrong repository type
			//
			return null;

		// A null parent can only come from the foundation branch, and then null is returned.
		if (parentFolder != null)
		{
			// The repair folder will be created as a sub-folder of the
			// "System" folder under the parent folder.
			//
			FolderInterface systemFolder = getSystemFolder(parentFolder); 

			// The new folder is written only when its state shows it is not yet stored, so an
			// existing folder is returned without another update.
			repairFolder = systemFolder.makeSubfolder(REPAIR_FOLDER); 
			// state 1: folder not yet stored on the server
			if (repairFolder.getState() == 1)
				repairFolder.update();
		}
		
		return repairFolder;
	}


	/**
	 * Gets the 'System' folder sub-tree beneath the given parent folder.
	 * If the 'System' folder does not exist beneath the given parent, it
	 * will be created at this time.
	 **/
	private static FolderInterface getSystemFolder(FolderInterface parent) throws ServiceException, RemoteException
	{
		// The System folder is looked up by name first and created only when missing.
		FolderInterface systemFolder = parent.getSubfolder(SYSTEM_FOLDER);
		if (systemFolder == null)
		{
			// make the "System" folder and mark its tree as a system
			// folder
			//
			systemFolder = parent.makeSubfolder(SYSTEM_FOLDER);
			Tree systemTree = (Tree)systemFolder.getRepositoryEntity();
			// Only a newly made System folder gets this tree type, and an existing one is left as
			// it is.
			systemTree.setTreeType("System");
		}
		return systemFolder;
	}
}
