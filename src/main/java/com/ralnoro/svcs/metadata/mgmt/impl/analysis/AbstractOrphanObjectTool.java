package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * This class has all the common code for analyzing and repairing orphan
 * metadata objects. Subclasses will add all the orphan checking components
 * they want to search for orphans. Depending on the components added, some objects
 * that have associations to other objects will not be considered for analysis.
 * <p>For those objects being analyzed, the useful associations are fetched
 * from the server and then passed to the orphan component so that it can 
 * determine if the object is orphaned. If an object is determined to be orphaned,
 * then the Id for that object is saved and later repaired.
 * <p>A second search operation is needed if the starting repository is not 
 * ProjectRepository and the server also contains a ProjectRepository.
 * 
 *
 */
public abstract class AbstractOrphanObjectTool extends AbstractToolImpl {

  /** The maximum number of objects to process at a time.
   *  This is set to 10,000, but can be set to a smaller number via setProcessCount().
   */
  protected int _processCount = 10000;

  /** Whether a secondary search is needed to find orphans. */
  private boolean _isSecondarySearchNeeded = false;

  /** Whether this is the secondary search operation. */
  private boolean _isSecondarySearch = false;

  /** Map to hold all the components being searched for, and where
   *  each value in the map contains a List with all orphaned objects
   *  for that component, null if none have been found.
   */
  private Map<OrphanObjectComponentInterface, List<String>> _componentMap = new LinkedHashMap<OrphanObjectComponentInterface, List<String>>(3);

  
  /** Map for containing all the id's of objects that should be ignored for analysis,
   * where the key is the orphan component,
   * and the value is a Set of all the id's of the objects not being analyzed.
   */
  protected Map<OrphanObjectComponentInterface, Set<String>> _exclusionMap;

  
  /**
   * Default constructor.
   */
  protected AbstractOrphanObjectTool() {
    // Field initializers have run after super(), so _componentMap exists here. A subclass that is
    // its own component is registered first, so it is analyzed and repaired before any component
    // added later.
    super();
    if ( this instanceof OrphanObjectComponentInterface )
      addOrphanComponent((OrphanObjectComponentInterface) this);
  }

  /**
   * Creates a new instance and initializes the repository and logger.
   * @param repository The server to create this tool for.
   * @param log The logger for the tool to use.
   */
  protected AbstractOrphanObjectTool(OMIRepositoryInterface repository, Logger log) {
    super(repository, log);
    if ( this instanceof OrphanObjectComponentInterface )
      addOrphanComponent((OrphanObjectComponentInterface) this);
  }

  /**
   * Common method for adding an OrphanObjectComponentInterface component to the
   * list of components to search for in the  repository. 
   * @param comp The component to check for.
   */
  protected void addOrphanComponent(OrphanObjectComponentInterface comp) {
    // A null value means no orphans are recorded yet. Re-adding a component already present resets
    // its recorded orphans to null.
    _componentMap.put(comp, null);
  }
  
  /**
   *  Returns all the components to be searched for.
   * @return Set of OrphanObjectComponentInterface.
   */
  protected Set<OrphanObjectComponentInterface> getOrphanComponents() {
    // This is the map's live key view, iterated in insertion order.
    return _componentMap.keySet();
  }
  
  /**
   * Set the total number of objects that should be processed at a time. 
   * This is set to 10,000 by default, but can be set to a smaller number
   * if that is desired.
   * @param count Number to process.
   */
  public void setProcessCount(int count) {
    // Each batch holds up to this many analyzable objects. With 10,000 and 25,000 objects the
    // batches are 10,000, 10,000 and 5,000.
    _processCount = count;
  }
  
  
  /**
   * Subclasses can perform any setup that is needed for analysis, but not
   * for repair.
   */
  public void analysisSetup() {
    
  }

  /**
   * Subclasses can perform cleanup that is needed after analysis, but not
   * for repair.
   */
  public void analysisTearDown() {
    
  }
  
  
  /**
   * The exclusion set is used to exclude certain objects
   * from showing up in the Orphan search. 
   *  
   * @param exclusionSet HashSet of object id's to exclude.
   */
  protected void addExclusions(OrphanObjectComponentInterface comp, Set<String> exclusionSet) {
    if ( _exclusionMap == null )
      _exclusionMap = new HashMap<OrphanObjectComponentInterface, Set<String> >();
    
    // The caller's set is stored as given on the first call. Later calls for the same component
    // add their ids into that same set object.
    if ( _exclusionMap.containsKey( comp ) ) {
      Set<String> ids = _exclusionMap.get( comp );
      ids.addAll( exclusionSet );
    }
    else 
      _exclusionMap.put(comp, exclusionSet);        
  }
  
  /**
   * Helper method to determine if the object passed in should be analyzed.
   * 
   * @param objectID String for the object's id.
   * @return boolean 'true' if the object should be analyzed.
   */
  private boolean canAnalyzeObject( OrphanObjectComponentInterface comp, String objectID ) {
    // An object is skipped only when its id is in the exclusion set registered for this exact
    // component.
    if ( _exclusionMap == null ) 
      return true;
    
    Set<String> exclusionSet = _exclusionMap.get(comp);
    if ( exclusionSet == null )
      return true; // no exclusions for this component
    
    return !( exclusionSet.contains( objectID ) );     
  }
  

  /**
   * In this method, all the objects for each orphan component will be fetched from the server
   * and any orphans found will be saved internally. Any repair needed will be
   * done later in the repair phase. A subclass may override this method to first
   * do what it needs to, such as ensuring that the server is running or the
   * correct server version is used, but the subclass should then call super.analyzeImpl()
   * after that.
   */
  @Override
  public void analyzeImpl() {
    
    // The object store is created before subclass setup, and the search details are fixed before
    // any batch runs because every batch reads them. Checked exceptions are rethrown as
    // RuntimeException, and tear-down is skipped if one occurs. release() runs on both success and
    // failure.
    try { 
      // ensure that the repository is created and assigned before doing anything else
      createObjectStore();
      
      // call the sub-class to do what it needs
      analysisSetup();
      setSearchDetails();

      // Loop thru the list of components
      for ( OrphanObjectComponentInterface comp : _componentMap.keySet() ) { 
        analyzeOrphanComponent(comp);        
      }
      analysisTearDown();
      // The status is SUCCESS even when orphans were found. Those are reported through the warning
      // and repair-needed flags.
      _result.setStatus(Operation.Status.SUCCESS);
    }
    catch (MdException e) 
    { 
      throw new RuntimeException(e);
    }
    catch (RemoteException e) {
      throw new RuntimeException(e);
    }
    catch (ServiceException e) {
      throw new RuntimeException(e);
    }
    finally {
      release();
    }    
  }
  
  /**
   * Fetches every object of the component's type in the default repository, analyzes them in
   * batches of _processCount and records the orphans. Nothing is deleted here.
   */
  private void analyzeOrphanComponent(OrphanObjectComponentInterface comp) 
  throws MdException, RemoteException 
  {

    // perform the analysis for this component
    long t0 = 0; 
    long t1 = 0;
    if (_log.isDebugEnabled()) {
        // get start time just for debug log output
        t0 = System.currentTimeMillis();
    }

    // Get all the objects of this type in the repository and process them.
    String msg;
    msg = Message.format( RB.getResources(), "AbstractOrphanObjectTool.Analyze.Objects.fmt.txt", comp.getComponentLabel());
    _log.info(msg);

    int flags = 0;
    String options = comp.getXMLSelectString();
    if( options == null ) {
      options = "";
    } else {
      flags |= 128;  // the component supplied an XMLSelect string
    }
    
    List<FastMetadata> objectList  = _factory.getOMIUtil().getFastMetadataObjects( comp.getMetadataType(), _repository.getDefaultRepositoryId(), options, flags );      
    // check if the objectList is empty
    if (objectList == null || objectList.size() == 0) {
      msg = Message.format( RB.getResources(), "AbstractOrphanObjectTool.Analyze.NotFound.fmt.txt", comp.getComponentLabel());
      _log.info(msg);
      return;  // Exit now
    }


    int objectCount = 0;
    objectCount = objectList.size();
    msg = Message.format( RB.getResources(), "AbstractOrphanObjectTool.Analyze.TotalFound.fmt.txt", new Integer(objectCount), comp.getComponentLabel());
    _log.info(msg);
    if (_log.isDebugEnabled()) {
      t1 = System.currentTimeMillis();
      _log.debug("Time to get all objects from server: " + (t1 - t0)/1000.0 + " seconds");
    }
      
    // iterate thru the results and check for
    // orphaned objects
    Map<String,String> fetchList = new LinkedHashMap<String,String>(Math.min(objectCount, _processCount)+1, 1.0f);
    String objectID;
    int counter=0;
    FastMetadata map;
    List<String> objects;
    
    // Loop thru all objects found, getting only the "Id" value into
    // a temporary list for processing, so it should contain a maximum of
    // just _processCount strings because after each set of objects are processed,
    // the list is cleared and re-used.
    // The objects are then analyzed, and any orphans found are saved internally which
    // contains all Id's of the orphan objects.
    for (int index = 0; index<objectCount; index++) {
      map = objectList.get(index);

      objectID = (String)map.get("Id");

      // Excluded objects do not count toward the batch size.
      if ( canAnalyzeObject( comp, objectID ) ) {
        fetchList.put(objectID, map.getAttribute("MetadataObjectType"));
        counter++;
        if (counter == _processCount) {
          // get the associations for this batch of objects
          objects = analyzeObjects(comp, fetchList);
          addOrphanObjects( comp, objects);
          counter = 0;
          fetchList.clear();
        }
      }
    }  // end for (int index = 0; index<objectCount; index++) {..}
    
    // OK, only one more thing to do, if fetchList still contains
    // any strings, then some objects are unprocessed, do them now
    if (fetchList.size() > 0) {
      objects = analyzeObjects(comp, fetchList);
      addOrphanObjects( comp, objects);
    }
    
    // The total covers all batches of this component.
    if ( hasOrphans(comp) ) {

      // There are objects in the list, so inform the user and flag 
      // that we need a warning detected
      
      Integer total = getOrphanCount(comp);
      msg = Message.format( RB.getResources(), "AbstractOrphanObjectTool.Analyze.OrphansFound.fmt.txt", 
          total, comp.getComponentLabel(), _repository.getDefaultRepositoryName());
      _log.warn(msg);
      
      // Since orphans were found, set the warning flag
      // so that the final results show warnings
      _result.setWarningDetected( true );
      _result.setRepairNeeded(true);
    } else {
      msg = Message.format( RB.getResources(), "AbstractOrphanObjectTool.Analyze.NoOrphans.fmt.txt", 
          comp.getComponentLabel(), _repository.getDefaultRepositoryName());
      _log.info(msg);
    }
    fetchList.clear();
    objectList.clear();
    if (_log.isDebugEnabled()) {
      long end = System.currentTimeMillis();
      _log.debug("Total analysis time: " + ((end - t0)/1000.0) + " seconds");
    }
  } 

  
  /**
   * This method is called for each group of objects to analyze
   * in order determine orphans etc.
   * @param objectMap Holds the id's and metadata types of the objects to check for orphans..
   * @return List of the id's of the orphaned objects, or an empty list, but NEVER null.
   * @throws MdException if an error occurs
   */
  private List<String> analyzeObjects( OrphanObjectComponentInterface comp, 
      Map<String,String> objectMap ) throws MdException, RemoteException {



    long t0 = 0; 
    long t1 = 0;
    if (_log.isDebugEnabled()) {
        t0 = System.currentTimeMillis();
    }

    // Search in only current repository, not all repositories.
    List<String> orphans = searchForOrphans( comp, objectMap, false );
    
    // See if a secondary search is needed
    if ( orphans.size() > 0 && isSecondarySearchNeeded() ) {
      if (_log.isDebugEnabled()) {
          _log.debug("Running secondary search to find orphans");
      }

      // Only ids flagged in the current repository are rechecked across all repositories. The
      // second result replaces the first, so an object still referenced from another repository
      // drops out. The flag is true only during that call so that isFinalSearch reports the second
      // pass, and finally resets it if the search throws.
      try {
        // run the search on all repositories using the orphans found
        // as an "include" list. This ensures that any objects in the list that are found
        // in a different repository will not be flagged as orphaned.
        _isSecondarySearch = true;
        Map<String, String> secObjectMap = new LinkedHashMap<String,String>(orphans.size());
        Iterator<String> it = orphans.iterator();
        String orphanID;
        while (it.hasNext()) {
          orphanID = it.next();
          // Every entry uses the component's type, not the per-object type gathered in the first
          // pass.
          secObjectMap.put(orphanID, comp.getMetadataType());
        } 
        
        // Do second search in all repositories
        orphans = searchForOrphans( comp, secObjectMap, true);
      } finally {
        _isSecondarySearch = false;
      }
    }
    if (_log.isDebugEnabled()) {
        t1 = System.currentTimeMillis();
        _log.debug("Time to analyze " + objectMap.size() + " objects: " + (t1 - t0)/1000.0 + " seconds");
    }

    return orphans;

  }

  /**
   * Refetches the given objects with the component's analyze template, or an empty one, and
   * returns the ids the component judges orphaned. Objects without an Id are skipped. The result
   * is never null.
   */
  private List<String> searchForOrphans( 
  OrphanObjectComponentInterface comp, Map<String,String> objectMap, boolean searchAllRepositories)
  throws MdException, RemoteException {
    
    // list will contain the orphans in this batch processed,
    // if there are any. This list will be returned to the caller.
    List<String> orphans = new ArrayList<String>();
    // 0x4000 is added only for the all-repository search. Either 1 (no template) or 4 (component
    // template) is always added.
    int flags = 526592;
    if ( searchAllRepositories )
      flags |= 0x4000;

    
    String  template = comp.getAnalyzeTemplate(); 
    if ( template == null ) { 
      template = ""; // Set to empty string.
      flags |= 1;
    }
    else {
      // the component supplied its own template
      flags |= 4;
    }      

    // Now fetch the objects again, this time getting all useful associations
    List<FastMetadata> objects = _factory.getOMIUtil().getFastMetadata(objectMap, template, flags);
    
    if (objects != null && objects.size() > 0) { 
      String id;
      String name;
      String msg;
      int length = objects.size();
      FastMetadata map;
      for (int i=0; i<length; ++i) {
        map = objects.get(i);
        id = map.getAttribute("Id");
        if (id != null) {
          // try to determine if this object is "orphaned"
          boolean orphaned = comp.isOrphan( map );
          if ( orphaned ) {
            orphans.add(id);

            // if this object is being examined on the last attempt, then
            // save name so it can be shown later (debug log)
            if (_log.isDebugEnabled() && 
                getOrphanCount(comp) <= 100 && orphans.size() <= 100 &&
                isFinalSearch() ) { 
              // Reached only with debug enabled, on the final pass, with at most 100 orphans from
              // earlier batches and 100 in this one. An object cleared by the secondary search is
              // therefore never named.
              name = map.getAttribute("Name");
              if (name != null) {
                msg = "Found orphaned " + 
                comp.getComponentLabel() + ": " + name + 
                " (" + id + ")";
                _log.debug(msg);
              }
            }

          }
        }
      }
      objects.clear();
      objects = null;
    }
    
    return orphans;
  }  
  
  
  /**
   * Determines if this repository is this the ProjectRepository,
   * and if not, determines if this Host contains a ProjectRepository,
   * indicating that a secondary search is needed. The search is needed
   * because when a library is in the ProjectRepository, and it is started
   * from a different repository, that part of the library is not seen.
   *
   */  
  private void setSearchDetails() throws ServiceException, RemoteException {  
    // The repository type is compared case-insensitively.
    if ("PROJECT".equalsIgnoreCase(this._repository.getRepositoryType())){
      // We are already running in the ProjectRepository, so no backend search is needed
      return;
    }  
    else {
      // See if the ProjectRepository is defined for this host.
      List<OMIRepositoryInterface> repositories = _repository.getServer().getRepositories(true); 
      OMIRepositoryInterface repos;
      for (Iterator<OMIRepositoryInterface> it=repositories.iterator(); it.hasNext(); ) {
        repos = it.next();
        if ("PROJECT".equalsIgnoreCase(repos.getRepositoryType())) {
          // OK, we are not in the ProjectRepository, but the ProjectRepository exists in
          // this host, therefore we will need to do a secondary search
          _isSecondarySearchNeeded = true;
          return;
        }
      }
      _isSecondarySearchNeeded = false;
    }
  }
  
  
  private boolean isSecondarySearchNeeded() {
    return _isSecondarySearchNeeded;   
  }
  
  protected boolean isFinalSearch() {
    // Without a secondary search the first pass is final. With one, only the second pass is.
    return isSecondarySearchNeeded()? _isSecondarySearch : true;
  }
  
  /**
   * Returns <CODE>true</CODE> if this object has at least one non-empty association.
   * @param objectMap FastMetadata to check.
   * @return boolean.
   */
  public boolean containsAssociations( FastMetadata objectMap ) {

    // A null map returns false. Values that are not Lists, such as attributes, are ignored.
    if (objectMap != null) {
      for (Iterator it = objectMap.values().iterator(); it.hasNext(); ) {
        Object value = it.next();
        if (value instanceof List) {
          List assoc = (List)value;
          if (assoc.size()>0 ) {
            return true;
          }
        }
      }
    }
    return false;    
  }  
  
  /**
   * Adds the list passed in to the Lists already being saved for this component.
   * 
   * @param comp OrphanObjectComponentInterface to save the results for.
   * @param objects List of orphaned objects found from one loop thru.
   */
  private void addOrphanObjects( OrphanObjectComponentInterface comp, List<String> objects ) {
    
    // An empty batch result still creates the list, so checks use its size rather than whether it
    // exists.
    List<String> totalOrphans = _componentMap.get(comp);
    if ( totalOrphans == null ) {
      // There can be more than one loop thru each component batch of objects,
      // because we limit the number fetched in each loop, so we must total
      // all results for all loops.
      totalOrphans = new ArrayList<String>();
      _componentMap.put(comp, totalOrphans);
    }
    
    totalOrphans.addAll(objects);
  }

  /**
   * Utility method for determining if this component has any orphaned objects.
   * @param comp OrphanObjectComponentInterface to get the results for.
   * @return boolean.
   */
  private boolean hasOrphans( OrphanObjectComponentInterface comp ) {
    return getOrphanCount(comp) > 0;
  }
  
  /**
   * Utility method for retrieving all the orphaned ids found for this component.
   * @param comp OrphanObjectComponentInterface to get the results for.
   * @return List of id's.
   */
  private List<String> getOrphans( OrphanObjectComponentInterface comp ) {
    return _componentMap.get(comp);
  }
  
  /**
   * Returns the total number of orphans found for this component.
   * @param comp OrphanObjectComponentInterface to get the results for.
   * @return int
   */
  private int getOrphanCount( OrphanObjectComponentInterface comp ) {
    
    List<String> totalOrphans = getOrphans(comp);
    return ( totalOrphans != null ? totalOrphans.size(): 0 );
  }
  

  /**
   * Does the repair for the orphan objects.
   * All the objects saved internally are deleted from the server.
   */
  @Override
  public void repairImpl() {

    // Deletes the ids recorded by the last analysis, in component order. Without a prior analysis
    // nothing is deleted and the status is still SUCCESS. Only MdException is logged here before
    // rethrowing, and an abort's IllegalStateException passes through while release() still runs.
    try { 
      // Repair all the orphans that were found
      // during the analysis step.

      Iterator<OrphanObjectComponentInterface> it = _componentMap.keySet().iterator();
      while ( it.hasNext() ) {
        // Perform the repair for this component
        OrphanObjectComponentInterface comp = it.next();
        repairOrphanComponent(comp);        
      }
      // At this point, everything passed, so set the status to success
      _result.setStatus(Operation.Status.SUCCESS);
          
    }
    catch (MdException e) { 
      String msg = Message.format( RB.getResources(), "AbstractOrphanObjectTool.Repair.DeleteFailure.fmt.txt", 
          this.getName(), e.getMessage() );
      _log.error(msg);
      throw new RuntimeException(e);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } finally {
      release();
    }
  }
  
  /**
   * Per-object failures are collected rather than thrown, so the remaining orphans are still
   * tried. The finally block reports the deleted count and every collected failure, even after an
   * abort.
   */
  private void repairOrphanComponent(OrphanObjectComponentInterface comp)
  throws MdException, RemoteException {
    
    // See if this component has any orphans
    if ( hasOrphans(comp) ) {
      List<ErrorCondition> conditions = new ArrayList<ErrorCondition>();
      int deletedCount = 0;
      String msg;
      
      msg = Message.format(RB.getResources(), "AbstractOrphanObjectTool.Repair.Objects.fmt.txt", 
          comp.getComponentLabel());
      _log.info(msg);
  
      String metadataType = comp.getMetadataType();
      String template = comp.getRepairTemplate();
  
      try {        
    
        Iterator<String> it = getOrphans(comp).iterator();
        while (it.hasNext()) {
          String orphanID = it.next();
          try {
            // A false result, where nothing was deleted, is neither counted nor recorded as a
            // failure.
            boolean deleted = deleteObject(orphanID, metadataType, template);          
            if (deleted) {
              ++deletedCount;              
            } else {
              if ( _log.isDebugEnabled() ) {
                _log.debug("The object " + orphanID + " (" + 
                    metadataType + ") was not deleted, probably because it wasn't found on the server.");
              }
            }
          } catch (Exception e) {
            // There was an error deleting this object, perhaps someone else
            // got there first
            String name = getObjectName(orphanID, metadataType);
            conditions.add(new ErrorCondition(orphanID, metadataType, name, e.getLocalizedMessage()));
            // The 101st failure aborts the rest of this component's deletions.
            int t = 100; 
            if (conditions.size() > t) {
              throw new IllegalStateException(RB.getStringResource("AbstractOrphanObjectTool.Repair.Abort.txt"));
            }
          }
        }
      } 
      finally {
        // Even if an exception is thrown, show what we were able to delete.
        msg = Message.format(RB.getResources(), "AbstractOrphanObjectTool.Repair.Results.fmt.txt",
            comp.getComponentLabel(), new Integer(deletedCount));
        _log.info(msg);
        if (conditions.size() > 0) {
          _log.warn(Message.format(
              RB.getResources(), 
              "AbstractOrphanObjectTool.Repair.NumFailed.fmt.txt",
              new Integer(conditions.size())));
          
          Iterator<ErrorCondition> iter = conditions.iterator();
          while (iter.hasNext()) {
            ErrorCondition cond = iter.next();
            msg = Message.format(
                RB.getResources(), 
                "AbstractOrphanObjectTool.Repair.ObjectDeleteFailure.fmt.txt",
                cond.getMetadataType(), cond.getName(), cond.getObjectID(), cond.getReason());
            _log.warn(msg);
          }
          _result.setWarningDetected(true);
        }
      }
    } // end if ( hasOrphans(comp) )
  }
  
  /**
   * Returns "" on any exception, so building a failure report does not throw from here.
   */
  private String getObjectName(String id, String metadataType) {
    List<String> attrs = new ArrayList<String>(1);
    attrs.add("Name");
    try {
      CMetadata meta = _factory.getOMIUtil().getMetadataAllDepths(
          _store, metadataType, id, attrs, null, "", 0);
      return meta.getName();
    } catch (Exception e) {
      _log.debug("Failure retrieving object name");
    }
    return "";
  }
  
  /**
   * Subclasses can override this method in order to implement their own
   * type of delete or put a delete template that will delete the parts
   * of the object being tested.
   * 
   * @param id String id of the object to be deleted.
   * @param metadataType String type of the metadata to delete.
   * @param template String template to execute, or <CODE>null</CODE>.
   * @return <code>true</code> if the object was found and deleted.
   * @throws RemoteException
   * @throws MdException
   */
  protected boolean deleteObject(String id, String metadataType, String template )
  throws RemoteException, MdException {
    // True only when the server returns at least one deleted object. A null or empty list means
    // nothing was deleted.
    List<String> deletedList =  _factory.getOMIUtil().deleteMetadataObject(metadataType, id, template);
    return ( deletedList != null && deletedList.size() > 0 );
  }

  
  // inner class
  class ErrorCondition {
    /**
     * Holds one failed delete until the report is logged after the loop.
     */
    String id = null;
    String metadataType = null;
    String name = null;
    String reason = null;
    
    public ErrorCondition(String id, String type, String name, String reason) {
      this.id = id;
      this.metadataType = type;
      this.name = name;
      this.reason = reason;
    }
    
    public String getObjectID() { return id; }
    public String getMetadataType() { return metadataType; }
    public String getName() { return name; }
    public String getReason() { return reason; }
  }
  
}
