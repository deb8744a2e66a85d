/*
 * Backs the OLAP drag and drop model with the business query held by a data set adapter. Adding
 * and removing axis items edits the query's result items by role, and refreshModel hands the
 * edited query back to the adapter and runs it. Available items are the business model's data
 * items; selected items are the column items followed by the row items. The three matchers map
 * headers and ids from the page to data items, and the base class creates and keeps each one on
 * first use.
 */
package com.ralnoro.servlet.tbeans.olaptableview.html.features;

import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drag and drop model of an OLAP table over a business query: the axes are the query's
 * result items by role.
 */
public class BQOLAPDnDDataModel extends OLAPDnDDataModel {
	/**
	 * The query is read through the adapter on every call, so a query replaced inside the adapter
	 * is seen by later calls.
	 */
	private final BusinessQueryToOLAPDataSetAdapter dataset;

	/** Matches the category data item named by a header; "Measures" matches any measure. */
	public static class BQDimensionMatcher extends ItemMatcher {
		private final BusinessModel model;

		public BQDimensionMatcher(BusinessModel model) {
			this.model = model;
		}

		@Override
		public boolean matches(Object item, String header) {
			// A reference is resolved to its base item before the membership test, so a query's
			// reference to a model item still counts as part of the model.
			if (!(item instanceof DataItem) || !model.getDataItems().contains(base((DataItem) item)))
				return false;
			DataItem dataItem = (DataItem) item;
			// Example: header "Measures" matches any measure item whatever its name, while header
			// "Region" matches only a non-measure item named Region.
			if ("Measures".equals(header))
				return dataItem.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
			return dataItem.getStructure() != StructureOfDataItem.STRUCTURE_MEASURE && dataItem.getName().equals(header);
		}
	}

	/** Matches the measure data item with the name. */
	public static class BQMeasureMatcher extends ItemMatcher {
		@Override
		public boolean matches(Object item, String name) {
			return item instanceof DataItem && ((DataItem) item).getStructure() == StructureOfDataItem.STRUCTURE_MEASURE
					&& ((DataItem) item).getName().equals(name);
		}
	}

	/** Matches the data item with the id (a leading "_" of the page's ids ignored). */
	public static class BQItemMatcher extends ItemMatcher {
		@Override
		public boolean matches(Object item, String id) {
			if (!(item instanceof DataItem) || id == null)
				return false;
			try {
				// Ids "_abc" and "abc" both match an item whose ID is abc; an item whose getID
				// throws InvalidIDException counts as no match.
				return ((DataItem) item).getID().equals(id.startsWith("_") ? id.substring(1) : id);
			} catch (InvalidIDException e) {
				return false;
			}
		}
	}

	private static DataItem base(DataItem item) {
		return item instanceof com.ralnoro.iquery.metadata.business.DataItemReference
				? ((com.ralnoro.iquery.metadata.business.DataItemReference) item).getBaseDataItem() : item;
	}

	public BQOLAPDnDDataModel(BusinessQueryToOLAPDataSetAdapter dataset) {
		this.dataset = dataset;
	}

	private BusinessQuery query() {
		return dataset.getBusinessQuery();
	}

	public OLAPDataSetInterface getDataSet() {
		return dataset;
	}

	@Override
	public void addItems(List items, Role role) throws MetadataException {
		query().addResultItems(items, role);
	}

	@Override
	public List getAvailableItems() {
		// Copied into a new list, so a caller can change the result without touching the business
		// model's own collection.
		return new ArrayList<>(query().getBusinessModel().getDataItems());
	}

	@Override
	public List getItems(Role role) {
		return query().getResultItems(role);
	}

	@Override
	public List getSelectedItems() {
		// Copies the column items first, so the following addAll does not add the row items to the
		// list returned for the column role.
		List items = new ArrayList(getItems(Role.COLUMN));
		items.addAll(getItems(Role.ROW));
		return items;
	}

	@Override
	protected boolean isMeasure(Object item) {
		// Casts without a check, so an item that is not a DataItem throws ClassCastException.
		return ((DataItem) item).getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
	}

	@Override
	public void refreshModel() throws Exception {
		// The query is handed to the adapter before it runs, so the execution uses the items as
		// they were last edited.
		dataset.refreshBusinessQuery(query());
		dataset.executeQuery();
	}

	@Override
	public void removeItem(Object item) throws MetadataException {
		// Wraps the single item in a list so that both remove methods use the same query call.
		query().removeResultItems(Collections.singletonList(item));
	}

	@Override
	public void removeItems(List items) throws MetadataException {
		query().removeResultItems(items);
	}

	@Override
	protected ItemMatcher getDefaultDimensionMatcher() {
		// Built from the query's business model at first use and then kept by the base class, so a
		// later change of model is not picked up unless a matcher is set.
		return new BQDimensionMatcher(query().getBusinessModel());
	}

	@Override
	protected ItemMatcher getDefaultMeasureMatcher() {
		return new BQMeasureMatcher();
	}

	@Override
	protected ItemMatcher getDefaultItemByIdMatcher() {
		return new BQItemMatcher();
	}
}
