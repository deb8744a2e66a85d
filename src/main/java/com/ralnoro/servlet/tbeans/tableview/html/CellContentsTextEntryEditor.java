package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.tableview.TableCellContentsEditor;
import com.ralnoro.util.validators.GenericValidatorInterface;
import com.ralnoro.util.validators.ValidationInterface;

/**
 * A cell's text field with the validator that checks what is entered in it.
 */
public class CellContentsTextEntryEditor extends TableCellContentsEditor implements GenericValidatorInterface {
	private ValidationInterface validator;

	public ValidationInterface getValidator() {
		return validator;
	}

	public void setValidator(ValidationInterface validator) {
		this.validator = validator;
	}
}
