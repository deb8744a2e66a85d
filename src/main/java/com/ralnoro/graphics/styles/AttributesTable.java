package com.ralnoro.graphics.styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  A utility class to store attribute overrides for a set of values.  The table
 *  contains a collection of entities by values of a column and, for each entity,
 *  a StyleElement override to apply to the selected style, can change the selected
 *    style references, can indicate that a table value is a column name, and/or can
 *    indicate that the values is already formatted. This is intended to be most
 *  useful for categorical (leafnode) data values but it can also be used with
 *  other values from dimensions.
 *
 */
public class AttributesTable {

    /** constant indicates value type is unspecified */
    public static final int VALUE_TYPE_ANY = 0;
    /** constant indicates value type is a column name */
    public static final int VALUE_TYPE_COLUMN_NAME = 1;
    /** constant indicates value type is a data value */
    public static final int VALUE_TYPE_DATA_VALUE = 2;

	// Vector of AttributesTableEntry objects
    private Vector entries = new Vector();

    // stores property change listeners
	private EventListenerList listeners = new EventListenerList();

	/** member variable (constant) indicating an entry was added */
	public final static String ENTRY_ADDED = "entryAdded";
	/** member variable (constant) indicating an entry was removed */
	public final static String ENTRY_REMOVED = "entryRemoved";
	/** member variable (constant) indicating an entry was changed */
	public final static String ENTRY_CHANGED = "entryChanged";

	/**
	 * The constructor always replaces this, even with a null argument, so the initial value never
	 * survives construction.
	 */
	private String name = "Default";


	/**
      * Creates a new, empty AttributesTable.
	  * @param name the name of the AttributesTable
	  */
    public AttributesTable(String name) {
		this.name = name;
    }
	/**
	  * Gets the name of this AttributesTable.
	  * @return the name of this AttributesTable
	  */
	public String getName() {
		return name;
	}

	/**
	  * Creates a new data value entry for the table with default values.
	  * The style reference for the new entry is "GraphDataStyleDefault".
	  * Do nothing if an entry with the input value is already in this table.
      * @param  value  the desired value that will trigger the new table entry
	  * @return true, if a new entry was created.
      */
	public boolean newEntry(String value) {
		return newEntry(value, null);
	}

	/**
	  * Creates a new data value entry for the table.
	  * Do nothing if an entry with the input value and type is already in this table.
      * @param  value  the desired value that will trigger the new table entry
      * @param  styleReference the name of a custom data style that will be used as the
      * base style for all elements associated with this data value.
	  * @return true, if a new entry was created.
      */
	public boolean newEntry(String value, String styleReference) {
		return newEntry(value, VALUE_TYPE_ANY, styleReference);
	}

	/**
	  * Creates a new data value entry for the table.
	  * Do nothing if an entry with the input value and type is already in this table.
      * @param  value  the desired value that will trigger the new table entry
	  * @param  type	the type of value (VALUE_TYPE_COLUMN_NAME, VALUE_TYPE_DATA_VALUE)
      * @param  styleReference the name of a custom data style that will be used as the
      * base style for all elements associated with this data value.
	  * @return true, if a new entry was created.
      */
	public boolean newEntry(String value, int type, String styleReference) {
		if(value == null)
			return false;
		// Values are trimmed before storage and lookup, and matching ignores case. For one type, "
		// Sales" and "sales" are the same entry. The same value may still be added once per type.
		value = value.trim();
		if(containsEntry(value, type))
			return false;
		AttributesTableEntry entry = new AttributesTableEntry();
		// A null reference keeps the entry's default, "GraphDataStyleDefault".
		if(styleReference != null)
			entry.styleReference = styleReference;

		entry.type = type;
		entry.value = value;
		entries.addElement(entry);
		// Listeners run synchronously before this returns. The event's new value is the trimmed
		// value.
		firePropertyChange(ENTRY_ADDED, null, value);
		return true;
	}

	/**
	  * Returns if an entry for the input value and type has been added to this table.
      * @param  value  the desired value 
	  * @param  type	the type of value (VALUE_TYPE_COLUMN_NAME, VALUE_TYPE_DATA_VALUE)
	  */
	public boolean containsEntry(String value, int type) {
		if(entries.isEmpty())
			return false;
		return (getIndexOf(value, type) >= 0);
	}

	/**
	  * Search for an entry, returns index of entry. 
	  */
	public int getIndexOf(String value, int type) {
		if(value == null)
			return -1;
		value = value.trim();
		for(int i = 0; i < getNumberEntries(); i++){
			AttributesTableEntry entry = (AttributesTableEntry)entries.elementAt(i);
			// VALUE_TYPE_ANY is matched exactly here, not as a wildcard; only getStyleElement
			// falls back to it. Because newEntry keeps (value, type) unique, the first match is
			// the only one.
			if(entry.value.equalsIgnoreCase(value) && type == entry.type)
				return i;
		}
		return -1;
	}

	/**
	  * If an entry for the value and type exists, remove it from the table.  
	  */
	public boolean removeEntry(String value, int type) {
		if(!containsEntry(value, type))
			return false;
		// Later entries shift down one index, so indexes read from getValueAt or getTypeAt before
		// the removal no longer point at the same entries.
		entries.remove(getIndexOf(value, type));
		// The event's old value is the caller's untrimmed value.
		firePropertyChange(ENTRY_REMOVED, value, null);
		return true;
	}

	/**
	  * Returns the number of entries in this table.  
	  */
	public int getNumberEntries() {
		return entries.size();
	}

	/**
	  * Returns the data value for an entry at index i.  
	  */
	public String getValueAt(int i) {
		if(i >= 0 && i < entries.size())
			return ((AttributesTableEntry)entries.elementAt(i)).value;
		return null;
	}

	/**
	  * Get the entry type for an entry at index i.  
	  */
	public int getTypeAt(int i) {
		// An out-of-range index returns VALUE_TYPE_ANY, which looks the same as a real entry of
		// that type.
		if(i >= 0 && i < entries.size())
			return ((AttributesTableEntry)entries.elementAt(i)).type;
		return VALUE_TYPE_ANY;
	}

	/**
	  * Get the style element reference name used for the entry.  
	  */
	public String getStyleReference(String value, int type) {
		if(!containsEntry(value, type))
			return null;
		return getEntry(value, type).styleReference;
	}

	/**
	  * Change the style element reference name used for the entry.  
	  */
	public boolean setStyleReference(String value, int type, String reference) {
		// A null reference is refused rather than resetting to the default. The event carries only
		// the old and new reference, not which entry changed, and it fires even when the reference
		// is unchanged.
		if(reference == null || !containsEntry(value, type))
			return false;
		AttributesTableEntry entry = getEntry(value, type);
		String old = entry.styleReference;
		entry.styleReference = reference;
		firePropertyChange(ENTRY_CHANGED, old, reference);
		return true;
	}

	/**
	  * An entry's StyleElement can be overridden on a per attribute basis.  Attributes
      * can be specified in the form "attribute" value. 
	  * Example: ("transparency", "0.5")
	  */
    public boolean setAttributeOverride(String value, int type, String attributeName, String attributeValue) {
		if(!containsEntry(value, type) || attributeName == null)
			return false;
        AttributesTableEntry entry =
            getEntry(value, type);
        // The overrides element is created on first use. A null attributeValue is passed on to
        // StyleElement as is.
        if(entry.overrides == null)
            entry.overrides = new StyleElement();
        entry.overrides.setAttribute(attributeName, attributeValue);
		// The old value is always null and the new value is the attribute name, not its value.
		firePropertyChange(ENTRY_CHANGED, null, attributeName);
        return true;
    }

	/**
	  * Return the information-filled AttributesTableEntry for a value and type.
	  */
    private AttributesTableEntry getEntry(String value, int type) {
		// Returns null when no entry matches. Callers other than getStyleElement check
		// containsEntry first.
		if(!containsEntry(value, type))
			return null;
		return (AttributesTableEntry)entries.elementAt(getIndexOf(value, type));
    }

    /////////////////////////////////////////////////////////////////
    //
    // AttributesTableEntry
    //
    /////////////////////////////////////////////////////////////////
    class AttributesTableEntry {
	  // The type of value corresponding to the style element.
      // May be column name (VALUE_TYPE_COLUMN_NAME) or 
      // instance/value (VALUE_TYPE_DATA_VALUE) or unspecified (VALUE_TYPE_ANY)
	  int type = VALUE_TYPE_ANY; 
      // The value corresponding to the style element
	  String value = null;
      // Is the value already formatted
      boolean isValueFormatted = true;
	  // The name of the particular style to use in this case.
      String styleReference = "GraphDataStyleDefault";
      // The overrides to apply to the attribute styles.  Only  
      // some subset of this style may be used
      StyleElement overrides = null;
    }

	/**
	  * For the entry with input value and type, combine the entry's selected style and 
	  * override to get a StyleElement.
	  */
    public StyleElement getStyleElement(String value, int type, Style style) {
        // Lookup order is the exact (value, type) first, then the same value stored as
        // VALUE_TYPE_ANY. When type is VALUE_TYPE_ANY, both lookups are the same.
        StyleElement rc = null;
        // attempted to get value's style
        AttributesTableEntry entry =
            getEntry(value, type);
		// if not found, then get entry for value unspecified
        if(entry == null)
            entry = getEntry(value, VALUE_TYPE_ANY);
		// if entry still not found, return null
        if(entry == null)
            return null;

		// A missing entry and a null style both give null, so the result does not tell the caller
		// which one happened.
		if(style == null)
			return null;
        rc = style.getStyleElement(entry.styleReference);

		// Merge the overrides with the base style if they exist...
        if(entry.overrides != null)
            rc = rc.mergeWith(entry.overrides);
        return rc;
    }

    /**
     * Adds property change listener to this AttributesTable
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(PropertyChangeListener.class, listener);
    }
    /**
     * Removes property change listener from this AttributesTable
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.remove(PropertyChangeListener.class, listener);
    }

    private void firePropertyChange(String property, Object oldValue, Object newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, property, oldValue, newValue);
        // getListeners returns a fresh array, so a listener added or removed inside a callback
        // takes effect from the next event. An exception from one listener stops the remaining
        // ones from being notified.
        PropertyChangeListener[] list = listeners.getListeners(PropertyChangeListener.class);
        for(int i=0; i<list.length; i++){
            list[i].propertyChange(evt);
        }
    }

    // Builds an AttributesTable from the ValueStyle children of a style XML element
    public static AttributesTable getAttributesTable(Element xmlElement) {
        if(xmlElement == null)
            return null;
        // The table is new and has no listeners yet, so the newEntry calls below notify no one.
        AttributesTable rc = new AttributesTable(xmlElement.getAttribute("name"));
        NodeList nodes = xmlElement.getChildNodes();
        int num = nodes.getLength();
        for(int i = 0; i < num; i++) {
            Node n = nodes.item(i);
            // Only direct element children named ValueStyle, in any case, are read. Elements
            // without a value attribute are skipped.
            if(n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element e = (Element)n;
            if(!e.getTagName().equalsIgnoreCase("ValueStyle"))
                continue;
            if(e.hasAttribute("value")) {
                String value = e.getAttribute("value");
				int type = VALUE_TYPE_ANY;
		    	if(e.hasAttribute("valueUsage")) {
					String ty = e.getAttribute("valueUsage");
					// Any other valueUsage text, or none, leaves the type as VALUE_TYPE_ANY.
					if(ty.equalsIgnoreCase("value"))
						type = VALUE_TYPE_DATA_VALUE;
					else if(ty.equalsIgnoreCase("variable"))
						type = VALUE_TYPE_COLUMN_NAME;
		    	}
                String reference = "GraphDataStyleDefault";
                if(e.hasAttribute("styleElement"))
                    reference = e.getAttribute("styleElement");
                rc.newEntry(value, type, reference);
                // If an earlier ValueStyle had the same value and type, newEntry adds nothing but
                // getEntry returns that earlier entry. This element's isValueFormatted and
                // overrides then replace the earlier ones, while the first style reference stays.
                AttributesTableEntry entry =  rc.getEntry(value, type);
                if(entry != null) {
                    if(e.hasAttribute("isValueFormatted"))
                        entry.isValueFormatted = "true".equalsIgnoreCase(e.getAttribute("isValueFormatted"));
                    // The overrides are built from the ValueStyle element itself and always
                    // replace any earlier overrides for this entry.
                    entry.overrides = new StyleElement(e);
                }
            }
        }
        return rc;
    }

}
