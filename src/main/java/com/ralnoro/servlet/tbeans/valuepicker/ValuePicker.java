package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Picks values of a value provider: its source (VALUEPICKER_SOURCE_COMPONENT) is a search of
 * the values with the results in a table (in mode 303, a list of all the values to pick one in)
 * and, when several values are picked, its target
 * (VALUEPICKER_TARGET_COMPONENT) the list of the values picked; laid out by the template
 * Value_Picker. The page's
 * search button sends the operator and text to search, which writes the search part again with
 * the values found.
 */
public class ValuePicker extends BaseCompositeTransformation {
	private static final long serialVersionUID = 1L;

	/** Key of the style map entry of the separator rows. */
	public static final String VALUEPICKER_SEPARATOR_STYLE = "VALUEPICKER_SEPARATOR_STYLE";
	/** Key of the style map entry of the picker's labels. */
	public static final String VALUEPICKER_LABEL_STYLE = "VALUEPICKER_LABEL_STYLE";
	/** Key of the template of a dialog page that holds one component. */
	public static final String DEFAULT_DIALOGTEMPLATE = "Dialog";
	public static final String VALUEPICKER_SOURCE_COMPONENT = "VALUEPICKER_SOURCE_COMPONENT";
	public static final String VALUEPICKER_TARGET_COMPONENT = "VALUEPICKER_TARGET_COMPONENT";
	/** Selection mode: one value, picked in a list of all the values (the source is a ValueListEditor). */
	public static final int SINGLE_LIST_SELECTION = 303;

	static {
		JavaScriptIncludeHandler.addAlias(ValuePicker.class, "VALUEPICKER");
	}

	private ValueProviderInterface valueProvider;
	private final int sourceType;
	private final int selectionMode;
	private DataTypeInterface dataType;
	private String callerId;
	private Form formObject;
	private TransformationInterface editorComponent;
	private final List<String> columnNames = new ArrayList<>(List.of("VALUE", "LABEL"));
	private final ValuePickerSearch search;
	private boolean addNullValueForSingleComboSelection;
	private Object dataSource;
	private int minimumValueCount;

	/** The values of a provider that meet a search. */
	private static class SearchedValueProvider implements ValueProviderInterface {
		private final ValueProviderInterface provider;
		private final SearchCriteria criteria;

		SearchedValueProvider(ValueProviderInterface provider, SearchCriteria criteria) {
			this.provider = provider;
			this.criteria = criteria;
		}

		public List getValues(SearchCriteria ignored, int maxCount, Locale locale) throws ValueProviderException {
			return provider.getValues(criteria, maxCount, locale);
		}

		public boolean isValueDisplayed() {
			return provider.isValueDisplayed();
		}
	}

	/**
	 * @param sourceType    the kind of source the values are picked from
	 * @param selectionMode 300 one value, 301 several, 302 several in order
	 */
	public ValuePicker(ValueProviderInterface valueProvider, int sourceType, int selectionMode, Locale locale) {
		this.valueProvider = valueProvider;
		this.sourceType = sourceType;
		this.selectionMode = selectionMode;
		setId(Util.getName("vp"));
		setTemplateKey("Value_Picker");
		getStyleMap().put(VALUEPICKER_LABEL_STYLE, new StyleInfo("selectorLabel"));
		getTemplateDictionary().put(VALUEPICKER_TARGET_COMPONENT, "");
		getTemplateDictionary().put("VALUEPICKER_EDITOR_COMPONENT", "");
		getTemplateDictionary().put("APPLY_BUTTON", "");
		search = new ValuePickerSearch(valueProvider, selectionMode, this, locale);
		if (selectionMode == SINGLE_LIST_SELECTION) {
			ValueListEditor list = new ValueListEditor(null, null);
			list.setId(getId() + "_source");
			setComponent(VALUEPICKER_SOURCE_COMPONENT, list);
		} else {
			setComponent(VALUEPICKER_SOURCE_COMPONENT, search);
		}
		if (selectionMode == 301 || selectionMode == 302) {
			TargetValueListEditor target = new TargetValueListEditor(this, dataType);
			target.setId(getId() + "_target");
			target.setModel(null);
			setComponent(VALUEPICKER_TARGET_COMPONENT, target);
		}
		setLocale(locale);
	}

	public ValueProviderInterface getValueProvider() {
		return valueProvider;
	}

	public void setValueProvider(ValueProviderInterface valueProvider) {
		this.valueProvider = valueProvider;
		search.updateComponents(valueProvider, getLocale());
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public DataTypeInterface getDataType() {
		return dataType;
	}

	public void setDataType(DataTypeInterface dataType) {
		this.dataType = dataType;
	}

	/** @return the id of the picker that opened this one, or null. */
	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public Form getFormObject() {
		return formObject;
	}

	public void setFormObject(Form formObject) {
		this.formObject = formObject;
	}

	/** @return the component that edits a value before it is added, or null. */
	public TransformationInterface getEditorComponent() {
		return editorComponent;
	}

	public void setEditorComponent(TransformationInterface editorComponent) {
		this.editorComponent = editorComponent;
		if (editorComponent != null)
			setComponent("VALUEPICKER_EDITOR_COMPONENT", editorComponent);
	}

	/** Sets the name of the column (0 value, 1 label) shown when values are displayed. */
	public void setColumnName(String name, int column) {
		columnNames.set(column, name);
	}

	/** Sets whether a list of one value offers an empty entry (no value). */
	public void setAddNullValueForSingleComboSelection(boolean addNullValueForSingleComboSelection) {
		this.addNullValueForSingleComboSelection = addNullValueForSingleComboSelection;
	}

	public boolean isAddNullValueForSingleComboSelection() {
		return addNullValueForSingleComboSelection;
	}

	/** Sets the data source that the values come from. */
	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	public Object getDataSource() {
		return dataSource;
	}

	public void setMinimumValueCount(int minimumValueCount) {
		this.minimumValueCount = minimumValueCount;
		if (getComponent(VALUEPICKER_TARGET_COMPONENT) instanceof TargetValueListEditor)
			((TargetValueListEditor) getComponent(VALUEPICKER_TARGET_COMPONENT)).setMinimumValueCount(minimumValueCount);
	}

	public int getMinimumValueCount() {
		return minimumValueCount;
	}

	/** Sets the most values the target list holds; -1 for no limit. */
	public void setMaximumValueCount(int maximumValueCount) {
		if (getComponent(VALUEPICKER_TARGET_COMPONENT) instanceof TargetValueListEditor)
			((TargetValueListEditor) getComponent(VALUEPICKER_TARGET_COMPONENT)).setMaximumValueCount(maximumValueCount);
	}

	public void setSelectedValue(Object selectedValue) {
		search.setSelectedValue(selectedValue);
	}

	/** Gives the adapter the value and label columns when values are shown, or the label alone. */
	public void setTableModelColumns(ValueProviderModelAdapter adapter, ValueProviderInterface provider, boolean tree, Locale locale) {
		if (provider != null && provider.isValueDisplayed() || tree) {
			adapter.setColumns(List.of("VALUE", "LABEL"));
			adapter.setColumnName(columnNames.get(0), 0);
			adapter.setColumnName(columnNames.get(1), 1);
		} else {
			adapter.setColumns(List.of("LABEL"));
			adapter.setColumnName(columnNames.get(1), 0);
		}
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		if (getComponent(VALUEPICKER_SOURCE_COMPONENT) instanceof ValueListEditor)
			fillList((ValueListEditor) getComponent(VALUEPICKER_SOURCE_COMPONENT));
		if (getRequest() != null)
			ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);
		JavaScriptIncludeHandler.writeIncludes(out, "VALUEPICKER", getRequest());
		writeTemplate(this, null, out);
		String context = getRequest() == null ? "" : getRequest().getContextPath();
		out.println(JavaScriptIncludeHandler.getStartScript());
		out.println(getId() + "_Obj = new sas_ValuePicker('" + getId() + "', " + selectionMode + ");");
		out.println(getId() + "_Obj.url = \"" + context + "/MethodInvocationServlet?CLASS_PARAMETER=" + ValuePicker.class.getName()
				+ "&METHOD=search&id=" + getId() + "\";");
		out.println(JavaScriptIncludeHandler.getEndScript(null));
	}

	/** Gives the list all the provider's values, in the columns VALUE and LABEL. */
	private void fillList(ValueListEditor list) {
		ArrayList items = new ArrayList();
		try {
			if (valueProvider != null)
				items.addAll((List) valueProvider.getValues(getLocale()));
		} catch (ValueProviderException e) {
			LoggerRepository2.getLogger(ValuePicker.class.getName(), null).error(e.getMessage(), e);
		}
		ValueItemsToTableModelAdapter model = new ValueItemsToTableModelAdapter(items);
		model.setColumns(List.of("VALUE", "LABEL"));
		model.setColumnName(columnNames.get(0), 0);
		model.setColumnName(columnNames.get(1), 1);
		list.setModel(model);
	}

	/**
	 * Searches the values of the picker of the request's id: the operator (a SearchCriteria
	 * operator's string) and the text; writes the search part with the values found.
	 */
	public static void search(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
		Object component = ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
		if (!(component instanceof ValuePicker))
			return;
		ValuePicker picker = (ValuePicker) component;
		SearchCriteria criteria = new SearchCriteria(SearchCriteria.getOperator(request.getParameter("operator")),
				request.getParameter("text"));
		picker.search.updateComponents(new SearchedValueProvider(picker.valueProvider, criteria), picker.getLocale());
		picker.setRequest(request);
		picker.search.setRequest(request);
		picker.search.setResponse(response);
		PrintWriter out = response.getWriter();
		picker.search.write(out);
		out.flush();
	}
}
