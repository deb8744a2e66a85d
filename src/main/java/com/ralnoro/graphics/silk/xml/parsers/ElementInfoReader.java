/*
 * Reads an element's attribute descriptions from a properties resource, following the "Extends"
 * key up a chain of parent resources so that inherited attributes come before the element's own.
 * The merged list is built on the first query and cached in attributeList and attributeNames, and
 * each query method calls loadAttributeList before it reads them. getXmlTarget returns the object
 * given to setInstance or, failing that, one created by reflection from the "ClassName" property.
 */
package com.ralnoro.graphics.silk.xml.parsers;

import com.ralnoro.graphics.silk.interfaces.ElementInfoInterface;
import com.ralnoro.graphics.silk.util.ResourceLoader;
import com.ralnoro.graphics.util.GraphUtilities;
import com.ralnoro.graphics.xml.GraphParserUtils;

import java.util.Properties;

public class ElementInfoReader implements ElementInfoInterface {

	/**
	 * One attribute entry: xmlName is what lookups compare against, ignoring case, name is the key
	 * handed to GraphUtilities.getReflectedFieldValue, and validValues is returned unchanged.
	 */
	class Attribute {
		String name;
		String xmlName;
		String validValues;
	}
	
	/**
	 * Null until loadAttributeList succeeds; attributeNames holds the xmlName of each entry at the
	 * same index.
	 */
	Attribute[] attributeList = null;
	String[] attributeNames = null;
	
	protected Properties props = null;
	private Object instance = null;

	public ElementInfoReader (String propertiesFile) {
		super();
		// If this yields null, loadAttributeList returns false and every attribute query returns
		// null or -1.
		props = ResourceLoader.loadProperties(propertiesFile);
	}
	
	public void setInstance(Object instance) {
		this.instance = instance;
	}
	
	private boolean loadAttributeList() {
		// The list is loaded once per instance; later calls reuse the cached arrays.
		if (attributeList != null) return true;
		if (props == null) return false;
		
		attributeList = loadAttrs(props);
		if (attributeList == null) return false;
		
		attributeNames = new String[attributeList.length];
		for (int i=0;i<attributeList.length;i++) {
			attributeNames[i] = attributeList[i].xmlName;
		}
		return true;
	}
	
	/**
	 * Builds the list depth-first, with the parent's attributes first. Example: a parent with 2
	 * attributes and a child with Number_Attributes=3 gives 5 entries, the parent's at 0-1 and the
	 * child's at 2-4.
	 */
	private Attribute[] loadAttrs(Properties p) {
		String parent = p.getProperty("Extends");
		Attribute[] rc = new Attribute[0];
		// look up and get the parent elements
		if (parent != null) {
			// load the parent element
			Properties p1 = ResourceLoader.loadProperties(parent);
			if (p1!=null) {
				// recursive call to load parent attributes
				rc = loadAttrs(p1);
			}
		}
		
		// now get the current element attrs
		int numAttrs = GraphParserUtils.getIntValue(p.getProperty("Number_Attributes"));
		// A zero or negative count contributes nothing, so only the inherited attributes are
		// returned.
		if (numAttrs <= 0) return rc;
		
		Attribute[] currentAttrs = new Attribute[numAttrs];
		for (int i=0;i<currentAttrs.length;i++) {
			currentAttrs[i] = new Attribute();
			// Keys run from Attribute_0 to Attribute_{n-1}, and a missing key leaves that field
			// null.
			currentAttrs[i].name = p.getProperty("Attribute_"+i);
			currentAttrs[i].xmlName = p.getProperty("Attribute_"+i+".XML_Name");
			currentAttrs[i].validValues = p.getProperty("Attribute_"+i+".Valid_Values");
		}
		
		// now merge the parent and current attribute list together
		Attribute[] temp = rc;
		rc = new Attribute[rc.length+currentAttrs.length];
		for (int i=0;i<temp.length;i++)
			rc[i] = temp[i];
		for (int i=0;i<currentAttrs.length;i++)
			rc[temp.length+i] = currentAttrs[i];
		
		return rc;
	}
	
	private boolean loadInstance() {
		// Creates an object only when none was set and properties exist; any reflection failure
		// returns false and leaves instance null.
		if (instance == null && props != null) {
			String className = props.getProperty("ClassName");
			if (className == null) return false;
			try {
				Class c = Class.forName(className);
				Object o = c.newInstance();
				instance = o;
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String[] getAttributeNames() {
		if (!loadAttributeList())return null;
		return attributeNames;
	}

	@Override
	public int getPropertyIndex(String attribute) {
		if (!loadAttributeList()) return -1;
		String attrString = null;
		// The loop stops at the first match, so on duplicate XML names the parent's entry wins
		// over the child's.
		for (int i=0;i<attributeList.length && attrString == null;i++) {
			if (attribute.equalsIgnoreCase(attributeList[i].xmlName)) {
				attrString = attributeList[i].name;
			}
		}
		if (attrString == null)
			return -1;
		
		// The matching attribute's name is resolved by reflection, and only a Number result yields
		// an index; anything else gives -1.
		Object obj = GraphUtilities.getReflectedFieldValue(attrString);
		
		if (obj == null) return -1;
		if (obj instanceof Number)
			return ((Number)obj).intValue();
		else
			return -1;
	}

	@Override
	public Object getValidValues(String attribute) {
		if (!loadAttributeList()) return null;
		for (int i=0;i<attributeList.length;i++) {
			if (attribute.equalsIgnoreCase(attributeList[i].xmlName)) {
				return attributeList[i].validValues;
			}
		}
		return null;
	}

	@Override
	public Object getXmlTarget() {
		// The result of loadInstance is ignored, so this returns null when no object could be
		// created.
		loadInstance();
		return instance;
	}
}
