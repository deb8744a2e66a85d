/*
 * Maps a UI area name and an action name to a strategy class, then builds that strategy
 * reflectively, either caching one instance per area and action or building a fresh one. The
 * static block fills five per-area class maps and gathers them in areaStrategyMaps. It also
 * creates an empty instance cache for each of those areas and lists the action names that need a
 * relational util. getActionStrategy reads or fills the cache, or skips it, and in both cases
 * delegates to getNewStrategy. getNewStrategy picks the constructor arguments and invokes the
 * matching constructor; construction failures are printed and yield null.
 */
package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.support.remotefileselector2.HttpRemoteFileTableActionTypeKeysInterface;
import com.ralnoro.actionprovider.support.remotefileselector2.RemoteFileActionTypeKeysInterface;
import com.ralnoro.actionprovider.support.remotefileselector2.RemoteFileSelectorAreaInterface;
import com.ralnoro.actionprovider.support.tableview.HttpRelationalActionTypeKeysInterface;
import com.ralnoro.actionprovider.support.tableview.TableViewAreaInterface;
import com.ralnoro.actionprovider.util.relational.HttpRelationalActionUtil;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.actionprovider.util.remotefile2.HttpRemoteFileActionUtil;
import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;
import com.ralnoro.util.log.LoggerRepository2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HttpRemoteFileActionStrategyFactory implements TableViewAreaInterface, HttpRemoteFileTableActionTypeKeysInterface, HttpRelationalActionTypeKeysInterface, RemoteFileActionTypeKeysInterface, RemoteFileSelectorAreaInterface {
    /**
     * Keyed by area name; each value maps an action name to a strategy Class. Only the five areas
     * put in the static block resolve.
     */
    private static Map areaStrategyMaps, columnHeaderStrategies, dataCellStrategies, comboStrategies, toolbarStrategies, searchStrategies;
    /**
     * Maps an area name to a cache from action name to built strategy; each inner map is also the
     * lock for its own cache.
     */
    private static Map areaStrategyInstanceMaps;
    /**
     * Default arguments shared by every non-table strategy, so all of them receive the same
     * HttpRemoteFileActionUtil object created in the static block.
     */
    private static Object[] constructorArgs = new Object[2];
    /**
     * These must equal the strategy constructor's declared parameter types exactly, because
     * getConstructor does no widening; strategies need a public (boolean, RemoteFileActionUtil)
     * constructor.
     */
    private static Class[] constructorArgTypes = new Class[2];
    /**
     * Action names whose strategies take the relational arguments; checked with contains, a linear
     * scan of the list.
     */
    private static List tableActionTypes;

    static {
        // false is the first constructor argument for every strategy this factory builds, table
        // actions included.
        constructorArgs[0] = Boolean.FALSE;
        constructorArgs[1] = new com.ralnoro.actionprovider.util.remotefile2.HttpRemoteFileActionUtil();
        constructorArgTypes[0] = Boolean.TYPE;
        constructorArgTypes[1] = RemoteFileActionUtil.class;

        // action type -> strategy class mappings for each area
        columnHeaderStrategies = new HashMap(31, 1.0f);
        columnHeaderStrategies.put("SORT_COLUMN_ASCENDING_ACTION",                  SortColumnAscendingStrategyHeader.class);
        columnHeaderStrategies.put("SORT_COLUMN_DESCENDING_ACTION",                 SortColumnDescendingStrategyHeader.class);

        dataCellStrategies = new HashMap(15, 1.0f);
        dataCellStrategies.put("SELECT_FILE_ACTION",    SelectFileStrategy.class);
        dataCellStrategies.put("SELECT_FILE_IFILE_ACTION",    SelectFileIFileStrategy.class);
        dataCellStrategies.put("OPEN_FOLDER_ACTION",    OpenFolderStrategy.class);
        dataCellStrategies.put("OPEN_FOLDER_IFILE_ACTION",    OpenFolderIFileServiceStrategy.class);
        dataCellStrategies.put("EDIT_ACTIONS_ACTION",    EditActionsStrategy.class);
        dataCellStrategies.put("CUT_ACTION",            CutStrategy.class);
        dataCellStrategies.put("COPY_ACTION",           CopyStrategy.class);
        dataCellStrategies.put("RENAME_ACTION",         RenameStrategy.class);
        dataCellStrategies.put("DELETE_ACTION",         DeleteStrategy.class);
        dataCellStrategies.put("PASTE_ACTION",          PasteStrategy.class);

        toolbarStrategies = new HashMap(15, 1.0f);
        toolbarStrategies.put("UP_ONE_LEVEL_ACTION", HttpUpOneLevelStrategy.class);

        comboStrategies = new HashMap(15, 1.0f);
        comboStrategies.put("OPEN_FOLDER_ACTION", OpenFolderStrategyCombo.class);
        comboStrategies.put("DISPLAY_SEARCH_RESULTS_ACTION", DisplaySearchResultsStrategy.class);

        searchStrategies = new HashMap(15, 1.0f);
        searchStrategies.put("START_SEARCH_ACTION", HttpSearchStrategy.class);

        areaStrategyMaps = new HashMap(8, 1.0f);
        areaStrategyMaps.put("COLUMN_HEADER_AREA",    columnHeaderStrategies);
        areaStrategyMaps.put("DATA_CELL_AREA",        dataCellStrategies);
        areaStrategyMaps.put("TOOLBAR_AREA",          toolbarStrategies);
        areaStrategyMaps.put("COMBO_AREA",            comboStrategies);
        areaStrategyMaps.put("SEARCH_BUTTON_AREA",    searchStrategies);

        areaStrategyInstanceMaps = new HashMap(8, 1.0f);
        areaStrategyInstanceMaps.put("COLUMN_HEADER_AREA",   new HashMap());
        areaStrategyInstanceMaps.put("DATA_CELL_AREA",       new HashMap());
        areaStrategyInstanceMaps.put("TOOLBAR_AREA",         new HashMap());
        areaStrategyInstanceMaps.put("COMBO_AREA",           new HashMap());
        areaStrategyInstanceMaps.put("SEARCH_BUTTON_AREA",   new HashMap());


        tableActionTypes = new Vector(6);
        tableActionTypes.add("SORT_COLUMN_ASCENDING_ACTION");
        tableActionTypes.add("SORT_COLUMN_DESCENDING_ACTION");
	}

    /**
     * areaType must be one of the five area names registered in the static block. With fromCache
     * true, the first call for a pair builds and stores the instance and later calls return that
     * same object; with false a new object is built on every call.
     */
    public static ActionStrategyInterface getActionStrategy(String areaType, String actionType, boolean fromCache) {
        ActionStrategyInterface asi = null;
        if (fromCache) {
            Map strategyInstancesMap = (Map) areaStrategyInstanceMaps.get(areaType);
            // Locking the per-area map makes the check and the creation one atomic step, so
            // concurrent callers for one pair share a single instance; callers in different areas
            // do not block each other.
            synchronized(strategyInstancesMap) {
                asi = (ActionStrategyInterface) strategyInstancesMap.get(actionType);
                // A failed build returns null and null is stored, so the next cached call for that
                // pair sees null and tries to build again.
                if (asi==null) {
                    asi = getNewStrategy(areaType, actionType);
                    strategyInstancesMap.put(actionType, asi);
                }
            }
        } else {
            asi = getNewStrategy(areaType, actionType);
        }
        return asi;
    }

    /**
     * Looks up the class for the pair and invokes its (boolean, util) constructor. An action name
     * absent from the area's map leaves the class null; getConstructor then throws, the generic
     * handler below catches it, and null is returned, as for any failed construction.
     */
    private static ActionStrategyInterface getNewStrategy(String areaType, String actionType) {
        ActionStrategyInterface asi = null;
        Class actionStrategyClass = null;

        actionStrategyClass = (Class) ((Map)areaStrategyMaps.get(areaType)).get(actionType);
        try {
            Object[] args = constructorArgs;
            Class[] argTypes = constructorArgTypes;
            // table actions are built with a relational util instead of the remote file util
            if (tableActionTypes.contains(actionType)) {
                // Fresh arrays are built instead of changing the shared static ones, which
                // concurrent calls also read; each table strategy also gets its own
                // HttpRelationalActionUtil and must declare a (boolean, RelationalActionUtil)
                // constructor.
                args = new Object[2];
                args[0] = Boolean.FALSE;
                args[1] = new HttpRelationalActionUtil();
                argTypes = new Class[2];
                argTypes[0] = Boolean.TYPE;
                argTypes[1] = RelationalActionUtil.class;
            }
            Constructor constructor = actionStrategyClass.getConstructor(argTypes);
            asi = (ActionStrategyInterface) constructor.newInstance(args);
        } catch(InstantiationException ie) {
            System.out.println("SF:InstantiationException for "+areaType+": "+actionType+" class = "+actionStrategyClass);
        } catch(IllegalAccessException ie) {
            System.out.println("SF:IllegalAccessException for "+areaType+": "+actionType+" class = "+actionStrategyClass);
        } catch(Exception e) {
            System.out.println("SF:Exception for "+areaType+": "+actionType+" class = "+actionStrategyClass+", exception = "+e);
            // For InvocationTargetException, the message of the exception thrown inside the
            // strategy constructor is printed, and the wrapper is logged with its stack trace to
            // the logger named after this package.
            if (e instanceof InvocationTargetException) {
                InvocationTargetException e2 = (InvocationTargetException)e;
                Throwable t = e2.getTargetException();
                System.out.println("MSG = "+t.getMessage());
                LoggerRepository2.getLogger(HttpRemoteFileActionStrategyFactory.class.getPackage().getName(), null).error(e.getMessage(), e);
            }
        }
        return asi;
    }
}
