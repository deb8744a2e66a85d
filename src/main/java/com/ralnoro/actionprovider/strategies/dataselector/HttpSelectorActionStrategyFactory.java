package com.ralnoro.actionprovider.strategies.dataselector;

import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.support.dataselectors.MenuBarActionTypesInterface;
import com.ralnoro.actionprovider.support.dataselectors.MenuBarAreaInterface;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.log.LoggerRepository2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for producing DataSelectorActionStrategy concrete classes.
 * 
 */
@SASScope("ALL")
public class HttpSelectorActionStrategyFactory implements
					MenuBarAreaInterface, MenuBarActionTypesInterface
{
	public static final String FAR_SELECTOR_ACTION = "FILTER_AND_RANK_SELECTOR_ACTION";
	public static final String FORMAT_SELECTOR_ACTION = "FORMAT_ACTION";
	
	/** going to pass this to the constructors in the DataActionStrategy
	 * classes. */
	private static Object [] constructorArgs = new Object[2];
	static {
		// Order and types must match constructorArgTypes below. Every strategy built shares this
		// one SelectorActionUtil instance and receives false as the boolean.
		constructorArgs[0] = Boolean.FALSE;
		constructorArgs[1] = new SelectorActionUtil();
	}
	private static Class [] constructorArgTypes = new Class[2];
	static {
		// Each strategy class must declare a public (boolean, SelectorActionUtil) constructor;
		// getConstructor finds only public ones.
		constructorArgTypes[0] = boolean.class;
		constructorArgTypes[1] = SelectorActionUtil.class;
	}
	
	/** mappings of area constants to action types to strategy classes */
	// these objects are thread save since they are never modified
	private static Map areaStrategyMaps;
	private static Map selectorAreaStrategies;
	private static Map rowHeaderAreaStrategies;
	private static Map columnHeaderAreaStrategies;
	
	/** 
	 * mapping of area constants to area mapping of strategy types 
	 * to strategy objects themselves.  Each inner map is synchronized 
	 * (look up and put) to be sure concurrent requests for the same object 
	 * result in only one construction.
	 */
	private static Map areaStrategyInstanceMaps;
	
	/** initialize the factory. */
	static {
		// Format action is for both the selector area and the applicable
		// axis header areas
		selectorAreaStrategies = new HashMap(32, 1.0f);
		// All three areas map the same two action types to the same strategy classes.
		selectorAreaStrategies.put(FAR_SELECTOR_ACTION,
				FilterAndRankStrategy.class); 
		selectorAreaStrategies.put(FORMAT_SELECTOR_ACTION,
				FormatStrategy.class); 
		
		// filter & rank on Axis only, format action on ROW or COLUMN
		rowHeaderAreaStrategies = new HashMap(32, 1.0f);
		rowHeaderAreaStrategies.put(FAR_SELECTOR_ACTION,
				FilterAndRankStrategy.class); 
		rowHeaderAreaStrategies.put(FORMAT_SELECTOR_ACTION,
				FormatStrategy.class); 
		
		// filter & rank on Axis only, format action on ROW or COLUMN
		columnHeaderAreaStrategies = new HashMap(32, 1.0f);
		columnHeaderAreaStrategies.put(FAR_SELECTOR_ACTION,
				FilterAndRankStrategy.class); 
		columnHeaderAreaStrategies.put(FORMAT_SELECTOR_ACTION,
				FormatStrategy.class); 
		
		// maps of area constants to maps of action types to strategy classes
		areaStrategyMaps = new HashMap(8, 1.0f);
		// Area ids are matched as exact strings; any other id makes getNewStrategy return null.
		areaStrategyMaps.put("SELECTOR_AREA", selectorAreaStrategies);
		areaStrategyMaps.put("ROW_HEADER_AREA", rowHeaderAreaStrategies);
		areaStrategyMaps.put("COLUMN_HEADER_AREA", columnHeaderAreaStrategies);
		
		// containers for areaStrategyMaps which maps strategy types to strategy
		// objects (not classes) - default size should be fine because only
		// three areas are used
		areaStrategyInstanceMaps = new HashMap(8, 1.0f);
		// Keys here must match areaStrategyMaps; an area missing here makes getActionStrategy
		// return null when threadSafe is true, even if a class is mapped for it.
		areaStrategyInstanceMaps.put("SELECTOR_AREA", new HashMap());
		areaStrategyInstanceMaps.put("ROW_HEADER_AREA", new HashMap());
		areaStrategyInstanceMaps.put("COLUMN_HEADER_AREA", new HashMap());
	}	
	
	
	/**
	 * Return an ActionStrategy according to the type of action performed
	 * in the given area.
	 * @param areaId one of the area constants SELECTOR_AREA, ROW_HEADER_AREA, 
	 * or COLUMN_HEADER_AREA
	 * @param actionType the <code>ActionCommand.actionType</code> performed
	 * in the given area
	 * @param threadSafe if true a cached, shared instance is returned, else
	 * a new instance is built and never cached
	 * @return the applicable ActionStrategy instance or null if the
	 * areaId or type are not recognized.
	 */
	public static ActionStrategyInterface getActionStrategy(String areaId, 
							String actionType, boolean threadSafe)
	{
		ActionStrategyInterface asi = null;
		if (threadSafe) {
			Map strategyInstancesMap;
			strategyInstancesMap = 
					(Map) areaStrategyInstanceMaps.get(areaId);
			if (strategyInstancesMap == null) {
				return null;
			}
			// One lock per area, so different areas do not block each other. The get and put
			// happen under the same lock, giving one construction per area and action type.
			synchronized (strategyInstancesMap) {
				asi = (ActionStrategyInterface) 
						strategyInstancesMap.get(actionType);
				if (asi == null) {
					// A null result is stored as well; because get then returns null, a later call
					// tries construction again.
					asi = getNewStrategy(areaId, actionType);
					strategyInstancesMap.put(actionType, asi);
				}
			}
		} else {
			// Without threadSafe, every call constructs a new instance and nothing is cached.
			asi = getNewStrategy(areaId, actionType);
		}
		return asi;
	}

	/**
	 * Builds a new ActionStrategy object.
	 * @param areaId area constant of the area in which the action occurred
	 * @param actionType type of action performed in the given area
	 * @return an ActionStrategy object or null if build failed or if 
	 * the arguments do not result in recognition 
	 */
	private static ActionStrategyInterface getNewStrategy(String areaId, 
			String actionType)
	{
		ActionStrategyInterface asi = null;
		Map actionMap = (Map) areaStrategyMaps.get(areaId);
		if (actionMap == null) {
			return null;
		}
		Class actionStrategyClass = (Class)actionMap.get(actionType);
		if (actionStrategyClass == null) {
			return null;
		}
		try {
			// A missing constructor raises NoSuchMethodException, which falls to the generic catch
			// and is not logged; null is returned.
			Constructor constructor = actionStrategyClass.getConstructor
				( constructorArgTypes );
			asi = (ActionStrategyInterface) 
				constructor.newInstance(constructorArgs);
		} catch (InstantiationException | IllegalAccessException ie) {
			// this shouldn't happen if correct constructors are used.
		} catch (Exception e) {
			// most likely an Invocation Target Exception
			if (e instanceof InvocationTargetException) {
				// Only InvocationTargetException is logged, using a logger named after the
				// package; any other failure returns null silently.
				InvocationTargetException ite = (InvocationTargetException) e;
				ite.getTargetException();
				LoggerRepository2.getLogger( 
					HttpSelectorActionStrategyFactory.class.getPackage().
					getName(), null ).error( e.getMessage(), e );
			}
		}
		return asi;
	}		
}
