package com.ralnoro.prompts.valueprovider.dynamic.iq;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.valueprovider.dynamic.workspace.ColumnNamesValueProvider;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The data items of an information map, named by its location in the metadata folders: a value
 * item per data item.
 */
public class InfoMapItemsValueProvider implements ValueProviderInterface {
	private String infoMapUrl;
	private boolean olap;
	private DataProviderInterface dataProvider;

	public void setInfoMapUrl(String infoMapUrl) {
		this.infoMapUrl = infoMapUrl;
	}

	/** Sets whether the map is an OLAP information map (else relational). */
	public void setIsOLAP(boolean olap) {
		this.olap = olap;
	}

	public boolean isOLAP() {
		return olap;
	}

	public void setDataProvider(DataProviderInterface dataProvider) {
		this.dataProvider = dataProvider;
	}

	public List getValues(SearchCriteria criteria, int maxCount, Locale locale) throws ValueProviderException {
		List<ValueItem> found = new ArrayList<>();
		for (ValueItem item : ColumnNamesValueProvider.columnItems(dataProvider, infoMapUrl)) {
			if ((maxCount < 0 || found.size() < maxCount) && (criteria == null || criteria.matches(item.getLabel(locale))))
				found.add(item);
		}
		return found;
	}

	public boolean isValueDisplayed() {
		return false;
	}
}
