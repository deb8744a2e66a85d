/*
 * Runs one-off upgrade steps against a metadata repository. Each package-level method performs one
 * step, with private helpers and the shared deleteObjects behind it. Most steps follow the same
 * pattern: open an MdObjectStore from the RequestContext factory, query objects with an XMLSelect
 * string plus an optional template, change or delete what was loaded, write the store back, and
 * dispose it in a finally block. Other steps send XML updates and batch deletes straight through
 * MdOMIUtil, or set permissions and template attributes through an ISecurityAdmin connection.
 * Failures are mostly logged and recorded with ctx.setError or ctx.setWarning, although several
 * RemoteException paths are rethrown as RuntimeException.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdResponsibilitiesUtil;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.metadata.util.ConfigurablePropertiesUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.ServiceDeploymentDeleter;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.secureddata.SecuredDataFolderUtil;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.util.Names;
import com.ralnoro.services.util.XMLUtil;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.text.Message;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Contains code for doing one off upgrades of the foundation repository or custom repositories.
 */
final class OneOffUpgradeHelper {
    private final Logger logger = LogManager.getLogger(OneOffUpgradeHelper.class);
    /**
     * Supplies the metadata factory and its connection, the requesting user, the server's type
     * descriptors, and the error and warning flags that the steps set when something fails instead
     * of throwing.
     */
    private RequestContext ctx;
    /**
     * Used only to look up the foundation repository, both in the analytics removal step and when
     * deleteObjects or updatePublicTypeAttributes receive a null repository.
     */
    private MetadataRepositoryService repositoryService;

    // Delete template used for table server LogicalServer objects, so that the associated
    // ServerComponent objects, their trees and the TS Administrators group are removed as well
    public static final String TABLE_SERVER_DELETE_TEMPLATE =
                     "<Template TemplateName=\"TSDeleteServer\" Type=\"TSServer\"><LogicalServer>" +
                    	     "<UsingComponents/><Properties/><Keywords/>" +
                    	     "<Extensions/><Notes/><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\" />" +
                    	     "</Documents><AccessControls><AccessControlTemplate TemplateExpand=\"connect\" />" +
                    	     "<AccessControlEntry /></AccessControls><ServiceTypes /></LogicalServer><ServerComponent>" +
                    	     "<PropertySets/><Properties/><Keywords/><Extensions/><Notes/><Documents><Document TemplateExpand=\"connect\" " +
                             "AutoMap=\"Y\" /></Documents><AccessControls><AccessControlTemplate TemplateExpand=\"connect\" />" +
                             "<AccessControlEntry /></AccessControls><InitProcesses><Transformation Match=\"@TransformRole=" +
                             "'Initialization'\" TemplateExpand=\"yes\" /></InitProcesses><ServiceTypes /><Groups><Group Match=\"@name='TS Administrators'\"" +
                             " TemplateExpand=\"yes\" /></Groups><SoftwareTrees>" +
                             "<Tree Match=\"@TreeType='TS Config'\" TemplateExpand=\"yes\" />" +
                             "<Tree Match=\"@TreeType='SSO Tree'\" TemplateExpand=\"yes\" /></SoftwareTrees><SourceConnections /><DataPackages/>" +
                             "<UsingComponents><ServerComponent TemplateExpand=\"connect\" AutoMap=\"Y\"" +
            			     " /><ServiceComponent TemplateExpand=\"yes\" /></UsingComponents></ServerComponent><ServiceComponent><AccessControls>" +
                		     "<AccessControlTemplate TemplateExpand=\"connect\" /><AccessControlEntry /></AccessControls>" +
                             "<PropertySets/><Properties/><ServiceTypes/><DataPackages/></ServiceComponent><Tree><SubTrees/><Members><Identity " +
                             "TemplateExpand=\"connect\" ConnectionAction=\"W\" /><Group TemplateExpand=\"yes\" /><Directory/><File/>" +
                             "<ConfiguredComponent/></Members><AccessControls><AccessControlTemplate TemplateExpand=\"connect\" /><AccessControlEntry /></AccessControls>" +
                             "</Tree><Group><Members><Identity TemplateExpand=\"connect\" AutoMap=\"Y\" ConnectionAction=\"W\" /><Login TemplateExpand=" +
                             "\"connect\" AutoMap=\"Y\" ConnectionAction=\"W\" /></Members></Group><Directory><AccessControls><AccessControlTemplate " +
                             "TemplateExpand=\"connect\" /><AccessControlEntry />" +
                             "</AccessControls><SubDirectories /></Directory><AccessControlEntry><AssociatedCondition /><Permissions><Permission " +
            			     "TemplateExpand=\"connect\" /></Permissions><Identities><Identity TemplateExpand=\"connect\" /></Identities></AccessControlEntry>" +
                            "<PropertySet><SetProperties/></PropertySet><Property><OwningType><PropertyType TemplateExpand=\"yes\" /></OwningType></Property>" +
                            "<PropertyType><StoredConfiguration /><Properties /></PropertyType><TCPIPConnection><Properties /></TCPIPConnection>" +
                            "<COMConnection><Properties/></COMConnection><SASClientConnection><Properties/></SASClientConnection></Template>";

    /**
     * Only keeps both references. No connection or store is opened here; each step opens and
     * disposes its own store when it runs.
     */
    OneOffUpgradeHelper(RequestContext ctx, MetadataRepositoryService repositoryService) {
        this.ctx = ctx;
        this.repositoryService = repositoryService;
    }

    /**
     * Moves the DATABASE property from the SASClientConnections of Netezza ServerComponents
     * to the NETEZZA SASLibrary objects attached to those connections.
     */
    void upgradeNetezzaServersAndLibraries( Repository repository) {
        // Look for ServerComponents with the Netezza ClassIdentifier
        String strSelect = "<XMLSelect search=\"*[@ClassIdentifier='Netezza']\"/>";
        // The template names the associations loaded with each match: a server's source
        // connections, each connection's properties and libraries, each library's properties and
        // each property's owning type. These are exactly what the loops below read and copy.
        String strTemplate =
                "<Templates>"
                + "<ServerComponent><SourceConnections/></ServerComponent>"
                + " <SASClientConnection><Properties/><Libraries/></SASClientConnection>"
                + "<SASLibrary><Properties/></SASLibrary>"
                + "<Property><OwningType/></Property>"
                + "</Templates>";
        // The select and the template are concatenated into one options string, which
        // getMetadataObjectsSubset receives together with the flag value.
        String strOptions = strSelect + strTemplate;
        int flags = 396;

        MdFactory factory = ctx.getFactory();
        MdObjectStore store = null;
        logger.info(RB.getStringResource("OneOffUpgradeHelper.UpdateNetezzaDefinitions.txt"));
        try {
            // The store collects every new property and every deletion, so the single
            // updatedMetadataAll at the end writes them together. If any call throws before it,
            // that write is skipped and the catch only logs and sets the error flag.
            store = factory.createObjectStore();
            List<ServerComponent> serverComponents =
            factory.getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "ServerComponent", flags, strOptions, false);

            for (ServerComponent netServer : serverComponents) { // for each Netezza server found in the repository
                // get the sourceconnections. Iterate over each one.
                List<CMetadata> connections = netServer.getSourceConnections();
                for (CMetadata connection : connections) {
                    // we only care about SASClientConnections
                    if (connection instanceof SASClientConnection) {
                        SASClientConnection scc = (SASClientConnection) connection;
                        // The properties are gathered first, so the same ones can be copied to
                        // every matching library on this connection before they are deleted from
                        // the connection.
                        List<Property> propsToMoveList = new ArrayList<Property>();
                        // gather up any properties on the sourceconnection that we need to move
                        for (Property prop : scc.getProperties()) {
                            // only the DATABASE property is moved
                            if (prop.getPropertyName().equalsIgnoreCase("DATABASE")) {
                                propsToMoveList.add(prop);
                            }
                        }
                        // if there are no props to move, go on with the next connection
                        if (propsToMoveList.size() == 0) {
                            continue;
                        }
                        // Tracks whether any library on the connection matched the engine test.
                        // The properties stay on the connection unless at least one library was a
                        // copy target, so a connection whose libraries all use other engines loses
                        // nothing.
                        boolean hasNetezzaLibrary = false;
                        // for each library on this SASClientConnection that has engine==NETEZZA
                        for ( SASLibrary library : scc.getLibraries() ) {
                            // is this really a NETEZZA library
                            if ( library.getEngine().equalsIgnoreCase("NETEZZA") ) { 
                                hasNetezzaLibrary = true;
                                // does this lib have any props already?
                                List<Property> existingLibraryProperties = library.getProperties();
                                for (Property movingProperty : propsToMoveList) {
                                    // does it have the one we want to add?
                                    boolean foundProp = false;
                                    // The duplicate check compares getName on both objects,
                                    // ignoring case, and does not compare PropertyName. For
                                    // example, a library property named 'database' blocks the copy
                                    // of a moving property named 'DATABASE'.
                                    for (Property existingProperty : existingLibraryProperties) {
                                        if (movingProperty.getName().equalsIgnoreCase(existingProperty.getName())) {
                                            foundProp = true;
                                            break;
                                        }
                                    }
                                    // if not found, then go ahead and add the property to this library
                                    if (!foundProp) {
                                        // A separate Property object is built in the same store
                                        // under the repository's short id, with the moving
                                        // property's Name. Its fields are copied one by one and
                                        // its owning type is linked, so the library keeps its own
                                        // copy once the original is deleted from the connection
                                        // below.
                                        Property newProp =
                                                (Property) factory.createComplexMetadataObject(store, movingProperty.getName(),
                                                                                               "Property",
                                                                                               repository.getShortId());
                                        newProp.setDefaultValue(movingProperty.getDefaultValue());
                                        newProp.setDelimiter(movingProperty.getDelimiter());
                                        newProp.setDesc(movingProperty.getDesc());
                                        newProp.setPropertyName(movingProperty.getPropertyName());
                                        newProp.setSQLType(movingProperty.getSQLType());
                                        newProp.getOwningTypes().add(movingProperty.getOwningType());
                                        library.getProperties().add(newProp);
                                    }
                                }
                            }
                        }
                        // keep the properties on the connection when no NETEZZA library is attached
                        if (!hasNetezzaLibrary) {
                            continue;
                        }
                        // let us delete the moved properties from the connection
                     for (Property property : propsToMoveList) {
                         // These deletions run only after every matching library on the connection
                         // has been handled. A library that already had the property keeps its own
                         // value, and the connection's copy is still deleted.
                         property.delete();
                     }
                    } //is a sasclientconnection
                } // for 1 sourceconnection
            } // for 1 netezza
            // write the updates back to the repository
            store.updatedMetadataAll();
        } catch (Exception e) {
            // Any exception, including one from the select or from updatedMetadataAll, ends up as
            // a log entry plus the context error flag; the method itself does not throw.
            logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.UpdateNetezzaDefinitions.Error.txt", e.getLocalizedMessage()));
            ctx.setError(true);
        } finally {
            try {
                if (store != null) {
                    // Disposal runs whether or not the upgrade succeeded. A RemoteException from
                    // it is ignored, so it cannot replace the outcome already recorded.
                    store.dispose();
                }
            } catch (RemoteException ignore) {
            }
        }
    }

    /**
     * Adds a "System" folder under the BIP tree of the foundation repository, or under the
     * repository folder of a custom repository, if it does not exist yet.
     */
    void createSystemFolderForCustomRepositories(Repository repository) {
        SoftwareComponent sc = null;
        Tree systemFolder = null;
        MdFactory factory = ctx.getFactory();
        MdObjectStore store = null;
        try {
            store = factory.createObjectStore();
            // Foundation repositories get the System folder directly under the BIP tree, and
            // custom repositories get it under their own repository folder. Any other kind of
            // repository falls through both branches unchanged.
            if (repository.isFoundation()) {
                // Find the BIP tree and create a public folder named "System" under it if it is missing.
                sc = getBIPTreeObject( store, repository );

                // A missing BIP tree is reported by throwing an MdException. The catch at the end
                // of the method turns it into a logged error that includes the repository name,
                // plus the context error flag.
                if (sc == null) {
                    throw new MdException(Message.format(RB.getResources(), "OneOffUpgradeHelper.NoRootFolder.fmt.txt", repository.getName()));
                } else {
                    // getTopLevelFolder needs the exact name 'System' and PublicType Folder. A
                    // System tree with another PublicType therefore does not count, and a new
                    // folder is created next to it.
                    systemFolder = getTopLevelFolder(sc, "System");
    
                    if (systemFolder == null) {
                        String reposID = repository.getShortId();
                        // The new Tree is created in the store under the repository's short id.
                        // The description comes from resources and passes through
                        // cleanStringForXML before it is set.
                        systemFolder =
                                (Tree) factory.createComplexMetadataObject(store, null, "System", "Tree", reposID);
                        systemFolder.setTreeType( "System" );
                        systemFolder.setPublicType( "Folder" );
                        systemFolder.setUsageVersion("1000000.0");
                        systemFolder.setDesc(
                                factory.getOMIUtil().cleanStringForXML(RB.getStringResource("RepositoryHelper.SystemFolder.Description.txt")));
                        // Linking the BIP component through getSoftwareComponents makes the new
                        // folder part of that component. updateMetadataAll on the folder then
                        // writes it to the repository.
                        systemFolder.getSoftwareComponents().add(sc);
                        systemFolder.updateMetadataAll();
                    }
                }
            } else {
                if (repository.isCustom()) {
                    // Skip doing this upgrade of the BILineage repository so that
                    // a System Folder is not automatically created when the BI 
                    // Lineage repository gets upgraded. 
                    final String BILINEAGE_REPOS_NAME = "BILineage";
                    // The skip needs both the name and the description to equal BILineage,
                    // ignoring case. A custom repository that matches only one of them still gets
                    // a System folder.
                    if (BILINEAGE_REPOS_NAME.equalsIgnoreCase(repository.getName()) &&
                            BILINEAGE_REPOS_NAME.equalsIgnoreCase(repository.getDescription()) )
                    	return;
                        // find the BIP tree so we can look up the repository folder under it
                        sc = getBIPTreeObject(store, repository);
                        if ( sc == null ) {
                        	throw new MdException(Message.format(RB.getResources(), "OneOffUpgradeHelper.NoRootFolder.fmt.txt", repository.getName()));
                        } else {
                        	// Find the repository folder by name and create a System
                        	// public folder under it.
                        	String reposFolderName = Names.mapNameToOMRObjectName(repository.getName());
                        	
                        	Tree reposFolder = getTopLevelFolder(sc, reposFolderName);
                        	if ( reposFolder == null ) {
                        		throw new MdException(Message.format(RB.getResources(), "OneOffUpgradeHelper.NoRootFolder.fmt.txt", repository.getName()));
                        	} else {
                            	// look for an existing System folder under the repository folder
                        		List folderList = reposFolder.getSubTrees();
                        		// Every subtree is checked, and the last one named exactly
                        		// 'System' with PublicType Folder is kept. Any such match means no
                        		// new folder is created.
                        		Iterator iter = folderList.iterator();
                        		while (iter.hasNext()) {
                        			Tree tree = (Tree) iter.next();
                        			if("System".equals(tree.getName())
                        			        && "Folder".equals(tree.getPublicType())) {
                        				systemFolder = tree;
                        			}
                        		}
                        		if (systemFolder == null) {
                        			String reposID = repository.getShortId();
                        			// The new folder gets the same attributes as in the foundation
                        			// case. It is attached through getParentTrees to the
                        			// repository folder, so it becomes a subfolder of that folder
                        			// rather than a top-level folder.
                        			systemFolder =
                        					(Tree) factory.createComplexMetadataObject(store, null, "System", "Tree", reposID);
                        			systemFolder.setTreeType( "System" );
                        			systemFolder.setPublicType( "Folder" );
                        			systemFolder.setUsageVersion( "1000000.0" );
                                    systemFolder.setDesc(
                                            factory.getOMIUtil().cleanStringForXML(RB.getStringResource("RepositoryHelper.SystemFolder.Description.txt")));
                                    systemFolder.getParentTrees().add(reposFolder);
                                    systemFolder.updateMetadataAll();
                        		}
                        	}
                        }
                }
            }
        } catch (Exception e) {
            logger.error(Message.format(RB.getResources(),
                                        "OneOffUpgradeHelper.CreateSystemFolder.Error.txt",
                                        repository.getName(), e.getLocalizedMessage()));
            ctx.setError(true);
        } finally {
            try {
                if (store != null) {
                    store.dispose();
                }
            } catch (RemoteException ignore) {}
       }
    }

    /**
     * Find and return the Business Intelligence Tools public "Folder" (BIP tree) of a repository.
     * 
     * @param store The object store to use when querying for the BIP tree 
     * @return The BIP tree
     * @throws Exception
     */
    SoftwareComponent getBIPTreeObject(MdObjectStore store, Repository repository) throws Exception {
    	// The select matches SoftwareComponents by a fixed ClassIdentifier and carries no
    	// template. The flag value is passed to the subset query unchanged.
    	String strOptions =
    			"<XMLSELECT search=\"@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06'\"/>";
        int flags = 268435840;
        
        List<SoftwareComponent> components = ctx.getFactory().getOMIUtil().
                getMetadataObjectsSubset(store, repository.getId(), "SoftwareComponent", flags, strOptions, false);
        
        // When several components match, only the first in the returned order is used. A null or
        // empty result yields null, which both callers in this class turn into an MdException.
        if ( components != null && components.size() > 0 ) {
        	return components.get(0);
        }
		return null;
    }
    
    /**
     * Scans the component's software trees in list order and returns the first whose name equals
     * folderName exactly, case-sensitive, and whose PublicType is Folder. Returns null when none
     * matches. Nested folders are not searched.
     */
    private Tree getTopLevelFolder (SoftwareComponent rootFolder, String folderName) throws MdException, RemoteException{
        List folders = rootFolder.getSoftwareTrees();
        Iterator iter = folders.iterator();
        while (iter.hasNext()) {
            Tree tree = (Tree) iter.next();
            if (folderName.equals(tree.getName()) && "Folder".equals(tree.getPublicType())) {
                return tree;
            }
        }
        return null;
    }

    
    /**
     * Updates the content mapping documents of the BIP tree and its top level folders.
     * For each folder one content mapping document is kept and normalized; the extra
     * ones are deleted.
     */
    void upgradeContentMappingDocuments(Repository repository) {
        MdObjectStore store = null;
        logger.info(RB.getStringResource("OneOffUpgradeHelper.UpgradeContentMappingDocuments.txt"));

        try {
            store = ctx.getFactory().createObjectStore();
            // The template loads the BIP component's top-level trees and documents, plus each
            // tree's documents, which is everything updateContentMappingDocument reads. Documents
            // of deeper folders are neither loaded nor changed.
            String strOptions =
                    "<XMLSelect search=\"*[@ClassIdentifier = 'E5F27790-2149-11D6-8828-AA0004006D06']\"/>"
                    + "<Templates>"
                    + "<SoftwareComponent Name=\"\"><SoftwareTrees/><Documents/></SoftwareComponent>"
                    + "<Tree><Documents/></Tree>"
                    + "</Templates>";
            int flags = 396;

            List<SoftwareComponent> comps = ctx.getFactory().getOMIUtil().
                    getMetadataObjectsSubset(store, repository.getId(), "SoftwareComponent", flags, strOptions, false);
            // The upgrade runs only when exactly one BIP component matches. With none or several
            // matches nothing is changed and no error is set.
            if (comps.size() == 1) {
                SoftwareComponent sc = comps.get(0);
                // Update the root
                updateContentMappingDocument(sc);
                // Update the documents on each of the top level folders
                for (Tree tree : sc.getSoftwareTrees()) {
                    updateContentMappingDocument(tree);
                }
                // A single write covers every rename, attribute change and deletion made on the
                // root and its folders. If an exception occurs before it, this method writes none
                // of those changes.
                store.updatedMetadataAll();
            }
        } catch (Exception e) {
            logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.UpgradeContentMappingDocuments.Error.txt", e.getLocalizedMessage()));
            ctx.setError(true);
        } finally {
            try {
                if (store != null) {
                    store.dispose();
                }
            } catch (RemoteException ignore) {
            }
        }
        return;
    }

    /**
     * Picks one content mapping document for a folder and normalizes it. Name, PublicType,
     * UsageVersion, TextRole and URIType are set only where they differ, and the document's tree
     * associations are cleared. The changes stay in the caller's store until the caller writes it.
     */
    private void updateContentMappingDocument(Root folder) throws RemoteException, MdException {
        Document rrcmRole = null; // find the "ReportRepositoryContentMapping" text role
        Document rrcmName = null; // find the "Report Repository Content Mapping" name
        Document fldrName = null; // find a document with the same name as the folder

        // Each document lands in at most one slot, tested in this order: TextRole, then the fixed
        // name, then the folder's name. The folder-name slot applies only to Tree folders. If two
        // documents fit the same slot, the later one replaces the earlier in that slot.
        for (Document doc : folder.getDocuments()) {
            if ("ReportRepositoryContentMapping".equals(doc.getTextRole())) {
                rrcmRole = doc;
            } else if ("Report Repository Content Mapping".equals(doc.getName())) {
                rrcmName = doc;
            } else if (folder instanceof Tree && folder.getName().equals(doc.getName())) {
                fldrName = doc;
            }
        }

        // A TextRole match wins and both other candidates are deleted. Failing that, a folder-name
        // match wins and the fixed-name document is deleted; failing both, the fixed-name document
        // is kept. For example, folder 'Reports' holding documents 'Reports' and 'Report
        // Repository Content Mapping', neither with the role, keeps 'Reports' and deletes the
        // other.
        Document rrcmDocument = null;
        // if any documents were found, keep one delete any others.
        if (rrcmRole != null ) {
            rrcmDocument = rrcmRole;
            if (rrcmName != null) {
                deleteExtraContentMappingDocument(rrcmName);
            }
            if (fldrName != null) {
                deleteExtraContentMappingDocument(fldrName);
            }
        } else if (fldrName != null) {
            rrcmDocument = fldrName;
            if (rrcmName != null) {
                deleteExtraContentMappingDocument(rrcmName);
            }
        } else if (rrcmName != null) {
            rrcmDocument = rrcmName;
        }
        // if no document found, nothing else to update
        if (rrcmDocument == null) {
            return;
        }
        // Update the name
        if (folder instanceof SoftwareComponent) {
            if (!"Report Repository Content Mapping".equals(rrcmDocument.getName()) ) {
                rrcmDocument.setName("Report Repository Content Mapping");
            }
        } else if (!folder.getName().equals(rrcmDocument.getName())) {
            rrcmDocument.setName(folder.getName());
        }
        // Update the Public Type and version to empty string and zero
        if (!rrcmDocument.getPublicType().equals("")) {
            rrcmDocument.setPublicType("");
        }
        if (rrcmDocument.getUsageVersion() != 0.0) {
            rrcmDocument.setUsageVersion(0.0);
        }
        // Update the textrole
        if ( ! "ReportRepositoryContentMapping".equals(rrcmDocument.getTextRole()) ) {
            rrcmDocument.setTextRole( "ReportRepositoryContentMapping" );
        }
        // Update the uri type if needed: http(s) URIs are DAV, all others are File
        String uriField = rrcmDocument.getURI();
        if (uriField.startsWith("http:") || uriField.startsWith("https:")) {
            if (!"DAV".equals(rrcmDocument.getURIType())) {
                rrcmDocument.setURIType("DAV");
            }
        } else {
            if (!"File".equals(rrcmDocument.getURIType())) {
                rrcmDocument.setURIType("File");
            }
        }
        // Remove any trees that may be attached to the document
        rrcmDocument.getTrees().clear();
        return;
    }

    /**
     * Logs the document's Id as a warning and sets the context warning flag before deleting it, so
     * the run reports the removal without counting it as an error. The deletion is written by the
     * caller's updatedMetadataAll.
     */
    private void deleteExtraContentMappingDocument(Document doc) throws RemoteException {
        logger.warn(Message.format(RB.getResources(),
                                   "OneOffUpgradeHelper.DeleteExtraContentMappingDocument.txt", doc.getId()));
        ctx.setWarning(true);
        doc.delete();
    }

    /**
     * Performs upgrade tasks for a repository to remove framework-specific objects.
     *
     * Deletes LogicalServer objects with PublicType LogicalServer.Framework and the
     * TypeDefinition objects for LogicalServer.Framework and Server.Framework.
     */
    void removeFrameworkDataServerMetadata() {
        // count sums the objects found by both deletes. Each deleteObjects call with a null
        // repository searches the foundation repository, and a call that fails with an MdException
        // adds 0.
        int count = 0;
        logger.info(RB.getStringResource("OneOffUpgradeHelper.RemoveFrameworkDataServerMetadata.txt"));

        // LogicalServers with PublicType=LogicalServer.Framework    
        
        count += deleteObjects(null, "LogicalServer",   
                               "*[@PublicType='LogicalServer.Framework']");

        // Remove the LogicalServer.Framework and Server.Framework TypeDefinitions.
        count += deleteObjects( null, "TypeDefinition", 
                                "*[@TypeName='LogicalServer.Framework' OR @TypeName='Server.Framework']" );

        // The total is logged only when something was found; the per-type counts are logged inside
        // deleteObjects.
        if (count > 0) {
            logger.info(Message.format(RB.getResources(), "OneOffUpgradeHelper.RemoveFrameworkDataServerMetadata.Total.fmt.txt", Integer.valueOf(count)));
        }
    }

    /**
     * Performs upgrade tasks for a repository to remove table server related objects. 
     */
    void removeTableServerMetadata() {
        // LogicalServers with PublicType=LogicalServer.TableServer are deleted using the
        // TSDeleteServer template so that the associated ServerComponent objects go as well

        int count = 0;

        logger.info(RB.getStringResource("OneOffUpgradeHelper.RemoveTableServerMetadata.txt"));

        // Only this call passes a delete template, so these LogicalServers are deleted one at a
        // time through deletePublicObject. Every later call deletes its matches in a single batch
        // request.
        count += deleteObjects(null,
                               "LogicalServer",
                               "*[@PublicType ='LogicalServer.TableServer']", TABLE_SERVER_DELETE_TEMPLATE );
        // Delete DataSourceName objects
        count +=
                deleteObjects(null, "DataSourceName",
                              "*[@PublicType ='DataSourceName']");
        // Delete TS Source Trees
        count +=
                deleteObjects(null, "Tree", "*[@PublicType='TSSourceTree']");
        // Delete TSNamespaces
        count +=
                deleteObjects(null, "TSNamespace", "*[@PublicType='TSNameSpace']");
        // Delete TSNameObjects
        count +=
                deleteObjects(null, "TSNameObject", "*[@PublicType='TSName']");
        // Delete TABLE SERVER TREES
        count +=
                deleteObjects(null, "Tree", "*[@TreeType='TS Config' OR @TreeType='SSO Tree']");
        // Delete the table server ACTs
        count +=
                deleteObjects(null, "AccessControlTemplate", 
                		          "*[@Name='TS Data Source Administrator ACT' OR @Name='TableServerACT']");
        // Delete the table server related group TS Administrators
        count +=
                deleteObjects(null, "IdentityGroup",
                              "*[@Name ='TS Administrators']");
        
        // Delete TS TypeDefinition objects
        count +=
                deleteObjects(null, "TypeDefinition", 
                              "*[@TypeName ='LogicalServer.TableServer']");
        // Each TypeDefinition name gets its own call, so each is counted and logged separately. An
        // MdException in one call returns 0 and the remaining calls still run, whereas a
        // RemoteException becomes a RuntimeException and ends the whole step.
        count +=
                deleteObjects(null, "TypeDefinition", 
                              "*[@TypeName ='DataSourceName']");
        count +=
                deleteObjects(null, "TypeDefinition", 
                              "*[@TypeName ='TSName']");
        count +=
                deleteObjects(null, "TypeDefinition", 
                              "*[@TypeName ='TSSourceTree']");
        count +=
                deleteObjects(null, "TypeDefinition", 
                              "*[@TypeName ='TSNamespace']");
        // Nothing is logged here when all searches found no objects.
        if (count > 0) {
            logger.info(Message.format(RB.getResources(),
                                       "OneOffUpgradeHelper.RemoveTableServerMetadata.Total.txt", 
                                       Integer.toString(count)));
        }
    }

    /**
     * Performs upgrade tasks for a repository to remove SAS Analytics Platform metadata.
     *
     * Deletes the apcore Application components, their service deployments and their
     * empty "SAS Analytics Platform" trees.
     */
    void removeAnalyticsPlatformMetadata() {
        int flags = 10632;

        // This step takes no repository argument and works only on the foundation repository.
        String reposId = repositoryService.getFoundationRepository().getId();
        MdFactory factory = ctx.getFactory();
        MdObjectStore store = null;
        logger.info(RB.getStringResource("OneOffUpgradeHelper.RemoveAnalyticsPlatformMetadata.txt"));

        try {
            store = factory.createObjectStore();

            String strSelect = "<XMLSELECT search=\"*[@PublicType ='Application' AND @ClassIdentifier='apcore']\"/>";
            // Include Notes and Trees to ensure they are deleted with the module
            String strTemplate =
                    "<Templates>"
                    + "<SoftwareComponent><Notes/><Trees/></SoftwareComponent>"
                    + "</Templates>";
            String strOptions = strSelect + strTemplate;
            String metadataType = "SoftwareComponent";

            List<SoftwareComponent> components =
                factory.getOMIUtil().getMetadataObjectsSubset(store,
                                                              reposId,
                                                              metadataType,
                                                              flags,
                                                              strOptions, false);
            for (SoftwareComponent component : components) {
                // Clear out deployment first by Name
                String SASFSscName =
                    getSASFoundationServicesDeploymentSoftwareComponentName(component);
                // A component without the server.apcore.services.deployment.name property skips
                // the deployment cleanup but is still deleted below.
                if (SASFSscName != null) {

                    // Deletes the service deployments with that Name
                    strOptions =
                            "<XMLSELECT search=\"*[@Name ='" + SASFSscName + "']\"/>";
                    metadataType = "SoftwareComponent";

                    // The second query searches SoftwareComponents in the same store whose Name
                    // equals the deployment name, and each match is deleted through
                    // ServiceDeploymentDeleter.
                    List<SoftwareComponent> serviceDeployments =
                        factory.getOMIUtil().getMetadataObjectsSubset(store,
                                                                      reposId,
                                                                      metadataType,
                                                                      flags,
                                                                      strOptions, false);
                    for (SoftwareComponent serviceDeployment : serviceDeployments) {
                        ServiceDeploymentDeleter sdd = new ServiceDeploymentDeleter(serviceDeployment);
                        sdd.delete();
                    }
                }
                // The tree list is read before the component is deleted. Afterwards only the empty
                // trees carrying the analytics tree name are removed.
                List<Tree> componentTrees = component.getTrees();
                // Delete the public Application
                component.delete();
                // Delete the empty SAS Analytics Platform trees associated with the deleted application
                for (Tree tree : componentTrees) {
                    // An MdException from one tree is ignored, so the other trees and the store
                    // write still go ahead. Other exceptions reach the outer catch.
                    try {
                        deleteAnalyticsTrees(tree);
                    } catch (MdException ignore) {
                    }
                }
                // The store is written once per component, so the writes for components handled
                // before a failure have already been made when the outer catch ends the loop.
                store.updatedMetadataAll();

            }
        } catch (Exception e) {
            // The error log here carries no exception text; only the error flag records the
            // failure.
            logger.error(RB.getStringResource("OneOffUpgradeHelper.RemoveAnalyticsPlatformMetadata.Error.txt"));
            ctx.setError(true);
        } finally {
            try {
                if (store != null) {
                    store.dispose();
                }
            } catch (RemoteException ignore) {     }
        }
    }

    /**
     * Deletes the Event Subscribers folder under System/Publishing/Subscribers
     * if it has no members and no subfolders.
     */
    void removeEventSubscribersTree(Repository repository) {
        MdObjectStore store=null;
        Tree eventSubsFolder = null;
        logger.info(RB.getStringResource("OneOffUpgradeHelper.RemoveEventSubscribersTree.txt"));
        try {
            store = ctx.getFactory().createObjectStore();
            // Only the first matching folder is considered.
            String strOptions = "<XMLSELECT search=\"*[@Name='Event Subscribers'][ParentTree/*" +
            		"[@Name='Subscribers']/ParentTree/*[@Name='Publishing']/ParentTree/*[@Name='System']/SoftwareComponents/*" +
            		"[@ClassIdentifier = 'E5F27790-2149-11D6-8828-AA0004006D06']]\" />"; 
            int flags = 2432;
        	// The XPath requires the folder's parents to run Subscribers, Publishing, System, with
        	// System attached to the BIP component. A folder named Event Subscribers anywhere else
        	// does not match.
        	List<Tree> trees = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "Tree",flags, strOptions,false);
        	
        	if (trees != null && trees.size() > 0) {
        		eventSubsFolder = trees.get(0);
                // The folder is removed only when it has no members and no subfolders. Otherwise
                // it is left in place and nothing is logged.
                if (eventSubsFolder != null && eventSubsFolder.getMembers().size()==0 &&
                    eventSubsFolder.getSubTrees().size()==0) {
                    eventSubsFolder.delete(); // delete and write the folder back to the repository
                    eventSubsFolder.updateMetadataAll();
                }
        	}
        } catch (java.rmi.RemoteException e) {
            // Failures go to standard error through printStackTrace rather than to the logger, and
            // are then recorded through the context error flag.
            e.printStackTrace();
            ctx.setError(true);
        } catch (com.ralnoro.metadata.remote.MdException e) {
            e.printStackTrace();
            ctx.setError(true);
        } finally {
            try {
                if (store != null) {
                    store.dispose();
                }
            } catch (RemoteException ignore) {
            }
        }
    }


    /**
     * Return the value of <b>server.apcore.services.deployment.name</b> 
     * for supplied SoftwareComponent.
     * If no value exists, then null is returned.
     * @return String
     */
    private String getSASFoundationServicesDeploymentSoftwareComponentName(SoftwareComponent scomp)
            throws RemoteException, MdException {
        // ConfigurablePropertiesUtil fills the map from the component's properties. A missing key
        // makes get return null, which the caller treats as having no deployment to delete.
        Map<String, String>publicProperties = new HashMap<String, String>();
        ConfigurablePropertiesUtil.getObjectProperties(scomp, publicProperties, null);
        return publicProperties.get("server.apcore.services.deployment.name");
    }

    /**
     * Deletes the tree only if its name equals the analytics tree name, ignoring case, and it has
     * no members and no subtrees; any other tree is left alone. The deletion is written when the
     * caller runs updatedMetadataAll.
     */
    private void deleteAnalyticsTrees(Tree tree) throws RemoteException, MdException {
        final String ANALYTICS_PARENT_TREE = "SAS Analytics Platform";
        if (ANALYTICS_PARENT_TREE.equalsIgnoreCase(tree.getName())) {
            if (tree.getMembers().isEmpty() && tree.getSubTrees().isEmpty()) {
                tree.delete();
            }
            return;
        }
    }

    /**
     * Add the PublicType attribute and UsageVersion attribute for metadata objects.
     *
     */
    void updatePublicTypeInformation(Repository repository) {
        logger.info(Message.format(RB.getResources(), "OneOffUpgradeHelper.AddTypeVersion.txt",
                                   "UsageVersion", "PublicType"));
        InputStream is = null;
        org.w3c.dom.Document doc = null;
        try {
            is =
 OneOffUpgradeHelper.class.getResourceAsStream("/com/ralnoro/svcs/metadata/mgmt/impl/repository/data/PublicObjectRules.xml");
            // The rules file is a classpath resource. If it is missing, the IllegalStateException
            // is caught below like a parse failure: the error flag is set, doc stays null and no
            // rule is applied.
            if (is == null)
                throw new IllegalStateException(
                        "InputStream for PublicObjectRules file is null");
            doc =
 XMLUtil.convertInputSourceToDocument(new InputSource(is));
        } catch (Exception e) {
            ctx.setError(true);
            logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.ParseRulesDefinitionError.fmt.txt",
                                        e.getLocalizedMessage()));
        } finally {
            // The stream is closed after parsing whether or not parsing succeeded, and an
            // IOException on close is ignored.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignore) {}
        }
        if (doc != null) {
            // Rules are the children of the document's first node whose name equals Rule, ignoring
            // case; other children, such as whitespace text nodes, are skipped. Each rule supplies
            // PublicType, MetadataType, UsageVersion and Match attributes.
            Node firstNode = doc.getFirstChild();
            if (firstNode != null) {
                NodeList rulesList = firstNode.getChildNodes();
                int length = rulesList.getLength();
                for (int index = 0; index < length; index++) {
                    Node childNode = rulesList.item(index);
                    if ("Rule".equalsIgnoreCase(childNode.getNodeName())) {
                        NamedNodeMap attrs = childNode.getAttributes();
                        String publicType =
                            attrs.getNamedItem("PublicType").getNodeValue();
                        String metadataType =
                            attrs.getNamedItem("MetadataType").getNodeValue();
                        String usageVersion =
                            attrs.getNamedItem("UsageVersion").getNodeValue();
                        String matchCriteria =
                            attrs.getNamedItem("Match").getNodeValue();
                        // Rules are applied one after another in file order. A RemoteException in
                        // one rule propagates as a RuntimeException and stops the remaining rules,
                        // while other failures only set the error flag and the next rule still
                        // runs.
                        updatePublicTypeAttributes(repository, publicType, metadataType,
                                                   matchCriteria, usageVersion);
                    }
                }
            }
        }
    }

    private void updatePublicTypeAttributes(Repository repository, String publicType,
                                            String metadataType, String match,
                                            String usageVersion) {

        // match is XML-escaped so that the quotes inside the XPath survive inside search="...".
        // For example, @Name='A' becomes @Name=&apos;A&apos;.
        final String SELECT =
            "<XMLSELECT search=\"" + StringEscapeUtils.escapeXml(match) + "\"/>";
        // The flag value is used as given. A null repository adds the 0x2000 bit and switches the
        // query to the foundation repository.
        int FLAGS = 384;

        if (repository == null) {
            FLAGS |= 0x2000;
            repository = repositoryService.getFoundationRepository();
        }

        try {
            MdOMIUtil omiUtil = ctx.getFactory().getOMIUtil();
            // getFastMetadataObjects returns objects read through getAttribute, so no store is
            // opened. The updates go to the server as raw XML through omiUtil.
            List<FastMetadata> objects =
                omiUtil.getFastMetadataObjects(metadataType, repository.getId(), SELECT, FLAGS);

            StringBuffer updateXmlBuffer = new StringBuffer(1000);
            for (FastMetadata object : objects) {
                // Each object adds one element, for example <Tree Id='X' PublicType='Folder'
                // UsageVersion='V' />. When usageVersion is null, the final "' />" closes
                // PublicType instead, giving <Tree Id='X' PublicType='Folder' />.
                updateXmlBuffer.append("<");
                updateXmlBuffer.append(object.getAttribute("MetadataObjectType"));
                updateXmlBuffer.append(" ");
                updateXmlBuffer.append("Id");
                updateXmlBuffer.append("='");
                updateXmlBuffer.append(object.getAttribute("Id"));
                updateXmlBuffer.append("' ");
                updateXmlBuffer.append("PublicType");
                updateXmlBuffer.append("='");
                updateXmlBuffer.append(publicType);
                if (usageVersion != null) {
                    updateXmlBuffer.append("' ");
                    updateXmlBuffer.append("UsageVersion");
                    updateXmlBuffer.append("='");
                    updateXmlBuffer.append(usageVersion);
                }
                updateXmlBuffer.append("' />");

                // incrementally update the metadata as the batch gets large.
                if (updateXmlBuffer.length() > 50000) {
                    // call update
                    omiUtil.updateMetadata(updateXmlBuffer.toString());
                    // The buffer is flushed as soon as it passes 50000 characters. Each request
                    // therefore holds whole elements, and a request can exceed the limit by the
                    // length of the last element appended.
                    updateXmlBuffer.setLength(0);
                }
            }
            // if there is anything left in the buffer, then call update
            if (updateXmlBuffer.length() > 0) {
                omiUtil.updateMetadata(updateXmlBuffer.toString());
            }
            // The logged count is the number of matched objects. The label is the type
            // descriptor's type for publicType when the server has one, and publicType itself
            // otherwise.
            if (!objects.isEmpty()) {
                TypeDescriptorInterface tdi =
                    ctx.getServer().getTypeDescriptor(publicType);
                String label = (tdi == null) ? publicType : tdi.getType();
                logger.info(Message.format(RB.getResources(), "OneOffUpgradeHelper.ObjectCount.fmt.txt",
                                           new Integer(objects.size()), label));
            }
        } catch (RemoteException e) {
            logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.ApplyingPublicObjectTypeUsageRules.Error.txt",
                                        publicType, e.getLocalizedMessage()));
            // This is the only case rethrown from this method, and updatePublicTypeInformation
            // does not catch it.
            throw new RuntimeException(e);
        } catch (Exception e2) {
            logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.ApplyingPublicObjectTypeUsageRules.Error.txt",
                                        publicType, e2.getLocalizedMessage()));
            ctx.setError(true);
        }
    }

    /**
     * Adds the secured libraries folder to the foundation and custom repositories.
     *
     */
    void createPublicObjects(Repository repository) {
        // Only foundation and custom repositories are handled. The BILineage skip applies to
        // custom repositories only and needs both the name and the description to match, ignoring
        // case.
        if (repository.isFoundation() || repository.isCustom()) {
        	// Skip doing this upgrade of the BILineage repository so that
        	// a Secured Libraries Folder is not automatically created when the BI 
        	// Lineage repository gets upgraded. 
        	final String BILINEAGE_REPOS_NAME = "BILineage";
        	if (repository.isCustom() && 
        			BILINEAGE_REPOS_NAME.equalsIgnoreCase(repository.getName()) && 
        			BILINEAGE_REPOS_NAME.equalsIgnoreCase(repository.getDescription()) )
        		return;
        			
            logger.info(RB.getStringResource("OneOffUpgradeHelper.CreatingPublicObjects.txt"));
            
            UserContextInterface userContext = ctx.getUser();
            
            try {
				// The information service is found by interface through the discovery service's
				// default instance. If that service, the user context or the authenticating server
				// is missing, the method creates nothing and sets no error.
				InformationServiceInterface infoService = (InformationServiceInterface)
				    DiscoveryService.defaultInstance().findService(
				             new ServiceTemplate(new Class[] {InformationServiceInterface.class}, null));
				if (userContext != null && infoService != null) {
				    ServerInterface server = userContext.getAuthServer();
				    if (server != null) {
				        // The repository is looked up by name on the user's authenticating server.
				        // The secured libraries folder is made only when that lookup yields an
				        // OMIRepositoryInterface.
				        RepositoryInterface ri = server.getRepository(repository.getName());
				        if ( ri instanceof OMIRepositoryInterface ) {
				        	// Add the secured libraries folder using OMI
				        	SecuredDataFolderUtil.makeSecuredLibrariesFolder(infoService, (OMIRepositoryInterface)ri);
                        }
				    }
				}
			} catch (ServiceException e) {
				// A ServiceException sets the error flag, whereas a RemoteException is logged and
				// rethrown as a RuntimeException without setting it.
				ctx.setError(true);
				logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.AddSecuredLibrariesFolder.Error.fmt.txt",
				                                    e.getLocalizedMessage()));
			} catch (RemoteException e) {
				logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.AddSecuredLibrariesFolder.Error.fmt.txt",
                        e.getLocalizedMessage()));
				throw new RuntimeException(e);
			}
        }
    }

    /**
     * Turns owner ResponsibleParty objects named Author into created-by values. Each PrimaryType
     * object an author is attached to gets the author's first person as its creator when none is
     * recorded, and is then detached from the author. Objects are saved in batches.
     */
    void convertAuthorResponsibilities(Repository repository) {
        logger.info(RB.getStringResource("OneOffUpgradeHelper.ConvertAuthorInformation.txt"));
        MdObjectStore store = null;
        
        try {
            MdFactory factory = ctx.getFactory();
            store = factory.createObjectStore(null, "UpgradeStore:convertAuthors");

            int flags = 404;

            String search = "<XMLSelect search=\"*[@Name='Author' and @Role='owner']\"/>";
            // The template loads each author's persons and objects, but only Name and PublicType
            // of the objects. Each PrimaryType object is fetched again with getMetadataAllDepths
            // below before it is changed.
            String template =
                "<Templates>"
                    + "<ResponsibleParty Name=\"\" Role=\"\"><Persons/><Objects/></ResponsibleParty>"
                    + "<Person Name=\"\"/>"
                    + "<PrimaryType Name=\"\" PublicType=\"\"/>"
                    + "</Templates>";

            List<ResponsibleParty> authors =
                factory.getOMIUtil().getMetadataObjectsSubset(store,
                                                              repository.getId(),
                                                              "ResponsibleParty",
                                                              flags,
                                                              search + template);
            if (authors != null && !authors.isEmpty()) {
                List<String> attributes = Arrays.asList("Name", "PublicType");
                List<String> associations = Arrays.asList("ResponsibleParties");
                int objectFlags = 260;
                String objectTemplate =
                    "<Templates>"
                        + "<ResponsibleParty Name=\"\" Role=\"\"><Persons/></ResponsibleParty>"
                        + "<Person Name=\"\"/></Templates>";

                for (ResponsibleParty author : authors) {
                    List<Identity> identities = author.getPersons();
                    // Authors without a person or without objects are skipped and remain
                    // unchanged.
                    if (identities.isEmpty()) {
                        continue;
                    }

                    List<Root> objects = author.getObjects();
                    if (objects.isEmpty()) {
                        continue;
                    }

                    // When an author lists several persons, only the first identity's name is
                    // used.
                    Identity identity = identities.get(0);
                    String identityName = identity.getName();

                    int count = 0;
                    // The loop runs over an array copy of the objects, so detaching this author
                    // from objects during the loop does not change what is being iterated.
                    Root[] objectArray = objects.toArray(new Root[objects.size()]);
                    for (Root object : objectArray) {
                        // Objects that are not PrimaryType are skipped and stay associated with
                        // the author.
                        if (object instanceof PrimaryType) {
                            // The object is reloaded with the attributes Name and PublicType and
                            // the ResponsibleParties association, shaped by objectTemplate. The
                            // created-by check and the removal of the author act on that reloaded
                            // object.
                            PrimaryType metadataAllDepths = (PrimaryType)
                                factory.getOMIUtil().getMetadataAllDepths(object, attributes,
                                                                          associations,
                                                                          objectTemplate,
                                                                          objectFlags);
                            String createdBy =
                                MdResponsibilitiesUtil.getCreatedByValue(metadataAllDepths);
                            // An existing non-empty created-by value is kept; only a null or empty
                            // one is replaced with the author's name.
                            if (createdBy == null || createdBy.isEmpty()) {
                                MdResponsibilitiesUtil.setCreatedByValue((CMetadata) metadataAllDepths, identityName);
                            }
                            ((Root) metadataAllDepths).getResponsibleParties().remove(author);

                            // Writes the store after every 20 converted objects. With 45 objects
                            // it writes after the 20th and the 40th, and the check after the loop
                            // writes the remaining 5. The count restarts for each author.
                            if (++count >= 20) {
                                store.updatedMetadataAll();
                                count = 0;
                            }
                        }
                    }

                    if (count > 0) {
                        store.updatedMetadataAll();
                    }
                }
            }
        } catch (Exception e) {
            logger.error(Message.format(RB.getResources(),
                                        "OneOffUpgradeHelper.ConvertAuthorInformation.Error.fmt.txt",
                                        e.getLocalizedMessage()));
            ctx.setError(true);
        } finally {
            try {
                if (store != null) {
                    store.dispose();
                }
            } catch (RemoteException ignore) {
            }
        }
    }

    /**
     * With a null template, every match goes through the single batch delete.
     */
    int deleteObjects(Repository repository, String metadataType, String match) {
        return deleteObjects(repository, metadataType, match, null);
    }

    /**
     * Finds objects of metadataType that match the XPath match, deletes them and returns how many
     * were found. With a non-empty deleteTemplate each object is deleted separately as a public
     * object through that template; otherwise all are deleted in one request. An MdException is
     * logged and returns 0, and a RemoteException is rethrown as a RuntimeException.
     */
    int deleteObjects(Repository repository, String metadataType, String match, String deleteTemplate) {

        // The same XML escaping as in updatePublicTypeAttributes keeps the quotes of the XPath
        // valid inside the search attribute.
        final String SELECT =
            "<XMLSELECT search=\"" + StringEscapeUtils.escapeXml(match) + "\"/>";
        int FLAGS = 384;

        if (repository == null) {
            FLAGS |= 0x2000;
            repository = repositoryService.getFoundationRepository();
        }

        try {
            MdOMIUtil omiUtil = ctx.getFactory().getOMIUtil();
            List<FastMetadata> objects =
                omiUtil.getFastMetadataObjects(metadataType, repository.getId(), SELECT, FLAGS);
            if (!objects.isEmpty()) {
                // Keys are object Ids, so an Id that appears twice in the query result is deleted
                // only once.
                Map<String, String> objectMap = new HashMap<String, String>();
                for (FastMetadata object : objects) {
                    // Each templated delete gets its own short-lived store holding an object built
                    // from the fast query's Name, type and Id. The store is disposed even when
                    // deletePublicObject throws.
                    if (deleteTemplate != null && !deleteTemplate.isEmpty()) {
                            // objects with a delete template are deleted one by one as public objects
                            MdObjectStore store = ctx.getFactory().createObjectStore();
                            try {
                                CMetadata obj =  ctx.getFactory().createComplexMetadataObject(store, object.getAttribute("Name"),
                                                                   object.getAttribute("MetadataObjectType"),
                                                                   object.getAttribute("Id"));
                                ctx.getFactory().deletePublicObject(obj,deleteTemplate);
                            } finally {
                                store.dispose();
                            }
                    } else {
                        objectMap.put(object.getAttribute("Id"),
                                      object.getAttribute("MetadataObjectType"));
                    }
                }
                if (!objectMap.isEmpty()) {
                    omiUtil.deleteMetadataObjects(objectMap);
                }
                logger.info(Message.format(RB.getResources(), "OneOffUpgradeHelper.DeleteObject.Info.txt",
                                           Integer.toString(objects.size()), metadataType));
            }
            // The returned count is the number of matches, including objects deleted through the
            // template. An MdException partway through, after some deletions have already
            // happened, still returns 0.
            return objects.size();
        } catch (MdException e) {
            logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.DeleteObject.Error.txt",
                                        metadataType));
            ctx.setError(true);
            return 0;
        } catch (RemoteException e2) {
            throw new RuntimeException(e2);
        }
    }

    /**
     * Upgrade display names and descriptions of Groups, Roles and ACTs.
     *
     */
    void upgradeSecurityDisplayNamesAndDescriptions(Repository repository, RepositoryHelper repositoryHelper) {
        try {

            // ACT descriptions are updated for every repository, while role and group texts are
            // updated only for the foundation repository. An exception in the ACT step skips the
            // other two, and every failure only logs and sets the error flag.
            upgradeACTDescriptions(repository, repositoryHelper);
            if (repository.isFoundation()) {
                upgradeRoleAttributes(repository);
                upgradeGroupDescriptions(repository);
            }

        } catch (Exception e) {
            logger.error(Message.format(RB.getResources(),
                                        "OneOffUpgradeHelper.UpgradeSecurityDisplayNamesAndDescriptions.Exception.txt", e.getMessage()));
            ctx.setError(true);
        }

    }

    /**
     * Updates ACT descriptions.
     */
    private void upgradeACTDescriptions(Repository repository, RepositoryHelper repositoryHelper)
            throws Exception {

        String defaultACTname = RB.getStringResource("RepositoryHelper.DefaultACT.Name.txt");
        String defaultACTdesc = RB.getStringResource("RepositoryHelper.DefaultACT.Desc.fmt.txt");
        // Each attribute set is an array of name and value pairs. Only DESC is changed, using text
        // from resources.
        String[][]DefaultACTAttributes =
            {
                { "DESC", defaultACTdesc }
            };

        String privateUFACTname =
            RB.getStringResource("RepositoryHelper.privatefolderACT.Name.notrans");
        String privateUFACTdesc =
            RB.getStringResource("RepositoryHelper.privatefolderACT.Desc.fmt.txt");
        String[][]privateACTAttributes =
            {
                { "DESC", privateUFACTdesc }
            };

        String sasAdminSettingsACTname =
            RB.getStringResource("RepositoryHelper.SASAdminACT.Name.notrans");
        String sasAdminSettingsACTdesc =
            RB.getStringResource("RepositoryHelper.SASAdminACT.Desc.fmt.txt");
        String[][]sasAdminSettingsACTAttributes =
            {
                { "DESC", sasAdminSettingsACTdesc }
            };


        // The ISecurityAdmin connection is made from the factory connection's CMR handle. A null
        // result is turned into an MdException for the caller to log.
        ISecurityAdmin iSecAdmin =
                    ctx.getFactory().getConnection().MakeISecurityAdminConnection(ctx.getFactory().getConnection().getCMRHandle());
        if (iSecAdmin == null){
            throw new MdException(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error3.txt"));
        } else {
            // get the ACT Ids by name

            String defaultActId = repositoryHelper.getActId(iSecAdmin, defaultACTname, repository.getShortId());
            // The two foundation-only Ids default to empty strings, so the length checks below
            // skip them for custom repositories.
            String privateActId = "";
            String sasAdminActId = "";

            if (repository.isFoundation()) {
                // the private folder and SAS admin settings ACTs only exist in the foundation repository
                privateActId = repositoryHelper.getActId(iSecAdmin, privateUFACTname, repository.getShortId());  
                sasAdminActId = repositoryHelper.getActId(iSecAdmin, sasAdminSettingsACTname, repository.getShortId());                     
            }      

            try {
                if (defaultActId.length() > 0) {
                    updateACTAttributes(iSecAdmin, defaultActId, DefaultACTAttributes);
                }

                if (repository.isFoundation()) {
                    if (privateActId.length() > 0) {
                        updateACTAttributes(iSecAdmin, privateActId, privateACTAttributes);
                    }
                    if (sasAdminActId.length() > 0) {
                        updateACTAttributes(iSecAdmin, sasAdminActId, sasAdminSettingsACTAttributes);
                    }
                }

                    
            } catch (Exception e) {
                // The failure is rethrown as a plain Exception whose message is the formatted
                // resource text containing the original message.
                // upgradeSecurityDisplayNamesAndDescriptions then logs that message.
                throw new Exception(Message.format(RB.getResources(),
                                                   "RepositoryHelper.UpdateACTattributes.Exception.txt",
                                                   e.getMessage()));
            }
        } // end if we got the ISecadmin connection
    }

    /**
     * Updates the specified ACT attributes.
     */
    private void updateACTAttributes(ISecurityAdmin iSecAdmin, String actId, String[][]attributes)
            throws Exception {

        try {
            // The ACT is addressed by a resource string built from its Id; an Id of A1B2 gives
            // OMSOBJ:AccessControlTemplate/A1B2. Any exception is passed up unchanged.
            String strACTObj = "OMSOBJ:AccessControlTemplate/" + actId;
            iSecAdmin.SetAccessControlTemplateAttribs("", strACTObj, attributes);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Updates display names and descriptions of the predefined roles.
     */

    private void upgradeRoleAttributes(Repository repository) throws java.rmi.RemoteException, com.ralnoro.metadata.remote.MdException{
        // The store is created before the try, so the finally can dispose it after the query, the
        // changes and the single updatedMetadataAll.
        MdObjectStore store = ctx.getFactory().createObjectStore();
        try {
        int flags = 268435848;
        // Three roles are selected by exact name. A role that does not exist is simply absent from
        // the list, and each role found gets its display name and description from resources.
        String options="<XMLSELECT search=\"@Name = 'META: Unrestricted Users Role' OR @Name = 'META: User and Group Administrators Role' OR @Name = 'META: Operators Role' \"/>";
        List identityRoles = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "IdentityGroup", flags, options,false);
        for (int i=0; i < identityRoles.size(); i++){
           IdentityGroup role = (IdentityGroup) identityRoles.get(i);
           if (role.getName().equals("META: Unrestricted Users Role")){
        	   role.setDisplayName( RB.getStringResource("RepositoryHelper.UnrestrictedUsersRole.DisplayName.txt") );
        	   role.setDesc( RB.getStringResource("RepositoryHelper.UnrestrictedUsersRole.Description.txt") );
           } else if (role.getName().equals("META: User and Group Administrators Role")){
        	   role.setDisplayName( RB.getStringResource("RepositoryHelper.UserAdministratorsRole.DisplayName.txt"));
        	   role.setDesc(RB.getStringResource("RepositoryHelper.UserAdministratorsRole.Description.txt"));
           } else if (role.getName().equals("META: Operators Role")){
        	   role.setDisplayName( RB.getStringResource("RepositoryHelper.OperatorsRole.DisplayName.txt"));
        	   role.setDesc(RB.getStringResource("RepositoryHelper.OperatorsRole.Description.txt"));
           }
        }
        store.updatedMetadataAll();
        } finally {
        store.dispose();
        }
    }

    /**
     * Updates descriptions of specified Groups.
     */

    private void upgradeGroupDescriptions(Repository repository) throws java.rmi.RemoteException, com.ralnoro.metadata.remote.MdException{
        MdObjectStore store = ctx.getFactory().createObjectStore();
        try {
        int flags = 268435848;
        // Four groups are selected by exact name. The first two names in the select get only a new
        // description, while the last two also get a new display name.
        String options="<XMLSELECT search=\"@Name = 'SASUSERS' OR @Name = 'PUBLIC' OR @Name = 'SASAdministrators' OR @Name = 'SAS System Services' \"/>";
        List identityGroups = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repository.getId(), "IdentityGroup", flags, options,false);
        for (int i=0; i < identityGroups.size(); i++){
           IdentityGroup group = (IdentityGroup) identityGroups.get(i);
           if (group.getName().equals("SASUSERS")){
        	   group.setDesc(RB.getStringResource("RepositoryHelper.SASUSERS.Description.txt"));
           } else if (group.getName().equals("PUBLIC")){
        	   group.setDesc( RB.getStringResource("RepositoryHelper.PUBLIC.Description.txt"));
           } else if (group.getName().equals("SASAdministrators")){
        	   group.setDisplayName(RB.getStringResource("RepositoryHelper.SASAdministrators.DisplayName.txt"));
        	   group.setDesc( RB.getStringResource("RepositoryHelper.SASAdministrators.Description.txt"));
           } else if (group.getName().equals("SAS System Services")){
        	   group.setDisplayName(RB.getStringResource("RepositoryHelper.SASSystemServices.DisplayName.txt"));
        	   group.setDesc(RB.getStringResource("RepositoryHelper.SASSystemServices.Description.txt"));
           }
        }
        store.updatedMetadataAll();
        } finally {
        store.dispose();
        }
    }

    /**
     * Grants each person permissions on their My Folder and Application Data folders.
     *
     */
    void upgradePermissionsOnUserHomeFolders(Repository repository) {
        MdObjectStore store = null;
        List<FastMetadata> persons = null;
        logger.info(RB.getStringResource("OneOffUpgradeHelper.UpgradePermissionsOnUserHomeFolders.txt"));
        try {
            store = ctx.getFactory().createObjectStore();
            MdOMIUtil omiUtil = ctx.getFactory().getOMIUtil();

            try {
                persons = getPersonObjects(repository); // This returns persons whether repository is Foundation or Custom
            } catch ( MdException me ) {
                logger.error(Message.format(RB.getResources(), "OneOffUpgradeHelper.QueryPersons.Error.txt",
                                                       me.getMessage()));
                ctx.setError(true);
            }
            // If the person query failed, the step stops here, and the finally still disposes the
            // store.
            if (persons == null) return;
            // Get the iSecurityAdmin Connection
            ISecurityAdmin iSecAdmin = null;
            try {
                // A failed ISecurityAdmin connection is treated like a null one: no folder is
                // touched, and the else branch below logs and flags the error.
                iSecAdmin =
                        ctx.getFactory().getConnection().MakeISecurityAdminConnection(ctx.getFactory().getConnection().getCMRHandle());
            } catch (MdException e) {
                iSecAdmin = null;
            }
            if (iSecAdmin != null) {
                for (FastMetadata person: persons) {
                    String personName = person.getAttribute("Name");
                    try {
                        // Each person's My Folder and Application Data folder are looked up
                        // separately, so a person who lacks one still has the other updated.
                        // Lookup failures for these folders are neither logged nor flagged.
                        Tree myFolder =
                           omiUtil.getUserHomeFolder(store, personName,
                                                   "My Folder",
                                                   "", 0,
                                                   false);
                        logger.debug(Message.format(RB.getResources(),"OneOffUpgradeHelper.GrantPermissionsOnFolder.DebugInfo.txt",
                        		      myFolder.getName(), personName));
                        addGrantPermissionsonFolder(myFolder, personName, iSecAdmin);
                    } catch (MdException e) {
                        // User may not have a MyFolder, so no need to report the error
                    } 
                    try {
                        Tree appData = omiUtil.getUserHomeFolder(store, personName,
                                            "Application Data"
                                            , "", 0,
                                            false);
                        logger.debug(Message.format(RB.getResources(),"OneOffUpgradeHelper.GrantPermissionsOnFolder.DebugInfo.txt",
                                      appData.getName(), personName));
                      addGrantPermissionsonFolder(appData, personName, iSecAdmin);                                
                    } catch (MdException e1){
                        // User may not have an Application Data folder, so no need to report the error
                    }
                }
            } else {
                logger.error(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error9.txt"));
                ctx.setError(true);
            }
        
        } catch (java.rmi.RemoteException e) {
                // A RemoteException from the store, the person query or a folder lookup ends the
                // whole step with a RuntimeException, unlike the MdExceptions handled above.
                throw new RuntimeException(e);
        } finally {
            try {
                    if (store != null) {
                            store.dispose();
                    }
            } catch (RemoteException ignore) {
            }
        }
    }
    private List<FastMetadata> getPersonObjects(Repository repository) throws com.ralnoro.metadata.remote.MdException {
        List<FastMetadata> persons = null;
        // The template asks only for each Person's Name, the one attribute the caller uses.
        // MdException goes to the caller, and RemoteException becomes a RuntimeException.
        int FLAGS = 264;
        String OPTIONS = "<Templates><Person Name=\"\"/></Templates>";
        try {
            persons = ctx.getFactory().getOMIUtil().
          getFastMetadataObjects("Person", repository.
                                getId(), OPTIONS, FLAGS);       
        } catch (java.rmi.RemoteException e) {
            throw new RuntimeException(e);
        }  
        return persons;  
    }
    /**
     * Grants the named person Administer, Create, Delete, Execute, Update and Write on the folder,
     * inside one ISecurityAdmin transaction context tied to the folder's resource id. Any failure
     * is logged with the folder and person names and sets the error flag instead of being thrown.
     */
    private void addGrantPermissionsonFolder (Tree folder, String personName, ISecurityAdmin iSecAdmin) {
        // Starts empty, so the error message still has a value if getName itself fails.
        String folderName = "";
        try{
            folderName = folder.getName();
            String strResourceId = "OMSOBJ:Tree/" + folder.getFQID() ;
            StringHolder shTransContext = new StringHolder();  
            // BeginTransactionContext fills shTransContext with the context handle that both later
            // calls must receive.
            iSecAdmin.BeginTransactionContext( strResourceId , 0, shTransContext);
            //ACLs should be all allows and same identity type
            String[][]CreatorAuths =
                     {
                         { "Person", personName, "G", "Administer", "" },
                         { "Person", personName, "G", "Create", "" },
                         { "Person", personName, "G", "Delete", "" },
                         { "Person", personName, "G", "Execute", "" },
                         { "Person", personName, "G", "Update", "" },
                         { "Person", personName, "G", "Write", "" }
                     };
            // Each row gives the identity type, the identity name, the grant marker G, one
            // permission and an empty last field. All rows use the same person and the same
            // marker, as the comment above requires.
            iSecAdmin.SetAuthorizationsOnObj(shTransContext.value, "", 0, CreatorAuths);            
            // The context is ended with the same resource id that opened it.
            iSecAdmin.EndTransactionContext(shTransContext.value, strResourceId , 1);
        } catch (Exception e2) {
            logger.error(Message.format(RB.getResources(),
                                        "OneOffUpgradeHelper.GrantPermissionsOnFolder.Error.txt",
                                        folderName, personName, e2.getMessage()));
            ctx.setError(true);
        } 


  }
} // end class OneOffUpgradeHelper
