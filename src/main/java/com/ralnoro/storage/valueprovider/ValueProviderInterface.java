package com.ralnoro.storage.valueprovider;

import java.util.List;
import java.util.Locale;

/**
 * Gives the values that a picker offers (ValueItem: value and label).
 */
public interface ValueProviderInterface {
	/**
	 * @param criteria the search the values meet, or null for all values
	 * @return the values, at most maxCount of them (all for a negative count)
	 */
	List getValues(SearchCriteria criteria, int maxCount, Locale locale) throws ValueProviderException;

	/** @return all the values (a List of ValueItem). */
	default Object getValues(Locale locale) throws ValueProviderException {
		return getValues(null, -1, locale);
	}

	/** @return whether the values are shown beside their labels. */
	boolean isValueDisplayed();
}
