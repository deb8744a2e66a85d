package com.ralnoro.swing.models;

import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The values of a value provider as a table model: a row per value, in the columns set (LABEL,
 * the value item, by default; VALUE, its value). The values are read when the model is asked for.
 */
public class ValueProviderModelAdapter {
	/** The row that stands between groups of values (shown as a rule). */
	public static final Object SEPARATOR = new Object() {
		public String toString() {
			return "-SEPARATOR-";
		}
	};

	private final ValueProviderInterface valueProvider;
	private final int type;
	private final SearchCriteria criteria;
	private final int maxCount;
	private final Locale locale;
	private List<String> columns = new ArrayList<>(List.of("LABEL"));
	private final List<String> columnNames = new ArrayList<>(List.of("LABEL"));

	/**
	 * @param type     the kind of source the values are shown in
	 * @param criteria the search the values meet, or null for all
	 * @param maxCount the most values read
	 */
	public ValueProviderModelAdapter(ValueProviderInterface valueProvider, int type, SearchCriteria criteria, int maxCount,
			Locale locale) {
		this.valueProvider = valueProvider;
		this.type = type;
		this.criteria = criteria;
		this.maxCount = maxCount;
		this.locale = locale;
	}

	public int getType() {
		return type;
	}

	/** Sets the columns: "VALUE" and "LABEL" in the order shown; their names are the same until set. */
	public void setColumns(List columns) {
		this.columns = new ArrayList<>(columns);
		columnNames.clear();
		columnNames.addAll(this.columns);
	}

	public void setColumnName(String name, int column) {
		columnNames.set(column, name);
	}

	/** @return the values read from the provider as a table */
	public Object getModel() throws ValueProviderException {
		ValueItemsToTableModelAdapter model = new ValueItemsToTableModelAdapter(
				valueProvider == null ? new ArrayList() : new ArrayList(valueProvider.getValues(criteria, maxCount, locale)));
		model.setColumns(columns);
		for (int column = 0; column < columnNames.size(); column++)
			model.setColumnName(columnNames.get(column), column);
		return model;
	}
}
