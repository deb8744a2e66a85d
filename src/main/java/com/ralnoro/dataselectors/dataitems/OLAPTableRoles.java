package com.ralnoro.dataselectors.dataitems;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.util.RoleInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles of an OLAP table (its columns and rows) and the data items of the query's business
 * model that can be placed in them.
 */
public class OLAPTableRoles {
	private final BusinessQuery query;
	private final List<RoleInterface> roles = new ArrayList<>();

	/** A role with a label, a description and the least and most number of items it takes. */
	private static class TableRole implements RoleInterface {
		private final String name;
		private final String label;
		private final String description;
		private final int minimum;
		private final int maximum;
		private final List<Object> items = new ArrayList<>();

		TableRole(String name, String label, String description, int minimum, int maximum) {
			this.name = name;
			this.label = label;
			this.description = description;
			this.minimum = minimum;
			this.maximum = maximum;
		}

		public String getRoleName() {
			return name;
		}

		public List getRoleItems() {
			return new ArrayList<>(items);
		}

		public void addRoleItems(List newItems) {
			for (Object item : newItems) {
				if (!items.contains(item))
					items.add(item);
			}
		}

		public void removeRoleItem(Object item) {
			items.remove(item);
		}

		@Override
		public String toString() {
			return label + " (" + description + ", " + minimum + " to " + (maximum == 0 ? "any" : maximum) + ")";
		}
	}

	public OLAPTableRoles(BusinessQuery query) {
		this.query = query;
	}

	/** @param maximum the most items the role takes; 0 for any number */
	public void addRole(String name, String label, String description, int minimum, int maximum) {
		roles.add(new TableRole(name, label, description, minimum, maximum));
	}

	public RoleInterface[] getRoles() {
		return roles.toArray(new RoleInterface[0]);
	}

	/** @return every data item of the business model, whatever role it has. */
	public List getRoleItems() {
		return new ArrayList<>(query.getBusinessModel().getDataItems());
	}
}
