package com.ralnoro.util;

/**
 * Something (a prompt definition) that tells which special values it accepts.
 */
public interface SupportedSpecialValuesInterface {
	SupportedSpecialValues getSupportedSpecialValues();
}
