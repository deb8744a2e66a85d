/*
 * Reads one entity element: children named relations in any case expand into Relation entries, and
 * every other child becomes a Property keyed by its element name.
 */
package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.util.ArrayList;
import java.util.HashMap;

class Entity
{
	String Name;
	String Finder;
	
	Entity(XElement xe)
	{
		Name = xe.Name;
		
		if (xe.attribute("finder") != null)
			Finder = xe.attribute("finder").Value;
		
		for (XElement child : xe.elements())
		{
			if (child.Name.equalsIgnoreCase("relations"))
			{
				for (XElement rel : child.elements())
				{
					Relations.add(new Relation(rel));
				}
			}
			else
			{
				// A repeated child name overwrites the earlier Property.
				Properties.put(child.Name, new Property(child));
			}
		}
	}
	
	HashMap<String, Property> Properties = new HashMap<String, Property>();
	ArrayList<Relation> Relations = new ArrayList<Relation>();
}
