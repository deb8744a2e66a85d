package com.ralnoro.util;

/**
 * Which special values a prompt accepts besides its ordinary values: all values (_ALL_), other
 * values (_OTHER_), a missing value; a supported missing value may be hidden from the user.
 */
public class SupportedSpecialValues {
	private final boolean allSupported;
	private final boolean otherSupported;
	private final boolean missingValuesSupported;
	private boolean missingValuesHiddenIfSupported;

	public SupportedSpecialValues(boolean allSupported, boolean otherSupported, boolean missingValuesSupported) {
		this.allSupported = allSupported;
		this.otherSupported = otherSupported;
		this.missingValuesSupported = missingValuesSupported;
	}

	public boolean isAllSupported() {
		return allSupported;
	}

	public boolean isOtherSupported() {
		return otherSupported;
	}

	public boolean isMissingValuesSupported() {
		return missingValuesSupported;
	}

	public boolean isMissingValuesHiddenIfSupported() {
		return missingValuesHiddenIfSupported;
	}

	public void setMissingValuesHiddenIfSupported(boolean missingValuesHiddenIfSupported) {
		this.missingValuesHiddenIfSupported = missingValuesHiddenIfSupported;
	}
}
