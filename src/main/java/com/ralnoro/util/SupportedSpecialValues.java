package com.ralnoro.util;

/**
 * Which special values a prompt accepts besides its ordinary values: all values (_ALL_), other
 * values (_OTHER_), a missing value; a supported missing value may be hidden from the user.
 */
public class SupportedSpecialValues {
	private boolean allSupported;
	private boolean otherSupported;
	private boolean noneSupported;
	private boolean missingValuesSupported;
	private boolean missingValuesHiddenIfSupported;

	/** No special values; each is set after. */
	public SupportedSpecialValues() {
	}

	public SupportedSpecialValues(boolean allSupported, boolean otherSupported, boolean missingValuesSupported) {
		this.allSupported = allSupported;
		this.otherSupported = otherSupported;
		this.missingValuesSupported = missingValuesSupported;
	}

	public boolean isAllSupported() {
		return allSupported;
	}

	public void setAllSupported(boolean allSupported) {
		this.allSupported = allSupported;
	}

	public void setOtherSupported(boolean otherSupported) {
		this.otherSupported = otherSupported;
	}

	/** @return whether no value (_NONE_) may be picked. */
	public boolean isNoneSupported() {
		return noneSupported;
	}

	public void setNoneSupported(boolean noneSupported) {
		this.noneSupported = noneSupported;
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
