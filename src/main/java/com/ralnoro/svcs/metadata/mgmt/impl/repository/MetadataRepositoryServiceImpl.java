package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.Group;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.OMIServerRepository;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.util.Names;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolDescriptor;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolGroup;
import com.ralnoro.svcs.metadata.mgmt.client.ConnectedIdentityInfo;
import com.ralnoro.svcs.metadata.mgmt.client.CustomRepository;
import com.ralnoro.svcs.metadata.mgmt.client.FoundationRepository;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataAnalysisService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryCreationResult;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryDoesNotExistException;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryException;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryExistsException;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryMgr;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryViewNode;
import com.ralnoro.svcs.metadata.mgmt.client.ServerState;
import com.ralnoro.svcs.metadata.mgmt.client.UnknownRepository;
import com.ralnoro.svcs.metadata.mgmt.client.UpgradeResult;
import com.ralnoro.svcs.metadata.mgmt.impl.AbstractMetadataManagementServiceImpl;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementation of the Repository service
 *
 */
@Service("MetadataRepositoryService")
@Publishable
public class MetadataRepositoryServiceImpl extends AbstractMetadataManagementServiceImpl
    implements MetadataRepositoryService {

  private final Logger logger = LogManager.getLogger(MetadataRepositoryService.class);

  /**
   * Set by clearRepositoryCache and reset once the next getRepositories has reloaded the server's
   * repository data.
   */
  private boolean refreshRepositoryCache = false;

  /**
   * The id of the repository manager. persist treats a repository carrying this id as new and adds
   * it beneath the manager.
   */
  public final static String REPOSMGRID = "A0000001.A0000001";

  /**
   * postRegistration unregisters again any repository reporting a lower or unreadable version.
   */
  public final static int OLDEST_REPOSITORY_VERSION_SUPPORTED = 6;


  @Autowired
  private MetadataServerService serverService;

  @Autowired
  private MetadataAnalysisService analysisService;

  /**
   * UserContext property to get already logged user
   */
  public static UserContextInterface user;
  /**
   * SessionContext property to get the SessionContext of logged user
   */
  public static SessionContextInterface tempSession;


  public RepositoryMgr getRepositoryManager() throws RepositoryDoesNotExistException {
    return buildRepositoryMgr();
  }

  /**
   * Returns null when no foundation is registered.
   */
  public Repository getFoundationRepository() {
    for ( Repository repos : this.getRepositories() ) {
      if ( repos.isFoundation() ) {
        return repos;
      }
    }
    return null;
  }

  public void clearRepositoryCache() {
    this.refreshRepositoryCache = true;
  }

  public List<Repository> getRepositories() {
    RequestContext ctx = getRequestContext();
    List<Repository> repositories;
    try {
      // The reload happens once per clearRepositoryCache call. The flag is reset after a
      // successful reload and stays set if the reload throws.
      if ( refreshRepositoryCache ) {
        ( (OMIServer) ctx.getServer() ).reloadRepositoryData();
        refreshRepositoryCache = false;
      }
      List<OMIRepositoryInterface> omiRepositories = ctx.getServer().getRepositories( true );
      repositories = new ArrayList<Repository>( omiRepositories.size() );
      Repository repositoryObject;
      for ( OMIRepositoryInterface omiRepository : omiRepositories ) {
        String repositoryType = omiRepository.getRepositoryType();
        // Type names are matched ignoring case. Any other type becomes an UnknownRepository.
        if ( "Foundation".equalsIgnoreCase( repositoryType ) ) {
          repositoryObject = new FoundationRepository();
        } else if ( "Custom".equalsIgnoreCase( repositoryType ) ) {
          repositoryObject = new CustomRepository();
        } else if ( "Project".equalsIgnoreCase( repositoryType ) ) {
          repositoryObject = new ProjectRepository();
        } else {
          repositoryObject = new UnknownRepository();
        }
        repositoryObject.setId( omiRepository.getDefaultRepositoryId() );
        repositoryObject.setName( omiRepository.getDefaultRepositoryName() );
        // Only OMIServerRepository supplies the details below. Other implementations yield a
        // repository with just an id and a name.
        if ( omiRepository instanceof OMIServerRepository ) {
          OMIServerRepository metadataRepos = (OMIServerRepository) omiRepository;
          repositoryObject.setDescription( metadataRepos.getRepositoryDescription() );
          repositoryObject.setPath( metadataRepos.getRepositoryPath() );
          repositoryObject.setEngine( metadataRepos.getRepositoryEngine() );
          repositoryObject.setOptions( metadataRepos.getRepositoryOptions() );
          Repository.Access acc = Repository.Access.getByValue( metadataRepos.getRepositoryAccess() );
          repositoryObject.setRegisteredAccess( acc );
          Repository.Access effacc = Repository.Access.getByValue( metadataRepos.getRepositoryEffectiveAccess() );
          repositoryObject.setEffectiveAccess( effacc );
          String strReposFormat = metadataRepos.getRepositoryFormat();

          // A non-numeric repository format is stored as -1 instead of failing the whole listing.
          try {
            int formatVer = Integer.parseInt( strReposFormat );
            repositoryObject.setRepositoryFormatVersion( formatVer );
          } catch ( NumberFormatException e ) {
            repositoryObject.setRepositoryFormatVersion( -1 );
          }
          repositoryObject.setState( metadataRepos.getRepositoryState() );
          repositoryObject.setCreatedDate( metadataRepos.getRepositoryCreatedDate() );
          repositoryObject.setModifiedDate( metadataRepos.getRepositoryUpdatedDate() );
        }
        repositories.add( repositoryObject );
      }
      // The foundation sorts first, then custom repositories, then the rest, each group by name.
      Collections.sort( repositories, new RepositoryComparator() );
      return repositories;
    } catch ( ServiceException e ) {
      throw new RuntimeException( e );
    } catch ( RemoteException e ) {
      throw new RuntimeException( e );
    }
  }

  /**
   * Exact, case-sensitive name match over a fresh listing. No match throws.
   */
  public Repository getRepositoryByName( String name ) throws RepositoryDoesNotExistException {
    for ( Repository repos : this.getRepositories() ) {
      if ( repos.getName().equals( name ) ) {
        return repos;
      }
    }
   throw new RepositoryDoesNotExistException(
      RB.getStringResource( "MetadataRepositoryServiceImpl.RepositoryNotFound.Error.txt" ) );
  }

  public RepositoryViewNode getRepositoryView() {
    return null;
  }

  /**
   * Each call lists the repositories from the server again. No match throws.
   */
  public Repository getRepositoryByIdentifier( String identifier ) throws RepositoryDoesNotExistException {
    for ( Repository repos : this.getRepositories() ) {
      if ( repos.getId().equals( identifier ) ) {
        return repos;
      }
    }
    throw new RepositoryDoesNotExistException(
        RB.getStringResource( "MetadataRepositoryServiceImpl.RepositoryNotFound.Error.txt" ) );
  }

  /**
   * request from UI for creating repository
   */
  public RepositoryCreationResult createRepository( Repository repository ) throws RepositoryException, RepositoryExistsException {

    RequestContext ctx = getRequestContext();
    RepositoryAuthorization repositoryAuthorization = new RepositoryAuthorization( ctx, this, this.serverService );

    MdFactory factory = ctx.getFactory();

    logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.BeginMsg.txt" ) );

    RepositoryCreationResult result = null;

    String errMsg = null;
    try {
      // A foundation can only be created on a server without repositories. An existing foundation
      // gives RepositoryExistsException, and any other repository gives the ServerNotEmpty error.
      // The connected identity must also be unrestricted by file.
      if ( repository.isFoundation() ) {
        List<Repository> repositories = this.getRepositories();
        if ( repositories.size() > 0 ) {
          for ( Repository repos : repositories ) {
            if ( repos.isFoundation() ) {
              throw new RepositoryExistsException(
                  RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.FoundationExists.Error.txt" ) );
            }
          }
          throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.ServerNotEmpty.txt" ) );
        }
        ConnectedIdentityInfo connectedIdentity = this.serverService.getConnectedIdentityInfo();
        if ( !connectedIdentity.isUnrestrictedByFile() ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.NotAuthorizedToCreateFoundation.Error.txt" ) );
        }
      } else if ( repository.isCustom() ) {
        // Only authorized users are allowed to create a Custom repository.
        boolean m_UserAllowedToCreate = repositoryAuthorization.isUserAuthorizedforCustomRepositoryAction();
        if ( !m_UserAllowedToCreate ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.NotAuthorizedToCreateCustom.Error.txt" ) );
        }
      } else if ( repository.isProject() ) {
        // Only authorized users are allowed to create a Project repository.
        boolean m_UserAllowedToCreate = repositoryAuthorization.isUserAuthorizedforProjectRepositoryAction();
        if ( !m_UserAllowedToCreate ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.NotAuthorizedToCreateProject.Error.txt" ) );
        }
      } else {
        // Invalid repository type
        throw new RepositoryException(
            RB.getStringResource( "MetadataRepositoryServiceImpl.RepositoryTypeInvalid.Error.txt" ) );
      }
      // Save the requested access; it is applied after creation.
      Repository.Access finalAccess = repository.getRegisteredAccess();
      // validate repository
      validateRepository( factory, repository );

      // Clean Name, Description, Path etc for xml
      repository.setName( factory.getOMIUtil().cleanStringForXML( repository.getName() ) );
      // These cleaned values are concatenated into XML by persist and by the path status request.
      // Validation above ran on the uncleaned name.
      repository.setDescription( factory.getOMIUtil().cleanStringForXML( repository.getDescription() ) );
      repository.setPath( factory.getOMIUtil().cleanStringForXML( repository.getPath() ) );
      repository.setEngine( factory.getOMIUtil().cleanStringForXML( repository.getEngine() ) );
      repository.setOptions( factory.getOMIUtil().cleanStringForXML( repository.getOptions() ) );
      String existingReposId = null;

      try {
        // find out if the desired repository location is available
        // also get the repository Id when repository already exists at this path.
        existingReposId = this.doesRepositoryExistAtPath( repository, factory, ctx.getIServer(), "Create" );
      } catch ( Exception e ) {
        throw new RepositoryException( e.getMessage() );
      }
      // If the repository already exists at the specified path, Halt!
      if ( existingReposId != null ) {
        // A real id means a repository already occupies the path. "unknownpath" means the path is
        // missing, which is accepted only if the caller asked for it to be created. A null result
        // goes straight on.
        if ( !existingReposId.equalsIgnoreCase( "unknownpath" ) ) {
          throw new RepositoryExistsException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.RepositoryExists.Error.txt" ) );
        } else if ( !repository.isCreateRepositoryPath() ) {
          // the path does not exist and may not be created
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.InvalidPath.Error.txt" ) );
        }
      }
      // Save repository to server.
      persist( ctx, repository );
      RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );
      if ( repository.isProject() ) {
        // Add the connected identity to project identity group.
        if ( !repositoryHelper.associateIdentityToProjectRepos( (ProjectRepository) repository ) ) {
          // The project repository already exists on the server here, so a failed association is
          // rolled back by deleteRepository, which removes it with its contents. An error from
          // that rollback is thrown instead of this message.
          errMsg = RB.getStringResource( "MetadataRepositoryServiceImpl.AssociateIdentitytoProjectFailed.Error.txt" );
          logger.error( errMsg );

          // remove the repository that was just created, then fail
          this.deleteRepository( repository );
          throw new RepositoryException( errMsg );
        }
       

      }

      // Initialize repository with basic artifact setup and update permissions.
      result = this.initializeRepository( ctx, repository );
      // initializeRepository reports failure through the result status, not an exception, so
      // creation can complete with an ERROR result.
      if ( result == null ) {
        result = new RepositoryCreationResult();
      }
      // post creation work. Set Change managed flag and apply the requested access
      repository = this.postCreation( ctx, repository, finalAccess );
    } catch ( RepositoryException rce ) {
      // RepositoryException and RepositoryExistsException keep their type. Every other exception
      // becomes a RepositoryException carrying only its message.
      throw rce;
    } catch ( RepositoryExistsException rae ) {
      throw rae;
    } catch ( Exception e ) {
      throw new RepositoryException( e.getMessage() );
    }
    // Refreshes the repository from server to get latest Information
    Repository newRepository = this.refreshRepositoryfromServer( repository );
    // If the repository cannot be found after the cache reload, the locally updated object is
    // returned.
    if ( newRepository != null ) {
      result.setRepository( newRepository );
      return result;
    }
    result.setRepository( repository );
    return result;
  }

  /**
   * request from UI for registering repository
   *
   * @param repository
   * @return the registered repository, or null if it was rejected after registration
   * @throws RepositoryException
   * @throws RepositoryExistsException
   */
  public Repository registerRepository( Repository repository ) throws RepositoryException, RepositoryExistsException {

    RequestContext ctx = getRequestContext();
    RepositoryAuthorization repositoryAuthorization = new RepositoryAuthorization( ctx, this, this.serverService );
    MdFactory factory = ctx.getFactory();

    logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.RegisterRepository.BeginMsg.txt" ) );

    try {
      // A foundation can only be registered on a server with no repositories at all. An existing
      // foundation gives the FoundationExists error; any other repository gives the ServerNotEmpty
      // error.
      if ( repository.isFoundation() ) {
        List<Repository> repositories = this.getRepositories();
        if ( repositories.size() > 0 ) {
          for ( Repository repos : repositories ) {
            if ( repos.isFoundation() ) {
              throw new RepositoryExistsException(
                  RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.FoundationExists.Error.txt" ) );
            }
          }
          throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.ServerNotEmpty.txt" ) );
        }
        ConnectedIdentityInfo connectedIdentity = this.serverService.getConnectedIdentityInfo();
        if ( !connectedIdentity.isUnrestrictedByFile() ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.NotAuthorizedToRegisterFoundation.Error.txt" ) );
        }
      } else if ( repository.isCustom() ) {
        // Only authorized users are allowed to register a Custom repository.
        boolean m_UserAllowedToRegister = repositoryAuthorization.isUserAuthorizedforCustomRepositoryAction();
        if ( !m_UserAllowedToRegister ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.NotAuthorizedToRegisterCustom.Error.txt" ) );
        }
      } else if ( repository.isProject() ) {
        // Only authorized users are allowed to register a Project repository.
        boolean m_UserAllowedToRegister = repositoryAuthorization.isUserAuthorizedforProjectRepositoryAction();
        if ( !m_UserAllowedToRegister ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.NotAuthorizedToRegisterProject.Error.txt" ) );
        }
      } else {
        // Invalid repository type
        throw new RepositoryException(
            RB.getStringResource( "MetadataRepositoryServiceImpl.RepositoryTypeInvalid.Error.txt" ) );
      }
      // Save the requested access; it is applied after registration.
      Repository.Access finalAccess = repository.getRegisteredAccess();
      // validate repository
      validateRepository( factory, repository );
      // Clean Name, Description, Path etc for xml
      repository.setName( factory.getOMIUtil().cleanStringForXML( repository.getName() ) );
      repository.setDescription( factory.getOMIUtil().cleanStringForXML( repository.getDescription() ) );
      repository.setPath( factory.getOMIUtil().cleanStringForXML( repository.getPath() ) );
      repository.setEngine( factory.getOMIUtil().cleanStringForXML( repository.getEngine() ) );
      repository.setOptions( factory.getOMIUtil().cleanStringForXML( repository.getOptions() ) );
      String existingReposId = null;
      try {
          // check that the repository already exists at the path specified
          existingReposId = this.doesRepositoryExistAtPath( repository, factory, ctx.getIServer(), "Register" );
      } catch ( Exception e ) {
        throw new RepositoryException( e.getMessage() );
      }
     
      // if the repository does not already exists at the specified path, Halt!
      if ( existingReposId == null ) {
        // With action "Register", null means no repository id was found at the path. A missing
        // path gives no separate error here.
        throw new RepositoryException(
            RB.getStringResource( "MetadataRepositoryServiceImpl.RegisterRepository.NotFound.Error.txt" ) );
      }

      persist( ctx, repository );

      // reload the repository
      Repository statusRepository = this.refreshRepositoryfromServer( repository );

      // post registration work. Set Change managed flag and validates BIP Tree. BIPTree property creation.
      try {

        // The status was read before postRegistration so that, on failure, its effective access
        // decides whether the incomplete-registration warning is reported.
        repository = this.postRegistration( ctx, repository, finalAccess );
        // A null result means postRegistration has unregistered the repository again.
        if ( repository == null )
          return repository;
      } catch ( RepositoryException e ) {
        // For a repository whose effective access is read-only, a failure is reported with the
        // incomplete warning instead of the original message. The original message is logged.
        if ( statusRepository.getEffectiveAccess() == Repository.Access.READONLY ) {
          // Log the error message
          logger.error( e.getMessage() );

          // Report the registration as incomplete
          String warningMsg = RB.getStringResource( "MetadataRepositoryServiceImpl.RegisterRepository.Incomplete.Warning.txt" );
          
          throw new RepositoryException( warningMsg );
        } else {
          throw e;
        }
      }
    } catch ( Exception e ) {
      // Every exception, including RepositoryExistsException from the foundation check, leaves
      // this method as a RepositoryException carrying only the message.
      logger.error( e.getMessage() );
      throw new RepositoryException( e.getMessage() );
    }

    Repository registeredRepository = this.refreshRepositoryfromServer( repository );
    if ( registeredRepository != null ) {
      return registeredRepository;
    }
    return repository;
  }

  /**
   * request from UI for deleting repository
   *
   * @param repository
   * @throws RepositoryException
   */
  public void deleteRepository( Repository repository ) throws RepositoryException {

    boolean foundCheckedOutObjects = false;
    boolean foundCustomLockedObjects = false;
    RequestContext ctx = getRequestContext();
    RepositoryAuthorization repositoryAuthorization = new RepositoryAuthorization( ctx, this, this.serverService );
    RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );

    try {

      if ( repository.isFoundation() ) {
        List<Repository> repositories = this.getRepositories();
        // The foundation may be deleted only when it is the last repository on the server. The
        // connected identity must be unrestricted by file and must not be an internal user.
        if ( repositories.size() > 1 ) {
          throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.FoundationDeleteError.txt" ) );
        }
        ConnectedIdentityInfo connectedIdentity = this.serverService.getConnectedIdentityInfo();
        if ( !connectedIdentity.isUnrestrictedByFile() ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteFoundationError.UnrestrictedUser.txt" ) );
        }
        if ( connectedIdentity.isInternalUser() ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteFoundationError.InternalUser.txt" ) );
        }
      } else if ( repository.isCustom() ) {
        // Only authorized users are allowed to delete a Custom repository.
        boolean m_UserAllowedToDelete = repositoryAuthorization.isUserAuthorizedforCustomRepositoryAction();
        if ( !m_UserAllowedToDelete ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteRepositoryError.UserNotAuthorized.txt" ) );
        }

        // Additional check is needed for deleting Custom where user should be connected to BIPService
        m_UserAllowedToDelete = repositoryAuthorization.isConnectedUserAuthorizedOnBIPService();
        if ( !m_UserAllowedToDelete ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteCustomError.UserNotAuthorized.txt" ) );
        }

        // If the locked-object check itself fails, the error is logged and the delete stops.
        try {
          foundCustomLockedObjects = repositoryHelper.isCheckedOutObjectsfromCustom( repository.getId() );
        } catch ( Exception e ) {
          if ( e.getMessage() == null ) {
            e.printStackTrace();
          } else {
            logger.error( e.getMessage() );
          }
          throw new RepositoryException( e.getMessage() );
        }
        if ( foundCustomLockedObjects ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.CustomObjectsLocked.DeleteError.txt" ) );
        }

      } else if ( repository.isProject() ) {
        // Only authorized users are allowed to delete a Project repository.
        boolean m_UserAllowedToUnregister = repositoryAuthorization.isUserAuthorizedforProjectRepositoryAction();
        if ( !m_UserAllowedToUnregister ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteRepositoryError.UserNotAuthorized.txt" ) );
        }
        // check if it is read only return with error
        if ( repository.getRegisteredAccess() == Repository.Access.READONLY ) {
          throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.AccessReadOnly.Error.txt" ) );
        }
        // check if there are checked outobjects for this Project Repository.
        foundCheckedOutObjects = this.containsCheckedOutObjects( (ProjectRepository) repository );

        // are there any extensions that will need to be removed?
        List extensionList = repositoryHelper.findProjectRepositoryExtensions( repository );
        // Determine the project owner
        Identity ident = repositoryHelper.determineProjectOwner( extensionList );
        // If the project's owner has been determined, check the user against it
        if ( ident != null ) {
          // if the user is a member of the owner group or has role access
          boolean allowed = repositoryAuthorization.isUserAuthorizedonProjectIdentity( ident );
          // If Unauthorized, then fail
          if ( !allowed ) {
            throw new RepositoryException(
                RB.getStringResource( "MetadataRepositoryServiceImpl.UserNotAuthorizedforOwner.Error.txt" ) );
          }
        }

        // Extension can Be properly discovered, then clean up all Project Repository Extensions
        if ( extensionList != null ) {
          // if there is a exception on delete of extension, just bail
          try {
            // Extensions are deleted only after the authorization and owner checks pass, and
            // before the repository itself. If removeRepository later fails, they are already
            // gone.
            repositoryHelper.deleteProjectRepositoryExtensions( extensionList );
          } catch ( Exception e ) {
            throw new RepositoryException( Message.format( RB.getResources(),
                "MetadataRepositoryServiceImpl.DeleteProject.ExtensionCleanup.Error.txt", e.getMessage() ) );
          }

        }
        // Delete Checkedoutobjects
        if ( foundCheckedOutObjects ) {
          // Clean up checkedout objects as well
          repositoryHelper.cleanupCheckouts( repository.getId() );

        }
      }
    } catch ( Exception e ) {
      // Any failure in the checks or cleanup above stops the delete before removeRepository.
      // removeRepository's own failures are already RepositoryExceptions.
      logger.error( e.getMessage() );
      throw new RepositoryException( e.getMessage() );
    }
    // Trigger delete action to server for the repository using DeleteMetadata call.
    // flag 32 also deletes the repository contents
    this.removeRepository( repository, 32 );

  }

  /**
   * request from UI for unregister action
   * 
   * @param repository
   * @throws RepositoryException
   */
  public void unregisterRepository( Repository repository ) throws RepositoryException {
    boolean foundCheckedOutObjects = false;
    boolean foundCustomLockedObjects = false;
    RequestContext ctx = getRequestContext();
    RepositoryAuthorization repositoryAuthorization = new RepositoryAuthorization( ctx, this, this.serverService );
    RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );
    //Boolean that determines whether or not to allow the objects in the repository to be deleted 
    //regardless of their checkout state
    boolean allowForcedUnregister = this.isForcedUnregisterAllowed( repository.getState(), repository.getRegisteredAccess() );

    // A forced unregister skips the custom locked-object check, the project read-only refusal, the
    // checkout cleanup and the details property load. Authorization and owner checks still apply.
    try {

      if ( repository.isFoundation() ) {
        List<Repository> repositories = this.getRepositories();
        if ( repositories.size() > 1 ) {
          throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.FoundationDeleteError.txt" ) );
        }
        ConnectedIdentityInfo connectedIdentity = this.serverService.getConnectedIdentityInfo();
        if ( !connectedIdentity.isUnrestrictedByFile() ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteFoundationError.UnrestrictedUser.txt" ) );
        }
        if ( connectedIdentity.isInternalUser() ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteFoundationError.InternalUser.txt" ) );
        }
      } else if ( repository.isCustom() ) {
        // Only authorized users are allowed to unregister a Custom repository.
        boolean m_UserAllowedToUnregister = repositoryAuthorization.isUserAuthorizedforCustomRepositoryAction();
        if ( !m_UserAllowedToUnregister ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteRepositoryError.UserNotAuthorized.txt" ) );
        }

        // Additional check is needed for deleting Custom where user should be connected to BIPService
        m_UserAllowedToUnregister = repositoryAuthorization.isConnectedUserAuthorizedOnBIPService();
        if ( !m_UserAllowedToUnregister ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteCustomError.UserNotAuthorized.txt" ) );
        }

        if ( !allowForcedUnregister ) {
          
          try {
            foundCustomLockedObjects = repositoryHelper.isCheckedOutObjectsfromCustom( repository.getId() );
          } catch ( Exception e ) {
            if ( e.getMessage() == null ) {
              e.printStackTrace();
            } else {
              logger.error( e.getMessage() );
            }
            throw new RepositoryException( e.getMessage() );
          }
         
          
          if ( foundCustomLockedObjects ) {
            throw new RepositoryException(
                RB.getStringResource( "MetadataRepositoryServiceImpl.CustomObjectsLocked.DeleteError.txt" ) );
          }
        }
      } else if ( repository.isProject() ) {
        // Only authorized users are allowed to unregister a Project repository.
        boolean m_UserAllowedToUnregister = repositoryAuthorization.isUserAuthorizedforProjectRepositoryAction();
        if ( !m_UserAllowedToUnregister ) {
          throw new RepositoryException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DeleteRepositoryError.UserNotAuthorized.txt" ) );
        }
        // check if it is read only return with error
        if ( ( repository.getRegisteredAccess() == Repository.Access.READONLY ) && (!allowForcedUnregister) ) {
          throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.AccessReadOnly.Error.txt" ) );
        }
        // check if there are checked outobjects for this Project Repository.
        foundCheckedOutObjects = this.containsCheckedOutObjects( (ProjectRepository) repository );

        // are there any extensions that will need to be removed?
        List extensionList = repositoryHelper.findProjectRepositoryExtensions( repository );
        // Determine the project owner
        Identity ident = repositoryHelper.determineProjectOwner( extensionList );
        // If the project's owner has been determined, check the user against it
        if ( ident != null ) {
          // if the user is a member of the owner group or has role access
          boolean allowed = repositoryAuthorization.isUserAuthorizedonProjectIdentity( ident );
          // If Unauthorized, then fail
          if ( !allowed ) {
            throw new RepositoryException(
                RB.getStringResource( "MetadataRepositoryServiceImpl.UserNotAuthorizedforOwner.Error.txt" ) );
          }
        }

        // Extension can Be properly discovered, then clean up all Project Repository Extensions
        if ( extensionList != null ) {
          // if there is a exception on delete of extension, just bail
          try {
            repositoryHelper.deleteProjectRepositoryExtensions( extensionList );
          } catch ( Exception e ) {
           
            throw new RepositoryException( Message.format( RB.getResources(),
                "MetadataRepositoryServiceImpl.DeleteProject.ExtensionCleanup.Error.txt", e.getMessage() ) );
          }

        }
        // Delete Checkedoutobjects
        if ( foundCheckedOutObjects && !allowForcedUnregister ) {
          // Clean up checkedout objects as well
          repositoryHelper.cleanupCheckouts( repository.getId());
        }
      }

      // The details property is loaded only on a non-forced unregister, before the repository is
      // removed.
      if ( !allowForcedUnregister ) {
        repositoryHelper.loadRepositoryDetailsProperty( repository );
      }

      // Trigger delete action to server for the repository using DeleteMetadata call.
      this.removeRepository( repository, 0 );
    } catch ( Exception e ) {
      
      // Unlike in deleteRepository, the removal is inside the try here, so its exception is logged
      // and rewrapped. Its flag 0 omits the 32 that deleteRepository passes.
      logger.error( e.getMessage() );
      throw new RepositoryException( e.getMessage() );
    }
  }

  /**
   * Updates an existing repository's name, description, options and access on the server.
   * 
   * @param repository
   * @return the refreshed repository
   * @throws RepositoryDoesNotExistException
   */
  public Repository updateRepository( Repository repository ) throws RepositoryDoesNotExistException, RepositoryException {

    RequestContext ctx = getRequestContext();
    RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );

    try {
      ConnectedIdentityInfo connectedIdentity = this.serverService.getConnectedIdentityInfo();
      // Updates require isUnrestricted, not isUnrestrictedByFile as in the foundation checks. The
      // refusal reuses the foundation-creation message.
      if ( !connectedIdentity.isUnrestricted() ) {
        throw new RepositoryException(
            RB.getStringResource( "MetadataRepositoryServiceImpl.NotAuthorizedToCreateFoundation.Error.txt" ) );
      }
      // The id is not REPOSMGRID, so this is an UpdateMetadata. The engine is always sent as BASE,
      // and the access comes from the effective access. Name and description go into the XML
      // cleaned, as in create and register.
      repository.setName( ctx.getFactory().getOMIUtil().cleanStringForXML( repository.getName() ) );
      repository.setDescription( ctx.getFactory().getOMIUtil().cleanStringForXML( repository.getDescription() ) );
      this.persist( ctx, repository );
      repositoryHelper.refreshServer( ctx );
    } catch ( Exception e ) {
      throw new RepositoryException( e.getMessage() );
    }

    // Refreshes the repository from server to get latest Information
    Repository newRepository = this.refreshRepositoryfromServer( repository );
    if ( newRepository != null ) {
      return newRepository;
    }
    return repository;
  }

  /**
   * Validate the specified repository name for create a repository request.
   */
  public void validateRepositoryName( String repositoryName, boolean isProject ) throws RepositoryException,
      RepositoryExistsException {

    RequestContext ctx = getRequestContext();
    MdFactory factory = ctx.getFactory();

    // Check for any existing repository with this Name. An exception will be thrown
    List<Repository> repositories = this.getRepositories();
    // With no repositories on the server, nothing is checked, including the tree names, which need
    // the foundation.
    if ( repositories != null && repositories.size() != 0 ) {
      for ( Repository repos : repositories ) {
        // Names are compared ignoring case here, while getRepositoryByName matches exactly.
        if ( repositoryName.equalsIgnoreCase( repos.getName() ) ) {
          throw new RepositoryExistsException(
              RB.getStringResource( "MetadataRepositoryServiceImpl.DuplicateRepositoryName.Error.txt" ) );
        }
      }

      if ( isProject ) {
        // If the repository is project, the tree names are not checked
      } else {
        // check the name against the software trees of the foundation
        Repository foundation = this.getFoundationRepository();

        MdObjectStore store = null;
        try {
          store = factory.createObjectStore();
          try {

            String strSelect = "<XMLSelect search=\"*[@ClassIdentifier = 'E5F27790-2149-11D6-8828-AA0004006D06']\"/>";
            String strTemplate = "<Templates><SoftwareComponent Name=\"\"><SoftwareTrees/></SoftwareComponent></Templates>";
            String strOptions = strTemplate + strSelect;
            int flags = 396;
            List comps = factory.getOMIUtil().getMetadataObjectsSubset( store, foundation.getId(), "SoftwareComponent",
                flags, strOptions, false );

            SoftwareComponent sc = null;
            if ( comps.size() != 1 ) { // exactly one BIP service component is expected
              logger.error( RB.getStringResource( "RepositoryAuthorization.FoundationBIPService.NotFound.Error.txt" ) );
              throw new RepositoryException(
                  RB.getStringResource( "RepositoryAuthorization.FoundationBIPService.NotFound.Error.txt" ) );
            }
            sc = (SoftwareComponent) comps.get( 0 );

            Vector trees = new Vector( sc.getSoftwareTrees() );

            // A non-project name must not equal, ignoring case, any software tree name of the
            // single foundation component found above.
            if ( ( trees != null ) && ( trees.size() > 0 ) ) {
              for ( int j = 0; j < trees.size(); j++ ) {
                Tree tr = (Tree) trees.get( j );
                if ( repositoryName.equalsIgnoreCase( tr.getName() ) ) {
                  throw new RepositoryExistsException(
                      RB.getStringResource( "MetadataRepositoryServiceImpl.RepositoryandTreeName.Duplicate.Error.txt" ) );
                }
              }
            }
          } catch ( MdException mdErr ) {
            
            throw new RepositoryException( mdErr.getMessage() );
          } finally {
            // The store is disposed whether the lookup succeeds or throws.
            if ( store != null )
              store.dispose();
          }
        } catch ( RemoteException e ) {
          throw new RepositoryException( e.getMessage() );
        }

      }
    }
  }

  // *****************************************************************************************************************
  // Usage: Determines if the repository is below the current upgrade level
  // Description/parameters: Repository
  // Return value: boolean
  public boolean isRepositoryUpgradeRequired( Repository repository ) {

    RequestContext ctx = getRequestContext();
    RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );
    // Any level below 9043001, which formats as 9.4M3-1, needs an upgrade. This literal must match
    // upgradeAllRepositories.
    int originalRevision = repositoryHelper.getUpgradeLevel( repository );
    // checks against the current upgrade level
    if ( originalRevision < 9043001 ) {
      return true;
    }
    return false;

  }

  // *****************************************************************************************************************
  // Usage: Determines if checked out objects exist in a Project repository
  // Description/parameters: ProjectRepository
  // Return value: boolean
  public boolean containsCheckedOutObjects( ProjectRepository repository ) throws RepositoryException {
    List resultList = null;
    // get the checkedout state XML select statmement
    RequestContext ctx = getRequestContext();

    String strSelect = "<XMLSELECT search=\"@Name?'SavedPrimaryState'\"/>";
    int flags = 0x800 + 0x80;

    try { // get metadata objects based on savedprimarystate property name
      // Either query returning anything counts as checked-out content. The first searches
      // TextStore objects by SavedPrimaryState; the second searches all objects below Root by the
      // repository's short id in ChangeState.
      resultList = ctx.getFactory().getOMIUtil().getMetadataObjects( repository.getId(), "TextStore", flags, strSelect );
    } catch ( MdException e1 ) {
      // An MdException aborts the check, so the caller's delete or unregister fails.
      throw new RepositoryException( e1.getMessage() );
    } catch ( RemoteException e1 ) {
      throw new RepositoryException( e1.getMessage() );
      
    }
    if ( resultList != null && resultList.size() > 0 ) {
      return true;
    }
    // Query for all elements in project repository with checked out state
    strSelect = "<XMLSELECT search=\"@ChangeState?'" + repository.getShortId() + "'\"/>";
    flags = 0x2890;
   

    try { // queries repo for elements that are checked out. If any are returned, then there must be checked out
      resultList = ctx.getFactory().getOMIUtil().getFastMetadataObjects( "Root", repository.getId(), strSelect, flags );
    } catch ( MdException e1 ) {
      throw new RepositoryException( e1.getMessage() );
    } catch ( RemoteException e1 ) {
      throw new RepositoryException( e1.getMessage() );
    
    }
    if ( resultList != null && resultList.size() != 0 ) {
      resultList.clear();
      resultList = null;
      return true;
    }
    // other wise there are no checkedout objects, so deleting the repository should be allowed.
    return false;
  }

  // *****************************************************************************************************************
  // Usage: Public method to port all of the repositories with a forced physical upgrade
  // Description/parameters: None
  // Return value: UpgradeResult
  public UpgradeResult portAllRepositories() {
    RequestContext ctx = getRequestContext();
    UpgradeResult result = new UpgradeResult();

    try {
      ConnectedIdentityInfo connectedIdentity = this.serverService.getConnectedIdentityInfo();
      if ( !connectedIdentity.isUnrestricted() ) {
        throw new Exception(
            RB.getStringResource( "MetadataRepositoryServiceImpl.PortMetadata.Authorization.Error.txt" ) );
      }
    } catch ( Exception e ) {
      // An authorization failure is only logged and reported as an ERROR result. The server state
      // is not touched.
      logger.error( Message.format( RB.getResources(),
          "MetadataRepositoryServiceImpl.PortMetadata.AuthorizationCheck.Error.txt", e.getMessage() ) );
      ctx.setError( true );
      result.setStatus( Operation.Status.ERROR );
      return result;
    }

    // initial server status
    ServerState originalState = this.serverService.getServerState();

    // The metadata server must be in online or admin state to perform this process.
    if ( originalState.getAccess() != ServerState.Access.ONLINE && originalState.getAccess() != ServerState.Access.ADMIN ) {
      // This check throws an unchecked IllegalStateException instead of returning an ERROR result
      // like the authorization check above.
      throw new IllegalStateException(
          RB.getStringResource( "MetadataRepositoryServiceImpl.PortMetadata.IllegalState.Error.txt" ) );
    }
    logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.PortMetadata.BeginMsg.txt" ) );

    result.setStatus( Operation.Status.ACTIVE );


    try {

      if ( originalState.getAccess() != ServerState.Access.ADMIN ) {
        this.serverService.pauseAdmin( RB.getStringResource( "MetadataRepositoryServiceImpl.PortMetadata.PauseComment.txt" ) );
      }

      // force=true sends FORCEUPGRADE. replicateMetadata also leaves the server paused offline,
      // which the restore below replaces.
      this.replicateMetadata( ctx, true );

      // A server that started in admin state is paused to admin again with its original comment;
      // otherwise it is resumed. An exception above skips this and leaves the server paused.
      if ( originalState.getAccess() == ServerState.Access.ADMIN ) {
        this.serverService.pauseAdmin( originalState.getPauseComment() );
      } else {
        this.serverService.resumeServer();
      }
    } catch ( Exception e ) {
      ctx.setError( true );
      logger.error( Message.format( RB.getResources(), "MetadataRepositoryServiceImpl.PortMetadata.FailedMsg.txt",
          e.getMessage() ) );
    }

    // Log Final messages
    if ( ctx.isError() ) {
      result.setStatus( Operation.Status.ERROR );
      logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.PortMetadata.Summary.Errors.txt" ) );
    } else {
      result.setStatus( Operation.Status.SUCCESS );
      if ( ctx.isWarning() ) {
        result.setWarningDetected( true );
        logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.PortMetadata.Summary.Warnings.txt" ) );
      } else {
        logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.PortMetadata.Summary.Completed.txt" ) );
      }
    }

    return result;
  }


  // *****************************************************************************************************************
  // Usage: Public method to upgrade all of the repositories. First physical will be upgraded, then logical upgrades are
  // also done
  // Description/parameters: None
  // Return value: UpgradeResult
  public UpgradeResult upgradeAllRepositories() {

    RequestContext ctx = getRequestContext();
    UpgradeResult result = new UpgradeResult();

    try {
      ConnectedIdentityInfo connectedIdentity = this.serverService.getConnectedIdentityInfo();
      if ( !connectedIdentity.isUnrestricted() ) {
        throw new Exception(
            RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.Authorization.Error.txt" ) );
      }
    } catch ( Exception e ) {
      logger.error( Message.format( RB.getResources(),
          "MetadataRepositoryServiceImpl.UpgradeMetadata.AuthorizationCheck.Error.txt", e.getMessage() ) );
      ctx.setError( true );
      result.setStatus( Operation.Status.ERROR );
      return result;
    }

    // initial server status
    ServerState originalState = this.serverService.getServerState();

    // The metadata server must be in online or admin state to perform this process.
    if ( originalState.getAccess() != ServerState.Access.ONLINE && originalState.getAccess() != ServerState.Access.ADMIN ) {
      throw new IllegalStateException(
          RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.IllegalState.Error.txt" ) );
    }
   

    result.setStatus( Operation.Status.ACTIVE );
    RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );

    try {

      String currentPlatformVersion = originalState.getPlatformVersion();

      // 9043001 / 1000000 = 9 and 9043001 / 10000 % 100 = 4, so the server's platform version must
      // start with "9.4". The same literal is used by isRepositoryUpgradeRequired and passed to
      // createUpgradeLevel below, so all three must change together.
      int upgradelevel = 9043001;
      StringBuffer level = new StringBuffer();
      level.append( Integer.toString( upgradelevel / 1000000 ) );
      level.append( "." );
      level.append( Integer.toString( upgradelevel / 10000 % 100 ) ); // This is the SW release level
      String softwareReleaseLevel = level.toString();

      if ( !currentPlatformVersion.startsWith( softwareReleaseLevel ) ) {
        logger.error( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.ServerVersion.Error.txt" ) );
        // The message shows the first three characters of the platform version. A version shorter
        // than that throws, and the outer catch turns it into an error result.
        logger.error( Message.format( RB.getResources(),
            "MetadataRepositoryServiceImpl.UpgradeMetadata.VersionIncompatible.Info.txt", softwareReleaseLevel,
            currentPlatformVersion.substring( 0, 3 ) ) );
        ctx.setError( true );
        result.setStatus( Operation.Status.ERROR );
        return result;
      }

      logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.BeginMsg.txt" ) );

      logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.PauseAdmin.txt" ) );
      if ( originalState.getAccess() != ServerState.Access.ADMIN ) {
        this.serverService.pauseAdmin( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.PauseComment.txt" ) );
      }

      logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.PhysicalUpgrade.txt" ) );

      // replicateMetadata ends by pausing the server offline. The resume and the second admin
      // pause below bring it back to admin state before the physical analysis and the logical
      // upgrades run.
      this.replicateMetadata( ctx, false );

      this.serverService.resumeServer();

      this.serverService
          .pauseAdmin( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.PauseComment.txt" ) );

      logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.PhysicalAnalysis.txt" ) );
      this.analyzePhysicalStructure();

      logger.info( Message.format( RB.getResources(),
          "MetadataRepositoryServiceImpl.UpgradeMetadata.ToVersion.Info.txt", this.getUpgradeLevelString( upgradelevel ) ) );

      // getRepositories sorts the foundation first. It is therefore upgraded before any custom or
      // project repository, and a foundation failure stops the loop before any of them is touched.
      for ( Repository repository : this.getRepositories() ) {

        // Offline and read-only repositories keep their old upgrade level. The same three accesses
        // are skipped by replicateMetadata and analyzePhysicalStructure.
        if ( repository.getRegisteredAccess() == Repository.Access.OFFLINE
            || repository.getRegisteredAccess() == Repository.Access.ADMIN_RO
            || repository.getRegisteredAccess() == Repository.Access.READONLY ) {
          // Skipping offline and read-only repositories
        } else {
          try {
            OneOffUpgradeHelper oneOffUpgradeHelper = new OneOffUpgradeHelper( ctx, this );

            int originalRevision = repositoryHelper.getUpgradeLevel( repository );

            logger.info( "*****************************" );
            logger.info( Message.format( RB.getResources(),
                "MetadataRepositoryServiceImpl.UpgradeMetadata.RepositoryName.Info.txt", repository.getName() ) );
            logger.info( Message.format( RB.getResources(),
                "MetadataRepositoryServiceImpl.UpgradeMetadata.FromVersion.Info.txt", repository.getName(),
                this.getUpgradeLevelString( originalRevision ) ) );

            repositoryHelper.validateBIPTree( repository );

            // Check for Netezza Data Servers
            if ( originalRevision < 9020019 ) {
              oneOffUpgradeHelper.upgradeNetezzaServersAndLibraries( repository );
            }

            // Each level gate runs only for repositories below its level. A repository already at
            // 9030000 skips the 9020019 and 9030000 steps and runs the 9040001 and 9041001 ones.
            if ( originalRevision < 9030000 ) {
              if ( repository.isFoundation() ) {
                oneOffUpgradeHelper.upgradeContentMappingDocuments( repository );
                oneOffUpgradeHelper.removeTableServerMetadata();
                oneOffUpgradeHelper.removeAnalyticsPlatformMetadata(); // runs after the table server removal
              } else if ( repository.isCustom() ) {
                oneOffUpgradeHelper.createSystemFolderForCustomRepositories( repository );
              }

            }

            if ( originalRevision < 9040001 ) {
              if ( repository.isFoundation() ) {
                // remove Event Subscribers tree
                oneOffUpgradeHelper.removeEventSubscribersTree( repository );
                oneOffUpgradeHelper.removeFrameworkDataServerMetadata();
                oneOffUpgradeHelper.upgradePermissionsOnUserHomeFolders( repository );
              }
              // create the BIP service for project repositories
              if ( repository.isProject() ) {
                repositoryHelper.createProjectBIPService( repository );
              }

              oneOffUpgradeHelper.upgradeSecurityDisplayNamesAndDescriptions( repository, repositoryHelper );
            }
            if ( originalRevision < 9041001 ) {
              if ( repository.isFoundation() ) {
                oneOffUpgradeHelper.convertAuthorResponsibilities( repository );
              }
            }
            
            if (repository.isFoundation())
            {
              //Update repository permissions before loading types
              repositoryHelper.loadPermissions( repository );
              repositoryHelper.upgradeInheritanceRules(repository);
              //Update the types & group instances
              repositoryHelper.loadTypeDefinitions( repository );

              repositoryHelper.loadResourceTemplates( repository );
              //Reload the types to pick up the changes
              ctx.getServer().loadTypes( true );
            }
            //Creates any public objects
            oneOffUpgradeHelper.createPublicObjects( repository );

            //Updates public types like the resource types.
            oneOffUpgradeHelper.updatePublicTypeInformation( repository );

            repositoryHelper.verifyUpgradedRepositoryContent( repository );

            // The new level is written only after every step above has succeeded. A repository
            // that throws keeps its old level, so the next run repeats its steps from that level.
            repositoryHelper.createUpgradeLevel( repository, 9043001 );

            // This runs after the level is recorded. A failure here marks the repository as
            // failed, although its level already reads 9043001.
            repositoryHelper.applyAdminACT( repository );

            logger.info( Message.format( RB.getResources(),
                "MetadataRepositoryServiceImpl.UpgradeMetadata.CompletedRepository.Msg.txt", repository.getName() ) );
          } catch ( Exception e ) {
             logger.error( e.getMessage() );
            logger.error( Message.format( RB.getResources(),
                "MetadataRepositoryServiceImpl.UpgradeMetadata.FailedRepository.Msg.txt", repository.getName() ) );

            ctx.setError( true );
            if ( repository.isFoundation() ) {
              logger.error( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.StoppedMsg.txt" ) );
              // a failed foundation upgrade stops the remaining upgrades;
              // custom and project failures do not
              break;
            }
          }
        }
      }

      logger.info( Message.format( RB.getResources(), "MetadataRepositoryServiceImpl.UpgradeMetadata.ResetState.txt",
          originalState.getAccess() ) );
      // Restoring the original state is inside the try. An exception outside the per-repository
      // catch skips it, leaving the server in whatever pause state it had reached.
      if ( originalState.getAccess() == ServerState.Access.ADMIN ) {
        this.serverService.pauseAdmin( originalState.getPauseComment() );
      } else {
        this.serverService.resumeServer();
      }
    } catch ( Exception e ) {
      // Errors here are recorded on the context, not thrown. Only the authorization and
      // platform-version checks return early, and only the server-state check throws.
      ctx.setError( true );
      logger.error( Message.format( RB.getResources(),
          "MetadataRepositoryServiceImpl.UpgradeMetadata.FailedMsg.txt", e.getMessage() ) );
    }

    // Log Final messages
    if ( ctx.isError() ) {
      result.setStatus( Operation.Status.ERROR );
      logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.Summary.Errors.txt" ) );
    } else {
      result.setStatus( Operation.Status.SUCCESS );
      if ( ctx.isWarning() ) {
        result.setWarningDetected( true );
        logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.Summary.Warnings.txt" ) );
      } else {
        logger.info( RB.getStringResource( "MetadataRepositoryServiceImpl.UpgradeMetadata.Summary.Completed.txt" ) );
      }
    }

    return result;
  }

  /**
   * Refreshes and gets the repository from server
   * 
   * @param repository
   * @return refreshedRepository, or null if it could not be found
   */
  Repository refreshRepositoryfromServer( Repository repository ) {
    Repository refreshedRepository = null;
    try {
      if ( repository != null ) {
        this.clearRepositoryCache();
        refreshedRepository = this.getRepositoryByIdentifier( repository.getId() );
      }
    } catch ( RepositoryDoesNotExistException e ) {
      e.printStackTrace();
    }
    return refreshedRepository;
  }

  /**
   * Set a flagged repository to a change managed repository.
   * 
   * @param factory
   * @param repository
   * @throws Exception
   */

  void setChangeManaged( MdFactory factory, Repository repository ) throws Exception {

    String key, value, xml;
    try {
      // get the change management group. If it exists, just return
      key = "Name";
      value = "'ChangeManagement'";
      xml = "<XMLSELECT search=\"@" + key + "=" + value + "\"/>";

      // A repository counts as change managed when it holds a Group named ChangeManagement. If one
      // exists, nothing is added, so repeated calls add at most one group.
      int count = factory.getOMIUtil().doesObjectExist( repository.getId(), "Group", xml );
      // A change managed group already exists, just return
      if ( count > 0 ) {
        return;
      }
    } catch ( Exception e ) {
      throw e;
    }

    // add the change management group to the repository
    StringBuffer inXMLBuffer = new StringBuffer( "<Group Name=\"ChangeManagement\"/>" );

    // attempt to add the group with this call.
    try {

      StringHolder outXML = new StringHolder();
      String inXML = inXMLBuffer.toString();
      factory.getConnection().getCMRHandle()
          .AddMetadata( inXML, repository.getId(), outXML, "SAS", 268435456, "" );      
    } catch ( Exception e ) {
      throw e;
    }
  }

  /**
   * Unset changemanaged for repository
   * 
   * @param factory
   * @param repository
   * @throws Exception
   */
  boolean removeChangeManaged( MdFactory factory, Repository repository ) throws Exception {
    // the return value
    boolean rc = true;
    MdObjectStore store = factory.createObjectStore();

    // XMLselect statement to get only the change management group for the repository
    String strSelect = "<XMLSELECT Search=\"@Name=\'ChangeManagement\'\"/>";
    int flags = 392;

    try {
    // Get the change management group if it exists
    List groupList = factory.getOMIUtil().getMetadataObjectsSubset( store, repository.getId(), "Group", flags, strSelect,
        false );

    // If the group is there, delete it to remove change management
    if ( groupList != null && groupList.size() != 0 ) {
      // Only the first matching group is deleted.
      Group grp = (Group) groupList.get( 0 );
      String inXML = "<Group ID=\"" + grp.getFQID() + "\" />";
      StringHolder outXML = new StringHolder();

      // delete the group on the server
      int rc2 = factory.getConnection().getCMRHandle()
          .DeleteMetadata( inXML, outXML, "SAS", 268435456, "" );
      // The result is false only when DeleteMetadata returns non-zero. When no group is found, the
      // result is true.
      if ( rc2 != 0 ) {
        store.dispose();
        return false;
      }
    }
    } catch ( Exception e ) {
      store.dispose();
      throw e;
    }

    store.dispose();
    return rc;

  }

  /**
   * Returns the Id of the foundation repository, or null if there is none
   * 
   * @return
   */
  String getFoundationRepositoryId() {
    Repository foundation = this.getFoundationRepository();
    if ( foundation != null ) {
      return foundation.getId();
    }
    return null;
  }

  Logger getLogger() {
    return logger;
  }

  /**
   * Post creation configuration updates for a repository that has been created. For project repositories, the
   * change managed information is not relevant. For foundation and custom, the change managed flag is applied.
   * Afterwards the requested access is set if it differs from the effective access.
   * 
   * @param ctx
   * @param repository
   * @param finalAccess
   * @return the repository
   * @throws RepositoryException
   */
  private Repository postCreation( RequestContext ctx, Repository repository, Repository.Access finalAccess ) throws RepositoryException {

    try {
      // Project repositories never get the ChangeManagement group. Creation only adds the group
      // and never removes it, unlike postRegistration.
      if ( !repository.isProject() ) {
        if ( repository.isFoundation() ) {
          if ( ( (FoundationRepository) repository ).isChangeManaged() ) {
            this.setChangeManaged( ctx.getFactory(), repository );
          }
        } else if ( repository.isCustom() ) {
          if ( ( (CustomRepository) repository ).isChangeManaged() ) {
            this.setChangeManaged( ctx.getFactory(), repository );
          }
        }
      }
      // The update runs only when the requested access differs from the effective access. A
      // failure is logged, and creation still completes.
      if ( (finalAccess != null) && (finalAccess != repository.getEffectiveAccess()) ) {

        String accessSetting = null;
        StringHolder outXML = new StringHolder();
        // Access values are ONLINE 0, READONLY 1, ADMIN and ADMIN_RO 2, OFFLINE 4, as in persist.
        switch ( finalAccess ) {
          case ONLINE:
            accessSetting = " Access=\"0\"";
            break;
          case READONLY:
            accessSetting = " Access=\"1\"";
            break;
          case ADMIN:
            accessSetting = " Access=\"2\"";
            break;
          case OFFLINE:
            accessSetting = " Access=\"4\"";
            break;
          case ADMIN_RO:
            accessSetting = " Access=\"2\"";
            break;
          default:
            break;
        }

        StringBuffer resetAccessXMLBuffer = new StringBuffer("<RepositoryBase ");
        resetAccessXMLBuffer.append(" ID=\"" + repository.getId() + "\"" + accessSetting + "/>");
        String resetAccessXML = resetAccessXMLBuffer.toString();

        try {
          ctx.getFactory().getConnection().getCMRHandle()
          .UpdateMetadata(resetAccessXML, outXML, "REPOS", 268435456, "");
        } catch (Exception e) {
          logger.error(Message.format(RB.getResources(), "MetadataRepositoryServiceImpl.ResetAccessError.txt", e.getMessage()));
        }

      }

    } catch ( Exception e ) {
      throw new RepositoryException( e.getMessage() );
    }
    return repository;
  }

  /**
   * Builds repositoryMgr object with a GetMetadata call.
   * 
   * @return the repository manager, or null if the response could not be parsed
   * @throws RepositoryDoesNotExistException
   */
  private RepositoryMgr buildRepositoryMgr() throws RepositoryDoesNotExistException {
    // build request to query repository Manager metadata
    StringBuffer inXMLBuffer = new StringBuffer( "<RepositoryMgrBase Id=\"" + REPOSMGRID + "\" />" );
    StringHolder outXML = new StringHolder();
    String inXML = inXMLBuffer.toString();
    int flags = 67108865;

    RequestContext ctx = this.getRequestContext();

    try {

      // call the server and get metadata
      ctx.getFactory().getConnection().getCMRHandle().GetMetadata( inXML, outXML, "REPOS",
          flags, "" );
      // convert the metadata into a dom document.
      String xmlOut = outXML.value;
      Document mainDoc = ctx.getFactory().getOMIUtil().parseXML( xmlOut );
      if ( mainDoc == null ) {
        // An unparsable response returns null instead of throwing.
        return null;
      }
      Node firstNode = mainDoc.getFirstChild();

      // Set the values on the RepositoryManager return value
      RepositoryMgr reposMgr = new RepositoryMgr();

      NamedNodeMap childNodeMap = firstNode.getAttributes();

      // Each of these attributes must be present. A missing one throws NullPointerException, which
      // the catch below turns into RepositoryDoesNotExistException.
      String strFQID = childNodeMap.getNamedItem( "Id" ).getNodeValue();
      String strName = childNodeMap.getNamedItem( "Name" ).getNodeValue();
      String strPath = childNodeMap.getNamedItem( "RepositoryPath" ).getNodeValue();
      String strEngine = childNodeMap.getNamedItem( "RepositoryEngine" ).getNodeValue();
      String strOptions = childNodeMap.getNamedItem( "RepositoryOptions" ).getNodeValue();
      String strReposFormat = childNodeMap.getNamedItem( "RepositoryFormat" ).getNodeValue();
      String strDesc = childNodeMap.getNamedItem( "Desc" ).getNodeValue();
      String strLibref = childNodeMap.getNamedItem( "RepositoryLibref" ).getNodeValue();

      if ( strFQID != null )
        reposMgr.setId( strFQID );
      if ( strName != null )
        reposMgr.setName( strName );
      if ( strPath != null )
        reposMgr.setPath( strPath );
      if ( strOptions != null )
        reposMgr.setOptions( strOptions );
      if ( strEngine != null )
        reposMgr.setEngine( strEngine );
      if ( strReposFormat != null ) {
        try {
          int formatVer = Integer.parseInt( strReposFormat );
          reposMgr.setRepositoryFormatVersion( formatVer );
        } catch ( NumberFormatException e ) {
          reposMgr.setRepositoryFormatVersion( -1 );
        }
      }
      if ( strDesc != null )
        reposMgr.setDescription( strDesc );
      if ( strLibref != null )
        reposMgr.setLibref( strLibref );

      return reposMgr;

    } catch ( Exception e ) {
      logger.error( e.getMessage() );
      throw new RepositoryDoesNotExistException( e.getMessage() );
    }
  }

  /*
   * Usage: To check if a repository exists at a given Path using the ReposId status request on the server
   * Description/parameters: Repository, MdFactory, IServer, action ("Create" or "Register")
   * Return value: If a repository already exists returns its RepositoryId, "unknownpath" if the path does not exist
   * (create only), otherwise null. Throws RepositoryException if the status request fails.
   */
  private String doesRepositoryExistAtPath( Repository repository, MdFactory factory, IServer server, String action )
      throws RepositoryException {
    // instantiate return value
    String reposID = null;
    String exists = null;

    // call the server to return the Id of the object at the path
    StringHolder output = new StringHolder();
    // The path goes into the attribute unchanged. createRepository and registerRepository pass it
    // through cleanStringForXML before calling here.
    String input = "<ReposId Path=\"" + repository.getPath() + "\" />";
    try {
      server.Status( input, output, "" );
      String outputStr = output.value;

      // The last ReposId attribute in the status response is the one read. Only double-quoted
      // values are recognized.
      int beginReposIdIndex = outputStr.lastIndexOf( "ReposId=" );

      // no ReposId attribute in the response
      if ( beginReposIdIndex == -1 ) {
        return null;
      }

      // "ReposId=" is eight characters long, so this index is the value's opening quote. For
      // ReposId="AB" starting at index 10, that quote is at 18 and the closing quote at 21. Since
      // 21 - 18 = 3 > 1, the value "AB" is taken. An empty ReposId="" gives 19 - 18 = 1 and counts
      // as no repository. A missing closing quote gives a negative difference.
      int beginQuoteIndex = beginReposIdIndex + 8;
      int endQuoteIndex = outputStr.indexOf( '"', beginQuoteIndex + 1 );

      // There is a repository already at this path.
      if ( endQuoteIndex - beginQuoteIndex > 1 ) {
        reposID = outputStr.substring( beginQuoteIndex + 1, endQuoteIndex );
        return reposID;
      }
      // If the action is to register a repository, then an empty repositoryID tells the registration call
      // that there is no repository at the path. Additional work done for unknownpath on the create repository call.
      if ( action.equalsIgnoreCase( "Register" ) ) {
        return null;
      }
      int beginExistsIndex = outputStr.indexOf( "Exists=" );
      if ( beginExistsIndex == -1 ) {
        return null;
      }
      // Determine if the value is known
      beginQuoteIndex = beginExistsIndex + 7;
      // "Exists=" is seven characters long, so beginQuoteIndex points at the value's opening
      // quote, as with ReposId above.
      endQuoteIndex = outputStr.indexOf( '"', beginQuoteIndex + 1 );
      if ( endQuoteIndex - beginQuoteIndex > 1 ) {
        // Get the value and determine error on UI level.
        exists = outputStr.substring( beginQuoteIndex + 1, endQuoteIndex );
        // Only an explicit Exists="No" yields the "unknownpath" sentinel. Any other non-empty
        // value returns null, as does an empty or missing Exists attribute.
        if ( exists.equalsIgnoreCase( "No" ) ) {
          reposID = "unknownpath";
        } else {
          reposID = null;
        }
        return reposID;

      }

    } catch ( com.ralnoro.iom.SASIOMDefs.GenericError ge ) {
      throw new RepositoryException( Message.format( RB.getResources(),
          "MetadataRepositoryServiceImpl.ServerStatusError.txt", ge.getMessage() ) );
    }
    return reposID;
  }

  // *****************************************************************************************************************
  /*
   * private postRegistration Usage: post processing after a repository has been registered. Called from
   * registerRepository. Checks the repository version, change management, project identity, BIP service and
   * repository details property, then applies the requested access.
   * Return value: the repository, or null if the repository was unregistered again
   */

  private Repository postRegistration( RequestContext ctx, Repository repository, Repository.Access finalAccess )
      throws RepositoryException {

    RepositoryAuthorization repositoryAuthorization = new RepositoryAuthorization( ctx, this, this.serverService );
    RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );

    int repositoryVersion = 0;
    try {
      //Gets the repository version format. If the operation fails, version will remain un-upgradeable.
      try {
        String sRepFormatVer = repositoryAuthorization.getRepositoryVersionString( repository.getId() );
        // A missing or non-numeric version leaves repositoryVersion at 0, which is below
        // OLDEST_REPOSITORY_VERSION_SUPPORTED. For example, "5" and "x" both lead to the
        // repository being unregistered again.
        repositoryVersion = Integer.valueOf( sRepFormatVer );
      } catch ( Exception e ) {
        repositoryVersion = 0;
      }

      // unregister a repository with an unsupported version.
      if ( repositoryVersion < OLDEST_REPOSITORY_VERSION_SUPPORTED ) {
        // The repository is already registered at this point, so rejection goes through
        // unregisterRepository with its own authorization checks. The null return tells
        // registerRepository to return null.
        this.unregisterRepository( repository );
        logger.error( RB.getStringResource( "MetadataRepositoryServiceImpl.UnsupportedRepositoryVersion.Error.txt" ) );
        return null;
      }

      //Check if this is a project repository, if not, hook up the change flags
      if ( !repository.isProject() ) {
        if ( repository.isFoundation() ) {
          if ( ( (FoundationRepository) repository ).isChangeManaged() ) {
            this.setChangeManaged( ctx.getFactory(), repository );
          } else {
            // Unlike creation, registration may find an existing ChangeManagement group. A
            // repository not flagged as change managed has that group removed here.
            this.removeChangeManaged( ctx.getFactory(), repository );
          }
        } else if ( repository.isCustom() ) {
          if ( ( (CustomRepository) repository ).isChangeManaged() ) {
            this.setChangeManaged( ctx.getFactory(), repository );
          } else {
            this.removeChangeManaged( ctx.getFactory(), repository );
          }
        }
      } else {
        // Add the connected identity to project identity group.
        if ( !repositoryHelper.associateIdentityToProjectRepos( (ProjectRepository) repository ) ) {
          this.unregisterRepository( repository );
          logger.error( RB.getStringResource( "MetadataRepositoryServiceImpl.AssociateIdentitytoProjectFailed.Error.txt" ) );
          return null;
        }

      }
      // Create a storage area for items
      MdObjectStore store = ctx.getFactory().createObjectStore( null, "postRegistrationStore" );

      // Determine if the repository has a BIPService. If not create one, otherwise check its details property
      try {
        SoftwareComponent bipSC = repositoryHelper.getBIPTreeObject( store, repository.getId() );
        if ( bipSC == null ) {
          logger.error( Message.format( RB.getResources(), "RepositoryHelper.BIPService.NotFound.Error.txt",
              repository.getName() ) );
          logger.warn( Message.format( RB.getResources(), "RepositoryHelper.BIPService.Create.Warning.txt",
              repository.getName() ) ); // The warning is about the attempt to fix the BIPService with a create

          // Create BIP Tree for appropriate repository.
          if (  repository instanceof FoundationRepository ){
            repositoryHelper.createBIPTree( repository );
          } else if (  repository instanceof CustomRepository ){
            repositoryHelper.createCustomBIPTree( repository );
          } else if (  repository instanceof ProjectRepository ){
            repositoryHelper.createProjectBIPService( repository );
          }

          // A service created here is only re-read. The RepositoryDetails check in the else branch
          // runs only for a service that already existed.
          bipSC = repositoryHelper.getBIPTreeObject( store, repository.getId() );

        } else { // ensure that the details property exists and its value is correct
          // first check to see if the type has changed, if yes its an error
          String repType = "";
          if (  repository instanceof FoundationRepository ){
            repType = "Foundation";
          } else if (  repository instanceof CustomRepository ){
            repType = "Custom";
          } else if (  repository instanceof ProjectRepository ){
            repType = "Project";
          } else {
            repType = "Unknown";
          }

          Property prop = repositoryHelper.getRepositoryDetailsProperty( store, repository );

          if ( prop == null ) { // If the property does not exist, create it and associate it with the BIPService
            String propName = "RepositoryDetails";
            String propRole = "initialization";
            String propDesc = "The repository type and name information is stored here and delimited by a colon.";
            // The value has the form "type:name", for example "Custom:Reports" for a custom
            // repository named Reports.
            String defaultValue = repType + ":" + repository.getName();

            prop = (Property) ctx.getFactory().createComplexMetadataObject( store, propName, "Property",
                repository.getId().substring( 9, 17 ) );
            prop.setPropertyName( propName );
            prop.setPropertyRole( propRole );
            prop.setDesc( propDesc );
            prop.setDefaultValue( defaultValue );
            // Associate to the BIPService
            prop.getAssociatedObjects().add( bipSC );
          } else { // There is a Property present on the BIPService. Check the type has not been changed.
            // get the repository type from the default value
            String defaultValue = prop.getDefaultValue();
            // The type is everything before the first colon. A value with no colon throws, which
            // is reported as a RepositoryException.
            String oldrepType = defaultValue.substring( 0, defaultValue.indexOf( ':' ) );

            // A repository registered with a different type than before is unregistered again and
            // null is returned. An example is a stored "Project" now registered as Custom.
            if ( !oldrepType.equalsIgnoreCase( repType ) ) {
              logger.error( RB.getStringResource( "MetadataRepositoryServiceImpl.RegisterRepos.InvalidTypeChange.Error.txt" ) );
              this.unregisterRepository( repository );
              store.dispose();
              return null;
            }
            // Update the prop value to reflect the new name
            defaultValue = repType + ":" + repository.getName();
            prop.setDefaultValue( defaultValue );
          }
        }
      } catch ( RemoteException re ) {
        store.dispose();
        throw new RuntimeException( re );
      } catch ( Exception e ) {
        store.dispose();
        throw new RepositoryException( e.getMessage() );
      }
      //If the repository is custom, update the folder associations
      if (repository.isCustom()){
        try {
          repositoryHelper.updateCustomRepositoryFolderAssociations( repository );
        } catch ( Exception e ) {
          store.dispose();
          throw e;
        }
      }
      //Save the changes to the server
      try {
        // This call writes the new or changed RepositoryDetails property. The custom folder
        // associations are updated before it.
        store.updatedMetadataAll();
      } catch ( Exception e ) {        
        store.dispose();
        throw new RepositoryException( e.getMessage() );
      }

      store.dispose();

      // The access is switched after all other post-registration work. A failure of this update is
      // only logged, so registration still succeeds with the server's access.
      if ( (finalAccess != null) && (finalAccess != repository.getEffectiveAccess()) ) {

        String accessSetting = null;
        StringHolder outXML = new StringHolder();
        switch ( finalAccess ) {
          case ONLINE:
            accessSetting = " Access=\"0\"";
            break;
          case READONLY:
            accessSetting = " Access=\"1\"";
            break;
          case ADMIN:
            accessSetting = " Access=\"2\"";
            break;
          case OFFLINE:
            accessSetting = " Access=\"4\"";
            break;
          // ADMIN_RO is sent with the same value as ADMIN.
          case ADMIN_RO:
            accessSetting = " Access=\"2\"";
            break;
          default:
            break;
        }

        StringBuffer resetAccessXMLBuffer = new StringBuffer("<RepositoryBase ");
        resetAccessXMLBuffer.append(" ID=\"" + repository.getId() + "\"" + accessSetting + "/>");
        String resetAccessXML = resetAccessXMLBuffer.toString();

        try {
          ctx.getFactory().getConnection().getCMRHandle()
          .UpdateMetadata(resetAccessXML, outXML, "REPOS", 268435456, "");
        } catch (Exception e) {
          logger.error(Message.format(RB.getResources(), "MetadataRepositoryServiceImpl.ResetAccessError.txt", e.getMessage()));
        }


      }
    } catch ( Exception e ) {
      throw new RepositoryException( e.getMessage() );
    }

    return repository;
  }  

  // *****************************************************************************************************************
  /**
   * private persist Usage: Saves the repository object and its attributes to the metadata server. A repository whose
   * id is the repository manager id is added as a new repository, otherwise the existing repository is updated.
   */

  private void persist( RequestContext ctx, Repository repository ) throws Exception {
    String accessSetting = null;
    // A repository counts as new only when its id is REPOSMGRID. New ones are added under the
    // repository manager with AddMetadata; all others are sent as an UpdateMetadata of their own
    // id. Type and path are only sent for new repositories.
    boolean isNewRepository = repository.getId().equals( MetadataRepositoryServiceImpl.REPOSMGRID ) ? true : false;
    StringBuffer inXMLBuffer = new StringBuffer( "<RepositoryBase " );
    if ( repository.getId() != null ) {
      inXMLBuffer.append( " ID=\"" + repository.getId() + "\"" );
    }
    if ( repository.getName() != null ) {
      inXMLBuffer.append( " Name=\"" + repository.getName() + "\"" );
    }
    if ( repository.getDescription() != null ) {
      inXMLBuffer.append( " Desc=\"" + repository.getDescription() + "\"" );
    }
    if ( isNewRepository ) {
      if (  repository instanceof FoundationRepository ){
        inXMLBuffer.append( " RepositoryType=\"FOUNDATION\"" );
      } else if (  repository instanceof CustomRepository ){
        inXMLBuffer.append( " RepositoryType=\"CUSTOM\"" );
      } else if (  repository instanceof ProjectRepository ){
        inXMLBuffer.append( " RepositoryType=\"PROJECT\"" );
      } else {
        inXMLBuffer.append( " RepositoryType=\"UNKNOWN\""); 
      } 
    }
    if ( isNewRepository && repository.getPath() != null && repository.getPath().length() > 0 ) {
      inXMLBuffer.append( " Path=\"" + repository.getPath() + "\"" );
    }
    // Only a new repository with an engine sends that engine. Updates, and new repositories
    // without an engine, always send Engine="BASE".
    if ( isNewRepository && ( repository.getEngine() != null ) ) {
      inXMLBuffer.append( " Engine=\"" + repository.getEngine() + "\"" );
    } else {
      inXMLBuffer.append( " Engine=\"BASE\"" );
    }
    // A null or empty options value is still sent, as Options="".
    if ( repository.getOptions() != null && repository.getOptions().length() > 0 ) {
      inXMLBuffer.append( " Options=\"" + repository.getOptions() + "\"" );
    } else {
      inXMLBuffer.append( " Options=\"\"" );
    }

    try {
      // a new read-only or offline repository is added with admin access and switched afterwards
      switch ( repository.getEffectiveAccess() ) {
      // The Access value comes from the effective access, not the registered one: ONLINE 0,
      // READONLY 1, ADMIN 2, OFFLINE 4.
      case ONLINE: {
        inXMLBuffer.append( " Access=\"0\"" );
        break;
      }

      case READONLY: {
        if ( isNewRepository ) {
          inXMLBuffer.append( " Access=\"2\"" );
          accessSetting = " Access=\"1\"";
        } else {
          inXMLBuffer.append( " Access=\"1\"" );
        }
        break;
      }

      case ADMIN: {
        inXMLBuffer.append( " Access=\"2\"" );
        break;
      }
      case OFFLINE: {
        if ( isNewRepository ) {
          inXMLBuffer.append( " Access=\"2\"" );
          accessSetting = " Access=\"4\"";
        } else {
          inXMLBuffer.append( " Access=\"4\"" );
        }
        break;
      }
      // ADMIN_RO and any other value add no Access attribute.
      default:
        break;
      }
    } catch ( Exception e ) {
      throw e;
    }
    inXMLBuffer.append( "/>" );

    try {
      StringHolder outXML = new StringHolder();
      String inXML = inXMLBuffer.toString();
      MdFactory factory = ctx.getFactory();
      if ( isNewRepository ) {
        // The <CreateReposContainer/> option is sent only when the caller asked for the path to be
        // created. createRepository lets an "unknownpath" result through only in that case.
        if ( repository.isCreateRepositoryPath() ) {
          factory.getConnection().getCMRHandle().AddMetadata( inXML, MetadataRepositoryServiceImpl.REPOSMGRID, outXML, "REPOS",
              268435456, "<CreateReposContainer/>" );
        } else {
          factory.getConnection().getCMRHandle().AddMetadata( inXML, MetadataRepositoryServiceImpl.REPOSMGRID, outXML, "REPOS",
              268435456, "" );
        }

        String reposId = null;
        // give IDs back to the object
        String outXMLString = outXML.value;
        // convert the metadata into a dom document.
        Document mainDoc = factory.getOMIUtil().parseXML( outXMLString );

        if ( mainDoc != null ) {
          Node firstNode = mainDoc.getFirstChild();
          NamedNodeMap attrMap = firstNode.getAttributes();

          // get the repository id, description, engine, path, options and access
          reposId = attrMap.getNamedItem( "ID" ).getNodeValue();
          repository.setId( reposId );
          repository.setDescription( attrMap.getNamedItem( "Desc" ).getNodeValue() );
          String engine = attrMap.getNamedItem( "Engine" ).getNodeValue();
          repository.setEngine( engine );
          repository.setPath( attrMap.getNamedItem( "Path" ).getNodeValue() );
          repository.setOptions( attrMap.getNamedItem( "Options" ).getNodeValue() );
          String strAccess = attrMap.getNamedItem( "Access" ).getNodeValue();
          // convert the access number to its enumeration value.
          repository.setRegisteredAccess( Repository.Access.getByNumberValue( strAccess ) );
        }
        // The follow-up update needs the id the server assigned, so it can only run after the add
        // response has been parsed.
        if ( accessSetting != null ) {
          StringBuffer followUpdateXMLBuffer = new StringBuffer( "<RepositoryBase " );
          followUpdateXMLBuffer.append( " ID=\"" + reposId + "\"" + accessSetting + "/>" );
          String followUpdateXML = followUpdateXMLBuffer.toString();
          factory.getConnection().getCMRHandle()
          .UpdateMetadata( followUpdateXML, outXML, "REPOS", 268435456, "" );
        }

      } else {
        factory.getConnection().getCMRHandle()
            .UpdateMetadata( inXML, outXML, "REPOS", 268435456, "" );
      }
      // Clearing the cache makes the next getRepositories reload server data, so callers see the
      // new or changed repository.
      this.clearRepositoryCache();

    } catch ( Exception e ) {
      logger.error( e.getMessage() );
      throw e;
    }
  }

  // *****************************************************************************************************************
  // Usage: To delete a Repository from the Server via DeleteMetadata
  // Description/parameters: Requires a Repository object and the delete flag
  // Return value: None
  private void removeRepository( Repository repository, int flag ) throws RepositoryException {

    RequestContext ctx = this.getRequestContext();
    try {
      String reposName = repository.getName();
      StringHolder outXML = new StringHolder();
      String inXML = "";
      inXML = "<RepositoryBase ID=\"" + repository.getId() + "\"></RepositoryBase>";
      // The caller's flag is added to the fixed base flags. deleteRepository passes 32 and
      // unregisterRepository passes 0.
      int flags = flag + 268435456;

      ctx.getFactory().getConnection().getCMRHandle().DeleteMetadata( inXML, outXML, "REPOS", flags, "" );
      ( (OMIServer) ctx.getServer() ).RepositoryDeleted( reposName );

    } catch ( Exception e ) {
      throw new RepositoryException( e.getMessage() );
    }
  }

  /**
   * Forcing is allowed when the state is paused offline or read-only while the registered access
   * differs. "OFFLINE" with ONLINE gives true, "OFFLINE" with OFFLINE gives false, and
   * "ADMIN(READONLY)" with ONLINE gives true. A null or any other state gives false. States are
   * compared ignoring case.
   */
  private boolean isForcedUnregisterAllowed(String pauseState, Repository.Access access)
  {
    if (pauseState == null) //if not paused, then false
      return false;
    
    if (pauseState.equalsIgnoreCase("OFFLINE") && access != Repository.Access.OFFLINE)
      return true;
    
    if ((pauseState.equalsIgnoreCase("READONLY") || pauseState.equalsIgnoreCase("ADMIN(READONLY)")) && access != Repository.Access.READONLY)
      return true;

    return false;
  }
  /**
   * Validates the specified Repository for create operation
   * 
   * @param factory
   * @param repository
   * @throws RepositoryException
   * @throws RepositoryExistsException
   */
  private void validateRepository( MdFactory factory, Repository repository ) throws RepositoryException,
      RepositoryExistsException {
    // Repository Name validation
    if ( repository.isFoundation() ) {
      // The foundation defaults are filled in before the required-field checks, so a foundation
      // never fails on a missing name or path.
      if ( repository.getName() == null || repository.getName().length() == 0 ) {
        repository.setName( "Foundation" ); // allow empty for name for foundation.
      }
      if ( repository.getPath() == null || repository.getPath().length() == 0 ) {
        repository.setPath( "MetadataRepositories/Foundation" ); // allow empty for path for foundation.
      }
    }
  
      if ( repository.getName() == null || repository.getName().length() == 0 ) {
        throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.NameMissing.Error.txt" ) );
      }

      try {
        // Name rules are checked on the raw name. Callers clean it for XML only after this
        // returns.
        Names.validateOMRObjectName( repository.getName(), true );
      } catch ( IllegalArgumentException e ) {
        throw new RepositoryException( e.getLocalizedMessage() );
      }
      validateRepositoryName( repository.getName(), repository.isProject() );
       
      
      // Repository Path validation
      if ( repository.getPath() == null || repository.getPath().length() == 0 ) {
        throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.PathMissing.Error.txt" ) );
      }
      
      // off-line access is not allowed for a foundation repository
      switch ( repository.getRegisteredAccess() ) {
      // Only the foundation rejects OFFLINE as registered access. Other repositories may be
      // created offline; persist adds them with admin access and switches them afterwards.
      case OFFLINE:
        if ( repository.isFoundation() ) {
          throw new RepositoryException( RB.getStringResource( "MetadataRepositoryServiceImpl.CreateRepository.AccessOffline.Error.txt" ) );
        }
        break;
      default:
        break;
      }
   
  }

  private RepositoryCreationResult initializeRepository(RequestContext ctx, Repository repository) throws Exception
  {
    boolean isStoringUsers = false;
    String usersPath = null;
    RepositoryCreationResult result = new RepositoryCreationResult();

    logger.info(RB.getStringResource("RepositoryHelper.Exec.Desc.txt"));
    MdFactory factory = ctx.getFactory();

    if ( repository.isFoundation() ) 
    {
      isStoringUsers = true;
      // Only a foundation stores users. Its users root folder defaults to "/" plus the localized
      // default folder name when none is given.
      usersPath = ( (FoundationRepository) repository ).getPathtoUsersRootFolder();
      if ( usersPath == null || usersPath.length() == 0 ) {
        usersPath = "/" + RB.getStringResource( "MetadataRepositoryServiceImpl.DefaultUserFolder.txt" );
      } else {
        usersPath = factory.getOMIUtil().cleanStringForXML( usersPath );
      }
    }
    boolean initialized = false;
    RepositoryHelper repositoryHelper = new RepositoryHelper( ctx, this, this.serverService );
    if (repository.isProject()) {
      // A false result from either load routine skips all further setup and gives an ERROR result.
      initialized = repositoryHelper.loadProjectRepositoryData( repository, result );
    } else {
      initialized = repositoryHelper.loadRepositoryData( repository, result );
    }
    if ( initialized ) {
      if ( repository.isFoundation() || repository.isCustom()) 
      {
        MdObjectStore store = null;
        try {

          // get the user definition properties of the repository
          int flags = 268435848;

          String options = "<XMLSELECT search=\"@Name = 'Store User Definitions' OR @Name = 'Path to Users Root Folder'\"/>";
          store = factory.createObjectStore();
          List policiesList = factory.getOMIUtil().getMetadataObjectsSubset( store, repository.getId(), "Property", flags, options, false );
          Property policy = null;
          Property propertyPathToRoot = null, propertyStoreUsers = null;
          for ( int i = 0; i < policiesList.size(); i++ ) {
            policy = (Property) policiesList.get( i );
            if ( ( policy.getPropertyName().equals( "Store User Definitions" ) ) ) {
              propertyStoreUsers = policy;
            } else if ( ( policy.getPropertyName().equals( "Path to Users Root Folder" ) ) ) {
              propertyPathToRoot = policy;
            }
          }
          boolean commitOutstandingChanges = false;
          String storeUsers;
          if ( isStoringUsers ) {
            storeUsers = "Y";
          } else {
            storeUsers = "N";
          }
          // Each property is written only when it exists and its value differs. The store is saved
          // only if something changed.
          if ( isStoringUsers && ( propertyStoreUsers != null ) ) {
            if ( !storeUsers.equals( propertyStoreUsers.getDefaultValue() ) ) {
              propertyStoreUsers.setDefaultValue( storeUsers );

              commitOutstandingChanges = true;
            }
          }
          if ( usersPath != null && propertyPathToRoot != null ) {
            if ( !usersPath.equals( propertyPathToRoot.getDefaultValue() ) ) {
              propertyPathToRoot.setDefaultValue( usersPath );
              commitOutstandingChanges = true;
            }
          }

          if ( commitOutstandingChanges ) {
            store.updatedMetadataAll();
          }
          store.dispose();
          store = null;
        } catch ( Exception e ) {
          if ( store != null ) {
            store.dispose();
          }
          // A failure here only marks the result as ERROR with the message. The foundation server
          // refresh below still runs.
          logger.error( e.getMessage() );
          result.setStatus( Operation.Status.ERROR );
          result.setErrorMessage( e.getMessage() );
        }
          if ( repository.isFoundation() ) {
            // refresh the server
            repositoryHelper.refreshServer( ctx );
        }
      }
      // An error flagged on the request context by the load routines also turns the result into
      // ERROR.
      if ( result.getStatus() == Operation.Status.ERROR || ctx.isError() ) {
        result.setStatus( Operation.Status.ERROR );
        logger.info( RB.getStringResource( "RepositoryHelper.RepositoryInitialization.Error.txt" ) );
      } else {
        result.setStatus( Operation.Status.SUCCESS );
        logger.info( RB.getStringResource( "RepositoryHelper.RepositoryInitialization.Success.txt" ) );
      }
    } else {
      logger.info( RB.getStringResource( "RepositoryHelper.RepositoryInitialization.Error.txt" ) );
      result.setStatus( Operation.Status.ERROR );
    }
    return result;
  }


  /**
   * Replicates the repository manager and all writable repositories in place, then pauses the server offline.
   *
   * @param ctx
   * @param force true for a forced upgrade, false for an in-place upgrade
   */
  private void replicateMetadata(RequestContext ctx, boolean force) {
    List<Repository> repositories = new ArrayList<Repository>();

    try
    {
      // The repository manager is always the first entry, ahead of every repository. Without it,
      // the method throws before sending any request.
      repositories.add( this.getRepositoryManager());
    } catch (RepositoryDoesNotExistException e){
      logger.error("Unable to find rposmgr.  replicateMetadata has failed");
      throw new RuntimeException("Unable to find rposmgr", e);
    }
    
    for (Repository repository :this.getRepositories())
    {
      // Offline, ADMIN_RO and READONLY repositories are left out of the replication, as in the
      // upgrade loop.
      if (repository.getRegisteredAccess() == Repository.Access.OFFLINE)
      {
        logger.info("Skipping offline repository " + repository.getName());
      }
      else if (repository.getRegisteredAccess() == Repository.Access.ADMIN_RO || repository.getRegisteredAccess() == Repository.Access.READONLY)
      {
        logger.info("Skipping readonly repository " + repository.getName());
      } else {
        repositories.add( repository );
      }
    }

    StringBuffer request = new StringBuffer();
    request.append( "<EXCLUSIVE_LOCK>\n" ); 
    request.append( " <ReplicateMetadata> \n" );
    request.append( "  <Metadata>\n" );

    for ( Repository repository : repositories )
    {
      // Name, path and options are XML-escaped because they go into single-quoted attributes; the
      // id is appended unchanged. The copy target reuses each repository's own name, path and
      // options.
      request.append( "    <RepositoryBase Name='" );
      request.append( StringEscapeUtils.escapeXml( repository.getName() ));
      request.append( "' Id='" );
      request.append( repository.getId() );
      request.append( "'>\n" );
      request.append( "      <CopyTarget>\n" );
      request.append( "        <RepositoryBase Name='" );
      request.append( StringEscapeUtils.escapeXml( repository.getName() ) );
      request.append( "' Path='" );
      request.append( StringEscapeUtils.escapeXml( repository.getPath()) );
      request.append( "' Options='" );
      request.append( StringEscapeUtils.escapeXml(  repository.getOptions()) );
      request.append( "'/>\n" );
      request.append( "      </CopyTarget>\n    </RepositoryBase>\n" );   
    }

    request.append( "  </Metadata> \n" );
    request.append( "  <NS>REPOS</NS>\n" );
    request.append( "  <Flags>268435456</Flags>\n" );
    if (force){
      request.append( "  <Options><FORCEUPGRADE/></Options>\n" );
    } else {
      request.append( "  <Options><INPLACEUPGRADE/></Options>\n" );
    }
    request.append( " </ReplicateMetadata>\n</EXCLUSIVE_LOCK>" );
    
    try
    {
      // A failed request throws before pauseOffline, so the server keeps its current state.
      ctx.getFactory().getOMIUtil().DoRequest( request.toString() );
    }catch (RemoteException e ){
      throw new RuntimeException("Failed to upgrade metadata", e);
    } catch (MdException e ){
      throw new RuntimeException("Failed to upgrade metadata", e);      
    }
 
    // Both upgrade methods rely on this offline pause and change the server state again after
    // calling here.
    this.serverService.pauseOffline( "Reloading metadata" );
  }

  /**
   * Runs the physical analysis tools in repair mode on all writable repositories.
   */
  private void analyzePhysicalStructure() {
    AnalysisToolGroup physicalTools = this.analysisService.getAnalysisToolGroup("Physical");

    for (Repository repository: this.getRepositories())
    {
      for (AnalysisToolDescriptor analysisTool : physicalTools.getMembers() )
      {
        if (repository.getRegisteredAccess() != Repository.Access.OFFLINE && repository.getRegisteredAccess() != Repository.Access.ADMIN_RO && repository.getRegisteredAccess() != Repository.Access.READONLY)
        {
          this.analysisService.repair(repository, analysisTool.getId());
        }
      }
    }
  }

  /**
   * Returns the string version of the int upgrade level. Ex. 9043001 returns 9.4M3-1
   * 
   * @param upgradeLevel
   * @return
   */
  private String getUpgradeLevelString(int upgradeLevel) {
    StringBuffer level = new StringBuffer();
    level.append(Integer.toString(upgradeLevel / 1000000));
    level.append(".");
    level.append(Integer.toString(upgradeLevel / 10000 % 100));
    // 9020019 gives 9, then 902 % 100 = 2, and 9020 % 10 = 0 so there is no M part, then 19:
    // "9.2-19". 9041001 gives "9.4M1-1".
    int mLevel = upgradeLevel / 1000 % 10;
    if (mLevel > 0) {
      level.append("M");
      level.append(Integer.toString(mLevel));
    }
    level.append("-");
    level.append(Integer.toString(upgradeLevel % 1000));
    return level.toString();
  }



  // *****************************************************************************************************************
  class RepositoryComparator implements Comparator<Object> {

    /**
     * Nulls sort first.
     */
    public int compare( Object obj1, Object obj2 ) {
      if ( obj1 == obj2 )
        return 0;
      if ( obj1 == null )
        return -1;
      if ( obj2 == null )
        return 1;
      return runCompare( obj1, obj2 );
    }

    private int runCompare( Object obj1, Object obj2 ) {
      Repository repos1 = null;
      Repository repos2 = null;
      if ( obj1 instanceof Repository ) {
        repos1 = (Repository) obj1;
        if ( obj2 instanceof Repository ) {
          repos2 = (Repository) obj2;
          // Repositories of the same kind are ordered by name with the default-locale Collator.
          // Otherwise the foundation precedes everything, and custom precedes the rest.
          if ( repos1.isFoundation() && repos2.isFoundation() || repos1.isCustom() && repos2.isCustom() || repos1.isProject() && repos2.isProject()) {
            Collator collator = Collator.getInstance();
            return collator.compare( repos1.getName(), repos2.getName() );
          }
          if ( repos1.isFoundation() ) {
            return -1;
          }
          if ( repos2.isFoundation() ) {
            return 1;
          }
          if ( repos1.isCustom() ) {
            return -1;
          } else if ( repos2.isCustom() ) {
            return 1;
          } else {
            return Boolean.compare( repos2.isProject(), repos1.isProject() );
          }
        } else {
          // A Repository sorts after any non-Repository object.
          return 1;
        }
      }
      return -1;
    }
  }
}
