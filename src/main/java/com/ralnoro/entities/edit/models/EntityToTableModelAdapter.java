package com.ralnoro.entities.edit.models;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * An entity's attributes as a table: a row per visible attribute of the group, its label in
 * column 0 and its value in column 1. Without subgroups shown, the rows are those of the group
 * and all its subgroups (expert groups only when they are displayed); with subgroups shown (one
 * group at a time), those of the group alone. An edited value goes to the attribute's editor,
 * which stores it in the entity if it accepts it.
 */
public class EntityToTableModelAdapter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final RemoteEntityInterface entity;
	private final AttributeGroup group;
	private final boolean displaySubgroups;
	private boolean displayExpertGroups;
	private final String[] columnNames = {"Property", "Value"};
	private List<AttributeDescriptorInterface> rows = new ArrayList<>();
	private Map editorMappings = new HashMap();
	private String context;
	private String noDefaultValueSetString;
	private Locale locale = Locale.getDefault();

	public EntityToTableModelAdapter(RemoteEntityInterface entity, AttributeGroup group, boolean displaySubgroups,
			boolean displayExpertGroups) {
		this.entity = entity;
		this.group = group;
		this.displaySubgroups = displaySubgroups;
		this.displayExpertGroups = displayExpertGroups;
		collectRows();
	}

	private void collectRows() {
		List<AttributeDescriptorInterface> list = new ArrayList<>();
		if (group != null)
			collect(group, list, !displaySubgroups);
		rows = list;
	}

	private void collect(AttributeGroupInterface g, List<AttributeDescriptorInterface> list, boolean recursive) {
		for (AttributeDescriptorInterface descriptor : g.getAttributeDescriptors()) {
			if (descriptor.isVisible())
				list.add(descriptor);
		}
		if (recursive) {
			for (AttributeGroupInterface subgroup : g.getSubgroups()) {
				if (displayExpertGroups || !subgroup.isExpert())
					collect(subgroup, list, true);
			}
		}
	}

	/** @return the names of the attributes of the rows, in row order. */
	public List getAttributeNames() {
		ArrayList names = new ArrayList();
		for (AttributeDescriptorInterface descriptor : rows)
			names.add(descriptor.getName());
		return names;
	}

	/** Reads the rows again (after the expert groups were shown or hidden). */
	public void refresh() {
		collectRows();
		fireTableDataChanged();
	}

	public void setDisplayExpertGroups(boolean displayExpertGroups) {
		this.displayExpertGroups = displayExpertGroups;
	}

	/** Sets the editors by attribute descriptor. */
	public void setEditorMappings(Map editorMappings) {
		this.editorMappings = editorMappings;
	}

	/** Sets the context of the editors ("Servlet"). */
	public void setContext(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	/** Sets the text shown for an attribute without a value. */
	public void setNoDefaultValueSetString(String noDefaultValueSetString) {
		this.noDefaultValueSetString = noDefaultValueSetString;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setColumnName(String name, int column) {
		columnNames[column] = name;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int row, int column) {
		AttributeDescriptorInterface descriptor = rows.get(row);
		if (column == 0)
			return descriptor.getLabel(locale);
		try {
			Object value = entity.getAttribute(descriptor.getName());
			return value == null ? noDefaultValueSetString : value;
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1 && rows.get(row).isModifiable();
	}

	/** Hands the value to the attribute's editor, or stores it when the attribute has none. */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (!isCellEditable(row, column))
			return;
		AttributeDescriptorInterface descriptor = rows.get(row);
		AttributeValueEditorInterface editor = (AttributeValueEditorInterface) editorMappings.get(descriptor);
		boolean stored;
		if (editor != null) {
			stored = editor.commitValue(value);
		} else {
			try {
				entity.setAttribute(descriptor.getName(), value);
				stored = true;
			} catch (RemoteException | AttributeSetException e) {
				stored = false;
			}
		}
		if (stored)
			fireTableCellUpdated(row, column);
	}
}
