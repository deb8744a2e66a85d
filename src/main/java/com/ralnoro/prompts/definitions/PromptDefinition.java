/*
 * Stores, in one mutable class, every setting that any kind of prompt definition reads. The
 * subclasses add only a constructor, and each exposes its share of the getters through its own
 * interface. Each field keeps its starting default until its setter runs, so most settings are
 * optional. No setter validates its value or checks it against the prompt's kind.
 */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.SupportedSpecialValues;

import java.util.List;
import java.util.Locale;

/**
 * The base of the prompt definitions: what each kind of prompt asks, as set.
 */
public abstract class PromptDefinition implements PromptDefinitionInterface {
	private final String name;
	private DataTypeInterface promptDataType;
	/**
	 * Null by default; PromptUtil.isSpecialValuesAvailable returns false for null.
	 */
	private SupportedSpecialValues supportedSpecialValues;
	/**
	 * Starts at 300, one value, so a definition allows a single selection unless set otherwise.
	 */
	private int selectionType = 300;
	private String minLabel;
	private String maxLabel;
	private int dateType;
	private Object defaultValue;
	/**
	 * Kept apart from defaultValue so that a default of null can still count as set.
	 */
	private boolean defaultValueSet;
	/**
	 * -1 has every bit set, so by default every type passes a mask test, for example -1 & 4 gives
	 * 4. The same holds for allowedColumnTypes below.
	 */
	private long allowedDataSourceTypes = -1;
	private long allowedColumnTypes = -1;
	private List dataSources;
	private int maximumValueCount = -1;
	private boolean allowMultipleDataSources;
	private String logicalServerName;
	private List fileTypes;
	private int fileSelectionMode;
	private ValueProviderInterface valueProvider;
	private boolean fixed;
	private boolean required;
	private boolean allowUserValues;
	private int pageSize = -1;
	private int minimumValueCount;
	private int minimumDecimalPlaces;

	protected PromptDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Both getName and getPromptName return the one name given to the constructor.
	 */
	public String getPromptName() {
		return name;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/** @return whether values that the provider does not offer may be entered. */
	public boolean isAllowUserValues() {
		return allowUserValues;
	}

	public void setAllowUserValues(boolean allowUserValues) {
		this.allowUserValues = allowUserValues;
	}

	/** @return how many values a picker shows at a time; -1 for all. */
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getMinimumValueCount() {
		return minimumValueCount;
	}

	public void setMinimumValueCount(int minimumValueCount) {
		this.minimumValueCount = minimumValueCount;
	}

	public int getMinimumDecimalPlaces() {
		return minimumDecimalPlaces;
	}

	public void setMinimumDecimalPlaces(int minimumDecimalPlaces) {
		this.minimumDecimalPlaces = minimumDecimalPlaces;
	}

	public DataTypeInterface getPromptDataType() {
		return promptDataType;
	}

	public void setPromptDataType(DataTypeInterface promptDataType) {
		this.promptDataType = promptDataType;
	}

	public SupportedSpecialValues getSupportedSpecialValues() {
		return supportedSpecialValues;
	}

	public void setSupportedSpecialValues(SupportedSpecialValues supportedSpecialValues) {
		this.supportedSpecialValues = supportedSpecialValues;
	}

	/** @return 300 one value, 301 several, 302 several in order. */
	public int getSelectionType() {
		return selectionType;
	}

	/**
	 * Any int is kept, not only 300 to 302.
	 */
	public void setSelectionType(int selectionType) {
		this.selectionType = selectionType;
	}

	/**
	 * The locale is not used: the stored label is returned for any locale, and it is null until
	 * setRangeLabels runs.
	 */
	public String getMinLabel(Locale locale) {
		return minLabel;
	}

	public String getMaxLabel(Locale locale) {
		return maxLabel;
	}

	/**
	 * Sets both labels at once, so passing null for one clears it.
	 */
	public void setRangeLabels(String minLabel, String maxLabel) {
		this.minLabel = minLabel;
		this.maxLabel = maxLabel;
	}

	/** @return a DateTypes kind. */
	public int getDateType() {
		return dateType;
	}

	public void setDateType(int dateType) {
		this.dateType = dateType;
	}

	public boolean isDefaultValueSet() {
		return defaultValueSet;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Marks the default as set even when it is null; no setter clears that mark.
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
		this.defaultValueSet = true;
	}

	public long getAllowedDataSourceTypes() {
		return allowedDataSourceTypes;
	}

	public void setAllowedDataSourceTypes(long allowedDataSourceTypes) {
		this.allowedDataSourceTypes = allowedDataSourceTypes;
	}

	public long getAllowedColumnTypes() {
		return allowedColumnTypes;
	}

	public void setAllowedColumnTypes(long allowedColumnTypes) {
		this.allowedColumnTypes = allowedColumnTypes;
	}

	public List getDataSources() {
		return dataSources;
	}

	/**
	 * Keeps the list passed in, not a copy, so later changes to that list show through
	 * getDataSources. setFileTypes keeps its list the same way.
	 */
	public void setDataSources(List dataSources) {
		this.dataSources = dataSources;
	}

	public int getMaximumValueCount() {
		return maximumValueCount;
	}

	public void setMaximumValueCount(int maximumValueCount) {
		this.maximumValueCount = maximumValueCount;
	}

	public boolean isAllowMultipleDataSources() {
		return allowMultipleDataSources;
	}

	public void setAllowMultipleDataSources(boolean allowMultipleDataSources) {
		this.allowMultipleDataSources = allowMultipleDataSources;
	}

	public String getLogicalServerName() {
		return logicalServerName;
	}

	public void setLogicalServerName(String logicalServerName) {
		this.logicalServerName = logicalServerName;
	}

	public List getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(List fileTypes) {
		this.fileTypes = fileTypes;
	}

	/** @return 0 files, 2 directories only, else files through the file service. */
	public int getFileSelectionMode() {
		return fileSelectionMode;
	}

	public void setFileSelectionMode(int fileSelectionMode) {
		this.fileSelectionMode = fileSelectionMode;
	}

	public ValueProviderInterface getValueProvider() {
		return valueProvider;
	}

	/**
	 * Stored as given. PromptDynamicValueProviderWrapper can wrap it so that a dynamic provider
	 * gets the prompts' context before each read.
	 */
	public void setValueProvider(ValueProviderInterface valueProvider) {
		this.valueProvider = valueProvider;
	}
}
