package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.relational.SortColumnAscendingStrategyHeader;
import com.ralnoro.actionprovider.strategies.relational.SortColumnDescendingStrategyHeader;
import com.ralnoro.actionprovider.support.remotefileselector.HttpRemoteFileTableActionTypeKeysInterface;
import com.ralnoro.actionprovider.support.remotefileselector.RemoteFileActionTypeKeysInterface;
import com.ralnoro.actionprovider.support.remotefileselector.RemoteFileSelectorAreaInterface;
import com.ralnoro.actionprovider.support.tableview.HttpRelationalActionTypeKeysInterface;
import com.ralnoro.actionprovider.support.tableview.TableViewAreaInterface;
import com.ralnoro.actionprovider.util.relational.HttpRelationalActionUtil;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.actionprovider.util.remotefile.HttpRemoteFileActionUtil;
import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.log.LoggerRepository2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides a factory method for getting action 
 * strategy objects for each type of action.
 */
@SASScope("ALL")
public class HttpRemoteFileActionStrategyFactory
    implements TableViewAreaInterface,
               HttpRemoteFileTableActionTypeKeysInterface,
               HttpRelationalActionTypeKeysInterface,
               RemoteFileActionTypeKeysInterface,
               RemoteFileSelectorAreaInterface {

      
  private static Map       areaStrategyMaps       = null;
  private static Map       columnHeaderStrategies = null;

  private static Map       dataCellStrategies     = null;
  private static Map       comboStrategies        = null;
  private static Map       toolbarStrategies      = null;
  private static Map       searchStrategies       = null;

  private static Object[]  constructorArgs  = new Object[2];
  private static Class[]   constructorArgTypes;

  private static List      tableActionTypes;
  
  private static          Map areaStrategyInstanceMaps;

  
  static
  {
    // Default constructor arguments for the remote file strategies.
    constructorArgs[0] = Boolean.FALSE;
    constructorArgs[1] = new HttpRemoteFileActionUtil();

    constructorArgTypes = new Class[2];
    constructorArgTypes[0] = boolean.class;
    constructorArgTypes[1] = RemoteFileActionUtil.class;
    
    // These maps map from the action type of an action to the strategy for the action.  Each
    // action can have its own strategy implementation but in some cases the strategies
    // needed for different action types are the same strategy.  The strategy maps below
    // map the action type for an action strategy to the related strategy for a particular
    // area.  This provides a map for each area to all of the strategies for that area.  There
    // is no single universal strategy map.  Each area has its own map of action type to
    // action strategy.
    columnHeaderStrategies = new HashMap(31,1);
    columnHeaderStrategies.put("SORT_COLUMN_ASCENDING_ACTION",com.ralnoro.actionprovider.strategies.relational.SortColumnAscendingStrategyHeader.class);
    columnHeaderStrategies.put("SORT_COLUMN_DESCENDING_ACTION",com.ralnoro.actionprovider.strategies.relational.SortColumnDescendingStrategyHeader.class);

    dataCellStrategies = new HashMap(15,1);
    dataCellStrategies.put("SELECT_FILE_ACTION",com.ralnoro.actionprovider.strategies.remotefile.SelectFileStrategy.class);
    dataCellStrategies.put("OPEN_FOLDER_ACTION",com.ralnoro.actionprovider.strategies.remotefile.OpenFolderStrategy.class);
    dataCellStrategies.put("EDIT_ACTIONS_ACTION",com.ralnoro.actionprovider.strategies.remotefile.EditActionsStrategy.class);
    dataCellStrategies.put("CUT_ACTION",com.ralnoro.actionprovider.strategies.remotefile.CutStrategy.class);
    dataCellStrategies.put("COPY_ACTION",com.ralnoro.actionprovider.strategies.remotefile.CopyStrategy.class);
    dataCellStrategies.put("RENAME_ACTION",com.ralnoro.actionprovider.strategies.remotefile.RenameStrategy.class);
    dataCellStrategies.put("DELETE_ACTION",com.ralnoro.actionprovider.strategies.remotefile.DeleteStrategy.class);
    dataCellStrategies.put("PASTE_ACTION",com.ralnoro.actionprovider.strategies.remotefile.PasteStrategy.class);


    toolbarStrategies = new HashMap(15,1);
    toolbarStrategies.put("UP_ONE_LEVEL_ACTION",com.ralnoro.actionprovider.strategies.remotefile.HttpUpOneLevelStrategy.class);

    comboStrategies = new HashMap(15,1);
    comboStrategies.put("OPEN_FOLDER_ACTION",com.ralnoro.actionprovider.strategies.remotefile.OpenFolderStrategyCombo.class);
    comboStrategies.put("DISPLAY_SEARCH_RESULTS_ACTION",com.ralnoro.actionprovider.strategies.remotefile.DisplaySearchResultsStrategy.class);    

    searchStrategies = new HashMap(15,1);
    searchStrategies.put("START_SEARCH_ACTION",com.ralnoro.actionprovider.strategies.remotefile.StartSearchStrategy.class);


    areaStrategyMaps = new HashMap(8,1);
    areaStrategyMaps.put("COLUMN_HEADER_AREA",columnHeaderStrategies);
    areaStrategyMaps.put("DATA_CELL_AREA",dataCellStrategies);
    areaStrategyMaps.put("TOOLBAR_AREA",toolbarStrategies);
    areaStrategyMaps.put("COMBO_AREA",comboStrategies);
    areaStrategyMaps.put("SEARCH_BUTTON_AREA",searchStrategies);

    // The keys must mirror those of areaStrategyMaps. OPEN_FOLDER_ACTION appears in both the data
    // cell and combo areas but maps to different classes, so each area keeps its own cache keyed
    // by action type.
    areaStrategyInstanceMaps = new HashMap(8,1);
    areaStrategyInstanceMaps.put("COLUMN_HEADER_AREA",new HashMap());
    areaStrategyInstanceMaps.put("DATA_CELL_AREA",new HashMap());
    areaStrategyInstanceMaps.put("TOOLBAR_AREA",new HashMap());
    areaStrategyInstanceMaps.put("COMBO_AREA",new HashMap());
    areaStrategyInstanceMaps.put("SEARCH_BUTTON_AREA",new HashMap());

    // Action types whose strategies take relational constructor arguments.
    tableActionTypes = new Vector(6);
    tableActionTypes.add("SORT_COLUMN_ASCENDING_ACTION");
    tableActionTypes.add("SORT_COLUMN_DESCENDING_ACTION");
  }


  /**
   * This method retrieves an action strategy given an area in the table view
   * and the action type for the strategy.  If the fromCache argument 
   * is true then a previously used strategy for the area/action type will be
   * obtained from a cache of strategies.  If the fromCache argument is false
   * then a new strategy object will be created and returned.
   * 
   */
  public static ActionStrategyInterface getActionStrategy(String areaType,
                                                          String actionType,
                                                          boolean fromCache)
  {
    ActionStrategyInterface asi = null;

    // If we are supposed to go to the cache look to see if we have one
    // for the area/action type.  If we get one back return it.  
    if (fromCache)
    {
      // areaType must be one of the five areas added to areaStrategyInstanceMaps. Any other value
      // gives null, and the synchronized statement throws NullPointerException.
      Map strategyInstancesMap = (Map)areaStrategyInstanceMaps.get(areaType);

      // Synchronize on strategyInstancesMap so only 1 thread can
      // access this cache at a time.  This way we can guarantee that we only
      // have 1 instance of a strategy for an area/action combination and that
      // that instance is stored in the area strategy instance map.
      synchronized (strategyInstancesMap)
      {
        // For this area
        asi = (ActionStrategyInterface)strategyInstancesMap.get(actionType);
        
        // If we didn't find one create one and register it
        if (asi == null)
        {
          asi = getNewStrategy(areaType, actionType);
          
          // A failed construction stores null, so the next cached request for the same pair tries
          // again.
          strategyInstancesMap.put(actionType,asi);
        }
      }
    }
    // If no cache is requested, create a new strategy object that is not
    // cached. 
    else 
    {
      asi = getNewStrategy(areaType, actionType);
    }

    return asi;
  }


  /**
   * Creates a new strategy object as determined by the action type of the
   * action.
   */
  private static ActionStrategyInterface getNewStrategy(String areaType,
                                                        String actionType)
  {
    ActionStrategyInterface asi             = null;

    Map     actionStrategyMap = (Map)HttpRemoteFileActionStrategyFactory.areaStrategyMaps.get(areaType);
    // An unknown areaType makes actionStrategyMap null, and this line throws NullPointerException
    // outside the try. An unknown actionType leaves the class null. getConstructor then throws
    // inside the try, the general catch prints "class = null", and null is returned.
    Class   actionStrategyClass = (Class)actionStrategyMap.get(actionType);
    Constructor actionStrategyConstructor;
    // Every other strategy receives these shared arrays, so all of them get the single
    // HttpRemoteFileActionUtil created in the static block.
    Object[]    args = constructorArgs;
    Class[]     argTypes = constructorArgTypes;
    
    try
    {
      // Membership is tested by action type alone, whatever the area. The two sort types map to
      // the relational header strategies, whose constructors take a RelationalActionUtil instead
      // of a RemoteFileActionUtil. Fresh arrays are built here so the shared constructorArgs
      // arrays stay unchanged, and each such construction gets its own HttpRelationalActionUtil.
      if (tableActionTypes.contains(actionType))
      {
        args = new Object[2];
        args[0] = Boolean.FALSE;
        args[1] = new HttpRelationalActionUtil();
    
        argTypes = new Class[2];
        argTypes[0] = boolean.class;
        argTypes[1] = RelationalActionUtil.class;
      }

      // The parameter types must match the declared constructor exactly. That means (boolean,
      // RemoteFileActionUtil), or (boolean, RelationalActionUtil) for the sort types.
      actionStrategyConstructor = actionStrategyClass.getConstructor(argTypes);
      asi = (ActionStrategyInterface)actionStrategyConstructor.newInstance(args);
    }
    catch (InstantiationException ie)
    {
      System.out.println("SF:InstantiationException for " + areaType + ": " + actionType + " class = " + actionStrategyClass);
    }
    catch (IllegalAccessException ie)
    {
      System.out.println("SF:IllegalAccessException for " + areaType + ": " + actionType + " class = " + actionStrategyClass);
    }
    catch (Exception e)
    {
      // This branch is also reached for NoSuchMethodException and NullPointerException. Only an
      // InvocationTargetException, which wraps an exception from the strategy constructor, is also
      // sent to the logger.
      System.out.println("SF:Exception for " + areaType + ": " + actionType + " class = " + actionStrategyClass
                         + ", exception = " + e);

      // An exception thrown by the strategy constructor arrives
      // wrapped in an invocation target exception.
      if (e instanceof InvocationTargetException)
      {
        InvocationTargetException e2 = (InvocationTargetException)e;
        Throwable t = e2.getTargetException();
        
        System.out.println("MSG = " + t.getMessage());
        
        // Log the full exception at error.
        LoggerRepository2.getLogger(HttpRemoteFileActionStrategyFactory.class.getPackage().getName(),
                                    null).error(e.getMessage(),e);
      }
    }
    return asi;
  }
 


}
