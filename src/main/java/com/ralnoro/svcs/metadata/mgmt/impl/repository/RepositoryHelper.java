package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import com.ralnoro.batch.appmeta.ApplicationMetadataUtility;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminPackage.SECAD_ACT_ALREADY_EXISTS;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.Group;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.SecurityRuleScheme;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.metadata.remote.TypeDefinition;
import com.ralnoro.services.information.publicobject.PublicTypeUtility;
import com.ralnoro.services.util.Names;
import com.ralnoro.services.util.XMLUtil;
import com.ralnoro.svcs.metadata.mgmt.client.ConnectedIdentityInfo;
import com.ralnoro.svcs.metadata.mgmt.client.CustomRepository;
import com.ralnoro.svcs.metadata.mgmt.client.FoundationRepository;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryCreationResult;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.text.Message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class for repository operations. Includes the common repository routines for performing business logic.
 */
final class RepositoryHelper {

	// Log4j variables
	private final Logger logger =  LogManager.getLogger(RepositoryHelper.class);

	// Internal state for what we are working on.
	private RequestContext ctx;
	private MetadataRepositoryService repositoryService;
	private MetadataServerService serverService;
	
	// Variables to ensure data is loaded only once per repository.
	private boolean alreadyLoadedTypeDefinitions = false;
	/**
	 * These flags belong to the instance, so a new helper loads everything again. Each flag is set
	 * only after its load ran without an exception.
	 */
	private boolean alreadyLoadedResourceTemplates = false;
	private boolean alreadyLoadedIdentityGroups = false;
	private boolean alreadyLoadedInheritanceRules = false;
	private boolean alreadyLoadedPolicies = false;
	private boolean alreadyLoadedEntityPropertyTypes = false;
	
	// Static variables.
	private static ApplicationMetadataUtility _amu = null; 
	private static final String UPGRADE_LEVEL_NAME = "Upgrade Level";
	private static final String UPGRADE_LEVEL_ROLE = "UpgradeLevel";
	/**
	 * Insertion order is kept, so loadPermissions creates the permissions in the order listed
	 * here.
	 */
	static final LinkedHashSet<String> PERMISSION_NAMES = new LinkedHashSet<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("ReadMetadata");
			add("WriteMetadata");
			add("CheckInMetadata");
			add("Read");
			add("Write");
			add("Administer");
			add("Create");
			add("Delete");
			add("Execute");
			add("WriteMemberMetadata");
			add("Create Table");
			add("Drop Table");
			add("Alter Table");
			add("Select");
			add("Insert");
			add("Update");
			add("References");
			add("ManageCredentialsMetadata");
			add("ManageMemberMetadata");
		}
	};
	/**
	 * This value encodes "9.4M3-1" as 9*1,000,000 + 4*10,000 + 3*1,000 + 1. loadRepositoryData and
	 * loadProjectRepositoryData both write it as their last setup step.
	 */
	static final int CURRENT_UPGRADE_LEVEL = 9043001;
	static final String USER_FOLDER_SEPARATOR = "/";
	
	// Constructor
	RepositoryHelper(RequestContext ctx, MetadataRepositoryService repositoryService, MetadataServerService serverService) {
		this.ctx = ctx;
		this.repositoryService = repositoryService;
		this.serverService = serverService;
	}

    /**
     * Retrieves and "translates" the Upgrade Level TextStore objects on the repository and returns a
     * single integer value to represent the highest level found.
     * 
     * The StoredText of each TextStore has the form major.minor[Mn]-level, for example 9.2-5711,
     * which translates to 9020000 + 5711 = 9025711. An M level adds n * 1000.
     * 
     * If no such TextStore is found, the old-style TextStore objects on the "RepositoryUpgrades"
     * Group are examined instead. 0 is returned if no level can be identified.
     * 
     * A TextStore with an unrecognized StoredText value causes an error message to be logged.
     * 
     * @param repository Repository domain object.
     * @return integer value indicating highest-known upgrade level in the repository
     */
    int getUpgradeLevel(Repository repository)
    {
        // This matches only TextStores tied to the BIP Service, found by the same ClassIdentifier
        // that the create methods for the BIP Service write.
        final String XMLSELECT =  
            "<XMLSELECT search=\"TextStore[@TextRole='" + UPGRADE_LEVEL_ROLE + "']" +
            "[Objects/SoftwareComponent[@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06']]" +
            "\"/>";
        
        final int FLAGS = 392;
        int highestUpgrade = 0; // Unknown upgrade level
        List<FastMetadata> textStores = null;

        final String OLD_XMLSELECT =         
            "<XMLSELECT search=\"TextStore[@TextRole='" + UPGRADE_LEVEL_ROLE + "']" +
            "[Objects/Group[@Name='RepositoryUpgrades']]" +
            "\"/>";
        
        try {
            // Retrieve all TextStore objects which have an upgrade level 
            textStores = ctx.getFactory().getOMIUtil().getFastMetadataObjects(
                "TextStore", repository.getId(),
                XMLSELECT, FLAGS);
            for ( FastMetadata textStore : textStores ) {
                int thisUpgrade = 0;
                String storedText = textStore.getAttribute("StoredText");
                // Worked example: "9.4M3-1" gives 9*1,000,000 + 4*10,000 + 3*1,000 + 1 = 9043001,
                // which is CURRENT_UPGRADE_LEVEL. The separator before the M level may be M or a
                // dot, so "9.4.3-1" gives the same value. Without an M level, "9.2-5711" gives
                // 9025711.
                Matcher m = Pattern.compile(
                        "(\\d+)\\.(\\d+)([M.](\\d+))?-(\\d+)" // all SVRC levels
                        ).matcher(storedText);
                if ( m.matches() ){
                    thisUpgrade = 
                        (Integer.parseInt(m.group(1))*1000000) + // major          (9)   * 1,000,000
                        (Integer.parseInt(m.group(2))*10000) +   // maint pack     (4)   * 10,000
                        (Integer.parseInt(m.group(5)));          // SVRC           (5711)
                    
                    // Add in the "Maintenance release change"
                    if ( m.group(4) != null )
                        thisUpgrade += (Integer.parseInt(m.group(4))*1000);
                } else {
                    // Unparseable text is logged and skipped rather than counted, so one bad
                    // TextStore neither lowers the result nor aborts the loop.
                    logger.error(Message.format(RB.getResources(), "RepositoryHelper.GetUpgradeLevel.UnknownTextStore.Error.txt",
                            UPGRADE_LEVEL_NAME, storedText));
                    continue; // skip
                }
                
                // If this one is greater than the last one, save it instead
                if ( thisUpgrade > highestUpgrade )
                    highestUpgrade = thisUpgrade;
            }
            
            // If the new-style TextStore entries aren't found, look for the old style ones.
            if ( highestUpgrade == 0 ) {
                // The old-style fallback runs only when no new-style level was parsed. Example: a
                // name starting "9.3." with StoredText "12" gives 9030012. A name with neither
                // prefix contributes its StoredText alone.
                textStores = ctx.getFactory().getOMIUtil().getFastMetadataObjects(
                        "TextStore", repository.getId(),
                        OLD_XMLSELECT, FLAGS);
                for ( FastMetadata textStore : textStores ) {
                    int thisUpgrade = 0;
                    String name = textStore.getAttribute("Name");
                    String storedText = textStore.getAttribute("StoredText");
                    if ( name.startsWith("9.2.") )
                        thisUpgrade = 9020000;
                    else if ( name.startsWith("9.3.") )
                        thisUpgrade = 9030000;

                    try {
                        thisUpgrade += Integer.parseInt(storedText);
                    } catch(NumberFormatException e) {
                        // invalid/unexpected value in StoredText field
                        logger.error(Message.format(RB.getResources(), "RepositoryHelper.GetUpgradeLevel.InvalidStoredText.Error.txt",
                            name, storedText));
                        continue;
                    }
                    
                    // If this one is greater than the last one, save it instead
                    if ( thisUpgrade > highestUpgrade )
                        highestUpgrade = thisUpgrade;
                }
            }
        } catch (RemoteException e) {
        	throw new RuntimeException(e);
        } catch (MdException e) {
        	// A RemoteException is rethrown unchecked, but an MdException is only logged. The
        	// method then returns the highest level found so far, often 0, and createUpgradeLevel
        	// then writes the level again.
        	logError(Message.format(RB.getResources(), "RepositoryHelper.GetUpgradeLevel.Error.txt", e.getMessage()));
        }
        
        return highestUpgrade;
    }

    /**
     * Stores the given upgrade level on the repository as an "Upgrade Level" TextStore
     * associated with the BIP Service, unless the repository is already at that level.
     * Afterwards the past release upgrade marker is created if needed.
     * 
     * @param repository Repository domain object.
     * @param upgradeLevel current version level to store in TextStore
     */
    void createUpgradeLevel(Repository repository, int upgradeLevel)
    {
        final String XMLSELECT = 
            "<XMLSELECT search=\"SoftwareComponent[@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06']\"/>";
        final int FLAGS = 384;
        
        // Only an exact match skips the write. Any other value, higher or lower, produces a new
        // TextStore. Older ones are not removed, and getUpgradeLevel reports the maximum.
        int currentLevel = getUpgradeLevel(repository);
        
        // If the same, ignore
        if ( currentLevel == upgradeLevel )
            return;
        
        logger.info(RB.getStringResource("RepositoryHelper.Exec.UpgradeLevel.txt"));
        
        MdFactory factory = ctx.getFactory();
        
        MdObjectStore store = null;
        try {
            store = factory.createObjectStore();

            List<SoftwareComponent > softwareComponents = 
                factory.getOMIUtil().getMetadataObjectsSubset( 
                    store, repository.getId(), "SoftwareComponent",
                    FLAGS, XMLSELECT, false);
            
            // Verify the BIP Service object exists
            if (softwareComponents.isEmpty()) {
                // Returning here also skips createPastReleaseUpgradeMarker. Other failures below,
                // except a RemoteException, are only logged, and the marker step still runs.
                logError(Message.format(RB.getResources(), "RepositoryHelper.BIPService.NotFound.Error.txt",
                    repository.getName()));
                return;
            }
            
            // Create the upgrade level TextStore
            TextStore upgradeLevelTextStore = (TextStore) factory.createComplexMetadataObject(
                store, UPGRADE_LEVEL_NAME,
                "TextStore",
                repository.getShortId());
            
            upgradeLevelTextStore.setTextRole(UPGRADE_LEVEL_ROLE);
            
            // e.g.  1234567 => "1.23M4-567"
            StringBuffer level = new StringBuffer();
            // This reverses the parse in getUpgradeLevel: 9043001 gives "9" + "." + "4" + "M3" +
            // "-" + "1" = "9.4M3-1". The fields share decimal digits, so the round trip holds only
            // while the minor part is below 100, the M level below 10 and the last part below
            // 1000. No zero padding is added, so 9020025 becomes "9.2-25".
            level.append(Integer.toString( upgradeLevel/1000000 ));

            level.append(".");
            level.append(Integer.toString( upgradeLevel/10000%100 )); // 2-digits

            int mLevel = upgradeLevel/1000%10; // next digit is the M level, if present
            if ( mLevel > 0 ) {
                level.append("M");
                level.append(Integer.toString( mLevel ));
            }
            level.append("-");
            level.append(Integer.toString( upgradeLevel%1000 )); // last 3-digits
            
            upgradeLevelTextStore.setStoredText(level.toString());
            
            // The new TextStore is linked to the first BIP Service returned.
            upgradeLevelTextStore.getObjects().add(softwareComponents.get(0));
            upgradeLevelTextStore.updateMetadataAll();
        } catch (RemoteException e) {
        	throw new RuntimeException(e);
        } catch (Exception e) {
            logError(Message.format(RB.getResources(), "RepositoryHelper.CreateUpgradeLevel.Error.txt", e.getMessage()));
        } finally {
            if (store != null) {
                try {
                    store.dispose();
                } catch (RemoteException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        
        // This runs whether the level write succeeded or failed with a logged error.
        createPastReleaseUpgradeMarker(repository);
    }
    
    /**
     * Creates a marker on the "RepositoryUpgrades" Group indicating that the 9.4.0 upgrade
     * has been applied to the repository, unless a marker at the same or a later level exists.
     * 
     * @param repository Repository domain object.
     */   
    void createPastReleaseUpgradeMarker (Repository repository) {
        MdFactory factory = ctx.getFactory();
        
        // Name and stored text of the marker TextStore
        final String releaseGroupName = "9.4.0";
        final String releaseTextStoreName = "25";
        final int currentUpgradeLevel = 9040000;
        
        // The marker is written with the name "9.4.0" and the text "25".
        // getPastReleaseUpgradeLevel reads that back as 9040000 + 25 = 9040025, which is at least
        // 9040000, so every later call returns here.
        int pastLevel = getPastReleaseUpgradeLevel(repository);
        if ( pastLevel >= currentUpgradeLevel ) 
            return; // already done at same or later level
        
        try {
            MdObjectStore store = factory.createObjectStore();
            IOMI omiConnection = factory.getConnection().getCMRHandle();

            // Each row holds the identity type, the identity name, G or D, the permission name and
            // an empty last column. All authorization tables in this class use this format.
            String[][] PublicAuthOnUpgradeRecords = // grants PUBLIC read and denies write on the upgrade records
                new String[][]
                {
                    {"IdentityGroup", "PUBLIC",  "G", "ReadMetadata",  "" },
                    {"IdentityGroup", "PUBLIC",  "D", "WriteMetadata", "" }
                };
            
            Group grp = null;
            String grpId = null;
            // An existing RepositoryUpgrades Group is reused only when it already holds an
            // UpgradeLevel or Marker note (see getUpgradeGroupRecord). Otherwise a new Group is
            // created.
            grp = getUpgradeGroupRecord(store, repository);
            if (grp == null) { // create the Group on the repository
                
                grp = (Group) factory.createComplexMetadataObject(
                    store, "RepositoryUpgrades",
                    "Group",
                    repository.getShortId());
             
            } 
            
            // Create record of new repository status
            TextStore ts = (TextStore) factory.createComplexMetadataObject(
                store, releaseGroupName,
                "TextStore",
                repository.getShortId());
            
            ts.setStoredText(releaseTextStoreName);
            ts.setTextRole("UpgradeLevel");

            // The marker is attached to the Group's Notes, and updateMetadataAll writes the Group
            // and the TextStore together. The security calls below use the FQID read back after
            // that write.
            grp.getNotes().add(ts);
            
            grp.updateMetadataAll();
            grpId = grp.getFQID();
            
            // Protect the Group with the SAS Admin ACT
            if ( grpId != null ) {
                
                // Throwing here lands in the catch below. A missing security admin connection
                // therefore leaves the marker written but without these authorizations, and the
                // failure is only logged.
                ISecurityAdmin iSecAdmin = factory.getConnection().MakeISecurityAdminConnection(omiConnection);
                if (iSecAdmin == null) {
                    throw new MdException(
                        RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error5.txt"));
                }
                
                String strGRPObjID = "OMSOBJ:Group/" + grpId;
                
                String shortFoundationId = repository.getShortId();
                String strAdminACT = "OMSOBJ:AccessControlTemplate/" +
                    getActId(iSecAdmin, RB.getStringResource("RepositoryHelper.SASAdminACT.Name.notrans"), shortFoundationId);

                StringHolder shTransContext = new StringHolder();
                // The admin ACT and the PUBLIC entries are applied inside one transaction context
                // that is begun and ended on the Group. The calls inside pass the context value
                // and an empty object id.
                iSecAdmin.BeginTransactionContext(strGRPObjID, 0, shTransContext);

                // apply SASADM
                iSecAdmin.ApplyACTToObj(shTransContext.value, "",
                    0,
                    strAdminACT);
                // set PUBLIC permissions
                iSecAdmin.SetAuthorizationsOnObj(shTransContext.value, "", 
                    0,
                    PublicAuthOnUpgradeRecords);

                iSecAdmin.EndTransactionContext(shTransContext.value, strGRPObjID, 1);
            }
            
            store.dispose();    
        } catch (Exception e) {
            logError(Message.format(RB.getResources(), "RepositoryHelper.CreatePastReleaseUpgradeMarker.Error.txt", e.getMessage()));
        }
    }
    
    /**
     * Retrieves and "translates" the upgrade marker TextStore objects on the "RepositoryUpgrades"
     * Group of the repository and returns a single integer value to represent the highest level found.
     * The release part of the TextStore name is translated to a base level, to which the StoredText
     * value is added.
     *
     * @param repository Repository domain object.
     * @return integer value indicating highest-known upgrade level in the repository
     */
    int getPastReleaseUpgradeLevel(Repository repository) {
        final String OLD_XMLSELECT =  
            "<XMLSELECT search=\"TextStore[@TextRole='" + UPGRADE_LEVEL_ROLE + "']" +
            "[Objects/Group[@Name='RepositoryUpgrades']]" +
            "\"/>";

        final int FLAGS = 392;
        int highestUpgrade = 0; // Unknown upgrade level
        List<FastMetadata> textStores = null;

        try {
            // Retrieve the upgrade marker TextStore objects
            textStores = ctx.getFactory().getOMIUtil().getFastMetadataObjects(
                    "TextStore", repository.getId(), OLD_XMLSELECT, FLAGS);
            for ( FastMetadata textStore : textStores ) {
                int thisUpgrade = 0;
                String name = textStore.getAttribute("Name");
                String storedText = textStore.getAttribute("StoredText");
                // Unlike the fallback in getUpgradeLevel, this also knows "9.4.": a name of
                // "9.4.0" with text "25" gives 9040025.
                if ( name.startsWith("9.2.") ) {
                    thisUpgrade = 9020000;
                } else if ( name.startsWith("9.3.") ) {
                    thisUpgrade = 9030000;
                } else if ( name.startsWith("9.4.") ) {
                    thisUpgrade = 9040000;
                }

                try {
                    thisUpgrade += Integer.parseInt(storedText);
                } catch(NumberFormatException e) {
                    // invalid/unexpected value in StoredText field
                    logger.error(Message.format(RB.getResources(), "RepositoryHelper.GetUpgradeLevel.InvalidStoredText.Error.txt",
                            name, storedText));
                    continue;
                }

                // If this one is greater than the last one, save it instead
                if ( thisUpgrade > highestUpgrade )
                    highestUpgrade = thisUpgrade;        
            }
        } catch (Exception e) {
            // Any failure is logged, and the highest level found so far is returned, 0 if none.
            // createPastReleaseUpgradeMarker then writes a new marker.
            logError(Message.format(RB.getResources(), "RepositoryHelper.GetUpgradeLevel.Error.txt", 
              e.getMessage()));
        }
        return highestUpgrade;
    }
    
	/**
	 * Load the type definitions.
	 * 
	 * @param repository A repository domain object.
	 * @throws Exception An exception occurred loading the type definitions.
	 */
	void loadTypeDefinitions(Repository repository) throws Exception {
		if (alreadyLoadedTypeDefinitions)
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.TypeDictionary.txt"));
		boolean problem = false;
		// Only the foundation loads type definitions, and the flag stays unset for other
		// repositories.
		if (!repository.isFoundation())
			return;
		// This is a HashMap, so the types are loaded in no fixed order.
		Map fileList = getTypeDefList();
		List<String> errorList = new ArrayList<String>();
		Set keys = fileList.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			String typeName = (String)iterator.next();
			Map fileInfo = (Map)fileList.get(typeName);
			String fileName = (String)fileInfo.get("File");
			String templateName = (String)fileInfo.get("Template");
			if (fileName == null || fileName.equalsIgnoreCase("")) continue;
			boolean loadedEntry = loadDictionaryEntries(ctx.getFactory(),fileName, repository.getId(), typeName, errorList, templateName);
			if (loadedEntry == false) {
				problem = true;
			}
		}
		// Errors are collected across all types and logged together. One failing type does not
		// stop the others, but the flag stays unset, so the next call loads every type again.
		if (problem) {
			for (String errMsg : errorList) logger.error(errMsg);
			throw new Exception(RB.getStringResource("RepositoryHelper.AddTypeDictionary.Error.txt"));
		} else {
			alreadyLoadedTypeDefinitions = true;
		}
	}

	/**
	 * This makes sure every name in PERMISSION_NAMES exists both as a GRANT and as a DENY
	 * Permission. There is no loaded flag; rerunning adds only the missing halves. On an empty
	 * repository the 19 names give 38 new objects.
	 */
	void loadPermissions(Repository repository) throws Exception {

		final String GRANT = "GRANT";
		final String DENY = "DENY";

		logger.info(RB.getStringResource("RepositoryHelper.Exec.Permissions.txt"));
		String reposID = repository.getShortId();
		MdObjectStore store = ctx.getFactory().createObjectStore();
		try {
			int flags = 260;
			String template = "<Templates><Permission Name=\"\" Type=\"\"/></Templates>";
			List<Permission> permissions = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store,
					repository.getId(), "Permission", flags, template, false);
			if (permissions.isEmpty()) {
				// None found, add them
				for (String permName : PERMISSION_NAMES) {
					createDefaultPermission(store, reposID, permName, GRANT);
					createDefaultPermission(store, reposID, permName, DENY);
				}
			} else {
				// Even if some were found, run through and add any that are missing
				for (String permName : PERMISSION_NAMES) {
					boolean foundGrant = false;
					boolean foundDeny = false;
					// Permissions whose type is neither GRANT nor DENY, or whose name is not
					// listed, are ignored.
					for (Permission perm : permissions) {
						if (permName.equals(perm.getName())) {
							if (perm.getType().equals(GRANT)) {
								foundGrant = true;
							} else if (perm.getType().equals(DENY)) {
								foundDeny = true;
							}
						}
						if (foundGrant && foundDeny)
							break;
					}
					if (foundDeny == false) {
						createDefaultPermission(store, reposID, permName, DENY);
					}
					if (foundGrant == false) {
						createDefaultPermission(store, reposID, permName, GRANT);
					}
				}

			}
			// All new objects are written in one update of the store. The finally block disposes
			// the store even when the write fails. A dispose failure is dropped so that it cannot
			// replace the original exception.
			store.updatedMetadataAll();
		} finally {
			try {
				if (store != null)
					store.dispose();
			} catch (RemoteException e) {
				// Ignore failures while disposing the store.
			}
		}

	}

	private void createDefaultPermission(MdObjectStore store, String repositoryId, String permName, String permType) throws RemoteException {
		Permission perm = (Permission) ctx.getFactory()
				.createComplexMetadataObject(store, null, permName, "Permission", repositoryId);
		perm.setType(permType);
	}

	/**
	 * Determine the default IdentityGroups that must exist in every repository. IdentityGroups not found will be
	 * created.
	 * 
	 * @param repository Repository domain object.
	 * @throws Exception An error occurred creating IdentityGroups or accessing metadata.
	 */
	void loadIdentityGroups(Repository repository) throws Exception {
		if (alreadyLoadedIdentityGroups)
			return;

		logger.info(RB.getStringResource("RepositoryHelper.Exec.Groups.txt"));

		String inXML = null;
		int flags = 268435840;
		MdFactory factory = ctx.getFactory();
		// The search lists eight names because "SAS Administrators" is accepted as an alternate
		// name for SASAdministrators.
		String options = "<XMLSELECT search=\"@Name = 'SASUSERS' OR @Name = 'PUBLIC' OR @Name = "
				+ "'SASAdministrators' OR @Name = 'META: Unrestricted Users Role' OR @Name = "
				+ "'META: User and Group Administrators Role' OR @Name = 'META: Operators Role' OR @Name = 'SAS System Services' "
				+ "OR @Name = 'SAS Administrators' \"/>";
		MdObjectStore store = factory.createObjectStore();
		List identityGroups = factory.getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "IdentityGroup", flags, options, false);
		boolean foundSASUSERS = false;
		boolean foundPUBLIC = false;
		boolean foundSASADMIN = false;
		boolean foundAltSASADMIN = false;
		boolean foundUNRESTRICTEDUSERS = false;
		boolean foundUSERADMINISTRATORS = false;
		boolean foundOPERATORS = false;
		boolean foundSASSystemServices = false;
		for (int i = 0; i < identityGroups.size(); i++) {
			IdentityGroup group = (IdentityGroup) identityGroups.get(i);
			if (group.getName().equals("SASUSERS")) {
				foundSASUSERS = true;
			} else if (group.getName().equals("PUBLIC")) {
				foundPUBLIC = true;
			} else if (group.getName().equals("SASAdministrators")) {
				foundSASADMIN = true;
			} else if (group.getName().equals("META: Unrestricted Users Role")) {
				foundUNRESTRICTEDUSERS = true;
			} else if (group.getName().equals("META: User and Group Administrators Role")) {
				foundUSERADMINISTRATORS = true;
			} else if (group.getName().equals("META: Operators Role")) {
				foundOPERATORS = true;
			} else if (group.getName().equals("SAS System Services")) {
				foundSASSystemServices = true;
			} else if (group.getName().equals("SAS Administrators")) {
				// administrators group stored under the alternate name "SAS Administrators"
				foundAltSASADMIN = true;
			}
		}
		store.dispose();
		
		// The alternate name "SAS Administrators" does not count in this check. A repository that
		// holds only the alternate group therefore falls through, and the group is renamed below.
		if (foundSASUSERS && foundPUBLIC && foundSASADMIN && foundUNRESTRICTEDUSERS && foundUSERADMINISTRATORS
				&& foundOPERATORS && foundSASSystemServices) {
			return; // Everything is here, do not create anything
		}
		
		StringBuffer inXMLBuffer = new StringBuffer();
		if (foundSASUSERS == false) {
			String cleanDesc = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.SASUSERS.Description.txt"));
			inXMLBuffer.append("<IdentityGroup Name=\"SASUSERS\" Desc=\"" + cleanDesc
					+ "\" PublicType=\"UserGroup\" UsageVersion=\"1000000.0\" />");
		}
		if (foundPUBLIC == false) {
			String cleanDesc = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.PUBLIC.Description.txt"));
			inXMLBuffer.append("<IdentityGroup Name=\"PUBLIC\" Desc=\"" + cleanDesc
					+ "\" PublicType=\"UserGroup\" UsageVersion=\"1000000.0\" />");
		}
		// Either name of the administrators group stops a new one from being added, so this code
		// never adds SASAdministrators next to an existing alternate group.
		if (foundSASADMIN == false && foundAltSASADMIN == false) {
			String cleanName = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.SASAdministrators.DisplayName.txt"));
			String cleanDesc = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.SASAdministrators.Description.txt"));
			inXMLBuffer.append("<IdentityGroup Name=\"SASAdministrators\" DisplayName=\"" + cleanName
					+ "\" Desc=\"" + cleanDesc 
					+ "\" PublicType=\"UserGroup\" UsageVersion=\"1000000.0\" />");
		}
		if (foundUNRESTRICTEDUSERS == false) {
			String cleanName = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.UnrestrictedUsersRole.DisplayName.txt"));
			String cleanDesc = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.UnrestrictedUsersRole.Description.txt"));
			inXMLBuffer.append("<IdentityGroup Name=\"META: Unrestricted Users Role\" GroupType=\"ROLE\" DisplayName=\""
					+ cleanName 
					+ "\" Desc=\"" + cleanDesc 
					+ "\" PublicType=\"Role\" UsageVersion=\"1000000.0\" />");
		}
		if (foundUSERADMINISTRATORS == false) {
			String cleanName = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.UserAdministratorsRole.DisplayName.txt"));
			String cleanDesc = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.UserAdministratorsRole.Description.txt"));
			inXMLBuffer.append("<IdentityGroup Name=\"META: User and Group Administrators Role\" GroupType=\"ROLE\" DisplayName=\""
					+ cleanName 
					+ "\" Desc=\"" + cleanDesc 
					+ "\" PublicType=\"Role\" UsageVersion=\"1000000.0\" />");
		}
		if (foundOPERATORS == false) {
			String cleanName = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.OperatorsRole.DisplayName.txt"));
			String cleanDesc = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.OperatorsRole.Description.txt"));
			inXMLBuffer.append("<IdentityGroup Name=\"META: Operators Role\" GroupType=\"ROLE\" DisplayName=\"" + cleanName
					+ "\" Desc=\"" + cleanDesc 
					+ "\" PublicType=\"Role\" UsageVersion=\"1000000.0\" />");
		}
		if (foundSASSystemServices == false) {
			String cleanName = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.SASSystemServices.DisplayName.txt"));
			String cleanDesc = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.SASSystemServices.Description.txt"));
			inXMLBuffer.append("<IdentityGroup Name=\"SAS System Services\" DisplayName=\"" + cleanName
					+ "\" Desc=\"" + cleanDesc 
					+ "\" PublicType=\"UserGroup\" UsageVersion=\"1000000.0\" />");
		}
		inXML = inXMLBuffer.toString();

		StringHolder outXML = new StringHolder();
		// All missing groups are added in one request. The follow-up steps run only when that
		// request returns 0.
		int rc = factory.getOMIUtil().addMetadata(inXML, repository.getShortId(), outXML, 0x10000000);
		if (rc == 0) {
			// This runs after the add because upgradeSASAdminGroupRoleAssociations throws unless
			// the administrators group and both roles exist. When only the alternate name was
			// found, the call also renames that group to SASAdministrators.
			if (foundSASADMIN)
				upgradeSASAdminGroupRoleAssociations(factory, repository.getId(), false);
			else
				upgradeSASAdminGroupRoleAssociations(factory, repository.getId(), foundAltSASADMIN);
			
			// An add reply can hold several sibling elements. Wrapping them in one root element
			// makes the reply a well-formed document that can be parsed.
			String outXMLString = "<dummy>" + outXML.value + "</dummy>";
			Document mainDoc = factory.getOMIUtil().parseXML(outXMLString);
			if (mainDoc != null) {
				Element replyRoot = mainDoc.getDocumentElement();
				NodeList nodeList = replyRoot.getElementsByTagName("IdentityGroup");
				String[][] PublicDenials = { { "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },
						{ "IdentityGroup", "PUBLIC", "D", "CheckInMetadata", "" } };
				ISecurityAdmin iSecAdmin = factory.getConnection().MakeISecurityAdminConnection(factory.getConnection().getCMRHandle());
				if (iSecAdmin == null) {
					logError(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error8.txt"));
					return;
				}
				// Only the groups in the reply, which are the ones created just now, get the
				// PUBLIC denials. Groups that already existed keep their authorizations.
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node currentNode = nodeList.item(i);
					NamedNodeMap nodeMap = currentNode.getAttributes();
					String strResourceId = "OMSOBJ:IdentityGroup/" + ((Attr) nodeMap.getNamedItem("Id")).getNodeValue();
					iSecAdmin.SetAuthorizationsOnObj("", strResourceId, 0, PublicDenials);
				}
			}
		}
		// This flag is set even when the add returned a nonzero code, so this helper does not
		// retry.
		alreadyLoadedIdentityGroups = true;
	}

	void loadInheritanceRules(Repository repository) throws Exception {
		if (alreadyLoadedInheritanceRules)
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.InheritanceRules.txt"));
		MdObjectStore store = ctx.getFactory().createObjectStore();

		SecurityRuleScheme securityRule = getDefaultInheritanceRules(store, repository);
		// A Physical scheme that belongs to another repository does not count. Only one whose
		// repository ID equals this repository's short id stops the load.
		if (securityRule != null) {
			String ruleReposId = securityRule.getRepositoryID();
			if (ruleReposId != null && ruleReposId.equals(repository.getShortId())) {
				store.dispose();
				return; // Already loaded in this repository.
			}
		}

		// Inheritance Rules are placed into the repository from a template
		store.dispose();
		// The rules come from PhysicalRules.xml; see populateInheritanceRules.
		populateInheritanceRules(repository);
		alreadyLoadedInheritanceRules = true;
	}

	void upgradeInheritanceRules(Repository repository) throws Exception {
		SecurityRuleScheme defaultScheme = null;
		MdObjectStore store = ctx.getFactory().createObjectStore();
		try {
			// The existing scheme is fetched before the new one is added, so the delete below
			// targets the old scheme by its id and never the one just added. A failed fetch is
			// only logged, and then there is nothing to delete.
			defaultScheme = getDefaultInheritanceRules(store, repository);
		} catch (Exception e) {
			logger.error(RB.getStringResource("RepositoryHelper.SecurityRuleFetchError.txt"), e);
		}
		try {
			logger.info(RB.getStringResource("RepositoryHelper.AddSecurityRules.txt"));
			// The new rules are added before the old ones are deleted, so the repository is never
			// left without inheritance rules. If the add fails, the old rules are kept.
			populateInheritanceRules(repository);
		} catch (Exception e) {
			logError(Message.format(RB.getResources(), "RepositoryHelper.SecurityRuleAddError.txt", e
					.getMessage()));
			store.dispose();
			return; // Do not delete securityRules, if this fails
		}
		try {
			if (defaultScheme != null) {
				logger.info(RB.getStringResource("RepositoryHelper.DeleteSecurityRules.txt"));
				boolean success = deleteInheritanceRules(repository, defaultScheme);
				if (success == false) {
					logger.warn(RB.getStringResource("RepositoryHelper.SecurityRuleDeleteError.txt"));
					ctx.setWarning(true);
				}
			} else {
				logger.info(RB.getStringResource("RepositoryHelper.NoSecurityRules.txt"));
			}
		} catch (Exception e) {
			logger.warn(RB.getStringResource("RepositoryHelper.SecurityRuleDeleteError.txt"), e);
			ctx.setWarning(true);
		}
		// The server is refreshed after the swap, also when the delete failed or was skipped.
		refreshServer(ctx);
		store.dispose();
	}

	private void populateInheritanceRules(Repository repository) throws Exception {
		URL url = LocalizedResourceUtility.urlFromFile("com/ralnoro/svcs/metadata/mgmt/impl/repository/data/PhysicalRules.xml",
				RepositoryHelper.class.getClassLoader());
		InputStream inputStream = null;
		inputStream = url.openStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String strContents = "";
		String strBuffer = null;
		// readLine drops line terminators, so the lines are joined with nothing between them.
		// Content that needs a newline or a space at a line end would run together.
		try {
			while ((strBuffer = reader.readLine()) != null) {
				strContents = strContents.concat(strBuffer);
			}
		} finally {
			reader.close();
		}

		StringHolder outXML = new StringHolder();
		String inXML = strContents;
		ctx.getFactory().getConnection().getCMRHandle().AddMetadata(inXML, repository.getId(), outXML, "SAS",
				268435456, "");
	}

	void loadPolicies(Repository repository) throws Exception {
		if (alreadyLoadedPolicies)
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.Policies.txt"));
		MdObjectStore store = ctx.getFactory().createObjectStore();
		int flags = 268435848;
		// Both policies are stored as Property objects. Each missing one is added, inside a new
		// PropertySet owned by the BIP Service.
		String options = "<XMLSELECT search=\"@PropertyName='Store User Definitions' OR @PropertyName='Path to Users Root Folder'\"/>";
		List policiesList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "Property", flags,
				options, false);
		boolean foundStoreUsers = false;
		boolean foundPathtoRoot = false;

		for (int i = 0; i < policiesList.size(); i++) {
			// Make sure that both policies exists
			Property policy = (Property) policiesList.get(i);
			if (policy.getPropertyName().equals("Store User Definitions")) {
				foundStoreUsers = true;
			} else if (policy.getPropertyName().equals("Path to Users Root Folder")) {
				foundPathtoRoot = true;
			}
		}
		store.dispose();
		if (foundStoreUsers && foundPathtoRoot)
			return; // Everything is here, do not add

		// The PropertySet needs the BIP Service as its owner. Without it nothing is added and the
		// flag stays unset, so a later call on this helper tries again.
		String bipserviceID = getBIPTreeId(repository);
		if (bipserviceID == null) {
			logError(Message.format(RB.getResources(), "RepositoryHelper.BIPService.NotFound.Error.txt", repository.getName()));
			return;
		}

		StringBuffer inXMLBuffer = new StringBuffer();
		String pSetName = ctx.getFactory().getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.DefaultPolicySet.Name.txt"));
		inXMLBuffer.append("<PropertySet Name=\"" + pSetName + "\" PropertySetName=\"Metadata Repository Policies\">");
		inXMLBuffer.append("<SetProperties>");
		if (foundStoreUsers == false) {
			String propName = ctx.getFactory().getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.DefaultStorePolicy.Name.txt"));
			// Only the foundation stores user definitions by default (Y); other repositories get
			// N.
			if (repository.isFoundation()) {
				inXMLBuffer.append("<Property Name=\"" + propName + "\" PropertyName=\"Store User Definitions\" DefaultValue=\"Y\"/>");
			} else {
				inXMLBuffer.append("<Property Name=\"" + propName + "\" PropertyName=\"Store User Definitions\" DefaultValue=\"N\"/>");
			}
		}
		if (foundPathtoRoot == false) {
			String propName = ctx.getFactory().getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryHelper.DefaultPathPolicy.Name.txt"));
			// The root path is the localized default user folder name behind a slash, e.g.
			// "/Users" for a folder text of "Users".
			String defaultValue = ctx.getFactory().getOMIUtil().cleanStringForXML(
					"/" + RB.getStringResource("MetadataRepositoryServiceImpl.DefaultUserFolder.txt"));
			inXMLBuffer.append("<Property Name=\"" + propName + "\" PropertyName=\"Path to Users Root Folder\" DefaultValue=\""
					+ defaultValue + "\"/>");
		}
		inXMLBuffer.append("</SetProperties>");
		inXMLBuffer.append("<OwningObject>");
		inXMLBuffer.append("<SoftwareComponent Objref=\"" + bipserviceID + "\"/>");
		inXMLBuffer.append("</OwningObject>");
		inXMLBuffer.append("</PropertySet>");

		String inXML = inXMLBuffer.toString();
		StringHolder outXML = new StringHolder();

		ctx.getFactory().getOMIUtil().addMetadata(inXML, repository.getShortId(), outXML, 0x10000000);
		alreadyLoadedPolicies = true;
	}

	/**
	 * Load the entity property types from the entity property type template resource.
	 * 
	 * @param repository Repository domain object.
	 * @throws Exception An error occurred loading the property types into the repository.
	 */
	void loadEntityPropertyTypes(Repository repository) throws Exception {
		if (alreadyLoadedEntityPropertyTypes)
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.EntityPropertyTypes.txt"));

		// The template is added as it stands, with no check for existing entries. The loaded flag
		// is the only guard against a second add from this helper.
		String inXML = RB.getStringResource("RepositoryHelper.EntityPropertyType.template.notrans");
		StringHolder outXML = new StringHolder();
		ctx.getFactory().getOMIUtil().addMetadata(inXML, repository.getShortId(), outXML, 0x10000000);
		alreadyLoadedEntityPropertyTypes = true;
	}

	void createBIPTree(Repository repository) throws Exception {
		// This skips when any component with the BIP Service ClassIdentifier exists, whatever its
		// trees hold. Missing folders under an existing BIP Service are not added.
		if (doesBIPTreeExist(repository))
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.BIPTree.txt"));

		MdFactory factory = ctx.getFactory();

		String userFolder = RB.getStringResource("MetadataRepositoryServiceImpl.DefaultUserFolder.txt");
		String scDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.BIPService.Description.txt"));
		String prodDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.ProductFolder.Description.txt"));
		String sharedDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.SharedDataFolder.Description.txt"));
		String userDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.UserFolder.Description.txt"));
		String systemDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.SystemFolder.Description.txt"));
		String adminDesc = factory.getOMIUtil()
				.cleanStringForXML(RB.getStringResource("RepositoryHelper.AdministrationFolder.Description.txt"));
		String appsDesc = factory.getOMIUtil()
				.cleanStringForXML(RB.getStringResource("RepositoryHelper.ApplicationsFolder.Description.txt"));
		String typesDesc = factory.getOMIUtil()
				.cleanStringForXML(RB.getStringResource("RepositoryHelper.TypesFolder.Description.txt"));
		String servDesc = factory.getOMIUtil()
				.cleanStringForXML(RB.getStringResource("RepositoryHelper.ServicesFolder.Description.txt"));
		String pubsDesc = factory.getOMIUtil()
				.cleanStringForXML(RB.getStringResource("RepositoryHelper.PublishingFolder.Description.txt"));
		String channelsDesc = factory.getOMIUtil()
				.cleanStringForXML(RB.getStringResource("RepositoryHelper.ChannelsFolder.Description.txt"));
		String subsDesc = factory.getOMIUtil()
				.cleanStringForXML(RB.getStringResource("RepositoryHelper.SubscribersFolder.Description.txt"));
		String contentsubsDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.ContentsFolder.Description.txt"));
		String secLibFolderDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.SecuredLibrariesFolder.Description.txt"));

		StringBuffer inXMLBuffer = new StringBuffer();
		inXMLBuffer
				.append("<SoftwareComponent Name=\"BIP Service\" Desc=\""
						+ scDesc
						+ "\" ClassIdentifier=\"E5F27790-2149-11D6-8828-AA0004006D06\" IsLicensed=\"0\" Major=\"9\" Minor=\"2\" "
						+ "ProductName=\"SAS\" Platform=\"Java\" PublicType=\"RootFolder\" UsageVersion=\"1000000.0\" >");
		inXMLBuffer.append("<SoftwareTrees>");
		inXMLBuffer.append("<Tree Name=\"Products\" Desc=\"" + prodDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/> ");
		inXMLBuffer.append("<Tree Name=\"Shared Data\" Desc=\"" + sharedDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		// The user folder takes its localized name. The same string is used below and in
		// applyAdminACT to find the folder again.
		inXMLBuffer.append("<Tree Name=\"" + userFolder + "\" Desc=\"" + userDesc
				+ "\" TreeType=\"System\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("<Tree Name=\"System\" Desc=\"" + systemDesc
				+ "\" TreeType=\"System\" PublicType=\"Folder\" UsageVersion=\"1000000.0\">");
		inXMLBuffer.append("<SubTrees>");
		inXMLBuffer.append("<Tree Name=\"Administration\" Desc=\"" + adminDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("<Tree Name=\"Applications\" Desc=\"" + appsDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("<Tree Name=\"Types\" Desc=\"" + typesDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("<Tree Name=\"Services\" Desc=\"" + servDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("<Tree Name=\"Secured Libraries\" Desc=\"" + secLibFolderDesc
				+ "\" TreeType=\"System\" PublicType=\"Folder.SecuredData\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("<Tree Name=\"Publishing\" Desc=\"" + pubsDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\">");
		inXMLBuffer.append("<SubTrees>");
		inXMLBuffer.append("<Tree Name=\"Channels\" Desc=\"" + channelsDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("<Tree Name=\"Subscribers\" Desc=\"" + subsDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\">");
		inXMLBuffer.append("<SubTrees>");
		inXMLBuffer.append("<Tree Name=\"Content Subscribers\" Desc=\"" + contentsubsDesc
				+ "\" TreeType=\"BIP Folder\" PublicType=\"Folder\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("</SubTrees>");
		inXMLBuffer.append("</Tree>");
		inXMLBuffer.append("</SubTrees>");
		inXMLBuffer.append("</Tree>");
		inXMLBuffer.append("</SubTrees>");
		inXMLBuffer.append("</Tree>");
		inXMLBuffer.append("</SoftwareTrees>");
		inXMLBuffer.append("</SoftwareComponent>");
		String inXML = inXMLBuffer.toString();

		StringHolder outXML = new StringHolder();
		factory.getOMIUtil().addMetadata(inXML, repository.getShortId(), outXML, 0x10000000);

		String outXMLString = "<dummy>" + outXML.value + "</dummy>";
		Document mainDoc = factory.getOMIUtil().parseXML(outXMLString);
		if (mainDoc == null)
			return;

		String[][] PublicDenials = { { "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "CheckInMetadata", "" } };
		ISecurityAdmin iSecAdmin = factory.getConnection().MakeISecurityAdminConnection(factory.getConnection().getCMRHandle());
		if (iSecAdmin == null) {
			logError(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error8.txt"));
			return;
		}

		Element replyRoot = mainDoc.getDocumentElement();
		// getElementsByTagName walks all descendants, so nested trees are seen too. Only the user
		// folder and System get the PUBLIC denials here.
		NodeList nodeList = replyRoot.getElementsByTagName("Tree");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node currentNode = nodeList.item(i);
			NamedNodeMap nodeMap = currentNode.getAttributes();
			String strName = ((Attr) nodeMap.getNamedItem("Name")).getNodeValue();
			if (strName.equals(userFolder) || strName.equals("System")) {
				String strResourceId = "OMSOBJ:Tree/" + ((Attr) nodeMap.getNamedItem("Id")).getNodeValue();
				iSecAdmin.SetAuthorizationsOnObj("", strResourceId, 0, PublicDenials);
			}
		}
		NodeList nodeList2 = replyRoot.getElementsByTagName("SoftwareComponent");
		// The first SoftwareComponent in the reply is taken to be the one just added.
		Node currentNode = nodeList2.item(0);
		NamedNodeMap nodeMap = currentNode.getAttributes();
		String strName = ((Attr) nodeMap.getNamedItem("Name")).getNodeValue();
		if (strName.equals("BIP Service")) {
			String strResourceId = "OMSOBJ:SoftwareComponent/" + ((Attr) nodeMap.getNamedItem("Id")).getNodeValue();
			iSecAdmin.SetAuthorizationsOnObj("", strResourceId, 0, PublicDenials);
		}
	}

	void createCustomBIPTree(Repository repository) throws Exception {
		if (doesBIPTreeExist(repository))
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.BIPTree.txt"));

		String strReposName = repository.getName();

		MdFactory factory = ctx.getFactory();

		// must map the repos name to a legal OMR name
		String reposFolderName = Names.mapNameToOMRObjectName(strReposName);

		// get the biptree id of the foundation
		Repository foundation = repositoryService.getFoundationRepository();
		// The root tree links to the foundation's BIP Service. A foundation without one makes
		// creation fail before anything is written.
		String bipServiceId = getBIPTreeId(foundation);
		if (bipServiceId == null)
			throw new Exception(RB.getStringResource("RepositoryHelper.FoundationBIPServiceId.NotFound.Error.txt"));
		String scCustomDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.BIPServiceCustom.Description.txt"));
		String reposFolderDesc = factory.getOMIUtil().cleanStringForXML(
				Message.format(RB.getResources(), "MetadataRepositoryServiceImpl.CustomReposFolder.Description.txt", strReposName));
		String systemDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.SystemFolder.Description.txt"));
		String secLibFolderDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.SecuredLibrariesFolder.Description.txt"));

		StringBuilder inXMLBuffer = new StringBuilder(750);
		inXMLBuffer.append("<SoftwareComponent Name=\"BIP Service\" Desc=\"" + scCustomDesc + "\" "
				+ "ClassIdentifier=\"E5F27790-2149-11D6-8828-AA0004006D06\" " + "IsLicensed=\"0\" Major=\"9\" Minor=\"2\" "
				+ "ProductName=\"SAS\" Platform=\"Java\" PublicType=\"RootFolder\" UsageVersion=\"1000000.0\" >");

		inXMLBuffer.append("<SoftwareTrees>");

		// The root tree represents the repository; it has the same name as the repository
		// and is linked to the foundation BIP Service.
		inXMLBuffer.append("<Tree Name=\"" + reposFolderName + "\" Desc=\"" + reposFolderDesc + "\" TreeType=\"BIP Folder\""
				+ " PublicType=\"Folder\" UsageVersion=\"1000000.0\">");

		inXMLBuffer.append("<SoftwareComponents>");

		inXMLBuffer.append("<SoftwareComponent Objref=\"" + bipServiceId + "\" />");
		inXMLBuffer.append("</SoftwareComponents>");

		inXMLBuffer.append("<SubTrees>");

		// just need System and the Secured Libraries folders as child of new
		// folder (Root tree)
		inXMLBuffer.append("<Tree Name=\"System\" Desc=\"" + systemDesc
				+ "\" TreeType=\"System\" PublicType=\"Folder\" UsageVersion=\"1000000.0\">");
		inXMLBuffer.append("<SubTrees>");
		inXMLBuffer.append("<Tree Name=\"Secured Libraries\" Desc=\"" + secLibFolderDesc + "\" TreeType=\"System\" "
				+ "PublicType=\"Folder.SecuredData\" UsageVersion=\"1000000.0\"/>");
		inXMLBuffer.append("</SubTrees>");
		inXMLBuffer.append("</Tree>");
		inXMLBuffer.append("</SubTrees>");
		inXMLBuffer.append("</Tree>");
		inXMLBuffer.append("</SoftwareTrees>");
		inXMLBuffer.append("</SoftwareComponent>");
		String inXML = inXMLBuffer.toString();

		try {
			StringHolder outXML = new StringHolder();
			factory.getOMIUtil().addMetadata(inXML, repository.getShortId(), outXML, 0x10000000);

			String outXMLString = "<dummy>" + outXML.value + "</dummy>";
			Document mainDoc = factory.getOMIUtil().parseXML(outXMLString);
			if (mainDoc == null)
				return;

			// deny PUBLIC write access, as for the identity groups
			String[][] PublicDenials = { { "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },
					{ "IdentityGroup", "PUBLIC", "D", "CheckInMetadata", "" } };

			ISecurityAdmin iSecAdmin = factory.getConnection().MakeISecurityAdminConnection(
					factory.getConnection().getCMRHandle());
			if (iSecAdmin == null) {
				logError(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error8.txt"));
			}

			else {
				Element replyRoot = mainDoc.getDocumentElement();

				NodeList nodeList = replyRoot.getElementsByTagName("SoftwareComponent");
				Node currentNode = nodeList.item(0);
				NamedNodeMap nodeMap = currentNode.getAttributes();
				String strName = ((Attr) nodeMap.getNamedItem("Name")).getNodeValue();

				// The connected identity becomes an owner of the BIP Service,
				// unless it is the PUBLIC group or an unrestricted user
				if (strName.equals("BIP Service")) {
					String strResourceId = "OMSOBJ:SoftwareComponent/" + ((Attr) nodeMap.getNamedItem("Id")).getNodeValue();
					// The SAS Admin ACT is looked up in the foundation repository, not in this
					// one.
					String strAdminACT = "OMSOBJ:AccessControlTemplate/" +
						getActId(iSecAdmin,
								RB.getStringResource("RepositoryHelper.SASAdminACT.Name.notrans"), foundation.getShortId());
					StringHolder shTransContext = new StringHolder();
					iSecAdmin.BeginTransactionContext(strResourceId, 0, shTransContext);
					// ACT on top of BIP gives admin rights on BIP explicitly && child trees
					iSecAdmin.ApplyACTToObj(shTransContext.value, "", 0, strAdminACT);

					// then deny PUBLIC
					iSecAdmin.SetAuthorizationsOnObj(shTransContext.value, "", 0, PublicDenials);

					// get session identity info
					ConnectedIdentityInfo connectedIdentity = serverService.getConnectedIdentityInfo();

					// if not the PUBLIC identity group
					if (!((connectedIdentity.getUserName().equalsIgnoreCase("Public")) && (connectedIdentity.getUserType()
							.equalsIgnoreCase("IdentityGroup")))) {
						// not public

						// if the role is not unrestricted users...
						if (!connectedIdentity.getUserClass().toUpperCase().contains("UNRESTRICTED")) {
							// The connected identity's own type and name are used, so a session
							// connected as a group grants that group.
							String[][] CreatorAuths = {
									{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G",
											"ReadMetadata", "" },
									{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G",
											"WriteMetadata", "" } };
							iSecAdmin.SetAuthorizationsOnObj(shTransContext.value, "", 0, CreatorAuths);
						}
					}
					// This ends the context begun on the BIP Service; all three authorization
					// changes above go through it.
					iSecAdmin.EndTransactionContext(shTransContext.value, strResourceId, 1);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	void createProjectBIPService(Repository repository) throws Exception {
		if (doesBIPTreeExist(repository))
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.BIPTree.txt"));

		MdFactory factory = ctx.getFactory();

		// The foundation is used only to look up the SAS Admin ACT.
		Repository foundation = repositoryService.getFoundationRepository();

		String scProjectDesc = factory.getOMIUtil().cleanStringForXML(
				RB.getStringResource("RepositoryHelper.BIPServiceProject.Description.txt"));
		StringBuilder inXMLBuffer = new StringBuilder(300); 
		// A project BIP Service has no folder trees, unlike the foundation and custom ones.
		inXMLBuffer
				.append("<SoftwareComponent Name=\"BIP Service\" Desc=\""
						+ scProjectDesc
						+ "\" ClassIdentifier=\"E5F27790-2149-11D6-8828-AA0004006D06\" IsLicensed=\"0\" Major=\"9\" Minor=\"2\" "
						+ "ProductName=\"SAS\" Platform=\"Java\" PublicType=\"RootFolder\" UsageVersion=\"1000000.0\" />");
		String inXML = inXMLBuffer.toString();

		try {
			StringHolder outXML = new StringHolder();
			factory.getOMIUtil().addMetadata(inXML, repository.getShortId(), outXML, 0x10000000);

			String outXMLString = "<dummy>" + outXML.value + "</dummy>";
			Document mainDoc = factory.getOMIUtil().parseXML(outXMLString);
			if (mainDoc == null)
				return;

			String[][] PublicDenials = { { "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },
					{ "IdentityGroup", "PUBLIC", "D", "CheckInMetadata", "" } };

			ISecurityAdmin iSecAdmin = factory.getConnection().MakeISecurityAdminConnection(
					factory.getConnection().getCMRHandle());
			if (iSecAdmin == null) {
				logError(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error8.txt"));
			} else {
				Element replyRoot = mainDoc.getDocumentElement();

				NodeList nodeList = replyRoot.getElementsByTagName("SoftwareComponent");
				Node currentNode = nodeList.item(0);
				NamedNodeMap nodeMap = currentNode.getAttributes();
				String strName = ((Attr) nodeMap.getNamedItem("Name")).getNodeValue();

				// The connected identity becomes an owner of the BIP Service,
				// unless it is the PUBLIC group or an unrestricted user
				if (strName.equals("BIP Service")) {
					String strResourceId = "OMSOBJ:SoftwareComponent/" + ((Attr) nodeMap.getNamedItem("Id")).getNodeValue();
					String strAdminACT = "OMSOBJ:AccessControlTemplate/" +
						getActId(iSecAdmin, RB.getStringResource("RepositoryHelper.SASAdminACT.Name.notrans"), foundation.getShortId());
					StringHolder shTransContext = new StringHolder();
					iSecAdmin.BeginTransactionContext(strResourceId, 0, shTransContext);
					// ACT on top of BIP gives admin rights on BIP explicitly && child trees
					iSecAdmin.ApplyACTToObj(shTransContext.value, "", 0, strAdminACT);

					// then deny PUBLIC
					iSecAdmin.SetAuthorizationsOnObj(shTransContext.value, "", 0, PublicDenials);

					// get session identity info
					ConnectedIdentityInfo connectedIdentity = serverService.getConnectedIdentityInfo();

					// if not the PUBLIC identity group
					if (!((connectedIdentity.getUserName().equalsIgnoreCase("Public")) && 
						(connectedIdentity.getUserType().equalsIgnoreCase("IdentityGroup")))) {
						// not public

						// if the role is not unrestricted users...
						if (!connectedIdentity.getUserClass().toUpperCase().contains("UNRESTRICTED")) {
							String[][] CreatorAuths = {
									{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G",
											"ReadMetadata", "" },
									{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G",
											"WriteMetadata", "" } };
							iSecAdmin.SetAuthorizationsOnObj(shTransContext.value, "", 0, CreatorAuths);
						}
					}
					iSecAdmin.EndTransactionContext(shTransContext.value, strResourceId, 1);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Creates the default repository ACT if it does not exist. For the foundation repository,
	 * additional foundation ACTs are added as well.
	 * 
	 * @param repository Repository domain object.
	 * @throws Exception An error occurred creating the ACTs.
	 */
	void createRepositoryACTs(Repository repository) throws Exception {
		logger.info(RB.getStringResource("RepositoryHelper.Exec.ACT.txt"));
		String shortReposId = repository.getShortId();

		String defaultACTname = RB.getStringResource("RepositoryHelper.DefaultACT.Name.txt");
		String defaultACTdesc = RB.getStringResource("RepositoryHelper.DefaultACT.Desc.fmt.txt");

		StringHolder tCtxt = new StringHolder();
		// These are attribute pairs for the new ACT. USE REPOS is the value that
		// doesRepositoryACTExists and getActId look for.
		String[][] DefaultACTAttributes = { { "NAME", defaultACTname }, { "USE", "REPOS" }, { "DESC", defaultACTdesc } };
		// PUBLIC is denied every listed permission, while SASAdministrators, SAS System Services
		// and SASUSERS get grants. The named groups must already exist; loadIdentityGroups ensures
		// this for the foundation.
		String[][] DefaultFoundationAuths = { { "IdentityGroup", "PUBLIC", "D", "ReadMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "CheckInMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "WriteMemberMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Administer", "" }, { "IdentityGroup", "PUBLIC", "D", "Read", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Write", "" }, { "IdentityGroup", "PUBLIC", "D", "Create", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Delete", "" }, { "IdentityGroup", "PUBLIC", "D", "Execute", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Create Table", "" }, { "IdentityGroup", "PUBLIC", "D", "Drop Table", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Alter Table", "" }, { "IdentityGroup", "PUBLIC", "D", "Select", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Insert", "" }, { "IdentityGroup", "PUBLIC", "D", "Update", "" },
				{ "IdentityGroup", "PUBLIC", "D", "References", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "CheckInMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "Administer", "" },
				{ "IdentityGroup", "SAS System Services", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SAS System Services", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASUSERS", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SASUSERS", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASUSERS", "G", "CheckInMetadata", "" } };

		String[][] DefaultCustomAuths = { { "IdentityGroup", "PUBLIC", "D", "ReadMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "CheckInMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "WriteMemberMetadata", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Administer", "" }, { "IdentityGroup", "PUBLIC", "D", "Read", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Write", "" }, { "IdentityGroup", "PUBLIC", "D", "Create", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Delete", "" }, { "IdentityGroup", "PUBLIC", "D", "Execute", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Create Table", "" }, { "IdentityGroup", "PUBLIC", "D", "Drop Table", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Alter Table", "" }, { "IdentityGroup", "PUBLIC", "D", "Select", "" },
				{ "IdentityGroup", "PUBLIC", "D", "Insert", "" }, { "IdentityGroup", "PUBLIC", "D", "Update", "" },
				{ "IdentityGroup", "PUBLIC", "D", "References", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "CheckInMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "Administer", "" },
				{ "IdentityGroup", "SAS System Services", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SAS System Services", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASUSERS", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SASUSERS", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASUSERS", "G", "CheckInMetadata", "" } };

		ISecurityAdmin iSecAdmin = ctx.getFactory().getConnection().MakeISecurityAdminConnection(
				ctx.getFactory().getConnection().getCMRHandle());
		if (iSecAdmin == null) {
			logError(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error4.txt"));
			return;
		}

		RepositoryAuthorization repositoryAuthorization = new RepositoryAuthorization(ctx, repositoryService, serverService);
		if (!repository.isFoundation()) {
			// If the repository ACT exists then nothing to do.
			if (doesRepositoryACTExists(repository))
				return;

			try {
				iSecAdmin.BeginTransactionContext("", 0, tCtxt);
				try {
					// On a name clash this retries once with "NEW" appended to the name. A second
					// clash propagates and is rewrapped below. The attribute array is changed in
					// place, which matters only within this call.
					iSecAdmin.CreateAccessControlTemplate(tCtxt.value, "REPOSID:" + shortReposId, DefaultACTAttributes);
				} catch (SECAD_ACT_ALREADY_EXISTS se) { // This should never happen since we checked for the ACT.
					// Retry with a different name
					DefaultACTAttributes[0][1] = defaultACTname + "NEW";
					iSecAdmin.CreateAccessControlTemplate(tCtxt.value, "REPOSID:" + shortReposId, DefaultACTAttributes);
				}
				// Custom repositories get the fixed table and project repositories get entries
				// built from the repository. Any other non-foundation type gets only the creator
				// entries.
				if (repository.isCustom()) {
					iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 4,
							DefaultCustomAuths);
				} else if (repository.isProject()) {
					String[][] DefaultProjectAuths = repositoryAuthorization.buildDefaultProjectACTEntries(repository);
					iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 4,
							DefaultProjectAuths);
				}

				// Extra authorizations for owner, etc
				String[][] CreatorAuths = repositoryAuthorization.buildCreatorACTEntries(repository);
				// The creator entries may be null, and then none are added.
				if (CreatorAuths != null) {
					iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 0, CreatorAuths);
				}

				iSecAdmin.EndTransactionContext(tCtxt.value, "", 1);
			} catch (Exception e) {
				RepositoryAuthorization.rollbackTransaction(iSecAdmin, tCtxt);
				// Every failure in this block surfaces as the custom message or, for any other
				// type, the project message. Only the cause's text is kept.
				if (repository.isCustom()) {
					throw new Exception(Message.format(RB.getResources(), "RepositoryHelper.CustomACT.Creation.Exception.txt", e.getMessage()));
				} else {
					throw new Exception(Message.format(RB.getResources(), "RepositoryHelper.ProjectACT.Creation.Exception.txt", e.getMessage()));
				}
			}
		} else /* Is foundation */{
			// The additional foundation ACTs are added before the default ACT is checked. Their
			// result does not stop the default ACT from being created.
			boolean addedACTs = repositoryAuthorization.addAdditionalFoundationRepositoryACTs(repository, iSecAdmin);
			boolean createdDefaultACT = false;
			if (doesRepositoryACTExists(repository) == false) {
				try {
					// Create the default repository ACT
					iSecAdmin.BeginTransactionContext("", 0, tCtxt);
					iSecAdmin.CreateAccessControlTemplate(tCtxt.value, "REPOSID:" + shortReposId, DefaultACTAttributes);
					iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 4,
							DefaultFoundationAuths);
					iSecAdmin.EndTransactionContext(tCtxt.value, "", 1);
					createdDefaultACT = true;
				} catch (Exception e) {
					RepositoryAuthorization.rollbackTransaction(iSecAdmin, tCtxt);
					throw new Exception(Message.format(RB.getResources(), "RepositoryHelper.FoundationACT.Creation.Exception.txt", e.getMessage()));
				}
			}
			if (!createdDefaultACT && !addedACTs) {
				return;
			}
		}
	}

	boolean doesBIPTreeExist(Repository repository) {
		final String options = "<XMLSELECT search=\"@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06'\"/>";
		try {
			// A failed query counts as absent, so the create methods that call this go on to add
			// the BIP Service.
			int count = ctx.getFactory().getOMIUtil().doesObjectExist(repository.getId(), "SoftwareComponent", options);
			if (count <= 0) {
				return false;
			}
		} catch (Exception e) {
			// Problem getting the information, treat the BIP Service as not found
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}

	boolean doesRepositoryACTExists(Repository repository) {
		final String options = "<XMLSELECT search=\"@Use='REPOS'\"/>";
		try {
			// A failed query counts as absent, so createRepositoryACTs goes on to create the ACT.
			int count = ctx.getFactory().getOMIUtil().doesObjectExist(repository.getId(), "AccessControlTemplate", options);
			if (count <= 0) {
				return false;
			}
		} catch (Exception e) {
			// Problem getting the information, treat the ACT as not found
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}

	void loadResourceTemplates(Repository repository) throws Exception {
		if (alreadyLoadedResourceTemplates)
			return;
		logger.info(RB.getStringResource("RepositoryHelper.Exec.ResourceTemplates.txt"));
		// The existing templates are deleted before the add, so each load replaces the stored
		// templates instead of duplicating them. A delete that fails with an MdException is only
		// logged, and the add still runs.
		deleteAllResourceTemplates(repository);
		ResourceTemplateHelper resourceTemplateHelper = new ResourceTemplateHelper(ctx);
		resourceTemplateHelper.addAllTemplates(repository);
		alreadyLoadedResourceTemplates = true;
	}

	/**
     * Removes any existing ResourceTemplate metadata objects from the specified repository.
     * @param repository Repository domain object.
     */
    private void deleteAllResourceTemplates(Repository repository) {
        // This template controls which related objects are deleted with each Prototype.
        // PropertyType objects named GenericString are matched with TemplateExpand="no", so the
        // delete does not expand into them; other property types are expanded.
        final String deleteTemplate = "<Template TemplateName=\"ResourceTemplate\">" +
            "<Prototype>" +
            "<Notes/>" +
            "<Associations/>" +
            "<Extensions/>" +
            "<PrimaryPropertyGroup/>" +
            "<PrototypeProperties/>" +
            "<Properties/>" +
            "</Prototype>" +
            "<AssociationProperty>" +
            "<AssociatedPrototypes/>" +
            "<StoredConfiguration/>" +
            "<Customizers/>" +
            "</AssociationProperty>" +
            "<AttributeProperty>" +
            "<OwningType/>" +
            "<AssociatedPrototype/>" +
            "<StoredConfiguration/>" +
            "</AttributeProperty>" +
            "<Property>" +
            "<StoredConfiguration/>" +
            "<OwningType>" +
            "<PropertyType match=\"*[@Name='GenericString']\" TemplateExpand=\"no\"/>" +
            "<PropertyType TemplateExpand=\"yes\" />" +
            "</OwningType>" +
            "<PrimaryPropertyGroup />" +
            "</Property>" +
            "<PropertyGroup>" +
            "<Properties/>" +
            "<Extensions/>" +
            "<GroupedProperties/>" +
            "<SubPropertyGroups/>" +
            "</PropertyGroup>" +
            "<PropertyType>" +
            "<StoredConfiguration/>" +
            "<ElementType/>" +
            "</PropertyType>" +
            "</Template>";

        MdFactory factory = ctx.getFactory();
        try {
            List<Prototype> templates = getResourceTemplateList(repository);
            if (templates == null)
                return;
            for (Prototype resourceTemplate : templates) {
                // Each Prototype is deleted in its own request. An MdException ends the loop and
                // leaves the remaining templates in place.
                factory.getOMIUtil().deleteMetadataObject(
                    resourceTemplate.getCMetadataType(), resourceTemplate.getFQID(), deleteTemplate);
            }
        } catch (MdException e) {
            logError(Message.format(RB.getResources(), "RepositoryHelper.DeleteResourceTemplates.Error.txt",
                e.getMessage()));
        } catch (RemoteException e) {
        	throw new RuntimeException(e);
        }
    }	
	
    /**
     * Retrieves stored server and context Resource templates from the specified repository.
     *
     * @param repository Repository domain object.
     * @return List of Prototype objects.
     */
    private List<Prototype> getResourceTemplateList(Repository repository) {
        List<Prototype> templates = null;

        final String xmlSelect =
            "<XMLSELECT search=\"Prototype[@MetadataType='ServerComponent' OR " + 
            "@MetadataType='ServerContext' OR " +
            "@MetadataType='DatabaseSchema' OR " +
            "@MetadataType='SASLibrary']\" />";

        final int FLAGS = 396;

        // Only Prototypes for the four listed metadata types are fetched, each with its Locale
        // extension.
        final String template = "<TEMPLATES><Prototype><Extensions search=\"@Name='Locale'\"/></Prototype></TEMPLATES>";

        MdFactory factory = ctx.getFactory();
        String options = xmlSelect + template;

        try {
            MdObjectStore store = factory.createObjectStore();

            // Retrieve the template
            templates = factory.getOMIUtil().getMetadataObjectsSubset(
                    store, repository.getId(), "Prototype", FLAGS, options, false);            
        } catch (MdException e) {
            logError(Message.format(RB.getResources(), "RepositoryHelper.QueryResourceTemplates.Error.txt",
                e.getMessage()));
        } catch (RemoteException e) {
        	throw new RuntimeException(e);        	
        }
        // This is null when the query fails with an MdException.
        return templates;
    }

	/**
	 * Applies the SAS Administrator ACT to the target repository. The objects it is applied to depend on
	 * whether the repository is Foundation, Custom or Project.
	 * 
	 * Foundation
	 * 		Private folder ACT, SAS Admin ACT and default repository ACT - SAS Administrator ACT applied, PUBLIC denied
	 * 		BIP Service SoftwareComponent, Users and System folders - SAS Administrator ACT applied
	 * 		Default identity groups and roles - SAS Administrator ACT applied
	 * 	Custom
	 * 		Default repository ACT - SAS Administrator ACT applied, PUBLIC denied
	 * 		BIP Service SoftwareComponent - SAS Administrator ACT applied
	 * 	Project
	 * 		Default repository ACT - SAS Administrator ACT applied
	 * 
	 * @param repository Repository domain object.
	 * 
	 * @throws Exception Exception thrown by called methods or indicating invalid command syntax.
	 */
	void applyAdminACT(Repository repository) throws Exception {
		StringHolder tCtxt = new StringHolder();
		logger.info(RB.getStringResource("RepositoryHelper.Exec.ApplyAdminACT.txt"));
		String SASAdminACTname = RB.getStringResource("RepositoryHelper.SASAdminACT.Name.notrans");
		String privatefolderACTname = RB.getStringResource("RepositoryHelper.privatefolderACT.Name.notrans");
		String[][] PublicAuthOnACT =
		new String[][] { { "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" } };

		ISecurityAdmin iSecAdmin = ctx.getFactory().getConnection().MakeISecurityAdminConnection(
				ctx.getFactory().getConnection().getCMRHandle());
		if (iSecAdmin == null) {
			throw new Exception(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error.tx"));
		}

		if (repository.isFoundation()) {
			try {
				String actId = getActId(iSecAdmin, SASAdminACTname, repository.getShortId());
				String strSASAdminACT = "";
				if (actId != "")
					strSASAdminACT = "OMSOBJ:AccessControlTemplate/" + actId;

				String privatefolderActId = getActId(iSecAdmin, privatefolderACTname, repository.getShortId());
				String strPrivateFolderACT = "";
				if (privatefolderActId != "")
					strPrivateFolderACT = "OMSOBJ:AccessControlTemplate/" + privatefolderActId;

				MdObjectStore store = ctx.getFactory().createObjectStore();
				int flags = 268435840;
				String options = "<XMLSELECT search=\"@Name = 'SASUSERS' OR @Name = 'PUBLIC' OR "
					+ "@Name = 'SASAdministrators' OR @Name = 'META: Unrestricted Users Role' OR "
					+ "@Name = 'META: User and Group Administrators Role' OR @Name = 'META: Operators Role' OR "
					+ "@Name = 'SAS System Services' \"/>";
				List identityGroups = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(
						store, repository.getId(), "IdentityGroup", flags, options, false);

				String strSASUSERS = null;
				String strPUBLIC = null;
				String strSASADMIN = null;
				String strUNRESTRICTEDUSERS = null;
				String strUSERADMINISTRATORS = null;
				String strOPERATORS = null;
				String strSASSystemServices = null;

				for (int i = 0; i < identityGroups.size(); i++) {
					IdentityGroup group = (IdentityGroup) identityGroups.get(i);
					if (group.getName().equals("SASUSERS")) {
						strSASUSERS = "OMSOBJ:IdentityGroup/" + group.getFQID();
					} else if (group.getName().equals("PUBLIC")) {
						strPUBLIC = "OMSOBJ:IdentityGroup/" + group.getFQID();
					} else if (group.getName().equals("SASAdministrators")) {
						strSASADMIN = "OMSOBJ:IdentityGroup/" + group.getFQID();
					} else if (group.getName().equals("META: Unrestricted Users Role")) {
						strUNRESTRICTEDUSERS = "OMSOBJ:IdentityGroup/" + group.getFQID();
					} else if (group.getName().equals("META: User and Group Administrators Role")) {
						strUSERADMINISTRATORS = "OMSOBJ:IdentityGroup/" + group.getFQID();
					} else if (group.getName().equals("META: Operators Role")) {
						strOPERATORS = "OMSOBJ:IdentityGroup/" + group.getFQID();
					} else if (group.getName().equals("SAS System Services")) {
						strSASSystemServices = "OMSOBJ:IdentityGroup/" + group.getFQID();
					}
				}
				store.dispose();

				// Get default repository ACT.
				String defaultActId = getActId(iSecAdmin, "REPOS", repository.getShortId());
				String strDefaultACT = "";
				if (defaultActId.length() > 0) {
					strDefaultACT = "OMSOBJ:AccessControlTemplate/" + defaultActId;
				}

				// Apply admins to private folder
				iSecAdmin.ApplyACTToObj("", strPrivateFolderACT, 0, strSASAdminACT);
				// Set public deny on private folder
				iSecAdmin.SetAuthorizationsOnObj("", strPrivateFolderACT, 0, PublicAuthOnACT);

				// Apply admins to BIP folder and the Users and System folders below it
				String bipServiceID = getBIPTreeId(repository);
				if (bipServiceID != null) {
					// Apply admins to SoftwareComponent
					String strBIPService = "OMSOBJ:SoftwareComponent/" + bipServiceID;
					iSecAdmin.ApplyACTToObj("", strBIPService, 0, strSASAdminACT);

					String usersFolder = RB.getStringResource("MetadataRepositoryServiceImpl.DefaultUserFolder.txt");

					// Apply admins to the Users, System folder
					store = ctx.getFactory().createObjectStore();
					SoftwareComponent sc = (SoftwareComponent) ctx.getFactory().createComplexMetadataObject(
							store, "BIP Service", "SoftwareComponent", bipServiceID);
					// Only the direct software trees are checked, for the user folder and System.
					List Trees = sc.getSoftwareTrees();
					for (int i = 0; i < Trees.size(); i++) {
						Tree tree = (Tree) Trees.get(i);
						if (tree.getName().equals(usersFolder) || tree.getName().equals("System")) {
							// We have a tree and it is one of the ones we want.
							// Apply the SAS Admin ACT
							String strResourceId = "OMSOBJ:Tree/" + tree.getFQID();
							iSecAdmin.ApplyACTToObj("", strResourceId, 0, strSASAdminACT);
						}
					}
					store.dispose();
				} else { // We will continue since this is not necessarily fatal.
					logError(Message.format(RB.getResources(), "RepositoryHelper.BIPService.NotFound.Error.txt",
							repository.getName()));
				}

				if (strSASUSERS != null) {
					iSecAdmin.ApplyACTToObj("", strSASUSERS, 0, strSASAdminACT);
				}
				if (strPUBLIC != null) {
					iSecAdmin.ApplyACTToObj("", strPUBLIC, 0, strSASAdminACT);
				}
				if (strSASADMIN != null) {
					iSecAdmin.ApplyACTToObj("", strSASADMIN, 0, strSASAdminACT);
				}
				if (strUNRESTRICTEDUSERS != null) {
					iSecAdmin.ApplyACTToObj("", strUNRESTRICTEDUSERS, 0, strSASAdminACT);
				}
				if (strUSERADMINISTRATORS != null) {
					iSecAdmin.ApplyACTToObj("", strUSERADMINISTRATORS, 0, strSASAdminACT);
				}
				if (strOPERATORS != null) {
					iSecAdmin.ApplyACTToObj("", strOPERATORS, 0, strSASAdminACT);
				}
				if (strSASSystemServices != null) {
					iSecAdmin.ApplyACTToObj("", strSASSystemServices, 0, strSASAdminACT);
				}

				// Apply admins to the SAS Admin ACT itself and deny public on it
				iSecAdmin.ApplyACTToObj("", strSASAdminACT, 0, strSASAdminACT);

				// Set public deny
				iSecAdmin.SetAuthorizationsOnObj("", strSASAdminACT, 0, PublicAuthOnACT);

				// Apply admins to and place deny public entry on default repository ACT
				iSecAdmin.BeginTransactionContext(strDefaultACT, 0, tCtxt);
				iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 0, PublicAuthOnACT);
				iSecAdmin.ApplyACTToObj(tCtxt.value, "", 0, strSASAdminACT);
				iSecAdmin.EndTransactionContext(tCtxt.value, "", 1);
			} catch (Exception e) {
				// Foundation we want to throw an exception
				throw new Exception(Message.format(RB.getResources(), "RepositoryHelper.ApplyAdminACT.Foundation.Exception.txt",
					e.getMessage()));
			}
		} else { // Custom or Project
			try {
				// Get Foundation repository id
				Repository foundation = repositoryService.getFoundationRepository();
				// Without a foundation nothing is applied and no error is raised.
				if (foundation != null) {
					// Get Foundation Admin Act ID
					String actId = getActId(iSecAdmin, SASAdminACTname, foundation.getShortId());
					String strSASAdminACT = "OMSOBJ:AccessControlTemplate/" + actId;
					String defaultActId = getActId(iSecAdmin, "REPOS", repository.getShortId());
					String strDefaultACT = "OMSOBJ:AccessControlTemplate/" + defaultActId;

					// Apply the admin ACT to the default repository ACT and, unless it is a
					// project repository, deny public on it.
					iSecAdmin.BeginTransactionContext(strDefaultACT, 0, tCtxt);
					// Project repositories keep their PUBLIC entries on the default ACT.
					if (repository.isProject() == false) {
						// Make it private.
						iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 0, PublicAuthOnACT);
					}
					iSecAdmin.ApplyACTToObj(tCtxt.value, "", 0, strSASAdminACT);
					iSecAdmin.EndTransactionContext(tCtxt.value, "", 1);

					// Project repositories have no BIP Service at this point, because
					// loadProjectRepositoryData calls createProjectBIPService only after this
					// method.
					if (repository.isProject() == false) {
						// Set Admin ACT on BIP object
						String strBIPResId = "OMSOBJ:SoftwareComponent/" + getBIPTreeId(repository);
						iSecAdmin.ApplyACTToObj("", strBIPResId, 0, strSASAdminACT);
					}
				}
			} catch (Exception e) {
				throw new Exception(Message.format(RB.getResources(), "RepositoryHelper.ApplyAdminACT.Exception.txt",
					e.getMessage()));
			}
		}
	}
	
	Group getUpgradeGroupRecord(MdObjectStore store, Repository repository) throws Exception {
		MdFactory factory = ctx.getFactory();

		final String template = 
				"<Templates>"
				+ "<Group><Notes><TextStore Name=\"\" StoredText=\"\" TextRole=\"\" />"
				+ "</Notes></Group></Templates>";

			final String select = 
				"<XMLSELECT search=\"Group[@Name='" + "RepositoryUpgrades" + "']"
				+ "[Notes/TextStore"
				+ "[@TextRole='" + UPGRADE_LEVEL_ROLE + "'" 
				+ " OR @TextRole='Marker']"
				+ "]"
				+ "\"/>";
		
			int flags = 388;

			List grpList = null;

			String options = template + select;

			grpList = factory.getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "Group", flags, options, false);

			// Only Groups that already carry an UpgradeLevel or Marker note match, so an empty
			// RepositoryUpgrades Group is not returned. The first match wins.
			if (grpList == null || grpList.isEmpty())
				return null;
			else {
				Group grp = (Group) grpList.get(0);
				return grp;
			}
	}
	
    Property getRepositoryDetailsProperty(MdObjectStore store, Repository repository) throws Exception {
        List propList = null;
        
        String template = "<Templates>" +
            "<Property Name=\"\" DefaultValue=\"\">" +
            "<AssociatedObject><Group Name=\"\" /></AssociatedObject>" +
            "</Property></Templates>";

        // A Property named RepositoryDetails matches only when it is associated with the BIP
        // Service. The first match wins.
        String select = "<XMLSELECT search=\"Property[@Name='RepositoryDetails']" +
            "[AssociatedObject/SoftwareComponent[@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06']]" +
            "\"/>";
        
        String options = template + select;

        int flags = 388;
            
        propList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(
            store, repository.getId(), "Property", flags, options, false );

        if ( propList == null || propList.size() == 0 )
            return null;
            
        Property prop = (Property) propList.get(0);
            
        return prop;           
    }
    
    /**
     * Loads all repository content for a Foundation or Custom repository.
     * 
     * @param repository Repository domain object.
     * 
     * @param result The result object indicating the success of repository data loading. If this indicates error
     * 		then error method on the repository manager should be called.
     * 
     * @return True if data loading successful.
     */
    boolean loadRepositoryData(Repository repository, RepositoryCreationResult result) {
        try {
            // Order matters here. The identity groups must exist before createRepositoryACTs names
            // them in its entries. The BIP Service must exist before the policies it owns and
            // before applyAdminACT applies ACTs to it. The upgrade level is written last, so any
            // exception earlier leaves the new level unwritten.
            if (repository.isFoundation()) {
                loadPermissions(repository);
                loadIdentityGroups(repository);
                loadInheritanceRules(repository);
                createBIPTree(repository);
                // If the BIP Service could not be created, loadPolicies is skipped without an
                // error.
                if (doesBIPTreeExist(repository))
                    loadPolicies(repository);
                loadEntityPropertyTypes(repository);
                loadTypeDefinitions(repository);
                loadResourceTemplates(repository);
            } else if (repository.isCustom()) {
                createCustomBIPTree(repository);
            }
            createRepositoryACTs(repository);
            applyAdminACT(repository);
            loadRepositoryDetailsProperty(repository);
            createUpgradeLevel(repository,RepositoryHelper.CURRENT_UPGRADE_LEVEL);
        } catch (Exception e) {
            // The first exception stops the sequence, and its message becomes the result's error.
            result.setStatus(Operation.Status.ERROR);
            result.setErrorMessage(e.getMessage());
            logger.error(e.getMessage());
            return false;
        }
        result.setStatus(Operation.Status.SUCCESS);
        return true;
    }
    
    /**
     * Load all repository content for a Project repository.
     * 
     * @param repository Repository domain object.
     * @param result The result object indicating the success of repository data loading. If this indicates error
     * 		then error method on the repository manager should be called.
     * @return True if data loading successful.
     */
    boolean loadProjectRepositoryData(Repository repository,  RepositoryCreationResult result) {
    	RepositoryAuthorization repositoryAuthorization = new RepositoryAuthorization(ctx, repositoryService, serverService);
        try {
            // The ACTs and the admin ACT are set up before the project BIP Service. Removing the
            // connected identity from the repository ACT is the last step.
            createRepositoryACTs(repository);
            applyAdminACT(repository);
            createProjectBIPService(repository);
            loadRepositoryDetailsProperty(repository);
            createUpgradeLevel(repository, RepositoryHelper.CURRENT_UPGRADE_LEVEL);
            // Remove connected identity from the project repository ACT
            repositoryAuthorization.removeConnectedIdentityFromRepositoryACT(repository);
        } catch (Exception e) {
            result.setStatus(Operation.Status.ERROR);
            result.setErrorMessage(e.getMessage());
            logger.error(e.getMessage());
            return false;
        }
        result.setStatus(Operation.Status.SUCCESS);
        return true;
    }
    
	/**
	 * Perform all needed upgrade logic for a registered repository.
	 * 
	 * @param repository Repository domain object.
	 *         
	 */
	void verifyUpgradedRepositoryContent(Repository repository) {
		try {

			// Write the RepositoryDetails Property as a failsafe
			loadRepositoryDetailsProperty(repository);

			if (repository.isCustom()) {
				updateCustomRepositoryFolderAssociations(repository);
			}

			if (repository.isProject()) {
				List extensionList = findProjectRepositoryExtensions(repository);
				Identity ident = determineProjectOwner(extensionList);
				// A missing owner is only logged.
				if (ident == null) {
					logger.error(new Message(RB.getResources(), 
							"RepositoryHelper.UpgradedProjectMissingOwner.txt", repository.getName()));
				}
			}
		} catch (Exception e) {
			// Every failure here is only logged, and it flags the request context.
			logError(e.getMessage());
		}
	}
	
	/**
	 * Creates the BIP Service for the repository if it does not exist.
	 * 
	 * @param repository Repository domain object.
	 * @throws Exception  An error occurred getting or creating the BIP Tree object.
	 */
	void validateBIPTree(Repository repository) throws Exception {
		MdObjectStore store = ctx.getFactory().createObjectStore();

		SoftwareComponent bipSC = getBIPTreeObject(store, repository.getId());

		if (bipSC == null) {
			logger.warn(Message.format(RB.getResources(), "RepositoryHelper.BIPService.NotFound.Error.txt",
					repository.getName()));
			logger.warn(Message.format(RB.getResources(), "RepositoryHelper.BIPService.Create.Warning.txt",
					repository.getName()));
			ctx.setWarning(true);
			// The create method is chosen by runtime class; a repository of any other type gets
			// only the warnings.
			if (repository instanceof FoundationRepository) {
				createBIPTree(repository);
			} else if (repository instanceof CustomRepository) {
				createCustomBIPTree(repository);
			} else if (repository instanceof ProjectRepository) {
				createProjectBIPService(repository);
			}
		}
	}
	
	/**
	 * Looks up the ID of an ACT of the repository by name, falling back to the repository's REPOS ACT.
	 * 
	 * @param iSecAdmin Security Admin object
	 * @param name Name of the ACT.
	 * @param repositoryID Repository ID of the ACT.
	 * @return An object ID for the ACT, or an empty string if none was found.
	 * @throws Exception An error occurred querying the ACT list.
	 */
	protected String getActId(ISecurityAdmin iSecAdmin, String name, String repositoryID) throws Exception {
		String actId = "";
		VariableArray2dOfStringHolder actList = new VariableArray2dOfStringHolder();
		int flags = 0;
		try {
			iSecAdmin.GetAccessControlTemplateList("", "REPOSID:" + repositoryID, flags, actList);
		} catch (Exception e) {
			throw new Exception(Message.format(RB.getResources(), "RepositoryHelper.ACTQuery.Exception.txt", e.getMessage()));
		}
		// Column 1 of the row whose column 2 is the name; without one, of the first row whose
		// column 4 is REPOS. An empty list gives "".
		for (int i = 0; i < actList.value.length; i++) {
			if (actList.value[i][2].equals(name)) {
				return actList.value[i][1].toString();
			}
		}
		for (int i = 0; i < actList.value.length; i++) {
			// Fall back to the REPOS ACT
			if (actList.value[i][4].equalsIgnoreCase("REPOS")) {
				actId = actList.value[i][1].toString();
				break;
			}
		}
		return actId;
	}
	
	/**
	 * Get the ID of the BIP Service of the repository.
	 * 
	 * @param repository Repository domain object.
	 * @return The ID of the BIP Service, or null if not found.
	 * @throws Exception Could be one of several repository errors.
	 */
	String getBIPTreeId (Repository repository) throws Exception {

		String strID = null;
		final String options = "<XMLSELECT search=\"@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06'\"/>";

		final int flags = 268435840;

		try {
			StringHolder outXML = new StringHolder();
			ctx.getFactory().getConnection().getCMRHandle()
					.GetMetadataObjects(repository.getId(), "SoftwareComponent", outXML, "SAS", flags, options);
			String outXMLString = outXML.value;
			Document mainDoc = ctx.getFactory().getOMIUtil().parseXML(outXMLString);
			if (mainDoc != null) { 
				Node firstNode = mainDoc.getFirstChild(); 
				NodeList nodeList = firstNode.getChildNodes(); 
				// If several components match, the Id of the last child is kept.
				for (int i = 0; i < nodeList.getLength(); i++) { 
					Node currentNode = nodeList.item(i); 
					NamedNodeMap nodeMap = currentNode.getAttributes(); 
					strID = ((Attr) nodeMap.getNamedItem("Id")).getNodeValue(); 
				} 
			} 
			return strID;
		} 
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Appends the user and group administrators role and the operators role to the
	 * SAS administrators group, optionally fixing the group's name.
	 * 
	 * @param factory An MdFactory object.
	 * @param strReposId The repository to upgrade.
	 * @param fixGroupName If true, the group is looked up as "SAS Administrators" and renamed.
	 * @throws Exception An error occurred updating role association or querying the metadata.
	 */
	void upgradeSASAdminGroupRoleAssociations(MdFactory factory, String strReposId, boolean fixGroupName) throws Exception {
		int flags = 268435840;
		MdObjectStore store = factory.createObjectStore();
		String options = "";
		if (fixGroupName) {
			options = "<XMLSELECT search=\"@Name = 'SAS Administrators' OR @Name = 'META: User and Group Administrators Role' OR @Name = " 
				+ "'META: Operators Role' \"/>";
		} else {
			options = "<XMLSELECT search=\"@Name = 'SASAdministrators' OR @Name = 'META: User and Group Administrators Role' OR @Name = " 
					+ "'META: Operators Role' \"/>";
		}
		IdentityGroup adminsGrp = null;
		IdentityGroup opRole = null;
		IdentityGroup userAdmRole = null;

		List identityGroups = factory.getOMIUtil().getMetadataObjectsSubset(store, strReposId, "IdentityGroup", flags, options, false);
		for (int i = 0; i < identityGroups.size(); i++) {
			IdentityGroup group = (IdentityGroup) identityGroups.get(i);
			if ((group.getName().equals("SASAdministrators")) || (group.getName().equals("SAS Administrators"))) {
				adminsGrp = group;
			} else if (group.getName().equals("META: User and Group Administrators Role")) {
				userAdmRole = group;
			} else if (group.getName().equals("META: Operators Role")) {
				opRole = group;
			}
		}

		// The group and both roles must exist. Otherwise the store is disposed and the call fails;
		// in loadIdentityGroups the failure propagates to the caller.
		if ((adminsGrp == null) || (userAdmRole == null) || (opRole == null))  {
			store.dispose();
			throw new Exception(RB.getStringResource("RepositoryHelper.UpgradeSASAdminRoleAssociations.NotFound.Exception.txt"));
		}
		String updateMeta = "";
		if (fixGroupName) {
			String cleanName = factory.getOMIUtil().cleanStringForXML(
					RB.getStringResource("RepositoryUtil.SASAdministrators.DisplayName.txt"));
			String fixedAdminsGrp = "<IdentityGroup Id=\"" + adminsGrp.getFQID()
				+ "\" Name=\"SASAdministrators\" DisplayName=\"" + cleanName 
				+ "\" PublicType=\"UserGroup\" UsageVersion=\"1000000.0\" >";
			// Append adds both roles to the group's memberships without removing existing ones.
			// With fixGroupName, the same update also renames the group to SASAdministrators and
			// sets its display name.
			updateMeta = fixedAdminsGrp
				+ "   <IdentityGroups Function=\"Append\">"
				+ "      <IdentityGroup ObjRef=\"" + userAdmRole.getFQID() + "\" />" 
				+ "      <IdentityGroup ObjRef=\"" + opRole.getFQID() + "\" />" + "   </IdentityGroups> </IdentityGroup>";
		} else {
			updateMeta = "<IdentityGroup Id=\"" + adminsGrp.getFQID() + "\" >"
				+ "   <IdentityGroups Function=\"Append\">"
				+ "      <IdentityGroup ObjRef=\"" + userAdmRole.getFQID() + "\" />" 
				+ "      <IdentityGroup ObjRef=\"" + opRole.getFQID() + "\" />" + "   </IdentityGroups> </IdentityGroup>";
		}
		store.dispose();
		StringHolder outXML2 = new StringHolder();
		factory.getOMIUtil().updateMetadata(updateMeta, outXML2, 0x10000000);
	}

	SecurityRuleScheme getDefaultInheritanceRules(MdObjectStore store, Repository repository) throws Exception {
		List rulesSchemeList = new Vector(0);
		final String options = "<XMLSELECT search=\"@Name='Physical'\"/>";
		final int flags = 268435840;
		rulesSchemeList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "SecurityRuleScheme",
				flags, options, false);
		if (rulesSchemeList == null || rulesSchemeList.size() == 0) {
			return null;
		}
		for (int i = 0; i < rulesSchemeList.size(); i++) {
			SecurityRuleScheme scheme = (SecurityRuleScheme) rulesSchemeList.get(i);
			// The server search is on @Name='Physical', while this check ignores case. The first
			// match is returned.
			if (scheme.getName().equalsIgnoreCase("Physical")) {
				return scheme;
			}
		}
		return null;
	}
	
	/**
	 * Provides a Map of the type definition files found in the index file.
	 * 
	 * @return Map of Maps with the key equal to the type name and the value containing the file keyed to "File" and 
	 * 				the template to "Template"
	 * 
	 * @throws IOException
	 * @throws MdException
	 */
	private Map getTypeDefList() throws IOException, MdException {
		String indexFile = RB.getStringResource("RepositoryHelper.TypeDictionaryIndexFile.notrans");
		Map<String, Map<String, String>> fileList = new HashMap<String, Map<String, String>>();
		URL url = LocalizedResourceUtility.urlFromFile(indexFile, RepositoryHelper.class.getClassLoader());
		Document doc = ctx.getFactory().getOMIUtil().parseXML(url);
		Element docRoot = doc.getDocumentElement();

		NodeList typeDefNodeList = docRoot.getElementsByTagName("TypeDef");
		for (int i = 0; i < typeDefNodeList.getLength(); i++) {
			Element typeDef = (Element) typeDefNodeList.item(i);
			Map<String, String> fileInfo = new HashMap<String, String>();
			if (typeDef.hasAttribute("TemplateName")) {
				fileInfo.put("Template", typeDef.getAttribute("TemplateName"));
			}
			fileInfo.put("File", typeDef.getAttribute("FileName"));
			// A later TypeDef with the same TypeName replaces the earlier one. "Template" is
			// absent when the TypeDef has no TemplateName, and then no template is inserted for
			// that type.
			fileList.put(typeDef.getAttribute("TypeName"), fileInfo);
		}
		return fileList;
	}
	
	/**
	 * Loads entries in the file passed in to the repository if they do not already exist, or if they exist
	 * and the file version is the same or greater.
	 * 
	 * @param m_Factory The MdFactory instance.
	 * @param strFileName The file with the TypeDictionary entries.
	 * @param strReposId Repository ID to the current repository to load type dictionary onto.
	 * @param typeName The type name, needed for localization of type description.
	 * @param errorList List to collect any errors.
	 * @param templateName The name of the template file to use.
	 * @return True if the entries were loaded successfully.
	 */
	boolean loadDictionaryEntries(MdFactory m_Factory, String strFileName, String strReposId,
			String typeName, List<String> errorList, String templateName)
	{
		URL url = null;
		try {
			url = LocalizedResourceUtility.urlFromFile(strFileName, RepositoryHelper.class.getClassLoader());
		} catch (IOException exc) {
			Message errorMsg = new Message(RB.getResources(), "RepositoryHelper.TypeDictionaryTemplate.fileerror.txt",
					strFileName, exc.getMessage());
			errorList.add(errorMsg.toString());
			return false;
		}
	
		MdObjectStore store = null;
		Document doc = null;
		TypeDefinition typeDef = null;

		boolean success;

		try {
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			documentFactory.setNamespaceAware(false);
			DocumentBuilder docBuilder = documentFactory.newDocumentBuilder();
			doc = docBuilder.parse(new InputSource(url.openStream()));

			store = m_Factory.createObjectStore();

			// query the TypeDefinition, with the type name
			try {
				typeDef = findTypeDictionaryTemplate(m_Factory, store, strReposId, typeName);
			} catch (Exception exc) {
				Message errorMsg = new Message(RB.getResources(), 
						"RepositoryHelper.QueryingTypeDefinition.Error.fmt.txt", typeName, exc.getMessage());
				errorList.add(errorMsg.toString());
				// A failed lookup is reported as a failure, so loadTypeDefinitions throws and the
				// type is loaded again on the next call.
				return false;
			}

			if (typeDef != null) {
				// If the version number in the metadata is greater than
				// the version number in the file, finish - nothing to do
				double metadataVersion = typeDef.getDefinitionVersion();
				double fileVersion = metadataVersion;
				NodeList typeDefNodeList = doc.getElementsByTagName("TypeDefinition");
				if (typeDefNodeList == null) {
					Message errorMsg = new Message(RB.getResources(),
							"RepositoryHelper.TypeDefinition.MissingTag.Error.txt", strFileName);
					errorList.add(errorMsg.toString());
					return false;
				}
				Node typeDefNode = typeDefNodeList.item(0);
				NamedNodeMap attrs = typeDefNode.getAttributes();
				Node verNode = attrs.getNamedItem("DefinitionVersion");
				if (verNode != null) {
					String fileStringVer = verNode.getNodeValue();
					Double definitionVersion = Double.valueOf(fileStringVer);
					fileVersion = definitionVersion.doubleValue();
				}
				// Example: stored 2.0 and file 2.0 means the definition is deleted and reloaded;
				// stored 3.0 and file 2.0 means it is kept. A file without DefinitionVersion
				// counts as equal, so it is always reloaded.
				if (metadataVersion <= fileVersion) {
					// Same or older version found in the metadata so delete
					deleteTypeDefinition(typeDef);						
				} else {
					// Existing definition is up to date so skip this one.
					return true;
				}
			}

			// Localize the name and description
			String localizedName = PublicTypeUtility.getLocalizedName(typeName);
			if (localizedName == null) {
				localizedName = typeName;
			}
			
			// Truncate name
			if (localizedName.length() > 60) {
				localizedName = localizedName.substring(0, 60);
			}
			String localizedDesc = PublicTypeUtility.getLocalizedDescription(typeName);
			if (localizedDesc == null) {
				localizedDesc = "";
			}
			// Truncate description
			else if (localizedDesc.length() > 200) {
				localizedDesc = localizedDesc.substring(0, 200);
			}
			// Update name and description in the xml doc
			try {
				NodeList typeDefNodeList = doc.getElementsByTagName("TypeDefinition");
				Node typeDefNode = null;
				if (typeDefNodeList != null) {
					typeDefNode = typeDefNodeList.item(0);
					NamedNodeMap attrs = typeDefNode.getAttributes();
					Node nameNode = attrs.getNamedItem("Name");
					if (nameNode != null) {
						nameNode.setTextContent(localizedName);
					}
					Node descNode = attrs.getNamedItem("Desc");
					if (descNode != null) {
						descNode.setTextContent(localizedDesc);
					}
				}
				
				// insert templates
				if (templateName != null)
					insertTemplate(docBuilder, typeDefNode, templateName);
				
				// add the definition to the metadata repository
				synchronized (RepositoryHelper.class) {
				if (_amu == null) {
					// lazily create the ApplicationMetadataUtility object
					_amu = new ApplicationMetadataUtility();
				}
				// Without a session the load fails, but the message goes only to the log, not to
				// errorList.
				if (ctx.getSession() != null) {
					// _amu is static and shared by all helpers. Its connection is set from this
					// request's session right before each execute.
					_amu.setConnection(ctx.getSession());
					// use the XMLUtil to convert the doc node to a string
					String st = XMLUtil.convertNodeToString(doc.getFirstChild());
					ByteArrayInputStream inputStream = new ByteArrayInputStream(st.getBytes("UTF-8"));
					_amu.setSourceXMLStream(inputStream);
					_amu.execute();
				} else {
					logger.error(RB.getStringResource("RepositoryHelper.TypeDictionaryTemplate.sessionerror.txt"));
					return false;
				}
				}
			} catch (MdException exc) {
				Message errorMsg = new Message(RB.getResources(),
						"RepositoryHelper.LoadingTypeDefinition.Error.fmt.txt", typeName, exc.getMessage());
				errorList.add(errorMsg.toString());
				return false;
			} catch (RemoteException re) {
				Message errorMsg = new Message(RB.getResources(), 
						"RepositoryHelper.LoadingTypeDefinition.Error.fmt.txt", typeName, re.getMessage());
				errorList.add(errorMsg.toString());
				return false;
			}
			success = true;
		} catch (Exception exc) {
			Message errorMsg = new Message(RB.getResources(), 
					"RepositoryHelper.LoadingTypeDefinition.Error.fmt.txt", typeName, exc.getMessage());
			errorList.add(errorMsg.toString());
			return false;
		} finally {
			// The store is disposed on every path, including the early returns. A dispose failure
			// is only logged.
			if (store != null) {
				try {
					store.dispose();
				} catch (RemoteException e) {
					logger.error(e.getMessage());
				}
			}
		}
		return success;
	}

	/**
	 * Returns the TypeDefinition object from the metadata repository that matches the name of the type.
	 * 
	 * @param factory Local instance of the MdFactory.
	 * @param store The MdObjectStore to query the repository.
	 * @param strReposId The ID of the repository being used.
	 * @param typeName The name of the type.
	 * @return A TypeDefinition object if exists.
	 * @throws MdException
	 * @throws RemoteException
	 */
	private TypeDefinition findTypeDictionaryTemplate(MdFactory factory, MdObjectStore store, String strReposId, String typeName) 
		throws MdException, RemoteException {
		TypeDefinition typeDef = null;
		final String options = "<XMLSELECT search=\"@TypeName='" + typeName + "'\" />";
		final int flags = 392;

		List typeList = factory.getOMIUtil().getMetadataObjectsSubset(store, strReposId, "TypeDefinition", flags, options, false);

		if (typeList != null && typeList.size() > 0) {
			typeDef = (TypeDefinition) typeList.get(0);
		}
		return typeDef;
	}
	
	private boolean deleteTypeDefinition(TypeDefinition typedef) throws MdException, RemoteException {

		Map fileList = null;
		try {
			fileList = RepositoryHelper.this.getTypeDefList();
		} catch (IOException e) {
			// Ignored
		}

		if (typedef != null) {
			String typeName = typedef.getTypeName();
			// Only types listed in the index file are deleted, and the index is read again on each
			// call. The method always returns true.
			if (fileList.containsKey(typeName)) {
				String strTemplate = RB.getStringResource("RepositoryHelper.TypeDefinition.Template.notrans");
				ctx.getFactory().deletePublicObject(typedef, strTemplate);
			}
		}

		return true;
	}

	private boolean deleteInheritanceRules(Repository repository, SecurityRuleScheme scheme) throws Exception {

		StringHolder outXML = new StringHolder();
		String inXML = new String("");

		inXML = "<SecurityRuleScheme ID=\"" + scheme.getFQID() + "\"></SecurityRuleScheme>";
		int flags = 0x10000000;

		try {
			int rc = ctx.getFactory().getConnection().getCMRHandle().DeleteMetadata(inXML, outXML, "SAS", flags, "");
			// This returns true only for return code 0. Exceptions propagate to
			// upgradeInheritanceRules, which logs them as warnings.
			if (rc == 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void insertTemplate(DocumentBuilder docBuilder, Node typeDefNode, String templateName) throws MdException {
		
		if (typeDefNode == null) return;
		
		try {
			URL url = LocalizedResourceUtility.urlFromFile(templateName, RepositoryHelper.class.getClassLoader());
			InputStream inputStream = null;
			inputStream = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder stringBuffer = new StringBuilder();
			String str;
			// Line terminators are dropped here as well, so the lines run together.
			try {
				while ((str = reader.readLine ()) != null) {
					stringBuffer.append (str);
				}
			} finally {
				reader.close();
			}

			// Append the string to the document
			appendTemplateXmlToDocument(docBuilder, typeDefNode, stringBuffer.toString());
		} catch (Exception exc) {
			Message errorMsg = new Message(RB.getResources(), 
				"RepositoryHelper.TypeDictionaryTemplate.fileerror.txt", templateName, exc.getMessage());
			logger.error(errorMsg);
		}
	}
	
	private void appendTemplateXmlToDocument(DocumentBuilder docBuilder, Node node, String xmlTemplate) 
			throws IOException, SAXException {
		Document doc = node.getOwnerDocument();
		Node subNode = docBuilder.parse(new InputSource(new StringReader(xmlTemplate))).getDocumentElement();
		// importNode is needed because DOM refuses to append a node that belongs to another
		// Document, and the template was parsed into its own Document.
		subNode = doc.importNode(subNode, true);
		node.appendChild(subNode);
	}

	/**
	 * Refreshes the server and makes sure it is resumed afterwards, also on errors.
	 * 
	 * @param ctx Request context.
	 */
	void refreshServer(RequestContext ctx) {
		boolean paused = false;
		try {
			// paused is set before the refresh, so the finally block resumes the server when the
			// refresh or the first resume throws. After full success it is cleared, so the server
			// is not resumed twice.
			paused = true;
			serverService.refreshServer();
			serverService.resumeServer();
			paused = false;
			return;
		} catch (Exception exc) {
			String error = exc.getMessage();
			logger.error(error);
		} finally {
			if (paused) {
				try {
					serverService.resumeServer();
				} catch (Exception exc2) {
					String error2 = exc2.getMessage();
					logger.error(error2);
				}
			}
		}
	}
	
	boolean isCheckedOutObjectsfromCustom(String repositoryId) throws MdException, RemoteException {
		List resultList = null;
		String strSelect = "<XMLSELECT search=\"*[@ChangeState ? 'Checked-out to']\"/>";
		int flags = 144;
		try {
			resultList = ctx.getFactory().getOMIUtil().getFastMetadataObjects("Root", repositoryId, strSelect, flags);
		} catch (MdException e) {
			throw e;
		} catch (RemoteException re) {
			throw re;
		}
		if ((resultList == null) || (resultList.size() == 0)) {
			return false;
		} else {
			resultList.clear();
			resultList = null;
			return true;
		}
	}
	
    /**
     * Gets the first software tree of the repository's BIP Service.
     * 
     * @param factory MdFactory instance.
     * @param store MdObjectStore
     * @param repository Repository domain object.
     * @return The repository folder Tree. Will be null if not found.
     * @throws RemoteException
     * @throws MdException
     */
    Tree getRepositoryFolder(MdFactory factory, MdObjectStore store, Repository repository) 
    throws RemoteException, MdException {
        Tree repositoryTree = null;
        SoftwareComponent sc = null;
        
        final String select = 
            "<XMLSelect search=\"*[@ClassIdentifier = 'E5F27790-2149-11D6-8828-AA0004006D06']\"/>";

        final String template = 
            "<Templates><SoftwareComponent Name=\"\"><SoftwareTrees/></SoftwareComponent></Templates>";
        
        String options = template + select;

        final int flags = 396;
        
        List comps = null;
        comps = factory.getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "SoftwareComponent",
            flags, options, false);
        if ( comps.size() > 0 ) {
            sc = (SoftwareComponent) comps.get(0);
            Vector trees = new Vector(sc.getSoftwareTrees());
            if ( trees.size() > 0 ) {
                // The first software tree is taken as the repository folder. createCustomBIPTree
                // gives the custom BIP Service a single root tree.
                repositoryTree = (Tree) trees.get(0);
            }
           	return repositoryTree;
        } else {
        	return null;
        }
        
    }

	
    /**
	 * Links the custom repository's folder to the foundation repository's BIP Service and updates
	 * the folder's name and description.
	 * 
	 * @param repository Repository domain object.
	 * @throws Exception Exceptions thrown by called methods.
	 */
	void updateCustomRepositoryFolderAssociations(Repository repository) throws Exception {
		if (repository.isCustom() == false) return; // not a custom repo, return
		MdObjectStore store = ctx.getFactory().createObjectStore();
		Tree folder = getRepositoryFolder(ctx.getFactory(),store, repository);
        if (folder != null) {
		
			List scList = folder.getSoftwareComponents();
		
			SoftwareComponent oldSC = null;
			for ( Iterator iter = scList.iterator(); iter.hasNext(); ) {
				SoftwareComponent scObject = (SoftwareComponent) iter.next(); 
				String tempFQID = scObject.getFQID();
				// The first 8 characters of an FQID are compared with the repository's short id.
				// This picks the first linked component that lives in another repository.
				String shortID = tempFQID.substring(0,8);
				if ( shortID.equalsIgnoreCase(repository.getShortId())  == false) {
					oldSC = scObject;
					break;
				}
			}
		
			SoftwareComponent foundationSC = null;
			try {
				CMetadata foundation = ctx.getFactory().getOMIUtil().getFoundationRepository();
				if (foundation != null) {
					foundationSC = getBIPTreeObject(store, foundation.getId());
				}				
			} catch (Exception e) {
				throw e;
			}
		
			if (foundationSC != null) {
				if (oldSC != null) {
					// Returning here also skips the rename and the description update below.
					if (oldSC.getFQID().equalsIgnoreCase(foundationSC.getFQID())) {
						// Objects are already pointing to the foundation
						// so there is nothing to change
						store.dispose();
						return;
					}
			        else {
						// The old cross-repository link is swapped for the foundation's BIP
						// Service. When there is no such link, the foundation's BIP Service is
						// just added.
						folder.getSoftwareComponents().remove(oldSC);
						// Add in the new foundation BIP Object
						folder.getSoftwareComponents().add(foundationSC);
			        }
				}
				else {
					folder.getSoftwareComponents().add(foundationSC);
				}
			}
		
			String folderName = repository.getName();
			String reposFolderName = Names.mapNameToOMRObjectName(folderName);
		
        // The folder is renamed to the repository's current name, mapped to a legal object name,
        // so it follows repository renames.
        folder.setName(reposFolderName);
        String reposFolderDesc = ctx.getFactory().getOMIUtil().cleanStringForXML(Message.format(RB.getResources(), 
                "MetadataRepositoryServiceImpl.CustomReposFolder.Description.txt", reposFolderName));
        folder.setDesc(reposFolderDesc);
        folder.updateMetadataAll();
		
		}
		store.dispose();
	}
	
    /**
     * Returns a SoftwareComponent object for the BIP Service of the specified repository.
     *
     * @param store MdObjectStore.
     * @param reposId Id of the repository that contains the BIP tree to be located.
     * @return SoftwareComponent BIP Tree object if found, null if not found.
     */
    SoftwareComponent getBIPTreeObject(MdObjectStore store, String reposId) throws Exception {
        final String XMLSELECT =
              "<XMLSELECT search=\"SoftwareComponent[@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06']\"/>";
            
        final int FLAGS = 268435840;
           
        MdFactory factory = ctx.getFactory();
        List<SoftwareComponent> softwareComponents = 
            factory.getOMIUtil().getMetadataObjectsSubset(store, reposId,
            "SoftwareComponent", FLAGS, XMLSELECT, false);
        
        if (( softwareComponents == null) || (softwareComponents.isEmpty())){
            return null;
        } else {
            return softwareComponents.get(0);
        }
    }
	
    /**
     * Undoes the checkouts of objects in the given repository.
     * 
     * @param repositoryId Id of the repository to clean up.
     * @throws MdException
     * @throws RemoteException
     */
    void cleanupCheckouts(String repositoryId) throws MdException, RemoteException {
        StringBuffer inXMLBuffer = new StringBuffer("<UndoCheckoutLogical>");
        inXMLBuffer.append(" <Metadata/>");
        inXMLBuffer.append(" <ProjectReposId>" + repositoryId + "</ProjectReposId>");
        inXMLBuffer.append(" <ns>SAS</ns>");
        inXMLBuffer.append(" <flags>1</flags>");
        inXMLBuffer.append(" <Options/>");
        inXMLBuffer.append("</UndoCheckoutLogical>");
        String strXML = inXMLBuffer.toString();
        try {
            // A remote failure or an MdException propagates.
            ctx.getFactory().getOMIUtil().DoRequest(strXML, false);
        } catch (MdException e) {
            throw e;
        } catch (RemoteException re) {
            throw re;
        }
    }	
	
	boolean associateIdentityToProjectRepos(ProjectRepository repository) throws Exception {
		MdObjectStore store = ctx.getFactory().createObjectStore();
		try {

		String ownerName = repository.getProjectOwner();
		if (ownerName != null) {
			Identity projUser = getIdentityObjectfromOwnerName(store, repository, ownerName);
			if (projUser != null) {
				try {
					// get the complex person object
					Person per = getProjectOwnerbyId(store, projUser.getFQID());
					if (per != null) {
						// The Extension is created in the Person's own repository and stores the
						// project repository id. findProjectRepositoryExtensions later finds it in
						// the foundation by name and value.
						Extension ext = (Extension) ctx.getFactory().createComplexMetadataObject(store,
								"ProjectRepository", "Extension", 
								per.getFQID().substring(0, 8));
						ext.setValue(repository.getId());
						per.getExtensions().add(ext);
						per.updateMetadataAll();
					}
				} catch (Exception e) {
					// Any failure, or an owner that cannot be found, returns false instead of
					// throwing.
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
		} finally {
			store.dispose();
		}

	}
	
	Person getProjectOwnerbyId(MdObjectStore store, String ownerId) throws MdException, RemoteException {
		Person projPerson = null;

		int flags = 260;
		// we only want the Person object's extensions here
		final String strTemplate = "<Templates><Person><Extensions/></Person></Templates>";
		projPerson = (Person) ctx.getFactory().getOMIUtil().getMetadataAllDepths(store,
				"Person", ownerId, null, null, strTemplate, flags);
		if (projPerson != null) {
			return projPerson;
		}
		return null;
	}
	
	private Identity getIdentityObjectfromOwnerName(MdObjectStore objectStore, Repository repository, String projectOwner)
			throws Exception {

		Identity projUser = null;
		if (projectOwner != null) {
			try {
				if (repository == null) {
					repository = repositoryService.getFoundationRepository();
					if (repository == null)
						return null;
				}
				List idList = getIdentityObjects(objectStore, repository);
				for (int i = 0; i < idList.size(); i++) {
					if (idList.get(i) instanceof IdentityGroup || idList.get(i) instanceof Person) {
						Identity idObj = (Identity) idList.get(i);
						if (idObj instanceof Person) {
							// Only Person objects match, by exact case-sensitive name; the first
							// match wins. Errors are printed and give null.
							if (idObj.getName().equals(projectOwner)) {
								projUser = idObj;
								return projUser;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return projUser;
	}
	
	List getIdentityObjects(MdObjectStore store, Repository repository) throws Exception {

		int flags = 272;
		List identityList = new Vector();
		String options = "";
		List<Identity> subList = null;
		try {
			identityList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "Identity",
					flags, options, false);
			if (!repository.isFoundation()) {
				Repository foundation = repositoryService.getFoundationRepository();
				subList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, foundation.getId(), "Identity",
						flags, options, false);
				if (identityList != null) {
					// Foundation identities are appended after the repository's own, so a local
					// Person with the same name is found first.
					identityList.addAll(subList);
				} else {
					identityList = subList;
				}
			}
			return identityList;
		} catch (Exception e) {
			throw e;
		}
	}
	
	Identity determineProjectOwner(List extensionList) throws Exception {
		Identity ident = null;

		if (extensionList == null) {
			return ident;
		}

		if (extensionList.size() > 0) {
			Extension ext = (Extension) extensionList.get(0);
			ident = (Identity) ext.getOwningObject();
		}

		return ident;
	}
	
	List findProjectRepositoryExtensions(Repository repository) throws Exception {

		List extensionList = new Vector(0);
		String options = "<XMLSELECT search=\"@Name='ProjectRepository' AND @Value ='" + repository.getId() + "'\"/>";

		final int flags = 335544712;

		MdObjectStore store = ctx.getFactory().createObjectStore();
		// Search for the ProjectRepository Extension on the Foundation Repository
		Repository foundation = repositoryService.getFoundationRepository();
		extensionList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, foundation.getId(),
				"Extension", flags, options, false);

		if (extensionList == null || extensionList.size() == 0) {
			// This returns null, not an empty list, when nothing matches; determineProjectOwner
			// accepts null.
			return null;
		}

		if (extensionList.size() > 1) {
			// The list is sorted newest first (see extComparator), and determineProjectOwner takes
			// index 0, the newest.
			Collections.sort(extensionList, new extComparator());
		}

		return extensionList;
	}
	
	/**
	 * internal Comparator implementation to sort Extension arrayList by 
	 * metadataCreated values
	 */
	private class extComparator implements Comparator {

		public int compare(Object obj1, Object obj2) {

			try {
				Extension ext1 = (Extension) obj1;
				Extension ext2 = (Extension) obj2;
				String strDate1 = ext1.getMetadataCreated();
				String strDate2 = ext2.getMetadataCreated();

				if (strDate1.length() < 1 || strDate2.length() < 1) {
					return -1;
				}

				// MetadataCreated is parsed as a number, and comparing dDate2 with dDate1 sorts in
				// descending order. An empty value or a remote failure gives -1.
				Double dDate1 = new Double(strDate1);
				Double dDate2 = new Double(strDate2);
				return dDate2.compareTo(dDate1); // note reverse order

			} catch (RemoteException ex) {
			}

			return -1;
		}

	}
	
	boolean deleteProjectRepositoryExtensions(List extensionList) throws Exception {

		Extension ext = null;

		try {
			for (int index = 0; index < extensionList.size(); index++) {
				ext = (Extension) extensionList.get(index);

				try {
					StringHolder outXML = new StringHolder();
					String inXML = "";
					// Each Extension is deleted in its own request.
					inXML = "<Extension ID=\"" + ext.getFQID() + "\"></Extension>";
					ctx.getFactory().getConnection().getCMRHandle().DeleteMetadata(inXML, outXML, "SAS",
							0x10000000, "");
				} catch (Exception e) {
					// if we can't delete the first extension (index 0), then throw the exception
					if (index == 0) {
						throw e;
					} else {
						// carry on deleting the remaining extensions
						continue;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return true;

	}
	
    /**
     * Creates or updates the RepositoryDetails property, which stores the repository type
     * and name delimited by a colon.
     * 
     * @param repository Repository domain object.
     * @throws Exception
     */
    void loadRepositoryDetailsProperty(Repository repository) throws Exception {    
        MdObjectStore store = ctx.getFactory().createObjectStore();

        try {
            // Get the BIP Service object
            SoftwareComponent bipSC = getBIPTreeObject(store, repository.getId());

            String repType = "";
            // The type prefix comes from the runtime class of the repository.
            if ((repository instanceof FoundationRepository))
                repType = "Foundation";
            else if ((repository instanceof CustomRepository))
                repType = "Custom";
            else if ((repository instanceof ProjectRepository))
                repType = "Project";
            else
                repType = "Unknown";
            
                
            // Look for this property
            Property prop = getRepositoryDetailsProperty(store, repository);
            if (prop == null) {
                String propName = "RepositoryDetails";
                String propRole = "initialization";
                String propDesc = "The repository type and name information is " +
                    "stored here and delimited by a colon.";
                // Example: a custom repository named Sales gives "Custom:Sales".
                String defaultValue = repType + ":" + repository.getName();

                prop = (Property) ctx.getFactory().createComplexMetadataObject(
                    store,propName,"Property",repository.getShortId());
                
                prop.setPropertyName(propName);
                prop.setPropertyRole(propRole);
                prop.setDesc(propDesc);
                prop.setDefaultValue(defaultValue);
                prop.getAssociatedObjects().add(bipSC);

            } else {
                // Update the default value to reflect any changes to the
                // repository data (ie: repository name)
                String defaultValue = repType + ":" + repository.getName();
                prop.setDefaultValue(defaultValue);
            }
            prop.updateMetadataAll();
        } catch (Exception e) {
            // Failures are logged and flag the request context. The store is still disposed after
            // the try.
            logError(Message.format(RB.getResources(), "RepositoryHelper.CreateRepositoryDetails.Error.txt", e.getMessage()));
        }
        store.dispose();
    }
	
    private void logError(String message) {
    	// Besides logging, this marks the request context as failed. Methods that swallow an error
    	// still report it through the context.
    	logger.error(message);
    	this.ctx.setError(true);
    }
}
