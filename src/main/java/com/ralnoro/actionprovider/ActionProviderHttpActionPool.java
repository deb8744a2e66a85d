package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;

/**
 * This class manages the HttpAction objects used by the ActionProvider.
 **/
@SASScope
public class ActionProviderHttpActionPool extends AbstractPool {
	/**
	 * Maximum number of objects kept in the pool.
	 */
	public static final int MAX_SIZE = 80;

	/**
	 * Created when the class loads, so the size limit set in the constructor is in place before
	 * the first getHttpAction call.
	 */
	private static ActionProviderHttpActionPool _instance = new ActionProviderHttpActionPool();

	private long _newObjectsCreated = 0;

	/**
	 * Private constructor. Users are required to interface with this pool via
	 * its singleton instance.
	 */
	private ActionProviderHttpActionPool() {
		super("ActionProviderHttpActionPool");
		// Caps the pool at MAX_SIZE (80) objects.
		setMaxSize(MAX_SIZE);
	}

	/**
	 * This method provides access to the singleton pool instance.
	 * 
	 * @return the singleton pool instance.
	 */
	public static ActionProviderHttpActionPool instance() {
		return _instance;
	}

	/**
	 * This method returns an HttpAction object. Users need to be sure to return
	 * the object via the call returnHttpAction().
	 * 
	 * @return an instance of HttpAction.
	 */
	public static HttpAction getHttpAction() {
		return (HttpAction) instance().getObj();
	}

	/**
	 * This method returns an HttpAction object to the pool.
	 * 
	 * @param httpAction
	 *            An instance of HttpAction.
	 */
	public static void returnHttpAction(HttpAction httpAction) {
		instance().returnObj(httpAction);
	}

	@Override
	protected void sanitize(Object obj) {
		// Unchecked cast; any object that is not an HttpAction throws ClassCastException here.
		HttpAction httpAction = (HttpAction) obj;
		httpAction.reset();
	}

	@Override
	protected Object createNewObj() {
		// Counts only fresh constructions, not reuses; the total appears only in toString.
		++_newObjectsCreated;
		return new HttpAction();
	}

	@Override
	protected boolean isClassAcceptable(Object obj) {
		// ONLY allow objects of this exact type to be placed into this pool.
		if (obj != null && obj.getClass() == HttpAction.class)
			return true;
		// Matches the exact class, so null and subclasses of HttpAction are both rejected.
		return false;
	}

	/**
	 * @return the String describing this system resource.
	 */
	@Override
	public String toString() {
		return super.toString() + ",\n\t New HttpActions Created("
				+ _newObjectsCreated + ").";
	}
}
