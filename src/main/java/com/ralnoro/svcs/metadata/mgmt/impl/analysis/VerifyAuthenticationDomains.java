package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * This class provides methods to
 * verify authentication domains in a repository.
 */
public class VerifyAuthenticationDomains
    extends AbstractToolImpl
{
    // Static variables for storing 'external' meta data about the
    // analysis tool.
    static final String NAME = RB.getStringResource("VerifyAuthenticationDomains.tool.name.txt");
    static final String DESCRIPTION = RB.getStringResource("VerifyAuthenticationDomains.tool.desc.txt");
    static final String ID = "AuthDomains";
    
    //----------------
    // Static methods
    //----------------
    private static AnalysisTool _factoryInstance = null;
    public static AnalysisTool getFactory()
    {
        if (_factoryInstance == null) {
            _factoryInstance = new VerifyAuthenticationDomains();
        }
        return _factoryInstance;
    }
    
    private VerifyAuthenticationDomains()
    {
        super();
    }
    
    //-----------------------------
    // Constructors and initialize
    //-----------------------------
    
    // Set of names of authentication domains
    private Set<String> _authDomainNamesSet = new HashSet<String>();
    
    private VerifyAuthenticationDomains (OMIRepositoryInterface repository, Logger log)
    {
        super(repository, log);
    }
    
    @Override
    public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log)
    {
        AnalysisTool newObject = new VerifyAuthenticationDomains(repository, log);
        return newObject;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }
    
    
    @Override
    public void analyzeImpl()
    {
        // The instance may run analysis and then repair. Names left from a previous call would
        // otherwise be counted as duplicates.
        _authDomainNamesSet.clear();
        List<AuthenticationDomain> authDomains = null;
        
        try
        {
            // The store opened here is released in the finally block, also on the early return for
            // an empty list.
            createObjectStore();  // get metadata handle
            
            // Check for unique auth domains in foundation
            // Report domains found in non-Foundation repositories
            int flags = 0x900;
            authDomains = _OMIUtil.getMetadataObjectsSubset(_store, _repository.getDefaultRepositoryId(),
                                                            "AuthenticationDomain", flags, "", false);
            
            // An empty repository is a success with no warning and no repair request.
            if (authDomains.size() == 0) {
                _log.info(RB.getStringResource("VerifyAuthenticationDomains.Analyze.NotFound.txt"));
                _result.setStatus(Operation.Status.SUCCESS);   // the analysis was successful nothing found; nothing to repair
                return;  // nothing to analyze with respect to AuthenticationDomains
            }
            // For each authentication domains check against other auth domains names
            if (_repository.getRepositoryType() != null && _repository.getRepositoryType().equalsIgnoreCase("Foundation")) {
                // The first occurrence of a name is accepted and each later one counts. For
                // example, names A, B, A, A give 2 duplicates and two per-domain warnings.
                int numOfDuplicates = 0;
                for (AuthenticationDomain domain : authDomains) {
                    if (!_authDomainNamesSet.contains(domain.getName())) {
                        // No Duplicates in this repository
                        _authDomainNamesSet.add( domain.getName() );
                    }else{
                        // We need to rename domain in foundation
                        // Duplicate authentication domain was found 
                        numOfDuplicates++;
                        _log.warn(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Analyze.DuplicatedDomainFound.fmt", domain.getName(), _repository.getDefaultRepositoryName()));
                    }                
                }
                if (numOfDuplicates > 0){
                    _log.warn(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Analyze.DuplicatedDomainsFound.fmt", new Integer( numOfDuplicates ), _repository.getDefaultRepositoryName()));
                    _result.setWarningDetected(true);
                    _result.setRepairNeeded(true);
                }else{
                    _log.info(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Analyze.NoDuplicatedDomainFound.fmt", _repository.getDefaultRepositoryName()));
                }
            }else{
                // In a non-Foundation repository every authentication domain is a repair
                // candidate, whether or not its name is unique.
                for (AuthenticationDomain domain : authDomains) {
                    _log.warn(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Analyze.DomainFoundInNonFoundation.fmt", domain.getName(), _repository.getDefaultRepositoryName()));                                      
                }
                _log.warn(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Analyze.DomainsFoundInNonFoundation.fmt", new Integer(authDomains.size()), _repository.getDefaultRepositoryName()));
                _result.setWarningDetected(true);
                _result.setRepairNeeded(true);
            }
            _result.setStatus(Operation.Status.SUCCESS);
            
        } catch (MdException e) {
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }
        finally{
            release();
        }
    }

    @Override
    public void repairImpl()
    {
        // This starts from an empty name set so only names seen in this repair count as taken.
        _authDomainNamesSet.clear();
        
        try
        {
            // analyzeImpl released its store, so the repair opens its own; finally releases it.
            createObjectStore();
            int flags = 0x900;
            // Ensure all authentication domains are under Foundation
            // Any non-Foundation domains found are moved to Foundation, duplicates are renamed.
            // Get domains in foundation first
            List<AuthenticationDomain> authDomainsInFoundation = _OMIUtil.getMetadataObjectsSubset(
                                                          _store,
                                                          _OMIUtil.getFoundationReposID(),
                                                          "AuthenticationDomain", flags, "", false);
                      
            if (_repository.getRepositoryType() != null && _repository.getRepositoryType().equalsIgnoreCase("Foundation")) {
                int numOfDuplicates = 0;

                // The first domain with a given name keeps it; later ones with the same name are
                // renamed.
                for (int i = 0; i < authDomainsInFoundation.size(); i++) {
                    AuthenticationDomain domain = authDomainsInFoundation.get(i);                
                    if (domain == null || _authDomainNamesSet.contains( domain.getName())) {
                        // Duplicates in this repository
                        numOfDuplicates++;
                        String oldName = domain.getName();
                        // Lets create a new name for domain and check against domains already in foundation
                        String newName = domain.getName() + "_Foundation"; // Lets rename duplicated domains
                        int j = 0;
                        while(_authDomainNamesSet.contains( newName )){
                            newName += j++;
                        }
                        domain.setName(newName);
                        domain.setPublicType("AuthenticationDomain");
                        domain.setUsageVersion(1000000D);
                        // If saving under the chosen name fails, one retry appends a millisecond
                        // timestamp, such as "Dom_Foundation_<millis>". A second failure
                        // propagates and ends the repair.
                        try {
                            domain.updateMetadataAll();
                        } catch (MdException e) {
                            domain.setName(domain.getName() + "_" + System.currentTimeMillis());
                            domain.updateMetadataAll();                        
                        }
                        _log.info(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Repair.Rename_Foundation.fmt", oldName, domain.getName(), _repository.getDefaultRepositoryName()));
                        // All domains foundation are unique but might have duplicates in other repositories                    
                        _authDomainNamesSet.add( domain.getName() );
                    }else{
                        // No Duplicates in this repository
                        _authDomainNamesSet.add( domain.getName() );
                    }
                }
                _log.info(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Repair.Results_Foundation.fmt", new Integer( numOfDuplicates ), _repository.getDefaultRepositoryName()));
            }else{
                // Get list of existing domains from Foundation first
                for (AuthenticationDomain domain : authDomainsInFoundation) {
                    // The set is seeded with Foundation's names so a moved domain never takes a
                    // name Foundation already uses.
                    _authDomainNamesSet.add( domain.getName() );                
                }
                
                List<AuthenticationDomain> authDomainsList = _OMIUtil.getMetadataObjectsSubset(_store, _repository.getDefaultRepositoryId(),
                                                    "AuthenticationDomain", flags, "", false);
                
                int numberOfMoved = 0;
                int numberOfMovedAndRenamed = 0;
                
                for (AuthenticationDomain domain : authDomainsList) {
                    String oldDomainName = domain.getName();
                    if (domain != null && !_authDomainNamesSet.contains( domain.getName())) {
                        // No Duplicates in this repository
                        // Move this domain to Foundation
                        AuthenticationDomain newDomain = createDomain(domain, _OMIUtil.getFoundationReposID());
                        // The copy above already took over the old domain's logins and connections
                        // before the original is deleted.
                        try{
                            newDomain.updateMetadataAll();
                            numberOfMoved++;
                            _log.info(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Repair.MoveTo_Foundation.fmt", oldDomainName));
                        }catch(MdException mde){
                            if(renameAndSave( newDomain )){ // Move this non-Foundation domain to Foundation, but rename domain in that case
                                _log.info(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Repair.RenamedAndMovedTo_Foundation.fmt", oldDomainName, newDomain.getName() ));
                                numberOfMovedAndRenamed++;
                            }else{
                                continue; // nothing was saved, so the original domain stays where it is
                            }
                        }
                        _OMIUtil.deleteMetadataObject("AuthenticationDomain",domain.getId()); // delete old domain from non-foundation repository
                        // The final name is recorded so later domains in this loop do not reuse
                        // it.
                        _authDomainNamesSet.add( newDomain.getName() );
                    } else { // Name is already used in Foundation, so make new names
                        AuthenticationDomain newDomain = createDomain(domain, _OMIUtil.getFoundationReposID());
                        if(renameAndSave( newDomain )){
                            _OMIUtil.deleteMetadataObject("AuthenticationDomain",domain.getId()); // delete old domain from non-foundation repository
                            // Move this non-Foundation domain to Foundation, but rename domain in that case
                            numberOfMovedAndRenamed++;
                            _authDomainNamesSet.add( newDomain.getName() );
                            _log.info(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Repair.RenamedAndMovedTo_Foundation.fmt", oldDomainName, newDomain.getName()));
                        }
                    }
                }
                
                // The first number is the total moved, including renamed ones. For example, 3
                // moved unchanged and 2 renamed report 5 and 2.
                _log.info(Message.format(RB.getResources(), "VerifyAuthenticationDomains.Repair.Results_NonFoundation.fmt", new Integer( numberOfMoved + numberOfMovedAndRenamed ), _repository.getDefaultRepositoryName(), new Integer(numberOfMovedAndRenamed) ));
                
            }            
            _result.setStatus(Operation.Status.SUCCESS);
            
        }  catch (MdException e) {
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }finally{
            release();
        }
    }

    /**
     * This builds an unsaved copy in the target repository with the same name, description, logins
     * and connections. Nothing is written until updateMetadataAll is called on it.
     */
    private  AuthenticationDomain createDomain(AuthenticationDomain domain, String reposID) throws RemoteException, MdException {
        
        AuthenticationDomain newDomain = (AuthenticationDomain)_factory.createComplexMetadataObject(_store, null,
                domain.getName(),
                "AuthenticationDomain",
                reposID.substring(9));
        newDomain.setDesc( domain.getDesc() );
        newDomain.setPublicType("AuthenticationDomain");
        newDomain.setUsageVersion(1000000D);
        newDomain.getLogins().addAll( domain.getLogins() );
        newDomain.getConnections().addAll( domain.getConnections() );
        return newDomain;
    }
    
    
    /**
     * Returns true once a save succeeds and false when both attempts fail. Errors are printed, not
     * rethrown. For "Dom" in repository "Proj", the names tried are "Dom_Proj", then
     * "Dom_Proj_<millis>", because the second suffix is added to the name already changed.
     */
    private boolean renameAndSave(AuthenticationDomain domain) {
        // Append the repository name to the domain name and save;
        // if that fails, append a timestamp instead
        try{
            domain.setName(domain.getName() + "_" + _repository.getDefaultRepositoryName());                
            domain.updateMetadataAll();
            return true;
        }catch(MdException mde){
            try{
                domain.setName(domain.getName() + "_" + System.currentTimeMillis());
                domain.updateMetadataAll();
                return true;
            } catch (RemoteException e2) {
                e2.printStackTrace();
            } catch (MdException e1) {
                e1.printStackTrace();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return false;
    }
}
