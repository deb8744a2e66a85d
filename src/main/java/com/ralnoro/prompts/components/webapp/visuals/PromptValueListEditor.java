package com.ralnoro.prompts.components.webapp.visuals;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.prompts.components.webapp.util.RB;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The list of the values of a prompt of several values without a value provider: the editor of
 * a value, the values entered, and an Apply button when other prompts depend on it.
 */
public class PromptValueListEditor extends ValueListEditor {
	private static final long serialVersionUID = 1L;

	private final DataTypeInterface dataType;

	public PromptValueListEditor(TransformationInterface editor, DataTypeInterface dataType, Locale locale) {
		super(new ValueItemsToTableModelAdapter(new ArrayList()), dataType);
		this.dataType = dataType;
		if (editor != null)
			setComponent("VALUELISTEDITOR_EDITOR", editor);
		if (locale != null)
			setLocale(locale);
	}

	public DataTypeInterface getDataType() {
		return dataType;
	}

	/** Shows or hides the Apply button, which sends the values to the prompts that depend on them. */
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

	/** Sets whether the values can be moved up and down (their order matters). */
	public void setReorderingAllowed(boolean reorderingAllowed) {
		getPredefinedButton(BUTTON_MOVE_UP).setVisible(reorderingAllowed);
		getPredefinedButton(BUTTON_MOVE_DOWN).setVisible(reorderingAllowed);
	}
}
