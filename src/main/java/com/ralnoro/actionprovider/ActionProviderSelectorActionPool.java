package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;

/**
 * This class manages the SelectorAction objects used by the ActionProvider.
 **/
@SASScope
public class ActionProviderSelectorActionPool extends AbstractPool {
	/**
	 * Maximum number of objects kept in the pool.
	 */
	public static final int MAX_SIZE = 80;

	/**
	 * Created when the class loads, so the size limit set in the constructor is in place before
	 * the first getSelectorAction call.
	 */
	private static ActionProviderSelectorActionPool _instance = new ActionProviderSelectorActionPool();

	private long _newObjectsCreated = 0;

	/**
	 * Private constructor. Users are required to interface with this pool via
	 * its singleton instance.
	 */
	private ActionProviderSelectorActionPool() {
		super("ActionProviderSelectorActionPool");
		// Caps the pool at MAX_SIZE (80) objects.
		setMaxSize(MAX_SIZE);
	}

	/**
	 * This method provides access to the singleton pool instance.
	 * 
	 * @return the singleton pool instance.
	 */
	public static ActionProviderSelectorActionPool instance() {
		return _instance;
	}

	/**
	 * This method returns a SelectorAction object. Users need to be sure to return
	 * the object via the call returnSelectorAction().
	 * 
	 * @return an instance of SelectorAction.
	 */
	public static SelectorAction getSelectorAction() {
		return (SelectorAction) instance().getObj();
	}

	/**
	 * This method returns an SelectorAction object to the pool.
	 * 
	 * @param selectorAction
	 *            An instance of SelectorAction.
	 */
	public static void returnSelectorAction(SelectorAction selectorAction) {
		instance().returnObj(selectorAction);
	}

	@Override
	protected void sanitize(Object obj) {
		// Unchecked cast; any object that is not a SelectorAction throws ClassCastException here.
		SelectorAction selectorAction = (SelectorAction) obj;
		selectorAction.reset();
	}

	@Override
	protected Object createNewObj() {
		// Counts only fresh constructions, not reuses; the total appears only in toString.
		++_newObjectsCreated;
		return new SelectorAction();
	}

	@Override
	protected boolean isClassAcceptable(Object obj) {
		// ONLY allow objects of this exact type to be placed into this pool.
		if (obj != null && obj.getClass() == SelectorAction.class)
			return true;
		// Matches the exact class, so null and subclasses of SelectorAction are both rejected.
		return false;
	}

	/**
	 * @return the String describing this system resource.
	 */
	@Override
	public String toString() {
		return super.toString() + ",\n\t New SelectorActions Created("
				+ _newObjectsCreated + ").";
	}
}
