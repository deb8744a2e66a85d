package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminHelper;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.svcs.metadata.mgmt.client.ConnectedIdentityInfo;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.text.Message;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * This class provides authorization-based functionality used for repository management (create/delete). It provides
 * logic to determine if a repository CAN be managed by the current user, as well as instructions on how to lock out the
 * user from managing it again in further requests.<br>
 * <br>
 * The following inputs are required to use this class:
 * <ul>
 * <li>RequestContext instance</li>
 * <li>MetadataRepositoryService instance</li>
 * <li>MetadataServerService instance</li>
 * </ul>
 * <br>
 * 
 * @see com.ralnoro.svcs.metadata.mgmt.impl.repository.RepositoryHelper
 * @see com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService
 * @see com.ralnoro.svcs.metadata.mgmt.client.Repository
 */
final class RepositoryAuthorization {
	private final Logger logger = LogManager.getLogger(RepositoryAuthorization.class);

	
	private RequestContext ctx;
	
	private MetadataRepositoryService repositoryService;
	private MetadataServerService serverService;
	
	RepositoryAuthorization(RequestContext ctx, MetadataRepositoryService repositoryService, 
			MetadataServerService serverService){
		
		this.ctx = ctx;
		this.repositoryService = repositoryService;
		this.serverService = serverService;

	}
	
	/**
	 * @param ident - Identity to check against the provided RequestContext.
	 * @throws Exception
	 * @return true if connectedIdentity matches the provided Identity, or if the connected Identity is authorized to write to the
	 * provided Identity.  False otherwise.
	 */
	boolean isUserAuthorizedonProjectIdentity(Identity ident) throws Exception {
		
		//Get the connected identity in order to compare it to the owner.  If they match, the user can complete the request.
		ConnectedIdentityInfo connectedIdentity = serverService.getConnectedIdentityInfo();
		
		// An unknown connected identity is denied rather than treated as an error.
		if (connectedIdentity == null){
			return false;
		}
		
		// Unrestricted identities pass before any FQID comparison or ISecurity call is made.
		if (connectedIdentity.isUnrestricted()){
			return true;
		}
		
		
		//if the provided Identity is the connected user, no more work needs to be done.
		if (connectedIdentity.getObjectId().equalsIgnoreCase(ident.getFQID())){
			return true;
		}
		
		
		//If the connected user does not match the owner, the user can still be authorized if it has WriteMetadata permission to the provided Identity.
		ISecurity_1_1 iSecurity = ctx.getFactory().getConnection().MakeISecurityConnection();
		if (iSecurity == null) {
			throw new Exception(RB.getStringResource("RepositoryAuthorization.ISecurity.Connection.Error.txt"));
		}
		
		String resource;
		//If the ident is an IdentityGroup:
		if (ident instanceof IdentityGroup){
			resource = "OMSOBJ:IdentityGroup/" + ident.getFQID();
		}
		//else: assume ident is a person
		else {
			// Any identity that is not an IdentityGroup is checked as a Person resource.
			resource = "OMSOBJ:Person/" + ident.getFQID();
		}
		StringHolder permissionCondition = new StringHolder();
		BooleanHolder authorized = new BooleanHolder();
		
		try {
			// Only the boolean decides the result. The returned permission condition is never
			// consulted.
			iSecurity.IsAuthorized("", resource, "WriteMetadata", permissionCondition, authorized);
		} catch (Exception e) {
			// Only the cause's message is kept in the new exception.
			throw new Exception (Message.format(RB.getResources(), "RepositoryAuthorization.ISecurity.IsAuthorized.Error.txt", e.getMessage()));
		} finally {
		// close ISecurity connection
		try {
			// Closing in finally releases the connection whether IsAuthorized succeeds or throws.
			// Close failures are swallowed so they cannot hide the result or the original
			// exception.
			ctx.getFactory().getConnection().closeISecurityConnection(iSecurity);
			iSecurity = null;
		} catch (Exception error) {
			iSecurity = null;
		}
		}
		
		//return true if the user has WriteMetadata permission.
		return authorized.value;
	}
	
	/**
	 * Custom and project repositories share one rule. Changing the rule for only one of them
	 * requires splitting this delegation.
	 */
	boolean isUserAuthorizedforCustomRepositoryAction() throws Exception{
		return isUserAuthorizedforDependentRepositoryAction();
	}
	
	boolean isUserAuthorizedforProjectRepositoryAction() throws Exception{
		return isUserAuthorizedforDependentRepositoryAction();
	}
	
	/**
	 * Checks whether the connected identity may manage dependent (custom or project) repositories.
	 * @return true if the connected identity is unrestricted, or has an "Administrator" or "Operator" user class
	 * and is not the Public group; false otherwise.
	 * @throws Exception
	 */
	private boolean isUserAuthorizedforDependentRepositoryAction() throws Exception{
		
		ConnectedIdentityInfo connectedIdentity = serverService.getConnectedIdentityInfo();
		
		if (connectedIdentity == null){
			return false;
		}
		
		if (connectedIdentity.isUnrestricted()){
			return true;
		}
		
		// A non-unrestricted Public group is rejected whatever its user class contains. This check
		// must stay ahead of the user-class test.
		if (connectedIdentity.getUserName().equalsIgnoreCase("Public") && 
				connectedIdentity.getUserType().equalsIgnoreCase("IdentityGroup")){
			return false;
		}
		
		// indexOf is a case-sensitive substring test. Any user class containing "Administrator" or
		// "Operator" passes, unlike the upper-cased "UNRESTRICTED" checks elsewhere.
		if ((connectedIdentity.getUserClass().indexOf("Administrator") == -1) && 
				(connectedIdentity.getUserClass().indexOf("Operator") == -1) ){
			return false;
		}
		
		//Connected identity is of user class "Administrator" or "Operator".
		return true;
	}
	


	
	/**
	 * This method checks a SAS server to see if the connected user
	 * (the user whose credentials are used in the current session)
	 * has sufficient rights to manage custom repositories.<br>
	 * <br>
	 * The authorization data for a SAS server is stored in the
	 * SoftwareComponent object of the BIP service/stp-server that 
	 * is defined with the Foundation repository.  The method ensures
	 * that the connected user has WriteMetadata permission to the
	 * BIP stp-server object.
	 * @return boolean indicating if the current user is authorized to manage custom
	 * repositories.
	 * @throws Exception 
	 */

	
	boolean isConnectedUserAuthorizedOnBIPService() throws Exception{
		
		String strBipService = null;
		RepositoryHelper repositoryHelper = new RepositoryHelper(ctx,repositoryService, serverService);
		Repository foundation = repositoryService.getFoundationRepository();
		if (foundation != null){
			strBipService = repositoryHelper.getBIPTreeId(foundation);
		}
		
		//If the strBipService id was not retrieved, throw an exception.
		if (strBipService == null){
			// Both a missing Foundation repository and a missing BIP tree id end here.
			throw new Exception (RB.getStringResource("RepositoryAuthorization.FoundationBIPService.NotFound.Error.txt"));
		}
		
		String strResource = "OMSOBJ:SoftwareComponent/" + strBipService;
		
		ISecurity_1_1 iSecurity = ctx.getFactory().getConnection().MakeISecurityConnection();

		// Unlike isUserAuthorizedonProjectIdentity, a missing ISecurity connection yields false
		// instead of an exception.
		if (iSecurity != null){

			StringHolder permCond = new StringHolder();
			BooleanHolder authorized = new BooleanHolder();
			//checked if current user is authorized to write to the BIP tree.
			try {
				iSecurity.IsAuthorized("", strResource, "WriteMetadata", permCond, authorized);
			} catch (Exception e) {
				// The exception is rethrown unchanged, not wrapped in a resource message.
				throw e;
			}finally {
				// close ISecurity connection
				try {
					ctx.getFactory().getConnection().closeISecurityConnection(iSecurity);
					iSecurity = null;
				} catch (Exception error) {
					iSecurity = null;
				}
				}
			
			if (authorized.value == true){
				return true;
			}
		}

		
		return false;
	}

	
	
	/**
	 * This method will add security entries to a repository's default ACT.
	 * These entries will ensure that the connecting user (the user whose credentials are used in the current
	 * session) can no longer access the repository. This will force the user to reconnect to the repository in 
	 * order to perform further actions against it.<br>
	 * <br>
	 * The connecting user will be locked out in most cases.  However, if the user is running under an "unrestricted" user-class,
	 * is the Public group, or is the owner of the repository, the user will not be locked out.
	 *	
	 */
	void removeConnectedIdentityFromRepositoryACT(Repository repository){
		//Get the default ACT for the repository
		String defaultActId = "";
		
		VariableArray2dOfStringHolder actList = new VariableArray2dOfStringHolder();
		ISecurityAdmin iSecAdmin = null;
		try {
			iSecAdmin = ISecurityAdminHelper.narrow(ctx.getFactory().getConnection().getCMRHandle());
			if (iSecAdmin == null) {
				logger.error(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error7.txt"));
				return;
			}
			
			// The ACT list is requested for the repository, addressed as "REPOSID:" plus its short
			// id.
			iSecAdmin.GetAccessControlTemplateList("", "REPOSID:" + repository.getShortId(), 0, actList);
			//Cycle through all ACTs, find the one with the attribute "REPOS" 
			for (int i = 0; i < actList.value.length; i++){
				// Column 4 of each returned row is compared with "REPOS", and column 1 holds the
				// ACT id. Only the first match is used. If no row matches, defaultActId stays
				// empty and the check below stops the method.
				if (actList.value[i][4].equalsIgnoreCase("REPOS")){
					defaultActId = actList.value[i][1].toString();
					break;
				}
			}
			
		} catch (Exception e) {	
			logger.error(Message.format(RB.getResources(), "RepositoryAuthorization.RetrieveDefaultACT.Error.txt", e.getMessage()));
			
			// Every failure in this method is logged and followed by a return, never a throw. The
			// caller cannot tell whether the lock-out entry was actually written.
			return;
		}
		
		// An empty id means no row carried the "REPOS" attribute, so there is no default ACT to
		// change.
		if (defaultActId.equalsIgnoreCase("")){
			logger.error(Message.format(RB.getResources(), "RepositoryAuthorization.RetrieveDefaultACT.Error.txt", repository.getName()));
			return;
		}
		
		//Get the owner of the project.  We don't need to lock out the connected user
		// if that user is the owner.
		Identity owner = getRepositoryOwner(repository);
		// Without a known owner the lock-out is skipped, since the connected user might be that
		// owner.
		if (owner == null){
			logger.error(RB.getStringResource("RepositoryAuthorization.ProjectOwner.NotFound.Error.txt"));
			return;
		}

		// An owner that is neither an IdentityGroup nor a Person gets an empty type. That never
		// equals a non-empty user type, so the connected user is never treated as such an owner
		// and is locked out.
		String strOwnerType = owner instanceof IdentityGroup ? "IdentityGroup" : (owner instanceof Person ? "Person" : "");

		//Get the connected user information.
		ConnectedIdentityInfo connectedIdentity;
		String[][] ConnUserAuths;
		
		//Lock out the connected user from the repository.
		try {
			connectedIdentity = serverService.getConnectedIdentityInfo();
			
			if (connectedIdentity == null){
				logger.error (Message.format(RB.getResources(), "RepositoryAuthorization.PermissionRemoval.ACT.Error.txt", "unknown"));
				return;
			}
			
			//If the connected identity is not the Public group, does not have an "Unrestricted" user class and is not the owner,
			// add security entries to the default project ACT in order to lock out the user.
			// Otherwise, no security entries need to be added to the ACT.
			if ((!(connectedIdentity.getUserName().equalsIgnoreCase("Public") && connectedIdentity.getUserType().equalsIgnoreCase("IdentityGroup"))) &&
					(!connectedIdentity.getUserClass().toUpperCase().contains("UNRESTRICTED") && 
							 (!strOwnerType.equalsIgnoreCase(connectedIdentity.getUserType()) || !owner.getName().equalsIgnoreCase(connectedIdentity.getUserName())))){
				// The connected user is locked out only when it is not the Public group, its user
				// class does not contain "UNRESTRICTED" in any case, and it differs from the owner
				// in type or in name. Only the owner's type and name are compared, both ignoring
				// case. The entry grants nothing but carries an "R" authorization for that
				// identity.
				String strDefaultACT = "OMSOBJ:AccessControlTemplate/" + defaultActId;

				// build the array containing the connected identity user entry.
				//User type: IdentityGroup or Person, User Name: Group or Person name, Authorization: R, Permission: blank, Condition: blank
				ConnUserAuths = new String[][] { { connectedIdentity.getUserType(), connectedIdentity.getUserName(), "R", "", "" } };
				//Add the ACT entries to the repository's default ACT
				iSecAdmin.SetAuthorizationsOnObj("", strDefaultACT, 4, ConnUserAuths);
			}
			
		} catch (Exception e) {
			logger.error(Message.format(RB.getResources(), "RepositoryAuthorization.PermissionRemoval.ACT.Error.txt", e.getMessage()));
			return;
		}
		
		return;
	}
	
	/**
	 * This method determines the owner of the provided project repository.
	 * @param repository Repository to check for ownership.
	 * @return Identity of the repository's owner
	 */
	Identity getRepositoryOwner(Repository repository){
		List extensions = null;
		 
		//Build query string to get  the Identity extension for the repository.
		String options = "<XMLSELECT search=\"@Name='ProjectRepository' AND @Value='" + repository.getId() + "'\"/>";
		 		 
		//Run query to see if the extension can be found n the provided repository
		int flags=392;
		
		try{
			MdObjectStore store = ctx.getFactory().createObjectStore();
			extensions = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(
					store, 
					repository.getId(), 
					"Extension", 
					flags, 
					options, 
					false);		
			//the identity extension can also be found in the Foundation repository.  Add any extensions found there to the extension list.
			if (!repository.isFoundation()){
				// For a non-Foundation repository, its own extensions come before the
				// Foundation's. Index 0 therefore prefers the repository's own owner record.
				Repository foundation = repositoryService.getFoundationRepository();
				List subList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, foundation.getId(), 
						"Extension", flags, options, false);
				// A null result from the repository query is replaced by the Foundation list
				// rather than merged with it.
				if (extensions != null){
					extensions.addAll(subList);
				}else{
					extensions = subList;
				}
			}

			
			
			//If an extension (holding the identity metadata association) is found, get the owning object, and return it as an Identity.
			if (extensions.size() > 0){
				// When several extensions match, only the first one's owning object is returned,
				// cast to Identity.
				return (Identity)(((Extension)extensions.get(0)).getOwningObject());
			} else {
				//Otherwise, return null
				return null;
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			// A query failure returns null, exactly as when no owner exists. Callers cannot tell
			// the two cases apart.
			return null;
		}
		

		
	}

	
	/**
	 * This method builds the default list of authorizations for a new repository.  These entries
	 * will be added to the repository's default ACT so that new metadata objects will be secured accordingly.
	 * @param repository Repository that will be secured by the returned ACT entries.
	 * @return array of ACT entries (4 or 6 entries x 5 fields each) holding the identity type, identity name,
	 * grant/deny flag, permission and condition to be added to the repository's default ACT.
	 * @throws Exception
	 */
	String[][] buildDefaultProjectACTEntries(Repository repository) throws Exception{
		
		String[][] DefaultProjectAuths;
		boolean isOwnerGroup = false;
		
		IdentityGroup publicGroup = getPublicGroup(repository);

		Identity owner = getRepositoryOwner(repository);
		
		if (owner == null){
			throw new Exception(RB.getStringResource("RepositoryAuthorization.ProjectOwner.NotFound.Error.txt"));
		}

		//if the owner is the Public identity group, no entires will be created, and an exception will be thrown
		if (publicGroup != null && owner.getFQID().equals(publicGroup.getFQID())){
			throw new Exception(RB.getStringResource("RepositoryAuthorization.BuildDefaultProjectACTEntries.PublicOwner.Error.txt"));
		}else if (owner instanceof IdentityGroup){ 
			// An owner that is neither a group nor a person leaves isOwnerGroup false, so it is
			// written as a "Person" entry below.
			isOwnerGroup = true;
		}else if (owner instanceof Person){
			isOwnerGroup = false;
		}
		
        ConnectedIdentityInfo connectedIdentity = serverService.getConnectedIdentityInfo();
		
		if (connectedIdentity == null){
            throw new Exception(RB.getStringResource("RepositoryAuthorization.BuildDefaultProjectACTEntries.PublicCreator.Error.txt"));
		}
		
		// A connected Public group is rejected only when its user class lacks "UNRESTRICTED". A
		// null identity reports the same Public-creator message.
		if (!connectedIdentity.getUserClass().toUpperCase().contains("UNRESTRICTED") && 
				connectedIdentity.getUserName().equalsIgnoreCase("Public") && connectedIdentity.getUserType().equalsIgnoreCase("IdentityGroup")){
			throw new Exception(RB.getStringResource("RepositoryAuthorization.BuildDefaultProjectACTEntries.PublicCreator.Error.txt"));
		}
		
		//if the connected identity is not the owner, give owner both Read and Write privileges, plus Read and Write Privileges for the connected identity (so
		//current user can see the repository after creation)
		String strOwnerType = null;
		if (isOwnerGroup){
			strOwnerType = new String("IdentityGroup");
		}else{
			strOwnerType = new String("Person");
		}
		 
		// The creator is added only when it is not unrestricted and is not the owner. For example,
		// 2 Public denies plus 2 owner grants give 4 rows, and the creator's read and write grants
		// make 6.
		if (!connectedIdentity.getUserClass().toUpperCase().contains("UNRESTRICTED") && (!(connectedIdentity.getUserType().equalsIgnoreCase(strOwnerType)) || 
				 (!connectedIdentity.getUserName().equalsIgnoreCase(owner.getName())))){
			
			DefaultProjectAuths = new String[][] {   // security entries that will be added to project repository ACT
					{ "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },   // Deny Public Group write access
					{ "IdentityGroup", "PUBLIC", "D", "ReadMetadata", "" },     // Public Group has no access to new custom repositories
					{ strOwnerType, owner.getName(), "G", "WriteMetadata", "" },   // Grant owner write access to repository
					{ strOwnerType, owner.getName(), "G", "ReadMetadata", "" },    // Grant owner read access to repository
					{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G", "ReadMetadata", "" }, // Grant current user read access
					{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G", "WriteMetadata", "" }  // Grant current user write access
			};
			
		}else{ 		
			DefaultProjectAuths = new String[][] {   // security entries that will be added to project repository ACT
					{ "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },   // Deny Public Group write access
					{ "IdentityGroup", "PUBLIC", "D", "ReadMetadata", "" },     // Public Group has no access to new custom repositories
					{ strOwnerType, owner.getName(), "G", "WriteMetadata", "" },   // Grant owner write access
					{ strOwnerType, owner.getName(), "G", "ReadMetadata", "" } // Grant owner read access
			};
		}
		
		return DefaultProjectAuths;
	}
	
	
	
	/**
	 * This method retrieves the repository version (model) string for the provided
	 * repository ID, using the ISecurity GetAuthorizations method.
	 * @param strReposId The modeled ID of a repository.
	 * @return the repository version string, or an empty string if no ISecurity connection could be made.
	 * @throws Exception
	 */
	String getRepositoryVersionString(String strReposId) throws Exception {
		String retVal = "";
		// Get version (model) string, an attribute of the repository ACL
		
		ISecurity_1_1 iSecurity = ctx.getFactory().getConnection().MakeISecurityConnection();
		
		// Without an ISecurity connection the method returns "" instead of throwing.
		if (iSecurity != null){
			VariableArray2dOfStringHolder vaTmpOut = new VariableArray2dOfStringHolder();
		
			try{
				// Only the part after the first '.' is sent, so "X.Y" becomes "Y". With no '.',
				// indexOf gives -1 and the whole id is passed.
				iSecurity.GetAuthorizations("getRepositoryModel", "", strReposId.substring(strReposId.indexOf('.')+1), "", vaTmpOut);

			} catch (Exception e) {
					throw e;
			}finally {
				//close the ISecurity connection
				try {
					ctx.getFactory().getConnection().closeISecurityConnection(iSecurity);
					iSecurity = null;
				} catch (Exception error) {
					iSecurity = null;
				}
				}
				// The version string is taken from row 0, column 0 of the returned table.
				retVal = vaTmpOut.value[0][0];
		}

		return retVal;
	}

	
	
	/**
	 * This method returns the IdentityGroup whose name is "PUBLIC".  The provided repository
	 * and, for a non-Foundation repository, the Foundation repository are searched.  If the group
	 * cannot be found, a null value is returned.
	 * @return IdentityGroup named "PUBLIC", or null if that
	 * group cannot be found.
	 */
	IdentityGroup getPublicGroup(Repository repository){
		List identityGroups = null;
		  
		//get the public group
		String publicIdentityOptions = "<XMLSELECT search=\"@Name = 'PUBLIC'\"/>";

		int flags=268435840;
		try{
			MdObjectStore store = ctx.getFactory().createObjectStore();
			identityGroups = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(
					store, 
					repository.getId(), 
					"IdentityGroup", 
					flags, 
					publicIdentityOptions, 
					false);
			
			//add the Identity group in the Foundation repository to the list of groups
			if (!repository.isFoundation()){
				Repository foundation = repositoryService.getFoundationRepository();
				List subList = ctx.getFactory().getOMIUtil().getMetadataObjectsSubset(store, foundation.getId(), 
						"IdentityGroup", flags, publicIdentityOptions, false);
				if (identityGroups != null){
					identityGroups.addAll(subList);
				}else{
					identityGroups = subList;
				}
			}

			
			//If the IndentityGroup is found, return it.  Otherwise return null.
			if (identityGroups.size() > 0){
				// The repository's own PUBLIC group wins over the Foundation's, because its
				// results are listed first.
				return (IdentityGroup)identityGroups.get(0);
			} else {
				return null;
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			// Errors give null, the same result as when no PUBLIC group exists.
			return null;
		}

	}
	
	
	/**
	 * This method creates a list of ACT entries to be added to the project repository that grant read and write access to the
	 * created repository.
	 * @param repository The custom repository that is being created by the caller.
	 * @return Array of ACT entries to add to the created repository, or null if the connected identity is unknown,
	 * the Public group or unrestricted.
	 * @throws Exception if the connected identity lookup fails.
	 */
	String[][] buildCreatorACTEntries(Repository repository) throws Exception {

		String[][] CreatorAuths = null;
		
		//Get the connected user information.
		ConnectedIdentityInfo connectedIdentity = serverService.getConnectedIdentityInfo();
		
		if (connectedIdentity == null){
			return null; 
		}
		
		// No creator entries are built for the Public group or for unrestricted users. Callers
		// must handle the null result.
		if ((connectedIdentity.getUserName().equalsIgnoreCase("Public") && connectedIdentity.getUserType().equalsIgnoreCase("IdentityGroup")) || 
		    		connectedIdentity.getUserClass().toUpperCase().contains("UNRESTRICTED")){
			return null;
		}
		
		
		CreatorAuths = new String[][] {   // add connected User group read and write access to repository, as project creator will need access to custom repositories
			{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G", "ReadMetadata", "" },
			{ connectedIdentity.getUserType(), connectedIdentity.getUserName(), "G", "WriteMetadata", "" }
		};
		
		return CreatorAuths;
	}
	
	/**
	 * This method creates the SAS administration ACT and the private user folder ACT in the foundation repository
	 * if they do not exist yet. If the repository is not the Foundation repository, no action will be taken.
	 * @param repository The repository that will be checked by the method.
	 * @param iSecAdmin  The ISecurityAdmin object to be used to query/add ACTs to the repository.
	 * @return true if a new ACT was added to the repository, false otherwise.
	 * @throws Exception
	 */
	boolean addAdditionalFoundationRepositoryACTs(Repository repository, ISecurityAdmin iSecAdmin) throws Exception{
		
		boolean addedACT = false;

		//Get the names and descriptions of the ACTs from the resources.
		String SASAdminACTname = RB.getStringResource("RepositoryHelper.SASAdminACT.Name.notrans");
		String SASAdminACTdesc = RB.getStringResource("RepositoryHelper.SASAdminACT.Desc.fmt.txt");
		String privatefolderACTname = RB.getStringResource("RepositoryHelper.privatefolderACT.Name.notrans");
		String privatefolderACTdesc = RB.getStringResource("RepositoryHelper.privatefolderACT.Desc.fmt.txt");
		
		String[][] SASAdminACTAttributes = new String[][] {
				{ "NAME", SASAdminACTname},
				{ "USE", "" },
				{ "DESC", SASAdminACTdesc}
		};
		String[][] SASAdminGroupAuths = new String[][]{  // authorizations for the ACT
				{ "IdentityGroup", "SASAdministrators", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "CheckInMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "Administer", "" },
				{ "IdentityGroup", "SAS System Services", "G", "ReadMetadata", "" }
		};
		
		String[][] PrivateFolderACTAttributes = new String[][] {
				{ "NAME", privatefolderACTname},
				{ "USE", "" },
				{ "DESC", privatefolderACTdesc}
		};
		// Public is denied write, read and check-in. Administrators get the same three grants but,
		// unlike the admin ACT, no Administer.
		String[][] PrivateFolderGroupAuths = new String[][]{  // authorizations for the ACT
				{ "IdentityGroup", "PUBLIC", "D", "WriteMetadata", "" },   
				{ "IdentityGroup", "PUBLIC", "D", "ReadMetadata", "" },    
				{ "IdentityGroup", "PUBLIC", "D", "CheckInMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "WriteMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "ReadMetadata", "" },
				{ "IdentityGroup", "SASAdministrators", "G", "CheckInMetadata", "" },
				{ "IdentityGroup", "SAS System Services", "G", "ReadMetadata", "" }
		};
		

		//Check if this repository is the Foundation repository. If it is not, do nothing, and return.
		if (repository.isFoundation()){	

			// create transaction, add new access control template, add object access authorizations, then end transaction
            StringHolder tCtxt = new StringHolder();
            
            // The ISecurityAdmin is checked only for the Foundation repository. For other
            // repositories it is never touched and false is returned.
            if (iSecAdmin == null){
            	throw new Exception(RB.getStringResource("RepositoryAuthorization.ISecurityAdmin.Connection.Error2.txt"));
            }
            
			//See if the SAS administration ACT already exists - if it does not, create it.
			if (!doesACTExist(repository, SASAdminACTname)){ 
				try {
					// Each ACT is created in its own transaction. If the second one fails, the
					// first stays committed and the thrown exception replaces the true result.
					iSecAdmin.BeginTransactionContext("", 0, tCtxt);
					iSecAdmin.CreateAccessControlTemplate(tCtxt.value, "REPOSID:" + repository.getShortId(), SASAdminACTAttributes );
					iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 4, SASAdminGroupAuths);
					iSecAdmin.EndTransactionContext(tCtxt.value, "", 1); // 0 = rollback, 1 = commit

					addedACT = true;

				} catch (Exception e) {
					rollbackTransaction(iSecAdmin, tCtxt);
					throw  new Exception(Message.format(RB.getResources(), "RepositoryAuthorization.SASAdminSettingsACT.Creation.Exception.txt", e.getMessage()));
				}
			}

			//See if the Private Folder ACT already exists - if it does not, create it.
			if (!doesACTExist(repository, privatefolderACTname)){ 
				try {
					// tCtxt is reused, and BeginTransactionContext refills its value for the
					// second transaction.
					tCtxt.value = null;
					iSecAdmin.BeginTransactionContext("", 0, tCtxt);
					iSecAdmin.CreateAccessControlTemplate(tCtxt.value, "REPOSID:" + repository.getShortId(), PrivateFolderACTAttributes);
					iSecAdmin.SetAuthorizationsOnObj(tCtxt.value, "", 4, PrivateFolderGroupAuths);
					iSecAdmin.EndTransactionContext(tCtxt.value, "", 1); // 0 = rollback, 1 = commit

					addedACT = true;

				} catch (Exception e) {
					rollbackTransaction(iSecAdmin, tCtxt);
					throw  new Exception(Message.format(RB.getResources(), "RepositoryAuthorization.PrivateUserFolderACT.Creation.Exception.txt", e.getMessage()));
				}
			}
			
		}
		
		//return true if either of the new ACT entries were added.  Otherwise, return false;
		return addedACT;
		
	}

	/**
	 * This method checks whether the provided ACT name exists in the provided repository.
	 * @param repository - repository to query for the ACT.
	 * @param actName - name of the ACT to search for in the repository.
	 * @return true if the act exists in the provided repository, false otherwise.
	 * @throws Exception - if the ACT cannot be found due to metadata server communication issues.
	 */
	boolean doesACTExist(Repository repository, String actName) throws Exception{
		
		// build the argument string
		String type = "AccessControlTemplate";  // type of object to be queried for
		// Existence is decided by name alone within the given repository.
		String options = "<XMLSELECT search=\"@Name = '" + actName + "' \"/>";
		int objCount = ctx.getFactory().getOMIUtil().doesObjectExist(repository.getId(), type, options);
		// Any count above zero means the ACT exists, including several ACTs with the same name.
		if (objCount > 0){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Rolls back the transaction that tCtxt holds, when one was begun. A failure of the rollback is
	 * ignored, so the caller's original exception is the one reported.
	 */
	static void rollbackTransaction(ISecurityAdmin iSecAdmin, StringHolder tCtxt) {
		if (tCtxt.value != null) {
			try {
				iSecAdmin.EndTransactionContext(tCtxt.value, "", 0); // 0 = rollback
			} catch (Exception rollbackError) {
				// keep the original exception
			}
		}
	}
}
