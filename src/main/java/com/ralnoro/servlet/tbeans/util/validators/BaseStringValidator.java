package com.ralnoro.servlet.tbeans.util.validators;

import com.ralnoro.text.Message;
import com.ralnoro.util.validators.ValidationInterface;

/**
 * The base of the validators of text entered in a page: an empty entry is accepted (the
 * RequiredStringValidator refuses it), other text is checked by accepts.
 */
public abstract class BaseStringValidator implements ValidationInterface {
	private Message message;

	/** @return whether the trimmed, non-empty text is accepted. */
	protected abstract boolean accepts(String text);

	public boolean validate(Object value) {
		String text = value == null ? "" : value.toString().trim();
		return text.isEmpty() || accepts(text);
	}

	@Override
	public Message getValidationMessage() {
		return message;
	}

	public void setValidationMessage(Message message) {
		this.message = message;
	}
}
