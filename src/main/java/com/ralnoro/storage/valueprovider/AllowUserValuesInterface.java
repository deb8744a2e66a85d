package com.ralnoro.storage.valueprovider;

/**
 * A value provider (or prompt) that accepts values it does not offer.
 */
public interface AllowUserValuesInterface {
	boolean isAllowUserValues();
}
