package com.ralnoro.prompts.valueprovider.dynamic.workspace;

import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.swing.visuals.DataSourceUtil;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The columns of a table, named by its location in the metadata folders: a value item per
 * column (the column, labelled by its label).
 */
public class ColumnNamesValueProvider implements ValueProviderInterface {
	private String sbipUrl;
	private DataProviderInterface dataProvider;

	public ColumnNamesValueProvider(String sbipUrl) {
		this.sbipUrl = sbipUrl;
	}

	/** Sets the location of the table. */
	public void setSbipUrl(String sbipUrl) {
		this.sbipUrl = sbipUrl;
	}

	public void setDataProvider(DataProviderInterface dataProvider) {
		this.dataProvider = dataProvider;
	}

	/** @return the value items of the columns of the data source at the location. */
	public static List<ValueItem> columnItems(DataProviderInterface dataProvider, String location) throws ValueProviderException {
		if (dataProvider == null)
			throw new ValueProviderException("No data provider for " + location);
		try {
			List<ValueItem> items = new ArrayList<>();
			for (DataSourceColumnInterface column : DataSourceUtil.getColumns(dataProvider.getUserContext(), location))
				items.add(new ValueItem(column.getColumnLabel(), column));
			return items;
		} catch (Exception e) {
			throw new ValueProviderException(e.getMessage(), e);
		}
	}

	public List getValues(SearchCriteria criteria, int maxCount, Locale locale) throws ValueProviderException {
		List<ValueItem> found = new ArrayList<>();
		for (ValueItem item : columnItems(dataProvider, sbipUrl)) {
			if ((maxCount < 0 || found.size() < maxCount) && (criteria == null || criteria.matches(item.getLabel(locale))))
				found.add(item);
		}
		return found;
	}

	public boolean isValueDisplayed() {
		return false;
	}
}
