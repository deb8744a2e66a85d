package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;

/**
 * This class manages the StoredProperties objects used by the ActionProvider.
 **/
@SASScope
public class ActionProviderStoredPropertiesPool extends AbstractPool {
    public static final int MAX_SIZE = 50;

    /**
     * Created when the class loads, so the limit of 50 is set before the first getStoredProperties
     * call.
     */
    private static ActionProviderStoredPropertiesPool _instance = new ActionProviderStoredPropertiesPool();
    private long _newObjectsCreated = 0;

    /**
     * Private constructor. Users are required to interface with this pool via its singleton instance.
     */
    private ActionProviderStoredPropertiesPool() {
        super("ActionProviderStoredPropertiesPool");
        setMaxSize(MAX_SIZE);
    }

    public static ActionProviderStoredPropertiesPool instance() {
        return _instance;
    }

    public static StoredProperties getStoredProperties() {
        return (StoredProperties) instance().getObj();
    }

    public static void returnStoredProperties(StoredProperties sp) {
        instance().returnObj(sp);
    }

    protected void sanitize(Object obj) {
        // Unchecked cast; any other type throws ClassCastException here.
        StoredProperties sp = (StoredProperties) obj;
        sp.reset();
    }

    protected Object createNewObj() {
        // Counts only fresh constructions; the total appears only in toString.
        ++_newObjectsCreated;
        return new StoredProperties(10);
    }

    protected boolean isClassAcceptable(Object obj) {
        // Exact class match, so null and subclasses are rejected.
        if (obj != null && obj.getClass() == StoredProperties.class) return true;
        return false;
    }

    /**
     * @return the String describing this system resource.
     */
    public String toString() {
        return super.toString() + ",\n\t New StoredProperties Created(" + _newObjectsCreated + ").";
    }
}
