package com.ralnoro.storage.valueprovider;

import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A value provider of a fixed list of values.
 */
public class StaticValueProvider implements ValueProviderInterface {
	private List<ValueItem> values = new ArrayList<>();
	private boolean valueDisplayed;

	public StaticValueProvider(List<ValueItem> values) {
		this.values = values;
	}

	/** A provider without values yet. */
	public StaticValueProvider() {
	}

	/** Sets the values (ValueItem), their labels for the locale. */
	public void setValues(List values, Locale locale) {
		this.values = new ArrayList<>(values);
	}

	public List getValues(SearchCriteria criteria, int maxCount, Locale locale) {
		List<ValueItem> found = new ArrayList<>();
		for (ValueItem item : values) {
			if (maxCount >= 0 && found.size() >= maxCount)
				break;
			if (criteria == null || criteria.matches(item.getLabel(locale)))
				found.add(item);
		}
		return found;
	}

	public boolean isValueDisplayed() {
		return valueDisplayed;
	}

	public void setValueDisplayed(boolean valueDisplayed) {
		this.valueDisplayed = valueDisplayed;
	}
}
