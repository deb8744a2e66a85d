package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Flags Permission objects stored outside the foundation repository. On repair, it merges them
 * into, or moves them to, the foundation repository.
 */
public class VerifyPermissions extends AbstractToolImpl {
	final static String NAME = RB.getStringResource("VerifyPermissions.tool.name.txt");
	final static String DESCRIPTION = RB.getStringResource("VerifyPermissions.tool.desc.txt");

	final static String ID = "Permissions";

	private static AnalysisTool _factoryInstance;

	public static AnalysisTool getFactory() {
		if (_factoryInstance == null)
			_factoryInstance = new VerifyPermissions();
		return _factoryInstance;
	}
	
	private VerifyPermissions() {}
	
	private VerifyPermissions(OMIRepositoryInterface repository, Logger log)
	{ super(repository, log); }
	
	public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log)
	{
		AnalysisTool newObject = new VerifyPermissions(repository, log);
		return(newObject);
	}
	
	public String getName() { return(NAME); }
	public String getId() { return(ID); }
	public String getDescription() { return(DESCRIPTION); }

	public void analyzeImpl() {
		try {
			//Foundation Permission Objects always belong in the foundation repository
			//If they exist in other repositories, they should be flagged as WARNING
			if("FOUNDATION".equals(_repository.getRepositoryType())){
				_log.info(Message.format(RB.getResources(), "VerifyPermissions.Analyze.Foundation.fmt", _repository.getDefaultRepositoryName()));
				_result.setStatus(Operation.Status.SUCCESS);
				//Continue the analysis for non foundation repositories.
				return;
			}
			// The finally block releases the store on every exit, including the early return
			// above.
			createObjectStore();
			//Retrieve Permission objects only in the repository being analyzed
			List<Permission> permissionsList = this.getPermissionsListInRepository(_repository.getDefaultRepositoryId());
			
			// If no Permission objects are found in this repository, log notification and continue
			if( permissionsList.size() == 0 ) {
					_log.info(Message.format(RB.getResources(), "VerifyPermissions.Analyze.NotFound.fmt", _repository.getDefaultRepositoryName()));
			} else {
				// Only complete grant/deny pairs are reported. A lone GRANT or DENY is neither
				// logged nor counted. Each pair's ACE count is grant plus deny entries; for
				// example, 3 and 2 give 5.
				Map<String, GrantDenyPair> permissionsMap = buildPermissionsMap(permissionsList);
				Iterator<GrantDenyPair> g = permissionsMap.values().iterator();
				GrantDenyPair permPair;
				Permission grant;
				Permission deny;
				int numAces;
				while(g.hasNext()){
					permPair = g.next();
					grant = permPair.getGrantPerm();
					deny = permPair.getDenyPerm();
					numAces = grant.getAccessControlEntries().size() + deny.getAccessControlEntries().size();
					_log.warn(Message.format(RB.getResources(), 
							"VerifyPermissions.Analyze.PermissionFoundInNonFoundation.fmt",
							permPair.getGrantPerm().getName(),
							_repository.getDefaultRepositoryName(),
							new Integer(numAces)));
				}
				// Any pair found is a warning with repair needed, but the status stays SUCCESS.
				if (!permissionsMap.isEmpty()) {
					_log.warn(Message.format(RB.getResources(), "VerifyPermissions.Analyze.permissionsFoundInNonFoundation.fmt",
							new Integer(permissionsMap.size()), _repository.getDefaultRepositoryName())); 
					_result.setWarningDetected(true);
					_result.setRepairNeeded(true);
				}
			}
			_result.setStatus(Operation.Status.SUCCESS);
		} catch (RemoteException e){
			throw new RuntimeException(e);
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		} catch (MdException e) {
			throw new RuntimeException(e);
		} finally {
			release();
		}
	}

	public void repairImpl() {
		try {
			// analyzeImpl released its store, so the repair opens its own; finally releases it.
			createObjectStore();
			// Foundation pairs are loaded first, keyed by name. Each local pair can then be merged
			// into the foundation pair of the same name.
			Map<String, GrantDenyPair> permissionsInFoundationTable = buildPermissionsMap(getPermissionsListInRepository(_OMIUtil.getFoundationReposID()));

			//can be null
			if ( _repository.getRepositoryType() == null || !_repository.getRepositoryType().equalsIgnoreCase("Foundation") ) {
				//Get the Permission objects and access control entries within this non-Foundation rep.
				List<Permission> permissionsList = this.getPermissionsListInRepository(_repository.getDefaultRepositoryId());
				Iterator<GrantDenyPair> g;
				int numberOfMoved = 0;
				int numberOfDeleted = 0;
				Permission grant;
				String permName;
				String foundationRepositoryID;
				g = buildPermissionsMap(permissionsList).values().iterator();
				while(g.hasNext()) {
					GrantDenyPair grantDenyPair = g.next();
					grant = grantDenyPair.getGrantPerm();
					Permission deny = grantDenyPair.getDenyPerm();
					permName = grant.getName();
					//If they don't have any ACEs then delete them
					if (grant.getAccessControlEntries().size() == 0 && (deny.getAccessControlEntries().size() == 0)) {
						//deleteMetadataObject
						_OMIUtil.deleteMetadataObject("Permission",grant.getId());
						_OMIUtil.deleteMetadataObject("Permission",deny.getId());
						
						//Increment count of deleted Permission objects for logging
						numberOfDeleted++;
						//Log deleted Permission
						_log.info(Message.format(RB.getResources(), "VerifyPermissions.Repair.Permission.Deleted.fmt", permName, _repository.getDefaultRepositoryName()));
					} else {
						// If a foundation pair of this name exists, the local ACEs are appended to
						// it and the local pair is deleted. That counts as deleted, not moved.
						if (permissionsInFoundationTable.containsKey(grant.getName())) {
							GrantDenyPair foundationPair = permissionsInFoundationTable.get(grant.getName());
							Permission foundationGrant = foundationPair.getGrantPerm();
							Permission foundationDeny = foundationPair.getDenyPerm();
							//Add Permission's ACE's to the foundation table
							foundationGrant.getAccessControlEntries().addAll(grant.getAccessControlEntries());
							foundationDeny.getAccessControlEntries().addAll(deny.getAccessControlEntries());
							//deleteMetadataObject
							_OMIUtil.deleteMetadataObject("Permission",grant.getId());
							_OMIUtil.deleteMetadataObject("Permission",deny.getId());
							_store.updatedMetadataAll();
							//Increment count of deleted Permission objects for logging
							numberOfDeleted++;
							//Log merged and deleted Permission
							_log.info(Message.format(RB.getResources(), "VerifyPermissions.Repair.Permission.MovedAndDeleted.fmt", permName, _repository.getDefaultRepositoryName() ));
						} else {			
							//Add Permission to the foundation repository
							foundationRepositoryID = _OMIUtil.getFoundationReposID();
							// Both halves are created in the foundation repository before the
							// originals are deleted. If creation throws, the originals are left in
							// place.
							createPermission(grant, foundationRepositoryID);
							createPermission(deny, foundationRepositoryID);
							//deleteMetadataObject
							_OMIUtil.deleteMetadataObject("Permission",grant.getId());
							_OMIUtil.deleteMetadataObject("Permission",deny.getId());
							
							_store.updatedMetadataAll();
							//Increment count of moved Permission objects for logging
							numberOfMoved++;
							//Log moved Permission
							_log.info(Message.format(RB.getResources(), "VerifyPermissions.Repair.Permission.MovedAndDeleted1.fmt", permName, _repository.getDefaultRepositoryName() ));
						}
					}
					
				}

				//Print out number of deleted and moved permissions
				_log.info(Message.format(RB.getResources(), "VerifyPermissions.Repair.Results_NonFoundation.fmt", 
						new Integer(numberOfMoved), new Integer(numberOfDeleted),
						 _repository.getDefaultRepositoryName()));
			}
			_result.setStatus(Operation.Status.SUCCESS);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		} catch (MdException e) {
			throw new RuntimeException(e);
		} finally {
			release();
		}
	}
	
	/**
	 * Creates a Permission in _store with the same name, type, description and ACEs. reposID must
	 * be at least 9 characters long, or substring throws.
	 */
	private Permission createPermission(Permission permission, String reposID) throws RemoteException, MdException{
		Permission newPermission;
		newPermission = (Permission) _factory.createComplexMetadataObject(
				_store,
				null, 
				permission.getName() ,
				"Permission",
				//Drop the first 9 characters of the repository ID before passing it to the factory.
				reposID.substring(9)); 
		newPermission.setType(permission.getType());
		newPermission.setDesc(permission.getDesc());
		//Copy the ACE's.
		newPermission.getAccessControlEntries().addAll(permission.getAccessControlEntries());
		return newPermission;
	}
	
	
	/**
	 * Holds the GRANT and DENY halves of one named permission. A setter rejects a value of the
	 * wrong type, or one whose name or store differs from the half already set. A rejected value
	 * leaves the pair unchanged.
	 */
	static class GrantDenyPair {
	  protected Permission m_gp = null;
	  protected Permission m_dp = null;

	  public GrantDenyPair(){}
	  public GrantDenyPair(Permission grant, Permission deny) {
		setDenyPerm(deny);
		setGrantPerm(grant);
	  }

	  // returns true if permission was accepted. returns false if 
	  //permission was not a grant permission or if it didn't match an existing deny
	  public boolean setGrantPerm(Permission grant) {
		try{
		  // Type matching is case-sensitive here. buildPermissionsMap upper-cases the type only to
		  // choose which setter to call.
		  if (grant.getType().compareTo("GRANT") != 0 ){
			return false;
		  }
		  if (m_dp != null){
			// check if grant and m_dp match
			if (m_dp.getName().compareTo(grant.getName()) != 0){
			  return false;
			}
			// This compares store identity, so both halves must be held by the same MdStore
			// instance.
			if (m_dp.getObjectStore() != grant.getObjectStore()){
			  return false;
			}
		  }
		  m_gp = grant;
		  return true;
		}catch(java.rmi.RemoteException e){
		  return false;
		}
	  }

	  // returns true if permission was accepted. returns false if 
	  //permission was not a deny permission in the pair or if it didn't match an existing grant
	  public boolean setDenyPerm(Permission deny) {
		try{
		  if (deny.getType().compareTo("DENY") != 0 ){
			return false;
		  }
		  if (m_gp != null){
			// check if deny and m_gp match
			if (m_gp.getName().compareTo(deny.getName()) != 0){
			  return false;
			}
			if (m_gp.getObjectStore() != deny.getObjectStore()){
			  return false;
			}
		  }
		  m_dp = deny;
		  return true;
		}catch(java.rmi.RemoteException e){
		  return false;
		}
	  }

	  public Permission getGrantPerm() { return m_gp; }
	  public Permission getDenyPerm(){ return m_dp; }

	}

	/**
	 * Groups permissions by name into pairs and returns only pairs with both halves set. A third
	 * entry for a name goes through a setter again and can replace a half. Permissions that throw
	 * RemoteException are skipped.
	 */
	public static Map<String, GrantDenyPair> buildPermissionsMap(List<Permission> permissions) {
		 // Each name is expected twice, so half the list size is the initial capacity. An empty
		 // list gives 0, which HashMap accepts.
		 Map<String, GrantDenyPair> gdp_tbl = new HashMap<String, GrantDenyPair>(permissions.size() / 2);

		for (Permission perm : permissions) {
			try {
				if (!gdp_tbl.containsKey(perm.getName())) {
					// first time we see this permission
					GrantDenyPair gdp = new GrantDenyPair();

					if (perm.getType().toUpperCase().compareTo("GRANT") == 0) {
						gdp.setGrantPerm(perm);
					} else {
						// anything that is not a grant is considered a deny
						gdp.setDenyPerm(perm);
					}
					gdp_tbl.put(perm.getName(), gdp);
				} else {
					// second time we get to see this permission. so we need to
					// complete the grant / deny pair
					GrantDenyPair gdp = gdp_tbl.get(perm.getName());
					// The store of whichever half arrived first becomes the pair's store.
					MdStore gdpStore = gdp.getDenyPerm() != null ? gdp.getDenyPerm().getObjectStore()
							: gdp.getGrantPerm() != null ? gdp.getGrantPerm().getObjectStore() : perm.getObjectStore();

					// load the object into the pair's store so both halves share one MdStore
					MdStoreUtil.refreshMetaObject(perm.getObjectStore(), gdpStore, perm.getFQID());
					Permission scndPairObj = (Permission) gdpStore.getObject(perm.getFQID());

					if (scndPairObj != null && scndPairObj.getType().toUpperCase().compareTo("GRANT") == 0) {
						gdp.setGrantPerm(scndPairObj);
					} else {
						gdp.setDenyPerm(scndPairObj);
					}
				}
			} catch (java.rmi.RemoteException e) {
				// skip permissions that cannot be read
			}
		}
		//Return a new Map of complete pairs with the Permission object name as the key value.
		Map<String, GrantDenyPair> returnTable = new HashMap<String, GrantDenyPair>(gdp_tbl.size());
		for (GrantDenyPair gdPair : gdp_tbl.values()){
			if( gdPair.getDenyPerm() != null && gdPair.getGrantPerm() != null){
				try {
					returnTable.put( gdPair.getDenyPerm().getName(), gdPair );
				} catch (RemoteException e) {}
			}
		}
		 return returnTable;
	}
	
	/**
	 * Loads the Permissions of one repository into _store, without subtypes or parent
	 * repositories.
	 */
	private List<Permission> getPermissionsListInRepository(String reposID)   throws RemoteException, MdException {
		String strTemplate = "<TEMPLATES><Permission Name=\"\" Type=\"\"><AccessControlEntries/></Permission></TEMPLATES>";

		return (List<Permission>) this.retrieve(_store, "Permission", strTemplate, "", reposID, false, false);
	}

	/**
	 * Builds the request flags: 256, plus 4 for a template, 0x80 for a selection, 0x10 for
	 * subtypes and 0x4000 for parent repositories. A template alone gives 256 | 4 = 260. Options
	 * are wrapped only when both a template and a selection are given. Each result is taken from
	 * mdStore, copied in first if absent. An MdException or RemoteException is rethrown wrapped in
	 * a RuntimeException.
	 */
	private List<? extends CMetadata> retrieve(
				   MdStore mdStore,
		           String strMetaType,
			       String strTemplate,
			       String strSelect,
			       String strReposid,
			       boolean bIncSubtypes,
			       boolean bParentRepos) {
		boolean bMultipeOptions = false;

		if(strTemplate != null &&  strTemplate.length() > 0 && strSelect != null &&  strSelect.length() > 0)
			bMultipeOptions = true;

		String strOptions = "";
		int flags = 256;

		if(strTemplate != null &&  strTemplate.length() > 0)
		{
			strOptions += strTemplate;
			flags |= 4;
		}

		if(strSelect != null &&  strSelect.length() > 0)
		{
			strOptions += strSelect;
			flags |= 0x80;
		}

		if(bIncSubtypes)
			flags |= 0x10;

		if( bParentRepos )
			flags |= 0x4000;

		if( bMultipeOptions )
			strOptions = "<Options>" + strOptions + "</Options>";

		List<CMetadata> retList = new ArrayList<CMetadata>();
		try {
			List<CMetadata> metaList =  this._store.getFactory().getOMIUtil().getMetadataObjectsSubset(mdStore, strReposid, strMetaType, flags, strOptions);
			for( CMetadata rtrvdObj : metaList ) {
				if (null == mdStore.getObject(rtrvdObj.getFQID())) {
					MdStoreUtil.refreshMetaObject(rtrvdObj.getObjectStore(), mdStore, rtrvdObj.getFQID());
				}
				retList.add(mdStore.getObject(rtrvdObj .getFQID()));
			}
		} catch (MdException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
		return retList;
	}
}
