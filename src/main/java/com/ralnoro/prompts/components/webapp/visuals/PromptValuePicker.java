package com.ralnoro.prompts.components.webapp.visuals;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.prompts.components.webapp.util.RB;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.SupportedSpecialValues;

/**
 * The value picker of a prompt: the values of its provider, an editor of other values when user
 * values are allowed, the special values it accepts, and an Apply button when other prompts
 * depend on it.
 */
public class PromptValuePicker extends ValuePicker {
	private static final long serialVersionUID = 1L;

	private final boolean allowUserValues;
	private final SupportedSpecialValues supportedSpecialValues;
	private final int pageSize;
	private final DataProviderInterface dataProvider;
	private int minimumDecimalPlaces;

	/**
	 * @param editor the editor of values the user types, or null
	 * @param pageSize how many values are shown at a time; -1 for all
	 */
	public PromptValuePicker(ValueProviderInterface valueProvider, int sourceType, int selectionMode, TransformationInterface editor,
			boolean allowUserValues, SupportedSpecialValues supportedSpecialValues, DataTypeInterface dataType, int pageSize,
			DataProviderInterface dataProvider) {
		super(valueProvider, sourceType, selectionMode, null);
		this.allowUserValues = allowUserValues;
		this.supportedSpecialValues = supportedSpecialValues;
		this.pageSize = pageSize;
		this.dataProvider = dataProvider;
		setDataType(dataType);
		setEditorComponent(editor);
	}

	public boolean isAllowUserValues() {
		return allowUserValues;
	}

	public SupportedSpecialValues getSupportedSpecialValues() {
		return supportedSpecialValues;
	}

	public int getPageSize() {
		return pageSize;
	}

	public DataProviderInterface getDataProvider() {
		return dataProvider;
	}

	/** Shows or hides the Apply button, which sends the value to the prompts that depend on it. */
	public void setApplyButtonVisible(boolean visible) {
		if (visible) {
			Button apply = new Button();
			apply.setId(getId() + "_applyButton");
			apply.setLabel(RB.getStringResource("PromptDefinitionComponentFactory.", "apply.txt", getLocale()));
			setComponent("APPLY_BUTTON", apply);
		} else {
			removeComponent("APPLY_BUTTON");
		}
	}

	public int getMinimumDecimalPlaces() {
		return minimumDecimalPlaces;
	}

	/** Sets the fewest decimal places the numbers are shown with. */
	public void setMinimumDecimalPlaces(int minimumDecimalPlaces) {
		this.minimumDecimalPlaces = minimumDecimalPlaces;
	}
}
