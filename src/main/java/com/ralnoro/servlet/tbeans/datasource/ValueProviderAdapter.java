package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The columns of one or several data sources, from their value providers, limited to the
 * allowed column types.
 */
public class ValueProviderAdapter implements ValueProviderInterface {
	protected List valueProviders;
	/** The values last read. */
	protected Object values;
	private final long allowedDataSources;
	private final long allowedColumnTypes;
	private final List dataSources;

	/**
	 * @param allowedColumnTypes a mask of DataSourceColumnInterface types; -1 allows all
	 */
	public ValueProviderAdapter(long allowedDataSources, long allowedColumnTypes, List dataSources) {
		this.allowedDataSources = allowedDataSources;
		this.allowedColumnTypes = allowedColumnTypes;
		this.dataSources = dataSources;
	}

	public void setValueProviders(List valueProviders) {
		this.valueProviders = valueProviders;
	}

	/** Sets one provider; null sets none. */
	public void setValueProvider(ValueProviderInterface valueProvider) {
		valueProviders = new ArrayList();
		if (valueProvider != null)
			valueProviders.add(valueProvider);
	}

	public List getDataSources() {
		return dataSources;
	}

	public long getAllowedDataSources() {
		return allowedDataSources;
	}

	/** @return the value items of columns of an allowed type. */
	protected Collection filterColumns(Collection values) {
		List allowed = new ArrayList();
		for (Object value : values) {
			if (value instanceof ValueItem && ((ValueItem) value).getValue() instanceof DataSourceColumnInterface) {
				long type = ((DataSourceColumnInterface) ((ValueItem) value).getValue()).getColumnType();
				if (allowedColumnTypes == -1 || (allowedColumnTypes & type) == type)
					allowed.add(value);
			}
		}
		return allowed;
	}

	/** @return the allowed columns of all the providers, in order. */
	@Override
	public Object getValues(Locale locale) throws ValueProviderException {
		List all = new ArrayList();
		if (valueProviders != null) {
			for (Object provider : valueProviders) {
				if (provider != null)
					all.addAll(filterColumns((Collection) ((ValueProviderInterface) provider).getValues(locale)));
			}
		}
		values = all;
		return all;
	}

	public List getValues(SearchCriteria criteria, int maxCount, Locale locale) throws ValueProviderException {
		List found = new ArrayList();
		for (Object value : (Collection) getValues(locale)) {
			if ((maxCount < 0 || found.size() < maxCount) && (criteria == null || criteria.matches(((ValueItem) value).getLabel(locale))))
				found.add(value);
		}
		return found;
	}

	public boolean isValueDisplayed() {
		return false;
	}
}
