package com.ralnoro.servlet.tbeans.range;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A range of values: a field of the minimum (MINIMUM) and one of the maximum (MAXIMUM), each
 * with its label, laid out by the template set (Prompt_Range for the prompts); an optional
 * APPLY_BUTTON and RANGE_LABEL; a script function named to handle an entry error.
 */
public abstract class BaseRange extends BaseCompositeTransformation {
	private static final long serialVersionUID = 1L;

	private final Label minimumLabel = new Label();
	private final Label maximumLabel = new Label();
	private String errorHandlerFunctionName;

	protected BaseRange() {
		setId(Util.getName("range"));
		getTemplateDictionary().put("APPLY_BUTTON", "");
		getTemplateDictionary().put("RANGE_LABEL", "");
		setComponent("MINIMUM_LABEL", minimumLabel);
		setComponent("MAXIMUM_LABEL", maximumLabel);
		setComponent("MINIMUM", createField("_min"));
		setComponent("MAXIMUM", createField("_max"));
	}

	/** @return a field of one end of the range, its id ending in the suffix. */
	protected abstract TransformationInterface createField(String suffix);

	public void setMinimumLabel(String label) {
		minimumLabel.setText(label);
	}

	public void setMaximumLabel(String label) {
		maximumLabel.setText(label);
	}

	public String getErrorHandlerFunctionName() {
		return errorHandlerFunctionName;
	}

	/** Sets the script function called when an end of the range is not valid. */
	public void setErrorHandlerFunctionName(String errorHandlerFunctionName) {
		this.errorHandlerFunctionName = errorHandlerFunctionName;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		writeTemplate(this, null, out);
	}
}
