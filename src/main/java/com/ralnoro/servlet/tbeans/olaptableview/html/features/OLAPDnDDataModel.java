package com.ralnoro.servlet.tbeans.olaptableview.html.features;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Role;

import java.util.List;

/**
 * The model that a drag and drop on an OLAP table changes: the items (dimensions and measures)
 * on each axis. Items are found by header or id through matchers, each made by the subclass
 * unless one is set.
 */
public abstract class OLAPDnDDataModel {
	private ItemMatcher dimensionMatcher;
	private ItemMatcher measureMatcher;
	private ItemMatcher itemByIdMatcher;

	public abstract void addItems(List items, Role role) throws MetadataException;

	public abstract List getAvailableItems();

	public abstract List getItems(Role role);

	public abstract List getSelectedItems();

	protected abstract boolean isMeasure(Object item);

	/** Runs the query again with the items as they are now. */
	public abstract void refreshModel() throws Exception;

	public abstract void removeItem(Object item) throws MetadataException;

	public abstract void removeItems(List items) throws MetadataException;

	protected abstract ItemMatcher getDefaultDimensionMatcher();

	protected abstract ItemMatcher getDefaultMeasureMatcher();

	protected abstract ItemMatcher getDefaultItemByIdMatcher();

	public ItemMatcher getDimensionMatcher() {
		if (dimensionMatcher == null)
			dimensionMatcher = getDefaultDimensionMatcher();
		return dimensionMatcher;
	}

	public void setDimensionMatcher(ItemMatcher dimensionMatcher) {
		this.dimensionMatcher = dimensionMatcher;
	}

	public ItemMatcher getMeasureMatcher() {
		if (measureMatcher == null)
			measureMatcher = getDefaultMeasureMatcher();
		return measureMatcher;
	}

	public void setMeasureMatcher(ItemMatcher measureMatcher) {
		this.measureMatcher = measureMatcher;
	}

	public ItemMatcher getItemByIdMatcher() {
		if (itemByIdMatcher == null)
			itemByIdMatcher = getDefaultItemByIdMatcher();
		return itemByIdMatcher;
	}

	public void setItemByIdMatcher(ItemMatcher itemByIdMatcher) {
		this.itemByIdMatcher = itemByIdMatcher;
	}

	private static int find(ItemMatcher matcher, String key, List items) {
		for (int i = 0; i < items.size(); i++) {
			if (matcher.matches(items.get(i), key))
				return i;
		}
		return -1;
	}

	/** @return the index of the dimension with the header among the items, or -1. */
	public int findDimensionIndex(String header, List items) {
		return find(getDimensionMatcher(), header, items);
	}

	/** @return the index of the measure with the name among the items, or -1. */
	public int findMeasureIndex(String name, List items) {
		return find(getMeasureMatcher(), name, items);
	}

	/** @return the item with the id among the items, or null. */
	public Object findItemById(String id, List items) {
		int index = find(getItemByIdMatcher(), id, items);
		return index < 0 ? null : items.get(index);
	}
}
