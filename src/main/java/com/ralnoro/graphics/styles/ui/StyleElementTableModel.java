/*
 * Adapts one StyleElement to a two-column table in which each row is a supported attribute the
 * element has: its name in column 0 and its live value in column 1. setElement fills in missing
 * colours from related attributes, rebuilds the rows in supportedAttributes order and clears the
 * modified flag. setValueAt writes edits back to the element, sets the flag and notifies the
 * listeners.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.StyleElement;
import com.ralnoro.graphics.util.HTMLColors;

import java.awt.Color;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class StyleElementTableModel implements TableModel
{
	private StyleElement element = null;
	private EventListenerList listeners = null;
	private boolean changed = false;
	private Vector attributes = new Vector();
	/**
	 * Fixed set and order of the rows; other attributes, such as fillColor, are never shown.
	 */
	private String[] supportedAttributes = {"color", "altColor", "markerSymbol",
		"markerSize", "lineStyle", "lineThickness", "transparency", "textColor",
		"displayOpts", "fontFamily", "fontSize", "fontStyle", "fontWeight",
		"fillGradientStartColor","fillGradientNeutralColor", "fillGradientEndColor"};
	
	public void setElement(StyleElement styleElement)
	{
		// Each new element clears the modified flag. For null the rows are cleared and the method
		// returns.
		changed = false;
		element = styleElement;
		if (element == null)
		{
			attributes.clear();
			return;
		}
		
		// These fallbacks change the given element and do not set the modified flag. With
		// fillColor red, markerColor green, lineColor blue and no color or altColor, color becomes
		// red and altColor green; lineColor is used only when markerColor is absent.
		if ((!styleElement.hasAttribute("color")) && 
				styleElement.hasAttribute("fillColor"))
			styleElement.setAttribute("color", styleElement.getAttribute("fillColor"));

		if((!styleElement.hasAttribute("altColor")) &&
				 (styleElement.hasAttribute("markerColor")))
			styleElement.setAttribute("altColor", styleElement.getAttribute("markerColor"));
		
		if((!styleElement.hasAttribute("altColor")) &&
		 (styleElement.hasAttribute("lineColor")))
			styleElement.setAttribute("altColor", styleElement.getAttribute("lineColor"));

			
		attributes.clear();
		for (int i = 0; i < supportedAttributes.length; i++)
			if (element.hasAttribute(supportedAttributes[i]))
				attributes.addElement(supportedAttributes[i]);
		
	}
	
	public void addTableModelListener(TableModelListener l)
	{
		if (l == null)
			return;
		
		if (listeners == null)
			listeners = new EventListenerList();
		
		listeners.add(TableModelListener.class, l);
	}

	public Class getColumnClass(int columnIndex)
	{
		if (columnIndex == 0)
			return String.class;
		else if (columnIndex == 1)
			return Object.class;
		else 
			return null;
	}

	public int getColumnCount() 
	{
		return 2;
	}

	public String getColumnName(int columnIndex) 
	{
		// These header texts are the keys the editor panel uses to find its columns.
		if (columnIndex == 0)
			return Messages.getString("EditorPanel.35.txt"); //$NON-NLS-1$
		else if (columnIndex == 1)
			return Messages.getString("EditorPanel.34.txt"); //$NON-NLS-1$
		else
			return ""; //$NON-NLS-1$
	}

	public int getRowCount()
	{
		return attributes.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		if (columnIndex == 0)
			return attributes.elementAt(rowIndex);
		else if (columnIndex == 1)
        return element.getAttribute(attributes.elementAt(rowIndex).toString());
		return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		if (element.isReadOnly())
			return false;
		
		// Only the value column of a writable element is editable.
		if (columnIndex == 1)
			return true;
		else
			return false;
	}

	public void removeTableModelListener(TableModelListener l) 
	{
		if (l == null || listeners == null)
			return;
		
		listeners.remove(TableModelListener.class, l);
	}

	public void setValueAt(Object newValue, int rowIndex, int columnIndex) 
	{
		String value = null;
		// Null, which the editor gives before any delegate is chosen, writes nothing and sends no
		// event.
		if ( newValue == null )
			return;
		// A Color is stored as its HTMLColors string, and anything else, such as an Integer
		// pattern, by toString.
		if ( newValue instanceof Color )
			value = HTMLColors.getColorString((Color)newValue);
		else
			value = newValue.toString();
		
		String attribute = getValueAt(rowIndex, 0).toString();
		element.setAttribute(attribute, value);
		changed = true;
		
		// Notify the table
		EventListener[] list = listeners.getListeners(TableModelListener.class);
		// Each listener gets its own whole-table event; the panel's listener turns it into a
		// MODIFIED property change.
		for (int i = 0; i < list.length; i++)
			((TableModelListener)list[i]).tableChanged(new TableModelEvent(this));
	}

	public boolean isModified()
	{
		return changed;
	}
	
}
