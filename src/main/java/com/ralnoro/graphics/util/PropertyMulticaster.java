/*
 * Fans property operations out to an ordered list of PropertyInterface listeners so that several
 * property holders act as one. Writes, applies and cancels go to each listener, while
 * single-valued queries are answered by the first listener alone. When a property value is itself
 * a PropertyInterface, getPropertyValue gathers that id's value from every listener into a nested
 * multicaster and caches it by id. A cached sub-multicaster keeps the listeners present when it
 * was built, and only removeAllListeners clears the cache, recursively.
 */
package com.ralnoro.graphics.util;

import com.ralnoro.graphics.silk.interfaces.PropertyInterface;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyMulticaster implements PropertyInterface
{
	/**
	 * Order matters: index 0 is the primary listener whose answers stand for the group.
	 */
	private Vector listeners = null;
	/**
	 * Maps an Integer property id to the sub-multicaster that getPropertyValue built for it.
	 */
	private Hashtable subPropertyMulticasters = null;

	/**
	 * A bare null resolves to the PropertyInterface constructor as the more specific overload,
	 * giving an empty multicaster.
	 */
	public PropertyMulticaster() { this(null); }
	public PropertyMulticaster(PropertyInterface base)
	{
		listeners = new Vector();
		subPropertyMulticasters = new Hashtable();
		if( base != null ) listeners.addElement(base);
	}
	/**
	 * Accepts any source that Extract.elements can walk, such as a Vector or an array, and skips
	 * elements that are null or not a PropertyInterface.
	 */
	public PropertyMulticaster(Object listenerList)
	{
		this(null);
		Enumeration e = Extract.elements(listenerList);
		while( e.hasMoreElements() )
		{
			Object l = e.nextElement();
			if( l instanceof PropertyInterface ) addListener((PropertyInterface)l);
		}
	}

	/**
	 * Duplicates are allowed, so one listener added twice receives each broadcast twice.
	 */
	public boolean addListener(PropertyInterface prop)
	{
		if( prop == null ) return false;
		listeners.addElement(prop);
		return true;
	}
	/**
	 * Removes only the first equal occurrence and reports whether one was found.
	 */
	public boolean removeListener(PropertyInterface prop)
	{
		if( prop == null ) return false;
		return listeners.remove(prop);
	}
	public boolean contains( PropertyInterface prop )
	{
		if( prop == null ) return false;
		return listeners.contains(prop);
	}
	public void removeAllListeners()
	{
	    // Cached sub-multicasters are emptied as well and dropped from the table.
	    listeners.removeAllElements();
	    Enumeration e = subPropertyMulticasters.elements();
	    while( e.hasMoreElements() )
	    {
	        PropertyMulticaster pm = (PropertyMulticaster)e.nextElement();
	        pm.removeAllListeners();
	    }
	    subPropertyMulticasters.clear();
	}

	/**
	 * Always returns true, whatever the listeners return, and with no listeners it does nothing.
	 */
	public boolean applyPropertyChanges()
	{
		for(int i=0; i<listeners.size(); i++) ((PropertyInterface)listeners.elementAt(i)).applyPropertyChanges();
		return true;
	}
	public void cancelPropertyChanges()
	{
		for(int i=0; i<listeners.size(); i++) ((PropertyInterface)listeners.elementAt(i)).cancelPropertyChanges();
	}
	public int getNumberPendingProperties()
	{
		if( listeners.isEmpty() ) return 0;
		return ((PropertyInterface)listeners.elementAt(0)).getNumberPendingProperties();
	}
	public int[] getPendingChanges()
	{
		if( listeners.isEmpty() ) return null;
		return ((PropertyInterface)listeners.elementAt(0)).getPendingChanges();
	}
	/**
	 * For a nested PropertyInterface value, the result is a sub-multicaster whose first member is
	 * the primary's value, followed by the matching values of the other listeners. Listeners whose
	 * value for that id is not a PropertyInterface are left out.
	 */
	public Object getPropertyValue(int id)
	{
		if( listeners.isEmpty() ) return null;
		Object rc = ((PropertyInterface)listeners.elementAt(0)).getPropertyValue(id);
		if( rc instanceof PropertyInterface )
		{
		    Integer ID = new Integer(id);
		    if( subPropertyMulticasters.containsKey(ID) )
		        return (PropertyMulticaster)subPropertyMulticasters.get(ID);
			PropertyMulticaster pm = new PropertyMulticaster((PropertyInterface)rc);
			for(int i=1; i<listeners.size(); i++)
			{
				Object obj = ((PropertyInterface)listeners.elementAt(i)).getPropertyValue(id);
				if( obj instanceof PropertyInterface ) pm.addListener((PropertyInterface)obj);
			}
			subPropertyMulticasters.put(ID, pm);
			return pm;
		}
		return rc;
	}
	public boolean isPropertyPending(int id)
	{
		if( listeners.isEmpty() ) return false;
		return ((PropertyInterface)listeners.elementAt(0)).isPropertyPending(id);
	}
	public boolean isPropertySupported(int id)
	{
		if( listeners.isEmpty() ) return false;
		return ((PropertyInterface)listeners.elementAt(0)).isPropertySupported(id);
	}
	/**
	 * Every listener receives the same value object, and their return values are ignored.
	 */
	public boolean setPropertyValue(int id, Object value)
	{
		for(int i=0; i<listeners.size(); i++) ((PropertyInterface)listeners.elementAt(i)).setPropertyValue(id, value);
		return true;
	}
	public int[] getPendingChanges(Object source)
	{
		if( listeners.isEmpty() ) return null;
		return ((PropertyInterface)listeners.elementAt(0)).getPendingChanges(source);
	}
	public void cancelPropertyChanges(Object source)
	{
		for(int i=0; i<listeners.size(); i++) ((PropertyInterface)listeners.elementAt(i)).cancelPropertyChanges(source);
	}
	public boolean applyPropertyChanges(Object source)
	{
		for(int i=0; i<listeners.size(); i++) ((PropertyInterface)listeners.elementAt(i)).applyPropertyChanges(source);
		return true;
	}
	/**
	 * True when any listener reports a user-set value for the id.
	 */
	public boolean hasUserSetValue(int id)
	{
		if( listeners.isEmpty() ) return false;
		boolean rc = ((PropertyInterface)listeners.elementAt(0)).hasUserSetValue(id);
		for(int i=0; i<listeners.size(); i++) rc |= ((PropertyInterface)listeners.elementAt(i)).hasUserSetValue(id);
		return rc;
	}

	/**
	 * Returns a snapshot array; changing it doesn't change the listener list.
	 */
	public PropertyInterface[] getPropertyInterfaces()
	{
		PropertyInterface[] rc = new PropertyInterface[listeners.size()];
		listeners.copyInto(rc);
		return rc;
	}
	public int numPropertyInterfaces() { return listeners.size(); }
}
