package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.dataselector.FormatStrategy;
import com.ralnoro.actionprovider.support.tableview.HttpRelationalActionTypeKeysInterface;
import com.ralnoro.actionprovider.support.tableview.TableViewAreaInterface;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;
import com.ralnoro.actionprovider.util.relational.HttpRelationalActionUtil;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.util.log.LoggerRepository2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a factory method for getting action 
 * strategy objects for each type of action.
 */
public class HttpRelationalActionStrategyFactory
    implements TableViewAreaInterface,
               HttpRelationalActionTypeKeysInterface {

  private static final String ARGS              = "ARGS";
  private static final String ARG_TYPES         = "ARG_TYPES";
  
  private static Map       strategyMappings       = null;
  private static Map       areaStrategyMaps       = null;
  private static Map       columnHeaderStrategies = null;

  private static Map       editColumnStrategies   = null;
  private static Map       editRowStrategies      = null;
  private static Map       actionConstructorMap   = null;
  /**
   * This array is built once and handed to every strategy created from actionConstructorMap. All
   * of those strategies, cached or not, receive the same HttpRelationalActionUtil instance, so
   * changing an element here changes the arguments for every later construction.
   */
  private static Object[]  actionConstructorArgs  = new Object[2];
  private static Class[]   actionConstructorArgTypes;
  
  private static Map       selectorConstructorMap   = null;
  private static Object[]  selectorConstructorArgs;
  private static Class[]   selectorConstructorArgTypes;
  
  private static          Map areaStrategyInstanceMaps;

  
  static
  {
    // Constructor arguments shared by the relational action strategies.
    actionConstructorArgs[0] = Boolean.FALSE;
    actionConstructorArgs[1] = new HttpRelationalActionUtil();

    actionConstructorArgTypes = new Class[2];
    // The primitive boolean.class is used, not Boolean.class, because the constructors take a
    // primitive. newInstance unboxes Boolean.FALSE from the args array.
    actionConstructorArgTypes[0] = boolean.class;
    actionConstructorArgTypes[1] = RelationalActionUtil.class;
    
    // Capacity 2 with load factor 1 holds the two entries without rehashing. The larger maps below
    // follow the same sizing, for example 64 slots for the nineteen strategy classes.
    actionConstructorMap = new HashMap(2,1);
    actionConstructorMap.put(ARGS,actionConstructorArgs);
    actionConstructorMap.put(ARG_TYPES,HttpRelationalActionStrategyFactory.actionConstructorArgTypes);
    

    // Constructor arguments for the selector (format) strategy.
    selectorConstructorArgs = new Object[2];
    selectorConstructorArgs[0] = Boolean.FALSE;
    selectorConstructorArgs[1] =  new SelectorActionUtil();
    
    
    selectorConstructorArgTypes = new Class[2];
    selectorConstructorArgTypes[0] = boolean.class;
    selectorConstructorArgTypes[1] = SelectorActionUtil.class;
    
    selectorConstructorMap = new HashMap(2,1);
    selectorConstructorMap.put(ARGS,selectorConstructorArgs);
    selectorConstructorMap.put(ARG_TYPES,selectorConstructorArgTypes);



    
    // This is a mapping from the action strategy to the actual class that
    // implements the action strategy interface.  The value of the mapping for
    // each class is the constructor map which has the args for the constructor
    // and the arg types.  The args contain a default selectionAction value
    // of "false" and a reference to an action util object.
    // Multiple strategies can share the same class and constructor.
    strategyMappings = new HashMap(64,1);
    strategyMappings.put(ColumnHeaderStrategy.class,actionConstructorMap);
    strategyMappings.put(SortColumnAscendingStrategy.class,actionConstructorMap);
    strategyMappings.put(SortColumnDescendingStrategy.class,actionConstructorMap);
    strategyMappings.put(ClearSortStrategy.class,actionConstructorMap);
    strategyMappings.put(MoveColumnLeftStrategy.class,actionConstructorMap);
    strategyMappings.put(MoveColumnRightStrategy.class,actionConstructorMap);
    strategyMappings.put(EditSortAscendingStrategy.class,actionConstructorMap);
    strategyMappings.put(EditSortDescendingStrategy.class,actionConstructorMap);
    strategyMappings.put(EditClearSortStrategy.class,actionConstructorMap);
    strategyMappings.put(EditMoveColumnLeftStrategy.class,actionConstructorMap);
    strategyMappings.put(EditMoveColumnRightStrategy.class,actionConstructorMap);
    // FormatStrategy alone uses the selector argument map, so its constructor takes a
    // SelectorActionUtil rather than a RelationalActionUtil.
    strategyMappings.put(FormatStrategy.class,selectorConstructorMap);
    strategyMappings.put(ResizeColumnStrategy.class,actionConstructorMap);

    strategyMappings.put(HttpInsertRowStrategy.class,actionConstructorMap);
    strategyMappings.put(HttpDeleteRowStrategy.class,actionConstructorMap);
    strategyMappings.put(CommitRowStrategy.class,actionConstructorMap);
    strategyMappings.put(CancelRowStrategy.class,actionConstructorMap);
    strategyMappings.put(UpdateRowStrategy.class,actionConstructorMap);
    strategyMappings.put(CommitDeleteStrategy.class,actionConstructorMap);

    // These maps map from the action type of an action to the strategy for the action.  Each
    // action can have its own strategy implementation but in some cases the strategies
    // needed for different action types are the same strategy.  The strategy maps below
    // map the action type for an action strategy to the related strategy for a particular
    // area.  This provides a map for each area to all of the strategies for that area.  There
    // is no single universal strategy map.  Each area has its own map of action type to
    // action strategy.
    columnHeaderStrategies = new HashMap(31,1);
    columnHeaderStrategies.put("COLUMN_HEADER_ACTION",com.ralnoro.actionprovider.strategies.relational.ColumnHeaderStrategy.class);
    columnHeaderStrategies.put("SORT_COLUMN_ASCENDING_ACTION",com.ralnoro.actionprovider.strategies.relational.SortColumnAscendingStrategy.class);
    columnHeaderStrategies.put("SORT_COLUMN_DESCENDING_ACTION",com.ralnoro.actionprovider.strategies.relational.SortColumnDescendingStrategy.class);
    columnHeaderStrategies.put("CLEAR_SORT_ACTION",com.ralnoro.actionprovider.strategies.relational.ClearSortStrategy.class);
    columnHeaderStrategies.put("MOVE_COLUMN_LEFT_ACTION",com.ralnoro.actionprovider.strategies.relational.MoveColumnLeftStrategy.class);
    columnHeaderStrategies.put("MOVE_COLUMN_RIGHT_ACTION",com.ralnoro.actionprovider.strategies.relational.MoveColumnRightStrategy.class);
    columnHeaderStrategies.put("SORT_COLUMN_ASCENDING_EDIT_ENABLED_ACTION",com.ralnoro.actionprovider.strategies.relational.EditSortAscendingStrategy.class);
    columnHeaderStrategies.put("SORT_COLUMN_DESCENDING_EDIT_ENABLED_ACTION",com.ralnoro.actionprovider.strategies.relational.EditSortDescendingStrategy.class);
    columnHeaderStrategies.put("CLEAR_SORT_EDIT_ENABLED_ACTION",com.ralnoro.actionprovider.strategies.relational.EditClearSortStrategy.class);
    columnHeaderStrategies.put("MOVE_COLUMN_LEFT_EDIT_ENABLED_ACTION",com.ralnoro.actionprovider.strategies.relational.EditMoveColumnLeftStrategy.class);
    columnHeaderStrategies.put("MOVE_COLUMN_RIGHT_EDIT_ENABLED_ACTION",com.ralnoro.actionprovider.strategies.relational.EditMoveColumnRightStrategy.class);
    columnHeaderStrategies.put("FORMAT_ACTION",com.ralnoro.actionprovider.strategies.dataselector.FormatStrategy.class);
    columnHeaderStrategies.put("RESIZE_COLUMN_ACTION",com.ralnoro.actionprovider.strategies.relational.ResizeColumnStrategy.class);

    editColumnStrategies = new HashMap(15,1);
    editColumnStrategies.put("INSERT_ACTION",com.ralnoro.actionprovider.strategies.relational.HttpInsertRowStrategy.class);
    editColumnStrategies.put("DELETE_ACTION",com.ralnoro.actionprovider.strategies.relational.HttpDeleteRowStrategy.class);
    editColumnStrategies.put("COMMIT_ACTION",com.ralnoro.actionprovider.strategies.relational.CommitRowStrategy.class);
    editColumnStrategies.put("CANCEL_ACTION",com.ralnoro.actionprovider.strategies.relational.CancelRowStrategy.class);
    editColumnStrategies.put("UPDATE_ACTION",com.ralnoro.actionprovider.strategies.relational.UpdateRowStrategy.class);
    
    editRowStrategies = new HashMap(15,1);
    
    editRowStrategies.put("INSERT_ACTION",com.ralnoro.actionprovider.strategies.relational.HttpInsertRowStrategy.class);
    editRowStrategies.put("COMMIT_DELETE_ACTION",com.ralnoro.actionprovider.strategies.relational.CommitDeleteStrategy.class);
    editRowStrategies.put("COMMIT_ACTION",com.ralnoro.actionprovider.strategies.relational.CommitRowStrategy.class);
    editRowStrategies.put("DELETE_ACTION",com.ralnoro.actionprovider.strategies.relational.HttpDeleteRowStrategy.class);
    editRowStrategies.put("CANCEL_ACTION",com.ralnoro.actionprovider.strategies.relational.CancelRowStrategy.class);

    areaStrategyMaps = new HashMap(8,1);
    areaStrategyMaps.put("COLUMN_HEADER_AREA",columnHeaderStrategies);
    areaStrategyMaps.put("EDIT_COLUMN_AREA",editColumnStrategies);
    areaStrategyMaps.put("EDIT_ROW_AREA",editRowStrategies);

    // The keys here must mirror those of areaStrategyMaps. Each area has its own instance map, so
    // an action type listed in two areas gets a separate cached instance per area. For example,
    // INSERT_ACTION in the edit column and edit row areas gets two HttpInsertRowStrategy objects.
    areaStrategyInstanceMaps = new HashMap(8,1);
    areaStrategyInstanceMaps.put("COLUMN_HEADER_AREA",new HashMap());
    areaStrategyInstanceMaps.put("EDIT_COLUMN_AREA",new HashMap());
    areaStrategyInstanceMaps.put("EDIT_ROW_AREA",new HashMap());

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
      // areaType must be one of the three keys added to areaStrategyInstanceMaps. For any other
      // value this is null, and the synchronized statement below throws NullPointerException.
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
          
          // A null result is stored as well. Since get then returns null again, the next cached
          // call for this pair retries construction instead of reusing the failure.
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

    Map     actionStrategyMap = (Map)HttpRelationalActionStrategyFactory.areaStrategyMaps.get(areaType);
    // An unknown areaType leaves actionStrategyMap null, and this line throws NullPointerException
    // outside the try. An unknown actionType in a known area leaves the class null. The call on it
    // inside the try then throws NullPointerException, which the general catch absorbs, so null is
    // returned.
    Class   actionStrategyClass = (Class)actionStrategyMap.get(actionType);
    Constructor actionStrategyConstructor;

    try
    {
      // Every class placed in an area map must also be registered in strategyMappings. A missing
      // entry makes the argument map null, and the lookup below fails the same way, returning
      // null.
      Map actionStrategyArgMap = (Map)HttpRelationalActionStrategyFactory.strategyMappings.get(actionStrategyClass);

      // getConstructor matches parameter types exactly, so each strategy class must declare a
      // public constructor taking (boolean, RelationalActionUtil), or (boolean,
      // SelectorActionUtil) for FormatStrategy. A constructor declared with the subclass
      // HttpRelationalActionUtil would not be found. The NoSuchMethodException then lands in the
      // general catch, is not logged, and null is returned.
      actionStrategyConstructor = actionStrategyClass.getConstructor((Class[])actionStrategyArgMap.get(ARG_TYPES));
      // Only exceptions thrown by the strategy constructor itself are logged.
      // InstantiationException and IllegalAccessException are dropped and null is returned, so
      // callers must handle a null strategy.
      asi = (ActionStrategyInterface)actionStrategyConstructor.newInstance((Object[])actionStrategyArgMap.get(ARGS));
    }
    catch (InstantiationException ie)
    {
    }
    catch (IllegalAccessException iae)
    {
    }
    catch (Exception e)
    {
      // An exception thrown by the strategy constructor arrives
      // wrapped in an invocation target exception.
      if (e instanceof InvocationTargetException)
      {
        InvocationTargetException e2 = (InvocationTargetException)e;
        e2.getTargetException();
        
        // Log the full exception at error.
        LoggerRepository2.getLogger(HttpRelationalActionStrategyFactory.class.getPackage().getName(),
                                    null).error(e.getMessage(),e);
      }
    }

    return asi;
  }
 


}
