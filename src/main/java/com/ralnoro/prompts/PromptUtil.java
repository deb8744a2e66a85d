package com.ralnoro.prompts;

import com.ralnoro.util.SupportedSpecialValues;

/**
 * Helpers of the prompts.
 */
public class PromptUtil {
	private PromptUtil() {
	}

	/** @return whether any special value is supported (a hidden missing value does not count). */
	public static boolean isSpecialValuesAvailable(SupportedSpecialValues values) {
		return values != null && (values.isAllSupported() || values.isOtherSupported()
				|| values.isMissingValuesSupported() && !values.isMissingValuesHiddenIfSupported());
	}
}
